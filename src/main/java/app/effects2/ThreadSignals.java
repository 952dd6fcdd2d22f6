/*
 * Lets one thread block until another signals a named event, and lets a thread poll until party
 * members have appeared, loaded or come within range. Timed waits either return after one wake or
 * loop on their own flag and report whether they finished before their time ran out; the short,
 * reply, server, auth and login pairs loop. The member checks match Session.memberNames against
 * PlayerRegistry.players by name and sleep 2 s between polls. The static initializer creates the
 * lock through cinitclone, resetAll wakes every waiter and clears the flags, and clears drops the
 * lock entirely.
 */
package app.effects2;

/**
 * Pairs of wait and release calls sharing one lock. Each wait takes the lock, sets its flag and
 * blocks on the lock; the matching release wakes waiters only while that flag is set, and clears it
 * while it holds the lock. A release with no pending wait does nothing and is not kept for a later
 * wait.
 */
public final class ThreadSignals {

    /**
     * Each flag is true from the moment its wait takes the lock until its release, resetAll or
     * clears turns it off. A release reads it without the lock, so it skips locking when no wait
     * is pending.
     */
    private static volatile boolean pauseFlag;
    public static boolean abortRequested;
    public static volatile boolean shortWaitFlag;
    private static volatile boolean loadWaitFlag;
    private static volatile boolean saveWaitFlag;
    private static volatile boolean connectWaitFlag;
    private static volatile boolean networkWaitFlag;
    private static volatile boolean responseWaitFlag;
    private static volatile boolean replyWaitFlag;
    private static volatile boolean indefiniteWaitFlag;
    private static volatile boolean serverWaitFlag;
    private static volatile boolean progressWaitFlag;
    private static volatile boolean updateWaitFlag;
    private static volatile boolean authWaitFlag;
    private static volatile boolean loginWaitFlag;
    private static volatile boolean briefWaitFlag;
    private static volatile boolean dataVersionWaitFlag;
    /**
     * The single monitor for every wait and release. synchronized on a null reference throws
     * NullPointerException, so after clears, cinitclone must run again before any wait.
     */
    private static Object lock;
    /**
     * Game progress captured by waitForProgress before it blocks.
     */
    private static int lastProgress;

    static {
        // cinitclone runs inside the static initializer, so the lock exists before any method of
        // this class can run.
        Static.regClass(50);
        cinitclone();
    }

    public static void waitForPause() {
        // Every release calls notifyAll on this same lock, so any release, or resetAll, ends every
        // wait in progress, not just the matching one. Only the waits that report by elapsed time
        // loop on their own flag, and go on waiting until their release or resetAll clears it.
        synchronized (lock) {
            // The flag is set while this thread holds the lock, and a release that sees it must
            // take the same lock, which only wait gives up. Its notifyAll therefore cannot arrive
            // before this thread is waiting.
            pauseFlag = true;
            try {
                // A single timed wait with no loop: any notifyAll on the lock, or 2 s, ends it,
                // and the caller cannot tell which.
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releasePause() {
        if (pauseFlag) {
            synchronized (lock) {
                lock.notifyAll();
                // The flag is cleared under the lock after notifyAll. A woken looping waiter needs
                // the lock to return, so it then sees the flag false and stops.
                pauseFlag = false;
            }
        }
    }
    public static boolean waitShort() {
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            shortWaitFlag = true;
            try {
                // left is recomputed from the start time after every wake. If a release for
                // another pair wakes it at 20 ms with the flag still set, it waits 30 ms more;
                // spurious wakeups are handled the same way.
                for (long left = 50L; shortWaitFlag && left > 0L; left = 50L - (System.currentTimeMillis() - startTime)) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        // True when its release, resetAll or an interrupt ends it before the 50 ms run out.
        return System.currentTimeMillis() - startTime < 50L;
    }
    public static void releaseShort() {
        if (shortWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                shortWaitFlag = false;
            }
        }
    }
    public static void waitForLoad() {
        synchronized (lock) {
            loadWaitFlag = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseLoad() {
        if (loadWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                loadWaitFlag = false;
            }
        }
    }
    public static void waitForSave() {
        synchronized (lock) {
            saveWaitFlag = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseSave() {
        if (saveWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                saveWaitFlag = false;
            }
        }
    }
    public static void waitIndefinitely() {
        synchronized (lock) {
            indefiniteWaitFlag = true;
            try {
                // No timeout: only a notifyAll on the lock, from any release or resetAll, or an
                // interrupt ends it.
                lock.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseIndefinite() {
        if (indefiniteWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                indefiniteWaitFlag = false;
            }
        }
    }
    public static void waitForConnect() {
        synchronized (lock) {
            connectWaitFlag = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseConnect() {
        if (connectWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                connectWaitFlag = false;
            }
        }
    }
    public static void waitForNetwork() {
        synchronized (lock) {
            networkWaitFlag = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseNetwork() {
        if (networkWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                networkWaitFlag = false;
            }
        }
    }
    public static void waitForResponse() {
        synchronized (lock) {
            responseWaitFlag = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseResponse() {
        if (responseWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                responseWaitFlag = false;
            }
        }
    }
    public static boolean waitForReply() {
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            replyWaitFlag = true;
            try {
                // Same loop as waitShort with a 5 s budget. It returns false only when the whole 5
                // s passed.
                for (long left = 5000L; replyWaitFlag && left > 0L; left = 5000L - (System.currentTimeMillis() - startTime)) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - startTime < 5000L;
    }
    public static void releaseReply() {
        if (replyWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                replyWaitFlag = false;
            }
        }
    }
    public static boolean waitForServer() {
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            serverWaitFlag = true;
            try {
                // Same loop with 7 s; it returns false only when the full time ran out.
                for (long left = 7000L; serverWaitFlag && left > 0L; left = 7000L - (System.currentTimeMillis() - startTime)) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - startTime < 7000L;
    }
    public static void releaseServer() {
        if (serverWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                serverWaitFlag = false;
            }
        }
    }
    public static boolean waitForProgress() {
        // Progress is read before the lock is taken; with no current game it counts as 0.
        lastProgress = Game.current != null ? Game.current.progress : 0;
        synchronized (lock) {
            progressWaitFlag = true;
            try {
                // Any notifyAll can end this single 3 s wait early, so the result rests on
                // progress rather than on time.
                lock.wait(3000L);
            } catch (InterruptedException ignored) {
            }
        }
        // True when no game is current after the wait or progress rose: 4 before and 5 after gives
        // true, while 4 and 4 gives false.
        return Game.current == null || Game.current.progress > lastProgress;
    }
    public static void releaseProgress() {
        if (progressWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                progressWaitFlag = false;
            }
        }
    }
    public static void waitForUpdate() {
        synchronized (lock) {
            updateWaitFlag = true;
            try {
                lock.wait(3000L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseUpdate() {
        if (updateWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                updateWaitFlag = false;
            }
        }
    }
    public static boolean waitForAuth() {
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            authWaitFlag = true;
            try {
                for (long left = 5000L; authWaitFlag && left > 0L; left = 5000L - (System.currentTimeMillis() - startTime)) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - startTime < 5000L;
    }
    public static void releaseAuth() {
        if (authWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                authWaitFlag = false;
            }
        }
    }
    public static boolean waitForLogin() {
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            loginWaitFlag = true;
            try {
                for (long left = 20000L; loginWaitFlag && left > 0L; left = 20000L - (System.currentTimeMillis() - startTime)) {
                    lock.wait(left);
                }
            } catch (InterruptedException ignored) {
            }
        }
        // An abort flagged in AppState makes this return false and consumes that flag, even when
        // the wait ended early.
        if (AppState.abortRequested) {
            AppState.abortRequested = false;
            return false;
        }
        return System.currentTimeMillis() - startTime < 20000L;
    }
    public static void releaseLogin() {
        if (loginWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                loginWaitFlag = false;
            }
        }
    }
    public static void waitBriefly() {
        synchronized (lock) {
            briefWaitFlag = true;
            try {
                lock.wait(500L);
            } catch (InterruptedException ignored) {
            }
        }
    }
    public static void releaseBriefly() {
        if (briefWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                briefWaitFlag = false;
            }
        }
    }
    public static boolean waitForDataVersion() {
        System.out.println("WaitDV");
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            dataVersionWaitFlag = true;
            try {
                // A single wait, not a loop: any notifyAll on the lock within 10 s makes it return
                // true, even one meant for another pair.
                lock.wait(10000L);
            } catch (InterruptedException ignored) {
            }
        }
        return System.currentTimeMillis() - startTime < 10000L;
    }
    public static void releaseDataVersion() {
        System.out.println("NotifyDV");
        if (dataVersionWaitFlag) {
            synchronized (lock) {
                lock.notifyAll();
                dataVersionWaitFlag = false;
            }
        }
    }
    public static boolean allNearby() {
        // Each member name must match a player whose character exists and lies within 100 of the
        // local player. The first player with that name decides, and a name with no player fails.
        // An empty member list gives true.
        memberLoop:
        for (int i = 0; i < Session.memberNames.size(); i++) {
            String name = Session.memberNames.elementAt(i);
            for (int j = 0; j < PlayerRegistry.players.size(); j++) {
                Player player = PlayerRegistry.players.elementAt(j);
                if (player.name.equals(name)) {
                    if (player.character != null &&
                            MathUtil.distance(LocalPlayer.get().x,
                                    LocalPlayer.get().y,
                                    player.character.x, player.character.y) <= 100) {
                        continue memberLoop;
                    }
                    return false;
                }
            }
            return false;
        }
        return true;
    }
    public static boolean allPresent() {
        // True when each member name matches some player's name, with no character or distance
        // check; an empty list gives true.
        memberLoop:
        for (int i = 0; i < Session.memberNames.size(); i++) {
            String name = Session.memberNames.elementAt(i);

            for (int j = 0; j < PlayerRegistry.players.size(); j++) {
                Player player = PlayerRegistry.players.elementAt(j);
                if (player.name.equals(name)) {
                    continue memberLoop;
                }
            }
            return false;
        }
        return true;
    }
    public static void waitUntilNearby(long timeout) {
        if (Session.current != null) {
            long startTime = System.currentTimeMillis();
            // The time check runs before each 2 s sleep, so the wait can overrun the timeout by up
            // to one sleep. With timeout 5000 it checks at about 0, 2, 4 and 6 s, then stops.
            // Without a session it returns at once.
            while (!allNearby() &&
                    System.currentTimeMillis() - startTime < timeout) {
                ThreadUtil.sleep(2000L);
            }
        }
    }
    public static void waitUntilAllLoaded() {
        if (Session.current != null) {
            long startTime = System.currentTimeMillis();
            boolean allLoaded = false;

            // Repeats passes until each member has a player with a character, or until 300000 ms
            // (5 min) pass; the first failing member ends a pass.
            while (!allLoaded) {
                allLoaded = true;  // Assume all are loaded until we find one that isn't

                memberLoop:
                for (int i = 0; i < Session.memberNames.size(); i++) {
                    String name = Session.memberNames.elementAt(i);

                    for (int j = 0; j < PlayerRegistry.players.size(); j++) {
                        Player player = PlayerRegistry.players.elementAt(j);
                        if (player.name.equals(name)) {
                            if (player.character == null) {
                                allLoaded = false;
                                break memberLoop;
                            }
                            continue memberLoop;
                        }
                    }

                    // If we couldn't find the player, consider it as not loaded
                    allLoaded = false;
                    break memberLoop;
                }

                // Time is checked only after a failed pass and before sleeping, so the last pass
                // can run up to 2 s past the limit.
                if (allLoaded || System.currentTimeMillis() - startTime >= 300000L) {
                    break;
                }

                ThreadUtil.sleep(2000L);
            }
        }
    }
    public static void waitUntilPresent() {
        if (Session.current != null) {
            long startTime = System.currentTimeMillis();
            // Same polling as waitUntilNearby, but with the weaker allPresent test and a fixed 60
            // s limit.
            while (!allPresent() &&
                    System.currentTimeMillis() - startTime < 60000L) {
                ThreadUtil.sleep(2000L);
            }
        }
    }

    public static void resetAll() {
        synchronized (lock) {
            // notifyAll ends every wait, and clearing the flags under the same lock makes the
            // looping waits exit instead of waiting again.
            lock.notifyAll();
            pauseFlag = false;
            abortRequested = false;
            shortWaitFlag = false;
            loadWaitFlag = false;
            saveWaitFlag = false;
            connectWaitFlag = false;
            networkWaitFlag = false;
            responseWaitFlag = false;
            replyWaitFlag = false;
            indefiniteWaitFlag = false;
            serverWaitFlag = false;
            progressWaitFlag = false;
            updateWaitFlag = false;
            authWaitFlag = false;
            loginWaitFlag = false;
            briefWaitFlag = false;
        }
        // TaskControl is reset after the lock is released.
        TaskControl.active = false;
        TaskControl.reset();
    }
    public static void cinitclone() {
        // Clears every flag, dataVersionWaitFlag too, then installs a new lock. A thread already
        // waiting on the previous lock would not be woken by releases on the new one.
        pauseFlag = false;
        abortRequested = false;
        shortWaitFlag = false;
        loadWaitFlag = false;
        saveWaitFlag = false;
        connectWaitFlag = false;
        networkWaitFlag = false;
        responseWaitFlag = false;
        replyWaitFlag = false;
        indefiniteWaitFlag = false;
        serverWaitFlag = false;
        progressWaitFlag = false;
        updateWaitFlag = false;
        authWaitFlag = false;
        loginWaitFlag = false;
        briefWaitFlag = false;
        dataVersionWaitFlag = false;
        lock = new Object();
    }

    public static void clears() {
        // Sets all statics to zero values, including a null lock. Releases still return quietly
        // because every flag is false, but waits need cinitclone first.
        pauseFlag = false;
        abortRequested = false;
        shortWaitFlag = false;
        loadWaitFlag = false;
        saveWaitFlag = false;
        connectWaitFlag = false;
        networkWaitFlag = false;
        responseWaitFlag = false;
        replyWaitFlag = false;
        indefiniteWaitFlag = false;
        serverWaitFlag = false;
        progressWaitFlag = false;
        updateWaitFlag = false;
        authWaitFlag = false;
        loginWaitFlag = false;
        briefWaitFlag = false;
        dataVersionWaitFlag = false;
        lock = null;
        lastProgress = 0;
    }
}

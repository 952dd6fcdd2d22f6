/*
 * Lets threads block at named wait points until a matching wake or a timeout, and polls until
 * every name in Names.names has a matching entry in Players.players. Each wait sets its flag and
 * waits on the shared lock; its wake checks the flag, then notifies and clears it. There are three
 * kinds of wait: a single timed wait, an untimed wait, and a loop that keeps waiting until its
 * flag is cleared or its deadline passes, then reports whether it ended early. resetAll releases
 * everything at once; cinitclone and clears set up and tear down the static state.
 */
package app.util;

/**
 * Static wait points, each with its own pending flag but all sharing one lock. Because every wake
 * uses notifyAll, any wake ends every wait in progress, except the waits that report by elapsed
 * time: they go on waiting until their own flag is cleared.
 */
public final class WaitControl {

    /**
     * A wait that times out leaves its flag set, so a later wake for it still notifies, and that
     * notify also ends any single timed wait in progress.
     */
    private static volatile boolean pausedPending;
    public static boolean abortRequested;
    public static volatile boolean shortWaiting;
    private static volatile boolean mediumWaiting;
    private static volatile boolean longWaiting;
    private static volatile boolean tickWaiting;
    private static volatile boolean sessionWaiting;
    private static volatile boolean lobbyWaiting;
    private static volatile boolean pingWaiting;
    private static volatile boolean indefiniteWaiting;
    private static volatile boolean extendedWaiting;
    private static volatile boolean serverWaiting;
    private static volatile boolean loadWaiting;
    private static volatile boolean retryWaiting;
    private static volatile boolean connectWaiting;
    private static volatile boolean briefWaiting;
    private static volatile boolean dvWaiting;
    /**
     * Created by cinitclone and set to null by clears; until cinitclone runs again, any wait or
     * wake throws NullPointerException on entering synchronized.
     */
    private static Object lock;
    /**
     * Server sequence seen when waitServerChange starts, compared with the sequence after the
     * wait.
     */
    private static int lastServerSeq;


    static {
        Static.regClass(50);
        // Creates lock at class load, so it exists before the first wait or wake.
        cinitclone();
    }

    /**
     * One wait of up to 2 s that any wake in this class can end, not only resumePaused; there is
     * no result, so a caller cannot tell a wake from a timeout.
     */
    public static void waitPaused() {
        synchronized (lock) {
            pausedPending = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void resumePaused() {
        // A wake does nothing unless its wait flag is set, and clears the flag as it notifies.
        if (pausedPending) {
            synchronized (lock) {
                lock.notifyAll();
                pausedPending = false;
            }
        }
    }

    public static boolean waitShort() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            shortWaiting = true;
            try {
                // left is rebuilt from start on each pass, so the total stays near 50 ms however
                // often the wait resumes; resumed at 30 ms, it waits 20 more.
                for (long left = 50L; shortWaiting && left > 0L; left = 50L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        // True means the wait ended before 50 ms elapsed, by its wake, resetAll or an interrupt. A
        // wake for any other wait leaves the flag set, so the wait goes on.
        return System.currentTimeMillis() - start < 50L;
    }

    /**
     * A wake that runs before its wait has set the flag finds it false and does nothing, so that
     * wait runs until its own timeout unless another wake comes.
     */
    public static void wakeShort() {
        if (shortWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                shortWaiting = false;
            }
        }
    }

    /**
     * Like waitLong, waitTick, waitSession and waitLobby, this is one wait of up to 2 s that any
     * wake ends; they differ only in which flag their wake checks.
     */
    public static void waitMedium() {
        synchronized (lock) {
            mediumWaiting = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeMedium() {
        if (mediumWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                mediumWaiting = false;
            }
        }
    }

    public static void waitLong() {
        synchronized (lock) {
            longWaiting = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeLong() {
        if (longWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                longWaiting = false;
            }
        }
    }

    /**
     * No timeout: only a notifyAll on lock, from any wake or resetAll, or an interrupt ends this
     * wait.
     */
    public static void waitIndefinitely() {
        synchronized (lock) {
            indefiniteWaiting = true;
            try {
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeIndefinite() {
        if (indefiniteWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                indefiniteWaiting = false;
            }
        }
    }

    public static void waitTick() {
        synchronized (lock) {
            tickWaiting = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeTick() {
        if (tickWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                tickWaiting = false;
            }
        }
    }

    public static void waitSession() {
        synchronized (lock) {
            sessionWaiting = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeSession() {
        if (sessionWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                sessionWaiting = false;
            }
        }
    }

    public static void waitLobby() {
        synchronized (lock) {
            lobbyWaiting = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeLobby() {
        if (lobbyWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                lobbyWaiting = false;
            }
        }
    }

    /**
     * Loop wait of up to 5 s. Woken by wakePing at 1200 ms, it returns true; with no wake, the
     * loop ends at 5000 ms and it returns false.
     */
    public static boolean waitPing() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            pingWaiting = true;
            try {
                for (long left = 5000L; pingWaiting && left > 0L; left = 5000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void wakePing() {
        if (pingWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                pingWaiting = false;
            }
        }
    }

    /**
     * Same loop as waitPing, with a 7 s deadline.
     */
    public static boolean waitExtended() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            extendedWaiting = true;
            try {
                for (long left = 7000L; extendedWaiting && left > 0L; left = 7000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 7000L;
    }

    public static void wakeExtended() {
        if (extendedWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                extendedWaiting = false;
            }
        }
    }

    /**
     * One wait of up to 3 s, then reports true if no server remains or the sequence went up. For
     * example, sequence 4 before and 5 after gives true, but 4 after gives false even when woken
     * early; a server missing at the start counts as 0.
     */
    public static boolean waitServerChange() {
        lastServerSeq = Server.current != null ? Server.current.sequence : 0;
        synchronized (lock) {
            serverWaiting = true;
            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
            }
        }
        return Server.current == null || Server.current.sequence > lastServerSeq;
    }

    public static void wakeServerChange() {
        if (serverWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                serverWaiting = false;
            }
        }
    }

    /**
     * One wait of up to 3 s with no result.
     */
    public static void waitLoad() {
        synchronized (lock) {
            loadWaiting = true;
            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeLoad() {
        if (loadWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                loadWaiting = false;
            }
        }
    }

    /**
     * Same loop as waitPing: up to 5 s, true when it ends early.
     */
    public static boolean waitRetry() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            retryWaiting = true;
            try {
                for (long left = 5000L; retryWaiting && left > 0L; left = 5000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void wakeRetry() {
        if (retryWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                retryWaiting = false;
            }
        }
    }

    /**
     * Loop wait with a 20 s deadline.
     */
    public static boolean waitConnect() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            connectWaiting = true;
            try {
                for (long left = 20000L; connectWaiting && left > 0L; left = 20000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        // An abort flagged in Cancel overrides timing: the flag is reset and the call returns
        // false, even if the wait was woken early.
        if (Cancel.abortRequested) {
            Cancel.abortRequested = false;
            return false;
        }
        return System.currentTimeMillis() - start < 20000L;
    }

    public static void wakeConnect() {
        if (connectWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                connectWaiting = false;
            }
        }
    }

    /**
     * One wait of up to 0.5 s.
     */
    public static void waitBrief() {
        synchronized (lock) {
            briefWaiting = true;
            try {
                lock.wait(500L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeBrief() {
        if (briefWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                briefWaiting = false;
            }
        }
    }

    /**
     * A single wait, not a loop, so it returns true after any wake in this class or resetAll, not
     * only after notifyDv.
     */
    public static boolean waitDv() {
        System.out.println("WaitDV");
        long start = System.currentTimeMillis();
        synchronized (lock) {
            dvWaiting = true;
            try {
                lock.wait(10000L);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 10000L;
    }

    public static void notifyDv() {
        System.out.println("NotifyDV");
        if (dvWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                dvWaiting = false;
            }
        }
    }

    /**
     * True when each name has a player of that name whose position is known and no more than 100
     * from Session.position(). Only the first player with a matching name is checked, and an empty
     * name list gives true.
     */
    public static boolean allPlayersPresent() {
        for (int i = 0; i < Names.names.size(); i++) {
            String name = Names.names.elementAt(i);
            boolean found = false;
            for (int j = 0; j < Players.players.size(); j++) {
                Player player = Players.players.elementAt(j);
                if (player.name.equals(name)) {
                    found = true;
                    if (player.position == null || MathUtil.distance(Session.position().x, Session.position().y, player.position.x, player.position.y) > 100) {
                        return false;
                    }
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same name match as allPlayersPresent, without the position checks.
     */
    public static boolean allNamesListed() {
        for (int i = 0; i < Names.names.size(); i++) {
            String name = Names.names.elementAt(i);
            boolean found = false;
            for (int j = 0; j < Players.players.size(); j++) {
                Player player = Players.players.elementAt(j);
                if (player.name.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing without Names.connection. Presence is tested before time, so with timeout 5000
     * checks run at about 0, 2, 4 and 6 s. There is no result, so callers must test presence again
     * to learn what ended the wait.
     */
    public static void waitForLobby(long timeout) {
        if (Names.connection != null) {
            long start = System.currentTimeMillis();
            while (!allPlayersPresent() && System.currentTimeMillis() - start < timeout) {
                Sleeper.sleep(2000L);
            }
        }
    }

    /**
     * Polls every 2 s for up to 300000 ms (5 minutes) until each name has a matching player with a
     * non-null position; distance is not checked.
     */
    public static void waitForPlayers() {
        if (Names.connection != null) {
            long start = System.currentTimeMillis();
            while (true) {
                boolean allComplete = true;
                for (int i = 0; i < Names.names.size(); i++) {
                    String name = Names.names.elementAt(i);
                    boolean found = false;
                    for (int j = 0; j < Players.players.size(); j++) {
                        Player player = Players.players.elementAt(j);
                        if (player.name.equals(name)) {
                            if (player.position == null) {
                                allComplete = false;
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        allComplete = false;
                    }
                }
                if (allComplete || System.currentTimeMillis() - start >= 300000L) {
                    break;
                }
                Sleeper.sleep(2000L);
            }
        }
    }

    /**
     * Polls every 2 s for up to 60 s until allNamesListed holds.
     */
    public static void waitUntilConnected() {
        if (Names.connection != null) {
            long start = System.currentTimeMillis();
            while (!allNamesListed() && System.currentTimeMillis() - start < 60000L) {
                Sleeper.sleep(2000L);
            }
        }
    }

    /**
     * Flags are cleared before the lock is released, so each woken loop wait sees its flag false
     * and stops. dvWaiting is not among them, so a waitDv in progress still ends, but notifyDv
     * afterwards still finds its flag set. Sync is reset after the lock is released.
     */
    public static void resetAll() {
        synchronized (lock) {
            lock.notifyAll();
            shortWaiting = false;
            mediumWaiting = false;
            longWaiting = false;
            tickWaiting = false;
            sessionWaiting = false;
            lobbyWaiting = false;
            indefiniteWaiting = false;
            pausedPending = false;
            pingWaiting = false;
            abortRequested = false;
            extendedWaiting = false;
            serverWaiting = false;
            loadWaiting = false;
            retryWaiting = false;
            connectWaiting = false;
            briefWaiting = false;
        }
        Sync.synced = false;
        Sync.reset();
    }

    /**
     * Sets every flag false and installs a new lock object. A thread still waiting on the previous
     * lock is not reached by later wakes, which notify the new object, so it ends only by timeout
     * or interrupt.
     */
    public static void cinitclone() {
        pausedPending = false;
        abortRequested = false;
        shortWaiting = false;
        mediumWaiting = false;
        longWaiting = false;
        tickWaiting = false;
        sessionWaiting = false;
        lobbyWaiting = false;
        pingWaiting = false;
        indefiniteWaiting = false;
        extendedWaiting = false;
        serverWaiting = false;
        loadWaiting = false;
        retryWaiting = false;
        connectWaiting = false;
        briefWaiting = false;
        dvWaiting = false;
        lock = new Object();
    }

    /**
     * Also resets lastServerSeq and drops lock, so cinitclone must run before the class is used
     * again.
     */
    public static void clears() {
        pausedPending = false;
        abortRequested = false;
        shortWaiting = false;
        mediumWaiting = false;
        longWaiting = false;
        tickWaiting = false;
        sessionWaiting = false;
        lobbyWaiting = false;
        pingWaiting = false;
        indefiniteWaiting = false;
        extendedWaiting = false;
        serverWaiting = false;
        loadWaiting = false;
        retryWaiting = false;
        connectWaiting = false;
        briefWaiting = false;
        dvWaiting = false;
        lock = null;
        lastServerSeq = 0;
    }
}

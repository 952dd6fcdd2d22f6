/*
 * Lets threads hand off to one another through named pairs: one thread calls a hold or wait method
 * and blocks on one shared monitor until the matching release runs on another thread, a timeout
 * passes, or it is interrupted. Some of the waits also report how they ended. Each pair is linked
 * only by its own static flag, which the wait sets and the release clears. resetAll wakes every
 * waiter at once. cinitclone builds the monitor at class load, and clears drops it again. Separate
 * polling helpers wait until every member named in RoomState has a matching entry in PlayerList.
 */
package app.effects;

/**
 * Each pair works the same way: the wait takes the shared lock, sets its flag and blocks on the
 * lock for a fixed timeout. The matching release notifies only if that flag is still set, and
 * clears it while it holds the lock.
 */
public final class ThreadSync {
    private static volatile boolean paused;
    public static boolean cancelled;
    public static volatile boolean briefWait;
    private static volatile boolean gateA;
    private static volatile boolean gateB;
    private static volatile boolean gateC;
    private static volatile boolean gateD;
    private static volatile boolean gateE;
    private static volatile boolean probeFlag;
    private static volatile boolean indefinite;
    private static volatile boolean longProbe;
    private static volatile boolean tickWait;
    private static volatile boolean gateF;
    private static volatile boolean shortProbe;
    private static volatile boolean loginWait;
    private static volatile boolean halfSecond;
    private static volatile boolean dvWaiting;
    /**
     * Every hold, wait and release uses this single monitor, so any release or resetAll wakes all
     * current waiters, not just the matching one; the waits that report by elapsed time go back to
     * waiting until their own flag is cleared. The flags also decide whether a release calls
     * notifyAll.
     */
    private static Object lock;
    /**
     * Baseline update count taken by waitTick before it blocks. It is one static field, so each
     * waitTick call overwrites the value stored by the call before it.
     */
    private static int lastUpdateCount;

    static {
        // The monitor exists only after cinitclone runs here, so every hold, wait and release
        // depends on class initialization having finished.
        Static.regClass(50);
        cinitclone();
    }

    // --- Pause / Resume (2 s timeout) ---

    public static void pause() {
        // The flag is set and wait is called inside one synchronized block, so a resume that sees
        // the flag cannot take the lock, and so cannot notify, until this thread is already
        // waiting. A resume that runs before the flag is set does nothing, and this call then
        // sleeps the full 2 s. The same holds for every hold and wait below.
        synchronized (lock) {
            paused = true;
            try {
                // paused is not cleared on timeout, so a later resume still notifies and clears
                // it. An interrupt is swallowed and returns just like a timeout.
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void resume() {
        // Reading the volatile flag before locking lets a call with no waiter return without
        // taking the lock.
        if (paused) {
            synchronized (lock) {
                lock.notifyAll();
                // Clearing after notifyAll is fine, because woken threads cannot continue until
                // this block gives up the lock.
                paused = false;
            }
        }
    }

    // --- Brief wait (50 ms timeout) ---

    public static boolean waitBriefly() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            briefWait = true;
            try {
                // The wait runs in a loop on the flag, so a wakeup meant for another pair, or a
                // spurious one, goes back to waiting for the time left. For example, if the thread
                // is woken at 20 ms with briefWait still set, left becomes 30 and the wait
                // resumes.
                for (long left = 50L; briefWait && left > 0L; left = 50L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        // True means the wait ended before 50 ms, from its release, resetAll or an interrupt; false
        // means it timed out. The other timed waits report the same way.
        return System.currentTimeMillis() - start < 50L;
    }

    public static void releaseBriefly() {
        if (briefWait) {
            synchronized (lock) {
                lock.notifyAll();
                briefWait = false;
            }
        }
    }

    // --- Gate A (2 s timeout) ---

    public static void holdGateA() {
        synchronized (lock) {
            gateA = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseGateA() {
        if (gateA) {
            synchronized (lock) {
                lock.notifyAll();
                gateA = false;
            }
        }
    }

    // --- Gate B (2 s timeout) ---

    public static void holdGateB() {
        synchronized (lock) {
            gateB = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseGateB() {
        if (gateB) {
            synchronized (lock) {
                lock.notifyAll();
                gateB = false;
            }
        }
    }

    // --- Indefinite wait ---

    public static void holdIndefinitely() {
        synchronized (lock) {
            indefinite = true;
            try {
                // There is no timeout. This returns only on a notifyAll from any release or
                // resetAll, a spurious wakeup, or an interrupt.
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseIndefinite() {
        if (indefinite) {
            synchronized (lock) {
                lock.notifyAll();
                indefinite = false;
            }
        }
    }

    // --- Gate C (2 s timeout) ---

    public static void holdGateC() {
        synchronized (lock) {
            gateC = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseGateC() {
        if (gateC) {
            synchronized (lock) {
                lock.notifyAll();
                gateC = false;
            }
        }
    }

    // --- Gate D (2 s timeout) ---

    public static void holdGateD() {
        synchronized (lock) {
            gateD = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseGateD() {
        if (gateD) {
            synchronized (lock) {
                lock.notifyAll();
                gateD = false;
            }
        }
    }

    // --- Gate E (2 s timeout) ---

    public static void holdGateE() {
        synchronized (lock) {
            gateE = true;
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseGateE() {
        if (gateE) {
            synchronized (lock) {
                lock.notifyAll();
                gateE = false;
            }
        }
    }

    // --- Probe (5 s timeout) ---

    public static boolean waitProbe() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            probeFlag = true;
            try {
                for (long left = 5000L; probeFlag && left > 0L; left = 5000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void releaseProbe() {
        if (probeFlag) {
            synchronized (lock) {
                lock.notifyAll();
                probeFlag = false;
            }
        }
    }

    // --- Long probe (7 s timeout) ---

    public static boolean waitLongProbe() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            longProbe = true;
            try {
                for (long left = 7000L; longProbe && left > 0L; left = 7000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 7000L;
    }

    public static void releaseLongProbe() {
        if (longProbe) {
            synchronized (lock) {
                lock.notifyAll();
                longProbe = false;
            }
        }
    }

    // --- Tick probe (3 s timeout) ---

    public static boolean waitTick() {
        // The count is read before taking the lock, so updates that land while waiting for the
        // lock still count as progress. With no current game the method returns true.
        lastUpdateCount = Game.current != null ? Game.current.updateCount : 0;
        synchronized (lock) {
            tickWait = true;
            try {
                // This is a single wait, not a loop, so any notifyAll on the lock ends it. The
                // result depends only on whether the count moved. With a baseline of 41, a count
                // of 42 after waking gives true, and 41 after 3 s gives false.
                lock.wait(3000L);
            } catch (InterruptedException e) {
            }
        }
        return Game.current == null || Game.current.updateCount > lastUpdateCount;
    }

    public static void releaseTick() {
        if (tickWait) {
            synchronized (lock) {
                lock.notifyAll();
                tickWait = false;
            }
        }
    }

    // --- Gate F (3 s timeout) ---

    public static void holdGateF() {
        synchronized (lock) {
            gateF = true;
            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseGateF() {
        if (gateF) {
            synchronized (lock) {
                lock.notifyAll();
                gateF = false;
            }
        }
    }

    // --- Short probe (5 s timeout) ---

    public static boolean waitShortProbe() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            shortProbe = true;
            try {
                for (long left = 5000L; shortProbe && left > 0L; left = 5000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void releaseShortProbe() {
        if (shortProbe) {
            synchronized (lock) {
                lock.notifyAll();
                shortProbe = false;
            }
        }
    }

    // --- Cancellable wait (20 s timeout) ---

    public static boolean waitLogin() {
        long start = System.currentTimeMillis();
        synchronized (lock) {
            loginWait = true;
            try {
                for (long left = 20000L; loginWait && left > 0L; left = 20000L - (System.currentTimeMillis() - start)) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
            }
        }
        // Cancellation wins over timing: if Engine.cancelled is set when the wait ends, it is
        // consumed and false is returned, even if releaseLogin woke this thread early. resetAll
        // clears this class's cancelled field, not Engine.cancelled.
        if (Engine.cancelled) {
            Engine.cancelled = false;
            return false;
        }
        return System.currentTimeMillis() - start < 20000L;
    }

    public static void releaseLogin() {
        if (loginWait) {
            synchronized (lock) {
                lock.notifyAll();
                loginWait = false;
            }
        }
    }

    // --- Half-second wait (500 ms timeout) ---

    public static void waitHalfSecond() {
        synchronized (lock) {
            halfSecond = true;
            try {
                lock.wait(500L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void releaseHalfSecond() {
        if (halfSecond) {
            synchronized (lock) {
                lock.notifyAll();
                halfSecond = false;
            }
        }
    }

    // --- DV (10 s timeout) ---

    public static boolean waitDV() {
        System.out.println("WaitDV");
        long start = System.currentTimeMillis();
        synchronized (lock) {
            dvWaiting = true;
            try {
                // This is one wait with no flag loop, so any release, resetAll or interrupt that
                // ends it before 10 s makes it return true. resetAll leaves dvWaiting set, so a
                // later notifyDV still notifies.
                lock.wait(10000L);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 10000L;
    }

    public static void notifyDV() {
        System.out.println("NotifyDV");
        if (dvWaiting) {
            synchronized (lock) {
                lock.notifyAll();
                dvWaiting = false;
            }
        }
    }

    // --- Player proximity helpers ---

    public static boolean allPlayersNear() {
        // Each name in RoomState.memberNames must match the first PlayerInfo with that name, and
        // that player needs a character within 100 of the local player by MathUtil.distance. The
        // first member that fails returns false, and an empty member list gives true.
        int i = 0;
        while (i < RoomState.memberNames.size()) {
            String name = RoomState.memberNames.elementAt(i);
            boolean found = false;
            for (int j = 0; j < PlayerList.players.size(); j++) {
                PlayerInfo player = PlayerList.players.elementAt(j);
                if (player.name.equals(name)) {
                    // Because of the break, only the first entry with this name is checked; a
                    // later duplicate is ignored.
                    found = player.character != null &&
                            MathUtil.distance(World.getLocalPlayer().x, World.getLocalPlayer().y,
                                    player.character.x, player.character.y) <= 100;
                    break;
                }
            }
            if (!found) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Same scan as allPlayersNear without the character and distance checks: a name only has to
     * appear in PlayerList.
     */
    public static boolean allPlayersPresent() {
        int i = 0;
        while (i < RoomState.memberNames.size()) {
            String name = RoomState.memberNames.elementAt(i);
            boolean found = false;
            for (int j = 0; j < PlayerList.players.size(); j++) {
                PlayerInfo player = PlayerList.players.elementAt(j);
                if (player.name.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
            i++;
        }
        return true;
    }

    public static void waitForPlayers(long timeout) {
        // With no leader this returns at once without checking anything.
        if (RoomState.leader != null) {
            long start = System.currentTimeMillis();
            // The condition is tested before each 2 s sleep, so the timeout can be overrun by up
            // to one sleep. With a timeout of 5000, checks fall near 0, 2000, 4000 and 6000 ms.
            // Nothing reports whether the players arrived.
            while (!allPlayersNear() &&
                    System.currentTimeMillis() - start < timeout) {
                ThreadUtil.sleep(2000L);
            }
        }
    }

    public static void waitUntilReady() {
        if (RoomState.leader != null) {
            long start = System.currentTimeMillis();
            while (true) {
                int i = 0;
                boolean allPresent = true;
                // A member with no PlayerInfo ends this round at once. A member found with a null
                // character marks the round not ready, but the scan goes on.
                while (i < RoomState.memberNames.size()) {
                    String name = RoomState.memberNames.elementAt(i);
                    boolean found = false;
                    for (int j = 0; j < PlayerList.players.size(); j++) {
                        PlayerInfo player = PlayerList.players.elementAt(j);
                        if (player.name.equals(name)) {
                            found = true;
                            if (player.character == null) {
                                allPresent = false;
                            }
                            break;
                        }
                    }
                    if (!found) {
                        allPresent = false;
                        break;
                    }
                    i++;
                }
                // Readiness is tested before the 300000 ms cap, so a room that is already ready
                // returns without sleeping. A room that is never ready returns after the cap plus
                // up to one 2 s sleep.
                if (allPresent || System.currentTimeMillis() - start >= 300000L) {
                    return;
                }
                ThreadUtil.sleep(2000L);
            }
        }
    }

    public static void waitForPresence() {
        if (RoomState.leader != null) {
            long start = System.currentTimeMillis();
            while (!allPlayersPresent() &&
                    System.currentTimeMillis() - start < 60000L) {
                ThreadUtil.sleep(2000L);
            }
        }
    }

    // --- Reset all ---

    public static void resetAll() {
        // Waiters are woken and the flags cleared under the lock, so later releases become no-ops.
        // dvWaiting and lastUpdateCount are left as they are.
        synchronized (lock) {
            lock.notifyAll();
            briefWait = false;
            gateA = false;
            gateB = false;
            gateC = false;
            gateD = false;
            gateE = false;
            indefinite = false;
            paused = false;
            probeFlag = false;
            cancelled = false;
            longProbe = false;
            tickWait = false;
            gateF = false;
            shortProbe = false;
            loginWait = false;
            halfSecond = false;
        }
        // Controller is updated after the lock is released, so woken threads may resume before
        // running is set false.
        Controller.running = false;
        Controller.reset();
    }

    /**
     * This creates a fresh monitor as well as clearing every flag, but not lastUpdateCount.
     * Threads still blocked on a previous monitor are not woken by releases that go through the
     * new one.
     */
    public static void cinitclone() {
        paused = false;
        cancelled = false;
        briefWait = false;
        gateA = false;
        gateB = false;
        gateC = false;
        gateD = false;
        gateE = false;
        probeFlag = false;
        indefinite = false;
        longProbe = false;
        tickWait = false;
        gateF = false;
        shortProbe = false;
        loginWait = false;
        halfSecond = false;
        dvWaiting = false;
        lock = new Object();
    }

    /**
     * Releases become no-ops here because their flags are false. Any hold or wait called
     * afterwards throws NullPointerException on the null monitor until cinitclone runs again.
     */
    public static void clears() {
        paused = false;
        cancelled = false;
        briefWait = false;
        gateA = false;
        gateB = false;
        gateC = false;
        gateD = false;
        gateE = false;
        probeFlag = false;
        indefinite = false;
        longProbe = false;
        tickWait = false;
        gateF = false;
        shortProbe = false;
        loginWait = false;
        halfSecond = false;
        dvWaiting = false;
        lock = null;
        lastUpdateCount = 0;
    }
}

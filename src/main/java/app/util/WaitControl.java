package app.util;

/**
 * Static wait points, each with its own pending flag but all sharing one lock. Because every wake
 * uses notifyAll, any wake ends every wait in progress.
 */
public final class WaitControl {

    private static boolean pausedPending;
    public static boolean abortRequested;
    public static boolean shortWaiting;
    private static boolean mediumWaiting;
    private static boolean longWaiting;
    private static boolean tickWaiting;
    private static boolean sessionWaiting;
    private static boolean lobbyWaiting;
    private static boolean pingWaiting;
    private static boolean indefiniteWaiting;
    private static boolean extendedWaiting;
    private static boolean serverWaiting;
    private static boolean loadWaiting;
    private static boolean retryWaiting;
    private static boolean connectWaiting;
    private static boolean briefWaiting;
    private static boolean dvWaiting;
    private static Object lock;
    private static int lastServerSeq;


    static {
        Static.regClass(50);
        cinitclone();
    }

    public static void waitPaused() {
        // The flag stays set after a timeout; only the matching wake, resetAll or clears clears
        // it.
        pausedPending = true;
        synchronized (lock) {
            try {
                lock.wait(2000L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void resumePaused() {
        // A wake does nothing unless its wait flag is set, and clears the flag after notifying.
        if (pausedPending) {
            synchronized (lock) {
                lock.notifyAll();
            }
            pausedPending = false;
        }
    }

    public static boolean waitShort() {
        shortWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(50L);
            } catch (InterruptedException e) {
            }
        }
        // True means the wait ended before 50 ms elapsed. Because the lock is shared, a wake for
        // any other wait also counts.
        return System.currentTimeMillis() - start < 50L;
    }

    public static void wakeShort() {
        if (shortWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            shortWaiting = false;
        }
    }

    public static void waitMedium() {
        mediumWaiting = true;
        synchronized (lock) {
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
            }
            mediumWaiting = false;
        }
    }

    public static void waitLong() {
        longWaiting = true;
        synchronized (lock) {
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
            }
            longWaiting = false;
        }
    }

    public static void waitIndefinitely() {
        indefiniteWaiting = true;
        synchronized (lock) {
            try {
                // No timeout: this returns only on a notify or an interrupt.
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public static void wakeIndefinite() {
        if (indefiniteWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            indefiniteWaiting = false;
        }
    }

    public static void waitTick() {
        tickWaiting = true;
        synchronized (lock) {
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
            }
            tickWaiting = false;
        }
    }

    public static void waitSession() {
        sessionWaiting = true;
        synchronized (lock) {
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
            }
            sessionWaiting = false;
        }
    }

    public static void waitLobby() {
        lobbyWaiting = true;
        synchronized (lock) {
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
            }
            lobbyWaiting = false;
        }
    }

    public static boolean waitPing() {
        pingWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(5000L);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void wakePing() {
        if (pingWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            pingWaiting = false;
        }
    }

    public static boolean waitExtended() {
        extendedWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(7000L);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 7000L;
    }

    public static void wakeExtended() {
        if (extendedWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            extendedWaiting = false;
        }
    }

    public static boolean waitServerChange() {
        // Recorded as 0 when there is no current server.
        lastServerSeq = Server.current != null ? Server.current.sequence : 0;
        serverWaiting = true;
        synchronized (lock) {
            try {
                lock.wait(3000L);
            } catch (InterruptedException e) {
            }
        }
        // True when there is no server or its sequence has advanced, whether the wait ended by a
        // wake or by timeout.
        return Server.current == null || Server.current.sequence > lastServerSeq;
    }

    public static void wakeServerChange() {
        if (serverWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            serverWaiting = false;
        }
    }

    public static void waitLoad() {
        loadWaiting = true;
        synchronized (lock) {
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
            }
            loadWaiting = false;
        }
    }

    public static boolean waitRetry() {
        retryWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(5000L);
            } catch (InterruptedException e) {
            }
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void wakeRetry() {
        if (retryWaiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            retryWaiting = false;
        }
    }

    public static boolean waitConnect() {
        connectWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
            try {
                lock.wait(20000L);
            } catch (InterruptedException e) {
            }
        }
        // A pending abort is consumed here and returns false, taking precedence over the timing
        // check.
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
            }
            connectWaiting = false;
        }
    }

    public static void waitBrief() {
        briefWaiting = true;
        synchronized (lock) {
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
            }
            briefWaiting = false;
        }
    }

    public static boolean waitDv() {
        System.out.println("WaitDV");
        dvWaiting = true;
        long start = System.currentTimeMillis();
        synchronized (lock) {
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
            }
            dvWaiting = false;
        }
    }

    /**
     * Every name must match a player whose position is known and within 100 of the session
     * position. Only the first player with that name is checked. An empty name list returns true.
     */
    public static boolean allPlayersPresent() {
        for (int i = 0; i < Names.names.size(); i++) {
            String name = (String) Names.names.elementAt(i);
            boolean found = false;
            for (int j = 0; j < Players.players.size(); j++) {
                Player player = (Player) Players.players.elementAt(j);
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
     * Like allPlayersPresent but checks only that each name has a player, ignoring position.
     */
    public static boolean allNamesListed() {
        for (int i = 0; i < Names.names.size(); i++) {
            String name = (String) Names.names.elementAt(i);
            boolean found = false;
            for (int j = 0; j < Players.players.size(); j++) {
                Player player = (Player) Players.players.elementAt(j);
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

    public static void waitForLobby(long timeout) {
        if (Names.connection != null) {
            long start = System.currentTimeMillis();
            // Checks before each 2 s sleep, so the loop can run up to 2 s past timeout. Returns at
            // once when there is no connection.
            while (!allPlayersPresent() && System.currentTimeMillis() - start < timeout) {
                Sleeper.sleep(2000L);
            }
        }
    }

    public static void waitForPlayers() {
        if (Names.connection != null) {
            long start = System.currentTimeMillis();
            while (true) {
                boolean allComplete = true;
                for (int i = 0; i < Names.names.size(); i++) {
                    String name = (String) Names.names.elementAt(i);
                    boolean found = false;
                    for (int j = 0; j < Players.players.size(); j++) {
                        Player player = (Player) Players.players.elementAt(j);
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
                // 300000 ms is five minutes; every name needs a player with a known position.
                if (allComplete || System.currentTimeMillis() - start >= 300000L) {
                    break;
                }
                Sleeper.sleep(2000L);
            }
        }
    }

    public static void waitUntilConnected() {
        if (Names.connection != null) {
            long start = System.currentTimeMillis();
            // Gives up after 60000 ms, one minute.
            while (!allNamesListed() && System.currentTimeMillis() - start < 60000L) {
                Sleeper.sleep(2000L);
            }
        }
    }

    public static void resetAll() {
        // Wakes every waiter regardless of which flags are set.
        synchronized (lock) {
            lock.notifyAll();
        }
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
        Sync.synced = false;
        Sync.reset();
    }

    /**
     * Creates the lock, so it must run before any wait or wake. The static block calls it.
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
        // With lock null, every wait and wake throws NullPointerException on synchronized until
        // cinitclone runs again.
        lock = null;
        lastServerSeq = 0;
    }
}

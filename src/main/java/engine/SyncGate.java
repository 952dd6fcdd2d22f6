/*
 * Lets one thread block until another signals it, using static flags and one shared monitor, plus
 * polling helpers that wait until session players have matching actors. Each wait method sets its
 * flag and blocks on gate with its own timeout; the matching release notifies only if that flag is
 * already set, so a release that runs before its wait has set the flag is lost and the waiter runs
 * to its timeout. resetAll wakes all waiters at once. The static initializer runs cinitclone to
 * create the monitor that every wait needs, and clears drops it again.
 */
package engine;

/**
 * Paired wait and release calls that share one monitor. Every release calls notifyAll on it, so
 * any release ends every pending wait, not only the matching kind, except the waits that report by
 * elapsed time: they wait on until their own flag is cleared. The flags also decide whether a
 * release notifies.
 */
public final class SyncGate {
    /**
     * Set by pauseBlock and cleared by resumeBlock or resetAll; each waiting flag below works the
     * same way for its own pair.
     */
    private static volatile boolean blockPaused;
    /**
     * Cleared by resetAll, cinitclone and clears; the abort check in waitAbortable reads
     * Abort.aborted.
     */
    public static boolean aborted;
    /**
     * Public, unlike the other wait flags.
     */
    public static volatile boolean frameWaiting;
    private static volatile boolean ackWaiting;
    private static volatile boolean replyWaiting;
    private static volatile boolean resultWaiting;
    private static volatile boolean responseWaiting;
    private static volatile boolean confirmWaiting;
    private static volatile boolean signalWaiting;
    private static volatile boolean foreverWaiting;
    private static volatile boolean longSignalWaiting;
    private static volatile boolean tickWaiting;
    private static volatile boolean stepWaiting;
    private static volatile boolean answerWaiting;
    private static volatile boolean abortableWaiting;
    private static volatile boolean briefWaiting;
    private static volatile boolean dvWaiting;
    /**
     * The monitor all waits and releases synchronize on; null after clears and replaced by
     * cinitclone.
     */
    private static Object gate;
    /**
     * Tick count recorded by waitTickAdvance; one static slot shared by all callers.
     */
    private static int cachedFrameCount;

    /**
     * Blocks up to 2 s with a single wait, so any release, resetAll, an interrupt or the timeout
     * ends it, with no result reported. waitAck, waitReply, waitResult, waitResponse, waitConfirm,
     * waitStep and waitBrief work the same with their own flag and timeout.
     */
    public static void pauseBlock() {
        synchronized (gate) {
            blockPaused= true;
            try { gate.wait(2000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void resumeBlock() {
        // The flag is read before taking the lock; every release below uses this check-then-notify
        // pattern.
        if (blockPaused) {
            synchronized (gate) { gate.notifyAll(); blockPaused= false; }
        }
    }

    /**
     * Returns true if its release, resetAll or an interrupt ends it before 50 ms have passed and
     * false on timeout. The other boolean waits judge their result by elapsed time in the same way.
     */
    public static boolean waitFrame() {
        long start= System.currentTimeMillis();
        synchronized (gate) {
            frameWaiting= true;
            try {
                // Re-waits for the remaining time while the flag is still set. Woken at 20 ms by
                // another pair's release, it waits the last 30 ms; releaseFrame clears the flag,
                // so the loop exits.
                for (long left= 50L; frameWaiting && left > 0L; left= 50L - (System.currentTimeMillis() - start)) {
                    gate.wait(left);
                }
            } catch (InterruptedException ignored) {}
        }
        // Elapsed time is read after the thread regains the lock, so a release just before 50 ms
        // can still return false.
        return System.currentTimeMillis() - start < 50L;
    }

    public static void releaseFrame() {
        if (frameWaiting) {
            synchronized (gate) { gate.notifyAll(); frameWaiting= false; }
        }
    }

    public static void waitAck() {
        synchronized (gate) {
            ackWaiting= true;
            try { gate.wait(2000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseAck() {
        if (ackWaiting) {
            synchronized (gate) { gate.notifyAll(); ackWaiting= false; }
        }
    }

    public static void waitReply() {
        synchronized (gate) {
            replyWaiting= true;
            try { gate.wait(2000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseReply() {
        if (replyWaiting) {
            synchronized (gate) { gate.notifyAll(); replyWaiting= false; }
        }
    }

    /**
     * Has no timeout: only a notifyAll on gate from any release or resetAll, an interrupt, or a
     * spurious wakeup ends it.
     */
    public static void waitForever() {
        synchronized (gate) {
            foreverWaiting= true;
            try { gate.wait(); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseForever() {
        if (foreverWaiting) {
            synchronized (gate) { gate.notifyAll(); foreverWaiting= false; }
        }
    }

    public static void waitResult() {
        synchronized (gate) {
            resultWaiting= true;
            try { gate.wait(2000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseResult() {
        if (resultWaiting) {
            synchronized (gate) { gate.notifyAll(); resultWaiting= false; }
        }
    }

    public static void waitResponse() {
        synchronized (gate) {
            responseWaiting= true;
            try { gate.wait(2000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseResponse() {
        if (responseWaiting) {
            synchronized (gate) { gate.notifyAll(); responseWaiting= false; }
        }
    }

    public static void waitConfirm() {
        synchronized (gate) {
            confirmWaiting= true;
            try { gate.wait(2000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseConfirm() {
        if (confirmWaiting) {
            synchronized (gate) { gate.notifyAll(); confirmWaiting= false; }
        }
    }

    public static boolean waitSignal() {
        long start= System.currentTimeMillis();
        synchronized (gate) {
            signalWaiting= true;
            try {
                // Same loop as waitFrame with a 5 s limit.
                for (long left= 5000L; signalWaiting && left > 0L; left= 5000L - (System.currentTimeMillis() - start)) {
                    gate.wait(left);
                }
            } catch (InterruptedException ignored) {}
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void releaseSignal() {
        if (signalWaiting) {
            synchronized (gate) { gate.notifyAll(); signalWaiting= false; }
        }
    }

    public static boolean waitLongSignal() {
        long start= System.currentTimeMillis();
        synchronized (gate) {
            longSignalWaiting= true;
            try {
                // Same loop with a 7 s limit.
                for (long left= 7000L; longSignalWaiting && left > 0L; left= 7000L - (System.currentTimeMillis() - start)) {
                    gate.wait(left);
                }
            } catch (InterruptedException ignored) {}
        }
        return System.currentTimeMillis() - start < 7000L;
    }

    public static void releaseLongSignal() {
        if (longSignalWaiting) {
            synchronized (gate) { gate.notifyAll(); longSignalWaiting= false; }
        }
    }

    /**
     * Judges success by progress, not timing: one wait of up to 3 s, then true if
     * Game.current.tickCount grew past the snapshot. Snapshot 40 and count 41 afterwards give true
     * even after the full 3 s; with no current game it returns true.
     */
    public static boolean waitTickAdvance() {
        cachedFrameCount= Game.current != null ? Game.current.tickCount : 0;
        synchronized (gate) {
            tickWaiting= true;
            try { gate.wait(3000L); } catch (InterruptedException ignored) {}
        }
        return Game.current == null || Game.current.tickCount > cachedFrameCount;
    }

    public static void releaseTickAdvance() {
        if (tickWaiting) {
            synchronized (gate) { gate.notifyAll(); tickWaiting= false; }
        }
    }

    public static void waitStep() {
        synchronized (gate) {
            stepWaiting= true;
            try { gate.wait(3000L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseStep() {
        if (stepWaiting) {
            synchronized (gate) { gate.notifyAll(); stepWaiting= false; }
        }
    }

    public static boolean waitAnswer() {
        long start= System.currentTimeMillis();
        synchronized (gate) {
            answerWaiting= true;
            try {
                // Same loop as waitSignal, 5 s limit, on its own flag.
                for (long left= 5000L; answerWaiting && left > 0L; left= 5000L - (System.currentTimeMillis() - start)) {
                    gate.wait(left);
                }
            } catch (InterruptedException ignored) {}
        }
        return System.currentTimeMillis() - start < 5000L;
    }

    public static void releaseAnswer() {
        if (answerWaiting) {
            synchronized (gate) { gate.notifyAll(); answerWaiting= false; }
        }
    }

    public static boolean waitAbortable() {
        long start= System.currentTimeMillis();
        synchronized (gate) {
            abortableWaiting= true;
            try {
                // Same loop with a 20 s limit.
                for (long left= 20000L; abortableWaiting && left > 0L; left= 20000L - (System.currentTimeMillis() - start)) {
                    gate.wait(left);
                }
            } catch (InterruptedException ignored) {}
        }
        // An abort overrides the timing result: the flag is cleared and false returned even if the
        // release came in time.
        if (Abort.aborted) {
            Abort.aborted= false;
            return false;
        }
        return System.currentTimeMillis() - start < 20000L;
    }

    public static void releaseAbortable() {
        if (abortableWaiting) {
            synchronized (gate) { gate.notifyAll(); abortableWaiting= false; }
        }
    }

    public static void waitBrief() {
        synchronized (gate) {
            briefWaiting= true;
            try { gate.wait(500L); } catch (InterruptedException ignored) {}
        }
    }

    public static void releaseBrief() {
        if (briefWaiting) {
            synchronized (gate) { gate.notifyAll(); briefWaiting= false; }
        }
    }

    /**
     * A single 10 s wait, so any other release or resetAll also ends it and counts as success if
     * it comes within 10 s.
     */
    public static boolean waitDV() {
        System.out.println("WaitDV");
        long start= System.currentTimeMillis();
        synchronized (gate) {
            dvWaiting= true;
            try { gate.wait(10000L); } catch (InterruptedException ignored) {}
        }
        return System.currentTimeMillis() - start < 10000L;
    }

    public static void notifyDV() {
        System.out.println("NotifyDV");
        if (dvWaiting) {
            synchronized (gate) { gate.notifyAll(); dvWaiting= false; }
        }
    }

    /**
     * True when every name in Session.playerNames has an actor of that name whose position is set
     * and within 100 of the player's own position. Only the first actor with a given name is
     * checked; an empty name list gives true.
     */
    public static boolean allPlayersReady() {
        for (int i= 0; i < Session.playerNames.size(); i++) {
            String name= Session.playerNames.elementAt(i);
            boolean found= false;
            for (int j= 0; j < ActorList.actors.size(); j++) {
                Actor actor= ActorList.actors.elementAt(j);
                if (actor.name.equals(name)) {
                    found= true;
                    if (actor.position == null) {
                        return false;
                    }
                    if (MathUtil.distance(Player.getPosition().x, Player.getPosition().y, actor.position.x, actor.position.y) > 100) {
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
     * Looser check: each name only needs a matching actor, with or without a position.
     */
    public static boolean allPlayersPresent() {
        for (int i= 0; i < Session.playerNames.size(); i++) {
            String name= Session.playerNames.elementAt(i);
            boolean found= false;
            for (int j= 0; j < ActorList.actors.size(); j++) {
                Actor actor= ActorList.actors.elementAt(j);
                if (actor.name.equals(name)) {
                    found= true;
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
     * Polls allPlayersReady every 2 s until it passes or timeout ms have passed, returning no
     * result; without a connection it returns at once. The check runs before the deadline test, so
     * with timeout 5000 it checks at about 0, 2, 4 and 6 s and can return up to one sleep late.
     */
    public static void waitForPlayers(long timeout) {
        if (Session.connection == null) {
            return;
        }
        long start= System.currentTimeMillis();
        while (!allPlayersReady() && System.currentTimeMillis() - start < timeout) {
            Sleeper.sleep(2000L);
        }
    }

    /**
     * Like waitForPlayers, but each actor only needs a position, with no distance check, and it
     * gives up after 300000 ms, which is 5 minutes.
     */
    public static void waitForPlayersReady() {
        if (Session.connection == null) {
            return;
        }
        long start= System.currentTimeMillis();
        while (true) {
            boolean allReady= true;
            for (int i= 0; i < Session.playerNames.size(); i++) {
                String name= Session.playerNames.elementAt(i);
                boolean found= false;
                for (int j= 0; j < ActorList.actors.size(); j++) {
                    Actor actor= ActorList.actors.elementAt(j);
                    if (actor.name.equals(name)) {
                        if (actor.position == null) {
                            allReady= false;
                        }
                        found= true;
                        break;
                    }
                }
                // A missing name or a null position ends this pass early; the next pass runs after
                // the 2 s sleep.
                if (!found || !allReady) {
                    allReady= false;
                    break;
                }
            }
            // Tested after the scan, so a final pass runs before the 5-minute cap ends the wait.
            if (allReady || System.currentTimeMillis() - start >= 300000L) {
                return;
            }
            Sleeper.sleep(2000L);
        }
    }

    /**
     * Same polling with allPlayersPresent and a 60 s cap.
     */
    public static void waitForPlayersPresent() {
        if (Session.connection == null) {
            return;
        }
        long start= System.currentTimeMillis();
        while (!allPlayersPresent() && System.currentTimeMillis() - start < 60000L) {
            Sleeper.sleep(2000L);
        }
    }

    public static void resetAll() {
        // Wakes every thread waiting on the gate and clears the flags while holding it, so all
        // pending waits end early. dvWaiting and cachedFrameCount keep their values.
        synchronized (gate) {
            gate.notifyAll();
            frameWaiting= false;
            ackWaiting= false;
            replyWaiting= false;
            resultWaiting= false;
            responseWaiting= false;
            confirmWaiting= false;
            foreverWaiting= false;
            blockPaused= false;
            signalWaiting= false;
            aborted= false;
            longSignalWaiting= false;
            tickWaiting= false;
            stepWaiting= false;
            answerWaiting= false;
            abortableWaiting= false;
            briefWaiting= false;
        }
        // Runs outside the synchronized block, after the flags are cleared.
        Reset.pending= false;
        Reset.apply();
    }

    /**
     * Sets every flag to false, dvWaiting included, and makes a fresh monitor. Threads still
     * waiting on the old monitor are not reached by later releases: timed waits run out, and
     * waitForever stays blocked until interrupted.
     */
    public static void cinitclone() {
        blockPaused= false;
        aborted= false;
        frameWaiting= false;
        ackWaiting= false;
        replyWaiting= false;
        resultWaiting= false;
        responseWaiting= false;
        confirmWaiting= false;
        signalWaiting= false;
        foreverWaiting= false;
        longSignalWaiting= false;
        tickWaiting= false;
        stepWaiting= false;
        answerWaiting= false;
        abortableWaiting= false;
        briefWaiting= false;
        dvWaiting= false;
        gate= new Object();
    }

    /**
     * Drops the monitor and zeroes all state. Afterwards every wait and resetAll throws
     * NullPointerException when it synchronizes on gate, while releases return quietly because
     * their flags are false, until cinitclone runs again.
     */
    public static void clears() {
        blockPaused= false;
        aborted= false;
        frameWaiting= false;
        ackWaiting= false;
        replyWaiting= false;
        resultWaiting= false;
        responseWaiting= false;
        confirmWaiting= false;
        signalWaiting= false;
        foreverWaiting= false;
        longSignalWaiting= false;
        tickWaiting= false;
        stepWaiting= false;
        answerWaiting= false;
        abortableWaiting= false;
        briefWaiting= false;
        dvWaiting= false;
        gate= null;
        cachedFrameCount= 0;
    }

    static {
        // Creates the monitor when the class loads, before any wait or release can run.
        Static.regClass(50);
        cinitclone();
    }
}

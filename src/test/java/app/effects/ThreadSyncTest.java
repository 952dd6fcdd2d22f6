/*
 * Exercises ThreadSync's paired wait and release calls and its party checks, all of which keep
 * their state in static fields shared by every test. Each timed wait runs against its release on
 * another thread through the Waiter helpers, and the assertions compare the value the wait hands
 * back. The party tests instead fill in member names, player entries and the local player's
 * location, then call the checks and waits directly and time them with the wall clock.
 */
package app.effects;

import static org.junit.jupiter.api.Assertions.*;
import static testing.Waiter.*;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThreadSyncTest {
    @BeforeEach
    void freshGate() {
        // The gate is rebuilt first because one test calls clears, which leaves the waits throwing
        // NullPointerException until cinitclone runs again. The remaining lines reset every static
        // field the waits and checks read.
        ThreadSync.cinitclone();
        Game.current = null;
        Engine.cancelled = false;
        RoomState.leader = null;
        RoomState.memberNames.clear();
        PlayerList.players.clear();
        World.getLocalPlayer().setLocation(0, 0);
    }

    @Test
    void waitsEndOnTheirReleaseOrTimeout() throws Exception {
        assertEquals(true, result(ThreadSync::waitProbe, ThreadSync::releaseProbe));
        assertEquals(true, result(ends(ThreadSync::holdIndefinitely), ThreadSync::releaseIndefinite));
        // With nothing releasing it, the brief wait times out and returns false.
        assertFalse(ThreadSync.waitBriefly());
        // Standard output is swapped for a buffer so the lines printed by waitDV and notifyDV can
        // be checked. The finally block restores it even when the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, result(ThreadSync::waitDV, ThreadSync::notifyDV));
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("WaitDV", "NotifyDV"), printed.toString().lines().toList());
    }

    @Test
    void aReleaseCountsOnlyForAWaitAlreadyPendingOnItsOwnPair() throws Exception {
        assertEquals(true, releasedBeforeAndDuring(ThreadSync.class, "lock",
                ends(ThreadSync::holdIndefinitely), ThreadSync::releaseIndefinite));
        assertEquals(true, releasedBeforeAndDuring(ThreadSync.class, "lock", ThreadSync::waitProbe,
                ThreadSync::releaseProbe));
        // The indefinite release ends the indefinite hold, but a brief wait pending at the same
        // moment still times out to false, so a release reaches only its own pair.
        assertEquals(List.of(true, false),
                results(ThreadSync::releaseIndefinite, ends(ThreadSync::holdIndefinitely), ThreadSync::waitBriefly));
    }

    @Test
    void releaseWithNoWaitPendingDoesNothing() throws Exception {
        // The probe wait must last at least 200 ms even though releaseBriefly is called first.
        // Releasing another pair does not end it; only releaseProbe, after the 300 ms sleep, does.
        assertEquals(true, result(() -> {
            long start = System.currentTimeMillis();
            ThreadSync.waitProbe();
            return System.currentTimeMillis() - start >= 200L;
        }, () -> {
            ThreadSync.releaseBriefly();
            ThreadUtil.sleep(300L);
            ThreadSync.releaseProbe();
        }));
        // A release sent while nothing waits is not remembered, so the next brief wait still times
        // out.
        ThreadSync.releaseBriefly();
        assertFalse(ThreadSync.waitBriefly());
    }

    @Test
    void counterWaitTellsWhetherTheCounterRose() throws Exception {
        // With no current Game the counter wait reports true. Once a Game exists it reports false
        // unless updateCount grew before the release, as the third call shows.
        assertEquals(true, result(ThreadSync::waitTick, ThreadSync::releaseTick));
        Game.current = new Game();
        assertEquals(false, result(ThreadSync::waitTick, ThreadSync::releaseTick));
        assertEquals(true, result(ThreadSync::waitTick, () -> {
            Game.current.updateCount++;
            ThreadSync.releaseTick();
        }));
    }

    @Test
    void pendingAbortIsConsumedAsFalse() throws Exception {
        // Setting Engine.cancelled before the release makes the login wait return false, and the
        // wait clears the flag again. ThreadSync's own cancelled field does not have this effect:
        // the second call still returns true.
        assertEquals(false, result(ThreadSync::waitLogin, () -> {
            Engine.cancelled = true;
            ThreadSync.releaseLogin();
        }));
        assertFalse(Engine.cancelled);
        ThreadSync.cancelled = true;
        assertEquals(true, result(ThreadSync::waitLogin, ThreadSync::releaseLogin));
    }

    @Test
    void partyChecksNeedEveryNameListedAndWithinHundred() {
        // With no member names listed, the nearness check holds vacuously.
        assertTrue(ThreadSync.allPlayersNear());
        RoomState.memberNames.addAll(List.of("ann", "bob"));
        PlayerList.players.add(new PlayerInfo("ann", new Point(100, 0)));
        // Only ann is among the players, so bob's absence fails the presence check. Once added,
        // bob counts as present even with a null character, but he still fails nearness.
        assertFalse(ThreadSync.allPlayersPresent());
        PlayerList.players.add(new PlayerInfo("bob", null));
        assertTrue(ThreadSync.allPlayersPresent());
        assertFalse(ThreadSync.allPlayersNear());
        PlayerList.players.get(1).character = new Point(0, 0);
        // ann is 100 from the local player at (0, 0) and passes. Moving the local player to (-1,
        // 0) puts her 101 away and fails the check.
        assertTrue(ThreadSync.allPlayersNear());
        World.getLocalPlayer().setLocation(-1, 0);
        assertFalse(ThreadSync.allPlayersNear());
    }

    @Test
    void partyWaitsReturnAtOnceWithoutLeaderOrOnceTheCheckHolds() {
        RoomState.memberNames.add("ann");
        long start = System.currentTimeMillis();
        // Without a leader all three waits return at once, even though ann is missing. After a
        // leader is set, they return at once because ann is listed 50 from the local player. The
        // whole sequence stays under a second.
        ThreadSync.waitForPlayers(60000L);
        ThreadSync.waitUntilReady();
        ThreadSync.waitForPresence();
        RoomState.leader = "lead";
        PlayerList.players.add(new PlayerInfo("ann", new Point(0, 50)));
        ThreadSync.waitForPlayers(60000L);
        ThreadSync.waitUntilReady();
        ThreadSync.waitForPresence();
        assertTrue(System.currentTimeMillis() - start < 1000L);
    }

    @Test
    void partyWaitsPollEveryTwoSeconds() {
        RoomState.leader = "lead";
        RoomState.memberNames.add("ann");
        long start = System.currentTimeMillis();
        // ann is never listed, yet the 100 ms wait returns only after two whole seconds. The
        // integer division accepts anything from 2000 to 2999 ms.
        ThreadSync.waitForPlayers(100L);
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
        PlayerInfo ann = new PlayerInfo("ann", null);
        PlayerList.players.add(ann);
        // ann gains a character after 500 ms, but waitUntilReady still returns in the
        // two-to-three-second window, so the change is seen only on a later poll.
        new Thread(() -> {
            ThreadUtil.sleep(500L);
            ann.character = new Point();
        }).start();
        start = System.currentTimeMillis();
        ThreadSync.waitUntilReady();
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
    }

    @Test
    void resetAllWakesEveryWaiterAndClearsTheFlags() throws Exception {
        ThreadSync.cancelled = true;
        ThreadSync.briefWait = true;
        Controller.running = true;
        // The two flags and Controller.running are set first so the test can show that resetAll
        // clears all three. It also ends the pending probe and indefinite waits, each with true.
        assertEquals(List.of(true, true),
                results(ThreadSync::resetAll, ThreadSync::waitProbe, ends(ThreadSync::holdIndefinitely)));
        assertFalse(ThreadSync.cancelled || ThreadSync.briefWait || Controller.running);
    }

    @Test
    void clearsBreaksTheWaitsUntilCinitclone() throws Exception {
        // After clears the waits are unusable, as the NullPointerException shows, until cinitclone
        // rebuilds them.
        ThreadSync.clears();
        assertThrows(NullPointerException.class, ThreadSync::waitBriefly);
        ThreadSync.cinitclone();
        assertEquals(true, result(ThreadSync::waitProbe, ThreadSync::releaseProbe));
    }
}

/*
 * Exercises ThreadGate's paired timed waits and releases and its roster presence and nearness
 * checks, whose state lives in static fields. Each wait is run against its release on another
 * thread through the Waiter helpers, and the tests compare what the wait returns. The roster tests
 * set member names, player entries and the session player's location, then call the checks and
 * polling waits directly and time them with the wall clock.
 */
package app.rope;

import static org.junit.jupiter.api.Assertions.*;
import static testing.Waiter.*;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThreadGateTest {
    @BeforeEach
    void freshGate() {
        // cinitclone runs first because the clears test leaves waits throwing NullPointerException
        // until it is called again. The other lines reset every static field the gate reads.
        ThreadGate.cinitclone();
        Network.client = null;
        Abort.interrupted = false;
        Roster.current = null;
        Roster.members.clear();
        PlayerList.players.clear();
        Session.getPlayer().setLocation(0, 0);
    }

    @Test
    void waitsEndOnTheirReleaseOrTimeout() throws Exception {
        assertEquals(true, result(ThreadGate::waitFiveSeconds, ThreadGate::releaseFiveSeconds));
        assertEquals(true, result(ends(ThreadGate::waitIndefinitely), ThreadGate::releaseIndefinite));
        // Nothing releases the short timed wait, so it returns false once it times out.
        assertFalse(ThreadGate.waitShortTimed());
        // Standard output is redirected so the "WaitDV" and "NotifyDV" lines can be checked. The
        // finally block restores it even on failure.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, result(ThreadGate::waitTenSeconds, ThreadGate::releaseTenSeconds));
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("WaitDV", "NotifyDV"), printed.toString().lines().toList());
    }

    @Test
    void aReleaseCountsOnlyForAWaitAlreadyPendingOnItsOwnPair() throws Exception {
        assertEquals(true, releasedBeforeAndDuring(ThreadGate.class, "waitLock",
                ends(ThreadGate::waitIndefinitely), ThreadGate::releaseIndefinite));
        // The indefinite release ends the indefinite wait only. A short timed wait pending at the
        // same moment still times out to false.
        assertEquals(List.of(true, false),
                results(ThreadGate::releaseIndefinite, ends(ThreadGate::waitIndefinitely), ThreadGate::waitShortTimed));
    }

    @Test
    void releaseWithNoWaitPendingDoesNothing() throws Exception {
        // releaseShortWait does not end the five-second wait. Only releaseFiveSeconds, after the
        // 300 ms sleep, does, so the wait takes at least 200 ms.
        assertEquals(true, result(() -> {
            long start = System.currentTimeMillis();
            ThreadGate.waitFiveSeconds();
            return System.currentTimeMillis() - start >= 200L;
        }, () -> {
            ThreadGate.releaseShortWait();
            Threads.sleep(300L);
            ThreadGate.releaseFiveSeconds();
        }));
        // A release with no pending wait is not kept, and the following short wait times out.
        ThreadGate.releaseShortWait();
        assertFalse(ThreadGate.waitShortTimed());
    }

    @Test
    void counterWaitTellsWhetherTheCounterRose() throws Exception {
        // With no client the update wait returns true. With a client it returns false unless
        // receivedCount rose before the release.
        assertEquals(true, result(ThreadGate::waitServerUpdate, ThreadGate::releaseServerUpdate));
        Network.client = new Network();
        assertEquals(false, result(ThreadGate::waitServerUpdate, ThreadGate::releaseServerUpdate));
        assertEquals(true, result(ThreadGate::waitServerUpdate, () -> {
            Network.client.receivedCount++;
            ThreadGate.releaseServerUpdate();
        }));
    }

    @Test
    void pendingAbortIsConsumedAsFalse() throws Exception {
        // Abort.interrupted set before the release makes the wait return false and is cleared
        // again, so it counts once. ThreadGate.interrupted has no such effect: the later wait
        // returns true.
        assertEquals(false, result(ThreadGate::waitTwentySeconds, () -> {
            Abort.interrupted = true;
            ThreadGate.releaseTwentySeconds();
        }));
        assertFalse(Abort.interrupted);
        ThreadGate.interrupted = true;
        assertEquals(true, result(ThreadGate::waitTwentySeconds, ThreadGate::releaseTwentySeconds));
    }

    @Test
    void partyChecksNeedEveryNameListedAndWithinHundred() {
        // With no members listed, the nearness check holds vacuously.
        assertTrue(ThreadGate.areAllPlayersNearby());
        Roster.members.addAll(List.of("ann", "bob"));
        PlayerList.players.add(new PlayerEntry("ann", new Point(100, 0)));
        // bob is missing, so the connection check fails. Once he is added he counts even with a
        // null character, though he then fails nearness.
        assertFalse(ThreadGate.areAllPlayersConnected());
        PlayerList.players.add(new PlayerEntry("bob", null));
        assertTrue(ThreadGate.areAllPlayersConnected());
        assertFalse(ThreadGate.areAllPlayersNearby());
        PlayerList.players.get(1).character = new Point(0, 0);
        // ann 100 from the session player passes. At 101, after the player moves to (-1, 0), she
        // fails.
        assertTrue(ThreadGate.areAllPlayersNearby());
        Session.getPlayer().setLocation(-1, 0);
        assertFalse(ThreadGate.areAllPlayersNearby());
    }

    @Test
    void partyWaitsReturnAtOnceWithoutRosterOrOnceTheCheckHolds() {
        Roster.members.add("ann");
        long start = System.currentTimeMillis();
        // With no roster all three waits return immediately. With a roster they do too, since ann
        // is listed 50 away, so the run stays under a second.
        ThreadGate.waitUntilReady(60000L);
        ThreadGate.waitForAllPlayersLoaded();
        ThreadGate.waitForAllPlayersConnected();
        Roster.current = new Roster();
        PlayerList.players.add(new PlayerEntry("ann", new Point(0, 50)));
        ThreadGate.waitUntilReady(60000L);
        ThreadGate.waitForAllPlayersLoaded();
        ThreadGate.waitForAllPlayersConnected();
        assertTrue(System.currentTimeMillis() - start < 1000L);
    }

    @Test
    void partyWaitsPollEveryTwoSeconds() {
        Roster.current = new Roster();
        Roster.members.add("ann");
        long start = System.currentTimeMillis();
        // ann never appears, yet the 100 ms wait lasts two whole seconds; the integer division
        // accepts 2000 to 2999 ms.
        ThreadGate.waitUntilReady(100L);
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
        PlayerEntry ann = new PlayerEntry("ann", null);
        PlayerList.players.add(ann);
        // ann loads after 500 ms, but waitForAllPlayersLoaded still ends two to three seconds in,
        // noticing only on a later poll.
        new Thread(() -> {
            Threads.sleep(500L);
            ann.character = new Point();
        }).start();
        start = System.currentTimeMillis();
        ThreadGate.waitForAllPlayersLoaded();
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
    }

    @Test
    void resetAllWakesEveryWaiterAndClearsTheFlags() throws Exception {
        ThreadGate.interrupted = true;
        ThreadGate.shortWaiting = true;
        Config.waiting = true;
        // Both flags and Config.waiting start true so the test can show resetAll clears all three
        // while ending both pending waits with true.
        assertEquals(List.of(true, true),
                results(ThreadGate::resetAll, ThreadGate::waitFiveSeconds, ends(ThreadGate::waitIndefinitely)));
        assertFalse(ThreadGate.interrupted || ThreadGate.shortWaiting || Config.waiting);
    }

    @Test
    void clearsBreaksTheWaitsUntilCinitclone() throws Exception {
        // After clears the short timed wait throws until cinitclone rebuilds the gate.
        ThreadGate.clears();
        assertThrows(NullPointerException.class, ThreadGate::waitShortTimed);
        ThreadGate.cinitclone();
        assertEquals(true, result(ThreadGate::waitFiveSeconds, ThreadGate::releaseFiveSeconds));
    }
}

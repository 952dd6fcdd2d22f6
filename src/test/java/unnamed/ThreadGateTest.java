/*
 * Tests the wait and notify pairs of ThreadGate by running each wait on its own thread through the
 * Waiter helpers, which start the wait, spin until it blocks, and only then run the notify. Before
 * every test, the static state the gate reads is reset so results stay independent: the engine
 * instance, the client abort flag, the session connection and names, the player list and the game
 * position. It also covers the tick and abort waits, the party checks and their two-second
 * polling, resetAll, and the clears/cinitclone pair.
 */
package unnamed;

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
        // cinitclone restores the waits that clears disables, so every test starts from a working
        // gate.
        ThreadGate.cinitclone();
        Engine.instance = null;
        Client.abortRequested = false;
        Session.connection = null;
        Session.names.clear();
        PlayerList.players.clear();
        GameState.position().setLocation(0, 0);
    }

    @Test
    void waitsEndOnTheirReleaseOrTimeout() throws Exception {
        assertEquals(true, result(ThreadGate::waitResponse, ThreadGate::notifyResponse));
        assertEquals(true, result(ends(ThreadGate::waitForever), ThreadGate::notifyForever));
        // With no notify called, waitBrief ends on its own timeout and reports false.
        assertFalse(ThreadGate.waitBrief());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is redirected to a buffer so the two lines printed by the Dv pair can be
        // checked. It is put back in finally so that a failing assertion does not leave later
        // tests printing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, result(ThreadGate::waitDv, ThreadGate::notifyDv));
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("WaitDV", "NotifyDV"), printed.toString().lines().toList());
    }

    @Test
    void aReleaseCountsOnlyForAWaitAlreadyPendingOnItsOwnPair() throws Exception {
        // The helper runs notifyForever once while the waiter is still blocked on the monitor of
        // the field named "lock", and again once the waiter is waiting. The wait must end within a
        // second of the second notify.
        assertEquals(true, releasedBeforeAndDuring(ThreadGate.class, "lock",
                ends(ThreadGate::waitForever), ThreadGate::notifyForever));
        // Both waits are pending when notifyForever runs; the forever wait ends as true, while
        // waitBrief is unaffected and times out as false.
        assertEquals(List.of(true, false),
                results(ThreadGate::notifyForever, ends(ThreadGate::waitForever), ThreadGate::waitBrief));
    }

    @Test
    void releaseWithNoWaitPendingDoesNothing() throws Exception {
        assertEquals(true, result(() -> {
            long start = System.currentTimeMillis();
            ThreadGate.waitResponse();
            // The 200ms bound shows that notifyBrief did not end the response wait; only
            // notifyResponse, after 300ms, does.
            return System.currentTimeMillis() - start >= 200L;
        }, () -> {
            ThreadGate.notifyBrief();
            ThreadUtil.sleep(300L);
            ThreadGate.notifyResponse();
        }));
        // A notifyBrief with no brief wait pending is not remembered, so the next waitBrief still
        // times out.
        ThreadGate.notifyBrief();
        assertFalse(ThreadGate.waitBrief());
    }

    @Test
    void counterWaitTellsWhetherTheCounterRose() throws Exception {
        // With Engine.instance null the wait reports true. With an engine it reports whether
        // tickCount rose before the notify: false when unchanged, true after the increment.
        assertEquals(true, result(ThreadGate::waitForTick, ThreadGate::notifyTick));
        Engine.instance = new Engine();
        assertEquals(false, result(ThreadGate::waitForTick, ThreadGate::notifyTick));
        assertEquals(true, result(ThreadGate::waitForTick, () -> {
            Engine.instance.tickCount++;
            ThreadGate.notifyTick();
        }));
    }

    @Test
    void pendingAbortIsConsumedAsFalse() throws Exception {
        // Setting Client.abortRequested before the notify makes waitAbortable return false and
        // clear that flag; ThreadGate's own abortRequested field, set afterwards, leaves the
        // result true.
        assertEquals(false, result(ThreadGate::waitAbortable, () -> {
            Client.abortRequested = true;
            ThreadGate.notifyAbortable();
        }));
        assertFalse(Client.abortRequested);
        ThreadGate.abortRequested = true;
        assertEquals(true, result(ThreadGate::waitAbortable, ThreadGate::notifyAbortable));
    }

    @Test
    void partyChecksNeedEveryNameListedAndWithinHundred() {
        // With no session names, the check holds for the empty list.
        assertTrue(ThreadGate.allPlayersNear());
        Session.names.addAll(List.of("ann", "bob"));
        PlayerList.players.add(new PlayerEntry("ann", new Point(100, 0)));
        // bob has no player entry yet, so the presence check fails until one is added.
        assertFalse(ThreadGate.allPlayersPresent());
        PlayerList.players.add(new PlayerEntry("bob", null));
        assertTrue(ThreadGate.allPlayersPresent());
        // All names are now present, but bob's null location fails the nearness check.
        assertFalse(ThreadGate.allPlayersNear());
        PlayerList.players.get(1).location = new Point(0, 0);
        // ann at x 100 from the game position passes, so a gap of 100 counts as near; moving the
        // position to x -1 makes it 101 and the check fails.
        assertTrue(ThreadGate.allPlayersNear());
        GameState.position().setLocation(-1, 0);
        assertFalse(ThreadGate.allPlayersNear());
    }

    @Test
    void partyWaitsReturnAtOnceWithoutConnectionOrOnceTheCheckHolds() {
        Session.names.add("ann");
        long start = System.currentTimeMillis();
        // With no connection, all three waits return at once even though ann has no entry.
        ThreadGate.waitNearPlayers(60000L);
        ThreadGate.waitUntilPlayersReady();
        ThreadGate.waitUntilAllPresent();
        Session.connection = new Object();
        // Once connected, ann at a y gap of 50 meets both checks, so the waits return at once
        // again; the whole run stays under a second.
        PlayerList.players.add(new PlayerEntry("ann", new Point(0, 50)));
        ThreadGate.waitNearPlayers(60000L);
        ThreadGate.waitUntilPlayersReady();
        ThreadGate.waitUntilAllPresent();
        assertTrue(System.currentTimeMillis() - start < 1000L);
    }

    @Test
    void partyWaitsPollEveryTwoSeconds() {
        Session.connection = new Object();
        Session.names.add("ann");
        long start = System.currentTimeMillis();
        // The check never holds, yet the 100ms limit costs two whole seconds, so the limit is not
        // checked before the first two-second poll.
        ThreadGate.waitNearPlayers(100L);
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
        PlayerEntry ann = new PlayerEntry("ann", null);
        PlayerList.players.add(ann);
        // ann gets a location after 500ms, but waitUntilPlayersReady still takes two seconds
        // because it retests only every two seconds.
        new Thread(() -> {
            ThreadUtil.sleep(500L);
            ann.location = new Point();
        }).start();
        start = System.currentTimeMillis();
        ThreadGate.waitUntilPlayersReady();
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
    }

    @Test
    void resetAllWakesEveryWaiterAndClearsTheFlags() throws Exception {
        ThreadGate.abortRequested = true;
        ThreadGate.waitingBrief = true;
        Launcher.pending = true;
        assertEquals(List.of(true, true),
                results(ThreadGate::resetAll, ThreadGate::waitResponse, ends(ThreadGate::waitForever)));
        assertFalse(ThreadGate.abortRequested || ThreadGate.waitingBrief || Launcher.pending);
    }

    @Test
    void clearsBreaksTheWaitsUntilCinitclone() throws Exception {
        ThreadGate.clears();
        // After clears, the waits throw NullPointerException; cinitclone makes the response pair
        // work again.
        assertThrows(NullPointerException.class, ThreadGate::waitBrief);
        ThreadGate.cinitclone();
        assertEquals(true, result(ThreadGate::waitResponse, ThreadGate::notifyResponse));
    }
}

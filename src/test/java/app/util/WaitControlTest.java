/*
 * Tests the wait and release pairs of WaitControl by running each wait on its own thread through
 * the Waiter helpers, which start the wait, spin until it blocks, and only then run the release.
 * Before every test, the static state the gate reads is reset so results cannot leak between
 * tests: the current server, the abort flag, the name list, the player list and the session
 * position. Besides the blocking pairs, it covers the counter and abort waits, the party checks
 * and their two-second polling, resetAll, and the clears/cinitclone pair.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.*;
import static testing.Waiter.*;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WaitControlTest {
    @BeforeEach
    void freshGate() {
        // cinitclone restores the waits that clears disables, as the last test shows, so every
        // test starts from a working gate.
        WaitControl.cinitclone();
        Server.current = null;
        Cancel.abortRequested = false;
        Names.connection = null;
        Names.names.clear();
        Players.players.clear();
        Session.position().setLocation(0, 0);
    }

    @Test
    void waitsEndOnTheirReleaseOrTimeout() throws Exception {
        assertEquals(true, result(WaitControl::waitPing, WaitControl::wakePing));
        assertEquals(true, result(ends(WaitControl::waitIndefinitely), WaitControl::wakeIndefinite));
        // With nothing calling a release, waitShort ends on its own timeout and reports false.
        assertFalse(WaitControl.waitShort());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the two lines printed by the Dv pair can be
        // checked. It is restored in finally so that a failed assertion cannot leave later tests
        // writing into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, result(WaitControl::waitDv, WaitControl::notifyDv));
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("WaitDV", "NotifyDV"), printed.toString().lines().toList());
    }

    @Test
    void aReleaseCountsOnlyForAWaitAlreadyPendingOnItsOwnPair() throws Exception {
        // The helper runs wakeIndefinite once while the waiting thread is still blocked on the
        // monitor of the field named "lock", and again once the thread is waiting. The wait must
        // end within a second of the second release.
        assertEquals(true, releasedBeforeAndDuring(WaitControl.class, "lock",
                ends(WaitControl::waitIndefinitely), WaitControl::wakeIndefinite));
        // Both waits are pending before wakeIndefinite runs; the indefinite wait ends as true,
        // while waitShort is untouched and times out as false.
        assertEquals(List.of(true, false),
                results(WaitControl::wakeIndefinite, ends(WaitControl::waitIndefinitely), WaitControl::waitShort));
    }

    @Test
    void releaseWithNoWaitPendingDoesNothing() throws Exception {
        assertEquals(true, result(() -> {
            long start = System.currentTimeMillis();
            WaitControl.waitPing();
            // The 200ms bound shows that the wakeShort at the start of the release did not end the
            // ping wait; only wakePing, after 300ms, does.
            return System.currentTimeMillis() - start >= 200L;
        }, () -> {
            WaitControl.wakeShort();
            Sleeper.sleep(300L);
            WaitControl.wakePing();
        }));
        // A wakeShort with no short wait pending is not remembered, so the waitShort that follows
        // still times out.
        WaitControl.wakeShort();
        assertFalse(WaitControl.waitShort());
    }

    @Test
    void counterWaitTellsWhetherTheCounterRose() throws Exception {
        // With Server.current null the wait reports true. With a server it reports whether
        // sequence rose before the wake: false when left unchanged, true after the increment.
        assertEquals(true, result(WaitControl::waitServerChange, WaitControl::wakeServerChange));
        Server.current = new Server();
        assertEquals(false, result(WaitControl::waitServerChange, WaitControl::wakeServerChange));
        assertEquals(true, result(WaitControl::waitServerChange, () -> {
            Server.current.sequence++;
            WaitControl.wakeServerChange();
        }));
    }

    @Test
    void pendingAbortIsConsumedAsFalse() throws Exception {
        // Setting Cancel.abortRequested before the wake makes waitConnect return false and clear
        // that flag; setting WaitControl's own abortRequested field afterwards leaves the result
        // true.
        assertEquals(false, result(WaitControl::waitConnect, () -> {
            Cancel.abortRequested = true;
            WaitControl.wakeConnect();
        }));
        assertFalse(Cancel.abortRequested);
        WaitControl.abortRequested = true;
        assertEquals(true, result(WaitControl::waitConnect, WaitControl::wakeConnect));
    }

    @Test
    void partyChecksNeedEveryNameListedAndWithinHundred() {
        // With no names listed, the check holds for the empty list.
        assertTrue(WaitControl.allPlayersPresent());
        Names.names.addAll(List.of("ann", "bob"));
        Players.players.add(new Player("ann", new Point(100, 0)));
        // bob is named but has no player entry yet, so the listing check fails until one is added.
        assertFalse(WaitControl.allNamesListed());
        Players.players.add(new Player("bob", null));
        assertTrue(WaitControl.allNamesListed());
        // Every name is now listed, but bob's null position fails the distance check.
        assertFalse(WaitControl.allPlayersPresent());
        Players.players.get(1).position = new Point(0, 0);
        // ann at x 100 from the origin passes, so a gap of 100 counts as within range; moving the
        // session position to x -1 makes the gap 101 and the check fails.
        assertTrue(WaitControl.allPlayersPresent());
        Session.position().setLocation(-1, 0);
        assertFalse(WaitControl.allPlayersPresent());
    }

    @Test
    void partyWaitsReturnAtOnceWithoutConnectionOrOnceTheCheckHolds() {
        Names.names.add("ann");
        long start = System.currentTimeMillis();
        // No connection is set, so all three waits return at once even though ann has no player
        // entry.
        WaitControl.waitForLobby(60000L);
        WaitControl.waitForPlayers();
        WaitControl.waitUntilConnected();
        Names.connection = new Object();
        // Once connected, ann at a y gap of 50 satisfies the checks, so the waits again return at
        // once; the whole sequence stays under a second.
        Players.players.add(new Player("ann", new Point(0, 50)));
        WaitControl.waitForLobby(60000L);
        WaitControl.waitForPlayers();
        WaitControl.waitUntilConnected();
        assertTrue(System.currentTimeMillis() - start < 1000L);
    }

    @Test
    void partyWaitsPollEveryTwoSeconds() {
        Names.connection = new Object();
        Names.names.add("ann");
        long start = System.currentTimeMillis();
        // The check never holds, yet the 100ms limit still costs two whole seconds, so the limit
        // is not looked at before the first two-second poll.
        WaitControl.waitForLobby(100L);
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
        Player ann = new Player("ann", null);
        Players.players.add(ann);
        // ann gets a position after 500ms, but the wait still takes two seconds because the check
        // is repeated only every two seconds.
        new Thread(() -> {
            Sleeper.sleep(500L);
            ann.position = new Point();
        }).start();
        start = System.currentTimeMillis();
        WaitControl.waitForPlayers();
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
    }

    @Test
    void resetAllWakesEveryWaiterAndClearsTheFlags() throws Exception {
        WaitControl.abortRequested = true;
        WaitControl.shortWaiting = true;
        Sync.synced = true;
        // resetAll acts as the release: it ends both the ping wait and the indefinite wait with
        // true, and clears all three flags set above.
        assertEquals(List.of(true, true),
                results(WaitControl::resetAll, WaitControl::waitPing, ends(WaitControl::waitIndefinitely)));
        assertFalse(WaitControl.abortRequested || WaitControl.shortWaiting || Sync.synced);
    }

    @Test
    void clearsBreaksTheWaitsUntilCinitclone() throws Exception {
        WaitControl.clears();
        // After clears, the waits throw NullPointerException; calling cinitclone makes the ping
        // pair work again.
        assertThrows(NullPointerException.class, WaitControl::waitShort);
        WaitControl.cinitclone();
        assertEquals(true, result(WaitControl::waitPing, WaitControl::wakePing));
    }
}

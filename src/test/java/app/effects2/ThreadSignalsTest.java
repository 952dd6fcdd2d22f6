/*
 * Exercises ThreadSignals' paired waits and releases and its party presence and nearness checks,
 * all of which hold their state in static fields. Timed waits are run against their releases on
 * separate threads through the Waiter helpers, and the tests compare what each wait returns. The
 * party tests set member names, registry entries and the local player's location, then call the
 * checks and polling waits directly and time them.
 */
package app.effects2;

import static org.junit.jupiter.api.Assertions.*;
import static testing.Waiter.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ThreadSignalsTest {
    @BeforeEach
    void freshGate() {
        // cinitclone comes first because the clears test leaves the waits failing with
        // NullPointerException until it is called. The rest resets each static field the waits and
        // checks consult.
        ThreadSignals.cinitclone();
        Game.current = null;
        AppState.abortRequested = false;
        Session.current = null;
        Session.memberNames.clear();
        PlayerRegistry.players.clear();
        LocalPlayer.get().setLocation(0, 0);
    }

    @Test
    void waitsEndOnTheirReleaseOrTimeout() throws Exception {
        assertEquals(true, result(ThreadSignals::waitForReply, ThreadSignals::releaseReply));
        assertEquals(true, result(ends(ThreadSignals::waitIndefinitely), ThreadSignals::releaseIndefinite));
        // Nothing releases the short wait, so it times out with false.
        assertFalse(ThreadSignals.waitShort());
        // Output is captured so the "WaitDV" and "NotifyDV" lines can be compared. It is restored
        // in finally even if the assertion throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, result(ThreadSignals::waitForDataVersion, ThreadSignals::releaseDataVersion));
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("WaitDV", "NotifyDV"), printed.toString().lines().toList());
    }

    @Test
    void aReleaseCountsOnlyForAWaitAlreadyPendingOnItsOwnPair() throws Exception {
        assertEquals(true, releasedBeforeAndDuring(ThreadSignals.class, "lock",
                ends(ThreadSignals::waitIndefinitely), ThreadSignals::releaseIndefinite));
        // The indefinite release ends only the indefinite wait. A short wait pending alongside it
        // still times out to false.
        assertEquals(List.of(true, false),
                results(ThreadSignals::releaseIndefinite, ends(ThreadSignals::waitIndefinitely), ThreadSignals::waitShort));
    }

    @Test
    void releaseWithNoWaitPendingDoesNothing() throws Exception {
        // releaseShort does not end the reply wait, which lasts until releaseReply arrives after
        // the 300 ms sleep, so the wait takes at least 200 ms.
        assertEquals(true, result(() -> {
            long start = System.currentTimeMillis();
            ThreadSignals.waitForReply();
            return System.currentTimeMillis() - start >= 200L;
        }, () -> {
            ThreadSignals.releaseShort();
            ThreadUtil.sleep(300L);
            ThreadSignals.releaseReply();
        }));
        // A release made with no wait pending is lost, and the following short wait times out.
        ThreadSignals.releaseShort();
        assertFalse(ThreadSignals.waitShort());
    }

    @Test
    void counterWaitTellsWhetherTheCounterRose() throws Exception {
        // With no current Game the progress wait returns true. With a Game it returns false unless
        // progress was raised before the release.
        assertEquals(true, result(ThreadSignals::waitForProgress, ThreadSignals::releaseProgress));
        Game.current = new Game();
        assertEquals(false, result(ThreadSignals::waitForProgress, ThreadSignals::releaseProgress));
        assertEquals(true, result(ThreadSignals::waitForProgress, () -> {
            Game.current.progress++;
            ThreadSignals.releaseProgress();
        }));
    }

    @Test
    void pendingAbortIsConsumedAsFalse() throws Exception {
        // An abort requested before the release makes the login wait return false and is cleared
        // again, so it counts once. ThreadSignals.abortRequested does not do the same: the later
        // call returns true.
        assertEquals(false, result(ThreadSignals::waitForLogin, () -> {
            AppState.abortRequested = true;
            ThreadSignals.releaseLogin();
        }));
        assertFalse(AppState.abortRequested);
        ThreadSignals.abortRequested = true;
        assertEquals(true, result(ThreadSignals::waitForLogin, ThreadSignals::releaseLogin));
    }

    @Test
    void partyChecksNeedEveryNameListedAndWithinHundred() {
        // An empty name list satisfies the nearness check.
        assertTrue(ThreadSignals.allNearby());
        Session.memberNames.addAll(List.of("ann", "bob"));
        PlayerRegistry.players.add(new Player("ann", new java.awt.Point(100, 0)));
        // bob is not yet registered, so presence fails. Once he is, even a null character counts
        // as present, though it fails nearness.
        assertFalse(ThreadSignals.allPresent());
        PlayerRegistry.players.add(new Player("bob", null));
        assertTrue(ThreadSignals.allPresent());
        assertFalse(ThreadSignals.allNearby());
        PlayerRegistry.players.get(1).character = new java.awt.Point(0, 0);
        // ann is 100 away and passes, while 101 away, after the local player moves to (-1, 0),
        // fails.
        assertTrue(ThreadSignals.allNearby());
        LocalPlayer.get().setLocation(-1, 0);
        assertFalse(ThreadSignals.allNearby());
    }

    @Test
    void partyWaitsReturnAtOnceWithoutSessionOrOnceTheCheckHolds() {
        Session.memberNames.add("ann");
        long start = System.currentTimeMillis();
        // With no session every wait returns at once. With a session they still return at once
        // because ann is registered 50 away, keeping the run under a second.
        ThreadSignals.waitUntilNearby(60000L);
        ThreadSignals.waitUntilAllLoaded();
        ThreadSignals.waitUntilPresent();
        Session.current = new Session();
        PlayerRegistry.players.add(new Player("ann", new java.awt.Point(0, 50)));
        ThreadSignals.waitUntilNearby(60000L);
        ThreadSignals.waitUntilAllLoaded();
        ThreadSignals.waitUntilPresent();
        assertTrue(System.currentTimeMillis() - start < 1000L);
    }

    @Test
    void partyWaitsPollEveryTwoSeconds() {
        Session.current = new Session();
        Session.memberNames.add("ann");
        long start = System.currentTimeMillis();
        // ann never appears, yet the 100 ms wait lasts a whole two seconds; the integer division
        // admits 2000 to 2999 ms.
        ThreadSignals.waitUntilNearby(100L);
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
        Player ann = new Player("ann", null);
        PlayerRegistry.players.add(ann);
        // ann's character arrives at 500 ms, yet waitUntilAllLoaded still ends in the
        // two-to-three-second window, so it notices on a later poll.
        new Thread(() -> {
            ThreadUtil.sleep(500L);
            ann.character = new java.awt.Point();
        }).start();
        start = System.currentTimeMillis();
        ThreadSignals.waitUntilAllLoaded();
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
    }

    @Test
    void resetAllWakesEveryWaiterAndClearsTheFlags() throws Exception {
        ThreadSignals.abortRequested = true;
        ThreadSignals.shortWaitFlag = true;
        TaskControl.active = true;
        // Both flags and TaskControl.active start true so the test can show resetAll clears all
        // three while ending both pending waits with true.
        assertEquals(List.of(true, true),
                results(ThreadSignals::resetAll, ThreadSignals::waitForReply, ends(ThreadSignals::waitIndefinitely)));
        assertFalse(ThreadSignals.abortRequested || ThreadSignals.shortWaitFlag || TaskControl.active);
    }

    @Test
    void clearsBreaksTheWaitsUntilCinitclone() throws Exception {
        // After clears the short wait throws until cinitclone restores the waits.
        ThreadSignals.clears();
        assertThrows(NullPointerException.class, ThreadSignals::waitShort);
        ThreadSignals.cinitclone();
        assertEquals(true, result(ThreadSignals::waitForReply, ThreadSignals::releaseReply));
    }
}

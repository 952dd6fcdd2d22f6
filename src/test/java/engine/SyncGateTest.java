/*
 * Tests the wait and release pairs of SyncGate by running each wait on its own thread through the
 * Waiter helpers, which start the wait, spin until it blocks, and only then run the release.
 * Before every test, the static state the gate reads is reset so no test depends on another: the
 * current game, the abort flag, the session connection and names, the actor list and the player
 * position. It also covers the tick and abort waits, the party checks and their two-second
 * polling, resetAll, and the clears/cinitclone pair.
 */
package engine;

import static org.junit.jupiter.api.Assertions.*;
import static testing.Waiter.*;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SyncGateTest {
    @BeforeEach
    void freshGate() {
        // cinitclone brings back the waits that clears disables, so each test begins with a
        // working gate.
        SyncGate.cinitclone();
        Game.current= null;
        Abort.aborted= false;
        Session.connection= null;
        Session.playerNames.clear();
        ActorList.actors.clear();
        Player.getPosition().setLocation(0, 0);
    }

    @Test
    void waitsEndOnTheirReleaseOrTimeout() throws Exception {
        assertEquals(true, result(SyncGate::waitSignal, SyncGate::releaseSignal));
        assertEquals(true, result(ends(SyncGate::waitForever), SyncGate::releaseForever));
        // No release is called, so waitFrame ends on its own timeout and reports false.
        assertFalse(SyncGate.waitFrame());
        PrintStream out= System.out;
        ByteArrayOutputStream printed= new ByteArrayOutputStream();
        // Output goes to a buffer so the two lines printed by the DV pair can be checked. It is
        // restored in finally so that a failed assertion does not leave later tests printing into
        // the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(true, result(SyncGate::waitDV, SyncGate::notifyDV));
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("WaitDV", "NotifyDV"), printed.toString().lines().toList());
    }

    @Test
    void aReleaseCountsOnlyForAWaitAlreadyPendingOnItsOwnPair() throws Exception {
        // The helper runs releaseForever once while the waiter is still blocked on the monitor of
        // the field named "gate", and again once the waiter is waiting. The wait must end within a
        // second of the second release.
        assertEquals(true, releasedBeforeAndDuring(SyncGate.class, "gate",
                ends(SyncGate::waitForever), SyncGate::releaseForever));
        // Both waits are pending when releaseForever runs; only the forever wait ends as true, and
        // waitFrame times out as false.
        assertEquals(List.of(true, false),
                results(SyncGate::releaseForever, ends(SyncGate::waitForever), SyncGate::waitFrame));
    }

    @Test
    void releaseWithNoWaitPendingDoesNothing() throws Exception {
        assertEquals(true, result(() -> {
            long start= System.currentTimeMillis();
            SyncGate.waitSignal();
            // Taking at least 200ms shows that releaseFrame did not end the signal wait; only
            // releaseSignal, 300ms later, does.
            return System.currentTimeMillis() - start >= 200L;
        }, () -> {
            SyncGate.releaseFrame();
            Sleeper.sleep(300L);
            SyncGate.releaseSignal();
        }));
        // A releaseFrame with no frame wait pending is not kept, so the next waitFrame still times
        // out.
        SyncGate.releaseFrame();
        assertFalse(SyncGate.waitFrame());
    }

    @Test
    void tickWaitTellsWhetherTheCounterRose() throws Exception {
        // With no current game the wait reports true. With a game it reports whether tickCount
        // rose before the release: false when untouched, true after the increment.
        assertEquals(true, result(SyncGate::waitTickAdvance, SyncGate::releaseTickAdvance));
        Game.current= new Game();
        assertEquals(false, result(SyncGate::waitTickAdvance, SyncGate::releaseTickAdvance));
        assertEquals(true, result(SyncGate::waitTickAdvance, () -> {
            Game.current.tickCount++;
            SyncGate.releaseTickAdvance();
        }));
    }

    @Test
    void pendingAbortIsConsumedAsFalse() throws Exception {
        // Setting Abort.aborted before the release makes waitAbortable return false and clears
        // that flag; SyncGate's own aborted field, set afterwards, leaves the result true.
        assertEquals(false, result(SyncGate::waitAbortable, () -> {
            Abort.aborted= true;
            SyncGate.releaseAbortable();
        }));
        assertFalse(Abort.aborted);
        SyncGate.aborted= true;
        assertEquals(true, result(SyncGate::waitAbortable, SyncGate::releaseAbortable));
    }

    @Test
    void partyChecksNeedEveryNameListedAndWithinHundred() {
        // With no names in the session, the check holds for the empty list.
        assertTrue(SyncGate.allPlayersReady());
        Session.playerNames.addAll(List.of("ann", "bob"));
        ActorList.actors.add(new Actor("ann", new Point(100, 0)));
        // bob has no actor yet, so the presence check fails until one is added.
        assertFalse(SyncGate.allPlayersPresent());
        ActorList.actors.add(new Actor("bob", null));
        assertTrue(SyncGate.allPlayersPresent());
        // Every name now has an actor, but bob's null position fails the readiness check.
        assertFalse(SyncGate.allPlayersReady());
        ActorList.actors.get(1).position= new Point(0, 0);
        // ann at x 100 from the player passes, so a gap of 100 is in range; moving the player to x
        // -1 makes it 101 and the check fails.
        assertTrue(SyncGate.allPlayersReady());
        Player.getPosition().setLocation(-1, 0);
        assertFalse(SyncGate.allPlayersReady());
    }

    @Test
    void partyWaitsReturnAtOnceWithoutSessionOrOnceTheCheckHolds() {
        Session.playerNames.add("ann");
        long start= System.currentTimeMillis();
        // Without a session connection, the three waits return at once although ann has no actor.
        SyncGate.waitForPlayers(60000L);
        SyncGate.waitForPlayersReady();
        SyncGate.waitForPlayersPresent();
        Session.connection= new Object();
        // Once connected, ann at a y gap of 50 meets both checks, so the waits return at once
        // again; the whole sequence stays under a second.
        ActorList.actors.add(new Actor("ann", new Point(0, 50)));
        SyncGate.waitForPlayers(60000L);
        SyncGate.waitForPlayersReady();
        SyncGate.waitForPlayersPresent();
        assertTrue(System.currentTimeMillis() - start < 1000L);
    }

    @Test
    void partyWaitsPollEveryTwoSeconds() {
        Session.connection= new Object();
        Session.playerNames.add("ann");
        long start= System.currentTimeMillis();
        // The check never holds, yet a 100ms limit still takes two full seconds, so the limit is
        // not checked before the first two-second poll.
        SyncGate.waitForPlayers(100L);
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
        Actor ann= new Actor("ann", null);
        ActorList.actors.add(ann);
        // ann gets a position after 500ms, but waitForPlayersReady still takes two seconds because
        // it retests only every two seconds.
        new Thread(() -> {
            Sleeper.sleep(500L);
            ann.position= new Point();
        }).start();
        start= System.currentTimeMillis();
        SyncGate.waitForPlayersReady();
        assertEquals(2, (System.currentTimeMillis() - start) / 1000L);
    }

    @Test
    void resetAllWakesEveryWaiterAndClearsTheFlags() throws Exception {
        SyncGate.aborted= true;
        SyncGate.frameWaiting= true;
        Reset.pending= true;
        assertEquals(List.of(true, true),
                results(SyncGate::resetAll, SyncGate::waitSignal, ends(SyncGate::waitForever)));
        assertFalse(SyncGate.aborted || SyncGate.frameWaiting || Reset.pending);
    }

    @Test
    void clearsBreaksTheWaitsUntilCinitclone() throws Exception {
        SyncGate.clears();
        // After clears, the waits throw NullPointerException until cinitclone restores them.
        assertThrows(NullPointerException.class, SyncGate::waitFrame);
        SyncGate.cinitclone();
        assertEquals(true, result(SyncGate::waitSignal, SyncGate::releaseSignal));
    }
}

package app.rope;

/**
 * Static wait/release pairs for coordinating threads. Every wait uses the same waitLock, so any
 * release, or resetAll, wakes every thread waiting in any of these methods, not just its own pair.
 * The waits that report by elapsed time go back to waiting until their own flag is cleared.
 */
public final class ThreadGate {
	/** Waiting for {@link #releasePause()} */
	private static volatile boolean pauseWaiting;
	/** Cleared together with the wait flags */
	public static boolean interrupted;
	/** Waiting for {@link #releaseShortWait()} */
	public static volatile boolean shortWaiting;
	/** Waiting for {@link #releaseLong()} */
	private static volatile boolean longWaiting;
	/** Waiting for {@link #releaseGate()} */
	private static volatile boolean gateWaiting;
	/** Waiting for {@link #releaseSync()} */
	private static volatile boolean syncWaiting;
	/** Waiting for {@link #releaseStep()} */
	private static volatile boolean stepWaiting;
	/** Waiting for {@link #releaseTurn()} */
	private static volatile boolean turnWaiting;
	/** Waiting for {@link #releaseFiveSeconds()} */
	private static volatile boolean fiveSecWaiting;
	/** Waiting for {@link #releaseIndefinite()} */
	private static volatile boolean indefiniteWaiting;
	/** Waiting for {@link #releaseSevenSeconds()} */
	private static volatile boolean sevenSecWaiting;
	/** Waiting for {@link #releaseServerUpdate()} */
	private static volatile boolean serverWaiting;
	/** Waiting for {@link #releaseThreeSeconds()} */
	private static volatile boolean threeSecWaiting;
	/** Waiting for {@link #releaseRetry()} */
	private static volatile boolean retryWaiting;
	/** Waiting for {@link #releaseTwentySeconds()} */
	private static volatile boolean twentySecWaiting;
	/** Waiting for {@link #releaseHalfSecond()} */
	private static volatile boolean halfSecWaiting;
	/** Waiting for {@link #releaseTenSeconds()} */
	private static volatile boolean tenSecWaiting;
	/** Lock object used internally for synchronization */
	private static Object waitLock;
	/** Server counter snapshot used by {@link #waitServerUpdate()} */
	private static int serverVersionAtWait;

	static {
		Static.regClass(50);
		cinitclone();
	}

	/** Pauses calling thread until {@link #releasePause()} is called or when 2 second timeout is reached. */
	public static void waitForPause() {
		// The flag is set once the lock is taken. A release that runs earlier finds the flag
		// false, does nothing, and the waiter sleeps the full timeout. InterruptedException is
		// swallowed, so an interrupt just ends the wait early with the interrupt status cleared.
		synchronized (waitLock) {
			pauseWaiting = true;
			try {
				waitLock.wait(2000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitForPause()}, if applicable. */
	public static void releasePause() {
		if (!pauseWaiting)
			return;

		// notifyAll wakes only threads already inside wait(). The flag is cleared with it, so a
		// second release before the next wait is a no-op.
		synchronized (waitLock) {
			waitLock.notifyAll();
			pauseWaiting = false;
		}
	}

	/**
	 * Waits for up to 50 ms, and returns {@code true} if the wait was interrupted
	 * before 50 ms by {@link #releaseShortWait()}.
	 * 
	 * @return {@code true} if the wait was interrupted before 50 ms by {@link #releaseShortWait()}
	 */
	public static boolean waitShortTimed() {
		long start = System.currentTimeMillis();
		
		synchronized (waitLock) {
			shortWaiting = true;
			try {
				for (long left = 50L; shortWaiting && left > 0L; left = 50L - (System.currentTimeMillis() - start)) {
					waitLock.wait(left);
				}
			} catch (InterruptedException ignored) {}
		}
		
		// The result depends only on elapsed time. A wakeup from any other release leaves the flag
		// set and the wait goes on; resetAll or an interrupt also yields true.
		return System.currentTimeMillis() - start < 50L;
	}

	/** Releases the thread from {@link #waitShortTimed()}, if applicable. */
	public static void releaseShortWait() {
		if (!shortWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			shortWaiting = false;
		}
	}

	/** Pauses calling thread until {@link #releaseLong()} is called or when 2 second timeout is reached. */
	public static void waitLong() {
		
		synchronized (waitLock) {
			longWaiting = true;
			try {
				waitLock.wait(2000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitLong()}, if applicable. */
	public static void releaseLong() {
		if (!longWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			longWaiting = false;
		}
	}

	/** Pauses calling thread until {@link #releaseGate()} is called or when 2 second timeout is reached. */
	public static void waitGate() {
		
		synchronized (waitLock) {
			gateWaiting = true;
			try {
				waitLock.wait(2000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitGate()}, if applicable. */
	public static void releaseGate() {
		if (!gateWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			gateWaiting = false;
		}
	}

	/** Pauses calling thread until {@link #releaseIndefinite()} is called. */
	public static void waitIndefinitely() {
		
		synchronized (waitLock) {
			indefiniteWaiting = true;
			try {
				// There is no timeout here. Only a notifyAll on waitLock wakes this thread, so it
				// blocks until some release or resetAll runs.
				waitLock.wait();
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitIndefinitely()}, if applicable. */
	public static void releaseIndefinite() {
		if (!indefiniteWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			indefiniteWaiting = false;
		}
	}

	/** Pauses calling thread until {@link #releaseSync()} is called or when 2 second timeout is reached. */
	public static void waitSync() {
		
		synchronized (waitLock) {
			syncWaiting = true;
			try {
				waitLock.wait(2000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitSync()}, if applicable. */
	public static void releaseSync() {
		if (!syncWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			syncWaiting = false;
		}
	}

	/** Pauses calling thread until {@link #releaseStep()} is called or when 2 second timeout is reached. */
	public static void waitStep() {
		
		synchronized (waitLock) {
			stepWaiting = true;
			try {
				waitLock.wait(2000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitStep()}, if applicable. */
	public static void releaseStep() {
		if (!stepWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			stepWaiting = false;
		}
	}

	/** Pauses calling thread until {@link #releaseTurn()} is called or when 2 second timeout is reached. */
	public static void waitTurn() {
		
		synchronized (waitLock) {
			turnWaiting = true;
			try {
				waitLock.wait(2000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitTurn()}, if applicable. */
	public static void releaseTurn() {
		if (!turnWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			turnWaiting = false;
		}
	}

	/**
	 * Waits for up to 5 seconds, and returns {@code true} if the wait was interrupted
	 * before 5 seconds by {@link #releaseFiveSeconds()}.
	 *
	 * @return {@code true} if the wait was interrupted before 5 seconds by {@link #releaseFiveSeconds()}
	 */
	public static boolean waitFiveSeconds() {
		long start = System.currentTimeMillis();
		
		synchronized (waitLock) {
			fiveSecWaiting = true;
			try {
				for (long left = 5000L; fiveSecWaiting && left > 0L; left = 5000L - (System.currentTimeMillis() - start)) {
					waitLock.wait(left);
				}
			} catch (InterruptedException ignored) {}
		}
		
		return System.currentTimeMillis() - start < 5000L;
	}

	/** Releases the thread from {@link #waitFiveSeconds()}, if applicable. */
	public static void releaseFiveSeconds() {
		if (!fiveSecWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			fiveSecWaiting = false;
		}
	}
	
	/**
	 * Waits for up to 7 seconds, and returns {@code true} if the wait was interrupted
	 * before 7 seconds by {@link #releaseSevenSeconds()}.
	 *
	 * @return {@code true} if the wait was interrupted before 7 seconds by {@link #releaseSevenSeconds()}
	 */

	public static boolean waitSevenSeconds() {
		long start = System.currentTimeMillis();
		
		synchronized (waitLock) {
			sevenSecWaiting = true;
			try {
				for (long left = 7000L; sevenSecWaiting && left > 0L; left = 7000L - (System.currentTimeMillis() - start)) {
					waitLock.wait(left);
				}
			} catch (InterruptedException ignored) {}
		}
		
		return System.currentTimeMillis() - start < 7000L;
	}

	/** Releases the thread from {@link #waitSevenSeconds()}, if applicable. */
	public static void releaseSevenSeconds() {
		if (!sevenSecWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			sevenSecWaiting = false;
		}
	}

	/**
	 * Waits for up to 3 seconds or until {@link #releaseServerUpdate()} is called.
	 *
	 * @return {@code true} if there is no client or its counter grew during the wait
	 */
	public static boolean waitServerUpdate() {
		// The counter is snapshotted before the flag is set, so an update arriving during the wait
		// is detected. With no client it stays 0 and the method returns true.
		serverVersionAtWait = Network.client != null ? Network.client.receivedCount : 0;
		
		synchronized (waitLock) {
			serverWaiting = true;
			try {
				waitLock.wait(3000L);
			} catch (InterruptedException ignored) {}
		}
		
		return Network.client == null || Network.client.receivedCount > serverVersionAtWait;
	}

	/** Notifies {@link #waitServerUpdate()} */
	public static void releaseServerUpdate() {
		if (!serverWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			serverWaiting = false;
		}
	}
	
	/** Pauses calling thread until {@link #releaseThreeSeconds()} is called or when 3 second timeout is reached. */
	public static void waitThreeSeconds() {
		
		synchronized (waitLock) {
			threeSecWaiting = true;
			try {
				waitLock.wait(3000L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Releases the thread from {@link #waitThreeSeconds()}, if applicable. */
	public static void releaseThreeSeconds() {
		if (!threeSecWaiting)
			return;

		synchronized (waitLock) {
			waitLock.notifyAll();
			threeSecWaiting = false;
		}
	}

	/**
	 * Waits for up to 5 seconds, and returns {@code true} if the wait was interrupted
	 * before 5 seconds by {@link #releaseRetry()}.
	 *
	 * @return {@code true} if the wait was interrupted before 5 seconds by {@link #releaseRetry()}
	 */
	public static boolean waitRetry() {
		long start = System.currentTimeMillis();
		
		synchronized (waitLock) {
			retryWaiting = true;
			try {
				for (long left = 5000L; retryWaiting && left > 0L; left = 5000L - (System.currentTimeMillis() - start)) {
					waitLock.wait(left);
				}
			} catch (InterruptedException ignored) {}
		}
		
		return System.currentTimeMillis() - start < 5000L;
	}

	/** Notifies {@link #waitRetry()} */
	public static void releaseRetry() {
		if (!retryWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			retryWaiting = false;
		}
	}
	
	/**
	 * Pauses the calling thread for up to 20 seconds.
	 *
	 * @return {@code false} if {@link Abort#interrupted} was set (it is cleared), otherwise
	 * 		   {@code true} if the wait was interrupted before 20 seconds by {@link #releaseTwentySeconds()}
	 */
	public static boolean waitTwentySeconds() {
		long start = System.currentTimeMillis();
		
		synchronized (waitLock) {
			twentySecWaiting = true;
			try {
				for (long left = 20000L; twentySecWaiting && left > 0L; left = 20000L - (System.currentTimeMillis() - start)) {
					waitLock.wait(left);
				}
			} catch (InterruptedException ignored) {}
		}
		// Abort.interrupted is checked and cleared after waking, and it takes precedence over the
		// elapsed-time result.
		if (Abort.interrupted) {
			Abort.interrupted = false;
			return false;
		}
		return System.currentTimeMillis() - start < 20000L;
	}

	/** Notifies {@link #waitTwentySeconds()} */
	public static void releaseTwentySeconds() {
		if (!twentySecWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			twentySecWaiting = false;
		}
	}
	
	/** Pauses calling thread until {@link #releaseHalfSecond()} is called or when 0.5 second timeout is reached. */
	public static void waitHalfSecond() {
		
		synchronized (waitLock) {
			halfSecWaiting = true;
			try {
				waitLock.wait(500L);
			} catch (InterruptedException ignored) {}
		}
	}

	/** Notifies {@link #waitHalfSecond()} */
	public static void releaseHalfSecond() {
		if (!halfSecWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			halfSecWaiting = false;
		}
	}
	
	/**
	 * Pauses the calling thread for up to 10 seconds.
	 *
	 * @return {@code true} if the wait was interrupted before 10 seconds by {@link #releaseTenSeconds()}
	 */
	public static boolean waitTenSeconds() {
		System.out.println("WaitDV");
		
		long start = System.currentTimeMillis();
		
		synchronized (waitLock) {
			tenSecWaiting = true;
			try {
				waitLock.wait(10000L);
			} catch (InterruptedException ignored) {}
		}
		
		return System.currentTimeMillis() - start < 10000L;
	}

	/** Notifies {@link #waitTenSeconds()} */
	public static void releaseTenSeconds() {
		System.out.println("NotifyDV");
		if (!tenSecWaiting)
			return;
		
		synchronized (waitLock) {
			waitLock.notifyAll();
			tenSecWaiting = false;
		}
	}
	
	/** Checks if all players from Roster exist in PlayerList and are within 100 pixels of the local player. */
	public static boolean areAllPlayersNearby() {
		// An empty roster yields true. Only the first entry with a matching name is checked, and a
		// missing character or a distance above 100 fails at once.
		for (int i = 0; i < Roster.members.size(); ++i) {
			String player = Roster.members.elementAt(i);
			boolean found = false;

			for (int j = 0; j < PlayerList.players.size(); ++j) {
				PlayerEntry entry = PlayerList.players.elementAt(j);
				
				if (entry.name.equals(player)) {
					if (entry.character == null || MathUtil.distance(Session.getPlayer().x, Session.getPlayer().y, entry.character.x, entry.character.y) > 100)
						return false;
					
					found = true;
					break;
				}
			}

			if (!found)
				return false;
		}
		
		return true;
	}
	
	/** Checks if all players from Roster exist in PlayerList. */
	public static boolean areAllPlayersConnected() {
		for (int i = 0; i < Roster.members.size(); ++i) {
			String player = Roster.members.elementAt(i);
			boolean found = false;

			for (int j = 0; j < PlayerList.players.size(); ++j) {
				PlayerEntry entry = PlayerList.players.elementAt(j);
				
				if (entry.name.equals(player)) {
					found = true;
					break;
				}
			}

			if (!found)
				return false;
		}
		
		return true;
	}

	/**
	 * Waits until all Roster players are nearby or until the timeout elapses.
	 *
	 * @param timeoutMillis Maximum time to wait in milliseconds
	 */
	public static void waitUntilReady(long timeoutMillis) {
		if (Roster.current == null)
			return;

		long start = System.currentTimeMillis();
		// The check runs before each 2 s sleep, so a ready roster returns at once. The last sleep
		// can overrun timeoutMillis by up to 2 s, and a timeout returns with no signal to the
		// caller.
		while (!areAllPlayersNearby() && (System.currentTimeMillis() - start < timeoutMillis)) {
			Threads.sleep(2000L);
		}
	}
	
	/** Waits up to 5 minutes until every Roster player is in PlayerList with a character set. */
	public static void waitForAllPlayersLoaded() {
		if (Roster.current == null)
			return;

		// 300000 ms is five minutes. Polling happens every 2 s.
		long start = System.currentTimeMillis();
		boolean ready = false;
		
		while (!ready) {
			ready = true;

			// Check every roster player
			for (int i = 0; i < Roster.members.size(); ++i) {
				String player = Roster.members.elementAt(i);
				boolean found = false;
				boolean loaded = false;

				for (int j = 0; j < PlayerList.players.size(); ++j) {
					PlayerEntry p = PlayerList.players.elementAt(j);
					
					if (p.name.equals(player)) {
						found = true;
						// Player entry exists, but may have no character yet
						if (p.character != null)
							loaded = true;
						
						break;
					}
				}

				// Not everyone is ready if someone isn't in the player list or has no character
				if (!found || !loaded) {
					ready = false;
					break;
				}
			}

			// Stop once ready, or give up after 5 minutes
			if (ready || (System.currentTimeMillis() - start >= 300000L))
				break;

			// Wait 2 seconds before checking again
			Threads.sleep(2000L);
		}
	}
	
	/** Waits until all Roster players are in PlayerList or until the timeout elapses. */
	public static void waitForAllPlayersConnected() {
		if (Roster.current == null)
			return;

		// One minute, polled every 2 s. Reaching the timeout returns silently.
		final long TIMEOUT_MS = 60000L;
		long start = System.currentTimeMillis();

		while (!areAllPlayersConnected() && (System.currentTimeMillis() - start < TIMEOUT_MS)) {
			Threads.sleep(2000L);
		}
	}

	/** Wakes all waiting threads and resets the wait flags. */
	public static void resetAll() {
		// First notify all waiting threads to ensure they can exit their wait loops
		synchronized (waitLock) {
			// Waiters are woken and the flags cleared under the lock. Afterwards every matching
			// release is a no-op until its wait runs again.
			waitLock.notifyAll();
		
			shortWaiting = false;
			longWaiting = false;
			gateWaiting = false;
			syncWaiting = false;
			stepWaiting = false;
			turnWaiting = false;
			indefiniteWaiting = false;
			pauseWaiting = false;
			fiveSecWaiting = false;
			interrupted = false;
			sevenSecWaiting = false;
			serverWaiting = false;
			threeSecWaiting = false;
			retryWaiting = false;
			twentySecWaiting = false;
			halfSecWaiting = false;
		}
		
		// Config wait state is reset together with the gate flags.
		Config.waiting = false;
		Config.resetWait();
	}

	/** Initializes the state of the wait gate system and creates the wait lock object. */
	public static void cinitclone() {
		// Runs from the static initializer. waitLock must exist before any wait, release or
		// resetAll reaches its synchronized block.

		// Initialize all flags to false
		pauseWaiting = false;
		interrupted = false;
		shortWaiting = false;
		longWaiting = false;
		gateWaiting = false;
		syncWaiting = false;
		stepWaiting = false;
		turnWaiting = false;
		fiveSecWaiting = false;
		indefiniteWaiting = false;
		sevenSecWaiting = false;
		serverWaiting = false;
		threeSecWaiting = false;
		retryWaiting = false;
		twentySecWaiting = false;
		halfSecWaiting = false;
		tenSecWaiting = false;
		
		// Create the wait lock object
		waitLock = new Object();
	}

	/** Clears all state in the wait gate system and resets all flags. */
	public static void clears() {
		// Reset all boolean flags to false
		pauseWaiting = false;
		interrupted = false;
		shortWaiting = false;
		longWaiting = false;
		gateWaiting = false;
		syncWaiting = false;
		stepWaiting = false;
		turnWaiting = false;
		fiveSecWaiting = false;
		indefiniteWaiting = false;
		sevenSecWaiting = false;
		serverWaiting = false;
		threeSecWaiting = false;
		retryWaiting = false;
		twentySecWaiting = false;
		halfSecWaiting = false;
		tenSecWaiting = false;
		
		// Clear the wait lock object
		// After this waitLock is null, so any wait or resetAll throws NullPointerException at
		// synchronized until cinitclone runs again.
		waitLock = null;
		
		// Reset server counter snapshot
		serverVersionAtWait = 0;
	}
}

/*
 * Coordinates threads through one shared monitor: each wait method sets its own volatile flag and
 * blocks on lock, and the matching notify method, if that flag is set, calls notifyAll and clears
 * it. The plain waits return on any wake or when their timeout expires. The boolean waits report
 * whether they ended before their limit. The player helpers do not use the monitor; they poll
 * Session.names against PlayerList.players every two seconds. The static initializer creates the
 * lock through cinitclone, and clears sets it to null, so cinitclone must run again before the
 * next wait.
 */
package unnamed;

// Each flag marks a thread waiting on the shared lock; the matching notify method wakes it. Any
// notify wakes every waiter, but the waits that report by elapsed time wait on until their own flag
// is cleared.
public final class ThreadGate
{

	/**
	 * Only notifyMain, resetAll, cinitclone and clears reset this flag, so it stays true after a
	 * timed-out wait and a later notifyMain still wakes the monitor.
	 */
	private static volatile boolean waitingMain;
	public static boolean abortRequested;
	/**
	 * Public, unlike the other flags, so other code can read or clear it; clearing it without a
	 * notify stops waitBrief's loop only at its next wake.
	 */
	public static volatile boolean waitingBrief;
	private static volatile boolean waitingSignal;
	private static volatile boolean waitingEvent;
	private static volatile boolean waitingAck;
	private static volatile boolean waitingReply;
	private static volatile boolean waitingResult;
	private static volatile boolean waitingResponse;
	private static volatile boolean waitingForever;
	private static volatile boolean waitingLongResponse;
	private static volatile boolean waitingTick;
	private static volatile boolean waitingUpdate;
	private static volatile boolean waitingConfirm;
	private static volatile boolean waitingAbortable;
	private static volatile boolean waitingShort;
	private static volatile boolean waitingDv;
	/**
	 * Every wait and notify synchronizes on this one monitor. It is null between clears and the
	 * next cinitclone, and synchronizing on null throws NullPointerException.
	 */
	private static Object lock;
	/**
	 * waitForTick records this tick count before it blocks; the field is static, so overlapping
	 * waitForTick calls overwrite each other's baseline.
	 */
	private static int tickBaseline;

	/**
	 * Blocks for up to 2000 ms and swallows interrupts, so the caller cannot tell a notify from a
	 * timeout.
	 */
	public static void waitForMain()
	{
		synchronized (lock)
		{
			waitingMain = true;
			try
			{
				lock.wait(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyMain()
	{
		// The flag is checked before locking, so a notify issued before the waiter has set its
		// flag does nothing, and that waiter runs to its full timeout; every notify method works
		// this way.
		if (waitingMain)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				// The flag is cleared under the lock, so a waiter looping on it sees false once it
				// gets the monitor back.
				waitingMain = false;
			}
		}
	}

	/**
	 * True if the wait ended within 50 ms. Elapsed time is measured, so its notify, resetAll or an
	 * interrupt counts; a notify for another wait leaves the flag set and the wait goes on.
	 */
	public static boolean waitBrief()
	{
		long start = System.currentTimeMillis();
		synchronized (lock)
		{
			waitingBrief = true;
			try
			{
				// left is recomputed from the start time after each wake. If another notify wakes
				// it at 20 ms while waitingBrief is still set, it waits the remaining 30 ms.
				for (long left = 50L; waitingBrief && left > 0L; left = 50L - (System.currentTimeMillis() - start))
				{
					lock.wait(left);
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		// Elapsed time is read after the monitor is released, so the time spent reacquiring the
		// lock counts: a wake at 49 ms that takes 2 ms to reenter returns false.
		return System.currentTimeMillis() - start < 50L;
	}

	public static void notifyBrief()
	{
		if (waitingBrief)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingBrief = false;
			}
		}
	}

	public static void waitSignal()
	{
		synchronized (lock)
		{
			waitingSignal = true;
			try
			{
				lock.wait(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifySignal()
	{
		if (waitingSignal)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingSignal = false;
			}
		}
	}

	public static void waitEvent()
	{
		synchronized (lock)
		{
			waitingEvent = true;
			try
			{
				lock.wait(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyEvent()
	{
		if (waitingEvent)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingEvent = false;
			}
		}
	}

	/**
	 * Has no timeout, so it returns only on a notifyAll from any notify method or resetAll, on an
	 * interrupt, or on a spurious wakeup.
	 */
	public static void waitForever()
	{
		synchronized (lock)
		{
			waitingForever = true;
			try
			{
				lock.wait();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyForever()
	{
		if (waitingForever)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingForever = false;
			}
		}
	}

	public static void waitAck()
	{
		synchronized (lock)
		{
			waitingAck = true;
			try
			{
				lock.wait(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyAck()
	{
		if (waitingAck)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingAck = false;
			}
		}
	}

	public static void waitReply()
	{
		synchronized (lock)
		{
			waitingReply = true;
			try
			{
				lock.wait(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyReply()
	{
		if (waitingReply)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingReply = false;
			}
		}
	}

	public static void waitResult()
	{
		synchronized (lock)
		{
			waitingResult = true;
			try
			{
				lock.wait(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyResult()
	{
		if (waitingResult)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingResult = false;
			}
		}
	}

	public static boolean waitResponse()
	{
		long start = System.currentTimeMillis();
		synchronized (lock)
		{
			waitingResponse = true;
			try
			{
				// Runs the same remaining-time loop as waitBrief, with a 5000 ms budget.
				for (long left = 5000L; waitingResponse && left > 0L; left = 5000L - (System.currentTimeMillis() - start))
				{
					lock.wait(left);
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		return System.currentTimeMillis() - start < 5000L;
	}

	public static void notifyResponse()
	{
		if (waitingResponse)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingResponse = false;
			}
		}
	}

	public static boolean waitLongResponse()
	{
		long start = System.currentTimeMillis();
		synchronized (lock)
		{
			waitingLongResponse = true;
			try
			{
				for (long left = 7000L; waitingLongResponse && left > 0L; left = 7000L - (System.currentTimeMillis() - start))
				{
					lock.wait(left);
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		return System.currentTimeMillis() - start < 7000L;
	}

	public static void notifyLongResponse()
	{
		if (waitingLongResponse)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingLongResponse = false;
			}
		}
	}

	public static boolean waitForTick()
	{
		// The baseline is taken before locking. With no Engine it is 0, and the method then
		// reports success.
		tickBaseline = Engine.instance != null ? Engine.instance.tickCount : 0;
		synchronized (lock)
		{
			waitingTick = true;
			try
			{
				// There is no flag loop here, so a notify meant for any other wait also ends this
				// one.
				lock.wait(3000L);
			}
			catch (InterruptedException e)
			{
			}
		}
		// True when at least one tick passed during the wait, for example baseline 40 and
		// tickCount 41, whichever notify caused the wake.
		return Engine.instance == null || Engine.instance.tickCount > tickBaseline;
	}

	public static void notifyTick()
	{
		if (waitingTick)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingTick = false;
			}
		}
	}

	public static void waitUpdate()
	{
		synchronized (lock)
		{
			waitingUpdate = true;
			try
			{
				lock.wait(3000L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyUpdate()
	{
		if (waitingUpdate)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingUpdate = false;
			}
		}
	}

	public static boolean waitConfirm()
	{
		long start = System.currentTimeMillis();
		synchronized (lock)
		{
			waitingConfirm = true;
			try
			{
				for (long left = 5000L; waitingConfirm && left > 0L; left = 5000L - (System.currentTimeMillis() - start))
				{
					lock.wait(left);
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		return System.currentTimeMillis() - start < 5000L;
	}

	public static void notifyConfirm()
	{
		if (waitingConfirm)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingConfirm = false;
			}
		}
	}

	public static boolean waitAbortable()
	{
		long start = System.currentTimeMillis();
		synchronized (lock)
		{
			waitingAbortable = true;
			try
			{
				for (long left = 20000L; waitingAbortable && left > 0L; left = 20000L - (System.currentTimeMillis() - start))
				{
					lock.wait(left);
				}
			}
			catch (InterruptedException e)
			{
			}
		}
		// A pending abort takes precedence over timing. The request is consumed here, so only one
		// waitAbortable call sees it, and that call reports failure even if it was woken in time.
		if (Client.abortRequested)
		{
			Client.abortRequested = false;
			return false;
		}
		else
		{
			return System.currentTimeMillis() - start < 20000L;
		}
	}

	public static void notifyAbortable()
	{
		if (waitingAbortable)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingAbortable = false;
			}
		}
	}

	public static void waitShort()
	{
		synchronized (lock)
		{
			waitingShort = true;
			try
			{
				lock.wait(500L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public static void notifyShort()
	{
		if (waitingShort)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingShort = false;
			}
		}
	}

	public static boolean waitDv()
	{
		System.out.println("WaitDV");
		long start = System.currentTimeMillis();
		synchronized (lock)
		{
			waitingDv = true;
			try
			{
				// Uses a single wait rather than a loop, so any notifyAll on lock, not only
				// notifyDv, makes it return true if it arrives within 10000 ms.
				lock.wait(10000L);
			}
			catch (InterruptedException e)
			{
			}
		}
		return System.currentTimeMillis() - start < 10000L;
	}

	public static void notifyDv()
	{
		System.out.println("NotifyDV");
		if (waitingDv)
		{
			synchronized (lock)
			{
				lock.notifyAll();
				waitingDv = false;
			}
		}
	}

	/**
	 * For each name in Session.names, only the first PlayerList entry with that name is checked.
	 * It passes if its location is within distance 100 of GameState.position(). A missing entry, a
	 * null location or a farther player returns false at once; an empty name list returns true.
	 */
	public static boolean allPlayersNear()
	{
		int index = 0;
		nameLoop:
		while (index < Session.names.size())
		{
			String name = Session.names.elementAt(index);
			for (int j = 0; j < PlayerList.players.size(); ++j)
			{
				PlayerEntry entry = PlayerList.players.elementAt(j);
				if (entry.name.equals(name))
				{
					if (entry.location != null && MathUtil.distance(GameState.position().x, GameState.position().y, entry.location.x, entry.location.y) <= 100)
					{
						++index;
						continue nameLoop;
					}
					return false;
				}
			}
			return false;
		}
		return true;
	}

	public static boolean allPlayersPresent()
	{
		int index = 0;
		nameLoop:
		while (index < Session.names.size())
		{
			String name = Session.names.elementAt(index);
			for (int j = 0; j < PlayerList.players.size(); ++j)
			{
				if (PlayerList.players.elementAt(j).name.equals(name))
				{
					++index;
					continue nameLoop;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Does nothing without a session connection. allPlayersNear is tested before the elapsed time,
	 * so one final check runs after the timeout: with a timeout of 5000 the checks fall at about
	 * 0, 2000, 4000 and 6000 ms.
	 */
	public static void waitNearPlayers(long timeout)
	{
		if (Session.connection != null)
		{
			long start = System.currentTimeMillis();
			while (!allPlayersNear() && System.currentTimeMillis() - start < timeout)
			{
				ThreadUtil.sleep(2000L);
			}
		}
	}

	/**
	 * Repeats allPlayersPresent inline but also requires each first matching entry to have a
	 * non-null location. It polls every 2000 ms and gives up after 300000 ms.
	 */
	public static void waitUntilPlayersReady()
	{
		if (Session.connection != null)
		{
			long start = System.currentTimeMillis();
			while (true)
			{
				int index = 0;
				boolean ready;
				nameLoop:
				while (true)
				{
					if (index >= Session.names.size())
					{
						ready = true;
						break;
					}
					String name = Session.names.elementAt(index);
					for (int j = 0; j < PlayerList.players.size(); ++j)
					{
						PlayerEntry entry = PlayerList.players.elementAt(j);
						if (entry.name.equals(name))
						{
							if (entry.location != null)
							{
								++index;
								continue nameLoop;
							}
							// Leaving the inner loop here falls through to ready = false, so an
							// entry without a location fails the round the same way a missing name
							// does.
							break;
						}
					}
					ready = false;
					break;
				}
				if (ready || System.currentTimeMillis() - start >= 300000L)
				{
					return;
				}
				ThreadUtil.sleep(2000L);
			}
		}
	}

	public static void waitUntilAllPresent()
	{
		if (Session.connection != null)
		{
			long start = System.currentTimeMillis();
			// Polls every 2000 ms for up to 60000 ms, and does nothing without a connection.
			while (!allPlayersPresent() && System.currentTimeMillis() - start < 60000L)
			{
				ThreadUtil.sleep(2000L);
			}
		}
	}

	/**
	 * Waiters are woken and the flags cleared while the lock is held.
	 */
	public static void resetAll()
	{
		synchronized (lock)
		{
			lock.notifyAll();
			waitingBrief = false;
			waitingSignal = false;
			waitingEvent = false;
			waitingAck = false;
			waitingReply = false;
			waitingResult = false;
			waitingForever = false;
			waitingMain = false;
			waitingResponse = false;
			abortRequested = false;
			waitingLongResponse = false;
			waitingTick = false;
			waitingUpdate = false;
			waitingConfirm = false;
			waitingAbortable = false;
			waitingShort = false;
		}
		// Launcher state is reset only after the monitor has been released.
		Launcher.pending = false;
		Launcher.reset();
	}

	/**
	 * Clears every flag, including waitingDv, and installs a new monitor. Threads still blocked on
	 * the old lock are not reached by notifies on the new one.
	 */
	public static void cinitclone()
	{
		waitingMain = false;
		abortRequested = false;
		waitingBrief = false;
		waitingSignal = false;
		waitingEvent = false;
		waitingAck = false;
		waitingReply = false;
		waitingResult = false;
		waitingResponse = false;
		waitingForever = false;
		waitingLongResponse = false;
		waitingTick = false;
		waitingUpdate = false;
		waitingConfirm = false;
		waitingAbortable = false;
		waitingShort = false;
		waitingDv = false;
		lock = new Object();
	}

	/**
	 * The notify methods still return quietly afterwards because every flag is false, but any wait
	 * or resetAll before the next cinitclone throws NullPointerException on the null lock.
	 */
	public static void clears()
	{
		waitingMain = false;
		abortRequested = false;
		waitingBrief = false;
		waitingSignal = false;
		waitingEvent = false;
		waitingAck = false;
		waitingReply = false;
		waitingResult = false;
		waitingResponse = false;
		waitingForever = false;
		waitingLongResponse = false;
		waitingTick = false;
		waitingUpdate = false;
		waitingConfirm = false;
		waitingAbortable = false;
		waitingShort = false;
		waitingDv = false;
		lock = null;
		tickBaseline = 0;
	}

	/**
	 * Runs once when the class loads: it registers through Static.regClass(50), then cinitclone
	 * creates the monitor.
	 */
	static
	{
		Static.regClass(50);
		cinitclone();
	}
}

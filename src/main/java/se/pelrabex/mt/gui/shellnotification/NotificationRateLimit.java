package se.pelrabex.mt.gui.shellnotification;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Limits the flow of shell notifications: at most MAX_NOTIFICATIONS are accepted within any PERIOD.
 */
public class NotificationRateLimit
{
	private static final int MAX_NOTIFICATIONS = 5;

	private static final long PERIOD = TimeUnit.SECONDS.toNanos(10);

	/**
	 * The times (System.nanoTime) of the notifications accepted within the last period, oldest first.
	 */
	private final Deque<Long> accepted = new ArrayDeque<>();

	/**
	 * Tells if a notification arriving now is accepted, and counts it if so.
	 */
	public synchronized boolean acceptNotification()
	{
		final long now = System.nanoTime();
		// Comparing nanoTime differences stays correct across counter wraparound. Example: with
		// five accepted at 0–4 s, one at 9 s is refused, and at 10 s the first expires.
		while (!accepted.isEmpty() && (now - accepted.peekFirst() >= PERIOD))
		{
			accepted.removeFirst();
		}
		// Refusals are not recorded, so they never prolong the block.
		if (accepted.size() >= MAX_NOTIFICATIONS)
		{
			return false;
		}
		accepted.addLast(now);
		return true;
	}
}

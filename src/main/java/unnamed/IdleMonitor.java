/*
 * Holds the idle clock for the zone. setActive and touch record activity, IdleCheckTask polls
 * isIdle, and timeout stops the check and exits the zone. The timer task itself is kept in the
 * zone's reference, which stop clears.
 */
package unnamed;

import java.util.TimerTask;

import za.co.selvevo.connect.rmbpb.FNBZone;

/**
 * Tracks when the user last did something. {@link IdleCheckTask} ends the session once that is
 * longer ago than {@link #idleTimeout} milliseconds (the server may set it).
 */
public class IdleMonitor {

	private static final String TAG = IdleMonitor.class.getSimpleName();

	public final FNBZone zone;

	/**
	 * Ten minutes, 600000 ms.
	 */
	public long idleTimeout = 10 * 60 * 1000L;

	public long startTime;

	public long lastTouched;

	/**
	 * Whether a screen of the app is in front, and which.
	 */
	boolean active;

	String activeClass;

	public IdleMonitor(final FNBZone zone) {
		this.zone = zone;
	}

	public static void touch(final IdleMonitor monitor) {
		monitor.lastTouched = System.currentTimeMillis();
	}

	public final void setActive(final boolean active, final String activeClass) {
		this.active = active;
		this.activeClass = activeClass;
		// Changing the front screen counts as activity, so switching screens restarts the idle
		// time.
		touch(this);
	}

	/**
	 * Stops the check.
	 */
	public final void stop() {
		// getAndSet(null) takes the task out of the zone's reference, so a second stop finds
		// nothing and the task is cancelled only once.
		final TimerTask task = (TimerTask) FNBZone.getTimerTaskRef(zone).getAndSet(null);
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * @return true once the user has done nothing for longer than the timeout.
	 */
	final boolean isIdle(final long now) {
		// The comparison is strict. With the 600000 ms timeout, 600000 ms after the last touch is
		// not idle, but 600001 ms is. While lastTouched is still 0 the first check already counts
		// as idle.
		return now - lastTouched > idleTimeout;
	}

	/**
	 * Ends the session.
	 */
	final void timeout() {
		LogUtil.info(TAG, "idle [" + (System.currentTimeMillis() - lastTouched) + "][active:" + active + "][" + activeClass + "]");
		// Stopping first keeps the timer from calling timeout again while the zone exits.
		stop();
		zone.exit();
	}
}

/*
 * Asks the monitor whether the last touch is older than its timeout and, if so, calls timeout,
 * which cancels this check and ends the session.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Run every few seconds: ends the session when the user has been idle too long.
 */
public class IdleCheckTask extends TimerTask {

	private final IdleMonitor monitor;

	public IdleCheckTask(final IdleMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		if (monitor.isIdle(System.currentTimeMillis())) {
			monitor.timeout();
		}
	}
}

package za.co.selvevo.connect.itt.net;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class PingTask.
 */
final class PingTask extends TimerTask {

    /** The scheduler. */
    final PingScheduler scheduler;

    /** The connection. */
    final Connection connection;

    /**
     * Instantiates a new ping task.
     *
     * @param scheduler the scheduler
     * @param connection the connection
     */
    PingTask(PingScheduler scheduler, Connection connection) {
        this.scheduler = scheduler;
        this.connection = connection;
    }

    /**
     * This method will look at the now date and the last schedule ping date and
     * if it has been longer than the configured period of time it will trigger
     * a ping. If its been long enough it will reschedule a ping for the future,
     * if it has not then it will return. If after a certain amount of time the
     * ping has not received a succesfull response then the connection will be
     * closed.
     */
    public final void run() {
        // -Helper objects-
        long now = System.currentTimeMillis(), delta = now - this.scheduler.startTime;

        // -Read config-
        final boolean enabled = this.scheduler.manager.getBooleanSetting("ping.enabled");

        // Defaults are a 25000 ms idle timeout and a 5000 ms ping interval. Both are read every
        // tick, so changes apply without restarting the timer.
        final long timeOut = this.scheduler.manager.getLongSetting("ping.timeout", 25000L),
                delay = this.scheduler.manager.getLongSetting("ping.interval", 5000L);

        // -Do work-
        if (!enabled) {
            // Disabling mid-connection only stops the timer; the connection stays open.
            final Timer existingTimer = this.scheduler.timer
                    .getAndSet(null);

            if (existingTimer != null) {
                existingTimer.cancel();
            }
        } else if (delta > timeOut) {
            // Past the idle timeout the timer stops and the connection closes, which makes
            // readMessage return null and ends the read loop.
            final Timer existingTimer = this.scheduler.timer
                    .getAndSet(null);

            if (existingTimer != null) {
                existingTimer.cancel();
            }

            this.connection.close();
        } else if (delay <= now - this.scheduler.lastPingTime) {
            // lastPingTime starts at 0, so the first tick pings at once. With the defaults, later
            // pings go out about every 5 s.
            this.scheduler.lastPingTime = now;

            this.scheduler.manager.sendPing(this.scheduler);
        }
    }
}

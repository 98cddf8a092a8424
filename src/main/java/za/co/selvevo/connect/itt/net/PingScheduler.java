package za.co.selvevo.connect.itt.net;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

final class PingScheduler {
    // NB: This timer is used to send pings message
    /**
     * The timer.
     */
    AtomicReference<Timer> timer;

    // NB: This is the time of the last activity on the connection
    /**
     * The start time.
     */
    long startTime;

    // NB: This is the time that the last ping attempt occurred.
    /**
     * The last ping time.
     */
    long lastPingTime;

    /**
     * The manager.
     */
    final CM manager;

    /**
     * Instantiates a new ping scheduler.
     *
     * @param manager the manager
     */
    PingScheduler(CM manager) {
        this.manager = manager;
        this.timer = new AtomicReference();
        this.startTime = System.currentTimeMillis();
        this.lastPingTime = 0;

        // Only one scheduler per manager stays registered, and creating a new one stops the
        // previous one's timer.
        PingScheduler last = manager.pingScheduler.getAndSet(this);

        if (last != null) {
            last.stopPing();
        }
    }

    /**
     * This method makes sure the timer is stopped.
     */
    synchronized void stopPing() {
        Timer timer = this.timer.getAndSet(null);

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * This method starts the ping timer for the given connection if pinging
     * is enabled.
     *
     * @param connection the connection
     */
    synchronized void startPing(Connection connection) {
        // With pinging disabled no timer starts, so no idle timeout applies to this connection.
        if (!this.manager.getBooleanSetting("ping.enabled")) {
            return;
        }

        Timer newTimer = new Timer();
        // Idle time is measured from the start of each connection.
        this.startTime = System.currentTimeMillis();

        Timer oldTimer = this.timer.getAndSet(newTimer);

        if (oldTimer != null) {
            oldTimer.cancel();
        }

        // Ticks every second after a 5 s delay. The actual ping rate and timeout come from
        // settings read on each tick.
        newTimer.schedule(new PingTask(this, connection), 5000, 1000);
    }
}

/*
 * Two process-wide frame counters that any thread may bump without a lock, since each is an
 * AtomicLong; they only ever grow, and no instance can be made.
 */
package za.co.selvevo.connect.itt.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the frames sent and received on the server connection.
 */
public final class TrafficStats {

    public static final AtomicLong sent = new AtomicLong(), received = new AtomicLong();

    private TrafficStats() {
    }

    public static void onSent() {
        sent.incrementAndGet();
    }

    public static void onReceived() {
        received.incrementAndGet();
    }
}

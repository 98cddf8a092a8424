package za.co.selvevo.connect.itt.net;

import za.co.selvevo.connect.itt.net.packets.OutboundPacket;

/**
 * A task for sending a packet.
 */
final class PacketSender implements Runnable {

    /** The worker. */
    final ConnectionWorker worker;

    /** Whether the worker is cancelled and closed after sending. */
    final boolean closeWhenDone;

    /** The packet. */
    final OutboundPacket packet;

    /**
     * Instantiates a new packet sender task.
     *
     * @param worker the worker
     * @param closeWhenDone whether the worker is cancelled and closed after sending
     * @param packet the packet
     */
    PacketSender(ConnectionWorker worker, boolean closeWhenDone,
            OutboundPacket packet) {
        this.worker = worker;
        this.closeWhenDone = closeWhenDone;
        this.packet = packet;
    }

    /**
     * The execute method of this task.
     */
    public final void run() {
        if (this.closeWhenDone) {
            // Set before sending, so the worker's retry loop sees the cancel even if the close
            // ends its read first.
            this.worker.cancelled = true;
        }

        try {
            // NB: If we have a packet and a connection, send packet
            if (this.packet != null && this.worker.connection != null) {
                this.worker.connection.sendPacket(this.packet);
            }
        } catch (Throwable connectionProblem) {
        } finally {
            // Runs even if sending threw. Send errors are otherwise swallowed.
            if (closeWhenDone) {
                this.worker.cancel();
            }
        }
    }
}

package za.co.selvevo.connect.itt.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.net.ssl.SSLSocket;

import fnb.ssl.HostSocketFactory;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.net.packets.OutboundPacket;
import za.co.selvevo.connect.itt.util.IoUtils;
import za.co.selvevo.connect.itt.util.TrafficStats;

/**
 * The Class Connection.
 */
public class Connection {
    private static final String TAG = Connection.class.getSimpleName();

    /** The host. */
    final String host;

    /** The port. */
    final int port;

    /** The socket factory. */
    final HostSocketFactory socketFactory;

    /** The socket. */
    SSLSocket socket;

    /** The output. */
    DataOutputStream output;

    /** The input. */
    DataInputStream input;

    /**
     * Instantiates a new connection.
     *
     * @param host the host
     * @param port the port
     */
    public Connection(final String host, final int port) {
        if (StringUtils.isEmpty(host)) {
            throw new IllegalArgumentException("Invalid FESTER host name");
        }

        // Needs a non-empty host and a port from 1 to 65535. Otherwise it throws
        // IllegalArgumentException before any socket exists.
        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Invalid FESTER host port");
        }

        this.host = host;
        this.port = port;
        this.socketFactory =
                new HostSocketFactory(this.host, 35_000);
    }

    /**
     * This method will close this connection.
     */
    public final void close() {
        // Called from other threads (cancel, ping timeout) to unblock a thread waiting in
        // readMessage.
        IoUtils.closeQuietly(this.input);
        IoUtils.closeQuietly(this.output);
        IoUtils.closeQuietly(this.socket);
    }

    /**
     * This method will send the given csp request on the output stream.
     *
     * @param req the CSP Request
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public synchronized final void sendPacket(OutboundPacket req)
            throws IOException {
        // Synchronized so concurrent callers cannot interleave frames. The frame is a 4-byte
        // big-endian getLength() followed by getBytes(), so the two must agree. A null packet is
        // ignored.
        if (req != null) {
            this.output.writeInt(req.getLength());
            this.output.write(req.getBytes());
            this.output.flush();

            TrafficStats.onSent();
        }
    }

    /**
     * This method will just read a single message.
     *
     * @return the message, or null if reading failed
     */
    public final String readMessage() {
        String text = null;

        try {
            // 0 waits indefinitely for the next header, since idle gaps are policed by the ping
            // timeout.
            socket.setSoTimeout(0);

            // Get the length of the message
            int length = this.input.readInt();

            // Once a header arrives, the body must follow within 5 s.
            socket.setSoTimeout(5000);
            // Read the rest of the message
            byte[] buffer = readFrame(this.input, length);

            // Decoded with the platform default charset, which is UTF-8 on Android.
            text = new String(buffer);

            TrafficStats.onReceived();
        } catch (Throwable errorDuringRead) {
            // Catch any errors and ignore them
        }

        // Null covers timeouts, closed sockets, bad lengths and end of stream alike, and callers
        // treat it as the end of the connection.
        return text;
    }

    /**
     * Reads exactly length bytes in chunks of up to 8 KB. A negative length is rejected and an
     * early end of stream throws EOFException.
     */
    private static byte[] readFrame(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}

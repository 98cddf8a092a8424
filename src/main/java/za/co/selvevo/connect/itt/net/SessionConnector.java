/*
 * Singleton that opens a TLS socket to the host and port in a ConnectionInfo, reads one
 * length-prefixed welcome frame, takes its systemtime attribute and stores it on the app before
 * starting IncomingConnectionService. The socket and stream fields are shared by connect,
 * disconnect and isConnected, so a failed attempt or a lost connection must go through disconnect
 * to clear them. onConnectionLost also posts a CM_ERROR event with code 999 on the EventBus.
 */
package za.co.selvevo.connect.itt.net;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import fnb.security.KeyHelper;
import fnb.ssl.HostSocketFactory;
import fnb.location.LocationProvider;
import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.entity.ConnectionInfo;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.net.packets.QueuedPacket;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.R;

public class SessionConnector {
    private static final String TAG = SessionConnector.class.getSimpleName();
    private static final SessionConnector instance = new SessionConnector();
    LocationProvider locationProvider;
    KeyHelper keyHelper = null;
    /**
     * Thread-safe queue, so packets can be added and taken from different threads without locking.
     */
    Queue<QueuedPacket> outgoing = new ConcurrentLinkedQueue<>();
    private PacketFactory requestFactory = null;
    private SSLSocket socket = null;
    DataOutputStream output = null;
    DataInputStream input = null;

    private SessionConnector() {

    }

    /**
     * Returns null when no welcome tag carries a non-empty systemtime, or when parsing fails
     * before one is found; a value found before a parse error is still returned.
     */
    private static String parseSystemTime(String text) {
        String systemTime = null;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(false);

            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(text));

            int eventType = parser.getEventType();
            String name, key, value;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    name = parser.getName();

                    // The tag name is matched case-insensitively, but the attribute key below must
                    // be exactly "systemtime".
                    if ("welcome".equalsIgnoreCase(name)) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            key = parser.getAttributeName(i);
                            value = parser.getAttributeValue(i);

                            if (
                                    key != null && key.length() > 0 &&
                                            value != null && value.length() > 0
                                    ) {
                                if (key.equals("systemtime")) {
                                    systemTime = value;
                                    // This break leaves only the attribute loop, so a later
                                    // welcome tag in the same text can replace the value.
                                    break;
                                }
                            }
                        }
                    }
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException invalidLogin) {

        }
        return systemTime;
    }

    public static SessionConnector getInstance() {
        return instance;
    }

    /**
     * Reads exactly length bytes or throws: a negative length gives IOException, and a stream that
     * ends early gives EOFException. A length of 0 returns an empty array without reading.
     */
    private static byte[] readFrame(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        byte[] chunk = new byte[8192];
        // Initial capacity is capped at 8192, so a large declared length allocates nothing up
        // front; the buffer grows only as bytes arrive.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop continues until remaining is
            // 0; for length 20000 with full reads that is 8192, 8192, then 3616.
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Both services are stopped first; each close error is ignored so the remaining resources
     * still get closed.
     */
    private void disconnect(Context context) {
        context.stopService(new Intent(context, IncomingConnectionService.class));
        context.stopService(new Intent(context, OutgoingConnectionService.class));

        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }

        input = null;

        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
            }
        }

        output = null;

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        // Every field ends null, which makes isConnected false and a repeated call harmless.
        socket = null;
    }

    final void onConnectionLost(Context context) {
        disconnect(context);
        EventBus.getInstance().post(new Event(EventType.CM_ERROR).
                putInt("code", 999).
                putString("message", context.getString(R.string.connectivity_lost))
        );
    }

    /**
     * This method will open a socket to the given host, read the system time
     * from its 'welcome' message and then start the incoming connection
     * service.
     *
     * @param info Connection details
     * @return true, if the connection was opened
     */
    public final boolean connect(FNBApp app, ConnectionInfo info) {
        boolean success = false;

        // Make sure the specified host and port values are valid
        String host = info.host;
        int port = info.port;

        // Accepts ports 2 to 65534 only; anything else skips the connect and returns false without
        // touching the fields.
        if (host != null && host.length() > 0 && port > 1 && port < 65535) {
            // Open a socket to the host
            SSLSocketFactory sslSocketFactory = new HostSocketFactory(host, 35_000);

            try {
                socket = (SSLSocket) sslSocketFactory.createSocket(host,
                        port);

                socket.setSoLinger(false, 0);
                socket.setKeepAlive(true);
                socket.setSoTimeout(35_000);

                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());

                // - Wait for initial welcome message -
                int length = input.readInt();
                // The frame size comes from the 4-byte length read just before, the same framing
                // Connection uses.
                byte[] welcome = readFrame(input, length);
                String time = parseSystemTime(new String(welcome));

                // A welcome without a usable systemtime counts as a failure, so the socket is torn
                // down rather than left half-open.
                if (time != null && time.length() != 0) {
                    app.systemTime = time;
                    success = true;
                } else {
                    disconnect(app.getApplicationContext());
                    success = false;
                }
            } catch (Throwable connectionAttemptFailed) {
                // Any failure while opening or reading, including a read timeout after 35 seconds,
                // goes through the same teardown.
                disconnect(app.getApplicationContext());
                success = false;
            }
        }

        // The incoming service is started only after a successful welcome, with send_request set
        // to true.
        if (success && input != null) {
            Intent i = new Intent(app.getApplicationContext(), IncomingConnectionService.class);
            i.putExtra("send_request", true);
            app.getApplicationContext().startService(i);
        }
        return success;
    }

    public final boolean isConnected() {
        // Connected means only that output is set; the socket itself is not checked.
        return this.output != null;
    }
}

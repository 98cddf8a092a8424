/*
 * Reads framed responses from the shared session connection on a background thread: each frame is
 * a four-byte length followed by that many bytes, handed as text to a fresh response handler,
 * after which a CM_RECEIVED event is posted. Only a start intent with read_response set to true
 * starts the loop. It runs until the service is destroyed, the connection is not connected, or its
 * input is null; a failed read reports the loss and the loop re-checks those conditions.
 */
package za.co.selvevo.connect.itt.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.net.packets.ResponsePacketHandler;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ThreadFactories;

/**
 * Service that reads length-prefixed responses from the session connection
 * and passes each one to the response handler.
 */
public class IncomingConnectionService extends Service {

    private static final String TAG = IncomingConnectionService.class.getSimpleName();

    private SessionConnector connection = SessionConnector.getInstance();
    /**
     * Set by onDestroy and read by the worker thread; a loop blocked in readInt sees it only once
     * that read returns.
     */
    private volatile boolean stopped = false;
    // Runs one start's loop at a time, so two starts never share the socket streams at once.
    private ExecutorService executor = Executors.newFixedThreadPool(1, ThreadFactories.create());

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is driven only by start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intention, int flags, int startId) {
        if (intention != null && intention.getBooleanExtra("read_response", false)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    while (!stopped && connection.isConnected() && connection.input != null) {
                        // Taken into a local so a frame's length and payload come from the same
                        // stream.
                        DataInputStream input = connection.input;
                        try {
                            int length = input.readInt();
                            byte[] inEvent = readPayload(input, length);
                            // No charset is given, so the platform default decodes the bytes.
                            String event = new String(inEvent);
                            ResponsePacketHandler handler = new ResponsePacketHandler((FNBApp) getApplication());
                            handler.handle(event);
                            EventBus.getInstance().post(new Event(EventType.CM_RECEIVED));
                        } catch (IOException ioe) {
                            connection.onConnectionLost(getApplicationContext());
                        }
                    }
                }
            });
        }
        // Not sticky: after the process is killed, reading resumes only on a new start request.
        return START_NOT_STICKY;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192; 20000 becomes reads of 8192, 8192 and
     * 3616 when each read fills its request. A length of 0 returns an empty array without reading.
     */
    private static byte[] readPayload(DataInputStream input, int length) throws IOException {
        // A negative length becomes an IOException, so the caller's loss handling applies.
        if (length < 0) {
            throw new IOException("Invalid response length: " + length);
        }
        byte[] chunk = new byte[8192];
        // Capacity is capped at one chunk, so a huge declared length is not allocated up front.
        ByteArrayOutputStream payload = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read < 0) {
                // A stream ending mid-frame is also an IOException, handled by the caller like any
                // read failure.
                throw new EOFException();
            }
            payload.write(chunk, 0, read);
            remaining -= read;
        }
        return payload.toByteArray();
    }
}

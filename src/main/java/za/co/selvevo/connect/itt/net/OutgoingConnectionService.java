/*
 * Drains the shared connection's outgoing queue on a background thread, writing each packet as a
 * four-byte length and then its bytes, the framing the incoming reader expects. Only a start
 * intent with send_request set to true starts the loop. When no connection is open, buildRequest
 * gathers device, connection, location and security state into a packet factory, sends it through
 * a RequestSender for connection details, and connect opens the session before the write. A packet
 * leaves the queue only after a successful write; any failure reports connection loss and ends the
 * run.
 */
package za.co.selvevo.connect.itt.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fnb.location.LocationProviderFactory;
import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.entity.ConnectionInfo;
import za.co.selvevo.connect.itt.entity.ConnectionState;
import za.co.selvevo.connect.itt.entity.DeviceProfile;
import za.co.selvevo.connect.itt.entity.LocationState;
import za.co.selvevo.connect.itt.entity.SecurityState;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.net.packets.OutboundPacket;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.net.packets.QueuedPacket;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ThreadFactories;

/**
 * Service that sends queued packets to the remote side, connecting first
 * when no connection is open.
 */
public class OutgoingConnectionService extends Service {

    private static final String TAG = OutgoingConnectionService.class.getSimpleName();

    private SessionConnector connection = SessionConnector.getInstance();
    /**
     * Set by onDestroy and read by the worker; checked once per packet, so a write in progress
     * still completes.
     */
    private volatile boolean stopped = false;
    // Runs one start's loop at a time, so two starts never share the socket streams at once.
    private ExecutorService executor = Executors.newFixedThreadPool(1, ThreadFactories.create());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        // shutdown does not interrupt the running loop; it ends at its next stopped check or when
        // the queue empties.
        executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intention, int flags, int startId) {
        if (intention != null && intention.getBooleanExtra("send_request", false)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    while (!stopped) {
                        // The packet stays queued until it is written, so a failed send keeps it.
                        QueuedPacket packet = connection.outgoing.peek();
                        if (packet == null) {
                            // An empty queue ends this run; packets queued later need another
                            // start request.
                            break;
                        }
                        boolean sent = false;
                        if (connection.isConnected()) {
                            sent = writePacket(packet);
                        } else {
                            ConnectionInfo response = buildRequest();
                            // Null means buildRequest failed, so sent stays false and the loss
                            // path runs.
                            if (response != null) {
                                if (connection.connect((FNBApp) getApplication(), response)) {
                                    sent = writePacket(packet);
                                }
                            }
                        }
                        // A failure ends the run instead of retrying the same packet within this
                        // loop.
                        if (!sent) {
                            connection.onConnectionLost(getApplicationContext());
                            break;
                        }
                        connection.outgoing.poll();
                    }
                }
            });
        }
        // Sticky: the system may restart the service with a null intent, which the check above
        // ignores, so queued packets wait for an explicit start.
        return START_STICKY;
    }

    /**
     * Returns the connection details from the remote side, or null when building or sending
     * throws; every exception is swallowed, so the caller sees failure only as null.
     */
    private ConnectionInfo buildRequest() {
        RequestSender sender = new RequestSender(this, connection.keyHelper.keyPart, connection.keyHelper.secret);
        ConnectionInfo response = null;
        try {
            DeviceProfile deviceProfile = new DeviceProfile(this);
            ConnectionState connectionState = new ConnectionState(this);
            LocationState locationState = new LocationState(this);
            SecurityState securityState = new SecurityState(this);
            WatchDevice device = new WatchDevice(this);
            // Stored on the shared connection before the factory is built, so both use the same
            // provider.
            connection.locationProvider = LocationProviderFactory.getInstance(this);
            EventBus.getInstance().post(new Event(EventType.ENABLE_GPS));
            PacketFactory factory = new PacketFactory(this, deviceProfile, connectionState,
                    connection.locationProvider, locationState, securityState, connection.keyHelper, device);
            response = sender.send(factory);
        } catch (Exception e) { // NOSONAR
            // nothing to do here
        }
        return response;
    }

    /**
     * True only when the packet is non-null, the shared output exists, and writing the length,
     * bytes and flush all succeed.
     */
    private boolean writePacket(OutboundPacket packet) {
        boolean ok = false;
        if (packet != null) {
            DataOutputStream output = connection.output;
            if (output != null) {
                try {
                    // writeInt sends the reported length as four big-endian bytes, matching
                    // readInt on the reading side.
                    output.writeInt(packet.getLength());
                    output.write(packet.getBytes());
                    // Flushing pushes the whole frame out before success is reported.
                    output.flush();
                    ok = true;
                } catch (IOException ioe) { // NOSONAR
                    // reported to the caller through the false result
                }
            }
        }
        return ok;
    }
}

package za.co.selvevo.connect.itt.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.DataOutputStream;
import java.io.IOException;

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

/**
 * Service that sends queued packets to the remote side, connecting first
 * when no connection is open.
 */
public class OutgoingConnectionService extends Service {

    private static final String TAG = OutgoingConnectionService.class.getSimpleName();

    private SessionConnector connection = SessionConnector.getInstance();
    private boolean stopped = false;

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
    }

    @Override
    public int onStartCommand(Intent intention, int flags, int startId) {
        if (intention != null && intention.getBooleanExtra("send_request", false)) {
            while (!stopped) {
                QueuedPacket packet = connection.outgoing.poll();
                if (packet == null) {
                    break;
                }
                if (connection.isConnected()) {
                    writePacket(packet);
                } else {
                    ConnectionInfo response = buildRequest();
                    if (response != null) {
                        if (connection.connect((FNBApp) getApplication(), response)) {
                            writePacket(packet);
                        } else {
                            connection.onConnectionLost(getApplicationContext());
                        }
                    } else {
                        connection.onConnectionLost(getApplicationContext());
                    }
                }
            }
        }
        return START_STICKY;
    }

    private ConnectionInfo buildRequest() {
        RequestSender sender = new RequestSender(this, connection.handler.keyPart, connection.handler.secret);
        ConnectionInfo response = null;
        try {
            DeviceProfile deviceProfile = new DeviceProfile(this);
            ConnectionState connectionState = new ConnectionState(this);
            LocationState locationState = new LocationState(this);
            SecurityState securityState = new SecurityState(this);
            WatchDevice device = new WatchDevice(this);
            connection.listener = LocationProviderFactory.getInstance(this);
            EventBus.getInstance().post(new Event(EventType.ENABLE_GPS));
            PacketFactory factory = new PacketFactory(this, deviceProfile, connectionState,
                    connection.listener, locationState, securityState, connection.handler, device);
            response = sender.send(factory);
        } catch (Exception e) { // NOSONAR
            // nothing to do here
        }
        return response;
    }

    private boolean writePacket(OutboundPacket packet) {
        boolean ok = false;
        if (packet != null) {
            DataOutputStream output = connection.output;
            if (output != null) {
                try {
                    output.writeInt(packet.getLength());
                    output.write(packet.getBytes());
                    output.flush();
                    ok = true;
                } catch (IOException ioe) { // NOSONAR
                    // nothing to do here
                }
            }
        }
        return ok;
    }
}

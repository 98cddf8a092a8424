package za.co.selvevo.connect.itt.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import javax.net.ssl.SSLSocket;

import fnb.errors.AbortException;
import fnb.errors.RejectedException;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.entity.ConnectionInfo;
import za.co.selvevo.connect.itt.entity.ConnectionState;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.net.packets.OutboundPacket;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.IoUtils;
import za.co.selvevo.connect.itt.util.ThreadFactories;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * Runs each connect-and-read attempt on the calling thread. Outbound packets go through its own
 * single-thread executor, so they are sent one at a time, in submission order.
 */
final class ConnectionWorker {
    /**
     * The host this worker connects to.
     */
    String host;

    /**
     * The port this worker connects to.
     */
    int port;

    // NB: If this is non-null then this task can be cancelled
    /**
     * The pending connector.
     */
    private final AtomicReference<RequestSender> pendingConnector;

    // NB: If this is non-null then this task has already connected but has
    // not yet finished executing
    /**
     * The active connection.
     */
    private final AtomicReference<Connection> activeConnection;

    // NB: If this is non-null then this task was connected successfully :D
    /**
     * The connection.
     */
    Connection connection;

    // NB: If this is true then new connection tasks will abort
    /**
     * The cancelled.
     */
    boolean cancelled = false;

    // NB: This single-thread executor is used to send packets
    /**
     * The executor.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1, ThreadFactories.create());

    // NB: This is used to track the state of the connector
    /**
     * The connected.
     */
    boolean connected;

    /**
     * The manager.
     */
    final CM manager;

    /**
     * The request factory.
     */
    private final PacketFactory requestFactory;

    /**
     * Instantiates a new connection worker.
     *
     * @param manager        the manager
     * @param requestFactory the request factory
     */
    ConnectionWorker(CM manager, PacketFactory requestFactory) {
        assert manager != null : "Invalid CM";
        assert requestFactory != null : "Invalid Request.Factory";

        this.connected = false;
        this.pendingConnector = new AtomicReference();
        this.activeConnection = new AtomicReference();

        this.manager = manager;
        this.requestFactory = requestFactory;
    }

    /**
     * Connects to the given host, sends the requested message and then reads
     * messages until the connection ends. Login requests are retried with the
     * configured delays after a lost connection.
     */
    void connectAndListen(String host, int port, String token, String userName, String password,
            String argument, int requestType, String option, String label, String note,
            boolean watchLogin, WatchDevice device, WatchData data, String name, String value) {
        this.host = host;
        this.port = port;

        // Holds the system time from the last welcome, or null before the first one. It is passed
        // into each connect() and replaced after a successful one.
        AtomicReference<String> systemTime = new AtomicReference<>(null);
        String errorDetail = CM.DEFAULT_ERROR_DETAIL;
        int delayIndex = 0;
        // Allows up to six attempts before the first successful connect. Once connected this
        // becomes Integer.MAX_VALUE, so retries then end only on cancel, abort, rejection, a
        // non-login request or CM.isRetryExpired(firstFailure).
        int retries = 6;
        // Time of the first failure in the current outage. It is null while connected, and each
        // successful connect resets it to null.
        Long firstFailure = null;
        boolean everConnected = false;
        boolean errorReported = false;
        PingScheduler pingScheduler = new PingScheduler(this.manager);
        WifiManager.WifiLock wifiLock = null;

        this.manager.connecting = true;
        this.manager.onWorkerStarted(this);

        boolean fatal = false;
        String errorMessage = "Unable to connect to Northwind!<br/><br/>Please check your network settings and try again...";

        while (true) {
            if (retries-- <= 0) {
                break;
            }

            this.connected = false;
            this.manager.connecting = true;
            this.manager.onConnectionReset(this);
            // -1 is one step more favourable than Android's default thread priority of 0.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            boolean unknownHost = false;

            try {
                if (CM.isRetryExpired(firstFailure)) {
                    break;
                }

                Object[] result = connect(host, port, systemTime.get());
                this.connection = (Connection) result[0];
                // From here the attempt counter no longer limits retries, and the delay sequence
                // restarts at its first entry.
                retries = Integer.MAX_VALUE;
                firstFailure = null;
                delayIndex = 0;

                this.connected = true;
                // Re-arms the single reconnect notice for the next outage.
                errorReported = false;
                everConnected = true;

                // 1550 always sends a login. The other types send only when a token is present. An
                // unlisted type sends nothing but still calls onRequestSent.
                if (1550 == requestType) {
                    if (watchLogin) {
                        this.manager.sendWatchLogin(watchLogin, device, data, systemTime.get(), userName, password);
                    } else {
                        this.manager.sendLogin(this, userName, password, systemTime.get(), watchLogin, device, data);
                    }
                    this.manager.onRequestSent();
                } else if (!StringUtils.isEmpty(token)) {
                    switch (requestType) {
                        case 1551:
                            this.manager.sendQuery(token, password);
                            break;
                        case 1552:
                            this.manager.sendUpdate(token, password);
                            break;
                        case 1553:
                            this.manager.sendCommand(token, password, argument);
                            break;
                        case 1554:
                            this.manager.sendDetails(token, password, argument, option, label, note);
                            break;
                        case 1555:
                            this.manager.sendSetting(token, password, name, value);
                            break;
                        default:
                            break;
                    }
                    this.manager.onRequestSent();
                }

                this.manager.connecting = false;
                // Stored only after the request above was sent, so those send calls use the value
                // held before this connect.
                systemTime.set((String) result[1]);
                ((FNBZone) this.manager.getApplication()).systemTime = systemTime.get();

                // Keep the wifi awake while connected over wifi
                try {
                    ConnectivityManager connectivity = (ConnectivityManager) this.manager.getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager wifi = (WifiManager) this.manager.getSystemService(Context.WIFI_SERVICE);
                    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

                    // Any failure here is ignored and the connection continues without a lock.
                    if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "CM");

                        if (wifiLock != null) {
                            wifiLock.acquire();
                        }
                    }
                } catch (Throwable ignored) {
                }

                pingScheduler.startPing(this.connection);

                String message;

                // readMessage returns null on any read error or timeout, or after a close from
                // another thread (cancel, ping timeout); this ends the loop.
                while ((message = this.connection.readMessage()) != null) {
                    // Marks activity, so the ping timeout measures time since the last received
                    // message.
                    pingScheduler.startTime = System.currentTimeMillis();
                    this.manager.handleMessage(this, message);
                    this.manager.onMessageHandled();
                    // The server's ping.enabled may come after the connect (the logon reply), so
                    // the timer starts once it is true.
                    if (pingScheduler.timer.get() == null) {
                        pingScheduler.startPing(this.connection);
                    }
                }

                this.manager.onConnectionReset(this);
                this.connected = false;
                this.connection.close();
            } catch (AbortException abort) {
                // An abort ends all retries. Code 99 also routes to onFatalError, and the abort's
                // reason replaces the default message.
                fatal = abort.code == 99;
                errorMessage = abort.reason;
                break;
            } catch (RejectedException rejected) {
                // A rejection ends retries and leaves errorMessage at its default.
                errorDetail = rejected.detail;
                break;
            } catch (UnknownHostException noHost) {
                // An unknown host can be retried even if no connection was ever made.
                unknownHost = true;
            } catch (Throwable connectionProblem) {
                // Other failures are retried only after an earlier successful connect, and only
                // for login requests.
                errorDetail = CM.DEFAULT_ERROR_DETAIL;
            } finally {
                // Runs after every attempt, so the ping timer is stopped and the socket closed
                // (again, after a normal end) before the next one.
                CM.releaseWifiLock(wifiLock);
                pingScheduler.stopPing();
                if (this.connection != null) {
                    this.connection.close();
                }
            }

            // Retries happen only for type 1550, and stop once cancel() has set cancelled.
            if ((everConnected || unknownHost) && !this.cancelled && 1550 == requestType) {
                long delay;

                // Uses each delay once, then repeats the last entry. With three entries, the
                // fourth and later waits all use the third.
                if (delayIndex < CM.RETRY_DELAYS.length) {
                    delay = CM.RETRY_DELAYS[delayIndex++];
                } else {
                    delay = CM.RETRY_DELAYS[CM.RETRY_DELAYS.length - 1];
                }

                if (firstFailure == null) {
                    firstFailure = System.currentTimeMillis();
                }

                // Unknown-host retries post nothing. Other losses post the 999 reconnect event
                // once, until the next successful connect.
                if (!errorReported && !unknownHost) {
                    errorReported = true;
                    this.manager.sendBroadcast(new Event(EventType.CM_ERROR).
                            putExtra("code", 999).
                            putExtra("message", CM.RECONNECT_MESSAGE).setPackage(this.manager.getPackageName())
                    );
                }

                try {
                    Thread.sleep(delay);
                    if (!this.cancelled) {
                        continue;
                    }
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag and falls through to the break, ending the loop.
                    Thread.currentThread().interrupt();
                }
            }

            // Reached by every attempt that is not retried.
            break;
        }

        // Cancellation takes precedence over a fatal abort. Anything else reports a connect
        // failure with the last message and detail.
        if (this.cancelled) {
            this.manager.onWorkerCancelled(this);
        } else if (fatal) {
            this.manager.onFatalError(this);
        } else {
            this.manager.onConnectFailed(this, errorMessage, errorDetail);
        }
    }

    /**
     * This method will create and connect a Fester Connection to the specified
     * gomez address and wait for its 'welcome' message. If anything goes
     * wrong then this method will throw an exception.
     *
     * @param host      hostname or IP address to connect to
     * @param port      port number to connect to
     * @param systemTime the current system time
     * @return Object[] : [0] => Connection instance, [1] => Data string pushed in welcome message
     * @throws Exception the exception
     */
    final Object[] connect(String host, int port, String systemTime) throws Exception {
        assert !StringUtils.isEmpty(host) : "Invalid GOMEZ host address";
        assert port > 0 && port < 65536 : "Invalid GOMEZ host port";

        Connection connection = null;

        try {
            // Create and open a connection to the specified host
            final RequestSender con = new RequestSender(this.manager, host, port);
            // Published while connection info is requested, so cancel() can close its socket
            // mid-request.
            this.pendingConnector.set(con);

            String welcome = null;
            ConnectionInfo connectInfo = null;

            this.requestFactory.update("");

            // Get the initial connect response
            connectInfo = con.requestConnectionInfo(this.requestFactory);

            connection = new Connection(connectInfo.host, connectInfo.port);
            // Published while the socket opens and the welcome is awaited, so cancel() can close
            // it.
            activeConnection.set(connection);

            if (connectInfo.resetState) {
                this.manager.session.state = new ConnectionState(this.manager);
            }

            // - Wait for welcome message -
            try {
                // NB:It is very important that we open a socket to the connection that was handed back and that
                // we receive the 'welome' message.
                connection.socket = (SSLSocket) connection.socketFactory.createSocket(connection.host,
                        connection.port);

                // Linger off makes close() return at once. The 35 s timeout bounds each handshake
                // read.
                connection.socket.setSoLinger(false, 0);
                connection.socket.setKeepAlive(true);
                connection.socket.setSoTimeout(35000);

                connection.output = new DataOutputStream(connection.socket
                        .getOutputStream());
                connection.input = new DataInputStream(
                        connection.socket.getInputStream());

                // A frame is a 4-byte big-endian length followed by that many bytes.
                final int length = connection.input.readInt();

                byte[] buffer = readFrame(connection.input, length);

                welcome = new String(buffer);
                final Matcher m = CM.WELCOME_PATTERN.matcher(welcome);

                // A match with neither group set leaves systemTime as it was passed in.
                if (m.find()) {
                    if (m.group(1) != null) {
                        systemTime = this.requestFactory.update(m.group(1));
                    } else if (m.group(2) != null) {
                        systemTime = this.requestFactory.update(m.group(2));
                    }
                } else {
                    throw new Exception("Invalid 'welcome' message");
                }
            } catch (Exception cannotOpenSocket) {
                // Any handshake failure closes the new connection before rethrowing.
                connection.close();
                throw cannotOpenSocket;
            }

            // We connected successfully
            return new Object[]{connection, systemTime};
        } finally {
            // Cleared on every exit. After this, cancel() reaches the connection only through
            // this.connection, which the caller assigns.
            this.pendingConnector.set(null);
            this.activeConnection.set(null);
        }
    }

    /**
     * Reads exactly length bytes in chunks of up to 8 KB, so memory grows with data actually
     * received rather than with the claimed size. Zero gives an empty array, a negative length is
     * rejected, and an early end of stream throws EOFException. A length of 20000 takes at least
     * three reads: 8192 + 8192 + 3616.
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

    /**
     * This method will cancel this task. If the task is past the connect stage
     * then it will attempt to close the active connection it has.
     */
    public final void cancel() {
        // Set first, so connectAndListen does not retry after the closes below end its read.
        this.cancelled = true;

        final RequestSender con = this.pendingConnector.get();

        if (con != null) {
            IoUtils.closeQuietly(con.socket);
            con.socket = null;
        }

        // Closes the socket of whichever handshake stage is current, which unblocks a thread
        // reading from it.
        Connection pendingLogin = this.activeConnection.get();

        if (pendingLogin != null) {
            pendingLogin.close();
        }

        if (this.connection != null) {
            this.connection.close();
        }
    }

    /**
     * This method will send the given packet on the executor.
     *
     * @param request OutboundPacket to send
     * @param closeWhenDone if true, this worker is cancelled and closed after sending the packet
     */
    public final void send(OutboundPacket request, boolean closeWhenDone) {
        // With closeWhenDone true, the task cancels this worker after sending, whether or not the
        // send succeeded.
        this.executor.submit(new PacketSender(this, closeWhenDone, request));
    }

    /**
     * Checks if is connected.
     *
     * @return true, if is connected
     */
    public final boolean isConnected() {
        // All four conditions must hold. connected is cleared when the read loop ends, which can
        // be before the socket reports the loss.
        return (this.connection != null && this.connection.socket != null
                && this.connection.socket.isConnected() && this.connected);
    }
}

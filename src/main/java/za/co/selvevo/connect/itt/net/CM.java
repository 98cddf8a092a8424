/*
 * Runs the client side of the server link as an Android service. onStartCommand starts one
 * ConnectionWorker on a background thread, which calls back into the on* methods as attempts
 * start, fail or end. Replies arrive through handleMessage, are parsed into a Reply on the calling
 * thread and then run on the main looper. Outbound requests come from app broadcasts registered in
 * onCreate and go through send to whichever worker is current. The worker field is the shared
 * state: it is null when no session runs, and ended clears it and stops the service only when the
 * ending worker is still the current one.
 */
package za.co.selvevo.connect.itt.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.Element;
import unnamed.EventRecord;
import unnamed.LogUtil;
import unnamed.Request;
import unnamed.Response;
import unnamed.XmlItem;
import za.co.selvevo.connect.itt.entity.ConnectionState;
import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;
import za.co.selvevo.connect.itt.net.packets.OutboundPacket;
import za.co.selvevo.connect.itt.net.packets.PacketFactory;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ThreadFactories;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.cache.elements.MoreData;
import za.co.selvevo.connect.rmbpb.entity.ConnectNumber;
import za.co.selvevo.connect.rmbpb.entity.Key;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Setting;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.util.Action;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * The connection manager. Started, it logs on to the server named by the "settings" preferences
 * "server.host" and "server.port" (with the start extras "username" and "password", if given), sends
 * each CM_REQUEST, CM_SUBMIT, CM_GCM_REGISTERED, CM_EVENT and CM_PUSH_ACK broadcast as a request on the live
 * session, and hands every reply to FNBZone on the main thread. It tells how the connection goes with
 * CM_CONNECTING, CM_ONLINE, CM_OFFLINE, CM_ERROR {code, message} and CM_DISCONNECTED.
 */
public class CM extends Service {

    private static final String logTag = CM.class.getSimpleName();

    /**
     * Request type of the logon; Reply.run matches each reply's name against it to decide between
     * online and refused.
     */
    static final String LOGON = "fester.authentication.logon";

    static final String DEFAULT_ERROR_DETAIL = "";

    static final String RECONNECT_MESSAGE = "The connection to the server was lost. Reconnecting...";

    /**
     * The waits before each reconnect; the last one repeats.
     */
    static final long[] RETRY_DELAYS = {1000L, 5000L, 15000L};

    /**
     * Takes the server time from the welcome frame, {@code <welcome systemtime="..."/>}.
     */
    static final Pattern WELCOME_PATTERN = Pattern.compile("systemtime\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    /**
     * Read by onConnectionReset to choose the event it posts: true gives CM_CONNECTING, false
     * gives CM_OFFLINE.
     */
    boolean connecting;

    /**
     * One holder per service; its state field carries the current session's ConnectionState.
     */
    final Session session = new Session();

    /**
     * Atomic so the current ping scheduler can be read and replaced across threads without a lock.
     */
    final AtomicReference<PingScheduler> pingScheduler = new AtomicReference<>();

    /**
     * One factory builds the logon, the one-shot requests and the broadcast requests, and is also
     * handed to each new worker.
     */
    private final PacketFactory factory = new PacketFactory();

    /**
     * The server's settings, from each {@code <setting>} it sends (ping.enabled, ping.interval, ...).
     */
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    /**
     * Volatile so every thread reading it sees the latest worker; null means no session is
     * running.
     */
    private volatile ConnectionWorker worker;

    /**
     * Forwards every registered CM_* broadcast to send; a failure to build or send is logged, not
     * rethrown, so one bad request leaves the receiver working.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                send(intent);
            } catch (IOException error) {
                LogUtil.warn(logTag, "Error sending [" + intent + "]", error);
            }
        }
    };

    /**
     * Mutable holder so the session's ConnectionState can be swapped while CM keeps the same
     * Session.
     */
    static final class Session {
        ConnectionState state;
    }

    /**
     * @return true when an outage has lasted two minutes.
     */
    static boolean isRetryExpired(Long firstFailure) {
        // Null means no failure has been recorded yet. Example: a first failure 130000 ms ago
        // gives 130000 > 120000, so true; at exactly 120000 ms it is still false.
        return firstFailure != null && System.currentTimeMillis() - firstFailure > 120000L;
    }

    static void releaseWifiLock(WifiManager.WifiLock lock) {
        // Only a held lock is released, and a null lock is ignored, so callers can call this on
        // any path.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null: the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same receiver is registered once per action, each time with its own filter; the
        // single unregisterReceiver in onDestroy removes all of them.
        for (ActionType action : new ActionType[]{ActionType.CM_REQUEST, ActionType.CM_SUBMIT,
                ActionType.CM_GCM_REGISTERED, ActionType.CM_EVENT, ActionType.CM_PUSH_ACK}) {
            registerReceiver(receiver, new Action.Filter(action));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a worker exists is ignored, so repeated starts never open a second
        // connection.
        if (worker == null) {
            SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
            final String host = preferences.getString("server.host", "127.0.0.1");
            final int port = preferences.getInt("server.port", 35000);
            final String username = intent.getStringExtra("username"), password = intent.getStringExtra("password");
            // The local copy lets the thread's lambda keep using this worker even if the field is
            // later cleared or replaced.
            final ConnectionWorker started = worker = new ConnectionWorker(this, factory);
            ThreadFactories.create().newThread(() -> started.connectAndListen(host, port, null, username, password,
                    null, 1550, null, null, null, false, null, null, null, null)).start();
        }
        // START_NOT_STICKY: if the process is killed, Android does not restart the service, so
        // nothing reconnects until a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops new requests from arriving before the worker is cancelled.
        unregisterReceiver(receiver);
        // Read once into a local because the field can be cleared on another thread between the
        // check and the call.
        ConnectionWorker current = worker;
        if (current != null) {
            current.cancel();
        }
        super.onDestroy();
    }

    void onWorkerStarted(ConnectionWorker worker) {
        LogUtil.debug(logTag, "started [" + worker.host + ":" + worker.port + "]");
    }

    /**
     * Called as each attempt starts, and when a live connection ends.
     */
    void onConnectionReset(ConnectionWorker worker) {
        // Example: with connecting true, each attempt posts CM_CONNECTING; with it false, a lost
        // live connection posts CM_OFFLINE.
        post(new Event(connecting ? EventType.CM_CONNECTING : EventType.CM_OFFLINE));
    }

    void onRequestSent() {
        LogUtil.debug(logTag, "request sent");
    }

    void onMessageHandled() {
        // handleMessage has handed the frame on; nothing is left to do.
    }

    void onWorkerCancelled(ConnectionWorker worker) {
        ended(worker);
    }

    void onFatalError(ConnectionWorker worker) {
        ended(worker);
    }

    void onConnectFailed(ConnectionWorker worker, String message, String detail) {
        // A connect failure posts CM_ERROR with the fixed code 999 before ending the session, so
        // listeners see the error before CM_DISCONNECTED.
        post(new Event(EventType.CM_ERROR).putExtra("message", message).putExtra("detail", detail).putExtra("code", 999));
        ended(worker);
    }

    /**
     * The worker has stopped for good: the session is over.
     */
    private void ended(ConnectionWorker ended) {
        // CM_DISCONNECTED is posted for any ending worker, even a stale one.
        post(new Event(EventType.CM_DISCONNECTED));
        // Only the current worker clears the field and stops the service; a stale worker ending
        // late cannot stop a newer session.
        if (worker == ended) {
            worker = null;
            stopSelf();
        }
    }

    void sendLogin(ConnectionWorker worker, String user, String password, String systemTime, boolean watchLogin,
            WatchDevice device, WatchData data) throws IOException {
        // The logon carries only type, username, password and server time; PacketFactory.create
        // leaves out any of them that are null.
        worker.send(factory.create("request", new String[]{"type", LOGON, "username", user, "password", password,
                "systemtime", systemTime}, new ArrayList<>()), false);
    }

    void sendWatchLogin(boolean watchLogin, WatchDevice device, WatchData data, String systemTime, String user,
            String password) throws IOException {
        sendLogin(worker, user, password, systemTime, watchLogin, device, data);
    }

    // The start commands 1551-1555 send one request and close: no reply is read.

    void sendQuery(String token, String password) throws IOException {
        sendOnce("type", "fester.query", "token", token, "password", password);
    }

    void sendUpdate(String token, String password) throws IOException {
        sendOnce("type", "fester.update", "token", token, "password", password);
    }

    void sendCommand(String token, String password, String argument) throws IOException {
        sendOnce("type", "fester.command", "token", token, "password", password, "argument", argument);
    }

    void sendDetails(String token, String password, String argument, String option, String label, String note)
            throws IOException {
        sendOnce("type", "fester.details", "token", token, "password", password, "argument", argument, "option", option,
                "label", label, "note", note);
    }

    void sendSetting(String token, String password, String name, String value) throws IOException {
        sendOnce("type", "fester.setting", "token", token, "password", password, "name", name, "value", value);
    }

    private void sendOnce(String... attributes) throws IOException {
        // Attribute pairs go straight to PacketFactory.create, so a null value, such as a missing
        // note, drops that attribute. A worker must be running when this is called.
        worker.send(factory.create("request", attributes, new ArrayList<>()), true);
    }

    void sendPing(PingScheduler scheduler) {
        // A bare ping frame is built directly as an OutboundPacket, without the factory.
        worker.send(new OutboundPacket("<ping/>"), false);
    }

    boolean getBooleanSetting(String key) {
        // A missing key, and any value other than true in any letter case, both give false.
        return Boolean.parseBoolean(settings.get(key));
    }

    long getLongSetting(String key, long defaultValue) {
        String value = settings.get(key);
        // A missing key gives the default; a value that is not a whole number throws
        // NumberFormatException. Example: ping.interval set to 30000 returns 30000.
        return value == null ? defaultValue : Long.parseLong(value);
    }

    /**
     * Sends a CM_* broadcast as {@code <request type data signed value>} with the key, parent,
     * moredata and forms it carries as children. The type is the tag of sendRequest, else the
     * request; data is what a tagged request asks for (the uiid of "fester.ui.get", the icon ids of
     * "fester.icons.get"), else the parent's id, else the key's. The reply names data again, for
     * FNBZone.dispatchResponse.
     */
    void send(Intent intent) throws IOException {
        String action = intent.getAction(), tag = intent.getStringExtra("tag"), request = intent.getStringExtra("request");
        String type = tag != null ? tag : request;
        Key key = intent.getParcelableExtra("key");
        Parent parent = intent.getParcelableExtra("parent");
        // Example: tag fester.ui.get with request main gives type fester.ui.get and data main; a
        // request fester.logout with no tag gives type fester.logout and data from the parent's
        // id, else the key's, else null.
        String data = tag != null && request != null ? request : parent != null ? parent.id : key != null ? key.id : null;
        List<XmlItem> items = new ArrayList<>();
        // Key, parent and moredata extras are added as children in that order when present; each
        // must be an XmlItem or the cast throws.
        for (String name : new String[]{"key", "parent", "moredata"}) {
            Parcelable item = intent.getParcelableExtra(name);
            if (item != null) {
                items.add((XmlItem) item);
            }
        }
        // Action-specific overrides: a submit takes its type from the type extra and appends the
        // form items, while the other three actions fix the type and replace data with one extra.
        if (ActionType.getAction(ActionType.CM_SUBMIT).equals(action)) {
            type = intent.getStringExtra("type");
            for (Parcelable form : intent.getParcelableArrayExtra("form")) {
                items.add((XmlItem) form);
            }
        } else if (ActionType.getAction(ActionType.CM_GCM_REGISTERED).equals(action)) {
            type = "fester.push.register";
            data = intent.getStringExtra("registration");
        } else if (ActionType.getAction(ActionType.CM_EVENT).equals(action)) {
            type = "fester.event";
            data = intent.getStringExtra("type");
        } else if (ActionType.getAction(ActionType.CM_PUSH_ACK).equals(action)) {
            type = "fester.push.ack";
            data = intent.getStringExtra("id");
        }
        // Read once so the null check and the send use the same worker; with no worker the request
        // is logged and dropped, not queued.
        ConnectionWorker current = worker;
        if (current == null) {
            LogUtil.warn(logTag, "not connected [" + type + "]");
            return;
        }
        // signed is always written, as true or false; a null data or value is left out by the
        // factory.
        current.send(factory.create("request", new String[]{"type", type, "data", data,
                "signed", String.valueOf(intent.getBooleanExtra("signed", false)), "value", intent.getStringExtra("value")},
                items), false);
    }

    /**
     * Reads a frame from the server and hands what it holds to FNBZone on the main thread. A frame
     * that cannot be read is logged and dropped.
     */
    void handleMessage(ConnectionWorker worker, String frame) {
        try {
            // A fresh namespace-aware parser per frame, so localName carries the bare tag names
            // that Reply matches.
            SAXParserFactory parsers = SAXParserFactory.newInstance();
            parsers.setNamespaceAware(true);
            Reply reply = new Reply();
            // Parsing fills the Reply on this thread; only the hand-off to FNBZone moves to the
            // main looper.
            parsers.newSAXParser().parse(new InputSource(new StringReader(frame)), reply);
            new Handler(getMainLooper()).post(reply);
        } catch (Throwable error) {
            LogUtil.warn(logTag, "Error reading [" + frame + "]", error);
        }
    }

    private void post(Intent event) {
        // Limiting the broadcast to this package keeps connection events inside the app.
        sendBroadcast(event.setPackage(getPackageName()));
    }

    /**
     * One reply, {@code <reply name data code message>}: templates ({@code <ui>}), entities inside
     * {@code <entities>} or {@code <updates>}, {@code <icon id data>}, {@code <sound id data>},
     * {@code <event type>}, and any other tag as an element.
     */
    private final class Reply extends DefaultHandler implements Runnable {

        /**
         * Each list gathers one kind of child while parsing; run hands over only the lists that
         * are not empty.
         */
        final List<Template> templates = new ArrayList<>();
        final List<Element> elements = new ArrayList<>();
        final List<GenericElement> entities = new ArrayList<>(), updates = new ArrayList<>(),
                icons = new ArrayList<>(), sounds = new ArrayList<>();
        final List<EventRecord> events = new ArrayList<>();
        Request request;
        Response response;
        /**
         * Last idletime setting seen in this frame; null leaves the idle time unchanged.
         */
        String idleTime;
        /**
         * Non-null between a ui tag and its end tag; every tag in between goes to that template.
         */
        private Template template;
        /**
         * Points at entities or updates while inside that wrapper, so its children become records
         * of that list.
         */
        private List<GenericElement> records;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            // Order matters: an open template takes every tag, even a reply or setting, and open
            // records take tags before the icon, event and setting checks run.
            if (template != null) {
                template.addTag(localName, atts);
            } else if ("reply".equals(localName)) {
                request = new Request(atts.getValue("name"), atts.getValue("data"));
                // A reply without a numeric code attribute throws here, and handleMessage drops
                // the whole frame.
                response = new Response(atts.getValue("name"), Integer.parseInt(atts.getValue("code")),
                        atts.getValue("message"));
            } else if ("ui".equals(localName)) {
                templates.add(template = Template.parse(atts));
            } else if ("entities".equals(localName) || "updates".equals(localName)) {
                records = "entities".equals(localName) ? entities : updates;
            } else if (records != null) {
                records.add(GenericElement.fromAttributes(localName, atts));
            } else if ("icon".equals(localName) || "sound".equals(localName)) {
                ("icon".equals(localName) ? icons : sounds).add(GenericElement.fromAttributes(localName, atts));
            } else if ("event".equals(localName)) {
                events.add(new EventRecord(atts.getValue("type")));
            } else if ("connect".equals(localName)) {
                elements.add(ConnectNumber.fromAttributes(atts));
            } else if ("setting".equals(localName)) {
                Setting setting = Setting.fromAttributes(atts);
                settings.put(setting.name, setting.value);
                // Example: a setting named idletime with value 300 sets idleTime to 300; a setting
                // named ping.enabled leaves idleTime as it was.
                idleTime = "idletime".equals(setting.name) ? setting.value : idleTime;
                elements.add(setting);
            } else if ("moredata".equals(localName)) {
                elements.add(MoreData.fromAttributes(atts, atts.getValue("type"), atts.getValue("parent")));
            } else if (!"pong".equals(localName)) {
                elements.add(GenericElement.fromAttributes(localName, atts));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if ("ui".equals(localName)) {
                template = null;
            } else if ("entities".equals(localName) || "updates".equals(localName)) {
                // Closing the wrapper stops the routing, so later tags are matched by name again.
                records = null;
            }
        }

        /**
         * Hands the reply to FNBZone. An answer to the logon also says whether the session is
         * online (CM_ONLINE, then push registration) or refused (CM_ERROR).
         */
        @Override
        public void run() {
            // Runs on the main looper; the application object must be FNBZone or the cast throws.
            FNBZone zone = (FNBZone) getApplication();
            if (!templates.isEmpty()) {
                zone.onTemplatesReceived(templates);
            }
            if (!elements.isEmpty()) {
                zone.onElementsReceived(elements);
            }
            if (!entities.isEmpty()) {
                zone.onEntitiesReceived(entities);
            }
            if (!updates.isEmpty()) {
                zone.onEntitiesUpdated(updates);
            }
            if (!icons.isEmpty()) {
                zone.onIconsReceived(icons);
            }
            if (!sounds.isEmpty()) {
                zone.onSoundsReceived(sounds);
            }
            if (!events.isEmpty()) {
                FNBZone.logEvents(events);
            }
            if (idleTime != null) {
                zone.setIdleTimeFromString(idleTime);
            }
            // Example: a reply named fester.authentication.logon with code 0 posts CM_ONLINE and
            // registers for push; the same name with code 3 posts CM_ERROR with code 3 and its
            // message. Other replies post nothing here.
            if (response != null && LOGON.equals(response.getName()) && response.getCode() == 0) {
                post(new Event(EventType.CM_ONLINE));
                zone.registerPush();
            } else if (response != null && LOGON.equals(response.getName())) {
                post(new Event(EventType.CM_ERROR).putExtra("message", response.getMessage()).putExtra("code", response.getCode()));
            }
            // Every reply, the logon included, is also dispatched with its request, after the
            // lists above have been delivered.
            if (response != null) {
                zone.dispatchResponse(request, response);
            }
        }
    }
}

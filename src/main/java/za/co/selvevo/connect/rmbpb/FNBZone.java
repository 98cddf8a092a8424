/*
 * Application object that links the connection and phone services to the local stores and the
 * status notification. It sends requests as broadcast Actions limited to this package. Server
 * responses, entities and elements go to the DataCache or the NavigationCache, and the events
 * these return are queued and flushed once per call. Static helpers take an instance and forward
 * to its private synchronized methods or set its fields directly. onCreate must run before any
 * notification is shown, and initialise starts the repeating idle check on the shared Timer.
 */
package za.co.selvevo.connect.rmbpb;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.StringUtils;
import unnamed.Request;
import unnamed.NavigationCache;
import unnamed.Element;
import za.co.selvevo.connect.itt.net.CM;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventQueue;
import za.co.selvevo.connect.itt.util.EventType;
import unnamed.IconStore;
import unnamed.Response;
import unnamed.ZoneEventReceiver;
import unnamed.DataCache;
import unnamed.LogUtil;
import unnamed.IdleCheckTask;
import unnamed.VoipSettings;
import unnamed.SoundStore;
import unnamed.IdleMonitor;
import unnamed.EventRecord;

import za.co.selvevo.connect.rmbpb.cache.elements.MoreData;
import za.co.selvevo.connect.rmbpb.entity.ConnectNumber;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Key;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.rmbpb.push.C2DMReceiver;
import za.co.selvevo.connect.rmbpb.util.Action;
import za.co.selvevo.connect.rmbpb.util.Event;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

@SuppressWarnings({"ThrowableResultOfMethodCallIgnored"})
public class FNBZone extends Application {
  private static final String logTag = FNBZone.class.getSimpleName();

  // Static, so every instance shares it. initialise sets it only for a debuggable build whose
  // version name ends in X and whose stored "expert" flag is true; toggleExpertMode flips it.
  // onElementsReceived reads it.
  public static boolean expertMode = false;
  public String systemTime; // the server time from the last welcome, set by the connection

  // Set in onCreate. showNotification uses it with no null check, so it must not run before
  // onCreate.
  private NotificationManager notificationManager;
  // Last icon, text and target shown; updateNotification reuses the icon and text, so before any
  // notification it shows the offline icon and "Offline".
  private int iconResId = R.drawable.offline;
  private String statusText = "Offline";
  private Class targetActivity = ZoneWelcomeActivity.class;

  // Touched on every event, set active or inactive by setActive, given a timeout by
  // setIdleTimeFromString, and stopped on disconnect, exit and terminate.
  private IdleMonitor idleMonitor = new IdleMonitor(this);
  private Timer timer = new Timer();
  // Holds the IdleCheckTask now scheduled on timer, so initialise can swap in a new task and
  // cancel the old one.
  private AtomicReference timerTaskRef = new AtomicReference();
  // Starts at, and is reset to, Integer.MAX_VALUE together with connectNumber; setLatency stores
  // reported values.
  private int latency = Integer.MAX_VALUE;

  // Null until a ConnectNumber element arrives; resetConnectNumber and exit set it back to null.
  private ConnectNumber connectNumber;

  // One receiver instance, registered in onCreate for eleven filters.
  private BroadcastReceiver eventReceiver = new ZoneEventReceiver(this);

  private final IconStore iconStore;
  private final SoundStore soundStore;
  private final NavigationCache elementStore;
  private final DataCache cache;

  private Notification notification;

  public static Class getTargetActivity(FNBZone connectZone) {
    return connectZone.targetActivity;
  }

  // Each store is given this application as its owner; connectNumber starts null.
  public FNBZone() {
    connectNumber = null;
    cache = new DataCache(this);
    elementStore = new NavigationCache(this);
    iconStore = new IconStore(this);
    soundStore = new SoundStore(this);
  }

  // Records icon, text and target first, so later updateNotification calls keep them. SINGLE_TOP
  // with CLEAR_TOP brings an existing target activity to the front instead of stacking a new one.
  // FLAG_NO_CLEAR keeps the entry through a clear-all. The fixed id R.string.notification makes
  // each call replace the one status notification, and the cancel calls in disconnected and exit
  // use that same id.
  private synchronized void showNotification(int resourceId, String notificationText, Class target) {
    LogUtil.debug(logTag, "notification [" + notificationText + "][" + target + "]");

    iconResId = resourceId;
    statusText = notificationText;
    targetActivity = target;

    Intent intent = new Intent(this, targetActivity).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

    notification = new Notification(iconResId, statusText, System.currentTimeMillis());
    notification.flags |= Notification.FLAG_NO_CLEAR;
    notification.setLatestEventInfo(this, getText(R.string.notification), statusText, pendingIntent);
    notificationManager.notify(R.string.notification, notification);
  }

  // The event and detail are only logged; the effect is to touch the idle monitor, as touched
  // does.
  private synchronized void handleEvent(String event, String detail) {
    LogUtil.debug(logTag, "event[" + event + "][" + detail + "]");
    IdleMonitor.touch(idleMonitor);
  }

  // Each entry is cast to EventRecord, so any other element type throws ClassCastException; an
  // empty list logs only the count 0.
  public static void logEvents(List raw) {
    LogUtil.debug(logTag, "events [events:" + raw.size() + "]");
    Iterator events = raw.iterator();
    while (events.hasNext()) {
      EventRecord event = ((EventRecord) (events.next()));
      LogUtil.verbose(logTag, "event [type:" + event.getType() + "]");
    }
  }

  public static void setLatency(FNBZone connectZone, int latency) {
    connectZone.latency = latency;
  }

  // These forwarders run the instance's synchronized methods, so they hold the instance lock while
  // they update the notification or the idle monitor.
  public static void postNotification(FNBZone connectZone, int resourceId, String notificationText, Class target) {
    connectZone.showNotification(resourceId, notificationText, target);
  }

  public static void postEvent(FNBZone connectZone, String event, String detail) {
    connectZone.handleEvent(event, detail);
  }

  public static void postActive(FNBZone connectZone, boolean active, String attribute) {
    connectZone.setActive(active, attribute);
  }

  public static void onDisconnected(FNBZone connectZone) {
    connectZone.disconnected();
  }

  public static void onTouched(FNBZone connectZone) {
    connectZone.touched();
  }

  // Clears the number and latency together, but unlike exit it leaves the stored VoIP settings and
  // the running services alone.
  public static void resetConnectNumber(FNBZone connectZone) {
    connectZone.latency = Integer.MAX_VALUE;
    connectZone.connectNumber = null;
  }

  public static AtomicReference getTimerTaskRef(FNBZone connectZone) {
    return connectZone.timerTaskRef;
  }

  public static String getLogTag() {
    return logTag;
  }

  // Looks up the NotificationManager afresh rather than using the field, removes the status
  // notification and all others of this app, then stops the idle monitor.
  private synchronized void disconnected() {
    LogUtil.debug(logTag, "disconnected");
    @SuppressWarnings({"ObjectConstruction"}) NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(R.string.notification);
    notificationManager.cancelAll();
    idleMonitor.stop();
  }

  private synchronized void setActive(boolean active, String attribute) {
    LogUtil.debug(logTag, "active [" + active + "][" + attribute + "]");
    idleMonitor.setActive(active, attribute);
  }

  private synchronized void touched() {
    LogUtil.debug(logTag, "touched");
    IdleMonitor.touch(idleMonitor);
  }

  public final DataCache getCache() {
    return cache;
  }

  // Routes by response name. A null response is only logged. Logon, UI and push registration
  // responses are dropped. An icons response reaches the icon store only with code 96. Every other
  // response reaches the cache whatever its code.
  public final void dispatchResponse(Request request, Response response) {
    LogUtil.debug(logTag, "dispatch [request:" + request + "][response: " + response + "]");
    if (response != null) {
      if ("fester.authentication.logon".equals(response.getName()) || "fester.ui.get".equals(response.getName())) {
        // ignored
      }
      else if ("fester.icons.get".equals(response.getName())) {
        if (response.getCode() == 96) {
          iconStore.handleRequestData(request.data);
        }
      }
      else {
        int responseCode = response.getCode();
        if ("fester.push.register".equals(response.getName())) {
            //do nothing
        }
        else {
          // Codes 0, 99 and 96 count as success. Code 5, for example, broadcasts DM_ERROR with
          // name, code and message, and the cache still handles the response below.
          if (responseCode != 0 && responseCode != 99 && responseCode != 96) {
            sendBroadcast(new Event(EventType.DM_ERROR).putExtra("request", response.getName())
                .putExtra("code", response.getCode()).putExtra("message", response.getMessage())
                .setPackage(getPackageName()));
          }
          // Events returned by the cache are delivered only when flush runs, after the cache has
          // taken the whole response.
          final EventQueue orders = new EventQueue();
          orders.enqueueAll(cache.handleResponse(request, response));
          orders.flush(this);
        }
      }
    }
  }

  // Changes only where a tap leads; icon and text stay as last shown.
  public final void updateNotification(Class target) {
    showNotification(iconResId, statusText, target);
  }

  public final void setIdleTimeFromString(String value) {
    try {
      // Only plain digits pass, so "-5" or "" are ignored. "0" passes here but fails the check
      // below. More than 19 digits overflow a long and throw NumberFormatException, which the
      // catch logs. This sets the monitor's idleTimeout, not the latency field.
      if (value.matches("\\d+")) {
        long idle = Long.parseLong(value);
        if (idle > 0) {
          LogUtil.warn(logTag, "monitor/idletime [" + idle + "]");
          if (idle > 0) {
            idleMonitor.idleTimeout = idle;
          }
        }
      }
    }
    catch (Throwable error) {
      LogUtil.warn(logTag, "Error setting idle time [" + error + "]");
    }
  }

  // The request builders all broadcast CM_REQUEST limited to this package. This one and
  // sendKeyRequest mark it unsigned; sendRequestWithData adds moredata; sendSignedRequest sets
  // signed to true.
  public final void sendRequest(String tag, String request, Parent parent) {
    LogUtil.debug(logTag, "request [type:" + tag + "][request:" + request + "][parent:" + parent + "]");
    sendBroadcast(new Action(ActionType.CM_REQUEST)
        .putExtra("request", request).putExtra("signed", false).putExtra("parent", parent).putExtra("tag", tag)
        .setPackage(getPackageName()));
  }

  public final void sendRequestWithData(String tag, String request, Parent parent, MoreData data) {
    LogUtil.debug(logTag, "request [type:" + tag + "][request:" + request + "][parent:" + parent + "][moredata:" + data + "]");
    sendBroadcast(new Action(ActionType.CM_REQUEST)
        .putExtra("request", request).putExtra("signed", false).putExtra("parent", parent).putExtra("moredata", data).putExtra("tag", tag)
        .setPackage(getPackageName()));
  }

  // Sends a key and no parent or tag.
  public final void sendKeyRequest(String request, Key key) {
    LogUtil.debug(logTag, "request [" + request + "][" + key + "]");
    sendBroadcast(new Action(ActionType.CM_REQUEST)
        .putExtra("request", request).putExtra("signed", false).putExtra("key", key)
        .setPackage(getPackageName()));
  }

  public final void sendSignedRequest(String request, Key key, Parent parent) {
    LogUtil.debug(logTag, "request [" + request + "][" + key + "][" + parent + "]");
    sendBroadcast(new Action(ActionType.CM_REQUEST).putExtra("signed", true).putExtra("request", request)
        .putExtra("key", key).putExtra("parent", parent).setPackage(getPackageName()));
  }

  // Copies the varargs into a new array of the same length and broadcasts it as signed CM_SUBMIT.
  // No forms gives an empty array; a null array throws NullPointerException at the log line.
  public final void submitForms(String type, Key key, Parent parent, Form... forms)
  {
    LogUtil.debug(logTag, "submit [type:" + type + "][key:" + key + "][parent:" + parent + "][form:" + forms.length + "]");

    Form[] tmpForms = new Form[forms.length];
    for (int f = 0; f < forms.length; f++)
    {
      tmpForms[f] = forms[f];
    } // for
    sendBroadcast(new Action(ActionType.CM_SUBMIT).putExtra("type", type).putExtra("signed", true).putExtra("key", key)
        .putExtra("parent", parent).putExtra("form", tmpForms).setPackage(getPackageName()));
  } // submitForms

  public final NavigationCache getElementStore() {
    return elementStore;
  }

  public final IconStore getIconStore() {
    return iconStore;
  }

  public final SoundStore getSoundStore() {
    return soundStore;
  }

  public final ConnectNumber getConnectNumber() {
    return connectNumber;
  }

  public final int getLatency() {
    return latency;
  }

  // Entities are added to the cache, and the events it returns are flushed after the whole list is
  // in.
  public final void onEntitiesReceived(List entities) {
    LogUtil.debug(logTag, "received [entities:" + entities.size() + "]");
    final EventQueue orders = new EventQueue();
    orders.enqueueAll(cache.addEntities(entities));
    orders.flush(this);
  }

  // Same as onEntitiesReceived, but through the cache's update path.
  public final void onEntitiesUpdated(List entities) {
    LogUtil.debug(logTag, "updated [entities:" + entities.size() + "]");
    final EventQueue orders = new EventQueue();
    orders.enqueueAll(cache.updateEntities(entities));
    orders.flush(this);
  }

  // One queue serves the whole list and is flushed once at the end. In the list [moredata,
  // deletedatacache], the moredata events are still flushed after the cache has been cleared,
  // because clear queues nothing.
  public final void onElementsReceived(List elements) {
    LogUtil.debug(logTag, "elements [" + elements.size() + "]");
    final EventQueue orders = new EventQueue();
    for (Iterator elementsIterator = elements.iterator(); elementsIterator.hasNext();) {
      Element element = (Element) elementsIterator.next();
      LogUtil.verbose(logTag, "elements [element:" + element.getName() + "]");
      // Three element names go to the cache, which returns events; deletedatacache clears the
      // cache without events; all other elements go to the element store.
      if ("moredata".equals(element.getName())) {
        orders.enqueueAll(cache.handleElement(element));
      }
      else if ("deletechildren".equals(element.getName())) {
        orders.enqueueAll(cache.handleElement(element));
      }
      else if ("deleteparent".equals(element.getName())) {
        orders.enqueueAll(cache.handleElement(element));
      }
      else if ("deletedatacache".equals(element.getName())) {
        cache.clear();
      }
      else {
        // A ConnectNumber is saved to the VoIP settings and kept here, the phone service registers
        // with it to take calls, and it is still added to the element store like any other element.
        if (element instanceof ConnectNumber) {
          ConnectNumber number = (ConnectNumber) element;
          // In expert mode with the VoIP option on, the server's number is replaced by one built
          // from the stored username and password with the fixed host and port 4569. Missing
          // preferences give empty strings.
          if (expertMode) {
            final SharedPreferences preferencesStore = PreferenceManager.getDefaultSharedPreferences(this);
            if(preferencesStore.getBoolean("expert_voip_enabled", false)) {
              final String username = preferencesStore.getString("expert_voip_username", "");
              final String password = preferencesStore.getString("expert_voip_password", "");
              number = new ConnectNumber(username, password, "voice.service.example", 4569);
            }
          }
          VoipSettings.save(this, number);
          connectNumber = number;
          // The phone service gets command 100 along with host, port, number and password taken
          // from the number that was just saved.
          startService(new Intent(this, PhoneService.class).putExtra("command", 100).putExtra("host", number.ip)
              .putExtra("port", number.port).putExtra("username", number.number).putExtra("password", number.password));
        }
        orders.enqueueAll(elementStore.addElement(element));
      }
    }

    orders.flush(this);
  }

  public final void onIconsReceived(List icons) {
    LogUtil.debug(logTag, "received [icons:" + icons.size() + "]");
    iconStore.addIcons(icons);
  }

  public final void onSoundsReceived(List sounds) {
    LogUtil.debug(logTag, "received [sounds:" + sounds.size() + "]");
    soundStore.addSounds(sounds);
  }

  // Runs in three stages. A failure in either of the first two stages is caught, so the idle check
  // below is always scheduled.
  public final void initialise() {
    LogUtil.debug(logTag, "initialise");
    try {
      SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
      // A null PackageInfo gives "1.00" and a false debuggable flag. A failed lookup is swallowed,
      // which leaves expertMode as it was, because this block only ever sets it to true.
      String versionName = packageInfo == null ? "1.00" : packageInfo.versionName.trim();
      boolean appDebuggable = packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
      // The pattern needs the trimmed name to end in an upper-case X: "2.10X" matches, "2.10x"
      // does not.
      if(appDebuggable && versionName.matches("^.*X$") && preferences.getBoolean("expert", false)) {
        expertMode = true;
      }
    }
    catch (Throwable t) {
    }

    try {
      DataCache.initialise();
      elementStore.load();
      iconStore.initialise(this);
      soundStore.initialise(this);
    }
    catch (Throwable error) {
      LogUtil.warn(logTag, "Error initialising application", error);
    }

    // replace any running idle check with a fresh one every 5 seconds
    IdleMonitor monitor = idleMonitor;
    IdleCheckTask task = new IdleCheckTask(monitor);
    // getAndSet stores the new task and returns the old one in one step, so repeated initialise
    // calls leave just one task running.
    TimerTask previous = (TimerTask) monitor.zone.timerTaskRef.getAndSet(task);
    if (previous != null) {
      previous.cancel();
    }
    // Both times are set before the task is scheduled, so its first run, 5000 ms later, measures
    // from now.
    monitor.startTime = System.currentTimeMillis();
    monitor.lastTouched = System.currentTimeMillis();
    monitor.zone.timer.schedule(task, 5000L, 5000L);
  }

  public final void onTemplatesReceived(List templates) {
    LogUtil.debug(logTag, "received [template:" + templates.size() + "]");
    elementStore.addTemplates(templates);
  }

  // Clears the number and the saved VoIP settings, stops both services, empties the element, data
  // and icon stores, and stops the idle monitor.
  public final void exit() {
    LogUtil.debug(logTag, "exit");
    connectNumber = null;
    VoipSettings.clear(this);
    stopService(new Intent(this, CM.class));
    stopService(new Intent(this, PhoneService.class));
    elementStore.clear();
    cache.clear();
    iconStore.clear();
    idleMonitor.stop();
    // Fetches the manager if the field is still null, so the notifications are cancelled even when
    // onCreate has not set it.
    if (notificationManager == null) {
      notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    notificationManager.cancel(R.string.notification);
    notificationManager.cancelAll();
  }

    // commit writes "expert" at once. That stored flag is one of the three conditions initialise
    // checks, so a restart honours it only on a debuggable build whose version name ends in X.
    public final void toggleExpertMode() {
        expertMode = !expertMode;

        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("expert", expertMode);
        editor.commit();
    }

    // With SDK_INT of 7 or lower, only the log line runs. Otherwise an empty id starts
    // registration with the receiver, and an existing id is broadcast within this package as
    // CM_GCM_REGISTERED.
    public final void registerPush() {
        String registration = C2DMReceiver.getRegistrationId(this);
        LogUtil.debug(logTag, "push [" + registration + "][" + Build.VERSION.SDK_INT);
  	        if (Build.VERSION.SDK_INT > 7) {
  	           registration = C2DMReceiver.getRegistrationId(this);
  	           if(StringUtils.isEmpty(registration)) {
  	        	   // no registration yet
  	        	   C2DMReceiver.register(this, 0);
  	           }
  	           else {
  	        	   sendBroadcast(new Action(ActionType.CM_GCM_REGISTERED).putExtra("registration", registration)
  	        	       .setPackage(getPackageName()));
  	           }
  	        }

    }

  @Override
  public void onCreate() {
    // LogUtil must be set up before the first debug call below.
    LogUtil.init(this);
    LogUtil.debug(logTag, "onCreate");
    super.onCreate();
    LogUtil.debug(logTag, "onCreate [manufacturer:" + Build.MANUFACTURER + "][model:" + Build.MODEL + "][size:" +
        getResources().getString(R.string.size) + "][dpi:" + getResources().getString(R.string.dpi) + "]");

    // Set before the receivers are registered, since events they handle may lead to
    // showNotification, which needs this field.
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    
    registerReceiver(eventReceiver, new Event.Filter(EventType.CM_ONLINE));
    registerReceiver(eventReceiver, new Event.Filter(EventType.CM_OFFLINE));
    registerReceiver(eventReceiver, new Event.Filter(EventType.CM_CONNECTING));
    registerReceiver(eventReceiver, new Event.Filter(EventType.CM_DISCONNECTED));
    registerReceiver(eventReceiver, new Action.Filter(ActionType.CM_EVENT));
    registerReceiver(eventReceiver, new Event.Filter(EventType.NM_START));
    registerReceiver(eventReceiver, new Event.Filter(EventType.NM_TOUCHED));
    registerReceiver(eventReceiver, new Event.Filter(EventType.NM_BACKGROUND));
    registerReceiver(eventReceiver, new Event.Filter(EventType.NM_FOREGROUND));
    registerReceiver(eventReceiver, new Event.Filter(EventType.PHONE_QUALITY));
    registerReceiver(eventReceiver, new Event.Filter(EventType.PHONE_STOPPED));
  }

  @Override
  public void onTerminate() {
    // Stops the idle monitor before the platform tears the application down.
    LogUtil.debug(logTag, "onTerminate");
    idleMonitor.stop();
    super.onTerminate();
  }
} // FNBZone

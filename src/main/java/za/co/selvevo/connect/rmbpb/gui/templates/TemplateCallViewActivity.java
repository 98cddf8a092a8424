/*
 * Runs the in-call screen for a voice call. onCreate chooses between several paths: answering an
 * incoming call, showing a dialog that leads to a call with stored VoIP credentials, placing a
 * call directly, or asking the user to find a connection. It then takes over the proximity sensor,
 * a wake lock, the audio mode, the microphone level and the signal thresholds, and registers for
 * call events. Commands reach PhoneService as one-shot pending intents carrying a numeric command
 * code. The public static methods take the activity as an argument so that helper objects built
 * with it can drive its private state, such as the duration timer, the signal icon, dimming and
 * hang-up. onDestroy reverses the setup: it restores the audio mode, speakerphone and window
 * dimming, and releases the tone generator, wake lock, sensors and timer.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AnswerCallDialog;
import unnamed.CallConnectDialog;
import unnamed.CallPhoneStateListener;
import unnamed.CallReceiver;
import unnamed.CallTimerTask;
import unnamed.ConnectDismissListener;
import unnamed.DimTask;
import unnamed.DtmfTones;
import za.co.selvevo.connect.itt.util.ActionType;
import unnamed.AnswerDismissListener;
import unnamed.NavigationCache;
import unnamed.AudioHelper;
import unnamed.OfflineDialog;
import unnamed.OfflineDismissListener;
import unnamed.RejectedCallTask;
import unnamed.SensorListener;
import unnamed.SignalSeekBarListener;
import unnamed.StringUtils;
import unnamed.LogUtil;
import za.co.selvevo.connect.itt.util.EventType;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.ConnectNumber;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.util.Action;
import za.co.selvevo.connect.rmbpb.util.Event.Filter;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

public class TemplateCallViewActivity extends ZoneActivity {
  
  private static final String logTag = TemplateCallViewActivity.class.getSimpleName();
  /**
   * The twelve keypad buttons, in digit order and then star and hash. They are handed out by
   * getKeypadIds, while onClick matches the same ids case by case.
   */
  private static final int[] keypadIds = new int[] {R.id.D0, R.id.D1, R.id.D2, R.id.D3, R.id.D4, R.id.D5, R.id.D6, R.id.D7, R.id.D8, R.id.D9, R.id.star, R.id.hash};
  /**
   * Store keys whose numeric values replace signalThresholds entry by entry. Both arrays are
   * indexed by the same i in onCreate, so they must stay the same length.
   */
  private static final String[] signalLevelKeys = new String[] {"voip.signal.level.1", "voip.signal.level.2", "voip.signal.level.3", "voip.signal.level.4", "voip.signal.level.5"};
  
  /**
   * Registered four times in onCreate with separate filters; the single unregisterReceiver in
   * onDestroy removes all four registrations.
   */
  private BroadcastReceiver callReceiver = new CallReceiver(this);
  private ToneGenerator tone;
  private SensorEventListener sensorListener = new SensorListener(this);
  private PhoneStateListener phoneStateListener = new CallPhoneStateListener(this);
  private PowerManager.WakeLock wakeLock;
  
  /**
   * These three values are captured in onCreate before anything is changed and written back in
   * onDestroy. dimScreen also uses the dim and brightness values to undo dimming.
   */
  private int savedAudioMode;
  private boolean savedSpeakerphone;
  private float savedDimAmount, savedBrightness;
  
  private ImageView signalIcon;
  /**
   * Latency limits from highest to lowest, replaced at startup by any numeric store values;
   * showSignalQuality turns them into a bar count.
   */
  private int[] signalThresholds = new int[] {200, 100, 50, 30, 10};
  
  private Timer timer;
  /**
   * Holds the one duration task currently scheduled, so that onAnswered can swap in a new one and
   * cancel the old one, and onDestroy can cancel whatever is left.
   */
  private AtomicReference pendingTimerTask;
  /**
   * startTime is the connection time in milliseconds on the System.currentTimeMillis clock. The
   * three parts are the values last shown, which updateDuration compares against to skip redundant
   * text updates.
   */
  private long startTime, hours, minutes, seconds;
  
  private TextView statusView;
  
  public TemplateCallViewActivity() {
    super(R.layout.zone_template_call_view, R.menu.zone_call);
  }
  
  private void updateVolume(int level) {
    
    LogUtil.debug(logTag, "volume [" + level + "]");
    // The level is broadcast as an action rather than applied here; onCreate sends the starting
    // level and setVolume forwards later changes.
    sendBroadcast(new Action(ActionType.AUDIO_MIC_VOLUME).putExtra("level", level));
  }
  
  @Override
  public void onClick(View view) {
    LogUtil.debug(logTag, "onClick");
    
    switch (view.getId()) {
      case R.id.D1:
      case R.id.D2:
      case R.id.D3:
      case R.id.D4:
      case R.id.D5:
      case R.id.D6:
      case R.id.D7:
      case R.id.D8:
      case R.id.D9:
      case R.id.star:
      case R.id.D0:
      case R.id.hash:
      {
        // Each keypad button must carry its character as a String tag, because that tag is both
        // the tone lookup key and the digit sent to the service.
        String digit = (String) view.getTag();
        
        LogUtil.debug(logTag, "DTMF [" + digit + "]");
        Integer toneType = DtmfTones.tones.get(digit);
        
        // A digit with no known tone, or a missing generator, only skips the local beep; the digit
        // is still sent to the service.
        if (toneType != null && tone != null) {
          tone.startTone(toneType, 100);
        }
        
        // Command 107 carries a DTMF digit; the request code matches the command so that this
        // pending intent is kept apart from the call-control ones.
        Intent intent = new Intent(this, PhoneService.class).putExtra("command", 107).putExtra("digit", digit);
        
        try {
          PendingIntent.getService(this, 107, intent, PendingIntent.FLAG_ONE_SHOT).send();
        } catch (Throwable t) {
          LogUtil.error(logTag, "Error hanging up call [" + t + "]");
        }
      }
      break;
    
      case R.id.speaker:
      {
        LogUtil.debug(logTag, "speaker");
        
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isEnabled = audio.isSpeakerphoneOn();
        View button = findViewById(R.id.speaker);
        
        audio.setSpeakerphoneOn(!isEnabled);
        // The selected state is read back from the AudioManager instead of using the requested
        // value, so the button reflects what actually took effect.
        button.setSelected(audio.isSpeakerphoneOn());      
      }
      break;
  
      case R.id.hangup:
        hangUp();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtil.debug(logTag, "onCreate");

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedInstanceState);

    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    // The generator plays on the DTMF stream at volume 60 of 100 and is released in onDestroy.
    tone = new ToneGenerator(AudioManager.STREAM_DTMF, 60);
    statusView = (TextView) findViewById(R.id.status);
    timer = new Timer();
    pendingTimerTask = new AtomicReference();
    // Window dim and brightness are saved before any dimming so that dimScreen and onDestroy can
    // restore them.
    savedDimAmount = windowParams.dimAmount;
    savedBrightness = windowParams.screenBrightness;

    Intent intent = getIntent();
    
    // For an answer command, the template's call number wins; the number extra is used only when
    // there is no template. The default of "" means a template without a number answers with an
    // empty string.
    if (intent != null && "answer".equals(getIntent().getStringExtra("command"))) {
      if (template != null) {
        String number = template.findAttribute("callnumber", "number", "");
        
        answerCall(number);
      } else if (intent != null && intent.getStringExtra("number") != null) {
        answerCall(intent.getStringExtra("number"));
      }
    } else if (template != null) {
      final String number = template.findAttribute("callnumber", "number", "");
      final Template.TemplateElement voip = template.findElement("calluser");
      ConnectNumber connectNumber = ((FNBZone) getApplication()).getConnectNumber();

      // Credentials present: with WiFi or mobile data up, a dialog is shown that is given the
      // credentials and number; with no network, the user is asked to find a connection instead.
      if (hasRequiredFields(voip)) {
        if (hasNetwork()) {
          AnswerCallDialog answer = new AnswerCallDialog(this);

          answer.setOnDismissListener(new AnswerDismissListener(this, answer, voip, number));
          answer.show();
        } else {
          final CallConnectDialog findConnect = new CallConnectDialog(this);

          findConnect.setOnDismissListener(new ConnectDismissListener(this, findConnect, number));
          findConnect.show();
        }
      } else if (connectNumber == null) {
        final CallConnectDialog findConnect = new CallConnectDialog(this);

        findConnect.setOnDismissListener(new ConnectDismissListener(this, findConnect, number));
        findConnect.show();
      } else {
        FNBZone app = (FNBZone) getApplication();
        String thresholdStr = app.getElementStore().getValue("voip.signal.level.threshold");
        // Only an all-digit store value replaces the default threshold of 100. For example, with
        // "150", a latency of 120 places the call at once, while 180 with a network up shows the
        // slow-connection warning first.
        int threshold = thresholdStr != null && thresholdStr.matches("\\d+") ? Integer.parseInt(thresholdStr) : 100;
       
        if ((app.getLatency() <= threshold)) {
          placeCall(number);
        } else if (hasNetwork()) {
          final OfflineDialog offline = new OfflineDialog(this, "The connection is slow, the call may break up.");

          offline.setOnDismissListener(new OfflineDismissListener(this, offline, number));
          offline.show();
        } else {
          final CallConnectDialog findConnect = new CallConnectDialog(this);

          findConnect.setOnDismissListener(new ConnectDismissListener(this, findConnect, number));
          findConnect.show();
        }
      }
    }

    SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    if (sensors != null) {
      List<Sensor> sensorList = sensors.getSensorList(Sensor.TYPE_PROXIMITY);

      if (sensorList != null) {

        for (Sensor sensor : sensorList) {
          // Every proximity sensor found gets the same listener, which is unregistered in
          // onDestroy.
          sensors.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
      }
    }
    
    PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
    
    if (power != null) {
      // A dim-screen wake lock that also turns the screen on when acquired; it is held for the
      // whole life of the activity and released in onDestroy.
      wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "za.co.selvevo.connect.rmbpb.InCall");
      wakeLock.acquire();
    }
    
    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    boolean milestone = "motorola".equalsIgnoreCase(Build.MANUFACTURER) && "milestone".equalsIgnoreCase(Build.MODEL);
    boolean galaxyS2 = "samsung".equalsIgnoreCase(Build.MANUFACTURER) && "GT-I9100".equalsIgnoreCase(Build.MODEL);
    String incallPref = ((FNBZone) getApplication()).getElementStore().getValue("mode.in.call");
    // In-call audio mode is on by default except on the two listed device models. A store value of
    // exactly "true" or "false" overrides that choice either way, and any other value leaves the
    // default.
    boolean incall = !(milestone || galaxyS2);
    
    if ("true".equals(incallPref)) {
      incall = true;
    } else if ("false".equals(incallPref)) {
      incall = false;
    }
    
    LogUtil.debug(logTag, "onCreate/incall [milestone:" + milestone + "][galaxyS2:" + galaxyS2 + "][setting:" + incallPref + "][enabled:" + incall + "]");
    
    if (audio != null) {
      // Mode and speakerphone are captured before they are changed so that onDestroy can put them
      // back; the call always starts with the speakerphone off.
      savedAudioMode = audio.getMode();
      savedSpeakerphone = audio.isSpeakerphoneOn();
      
      if (incall) {
        audio.setMode(AudioManager.MODE_IN_CALL);
      }
      
      audio.setSpeakerphoneOn(false);
    }
    
    SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
    String volumeSetting = ((FNBZone) getApplication()).getElementStore().getValue("microphone.volume");
    // A level saved through saveMicrophone takes priority; otherwise the store's microphone
    // setting is converted by AudioHelper.
    int microphone = prefs.getInt("microphone", AudioHelper.toVolume(volumeSetting));
    SeekBar slider = (SeekBar) findViewById(R.id.slider);
    
    LogUtil.debug(logTag, "onCreate/volume [setting:" + volumeSetting + "][level:" + microphone + "]");
    slider.setMax(10);
    slider.setProgress(microphone);
    updateVolume(microphone); 
    // The listener is attached after setProgress, so the starting value is not reported to it.
    slider.setOnSeekBarChangeListener(new SignalSeekBarListener(this, slider));
    
    NavigationCache store = ((FNBZone) getApplication()).getElementStore();
    
    signalIcon = (ImageView) findViewById(R.id.signal);
    signalIcon.setVisibility(View.VISIBLE);
    
    for (int i = 0; i < signalThresholds.length; i++) {
      String latency = store.getValue(signalLevelKeys[i]);
      
      // Missing or non-numeric values keep the default threshold for that level.
      if (latency != null && latency.matches("\\d+")) {
        signalThresholds[i] = Integer.parseInt(latency);
      }
    }
    
    TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    
    registerReceiver(callReceiver, new Filter(EventType.PHONE_ANSWERED));
    registerReceiver(callReceiver, new Filter(EventType.PHONE_REJECTED));
    registerReceiver(callReceiver, new Filter(EventType.PHONE_HUNGUP));
    registerReceiver(callReceiver, new Filter(EventType.PHONE_QUALITY));
    
    if (phone != null) {
      // Watches the ordinary phone's call state until onDestroy switches the listener to
      // LISTEN_NONE.
      phone.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
  }

  @Override
  protected void onDestroy() {
    LogUtil.debug(logTag, "onDestroy");
    super.onDestroy();
    unregisterReceiver(callReceiver);
    SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    if (sensors != null) {
      sensors.unregisterListener(sensorListener);
    }
    
    if (wakeLock != null) {
      wakeLock.release();
    }
    
    if (audio != null) {
      audio.setSpeakerphoneOn(savedSpeakerphone);
      audio.setMode(savedAudioMode);
    }
    
    if (tone != null) {
      tone.release();
    }
    
    if (phone != null) {
      phone.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    
    // kill any active timer task
    TimerTask task = (TimerTask) pendingTimerTask.getAndSet(null);

    if (task != null) {
      task.cancel();
    }

    // Cancelling the Timer ends its thread; the timer cannot schedule anything afterwards.
    timer.cancel();

    // restore window params
    WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    
    windowParams.dimAmount = savedDimAmount;
    windowParams.screenBrightness = savedBrightness;

    // The attributes are changed in place and only take effect once set back on the window.
    getWindow().setAttributes(windowParams);
  }

  @Override
  protected void onPause() {
    LogUtil.debug(logTag, "onPause");
    super.onPause();
  }

  @Override
  protected void onResume() {
    LogUtil.debug(logTag, "onResume [" + template + "]");
    super.onResume();

    if (template != null) {
      String number = template.findAttribute("callnumber", "number", "");
      String name = template.findAttribute("callnumber", "display", "");
      TextView title = (TextView) findViewById(R.id.title);

      if (title != null) {
        // The display name is shown when it is present; otherwise the title falls back to the
        // number.
        title.setText(StringUtils.isEmpty(name) ? number : name);
      }

      LogUtil.debug(logTag, "onResume [number:" + number + "][name:" + name + "][title:" + title + "]");
    }
  }
  
  private void hangUp() {
    LogUtil.debug(logTag, "hangup");
    
    // Command 105 ends the call. The activity finishes even if sending fails, which triggers the
    // cleanup in onDestroy.
    Intent intent = new Intent(this, PhoneService.class).putExtra("command", 105);

    try {
      PendingIntent.getService(this, 105, intent, PendingIntent.FLAG_ONE_SHOT).send();
    } catch (Throwable t) {
      LogUtil.error(logTag, "Error hanging up call [" + t + "]");
    }
    
    finish();
  }
  
  /**
   * Synchronized so that overlapping calls cannot interleave their updates of the three duration
   * parts.
   */
  private synchronized void updateDuration() {
    LogUtil.debug(logTag, "update");

    long now = System.currentTimeMillis() - startTime;
    long newSeconds = (now / 1000) % 60;
    long newMinutes = (now / (60 * 1000)) % 60;
    // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; 125,000
    // ms gives "2:05".
    long newHours = now / (60 * 60 * 1000);

    // The timer fires every 500 ms, so about every other call finds the same second and returns
    // without touching the view.
    if (hours == newHours && minutes == newMinutes && seconds == newSeconds) {
      return;
    }
    
    hours = newHours;
    minutes = newMinutes;
    seconds = newSeconds;
    
    if (hours > 0) {
      statusView.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
    } else {
      statusView.setText(String.format("%d:%02d", minutes, seconds));
    }
  }

  private void placeCall(String msisdn) {
    statusView.setText("Calling...");

    // Command 103 asks the service to place the call to the number, with no credentials attached.
    Intent intent = new Intent(this, PhoneService.class).putExtra("command", 103).putExtra("msisdn", msisdn);

    try {
      PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
    } catch (Throwable t) {
      LogUtil.error(logTag, "Error initiating call [" + t + "]");
    }
  }
  
  private void answerCall(String msisdn) {
    LogUtil.debug(logTag, "answer");

    // Command 104 asks the service to answer the call for the given number.
    Intent intent = new Intent(this, PhoneService.class).putExtra("command", 104).putExtra("msisdn", msisdn);

    try {
      PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
    } catch (Throwable t) {
      LogUtil.error(logTag, "Error answering call [" + t + "]");
    }
  }
  
  private boolean hasNetwork() {
    ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // The result is true when either WiFi or mobile data is connected; a missing NetworkInfo of
    // either type counts as not connected.
    boolean result = wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    NetworkInfo network = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    
    if (network != null && network.getState() == NetworkInfo.State.CONNECTED) {
      result = true;
    }
    
    return result;
  }
  
  private static boolean hasRequiredFields(Template.TemplateElement element) {
    // All four attributes must be non-empty and the port must be all digits; this check is what
    // lets startOutgoingCall parse the port with Integer.parseInt.
    return element != null &&
        !StringUtils.isEmpty(element.getAttribute("number")) &&
        !StringUtils.isEmpty(element.getAttribute("password")) &&
        !StringUtils.isEmpty(element.getAttribute("ip")) &&
        !StringUtils.isEmpty(element.getAttribute("port")) &&
        element.getAttribute("port").matches("\\d+");
  }
  
  public static String getLogTag() {
    return logTag;
  }
  public static int[] getKeypadIds() {
    return keypadIds;
  }
  public static void callNumber(TemplateCallViewActivity act, String number) {
    act.placeCall(number);
  }
  /**
   * Writes under the same preferences file and key that onCreate reads first for the starting
   * level; commit writes synchronously.
   */
  public static void saveMicrophone(TemplateCallViewActivity act, int level) {
    LogUtil.debug(logTag, "save [" + level + "]");
    
    SharedPreferences.Editor editor = act.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
    
    editor.putInt("microphone", level);
    editor.commit();
  }
  public static void refreshDuration(TemplateCallViewActivity act) {
    act.updateDuration();
  }
  public static void hangUpCall(TemplateCallViewActivity act) {
    act.hangUp();
  }
  public static boolean isCallable(Template.TemplateElement callProperties) {
    return hasRequiredFields(callProperties);
  }
  /**
   * Hands the number to the system dialer as an ordinary phone call, announces it as an outgoing
   * GSM event with the normalized number, then closes this screen, which restores the audio and
   * window state.
   */
  public static void dialOutNumber(TemplateCallViewActivity act, String number) {
    act.startActivity(new Intent().setAction(Intent.ACTION_CALL).setData(Uri.parse("tel:" + number)));
    act.sendBroadcast(new Action(ActionType.CM_EVENT).putExtra("type", "GSM.OUTGOING").putExtra("value", StringUtils.normalize(number)));
    act.finish();
  }
  public static void setVolume(TemplateCallViewActivity act, int level) {
    act.updateVolume(level);
  }
  /**
   * Dimming sets full dim and 1% brightness, while undimming restores the values saved in
   * onCreate. The changed attributes go to DimTask, which is posted 100 ms later on a Handler
   * bound to the calling thread's Looper.
   */
  public static void dimScreen(TemplateCallViewActivity act, boolean dim) {
    LogUtil.debug(logTag, "dim [" + dim + "]");
    
    WindowManager.LayoutParams windowParams = act.getWindow().getAttributes();
    
    windowParams.dimAmount = dim ? 1.0f : act.savedDimAmount;
    windowParams.screenBrightness = dim ? 0.01f : act.savedBrightness;
    
    new Handler().postDelayed(new DimTask(act, windowParams), 100);
  }
  /**
   * Command 102 carries the VoIP host, numeric port, username, password and target number; the log
   * line masks the password. The element is expected to have passed isCallable.
   */
  public static void startOutgoingCall(TemplateCallViewActivity act, String number, Template.TemplateElement element) {
    act.statusView.setText("Calling...");
    LogUtil.debug(logTag, "DIALX [" + element.getAttribute("ip") + "][" + Integer.parseInt(element.getAttribute("port")) + "][" + element.getAttribute("number") + "][****][" + number + "]");
    
    Intent intent = new Intent(act, PhoneService.class)
        .putExtra("command", 102)
        .putExtra("host", element.getAttribute("ip"))
        .putExtra("port", Integer.parseInt(element.getAttribute("port")))
        .putExtra("username", element.getAttribute("number"))
        .putExtra("password", element.getAttribute("password"))
        .putExtra("msisdn", number);

    try {
      PendingIntent.getService(act, 0, intent, PendingIntent.FLAG_ONE_SHOT).send();
    } catch (Throwable t) {
      LogUtil.error(logTag, "Error initiating call [" + t + "]");
    }
  }
  public static void onRejected(TemplateCallViewActivity act, String rsn) {
    LogUtil.debug(logTag, "rejected [" + rsn + "]");
    act.statusView.setText("Call Rejected");
    new RejectedCallTask(act).execute();
  }
  /**
   * timeConnected must be on the System.currentTimeMillis clock because updateDuration subtracts
   * it from that. Setting the parts to zero and showing "0:00" covers the first second, in which
   * updateDuration returns early.
   */
  public static void onAnswered(TemplateCallViewActivity act, long timeConnected) {
    LogUtil.debug(logTag, "answered");
    
    act.startTime = timeConnected;
    act.hours = act.minutes = act.seconds = 0L;

    act.statusView.setText("0:00");
    
    TimerTask task = new CallTimerTask(act);
    // Swapping atomically and cancelling the old task means a repeated answered event never leaves
    // two duration tasks running.
    TimerTask previous = (TimerTask) act.pendingTimerTask.getAndSet(task);

    if (previous != null) {
      previous.cancel();
    }

    // The first refresh comes after 500 ms, then every 500 ms until the task is cancelled.
    act.timer.schedule(task, 500, 500);
  }
  public static void showSignalQuality(TemplateCallViewActivity act, int latency) {
    LogUtil.debug(logTag, "quality [latency:" + latency + "]");
    
    int level = 0;
    
    // the level is one more than the last threshold the latency stays within
    for (int i = 0; i < act.signalThresholds.length; i++) {
      // The loop does not break, so the last matching index wins. With the defaults, a latency of
      // 40 matches 200, 100 and 50 for level 3; 250 matches none and gets the no-signal icon; 5
      // matches all five.
      if (latency <= act.signalThresholds[i]) {
        level = i + 1;
      }
    }
    
    switch (level) {
      case 1:
        act.signalIcon.setImageResource(R.drawable.calling_1_signal_strength_icon);
        break;
        
      case 2:
        act.signalIcon.setImageResource(R.drawable.calling_2_signal_strength_icon);
        break;

      case 3:
        act.signalIcon.setImageResource(R.drawable.calling_3_signal_strength_icon);
        break;
        
      case 4:
        act.signalIcon.setImageResource(R.drawable.calling_4_signal_strength_icon);
        break;
        
      case 5:
        act.signalIcon.setImageResource(R.drawable.calling_full_signal_strength_icon);
        break;
        
      default:
        act.signalIcon.setImageResource(R.drawable.calling_no_signal_strength_icon);
        break;
    }
  }
  public static void onHungUp(TemplateCallViewActivity act) {
    LogUtil.debug(logTag, "hungup");
    // Finishing runs onDestroy, which restores audio and window state and stops the timer.
    act.finish();
  }

}

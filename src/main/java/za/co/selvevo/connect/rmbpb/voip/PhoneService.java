/*
 * Android started service that runs one VoIP session at a time. Start intents carry an integer
 * "command" extra that registers, dials, answers, hangs up, rejects or sends DTMF. Each
 * registration builds a new SipCall and MediaStream and swaps them into atomic references, which
 * other classes reach through the static accessors. The call reports progress through the public
 * on* callbacks, which start or stop ringing and broadcast app-scoped Event and Action intents.
 * onCreate must run first, because it creates the ringtone, the sound pool and the receiver that
 * commands and callbacks use.
 */
package za.co.selvevo.connect.rmbpb.voip;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.AudioHelper;
import unnamed.Call;
import unnamed.Codec;
import unnamed.HangupTask;
import unnamed.LogUtil;
import unnamed.MediaConfig;
import unnamed.MediaStream;
import unnamed.PhoneReceiver;
import unnamed.RejectReason;
import unnamed.RemoteParty;
import unnamed.SipCall;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.util.ThreadFactories;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventType;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.util.Action;
import za.co.selvevo.connect.rmbpb.util.Event;

public class PhoneService extends Service
{
    private static final String TAG = PhoneService.class.getSimpleName();

    /**
     * Default device ringtone played for incoming calls; it can be null when none can be made.
     */
    private Ringtone ringtone;
    /**
     * Sound id of the bundled ring-out sample loaded into soundPool in onCreate.
     */
    private int ringId;
    /**
     * Id of the most recent ring-out playback, kept so that stopRinging and the hangup command can
     * stop it.
     */
    private int streamId;
    /**
     * Pool limited to one stream on the voice-call audio stream; it is released in onDestroy.
     */
    private SoundPool soundPool;

    private AudioHelper helper = new AudioHelper();

    /**
     * Current call; register replaces it with getAndSet and closes the previous one, so at most
     * one call stays open.
     */
    private AtomicReference<Call> activeCall = new AtomicReference<Call>();
    /**
     * Audio stream paired with activeCall; it is replaced in register and stopped when superseded
     * or on destroy.
     */
    private AtomicReference<MediaStream> mediaStream = new AtomicReference<MediaStream>();
    /**
     * Party of the current call, set by dial and onIncoming. The answer, hangup, reject and DTMF
     * commands do nothing while it is null.
     */
    private AtomicReference<RemoteParty> remoteParty = new AtomicReference<RemoteParty>();

    /**
     * Selects the INCOMING or OUTGOING variant of CM_EVENT type strings; onIncoming sets it true
     * and dial sets it false.
     */
    private boolean isIncoming = false;

    /**
     * Registered in onCreate for the codec, jitter buffer and microphone volume actions, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new PhoneReceiver(this);

    /**
     * Broadcasts the latency as an int "latency" extra on a PHONE_QUALITY event.
     */
    public final void reportLatency(int latency)
    {
        LogUtil.debug(TAG, "latency [" + latency + "]");

        broadcast(new Event(EventType.PHONE_QUALITY).putExtra("latency", latency));
    }

    /**
     * Synchronized, so overlapping hangup reports are handled one at a time. After the CM_EVENT
     * broadcast, the HangupTask runs on a new thread, so this method returns without waiting for
     * it.
     */
    public final synchronized void onHungup(final SipCall call, final RemoteParty remoteParty)
    {
        LogUtil.debug(TAG, "hungup");
        broadcast(new Action(ActionType.CM_EVENT).
                putExtra("type", isIncoming ? "VOIP.INCOMING.HANGUP" : "VOIP.OUTGOING.HANGUP").
                putExtra("value", StringUtils.format(remoteParty.getNumber())));

        ThreadFactories.create().newThread(new HangupTask(this, call, remoteParty)).start();
    }

    /**
     * A failed registration is only logged; ONCALL is reported only when registration succeeded
     * and a party is known.
     */
    public final void onRegistered(boolean registered, RemoteParty remoteParty)
    {
        LogUtil.debug(TAG, "registered [" + registered + "]");

        if (registered && remoteParty != null)
        {
            broadcast(new Action(ActionType.CM_EVENT).
                    putExtra("type", isIncoming ? "VOIP.INCOMING.ONCALL" : "VOIP.OUTGOING.ONCALL").
                    putExtra("value", StringUtils.format(remoteParty.getNumber())));
        }
    }

    public final void startRinging()
    {
        // Plays the ring-out at volume 0.1 on both channels, priority 1, normal rate; a loop count
        // of -1 repeats it until stop.
        streamId = soundPool.play(ringId, 0.1F, 0.1F, 1, -1, 1F);
    }

    public final void stopRinging()
    {
        soundPool.stop(streamId);
    }

    /**
     * Starts media like onAnswered does, but broadcasts nothing.
     */
    public final void onAccepted(final RemoteParty remoteParty)
    {
        LogUtil.debug(TAG, "accepted");

        stopRingtone(ringtone);

        final MediaStream stream = mediaStream.get();
        if (stream != null)
        {
            stream.start(remoteParty);
        }
    }

    /**
     * Stops the incoming ringtone, starts media toward the party, then announces the answer with a
     * millisecond start time.
     */
    public final void onAnswered(final RemoteParty remoteParty)
    {
        LogUtil.debug(TAG, "answered");

        stopRingtone(ringtone);

        final MediaStream stream = mediaStream.get();
        if (stream != null)
        {
            stream.start(remoteParty);
        }
        broadcast(new Event(EventType.PHONE_ANSWERED).putExtra("start", System.currentTimeMillis()));
        broadcast(new Action(ActionType.CM_EVENT).
                putExtra("type", isIncoming ? "VOIP.INCOMING.ANSWERED" : "VOIP.OUTGOING.ANSWERED").
                putExtra("value", StringUtils.format(remoteParty.getNumber())));
    }

    /**
     * The ringtone is stopped before the checks, so it stops even for a stale call.
     */
    public final void onRejected(final SipCall call, final RemoteParty remoteParty, final RejectReason reason)
    {
        LogUtil.debug(TAG, "rejected");

        stopRingtone(ringtone);

        if (activeCall.get() != call)
        {
            //Ignore handling for old call
            return;
        }

        // This is reached only when call equals the active call, so it returns only when both are
        // null.
        if (activeCall.get() == null)
        {
            //ignore state
            return;
        }

        MediaStream stream = mediaStream.get();
        if (stream != null)
        {
            stream.stop();
        }

        // compareAndSet clears the party only if it is still the current one. This makes the
        // reject events fire once: a second report for the same party finds null and broadcasts
        // nothing.
        if (this.remoteParty.compareAndSet(remoteParty, null))
        {
            // A null reason falls back to the cause text "Call Rejected".
            broadcast(new Event(EventType.PHONE_REJECTED).putExtra("cause", (reason == null) ? "Call Rejected" : reason.cause));
            broadcast(new Action(ActionType.CM_EVENT).
                    putExtra("type", "VOIP.OUTGOING.REJECTED").
                    putExtra("value", StringUtils.format(remoteParty.getNumber())));
        }
    }

    /**
     * Stores the caller so that the answer, reject, hangup and DTMF commands target it, starts the
     * ringtone and announces the call.
     */
    public final void onIncoming(final SipCall call, final RemoteParty remoteParty)
    {
        LogUtil.debug(TAG, "incoming");

        if (activeCall.get() != call)
        {
            //Ignore handling for old call
            return;
        }

        if (activeCall.get() == null)
        {
            //ignore state
            return;
        }

        // Setting the party before the broadcasts means that a command sent in response already
        // finds it.
        this.remoteParty.set(remoteParty);

        isIncoming = true;

        // getRingtone gives null when it can make no ringtone (stopRingtone allows for it too).
        if (ringtone != null)
        {
            ringtone.play();
        }

        broadcast(new Event(EventType.PHONE_INCOMING).putExtra("number", remoteParty.getNumber()));
        broadcast(new Action(ActionType.CM_EVENT).
                putExtra("type", "VOIP.INCOMING").
                putExtra("value", StringUtils.format(remoteParty.getNumber())));
    }

    /**
     * Asks the call to unregister but leaves it in activeCall; it is closed only by the next
     * register or by onDestroy.
     */
    private void unregister()
    {
        LogUtil.debug(TAG, "unregister");

        final Call call = activeCall.get();
        if (call != null)
        {
            call.unregister();
        }
    }

    /**
     * Does nothing for an empty number or when no call exists; otherwise it stores the party
     * returned by Call.dial as the current one.
     */
    private void dial(String dnis)
    {
        LogUtil.debug(TAG, "dial [DNIS:" + dnis + "]");

        if (StringUtils.isEmpty(dnis))
        {
            return;
        }

        final Call call = activeCall.get();
        if (call != null)
        {
            remoteParty.set(call.dial(dnis));
            isIncoming = false;
            broadcast(new Action(ActionType.CM_EVENT).putExtra("type", "VOIP.OUTGOING").putExtra("value", StringUtils.format(dnis)));
        }
    }

    /**
     * Applies the codec to the current call and stream only. register reads the codec from the
     * "settings" preferences, not from this value.
     */
    public static void setCodec(PhoneService phoneService, final int codecId)
    {
        LogUtil.debug(TAG, "codec [" + codecId + "]");

        final Codec codec = Codec.fromId(codecId);
        final Call call = phoneService.activeCall.get();
        if (call != null)
        {
            call.setCodec(codec.format);
        }
        final MediaStream stream = phoneService.mediaStream.get();
        if (stream != null)
        {
            stream.format = codec.format;
        }
    }

    /**
     * Updates both the stream's stored size and its player, so the player changes right away.
     */
    public static void setJitterBuffer(PhoneService phoneService, final int size)
    {
        LogUtil.debug(TAG, "jitterbuffer [" + size + "]");

        final MediaStream stream = phoneService.mediaStream.get();
        if (stream != null)
        {
            stream.jitterBuffer = size;
            stream.player.setJitterBuffer(size);
        }
    }

    /**
     * The volume is applied to the stream's recorder, and it is also stored on the stream.
     */
    public static void setVolume(PhoneService phoneService, final int volume)
    {
        LogUtil.debug(TAG, "volume [" + volume + "]");

        final MediaStream stream = phoneService.mediaStream.get();
        if (stream != null)
        {
            stream.volume = volume;
            stream.recorder.setVolume(volume);
        }
    }

    /**
     * Builds a complete new session. It reads the audio settings, picks the port, creates the
     * SipCall, publishes it and closes the old one, starts it, then creates the stream and stops
     * the old stream.
     */
    private void register(final String host, final int port, final String username, final String password, final boolean register)
    {
        LogUtil.debug(TAG, "initialise");

        // init call and media stream
        final SharedPreferences preferences = this.getSharedPreferences("settings", MODE_PRIVATE);
        // Defaults apply when a key is absent: codec GSM, jitter buffer 5, and the microphone
        // volume taken from the application's "microphone.volume" element.
        final Codec codec = Codec.fromId(preferences.getInt("codec", Codec.GSM.id));
        final int jitterBuffer = preferences.getInt("jitterbuffer", 5);
        // The default expression is evaluated on every call, even when the "microphone" preference
        // exists.
        int volume =  preferences.getInt("microphone", AudioHelper.toVolume(((FNBZone)getApplication()).getElementStore().getValue("microphone.volume")));

        final int effectivePort;
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The requested port is replaced by 4571 only when Wi-Fi is enabled and the SSID matches
        // "wmobilec" ignoring case. For example, an SSID of "\"WMOBILEC\"" loses its quotes and
        // matches.
        if (wifiManager.isWifiEnabled())
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // The SSID comes quoted when it is UTF-8 text.
            if (wifiInfo != null && "wmobilec".equalsIgnoreCase(String.valueOf(wifiInfo.getSSID()).replace("\"", "")))
            {
                effectivePort = 4571;
            }
            else
            {
                effectivePort = port;
            }
        }
        else
        {
            effectivePort = port;
        }

        // The same MediaConfig goes to both the call and the stream, which ties the stream to that
        // call's media settings.
        final MediaConfig mediaConfig = new MediaConfig();
        final Call call = new SipCall(this, host, effectivePort, username, password, mediaConfig, codec.format);

        // The new call is published before the old one is closed, so readers of activeCall never
        // see an empty slot during the swap.
        final Call unregisterCall = activeCall.getAndSet(call);
        if (unregisterCall != null)
        {
            unregisterCall.close();
        }

        // Command 100 passes true and command 102 passes false.
        call.start(register);
        // The stream is built from activeCall.get(), which is the call just set unless another
        // thread replaced it in between.
        final MediaStream newStream = AudioHelper.createStream(activeCall.get(), mediaConfig, codec.format, jitterBuffer, volume);
        final MediaStream disableStream = mediaStream.getAndSet(newStream);
        if (disableStream != null)
        {
            disableStream.stop();
        }
    }

    /**
     * A null intent is skipped. A missing or unknown command (the default is 0) matches no case
     * and does nothing. A missing "port" extra defaults to 4569.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.debug(TAG, "onStartCommand [command" + intent + "]");

        if (intent != null)
        {
            final int command = intent.getIntExtra("command", 0);

            switch (command)
            {
                case 100: // register
                    register(intent.getStringExtra("host"),
                             intent.getIntExtra("port", 4569),
                             intent.getStringExtra("username"),
                             intent.getStringExtra("password"), true);
                    break;
                case 101: // unregister
                    unregister();
                    break;
                case 103: // dial
                    dial(intent.getStringExtra("msisdn"));
                    break;
                case 107: // DTMF
                {
                    final String digit = intent.getStringExtra("digit");

                    LogUtil.debug(TAG, "DTMF [" + digit + "]");

                    final Call dtmfCall = activeCall.get();
                    if (dtmfCall != null)
                    {
                        final RemoteParty remoteParty = this.remoteParty.get();
                        if (remoteParty != null)
                        {
                            dtmfCall.sendDtmf(remoteParty, digit);
                        }
                    }
                    break;
                }
                case 104: // answer
                {
                    LogUtil.debug(TAG, "answer");

                    final Call answerCall = activeCall.get();
                    if (answerCall != null)
                    {
                        final RemoteParty remoteParty = this.remoteParty.get();
                        if (remoteParty != null)
                        {
                            answerCall.answer(remoteParty);
                        }
                    }
                    break;
                }
                case 105: // hangup
                {
                    LogUtil.debug(TAG, "hangup [" + this.remoteParty + "]");

                    soundPool.stop(streamId);
                    final Call hangupCall = activeCall.get();
                    if (hangupCall != null)
                    {
                        final RemoteParty remoteParty = this.remoteParty.get();
                        if (remoteParty != null)
                        {
                            hangupCall.hangup(remoteParty);
                        }
                    }
                    break;
                }
                case 106: // reject
                {
                    LogUtil.debug(TAG, "reject");

                    final Call rejectCall = activeCall.get();
                    if (rejectCall != null)
                    {
                        final RemoteParty remoteParty = this.remoteParty.get();
                        if (remoteParty != null)
                        {
                            // The incoming rejection is broadcast right after reject is sent,
                            // without waiting for an onRejected callback.
                            rejectCall.reject(remoteParty);
                            broadcast(new Action(ActionType.CM_EVENT).
                                    putExtra("type", "VOIP.INCOMING.REJECTED").
                                    putExtra("value", StringUtils.format(remoteParty.getNumber())));
                        }
                    }
                    break;
                }
                // register runs before dial because dial uses the call that register has just
                // installed.
                case 102: // register and dial
                {
                    String effectiveHost = intent.getStringExtra("host");
                    int effectivePort = intent.getIntExtra("port", 4569);
                    String effectiveUsername = intent.getStringExtra("username");
                    String effectivePassword = intent.getStringExtra("password");
                    String msisdn = intent.getStringExtra("msisdn");

                    // Both the static expertMode flag and the "expert_voip_enabled" preference
                    // must be true. When they are, the host, port and credentials are replaced by
                    // the fixed host, port 4569 and the saved credentials, with empty strings when
                    // none are saved.
                    if (FNBZone.expertMode)
                    {
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                        boolean enabled = preferences.getBoolean("expert_voip_enabled", false);

                        if (enabled)
                        {
                            effectiveHost = "sip.host.example";
                            effectivePort = 4569;
                            effectiveUsername = preferences.getString("expert_voip_username", "");
                            effectivePassword = preferences.getString("expert_voip_password", "");
                        }
                    }

                    register(effectiveHost, effectivePort, effectiveUsername, effectivePassword, false);
                    dial(msisdn);
                    break;
                }
            }
        }

        // The platform default decides restart behaviour; a restarted service can receive a null
        // intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        LogUtil.debug(TAG, "onStart");

        super.onStart(intent, startId);
    }

    @Override
    public void onCreate()
    {
        LogUtil.debug(TAG, "onCreate");

        super.onCreate();

        final Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(this, ringtoneUri);

        // Up to one stream at a time, with sample quality 0.
        soundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
        ringId = soundPool.load(this, R.raw.ringout, 1);

        // One receiver is registered with three filters; the single unregisterReceiver in
        // onDestroy removes all three.
        registerReceiver(receiver, new Action.Filter(ActionType.AUDIO_CODEC));
        registerReceiver(receiver, new Action.Filter(ActionType.AUDIO_JITTERBUFFER));
        registerReceiver(receiver, new Action.Filter(ActionType.AUDIO_MIC_VOLUME));
    }

    /**
     * unregister runs while the call is still in activeCall, because it reads from there. The
     * stream and call are then cleared and shut down, and PHONE_STOPPED is broadcast last.
     */
    @Override
    public void onDestroy()
    {
        LogUtil.debug(TAG, "onDestroy");

        super.onDestroy();

        unregister();
        unregisterReceiver(receiver);
        final MediaStream stream = mediaStream.getAndSet(null);
        if (stream != null)
        {
            stream.stop();
        }
        final Call call = activeCall.getAndSet(null);
        if (call != null)
        {
            call.close();
        }
        soundPool.unload(ringId);
        soundPool.release();
        broadcast(new Event(EventType.PHONE_STOPPED));
    }

    private void broadcast(Intent intent)
    {
        // setPackage limits delivery to receivers in this application's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogUtil.debug(TAG, "onBind");

        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    public static String getTag()
    {
        return TAG;
    }

    public static Ringtone getRingtone(PhoneService service)
    {
        return service.ringtone;
    }

    /**
     * Catches any Throwable, so a ringtone failure is logged and never reaches the call callbacks
     * that use this method.
     */
    public static void stopRingtone(Ringtone ringtone)
    {
        try
        {
            if (ringtone != null && ringtone.isPlaying())
            {
                ringtone.stop();
            }
        }
        catch (Throwable eCause)
        {
            LogUtil.error(TAG, "Error stopping ringtone", eCause);
        }
    }

    /**
     * These accessors return the live AtomicReference fields themselves, so callers can read or
     * swap the service's current call, stream and party.
     */
    public static AtomicReference<Call> getActiveCall(PhoneService service)
    {
        return service.activeCall;
    }

    public static AtomicReference<MediaStream> getMediaStream(PhoneService service)
    {
        return service.mediaStream;
    }

    public static AtomicReference<RemoteParty> getRemoteParty(PhoneService service)
    {
        return service.remoteParty;
    }
}

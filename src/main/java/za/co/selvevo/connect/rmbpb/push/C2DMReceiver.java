/*
 * Runs as a background service that handles cloud-to-device messaging registration, retry and
 * incoming-message intents, which PushReceiver forwards after acquiring the shared static wake
 * lock; onHandleIntent releases that lock in a finally block after each intent. Registration
 * outcomes and a retry backoff are kept in the private "C2DM" shared preferences. The backoff
 * doubles on each SERVICE_NOT_AVAILABLE error, is held between 30 seconds and 30 minutes, and
 * drives an alarm that later posts a RETRY intent. Incoming messages are flattened into a map of
 * "data." keys, optionally overlaid with RSA-decrypted form pairs, and then increment the badge,
 * show a notification and start an acknowledgement.
 */
package za.co.selvevo.connect.rmbpb.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import unnamed.AcknowledgeTask;
import za.co.selvevo.connect.itt.util.ActionType;
import unnamed.Base64Util;
import unnamed.ConfigHelper;
import unnamed.StringUtils;
import za.co.selvevo.connect.itt.util.ThreadFactories;
import unnamed.LogUtil;
import unnamed.SoundHelper;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.appwidget.BadgeCountAppWidgetProvider;
import za.co.selvevo.connect.rmbpb.gui.ZoneWelcomeActivity;
import za.co.selvevo.connect.rmbpb.util.Action;

public class C2DMReceiver extends IntentService {

	private static final String logTag = C2DMReceiver.class.getSimpleName();
	
	/**
	 * The greedy group runs from the first non-whitespace character to the end, so trailing
	 * whitespace stays in group(1); the later trim() removes it. For example "  hi  " matches with
	 * group "hi  " and ends as "hi". An all-whitespace string does not match and is only trimmed.
	 */
	private static final Pattern whitespacePattern = Pattern.compile("^\\s*(\\S.*)\\s*$", Pattern.MULTILINE | Pattern.DOTALL);
	/**
	 * One lock shared by all intents: acquireWakeLockAndStart creates it once and acquires it, and
	 * onHandleIntent releases it after each intent.
	 */
	private static PowerManager.WakeLock wakeLock;

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Returns an empty string if registration never succeeded or was cleared by an error or an
	 * unregistration.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences("C2DM", Context.MODE_PRIVATE).getString("C2DM.registration", "");
	}

	/**
	 * The key bytes are read as an RSA PKCS#8 private key. The ciphertext is cut into chunks of
	 * the cipher's block size, and the cipher is re-initialised for each chunk so every chunk is
	 * decrypted as its own PKCS#1 block; the plaintexts are then joined. For a 512-byte source and
	 * a 256-byte block size, doFinal runs twice. Any failure is logged and null is returned. The
	 * bytes become a String in the platform default charset.
	 */
	private static String decrypt(Context context, byte[] source) {
		LogUtil.verbose(logTag, "decrypt");

		String target = null;
		try {
			final byte[] keyBytes = ConfigHelper.getInstance(context).getPrivateKeyBytes(context);

			final PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(keyBytes);
			final PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(pkcs8);

			final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int remaining = source.length;
			for (int offset = 0; remaining > 0;) {
				cipher.init(Cipher.DECRYPT_MODE, privateKey);

				final int blockSize = Math.min(remaining, cipher.getBlockSize());
				cipher.update(source, offset, blockSize);
				final byte[] decr = cipher.doFinal();
				baos.write(decr);

				offset += blockSize;
				remaining -= blockSize;
			}

			target = new String(baos.toByteArray());

		} catch (Throwable t) {
			LogUtil.error(logTag, "Error decrypting message [" + t + "]");
		}

		return target;
	}

	/**
	 * The backoff is saved, and clamped, before the request is sent, so a later RETRY or error
	 * reads the current value. The "app" pending-intent extra and the "sender" extra go to the
	 * registration service.
	 */
	public static void register(Context context, long backoff) {
		LogUtil.debug(logTag, "register");

		try {
			saveBackoff(context, backoff);

			context.startService(new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf")
					.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0)).putExtra("sender", "push-sender@example.com"));

		} catch (Throwable t) {
			LogUtil.error(logTag, "Unable to register for C2DM [" + t + "]");
		}
	}

	public static void acquireWakeLockAndStart(Context context, Intent intent) {
		LogUtil.debug(logTag, "runIntentInService [" + intent + "][" + C2DMReceiver.class.getName() + "]");

		if (wakeLock == null) {
			wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "APP-C2DM");
		}

		/*
		 * Keep the device awake until the intent service has handled the
		 * intent.
		 */
		wakeLock.acquire();
		// Redirects the broadcast intent to this service while keeping its action and extras,
		// which onHandleIntent uses for dispatch.
		intent.setClassName(context, C2DMReceiver.class.getName());
		context.startService(intent);
	}

	public C2DMReceiver() {
		super(logTag);
	}

	@Override
	public void onCreate() {
		LogUtil.debug(logTag, "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtil.debug(logTag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		LogUtil.debug(logTag, "onHandleIntent [" + intent + "]");

		try {
			Context context = getApplicationContext();

			// Dispatches on the action. Any other action does nothing here, but the wake lock is
			// still released.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(context, intent);

			} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				handleMessage(context, intent);

			} else if (intent.getAction().equals("com.google.android.c2dm.intent.RETRY")) {
				register(context, getBackoff(context));
			}

		} finally {
			// The lock is released even when a handler throws, so one failed intent does not keep
			// the device awake.
			releaseWakeLock(wakeLock);
		}
	}

	private static void putPreference(Context context, final String key, final String value) {
		context.getSharedPreferences("C2DM", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * An error clears the stored registration and broadcasts CM_GCM_UNREGISTERED, but only
	 * SERVICE_NOT_AVAILABLE schedules a retry. Success or unregistration resets the backoff to its
	 * minimum.
	 */
	private void handleRegistration(Context context, Intent intent) {
		LogUtil.debug(logTag, "handleRegistration");

		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		LogUtil.debug(logTag, "handleRegistration/1 [" + registrationId + "][" + error + "][" + unregistered + "]");

		if (error != null) {
			handleUnregistered(context);

			LogUtil.error(logTag, "Registration error " + error);
			LogUtil.error(logTag, "onError [" + error + "]");

			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				long backoff = getBackoff(context);
				LogUtil.debug(logTag, "Scheduling registration retry, backoff = " + backoff);

				// With the default backoff of 30000 ms, the RETRY broadcast fires 30 s from now
				// and 60000 is saved. Later errors give 120000, 240000 and so on, up to the
				// 1800000 cap.
				final PendingIntent retryIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.google.android.c2dm.intent.RETRY"), 0);

				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
						+ backoff, retryIntent);

				saveBackoff(context, backoff * 2);
			}

		} else {
			/*
			 * Reset the backoff
			 */
			saveBackoff(context, 0);

			if (unregistered != null) {
				LogUtil.debug(logTag, "onUnregistered");
				handleUnregistered(context);

			} else {
				try {
					LogUtil.debug(logTag, "onRegistered [" + registrationId + "]");

					// A null or empty id is stored as "", which matches what getRegistrationId
					// returns when unregistered.
					putPreference(context, "C2DM.registration", StringUtils.isEmpty(registrationId) ? "" : registrationId);

					context.sendBroadcast(new Action(ActionType.CM_GCM_REGISTERED).putExtra("registration", registrationId));

				} catch (Throwable t) {
					LogUtil.error(logTag, "Registration error " + t.getMessage());
				}
			}
		}
	}

	/**
	 * Defaults to 30000 ms when no backoff has been saved.
	 */
	private static long getBackoff(Context context) {
		return context.getSharedPreferences("C2DM", Context.MODE_PRIVATE).getLong("C2DM.backoff", 30000);
	}

	private static void handleUnregistered(Context context) {
		putPreference(context, "C2DM.registration", "");
		context.sendBroadcast(new Action(ActionType.CM_GCM_UNREGISTERED));
	}

	private static void saveBackoff(Context context, long backoff) {
		// Clamps to the range 30000 to 1800000 ms, so 0 becomes 30000 and 3600000 becomes 1800000.
		backoff = Math.max(Math.min(backoff, 30 * 60 * 1000), 30000);

		context.getSharedPreferences("C2DM", Context.MODE_PRIVATE).edit().putLong("C2DM.backoff", backoff).commit();
	}

	/**
	 * Plain extras are copied under "data." keys. A missing extra still creates its key, with a
	 * null value.
	 */
	private void handleMessage(Context context, Intent intent) {
		LogUtil.debug(logTag, "onMessage [" + intent + "][" + context + "]");

		final Bundle extras = intent.getExtras();
		final Map<String, String> data = new HashMap<String, String>();

		final boolean encrypted = "true".equals(extras.getString("encrypted"));
		data.put("data.notification", extras.getString("notification"));
		data.put("data.action", extras.getString("action"));
		data.put("data.display", extras.getString("display"));
		data.put("data.uiid", extras.getString("uiid"));
		data.put("data.parent", extras.getString("parent"));
		data.put("data.sound", extras.getString("sound"));
		data.put("data.vibrate", extras.getString("vibrate"));
		data.put("data.autocancel", extras.getString("autocancel"));
		data.put("data.acknowledge", extras.getString("acknowledge"));

		if (encrypted) {
			try {
				final String message = decrypt(context, Base64Util.decode(extras.getString("message")));

				if (message != null) {
					// The decrypted text is read as "k=v&k2=v2". Each key and value is
					// URL-decoded, and a pair with no "=" gets an empty value. Decrypted keys
					// overwrite the plain extras, so "data.display=Hi" replaces the display extra.
					for (String keyValuePair : message.split("\\&")) {
						String[] items = keyValuePair.split("=");

						if (items.length > 0) {
							String key = URLDecoder.decode(items[0], "UTF-8");
							String value = "";
							if (items.length > 1) {
								value = URLDecoder.decode(items[1], "UTF-8");
							}

							data.put(key, value);
						}
					}
				}

			} catch (Throwable t) {
				// A decryption failure is only logged, and the message carries on with the plain
				// extras.
				LogUtil.debug(logTag, "Error decrypting message [" + t + "]");
			}
		}

		@SuppressWarnings("unused")
		final String notification = data.get("data.notification");

		final String action = data.get("data.action");
		final String display = data.get("data.display");
		final String uiid = data.get("data.uiid");
		final String parent = data.get("data.parent");
		final String sound = data.get("data.sound");
		@SuppressWarnings("unused")
		final String acknowledge = data.get("data.acknowledge");

		// Vibration needs exactly "true". Auto-cancel stays on unless the value is exactly
		// "false", so a missing value means auto-cancel.
		final boolean vibrate = "true".equals(data.get("data.vibrate"));
		final boolean autoCancel = !("false".equals(data.get("data.autocancel")));

		// The badge count goes up for every message, whatever its action.
		BadgeCountAppWidgetProvider.sendIncrementBroadcast(context);

		if ("DISPLAY".equals(action)) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			showNotification(context, display, sound, vibrate, autoCancel, pendingIntent);
		}

		if ("ACTION".equals(action)) {
			@SuppressWarnings("unused")
			Intent launchIntent = new Intent(this, ZoneWelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("type", "notification").putExtra("uiid", uiid).putExtra("parent", parent);

		}

		// A tap opens ZoneWelcomeActivity with uiid and parent. Request code 0 with
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same code.
		if ("DISPLAY_AND_ACTION".equals(action)) {
			Intent launchIntent = new Intent(this, ZoneWelcomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("type", "notification").putExtra("uiid", uiid).putExtra("parent", parent);

			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			showNotification(context, display, sound, vibrate, autoCancel, pendingIntent);
		}

		/*
		 * Acknowledge the message if the payload carries an acknowledge value
		 */
		if (data.containsKey("data.acknowledge")) {
			String messageId = data.get("data.acknowledge");
			LogUtil.debug(logTag, "acknowledge [" + messageId + "]");

			if (!StringUtils.isEmpty(messageId)) {
				Runnable runnable = new AcknowledgeTask(this, messageId);
				// The acknowledgement runs on its own thread from ThreadFactories, so the service
				// does not wait for it.
				ThreadFactories.create().newThread(runnable).start();
			}
		}
	}

	/**
	 * The text is normalised, and each run of literal backslash-n sequences becomes one space; for
	 * example "\n\nHi" becomes " Hi", which the pattern and trim then turn into "Hi". The fixed id
	 * NOTIFY means each new notification replaces the last one.
	 */
	private void showNotification(Context context, String message, String sound, boolean vibrate, boolean autoCancel, PendingIntent pendingIntent) {
		LogUtil.debug(logTag, "notification [" + message + "]");

		message = StringUtils.normalize(message);
		message = message.replaceAll("\\\\n+", " "); // Replace escaped \n sequences with spaces

		final int NOTIFY = R.string.notification;
		final Matcher matcher = whitespacePattern.matcher(message);
		message = (matcher.matches() ? matcher.group(1) : message).trim();

		final Notification notification = new Notification(R.drawable.offline, message, System.currentTimeMillis());
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final Uri uri = SoundHelper.getSoundUri(context, sound);

		/*
		 * Update the notification.
		 */
		notification.setLatestEventInfo(this, getText(R.string.notification), message, pendingIntent);

		if (uri != null) {
			notification.sound = uri;
		}

		if (vibrate) {
			// Follows Android's vibration pattern: wait 200 ms, then vibrate for 400 ms.
			notification.vibrate = new long[] { 200, 400 };
		}

		if (autoCancel) {
			// Sets the flags outright, so auto-cancel is the only flag set here.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}

		notificationManager.notify(NOTIFY, notification);
	}

	/**
	 * A release that throws, for example on a lock that is not held, is logged rather than passed
	 * up, so onHandleIntent's finally block cannot fail.
	 */
	private static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
		if (wakeLock != null) {
			try {
				wakeLock.release();

			} catch (Throwable t) {
				LogUtil.error(logTag, "Error releasing wakelock [" + t + "]");
			}
		}
	}

	/**
	 * Closes the stream if it is non-null, and logs any error instead of throwing it.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();

			} catch (Throwable t) {
				LogUtil.error(logTag, "Error closing I/O stream [" + t + "]");
			}
		}
	}

	/**
	 * Disconnects the connection if it is non-null, and logs any error instead of throwing it.
	 */
	public static void disconnectQuietly(HttpURLConnection httpURLConnection) {
		if (httpURLConnection != null) {
			try {
				httpURLConnection.disconnect();

			} catch (Throwable t) {
				LogUtil.error(logTag, "Error closing HTTP connection [" + t + "]");
			}
		}
	}

}

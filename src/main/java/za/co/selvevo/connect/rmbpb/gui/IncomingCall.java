package za.co.selvevo.connect.rmbpb.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import za.co.selvevo.connect.itt.util.DialogFactory;
import unnamed.IncomingCallReceiver;
import unnamed.LogUtil;
import za.co.selvevo.connect.itt.util.EventType;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.rmbpb.util.Event;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

/**
 * Screen shown to the user for an incoming call.
 */
public class IncomingCall extends Activity {

	/**
	 * Used for logging.
	 */
	private static final String TAG = IncomingCall.class.getSimpleName();

	/**
	 * The phone number.
	 */
	private String number;

	/**
	 * The phone hangup broadcast receiver.
	 */
	private BroadcastReceiver hangupReceiver = new IncomingCallReceiver(this);

	/**
	 * @return the tag
	 */
	public static String getTag() {
		return TAG;
	}

	/**
	 * Closes the activity once the call has been hung up.
	 *
	 * @param activity The {@link Activity}.
	 */
	public static void hangUp(final IncomingCall activity) {
		// Finishes the given activity.
		LogUtil.debug(TAG, "hungup");

		activity.finish();
	}

	/**
	 * Disables the back key.
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Triggered when buttons are pressed.
	 *
	 * @param view The visible {@link View}.
	 */
	public void onClick(final View view) {
		LogUtil.debug(TAG, "onClick");

		switch (view.getId()) {

			case R.id.reject:
				LogUtil.debug(TAG, "reject");

				try {
					// The one-shot intent asks PhoneService to run command 106. If sending fails,
					// the error is only logged.
					final PendingIntent sender = PendingIntent.getService(this, 105, new Intent(this, PhoneService.class).putExtra("command", 106), PendingIntent.FLAG_ONE_SHOT);
					sender.send();
				} catch (Throwable t) {
					LogUtil.error(TAG, "Error hanging up call [" + t + "]");
				}

				// The screen closes whether or not the hang-up request was delivered.
				finish();
				break;

			case R.id.answer:
				LogUtil.debug(TAG, "answer");

				// The call view receives the empty template. The caller's number is sent under
				// both "number" and "callnumber".
				startActivity(new Intent(this, TemplateCallViewActivity.class).putExtra("template", Template.EMPTY).putExtra("command", "answer").putExtra("number", number).putExtra("callnumber", number));
				finish();
				break;
		}
	}

	/**
	 * Creates the basic view scaffolding.
	 *
	 * @param savedInstanceState The {@link Bundle} instance state.
	 * @see Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreate");

		// Locks the screen to portrait before the activity is created.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, or the platform throws.
		// setFeatureInt below comes after the content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zone_template_call_incoming);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copying the current attributes keeps everything except the pixel format.
		params.copyFrom(getWindow().getAttributes());
		params.format = PixelFormat.RGBA_8888;

		getWindow().setAttributes(params);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		getWindow().setBackgroundDrawableResource(R.drawable.background_page);

		final TextView label = (TextView) findViewById(R.id.title);
		// Keeps the number for the answer button; it is null when the intent has no "number"
		// extra.
		label.setText(number = getIntent().getStringExtra("number"));

		// Registered once here and unregistered in onDestroy. Registering in another callback
		// would break that pairing, and unregistering an unregistered receiver throws.
		registerReceiver(hangupReceiver, new Event.Filter(EventType.PHONE_HUNGUP));
	}

	/**
	 * Creates an application dialog.
	 *
	 * @param id The specific dialog id.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		LogUtil.debug(TAG, "onCreateDialog [" + id + "]");

		return DialogFactory.createDialog(this, id);
	}

	/**
	 * Sets up the view menu.
	 *
	 * @param menu The {@link Menu}.
	 * @return true for the menu to be displayed.
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		LogUtil.debug(TAG, "onCreateOptionsMenu");

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.call, menu);

		return true;
	}

	/**
	 * Destroys the current view.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LogUtil.debug(TAG, "onDestroy");

		super.onDestroy();

		unregisterReceiver(hangupReceiver);
	}

	/**
	 * Starts the activity with a fade transition.
	 *
	 * @param intent The {@link Intent}.
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(final Intent intent) {
		super.startActivity(intent);
		// The fade applies to every activity started from this screen, including the call view on
		// answer.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

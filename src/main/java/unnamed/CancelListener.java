/*
 * Finishes the given activity when its dialog is cancelled, for example by the back key.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;


/**
 * The user gave up waiting for the connection: the screen closes.
 */
public class CancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	public CancelListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}

/*
 * A cancelable alert titled "Offline" that shows the message it is given.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that the connection is lost while it is made again.
 */
public class OfflineDialog extends AlertDialog {

	public OfflineDialog(final Activity activity, final String message) {
		super(activity);
		setTitle("Offline");
		setMessage(message);
		setCancelable(true);
	}
}

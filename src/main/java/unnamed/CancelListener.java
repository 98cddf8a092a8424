package unnamed;

import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * The user gave up waiting for the connection: the screen closes.
 */
public class CancelListener implements DialogInterface.OnCancelListener {

	private final ZoneActivity activity;

	public CancelListener(final ZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}

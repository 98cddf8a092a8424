package unnamed;

import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * Frees the slot of the offline dialog, so that the next loss shows one again.
 */
public class DismissListener implements DialogInterface.OnDismissListener {

	private final ZoneActivity activity;

	public DismissListener(final ZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		LogUtil.debug(ZoneActivity.getLogTag(), "offline/dismissed [" + activity + "]");
		ZoneActivity.activeDialog.compareAndSet(dialog, null);
	}
}

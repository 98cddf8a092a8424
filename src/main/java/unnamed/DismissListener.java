/*
 * Clears the shared dialog slot of both screen kinds only where it still holds this dialog.
 * compareAndSet leaves a newer dialog in place, so a late dismiss of an old dialog cannot free the
 * current one's slot.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.ZoneMapActivity;

/**
 * Frees the slot of the offline dialog, so that the next loss shows one again.
 */
public class DismissListener implements DialogInterface.OnDismissListener {

	private final Activity activity;

	public DismissListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		LogUtil.debug(ZoneActivity.getLogTag(), "offline/dismissed [" + activity + "]");
		ZoneActivity.activeDialog.compareAndSet(dialog, null);
		ZoneMapActivity.dialogRef.compareAndSet(dialog, null);
	}
}

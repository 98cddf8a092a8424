/*
 * Holds prepared layout params for the call screen. run sets them as the window's attributes, so
 * the caller builds the dim or lit values before the task runs.
 */
package unnamed;

import android.view.WindowManager;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * Puts the dimmed or lit window attributes on the call screen.
 */
public class DimTask implements Runnable {

	private final TemplateCallViewActivity activity;

	private final WindowManager.LayoutParams params;

	public DimTask(final TemplateCallViewActivity activity, final WindowManager.LayoutParams params) {
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		activity.getWindow().setAttributes(params);
	}
}

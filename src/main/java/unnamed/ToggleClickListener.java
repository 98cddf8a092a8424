package unnamed;

import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;

/**
 * The toggle beside the recipient bubbles: flips it, and the flip's end opens or folds the rows.
 */
public class ToggleClickListener implements View.OnClickListener {

	private final TemplateSMSComposeActivity activity;

	public ToggleClickListener(final TemplateSMSComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		TemplateSMSComposeActivity.animateToggle(activity);
	}
}

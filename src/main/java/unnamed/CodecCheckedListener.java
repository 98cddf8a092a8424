/*
 * Passes the settings screen's checked codec button to TemplateSettingsViewActivity.setCodec.
 */
package unnamed;

import android.widget.RadioGroup;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSettingsViewActivity;

/**
 * The codec choices: the checked button (its id is the codec's label) becomes the call codec.
 */
public class CodecCheckedListener implements RadioGroup.OnCheckedChangeListener {

	private final TemplateSettingsViewActivity activity;

	public CodecCheckedListener(final TemplateSettingsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// checkedId goes through unchanged, so each button's view id must be the codec's label
		// resource id; -1 arrives when the check is cleared.
		TemplateSettingsViewActivity.setCodec(activity, checkedId);
	}
}

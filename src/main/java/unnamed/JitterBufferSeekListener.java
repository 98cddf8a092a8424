/*
 * Applies the jitter buffer slider's position to the settings screen.
 */
package unnamed;

import android.widget.SeekBar;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSettingsViewActivity;

/**
 * The jitter buffer slider: the position the user lets go at becomes the call's jitter buffer.
 */
public class JitterBufferSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final TemplateSettingsViewActivity activity;

	public JitterBufferSeekListener(final TemplateSettingsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// The slider's progress value is passed as it stands, with no scaling here.
		TemplateSettingsViewActivity.setJitterBuffer(activity, seekBar.getProgress());
	}
}

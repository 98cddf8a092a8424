/*
 * Ties a seek bar to the call's microphone level: live changes go to setVolume, and the final
 * level goes to saveMicrophone.
 */
package unnamed;

import android.widget.SeekBar;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;

/**
 * The microphone slider: each move sets the level of the call, and the level the user lets go at
 * is kept for the next calls.
 */
public class SignalSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final TemplateCallViewActivity activity;

	private final SeekBar slider;

	public SignalSeekBarListener(final TemplateCallViewActivity activity, final SeekBar slider) {
		this.activity = activity;
		this.slider = slider;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// fromUser is not checked, so progress set from code also reaches setVolume.
		TemplateCallViewActivity.setVolume(activity, progress);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// Reads the slider given at construction rather than the callback's seekBar.
		TemplateCallViewActivity.saveMicrophone(activity, slider.getProgress());
	}
}

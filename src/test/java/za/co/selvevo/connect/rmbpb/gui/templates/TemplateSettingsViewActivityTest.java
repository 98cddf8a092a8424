/*
 * Tests the call settings screen. Choosing a codec, or letting go of the jitter slider, broadcasts
 * the value and stores it in the settings preferences. Reset restores GSM and a jitter value of 5,
 * and resuming does not add the codec buttons twice. The intent is built by hand, with the parsed
 * template under the template extra. lastBroadcast returns the most recent intent for an action,
 * so a later change overrides an earlier one.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Codec;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateSettingsViewActivityTest {

	private FNBZone zone;

	/**
	 * Kept so a test can drive further lifecycle steps after setup, such as pause and resume.
	 */
	private ActivityController<TemplateSettingsViewActivity> controller;

	@Before
	public void setUp() throws Exception {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		final Intent intent = new Intent(zone, TemplateSettingsViewActivity.class)
				.putExtra("template", TemplateTest.parse("<ui id='settings' template='ui.templates.settings.view'><title text='Call settings'/></ui>"));
		controller = Robolectric.buildActivity(TemplateSettingsViewActivity.class, intent).setup();
	}

	private Intent lastBroadcast(final ActionType action) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent found = null;
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			// found is overwritten on each match, so the last matching broadcast wins, and it
			// stays null if there is none.
			found = ActionType.getAction(action).equals(intent.getAction()) ? intent : found;
		}
		return found;
	}

	@Test
	public void aChosenCodecGoesToThePhoneServiceAndIsKept() {
		final TemplateSettingsViewActivity activity = controller.get();
		((RadioButton) activity.findViewById(Codec.ALAW.labelResId)).performClick();

		assertEquals(Codec.ALAW.value, lastBroadcast(ActionType.AUDIO_CODEC).getIntExtra("codec", -1));
		// The value is also kept in the settings preferences under codec and is read back here as
		// an int.
		assertEquals(Codec.ALAW.value, zone.getSharedPreferences("settings", 0).getInt("codec", -1));
	}

	@Test
	public void theJitterBufferIsSetWhereTheSliderIsLetGo() {
		final SeekBar slider = (SeekBar) controller.get().findViewById(R.id.slider);
		// The slider starts at 5, the same value that reset restores.
		assertEquals(5, slider.getProgress());
		slider.setProgress(8);
		// No real touch happens, so the stop-tracking callback that applies the value is called
		// directly on the registered listener.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);

		assertEquals(8, lastBroadcast(ActionType.AUDIO_JITTERBUFFER).getIntExtra("jitterbuffer", -1));
		assertEquals(8, zone.getSharedPreferences("settings", 0).getInt("jitterbuffer", -1));
	}

	@Test
	public void resetGoesBackToGsmAndFive() {
		final TemplateSettingsViewActivity activity = controller.get();
		((RadioButton) activity.findViewById(Codec.G729.labelResId)).performClick();
		activity.findViewById(R.id.reset).performClick();

		// The last codec broadcast after reset carries GSM, overriding the earlier G729 choice.
		assertEquals(Codec.GSM.value, lastBroadcast(ActionType.AUDIO_CODEC).getIntExtra("codec", -1));
		assertEquals(5, lastBroadcast(ActionType.AUDIO_JITTERBUFFER).getIntExtra("jitterbuffer", -1));
		assertTrue(((RadioButton) activity.findViewById(Codec.GSM.labelResId)).isChecked());
	}

	@Test
	public void aResumedScreenShowsEachCodecOnce() {
		// Pause then resume; if resuming rebuilt the buttons without clearing them, the group
		// would hold more than one button per codec.
		controller.pause().resume();

		final RadioGroup codecs = (RadioGroup) controller.get().findViewById(R.id.codecs);
		assertEquals(Codec.values().length, codecs.getChildCount());
	}
}

/*
 * Routes audio-setting broadcasts to the phone service by action name; any other action is
 * ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

/**
 * Hands the call settings the screens announce (codec, jitter buffer, microphone level) to the
 * phone service.
 */
public class PhoneReceiver extends BroadcastReceiver {

	private final PhoneService service;

	public PhoneReceiver(final PhoneService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// When the extra is missing, the GSM codec's id is used.
		if (ActionType.getAction(ActionType.AUDIO_CODEC).equals(action)) {
			PhoneService.setCodec(service, intent.getIntExtra("codec", Codec.GSM.id));
		} else if (ActionType.getAction(ActionType.AUDIO_JITTERBUFFER).equals(action)) {
			// When the extra is missing, a jitter buffer of 5 is used, the middle of the 0 to 10
			// range.
			PhoneService.setJitterBuffer(service, intent.getIntExtra("jitterbuffer", 5));
		} else if (ActionType.getAction(ActionType.AUDIO_MIC_VOLUME).equals(action)) {
			// When the extra is missing, the level falls back to whatever AudioHelper.toVolume
			// returns for null.
			PhoneService.setVolume(service, intent.getIntExtra("level", AudioHelper.toVolume(null)));
		}
	}
}

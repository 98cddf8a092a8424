/*
 * Runs against the phone service's shared call state. The call and remote party it was made for
 * decide how much it may undo.
 */
package unnamed;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.util.Event;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

/**
 * Ends a call on the phone: stops the ringtone and the call's audio, forgets the other end and
 * tells the screens (PHONE_HUNGUP). Calls of an account no longer active are left alone.
 */
public class HangupTask implements Runnable {

	private final PhoneService service;

	private final SipCall call;

	private final RemoteParty remoteParty;

	public HangupTask(final PhoneService service, final SipCall call, final RemoteParty remoteParty) {
		this.service = service;
		this.call = call;
		this.remoteParty = remoteParty;
	}

	@Override
	public void run() {
		LogUtil.debug(PhoneService.getTag(), "hangup [" + remoteParty + "]");

		PhoneService.stopRingtone(PhoneService.getRingtone(service));
		// The ringtone stops for any hangup, but the audio and party are only touched when this
		// task's call is still the active one (same reference).
		if (PhoneService.getActiveCall(service).get() != call) {
			return;
		}
		final MediaStream stream = PhoneService.getMediaStream(service).get();
		if (stream != null) {
			stream.stop();
		}
		// compareAndSet clears the party only if it is still this task's party, so for one party
		// PHONE_HUNGUP goes out at most once, even if two hangups run.
		if (PhoneService.getRemoteParty(service).compareAndSet(remoteParty, null)) {
			// setPackage limits the broadcast to this app's own receivers.
			service.sendBroadcast(new Event(EventType.PHONE_HUNGUP).setPackage(service.getPackageName()));
		}
	}
}

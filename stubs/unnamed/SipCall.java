/*
 * STAND-IN, not the real thing. The real SipCall is the app's VoIP signalling client (IAX2-like,
 * over UDP to the VoIP server), which cannot be had here. This stand-in opens no socket and sends
 * nothing: it only calls PhoneService back, on the main thread, in the order a call on the real
 * server would progress, so that PhoneService's own code runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import za.co.selvevo.connect.rmbpb.voip.PhoneService;

public class SipCall implements Call {

	private final PhoneService service;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public SipCall(final PhoneService service, final String host, final int port, final String username, final String password,
			final MediaConfig config, final int format) {
		this.service = service;
	}

	/**
	 * Registering: accepted at once, with no lag measured.
	 */
	@Override
	public void start(final boolean register) {
		if (register) {
			handler.post(() -> {
				service.onRegistered(true, null);
				service.reportLatency(0);
			});
		}
	}

	@Override
	public void unregister() {
		handler.post(() -> service.onRegistered(false, null));
	}

	/**
	 * Dialling: the server takes the call, the other end rings and answers.
	 */
	@Override
	public RemoteParty dial(final String dnis) {
		final RemoteParty remoteParty = new RemoteParty(dnis);
		handler.post(() -> {
			service.onRegistered(true, remoteParty);
			service.onAccepted(remoteParty);
			service.startRinging();
		});
		handler.post(() -> {
			service.stopRinging();
			service.onAnswered(remoteParty);
		});
		return remoteParty;
	}

	@Override
	public void answer(final RemoteParty remoteParty) {
		handler.post(() -> service.onAnswered(remoteParty));
	}

	@Override
	public void hangup(final RemoteParty remoteParty) {
		handler.post(() -> service.onHungup(this, remoteParty));
	}

	@Override
	public void reject(final RemoteParty remoteParty) {
		handler.post(() -> service.onHungup(this, remoteParty));
	}

	@Override
	public void sendDtmf(final RemoteParty remoteParty, final String digit) {
	}

	@Override
	public void setCodec(final int format) {
	}

	@Override
	public void close() {
	}
}

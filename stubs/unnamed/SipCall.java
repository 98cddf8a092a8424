/*
 * STAND-IN, not the real thing. The real SipCall is the app's VoIP signalling client (IAX2-like,
 * over UDP to the VoIP server), which cannot be had here. This stand-in talks to the stand-in VoIP
 * server (stubs/voip/VoipServer.java, whose top gives the plain line protocol) over TCP at the
 * given host and port, as the given user with the given password: it registers, dials, answers,
 * rejects and hangs up calls, sends DTMF digits, and reports the round trip of one PING as the
 * latency. It carries no audio. Its socket I/O runs on threads of its own; it calls PhoneService
 * back on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.selvevo.connect.itt.util.ThreadFactories;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

public class SipCall implements Call {

	private static final String TAG = SipCall.class.getSimpleName();

	private final PhoneService service;

	private final String host;

	private final int port;

	private final String username;

	private final String password;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Socket socket = new Socket();

	/**
	 * Connects, then writes the lines in the order they are sent.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	/**
	 * When the PING went, by System.nanoTime().
	 */
	private volatile long pinged;

	/**
	 * The other end of the call in progress, or of the last one (main thread only).
	 */
	private RemoteParty party;

	public SipCall(final PhoneService service, final String host, final int port, final String username, final String password,
			final MediaConfig config, final int format) {
		this.service = service;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	/**
	 * Connects and times a PING; registers too to take calls.
	 */
	@Override
	public void start(final boolean register) {
		writer.execute(() -> {
			try {
				socket.connect(new InetSocketAddress(host, port));
				ThreadFactories.create().newThread(this::read).start();
			} catch (IOException e) {
				LogUtil.error(TAG, "Error connecting [" + host + ":" + port + "]", e);
			}
			pinged = System.nanoTime();
		});
		send("PING");
		if (register) {
			send("REGISTER " + username + " " + password);
		}
	}

	@Override
	public void unregister() {
		send("UNREGISTER");
	}

	@Override
	public RemoteParty dial(final String dnis) {
		party = new RemoteParty(dnis);
		send("DIAL " + username + " " + password + " " + dnis);
		return party;
	}

	@Override
	public void answer(final RemoteParty remoteParty) {
		send("ANSWER");
	}

	@Override
	public void hangup(final RemoteParty remoteParty) {
		send("HANGUP");
		handler.post(() -> service.onHungup(this, remoteParty));
	}

	@Override
	public void reject(final RemoteParty remoteParty) {
		send("REJECT");
	}

	@Override
	public void sendDtmf(final RemoteParty remoteParty, final String digit) {
		send("DTMF " + digit);
	}

	@Override
	public void setCodec(final int format) {
	}

	@Override
	public void close() {
		writer.execute(() -> {
			try {
				socket.close();
			} catch (IOException e) {
				LogUtil.error(TAG, "Error closing", e);
			}
		});
		writer.shutdown();
	}

	private void send(final String line) {
		writer.execute(() -> {
			try {
				socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				LogUtil.error(TAG, "Error sending [" + line.split(" ")[0] + "]", e);
			}
		});
	}

	/**
	 * Hands each line the server sends to the main thread, until the connection ends.
	 */
	private void read() {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				final String[] words = line.split(" ", 2);
				final long received = System.nanoTime();
				handler.post(() -> receive(words[0], words.length > 1 ? words[1] : "", received));
			}
		} catch (IOException closed) {
			// close() ended the session.
		}
	}

	/**
	 * @param received When the line came, by System.nanoTime(): a PONG's round trip is reported in
	 *            whole ms, rounded up.
	 */
	private void receive(final String word, final String rest, final long received) {
		if ("PONG".equals(word)) {
			service.reportLatency((int) ((received - pinged + 999999) / 1000000));
		} else if ("REGISTERED".equals(word)) {
			service.onRegistered(true, null);
		} else if ("REFUSED".equals(word) || "UNREGISTERED".equals(word)) {
			service.onRegistered(false, null);
		} else if ("RINGING".equals(word)) {
			service.onRegistered(true, party);
			service.onAccepted(party);
			service.startRinging();
		} else if ("ANSWERED".equals(word)) {
			service.stopRinging();
			service.onAnswered(party);
		} else if ("REJECTED".equals(word)) {
			service.onRejected(this, party, new RejectReason(rest));
		} else if ("INCOMING".equals(word)) {
			party = new RemoteParty(rest);
			service.onIncoming(this, party);
		} else if ("HANGUP".equals(word)) {
			service.onHungup(this, party);
		}
	}
}

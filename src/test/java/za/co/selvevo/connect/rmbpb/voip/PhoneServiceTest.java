package za.co.selvevo.connect.rmbpb.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.Codec;
import unnamed.MediaStream;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.util.Action;

@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final ServiceController<PhoneService> controller = Robolectric.buildService(PhoneService.class).create();

	private void command(final Intent intent) {
		controller.withIntent(intent).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's broadcasts so far, in order: actions and CM_EVENT types. */
	private List<String> broadcasts() {
		final List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().contains(".event.cm.")) {
				// Connection events of CM threads that earlier tests started.
				continue;
			}
			sent.add(ActionType.getAction(ActionType.CM_EVENT).equals(intent.getAction())
					? intent.getStringExtra("type") + "=" + intent.getStringExtra("value") : intent.getAction());
		}
		return sent;
	}

	@Test
	public void dialsAnswersAndHangsUp() throws Exception {
		command(new Intent(app, PhoneService.class).putExtra("command", 102).putExtra("host", "127.0.0.1").putExtra("port", 4569)
				.putExtra("username", "0821234567").putExtra("password", "secret").putExtra("msisdn", "011 555 0100"));

		assertEquals(List.of("VOIP.OUTGOING=0115550100", "VOIP.OUTGOING.ONCALL=0115550100", EventType.PHONE_ANSWERED.eventName,
				"VOIP.OUTGOING.ANSWERED=0115550100"), broadcasts());
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			assertTrue(!EventType.PHONE_ANSWERED.eventName.equals(intent.getAction()) || intent.getLongExtra("start", 0) > 0);
		}

		command(new Intent(app, PhoneService.class).putExtra("command", 105));
		for (int i = 0; i < 100 && !broadcasts().contains(EventType.PHONE_HUNGUP.eventName); i++) {
			Thread.sleep(20);
		}
		assertEquals(List.of("VOIP.OUTGOING.HANGUP=0115550100", EventType.PHONE_HUNGUP.eventName), broadcasts().subList(4, 6));
		assertEquals(null, PhoneService.getRemoteParty(controller.get()).get());
	}

	@Test
	public void takesTheSettingsTheScreensAnnounce() {
		command(new Intent(app, PhoneService.class).putExtra("command", 100).putExtra("host", "127.0.0.1").putExtra("username", "0821234567")
				.putExtra("password", "secret"));

		app.sendBroadcast(new Action(ActionType.AUDIO_CODEC).putExtra("codec", Codec.ULAW.value));
		app.sendBroadcast(new Action(ActionType.AUDIO_JITTERBUFFER).putExtra("jitterbuffer", 8));
		app.sendBroadcast(new Action(ActionType.AUDIO_MIC_VOLUME).putExtra("level", 3));
		shadowOf(Looper.getMainLooper()).idle();

		final MediaStream stream = PhoneService.getMediaStream(controller.get()).get();
		assertEquals(Codec.ULAW.format, stream.format);
		assertEquals(8, stream.jitterBuffer);
		assertEquals(3, stream.volume);
	}
}

package za.co.selvevo.connect.rmbpb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateCallViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;
import za.co.selvevo.connect.rmbpb.util.Event;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The screen a PHONE_INCOMING broadcast opens over the login screen. */
	private IncomingCall ring(final String number) throws Exception {
		Robolectric.buildActivity(TemplateLoginViewActivity.class, new Intent(app, TemplateLoginViewActivity.class).putExtra("template",
				TemplateTest.parse("<ui id='1' template='ui.templates.login.view'><instruction text='Password'/></ui>"))).setup();
		app.sendBroadcast(new Event(EventType.PHONE_INCOMING).putExtra("number", number));
		shadowOf(Looper.getMainLooper()).idle();
		final Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, IncomingCall.class), opened.getComponent());
		return Robolectric.buildActivity(IncomingCall.class, opened).setup().get();
	}

	@Test
	public void anIncomingCallShowsTheCaller() throws Exception {
		assertEquals("0115550100", ((TextView) ring("0115550100").findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void rejectAsksThePhoneToReject() throws Exception {
		final IncomingCall screen = ring("0115550100");
		screen.findViewById(R.id.reject).performClick();

		final Intent command = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, PhoneService.class), command.getComponent());
		assertEquals(106, command.getIntExtra("command", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void answerOpensTheCallScreen() throws Exception {
		final IncomingCall screen = ring("0115550100");
		screen.findViewById(R.id.answer).performClick();

		final Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, TemplateCallViewActivity.class), call.getComponent());
		assertEquals("answer", call.getStringExtra("command"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closesWhenTheCallerHangsUp() throws Exception {
		final IncomingCall screen = ring("0115550100");
		assertFalse(screen.isFinishing());
		app.sendBroadcast(new Event(EventType.PHONE_HUNGUP));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
	}
}

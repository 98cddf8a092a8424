package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.util.Event;
import za.co.selvevo.connect.rmbpb.voip.PhoneService;

@RunWith(RobolectricTestRunner.class)
public class TemplateCallViewActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The call screen for the server's call template, as ZoneActivity.showTemplate starts it. */
	private TemplateCallViewActivity dial() throws Exception {
		final Intent intent = IntentFactory.createIntent(app, TemplateTest.parse("<ui id='9' template='ui.templates.call.view'>"
				+ "<callnumber number='0115550100' display='Branch'/>"
				+ "<calluser number='0821234567' password='secret' ip='127.0.0.1' port='4569'/></ui>")).putExtra("command", "dial");
		return Robolectric.buildActivity(TemplateCallViewActivity.class, intent).setup().get();
	}

	private static String status(final TemplateCallViewActivity screen) {
		return ((TextView) screen.findViewById(R.id.status)).getText().toString();
	}

	@Test
	public void dialsTheTemplatesAccountOverData() throws Exception {
		final TemplateCallViewActivity screen = dial();
		assertEquals("Branch", ((TextView) screen.findViewById(R.id.title)).getText().toString());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		final Intent command = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, PhoneService.class), command.getComponent());
		assertEquals(102, command.getIntExtra("command", 0));
		assertEquals("127.0.0.1", command.getStringExtra("host"));
		assertEquals(4569, command.getIntExtra("port", 0));
		assertEquals("0821234567", command.getStringExtra("username"));
		assertEquals("secret", command.getStringExtra("password"));
		assertEquals("0115550100", command.getStringExtra("msisdn"));
		assertEquals("Calling...", status(screen));
	}

	@Test
	public void showsTheDurationOnceAnsweredAndClosesOnHangUp() throws Exception {
		final TemplateCallViewActivity screen = dial();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The phone service places the call; the stand-in's other end answers it.
		Robolectric.buildService(PhoneService.class).create().withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0:00", status(screen));
		assertFalse(screen.isFinishing());

		app.sendBroadcast(new Event(EventType.PHONE_HUNGUP));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}

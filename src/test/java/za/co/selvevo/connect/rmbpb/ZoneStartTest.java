package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.OfflineDialog;
import za.co.selvevo.connect.rmbpb.gui.ZoneErrorPage;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;

/**
 * The app from its launcher against the stand-in server: the login screen, its password, and a
 * lost connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneStartTest {

	private AppHost host;

	private Activity login;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		login = host.launch(1000);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private Activity submit(final String password) throws Exception {
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.taskbar_right).performClick();
		return host.run(null, 1000);
	}

	@Test
	public void startReachesTheLoginScreen() {
		assertTrue(login instanceof TemplateLoginViewActivity);
		assertEquals("Log in", ((TextView) login.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		final Activity error = submit("4321");

		assertTrue(error instanceof ZoneErrorPage);
		assertEquals("System Error", ((TextView) error.findViewById(R.id.heading)).getText().toString());
		assertTrue(shadowOf((WebView) error.findViewById(R.id.webpage)).getLastLoadDataWithBaseURL().data
				.contains("The user name or password is not correct."));
	}

	@Test
	public void theRightPasswordOpensTheNextScreen() throws Exception {
		final Activity next = submit("1234");

		assertTrue(next instanceof TemplateListViewActivity);
		assertEquals("Accounts", ((TextView) next.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aLostConnectionShowsTheOfflineDialog() throws Exception {
		host.server.close();
		host.run(null, 1000);

		assertTrue(ShadowDialog.getLatestDialog() instanceof OfflineDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

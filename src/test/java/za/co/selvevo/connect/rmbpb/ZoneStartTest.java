/*
 * Starts the app from its launcher through AppHost and waits for the login screen before each
 * test. submit() types a password and presses the right taskbar button. A wrong password must lead
 * to ZoneErrorPage showing the server's message in its web view, and the right one must open the
 * accounts list. Closing the host's server connection must bring up the offline dialog.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
		host.launch(0);
		// setUp blocks until the login activity is current, so every test begins on that screen.
		login = host.await(TemplateLoginViewActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * The right taskbar button submits the login, and the password field must be filled before it
	 * is pressed.
	 */
	private void submit(final String password) {
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.taskbar_right).performClick();
	}

	@Test
	public void startReachesTheLoginScreen() {
		assertTrue(login instanceof TemplateLoginViewActivity);
		assertEquals("Log in", ((TextView) login.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		submit("4321");
		final Activity error = host.await(ZoneErrorPage.class);
		// The host runs for a while before the check, so a page that was going to finish on its
		// own would already be finishing.
		host.run(null, 500);

		assertFalse(error.isFinishing());

		assertEquals("System Error", ((TextView) error.findViewById(R.id.heading)).getText().toString());
		// The message is rendered as HTML in the web view, so it is read from the shadow's last
		// loadDataWithBaseURL data rather than from a text view.
		assertTrue(shadowOf((WebView) error.findViewById(R.id.webpage)).getLastLoadDataWithBaseURL().data
				.contains("The user name or password is not correct."));
	}

	@Test
	public void theRightPasswordOpensTheNextScreen() throws Exception {
		submit("1234");
		final Activity next = host.await(TemplateListViewActivity.class);

		assertEquals("Accounts", ((TextView) next.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aLostConnectionShowsTheOfflineDialog() throws Exception {
		// Dropping the server side causes the dialog to appear asynchronously, hence the polling
		// wait before the assertions.
		host.server.close();
		host.until(() -> ShadowDialog.getLatestDialog() instanceof OfflineDialog);

		assertTrue(ShadowDialog.getLatestDialog() instanceof OfflineDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}

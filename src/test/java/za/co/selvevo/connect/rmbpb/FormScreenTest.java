/*
 * Drives a form screen end to end through AppHost after logging on. The home screen's list button
 * opens the form, a new name is typed and submitted, and the test waits until the renamed first
 * record under "accounts" is back in the zone's cache.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateServicesViewActivity;

/**
 * A form screen against the stand-in server: its submit changes the server's record, and the
 * changed record comes back into the app's data.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.logOn();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void aSubmittedFormChangesTheServersRecord() throws Exception {
		// The list button on the home screen opens the services form, and await blocks until that
		// activity is the current one.
		host.screen.findViewById(R.id.listbutton).performClick();
		final Activity form = host.await(TemplateServicesViewActivity.class);

		((TextView) form.findViewById(R.id.control_value)).setText("Household");
		form.findViewById(R.id.taskbar_right).performClick();
		// Submission and the server's reply are asynchronous, so until polls the cache instead of
		// checking it once.
		host.until(() -> "Household".equals(host.zone.getCache().getEntities("accounts").get(0).getAttribute("name", null)));

		assertEquals("Household", host.zone.getCache().getEntities("accounts").get(0).getAttribute("name", null));
	}
}

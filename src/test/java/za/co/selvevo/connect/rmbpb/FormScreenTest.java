package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		Activity login = host.launch(1000);
		// The first connection of a run can take a while on a busy machine.
		for (int i = 0; i < 30 && login.findViewById(R.id.password) == null; i++) {
			login = host.run(null, 1000);
		}
		((TextView) login.findViewById(R.id.password)).setText("1234");
		login.findViewById(R.id.taskbar_right).performClick();
		host.run(null, 1000);
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void aSubmittedFormChangesTheServersRecord() throws Exception {
		host.screen.findViewById(R.id.listbutton).performClick();
		final Activity form = host.run(null, 1000);
		assertTrue(form instanceof TemplateServicesViewActivity);

		((TextView) form.findViewById(R.id.control_value)).setText("Household");
		form.findViewById(R.id.taskbar_right).performClick();
		host.run(null, 1000);

		assertEquals("Household", host.zone.getCache().getEntities("accounts").get(0).getAttribute("name", null));
	}
}

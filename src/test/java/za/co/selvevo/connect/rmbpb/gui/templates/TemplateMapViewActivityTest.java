/*
 * Checks the map screen. Before the screen is built, the location service is given a fixed
 * position, and the map must centre on it. The back button must open the screen it names, and the
 * submit must send that position as the map form's value. A screen destroyed while its error page
 * was open must not stop the next screen from showing its own error page.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.ZoneErrorPage;

@RunWith(RobolectricTestRunner.class)
public class TemplateMapViewActivityTest {

	private static final String MAP = "<ui id='branches' template='ui.templates.map.view'><title text='Branches'/>"
			+ "<instruction text='Pick a branch'/>"
			+ "<formcontrol type='MAP' key='branch' label='Nearest branch'/>"
			+ "<leftbutton type='NAVIGATE' uiid='home' parent='accounts' text='Back'/>"
			+ "<rightbutton type='SUBMIT' uiid='fester.branches.choose' parent='branches' text='Choose'/></ui>";

	private FNBZone zone;

	private ActivityController<TemplateMapViewActivity> controller;

	private TemplateMapViewActivity activity;

	@Before
	public void setUp() throws Exception {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		// The location is simulated before the activity is built, so the position is already there
		// when the map is created.
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-26.1);
		here.setLongitude(28.05);
		shadowOf((LocationManager) zone.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(MAP));
		// setup() runs create, start and resume. The controller is kept so the last test can
		// pause, stop and destroy the screen.
		controller = Robolectric.buildActivity(TemplateMapViewActivity.class, intent).setup();
		activity = controller.get();
	}

	@Test
	public void showsTheInstructionAndTheMapControl() {
		assertEquals("Branches", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Pick a branch", shadowOf((WebView) activity.findViewById(R.id.instruction)).getLastLoadDataWithBaseURL().data);
		final MapView map = (MapView) ((FrameLayout) activity.findViewById(R.id.mapform)).getChildAt(0);
		// The map stores microdegrees, degrees times one million: -26.1 becomes -26100000 and
		// 28.05 becomes 28050000.
		assertEquals(-26100000, map.getMapCenter().getLatitudeE6());
		assertEquals(28050000, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void backOpensTheScreenItNames() throws Exception {
		// Caching "home" lets the navigate button start that screen at once.
		zone.getElementStore().addTemplates(Arrays.asList(TemplateTest.parse("<ui id='home' template='ui.templates.list.view'/>")));
		activity.findViewById(R.id.taskbar_left).performClick();

		final Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("home", ((Template) next.getParcelableExtra("template")).templateId);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void submitSendsToTheButtonsRequest() throws Exception {
		activity.findViewById(R.id.taskbar_right).performClick();

		// SubmitTask sends from a background thread.
		Intent submit = null;
		// Polls up to 100 times at 20 ms. The ternary keeps the last submit broadcast found in
		// each scan.
		for (int i = 0; i < 100 && submit == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
				submit = ActionType.getAction(ActionType.CM_SUBMIT).equals(intent.getAction()) ? intent : submit;
			}
		}
		assertEquals("fester.branches.choose", submit.getStringExtra("type"));
		// The map form's value is latitude then longitude, comma separated, from the simulated
		// position.
		assertEquals("key:branch value:-26.1,28.05", submit.getParcelableArrayExtra("form")[0].toString());
	}

	@Test
	public void aScreenClosedUnderItsErrorPageLetsTheNextScreenShowOne() throws Exception {
		// The error opens the error page for a result. The screen is then torn down while that
		// page is still up.
		activity.onError("fester.branches.choose", 1, "No branches");
		assertEquals(ZoneErrorPage.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		controller.pause().stop().destroy();

		// A new screen built from the same intent must be able to show the error page again for
		// the same error.
		final TemplateMapViewActivity next = Robolectric.buildActivity(TemplateMapViewActivity.class, activity.getIntent()).setup().get();
		next.onError("fester.branches.choose", 1, "No branches");
		assertEquals(ZoneErrorPage.class.getName(), shadowOf(next).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}

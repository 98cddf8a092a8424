/*
 * Checks the welcome screen shown once a phone is linked. It renders its instruction in a web
 * view, and its "more" action opens the screen its moreinfoaction names. The target template is
 * cached first, so the tap can start that screen at once without a server round trip.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateLinkingWelcomeViewActivityTest {

	@Test
	public void moreOpensTheMoreInfoScreen() throws Exception {
		final FNBZone zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		// Caching "about" first lets the tap open it directly instead of waiting for a reply.
		zone.getElementStore().addTemplates(Arrays.asList(TemplateTest.parse("<ui id='about' template='ui.templates.results.view'>"
				+ "<instruction text='About linking'/><content text=''/></ui>")));
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, "<ui id='welcome' template='ui.templates.linking.welcome.view'>"
				+ "<instruction text='This phone is linked'/><moreinfoaction uiid='about' parent='welcome'/></ui>");
		// The instruction is loaded into a WebView as data, so it is read back from the last data
		// the view was given.
		assertEquals("This phone is linked", shadowOf((WebView) activity.findViewById(R.id.instruction)).getLastLoadDataWithBaseURL().data);

		activity.findViewById(R.id.more).performClick();

		final Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateResultsViewActivity.class.getName(), next.getComponent().getClassName());
		// The next screen carries the parsed template as an extra. Its id shows which screen was
		// opened.
		assertEquals("about", ((Template) next.getParcelableExtra("template")).templateId);
	}
}

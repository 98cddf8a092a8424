/*
 * Tests the SMS conversation screen. Tapping a recipient bubble submits a contact view request
 * carrying that recipient's number, and a send action without a request type hides the send panel.
 * open first feeds the application two sms entities under parent t1, then starts the screen from
 * THREAD plus a closing tag. Submits leave as CM_SUBMIT broadcasts, and submits polls for them
 * because SubmitTask sends from a background thread.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import unnamed.IntentFactory;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

@RunWith(RobolectricTestRunner.class)
public class TemplateSMSConversationViewActivityTest {

	/**
	 * Left unclosed so a test can edit it or append to it before closing. The data element points
	 * at parent t1, which matches the entities that sms() builds.
	 */
	static final String THREAD = "<ui id='thread' template='ui.templates.sms.conversation.view'>"
			+ "<rowmodelmap lefttop='text' righttop='time' direction='dir'/>"
			+ "<data type='sms' parent='t1' requesttype='sms.thread.get'/>"
			+ "<sendaction requesttype='sms.send'/><contactaction uiid='contact.view'/>"
			+ "<recipient id='nr.0821112222' display='Ann'/>";

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/**
	 * Every message shares parent t1 and time 09:00; dir is the field that the rowmodelmap's
	 * direction names.
	 */
	private static GenericElement sms(final String key, final String dir, final String text) {
		final AttributesImpl attributes = new AttributesImpl();
		for (final String[] pair : new String[][] { { "key", key }, { "parent", "t1" }, { "dir", dir }, { "text", text }, { "time", "09:00" } }) {
			attributes.addAttribute("", pair[0], pair[0], "CDATA", pair[1]);
		}
		return GenericElement.fromAttributes("sms", attributes);
	}

	private TemplateSMSConversationViewActivity open(final String xml) throws Exception {
		// Entities reach the application before the activity is built.
		zone.onEntitiesReceived(Arrays.asList(sms("m1", "in", "Lunch?"), sms("m2", "out", "Yes, at one")));
		final Intent intent = IntentFactory.createIntent(zone, TemplateTest.parse(xml));
		final TemplateSMSConversationViewActivity activity = Robolectric.buildActivity(TemplateSMSConversationViewActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The submits of the type, waiting a while for the SubmitTask's background part to send one. */
	private List<Intent> submits(final String type) throws InterruptedException {
		// Checks once before waiting, so a submit that has already been sent returns at once.
		// Otherwise it polls up to 100 times at 20 ms, and the list may still come back empty.
		List<Intent> sent = sent(type);
		for (int i = 0; i < 100 && sent.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			sent = sent(type);
		}
		return sent;
	}

	private List<Intent> sent(final String type) {
		final List<Intent> sent = new ArrayList<Intent>();
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			// Both the action and the type extra must match. In the bubble test the type is the
			// contactaction uiid.
			if (ActionType.getAction(ActionType.CM_SUBMIT).equals(intent.getAction()) && type.equals(intent.getStringExtra("type"))) {
				sent.add(intent);
			}
		}
		return sent;
	}

	@Test
	public void aRecipientsBubbleOpensTheContactWithItsNumber() throws Exception {
		final TemplateSMSConversationViewActivity activity = open(THREAD + "</ui>");
		final WrappingLayout bubbles = (WrappingLayout) activity.findViewById(R.id.sms_contact_list);

		// Index 1 holds the only recipient's bubble.
		bubbles.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// get(0) throws IndexOutOfBoundsException if no submit arrived in time.
		final Intent submit = submits("contact.view").get(0);
		assertEquals("nr.0821112222", ((Parent) submit.getParcelableExtra("parent")).id);
		// The form carries the number without its nr. prefix, under the key mobile: the id
		// nr.0821112222 becomes the value 0821112222.
		assertEquals("key:mobile value:0821112222", submit.getParcelableArrayExtra("form")[0].toString());
	}

	@Test
	public void withoutASendRequestTypeTheSendPanelHides() throws Exception {
		final TemplateSMSConversationViewActivity activity = open(THREAD.replace("<sendaction requesttype='sms.send'/>", "<sendaction/>") + "</ui>");

		assertEquals(View.GONE, activity.findViewById(R.id.sms_container).getVisibility());
		// sent is checked once, without waiting, so this shows only that nothing had been sent by
		// the time the screen settled.
		assertTrue(sent("sms.send").isEmpty());
	}
}

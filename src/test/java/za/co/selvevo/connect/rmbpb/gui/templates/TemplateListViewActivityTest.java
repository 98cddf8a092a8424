/*
 * Checks the generic list screen. It covers the request it sends for its rows, the rows built from
 * received records, the no-data page for an empty reply, and navigation from a tapped row. Screens
 * are opened directly from parsed template XML, and records are fed to the application as if they
 * had come from the server. After each feed the main looper is idled so that the screen's posted
 * updates run before the views are read.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import unnamed.Request;
import unnamed.Response;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.entity.TemplateTest;

@RunWith(RobolectricTestRunner.class)
public class TemplateListViewActivityTest {

	/** The stand-in server's home screen (stubs/server/templates/home.xml). */
	static final String HOME = "<ui id='home' template='ui.templates.list.view' persistance='SESSION' tabson='false' mustshow='true'>"
			+ "<title text='Accounts'/>"
			+ "<leftbutton type='CLOSE_APP' text='Exit'/>"
			+ "<rightbutton type='REFRESH' text='Refresh' iconid='logo'/>"
			+ "<rowmodelmap lefttop='name' righttop='balance'/>"
			+ "<data type='account' parent='accounts' requesttype='fester.accounts.get'/>"
			+ "<nodata iconid='logo' text='No accounts'/>";

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
	}

	/**
	 * Every account is filed under parent "accounts", which matches the data element of HOME.
	 */
	private static GenericElement account(final String key, final String name, final String balance) {
		final AttributesImpl attributes = new AttributesImpl();
		for (final String[] pair : new String[][] { { "key", key }, { "parent", "accounts" }, { "name", name }, { "balance", balance } }) {
			attributes.addAttribute("", pair[0], pair[0], "CDATA", pair[1]);
		}
		return GenericElement.fromAttributes("account", attributes);
	}

	private TemplateListViewActivity open(final String xml) throws Exception {
		// The parsed template goes in the "template" extra, which is where the screens read it
		// from.
		final Intent intent = new Intent(zone, TemplateListViewActivity.class).putExtra("template", TemplateTest.parse(xml));
		return Robolectric.buildActivity(TemplateListViewActivity.class, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asksForItsDataWhenOpened() throws Exception {
		open(HOME + "</ui>");
		idle();

		boolean asked = false;
		// Scans every broadcast. The request must name the data's requesttype and carry the parent
		// id "accounts".
		for (final Intent intent : shadowOf(zone).getBroadcastIntents()) {
			asked |= ActionType.getAction(ActionType.CM_REQUEST).equals(intent.getAction())
					&& "fester.accounts.get".equals(intent.getStringExtra("request"))
					&& "accounts".equals(((Parent) intent.getParcelableExtra("parent")).id);
		}
		assertTrue(asked);
	}

	@Test
	public void showsTheRecordsAsRows() throws Exception {
		final TemplateListViewActivity activity = open(HOME + "</ui>");
		zone.onEntitiesReceived(Arrays.asList(account("acc1", "Cheque account", "1250.00"), account("acc2", "Savings account", "8300.50")));
		idle();

		final ListView list = (ListView) activity.findViewById(R.id.list);
		// The adapter count includes header rows, so they are subtracted to leave the two records.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Rows follow the order the records were received, so header count +1 is the second
		// record, Savings account.
		final TextView name = (TextView) list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.lefttop);
		final TextView balance = (TextView) list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.righttop);
		assertEquals("Savings account", name.getText().toString());
		assertEquals("8300.50", balance.getText().toString());
	}

	@Test
	public void showsTheNodataTextForAnEmptyList() throws Exception {
		final TemplateListViewActivity activity = open(HOME + "</ui>");
		// An empty reply to the screen's own request leaves it with no rows.
		zone.dispatchResponse(new Request("fester.accounts.get", "accounts"), new Response("fester.accounts.get", 0, ""));
		idle();

		// Child 1 of the switcher is the no-data page, which shows the text from the nodata
		// element.
		assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals("No accounts", ((TextView) activity.findViewById(R.id.nada_message)).getText().toString());
	}

	@Test
	public void aRowOpensTheDefaultActionForItsRecord() throws Exception {
		zone.getElementStore().addTemplates(Arrays.asList(TemplateTest.parse("<ui id='account' template='ui.templates.list.view'>"
				+ "<data type='transaction' parent='acc1' requesttype='fester.transactions.get'/></ui>")));
		// The record and the target template both exist before the screen opens, so the first row
		// is there at once and the tap can navigate without a server round trip.
		zone.onEntitiesReceived(Arrays.asList(account("acc1", "Cheque account", "1250.00")));
		final TemplateListViewActivity activity = open(HOME + "<defaultaction uiid='account'/></ui>");
		idle();

		final ListView list = (ListView) activity.findViewById(R.id.list);
		list.getChildAt(list.getHeaderViewsCount()).performClick();

		final Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TemplateListViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("account", ((Template) next.getParcelableExtra("template")).templateId);
		// Opening the next screen also finishes this one.
		assertTrue(activity.isFinishing());
	}
}

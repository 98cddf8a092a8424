/*
 * Checks the screens that show a parent record above its child rows. An account and two of its
 * transactions are seeded. The header must show the account's labels and values, a saved list
 * state for a different parent must lose its search, and the options template must reuse the same
 * parent-plus-rows layout.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.AttributesImpl;

import unnamed.ListState;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

@RunWith(RobolectricTestRunner.class)
public class TemplateListViewWithParentActivityTest {

	/** An account's transactions under the account's own record. */
	private static String screen(final String type, final String account) {
		// The template type is a parameter, so the same XML drives both the list-with-parent
		// screen and the options screen. The account id is both the header's parent and the parent
		// of the rows.
		return "<ui id='transactions' template='" + type + "'><title text='Transactions'/>"
				+ "<parentdata type='account' parent='" + account + "' titlefield='name' toplabelfield='balancelabel' topfield='balance'"
				+ " bottomlabelfield='numberlabel' bottomfield='number'/>"
				+ "<rowmodelmap lefttop='description' righttop='amount'/>"
				+ "<data type='transaction' parent='" + account + "' requesttype='fester.transactions.get'/></ui>";
	}

	private FNBZone zone;

	@Before
	public void setUp() {
		zone = (FNBZone) RuntimeEnvironment.getApplication();
		zone.initialise();
		// The header fields are named by the parentdata attributes. For example, toplabelfield
		// "balancelabel" shows "Balance" beside topfield "balance", which shows "1250.00".
		zone.onEntitiesReceived(Arrays.asList(record("account", "acc1", "accounts", "name", "Cheque account", "balancelabel", "Balance",
				"balance", "1250.00", "numberlabel", "Number", "number", "6200-1")));
		// Both transactions sit under acc1, in the order Rent then Salary.
		zone.onEntitiesReceived(Arrays.asList(record("transaction", "t1", "acc1", "description", "Rent", "amount", "-800.00"),
				record("transaction", "t2", "acc1", "description", "Salary", "amount", "2000.00")));
	}

	private static GenericElement record(final String tag, final String key, final String parent, final String... fields) {
		final AttributesImpl attributes = new AttributesImpl();
		// The key and parent always come first. The remaining fields alternate name and value, so
		// their count must be even.
		attributes.addAttribute("", "key", "key", "CDATA", key);
		attributes.addAttribute("", "parent", "parent", "CDATA", parent);
		for (int i = 0; i < fields.length; i += 2) {
			attributes.addAttribute("", fields[i], fields[i], "CDATA", fields[i + 1]);
		}
		return GenericElement.fromAttributes(tag, attributes);
	}

	private static String text(final ZoneActivity activity, final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theHeaderShowsTheParentRecordsLabelsBesideItsValues() throws Exception {
		// The shared helper chooses the activity class from the template type. The next line
		// checks that choice.
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, screen("ui.templates.list.with.parent.view", "acc1"));

		assertEquals(TemplateListViewWithParentActivity.class, activity.getClass());
		assertEquals("Cheque account", text(activity, R.id.header_title));
		assertEquals("Balance", text(activity, R.id.header_toplabel));
		assertEquals("1250.00", text(activity, R.id.header_topfield));
		assertEquals("Number", text(activity, R.id.header_bottomlabel));
		assertEquals("6200-1", text(activity, R.id.header_bottomfield));
		final ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void anotherParentClearsTheSearch() throws Exception {
		// The list state is looked up by the screen's ui id, "transactions". It is filled in
		// before the screen opens.
		final ListState state = zone.getElementStore().getListState("transactions");
		state.put("parent", "acc2");
		state.setSearch("rent");

		TemplateResultsViewActivityTest.open(zone, screen("ui.templates.list.with.parent.view", "acc1"));

		// Opening for acc1 over a state saved for acc2 clears the search and records the new
		// parent.
		assertEquals("", state.get("search"));
		assertEquals("acc1", state.get("parent"));
	}

	@Test
	public void theOptionsScreenShowsTheParentAndItsRows() throws Exception {
		final ZoneActivity activity = TemplateResultsViewActivityTest.open(zone, screen("ui.templates.options.view", "acc1"));

		assertEquals(TemplateOptionsViewActivity.class, activity.getClass());
		assertEquals("Cheque account", text(activity, R.id.header_title));
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// The first row after the headers is the first transaction received, "Rent".
		final TextView first = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.lefttop);
		assertEquals("Rent", first.getText().toString());
	}
}

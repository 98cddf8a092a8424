package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;

/**
 * The list screens against the stand-in server: the home screen's accounts in their groups, and the
 * payments, which the server sends a page at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/** The left text of each row under the list's headers: a group's header or a record. */
	private List<String> rows(final int count) throws Exception {
		final ListView list = ((TemplateListViewActivity) host.screen).listView;
		for (int i = 0; i < 300 && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < count; i++) {
			host.run(null, 100);
		}
		final List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lefttop)).getText().toString());
		}
		return rows;
	}

	@Test
	public void aGroupedListShowsEachHeaderOverItsRecords() throws Exception {
		host.logOn();

		assertEquals(Arrays.asList("Rand accounts", "Business account", "Cheque account", "Savings account", "Other accounts",
				"Dollar account"), rows(6));
	}

	@Test
	public void aPagedListsMoreRowBringsTheNextPage() throws Exception {
		final Activity home = host.logOn();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabbar)).getChildAt(0)).getChildAt(2).performClick();
		for (int i = 0; i < 300 && (host.screen == home || host.screen.findViewById(R.id.more) == null); i++) {
			host.run(null, 100);
		}
		assertEquals(Arrays.asList("Landlord", "Water"), rows(2));

		host.screen.findViewById(R.id.more).performClick();
		for (int i = 0; i < 300 && host.screen.findViewById(R.id.more) != null; i++) {
			host.run(null, 100);
		}
		assertNull(host.screen.findViewById(R.id.more));
		assertEquals(Arrays.asList("Landlord", "Water", "Phone"), rows(3));
	}
}

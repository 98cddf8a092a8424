/*
 * Reads list screens row by row through AppHost. rows() waits until enough rows exist, then takes
 * each row's left-top text, skipping the list's header and footer views. One test checks the
 * grouped home list, where each group's header appears as a row ahead of its records. The other
 * opens a paged list from a tab, presses its more row, and expects the next page to be appended
 * with the more row gone.
 */
package za.co.selvevo.connect.rmbpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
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
		// The current screen must be a TemplateListViewActivity, or this cast throws.
		final ListView list = ((TemplateListViewActivity) host.screen).listView;
		// The count excludes header and footer views. The wait ends once at least count rows
		// exist, so extra rows do not hold it up.
		host.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= count);
		final List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built from the adapter with no recycled view. The text therefore comes
			// from the adapter's data, not from views already on screen.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lefttop)).getText().toString());
		}
		return rows;
	}

	@Test
	public void aGroupedListShowsEachHeaderOverItsRecords() throws Exception {
		host.logOn();

		// The headers "Rand accounts" and "Other accounts" are rows in their own right, each
		// placed before the records of its group.
		assertEquals(Arrays.asList("Rand accounts", "Business account", "Cheque account", "Savings account", "Other accounts",
				"Dollar account"), rows(6));
	}

	@Test
	public void aPagedListsMoreRowBringsTheNextPage() throws Exception {
		final Activity home = host.logOn();
		// Opens the tab at index 2. The wait below requires a screen other than home, so the test
		// cannot pass on the old screen.
		host.tab(2);
		host.until(() -> host.screen != home && host.screen.findViewById(R.id.more) != null);
		assertEquals(Arrays.asList("Landlord", "Water"), rows(2));

		host.screen.findViewById(R.id.more).performClick();
		// Once the last page has arrived the more row is removed, so its absence marks the end of
		// loading.
		host.until(() -> host.screen.findViewById(R.id.more) == null);
		assertNull(host.screen.findViewById(R.id.more));
		assertEquals(Arrays.asList("Landlord", "Water", "Phone"), rows(3));
	}
}

/*
 * A ListAdapter that also reports whether its rows have loaded, failed or come back empty. It
 * finds a record's row by key and can ask the server again.
 */
package unnamed;

import android.widget.ListAdapter;

/**
 * The load state of a list screen's rows, as the SMS conversation reads it.
 */
public interface TemplateListAdapter extends ListAdapter {

	/**
	 * @return true when the list is known: the cache held it or the server has answered.
	 */
	boolean isFetched();

	/**
	 * @return true when asking for the list failed.
	 */
	boolean isFailed();

	/**
	 * @return true when the list is known and holds no records.
	 */
	boolean hasNoData();

	boolean hasMore();

	/**
	 * @return The row of the record with the id (key), or -1.
	 */
	int getPositionOf(String id);

	/**
	 * Asks the server for the list again.
	 */
	void refresh();
}

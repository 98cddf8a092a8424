/*
 * A list adapter that also reports load, error, empty and more-pages state, and takes image
 * updates by key.
 */
package unnamed;

import android.widget.ListAdapter;

/**
 * The load state of the SMS contacts screen's list, which picks what the screen shows.
 */
public interface ContactListAdapter extends ListAdapter {

	void updateImage(String key);

	boolean isLoaded();

	boolean hasError();

	boolean hasNoData();

	boolean hasMore();
}

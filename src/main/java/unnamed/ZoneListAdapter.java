/*
 * A ListAdapter that also reports each image's arrival by key, and whether loading finished,
 * failed, found nothing or has more to fetch.
 */
package unnamed;

import android.widget.ListAdapter;

/**
 * The load state of the contacts screen's list, which picks what the screen shows.
 */
public interface ZoneListAdapter extends ListAdapter {

	void onImageLoaded(String key);

	boolean isLoaded();

	boolean hasFailed();

	boolean hasNoData();

	boolean hasMoreData();
}

/*
 * The contract for one news tile. createView builds the tile from the icons stored so far.
 * updateImage is called as icons arrive, to fill in the tile's own icon. getUiid and getParent
 * give the screen a tap opens.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One tile of the news screen (a {@code comms} or {@code banner} element of its template): it
 * builds the tile (root R.id.newsitem) and shows the tile's icon once the server has sent it.
 */
public interface NewsModel {

	/**
	 * @return The tile, or null when there is nothing to show.
	 */
	View createView(LayoutInflater inflater, IconStore store);

	/**
	 * Shows the icon on the tile when the icon that came is the tile's.
	 */
	void updateImage(View view, String key, IconStore store);

	/**
	 * @return The screen a tap on the tile opens.
	 */
	String getUiid();

	String getParent();
}

/*
 * A map of list screen state plus the row and scroll offset to return to.
 */
package unnamed;

import java.util.HashMap;

/**
 * What a list screen shows, kept per template while the app runs: the search text under "search"
 * and the row the list was left at.
 */
public class ListState extends HashMap<String, Object> {

	private int position;

	/**
	 * The row's distance from the list's top, in pixels.
	 */
	private int offset;

	public final void setSearch(final String text) {
		put("search", text);
	}

	/**
	 * Position and offset are kept together so the list can go back to the same row at the same
	 * scroll.
	 */
	public final void savePosition(final int position, final int offset) {
		this.position = position;
		this.offset = offset;
	}

	public final int getPosition() {
		return position;
	}

	public final int getOffset() {
		return offset;
	}
}

package unnamed;

import java.util.List;

/**
 * A list whose rows a search narrows: the search tasks find the rows off the UI thread and show
 * them on it.
 */
public interface SearchableAdapter {

	/**
	 * @return The rows with a field that holds the text; every row for "".
	 */
	List find(String text);

	/**
	 * @return The rows with a number that holds the digits; every row for "".
	 */
	List findDigits(String digits);

	/**
	 * Shows the rows found. UI thread only.
	 */
	void show(List rows);
}

package unnamed;

/**
 * An item parsed from the server's XML, known by its tag.
 */
public interface Element {

	/**
	 * @return The XML tag of the item.
	 */
	String getName();
}

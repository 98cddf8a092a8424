package unnamed;

/**
 * Where a screen finds one of the server's records by its type and key.
 */
public interface EntityStore {

	/**
	 * @return The record of that type whose key is the given one, or null when none is held.
	 */
	RowEntity getEntity(String type, String key);
}

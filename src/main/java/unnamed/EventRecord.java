/*
 * Holds only the event's type string, set once at construction.
 */
package unnamed;

/**
 * An event the server reports in a reply; it is only logged.
 */
public class EventRecord {

	private final String type;

	public EventRecord(final String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}

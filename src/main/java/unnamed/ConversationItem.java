/*
 * Wraps a row record so the conversation adapter can match messages by their "key" field.
 */
package unnamed;

/**
 * One message of an SMS conversation: a record of the DataCache.
 */
public class ConversationItem {

	private final RowEntity entity;

	public ConversationItem(final RowEntity entity) {
		this.entity = entity;
	}

	/**
	 * @return The message's key.
	 */
	public String getId() {
		return entity.getField("key");
	}
}

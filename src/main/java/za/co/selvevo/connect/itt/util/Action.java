/*
 * Builds a BaseMessage named by an ActionType's action string; withString and putString both store
 * through the base putString and return this.
 */
package za.co.selvevo.connect.itt.util;

public final class Action extends BaseMessage {

	public Action(final ActionType actionType) {
		super(actionType.action);
	}

	public final Action withString(final String key,
			final String value) {
		super.putString(key, value);
		return this;
	}

	@Override
	public final BaseMessage putString(final String key,
			final String value) {
		return this.withString(key, value);
	}
}

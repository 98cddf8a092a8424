/*
 * A thin view over a parsed element. Every field read goes through get, so a missing field, "key"
 * included, comes back as "" rather than null. The type is the element's tag.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;

/**
 * One record behind a wheel item: its fields by name, and its key (what a form sends for it).
 */
public class DataSet {

	private final GenericElement element;

	public DataSet(final GenericElement element) {
		this.element = element;
	}

	/**
	 * @return The field's value, "" when the record has no such field.
	 */
	public final String get(final String field) {
		return element.getAttribute(field, "");
	}

	public final String getKey() {
		return get("key");
	}

	public final String getType() {
		return element.getName();
	}
}

/*
 * Wraps a cached record so that values set by the screen override the record's own fields, without
 * changing the record.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;

/**
 * A record as a list row shows it: the record's fields, and those the screen sets on it.
 */
public class RowEntity {

	private final GenericElement element;

	private final Map<String, String> fields = new HashMap<String, String>();

	public RowEntity(final GenericElement element) {
		this.element = element;
	}

	/**
	 * @return The field's value, or "" when the record has none.
	 */
	public final String getField(final String name) {
		// A field set through setField wins, even when its value is null. Otherwise the record's
		// attribute is used, with "" as the default.
		return fields.containsKey(name) ? fields.get(name) : element.getAttribute(name, "");
	}

	public final void setField(final String name, final String value) {
		// Later calls for the same name replace the earlier value.
		fields.put(name, value);
	}
}

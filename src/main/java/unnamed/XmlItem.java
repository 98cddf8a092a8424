/*
 * Keeps an element's tag, serves it as the Element name, and looks up string attributes from a
 * map. Subclasses fill that map and write themselves out through serialize.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Base of the server's XML items: a tag, its attributes, and the XML it writes back.
 */
public abstract class XmlItem implements Element {

	/**
	 * The XML tag.
	 */
	protected final String tag;

	/**
	 * The item's attributes by name.
	 */
	protected Map attributes = new HashMap();

	protected XmlItem(final String tag) {
		this.tag = tag;
	}

	@Override
	public String getName() {
		return tag;
	}

	/**
	 * @param key          The attribute name.
	 * @param defaultValue Returned when the attribute is absent.
	 * @return The attribute's value.
	 */
	public String getAttribute(final String key, final String defaultValue) {
		// containsKey is checked, not a null result, so a key present with a null value returns
		// null rather than the default.
		return attributes.containsKey(key) ? (String) attributes.get(key) : defaultValue;
	}

	/**
	 * Writes this item as XML.
	 *
	 * @param serializer The serializer.
	 * @throws IOException When the serializer fails.
	 */
	public abstract void serialize(XmlSerializer serializer) throws IOException;
}

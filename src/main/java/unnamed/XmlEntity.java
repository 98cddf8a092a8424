/*
 * Base for XML items with children: the constructor passes the tag up to XmlItem, and each
 * subclass decides how addTag stores a child.
 */
package unnamed;

import org.xml.sax.Attributes;

/**
 * An XML item that holds child tags: the parser hands each child to {@link #addTag}.
 */
public abstract class XmlEntity extends XmlItem {

	protected XmlEntity(final String tag) {
		super(tag);
	}

	/**
	 * Takes one child tag.
	 *
	 * @param key   The child's tag.
	 * @param value The child's attributes.
	 */
	public abstract void addTag(String key, Attributes value);
}

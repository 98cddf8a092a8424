package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;

import unnamed.LogUtil;
import unnamed.StringUtils;
import unnamed.TemplateElementCreator;

/**
 * This class represents an sub element for a {@link Template}.
 */
public class Template$TemplateElement implements Parcelable {

	/**
	 * The Creator interfaces.
	 */
	public static final Creator CREATOR = new TemplateElementCreator();

	/**
	 * The element tag.
	 */
	final String tag;

	/**
	 * The element attributes.
	 */
	final Map attributes = new HashMap();;

	/**
	 * Parcel Constructor.
	 *
	 * @param parcel Parcel data.
	 */
	public Template$TemplateElement(final Parcel parcel) {
		// The tag is read before the map, matching writeToParcel.
		tag = StringUtils.nonNull(parcel.readString());
		parcel.readMap(attributes, getClass().getClassLoader());
	}

	/**
	 * Creates a new instance.
	 *
	 * @param tag        The element {@link String} tag.
	 * @param attributes The attributes for the tag.
	 */
	public Template$TemplateElement(final String tag, final Attributes attributes) {
		// Attributes are keyed by local name. Two attributes with the same local name keep only
		// the later value, and no attributes gives an empty map.
		this.tag = StringUtils.nonNull(tag);

		for (int i = 0; i < attributes.getLength(); i++) {
			this.attributes.put(attributes.getLocalName(i), attributes.getValue(i));
		}
	}

	/**
	 * Fetches the current attribute names.
	 *
	 * @return The {@link Set} of attributes.
	 */
	public final Set getAttributeNames() {
		// This is the map's key set view, so removing a name here removes the attribute. The
		// iteration order is unspecified.
		return attributes.keySet();
	}

	/**
	 * Checks if the current Element matches a certain {@link String} tag.
	 *
	 * @param tag The search tag.
	 * @return true if found, otherwise false.
	 */
	public final boolean matchesTag(final String tag) {
		// A null tag gives false.
		return this.tag.equals(tag);
	}

	/**
	 * Finds an attribute.
	 *
	 * @param key The search key.
	 * @return The attribute.
	 */
	public final String getAttribute(final String key) {
		// Returns null when the attribute is absent.
		return (String) attributes.get(key);
	}

	/**
	 * @see Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @param parcel The {@link Parcel}.
	 * @param flags  The parcel flags.
	 * @see Parcelable#writeToParcel(Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(tag);
		parcel.writeMap(attributes);
	}

	/**
	 * Parses a template element from an xml string.
	 *
	 * @param xml The xml input.
	 * @return The {@link Template$TemplateElement}.
	 */
	public static Template$TemplateElement parse2(final String xml) {
		// Only the root element's name and attributes are kept, and child nodes are ignored. The
		// factory is not namespace-aware, so attribute keys are names as written, prefix included.
		// Any failure is logged and gives null.
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refuses documents with a DOCTYPE where the parser supports this feature. When it
				// does not, parsing goes on with entity expansion switched off below.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (final ParserConfigurationException e) {
				// Feature not supported by this parser; entity expansion is still disabled below.
			}
			factory.setExpandEntityReferences(false);

			final Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();

			final NamedNodeMap rawAttributes = element.getAttributes();
			final AttributesImpl attributes = new AttributesImpl();

			for (int i = 0; i < rawAttributes.getLength(); i++) {
				final Node node = rawAttributes.item(i);
				final String name = node.getNodeName();
				attributes.addAttribute("", name, name, "string", node.getNodeValue());
			}

			return new Template$TemplateElement(element.getNodeName(), attributes);
		} catch (final Throwable t) {
			LogUtil.error(Template.TAG, "Error parsing XML template");
		}

		return null;
	}
}

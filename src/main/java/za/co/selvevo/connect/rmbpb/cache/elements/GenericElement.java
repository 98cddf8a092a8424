/*
 * Models an XML element with any tag as that tag plus a map of string attributes. It is built from
 * SAX attributes or from a Parcel, and written back to an XmlSerializer or a Parcel. The hash is
 * computed once in each constructor from the tag and the attribute map, and hashCode reuses it;
 * equals compares the same tag and map, so the two agree. The Parcel layout is the tag string,
 * then one two-element string array per attribute, then a null array, and the Parcel constructor
 * reads it in that order.
 */
package za.co.selvevo.connect.rmbpb.cache.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.GenericElementCreator;
import unnamed.LogUtil;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class GenericElement extends XmlItem implements Parcelable {

	private static final String logTag = GenericElement.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new GenericElementCreator();

	/**
	 * Both constructors fill this map only with String keys and values, which getAttribute,
	 * serialize and writeToParcel rely on when they cast.
	 */
	private Map<Object, Object> attributes;
	private final int hash;

	public GenericElement(Parcel in) {
		super(StringUtils.nonNull(in.readString()));
		attributes = new HashMap<Object, Object>();
		// Attributes are parcelled as key/value string arrays, ended by a null array.
		String[] kv = null;
		while ((kv = in.createStringArray()) != null) {
			attributes.put(kv[0], kv[1]);
		}
		// Uses the same formula as the private constructor, so an element rebuilt from a parcel
		// hashes the same as the one that was written.
		hash = tag.hashCode() + attributes.hashCode();
	}

	private GenericElement(String tag, Map<Object, Object> map) {
		super(tag);
		this.attributes = new HashMap<Object, Object>();
		attributes.putAll(map);
		// The passed map has the same entries as the copy, so this is tag.hashCode() plus the
		// map's entry-hash sum.
		hash = tag.hashCode() + map.hashCode();
	}

	public static GenericElement fromAttributes(String tag, Attributes atts) {
		GenericElement element = null;
		try {
			Map<Object, Object> fields = new HashMap<Object, Object>();
			for (int i = 0; i < atts.getLength(); i++) {
				// Keys are local names, so any namespace prefix is dropped, and a later attribute
				// with the same local name replaces an earlier one.
				fields.put(atts.getLocalName(i), atts.getValue(i));
			}
			element = new GenericElement(tag, fields);
		} catch (Throwable t) {
			LogUtil.info(logTag, "Error parsing generic XML 'entity' element");
		}
		return element;
	}

	@Override
	public final String getAttribute(String key, String val) {
		// The default is returned only when the key is absent; a present key returns its stored
		// String.
		return attributes.containsKey(key) ? (String) attributes.get(key) : val;
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, tag);
		for (Map.Entry<Object, Object> e : attributes.entrySet()) {
			String k = (String) e.getKey();
			String v = (String) e.getValue();
			serializer.attribute(null, k, v);
		}
		serializer.endTag(null, tag);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GenericElement) {
			GenericElement g = (GenericElement) o;
			return tag.equals(g.tag) && attributes.equals(g.attributes);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String toString() {
		return "GenericElement [attributes=" + attributes + ", hashcode=" + hash + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		for (Map.Entry<Object, Object> e : attributes.entrySet()) {
			dest.writeStringArray(new String[] { (String) e.getKey(), (String) e.getValue() });
		}
		dest.writeStringArray(null);
	}
}

/*
 * Models a "moredata" element holding type, parent and key strings, with valid meaning the key is
 * non-empty. It is built from a SAX key attribute plus a type and parent supplied by the caller,
 * or from a Parcel. It is written to XML or to a Parcel in type, parent, key order, which is the
 * order the Parcel constructor reads.
 */
package za.co.selvevo.connect.rmbpb.cache.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.LogUtil;
import unnamed.MoreDataCreator;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class MoreData extends XmlItem implements Parcelable {

	private static final String logTag = MoreData.class.getSimpleName();
	public static final Parcelable.Creator CREATOR = new MoreDataCreator();

	public final String type;
	public final String parent;
	public final String key;
	/**
	 * This flag is derived and not stored: writeToParcel leaves it out, and both constructors
	 * recompute it from key.
	 */
	public final boolean valid;

	public MoreData(Parcel in) {
		super("moredata");
		this.type = StringUtils.nonNull(in.readString());
		this.parent = StringUtils.nonNull(in.readString());
		this.key = StringUtils.nonNull(in.readString());
		this.valid = !StringUtils.isEmpty(key);

	}

	private MoreData(String type, String parent, String key) {
		super("moredata");
		this.type = StringUtils.nonNull(type);
		this.parent = StringUtils.nonNull(parent);
		this.key = StringUtils.nonNull(key);
		this.valid = !StringUtils.isEmpty(key);

		LogUtil.info(logTag, "[type:" + type + "][parent:" + parent + "][key:" + key + "][valid:" + valid + "]");
	}

	public static MoreData fromAttributes(Attributes atts, String type, String parent) {
		MoreData element = null;
		try {
			// Only the key comes from the element; type and parent come from the arguments, and
			// the loop below only logs each attribute.
			String key = atts.getValue("", "key");
			for (int i = 0; (i < atts.getLength()); i++) {
				LogUtil.debug(logTag, "attribute [" + atts.getLocalName(i) + "][" + atts.getValue(i) + "]");
			}
			element = new MoreData(type, parent, key);
		} catch (Throwable t) {
			// Any failure is logged, and the method returns null.
			LogUtil.info(logTag, "Error parsing XML 'moredata' element");
		}
		return element;
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "moredata");
		// Type and parent are written as attributes, although fromAttributes takes them from its
		// arguments instead of the element.
		serializer.attribute(null, "type", type);
		serializer.attribute(null, "parent", parent);
		serializer.attribute(null, "key", key);
		serializer.endTag(null, "moredata");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(parent);
		dest.writeString(key);
	}

}

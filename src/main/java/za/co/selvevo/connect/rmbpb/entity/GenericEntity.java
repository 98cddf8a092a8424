/*
 * Models an element with any tag and an attribute map, writing each entry as an XML attribute and
 * parcelling the tag followed by the whole map through Parcel.writeMap. It defines no equals or
 * hashCode, unlike GenericElement, so instances compare by identity.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import unnamed.GenericEntityCreator;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class GenericEntity extends XmlItem implements Parcelable {

	private static final String logTag = GenericEntity.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new GenericEntityCreator();

	/**
	 * The map is created at declaration, so a null map passed to the constructor leaves the
	 * element with no attributes.
	 */
	private final Map<Object, Object> attributes = new HashMap<Object, Object>();

	public GenericEntity(Parcel in) {
		super(StringUtils.nonNull(in.readString()));
		// readMap fills the existing map, using this class's loader to rebuild the values.
		in.readMap(attributes, getClass().getClassLoader());
	}

	public GenericEntity(String tag, Map map) {
		super(tag);
		if (map != null) {
			attributes.putAll(map);
		}
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, tag);
		for (Map.Entry<Object, Object> e : attributes.entrySet()) {
			// Keys and values must be Strings, because each one is cast here.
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
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		dest.writeMap(attributes);
	}
}

/*
 * Models an element with any tag whose string attributes are kept in an Android Bundle, built from
 * a Map or from a Parcel. It is written to XML as one attribute per Bundle key, and to a Parcel as
 * the tag followed by the Bundle. Both constructors log every attribute at debug level.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

import unnamed.LogUtil;
import unnamed.RequestElementCreator;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class RequestElement extends XmlItem implements Parcelable {

	private static final String logTag = RequestElement.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new RequestElementCreator();

	private Bundle attributes;

	public RequestElement(Parcel in) {
		super(StringUtils.nonNull(in.readString()));
		attributes = new Bundle();
		// The entries of the Bundle read from the parcel are copied into the new Bundle created
		// just above.
		attributes.putAll(in.readBundle());
		LogUtil.debug(logTag, "deparcel [attributes:" + attributes.size() + "]");
		for (String name : attributes.keySet()) {
			LogUtil.debug(logTag, "parcel [name:" + name + "][value:" + attributes.getString(name) + "]");
		}

	}

	public RequestElement(String tag, Map theMap) {
		super(tag);
		attributes = new Bundle();
		LogUtil.debug(logTag, "<init> [attributes:" + theMap.size() + "]");
		// This cast is unchecked, so each key and value must be a String or a ClassCastException
		// is thrown; theMap must be non-null because size() is called on it first.
		for (Map.Entry e : (Set<Map.Entry>) theMap.entrySet()) {
			attributes.putString((String) e.getKey(), (String) e.getValue());
			LogUtil.debug(logTag, "<init> [name:" + e.getKey() + "][value:" + e.getValue() + "]");
		}

	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, tag);
		// Attributes come out in the Bundle's key-set iteration order, not the order of the source
		// map.
		for (String name : attributes.keySet()) {
			serializer.attribute(null, name, attributes.getString(name));
		}
		serializer.endTag(null, tag);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LogUtil.debug(logTag, "enparcel [tag:" + tag + "][attributes:" + attributes.size() + "]");
		dest.writeString(tag);
		dest.writeBundle(attributes);
	}
}

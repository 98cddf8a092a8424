/*
 * Wraps a single id as a "parent" XML element with an id attribute, and as a Parcel holding only
 * that id string. Both constructors turn a null id into a non-null string through
 * StringUtils.nonNull, and toString returns the bare id.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import unnamed.ParentCreator;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class Parent extends XmlItem implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ParentCreator();
	public final String id;

	public Parent(Parcel in) {

		super("parent");
		this.id = StringUtils.nonNull(in.readString());
	}

	public Parent(String id) {
		super("parent");
		this.id = StringUtils.nonNull(id);
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "parent");
		serializer.attribute(null, "id", id);
		serializer.endTag(null, "parent");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	}
}

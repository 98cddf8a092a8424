/*
 * A parcelable XML item that holds one record id. serialize writes the id as an empty key element
 * with an id attribute, the parcel carries only that string, and toString returns it too.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import unnamed.StringUtils;
import unnamed.XmlItem;

/**
 * The record a request or a submission is about, sent as {@code <key id>}.
 */
public class Key extends XmlItem implements Parcelable {

	public static final Parcelable.Creator<Key> CREATOR = new Parcelable.Creator<Key>() {
		@Override
		public Key createFromParcel(Parcel in) {
			// Reads the one string that writeToParcel writes; if fields are ever added, both must
			// read and write them in the same order.
			return new Key(in.readString());
		}

		@Override
		public Key[] newArray(int size) {
			return new Key[size];
		}
	};

	public final String id;

	public Key(String id) {
		super("key");
		this.id = StringUtils.nonNull(id);
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "key");
		serializer.attribute(null, "id", id);
		serializer.endTag(null, "key");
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

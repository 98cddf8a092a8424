/*
 * Models a key/value pair as an XML element with key and value attributes, and as a Parcel holding
 * key then value. The three-argument constructor lets a subclass such as ContactNumber choose its
 * own tag. The fields are protected and non-final so a subclass can assign them after super. Every
 * constructor turns null into a non-null string through StringUtils.nonNull.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import unnamed.FormCreator;
import unnamed.LogUtil;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class Form extends XmlItem implements Parcelable {

	private static final String logTag = Form.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new FormCreator();

	protected String key, value;

	public Form(Parcel in) {
		super("form");
		this.key = StringUtils.nonNull(in.readString());
		this.value = StringUtils.nonNull(in.readString());
	}

	public Form(String key, String value) {
		super("form");
		this.key = StringUtils.nonNull(key);
		this.value = StringUtils.nonNull(value);
	}

	public Form(String tag, String key, String value) {
		super(tag);
		this.key = StringUtils.nonNull(key);
		this.value = StringUtils.nonNull(value);
	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		LogUtil.debug(logTag, "serialize [key:" + key + "][value:" + value + "]");
		serializer.startTag(null, "form");
		serializer.attribute(null, "key", key);
		serializer.attribute(null, "value", value);
		serializer.endTag(null, "form");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "key:" + key + " value:" + value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the same order the Parcel constructor reads, so a change to one needs the same
		// change to the other.
		dest.writeString(key);
		dest.writeString(value);
	}
}

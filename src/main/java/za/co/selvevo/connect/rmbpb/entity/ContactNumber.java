/*
 * A Form subtype for a "number" element, with the label kept in key and the phone number in value.
 * It writes them to XML as label and number attributes, and to a Parcel as key then value. The
 * Parcel constructor passes empty strings to Form and then replaces both fields with the values
 * read from the parcel.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import unnamed.ContactNumberCreator;
import unnamed.LogUtil;
import unnamed.StringUtils;

public class ContactNumber extends Form {

	private static final String logTag = ContactNumber.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new ContactNumberCreator();

	public ContactNumber(Parcel in) {
		super("number", "", "");
		this.key = StringUtils.nonNull(in.readString());
		this.value = StringUtils.nonNull(in.readString());
	}

	public ContactNumber(String label, String number) {
		super("number", label, number);
		// These lines reassign the raw arguments after Form's constructor, so a null label or
		// number stays null here instead of becoming the non-null string Form stored.
		this.value = number;
		this.key = label;
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {

		LogUtil.debug(logTag, "serialize [key:" + key + "][value:" + value + "]");

		serializer.startTag(null, "number");
		serializer.attribute(null, "label", key);
		serializer.attribute(null, "number", value);
		serializer.endTag(null, "number");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
	}
}

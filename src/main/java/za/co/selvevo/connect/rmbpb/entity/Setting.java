/*
 * Models a named setting as a "setting" element with name and value attributes, parsed from SAX
 * attributes or a Parcel and written back to XML or a Parcel as name then value. equals and
 * hashCode use only the name, so settings with the same name and different values are equal and
 * collide in sets and map keys. toString gives name:value, for example "volume:5".
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.LogUtil;
import unnamed.SettingCreator;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class Setting extends XmlItem implements Parcelable {

	private static final String logTag = Setting.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new SettingCreator();

	public final String name, value;

	public Setting(Parcel in) {
		super("setting");
		this.name = StringUtils.nonNull(in.readString());
		this.value = StringUtils.nonNull(in.readString());
	}

	private Setting(String name, String value) {
		super("setting");
		this.name = StringUtils.nonNull(name);
		// nonNull turns a missing name or value attribute into a non-null string, so equals and
		// hashCode never dereference null.
		this.value = StringUtils.nonNull(value);
	}

	public static Setting fromAttributes(Attributes atts) {

		Setting setting = null;

		try {
			String name = atts.getValue("name");
			String value = atts.getValue("value");
			setting = new Setting(name, value);
		} catch (Throwable t) {
			// Any failure is logged, and the method returns null.
			LogUtil.info(logTag, "Error parsing XML 'setting' element");
		}

		return setting;
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "setting");
		serializer.attribute(null, "name", name);
		serializer.attribute(null, "value", value);
		serializer.endTag(null, "setting");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Setting) && name.equals(((Setting) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + ":" + value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(value);
	}
}

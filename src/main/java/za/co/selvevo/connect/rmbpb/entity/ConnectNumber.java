/*
 * Models a "connect" element holding number, password, ip and port, parsed from SAX attributes or
 * a Parcel and written back to XML or a Parcel. Identity rests on number alone: equals, hashCode
 * and toString all use it, so two entries with the same number but different ip or port are equal.
 * The Parcel order is number, password and ip as strings, then port as an int, matching the Parcel
 * constructor's reads.
 */
package za.co.selvevo.connect.rmbpb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ConnectNumberCreator;
import unnamed.LogUtil;
import unnamed.StringUtils;
import unnamed.XmlItem;

public class ConnectNumber extends XmlItem implements Parcelable {

	private static final String logTag = ConnectNumber.class.getSimpleName();

	public static final Parcelable.Creator CREATOR = new ConnectNumberCreator();

	public final String number, password, ip;
	public final int port;

	public ConnectNumber(Parcel in) {
		super("connect");
		this.number = StringUtils.nonNull(in.readString());
		this.password = StringUtils.nonNull(in.readString());
		this.ip = StringUtils.nonNull(in.readString());
		this.port = in.readInt();
	}

	public ConnectNumber(String number, String password, String ip, int port) {
		super("connect");
		this.number = StringUtils.nonNull(number);
		this.password = StringUtils.nonNull(password);
		this.ip = StringUtils.nonNull(ip);
		this.port = port;
		// Copies the fields into the inherited attributes map as strings, so port 8080 is stored
		// as "8080". The Parcel constructor does not fill this map.
		attributes.put("number", this.number);
		attributes.put("password", this.password);
		attributes.put("ip", this.ip);
		attributes.put("port", Integer.toString(this.port));
	}

	public static ConnectNumber fromAttributes(Attributes atts) {
		ConnectNumber contact = null;
		try {
			String number = atts.getValue("number");
			String password = atts.getValue("password");
			String ip = atts.getValue("ip");
			// The port comes from StringUtils.toInt, so what a missing or non-numeric value gives
			// is decided there.
			int port = StringUtils.toInt(atts.getValue("port"));
			contact = new ConnectNumber(number, password, ip, port);
		} catch (Throwable t) {
			// Any failure is logged, and the method returns null.
			LogUtil.info(logTag, "Error parsing XML 'connect' element");
		}
		return contact;
	}

	@Override
	public final void serialize(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "connect");
		serializer.attribute(null, "number", number);
		serializer.attribute(null, "password", password);
		serializer.attribute(null, "ip", ip);
		// The port is written as decimal text, the form that fromAttributes parses back.
		serializer.attribute(null, "port", Integer.toString(port));
		serializer.endTag(null, "connect");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ConnectNumber) && number.equals(((ConnectNumber) o).number);
	}

	@Override
	public int hashCode() {
		return number.hashCode();
	}

	@Override
	public String toString() {
		return number;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeString(password);
		dest.writeString(ip);
		dest.writeInt(port);
	}
}

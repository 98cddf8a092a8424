/*
 * Lets Android rebuild a RequestElement from a Parcel by handing the parcel to the RequestElement
 * constructor that reads it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.RequestElement;

/**
 * Rebuilds a {@link RequestElement} from a {@link Parcel}.
 */
public class RequestElementCreator implements Parcelable.Creator<RequestElement> {

	@Override
	public RequestElement createFromParcel(final Parcel parcel) {
		return new RequestElement(parcel);
	}

	@Override
	public RequestElement[] newArray(final int size) {
		// Every slot starts null, for the caller to fill.
		return new RequestElement[size];
	}
}

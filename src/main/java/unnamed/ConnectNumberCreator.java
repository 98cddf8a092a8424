/*
 * A Parcelable creator that builds ConnectNumber objects through their Parcel constructor and
 * allocates typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.ConnectNumber;

/**
 * Rebuilds a {@link ConnectNumber} from a {@link Parcel}.
 */
public class ConnectNumberCreator implements Parcelable.Creator<ConnectNumber> {

	@Override
	public ConnectNumber createFromParcel(final Parcel parcel) {
		// The parcel must be read in the order ConnectNumber wrote it.
		return new ConnectNumber(parcel);
	}

	@Override
	public ConnectNumber[] newArray(final int size) {
		return new ConnectNumber[size];
	}
}

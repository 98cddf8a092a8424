/*
 * A Parcelable creator that builds ContactNumber objects through their Parcel constructor and
 * allocates typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.ContactNumber;

/**
 * Rebuilds a {@link ContactNumber} from a {@link Parcel}.
 */
public class ContactNumberCreator implements Parcelable.Creator<ContactNumber> {

	@Override
	public ContactNumber createFromParcel(final Parcel parcel) {
		// The parcel must be read in the order ContactNumber wrote it.
		return new ContactNumber(parcel);
	}

	@Override
	public ContactNumber[] newArray(final int size) {
		return new ContactNumber[size];
	}
}

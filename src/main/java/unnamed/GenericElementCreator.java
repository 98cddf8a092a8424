/*
 * Platform creator for GenericElement: createFromParcel hands the parcel to GenericElement's
 * parcel constructor, and newArray makes typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;

/**
 * Rebuilds a {@link GenericElement} from a {@link Parcel}.
 */
public class GenericElementCreator implements Parcelable.Creator<GenericElement> {

	@Override
	public GenericElement createFromParcel(final Parcel parcel) {
		return new GenericElement(parcel);
	}

	@Override
	public GenericElement[] newArray(final int size) {
		return new GenericElement[size];
	}
}

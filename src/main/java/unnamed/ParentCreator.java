/*
 * The framework calls this creator to rebuild a Parent through its Parcel constructor and to
 * allocate empty arrays of that type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.Parent;

/**
 * Rebuilds a {@link Parent} from a {@link Parcel}.
 */
public class ParentCreator implements Parcelable.Creator<Parent> {

	@Override
	public Parent createFromParcel(final Parcel parcel) {
		return new Parent(parcel);
	}

	@Override
	public Parent[] newArray(final int size) {
		return new Parent[size];
	}
}

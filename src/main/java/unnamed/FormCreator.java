/*
 * Platform creator for Form: createFromParcel hands the parcel to Form's parcel constructor, and
 * newArray makes typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.Form;

/**
 * Rebuilds a {@link Form} from a {@link Parcel}.
 */
public class FormCreator implements Parcelable.Creator<Form> {

	@Override
	public Form createFromParcel(final Parcel parcel) {
		return new Form(parcel);
	}

	@Override
	public Form[] newArray(final int size) {
		return new Form[size];
	}
}

/*
 * The Parcelable creator for DataReference: records go through DataReference's Parcel constructor,
 * and newArray gives an array of nulls of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;

/**
 * Rebuilds a {@link DataReference} from a {@link Parcel}.
 */
public class DataReferenceCreator implements Parcelable.Creator<DataReference> {

	@Override
	public DataReference createFromParcel(final Parcel parcel) {
		return new DataReference(parcel);
	}

	@Override
	public DataReference[] newArray(final int size) {
		return new DataReference[size];
	}
}

/*
 * The framework calls this creator to rebuild a ParentData through its Parcel constructor and to
 * allocate empty arrays of that type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.gui.widget.ParentData;

/**
 * Rebuilds a {@link ParentData} from a {@link Parcel}.
 */
public class ParentDataCreator implements Parcelable.Creator<ParentData> {

	@Override
	public ParentData createFromParcel(final Parcel parcel) {
		return new ParentData(parcel);
	}

	@Override
	public ParentData[] newArray(final int size) {
		return new ParentData[size];
	}
}

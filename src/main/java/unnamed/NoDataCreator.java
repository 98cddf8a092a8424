/*
 * The framework calls this creator to rebuild a NoData through its Parcel constructor and to
 * allocate empty arrays of that type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.gui.widget.NoData;

/**
 * Rebuilds a {@link NoData} from a {@link Parcel}.
 */
public class NoDataCreator implements Parcelable.Creator<NoData> {

	@Override
	public NoData createFromParcel(final Parcel parcel) {
		return new NoData(parcel);
	}

	@Override
	public NoData[] newArray(final int size) {
		return new NoData[size];
	}
}

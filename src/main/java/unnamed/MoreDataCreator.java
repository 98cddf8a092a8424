/*
 * The framework calls this creator to rebuild a MoreData through its Parcel constructor and to
 * allocate empty arrays of that type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.cache.elements.MoreData;

/**
 * Rebuilds a {@link MoreData} from a {@link Parcel}.
 */
public class MoreDataCreator implements Parcelable.Creator<MoreData> {

	@Override
	public MoreData createFromParcel(final Parcel parcel) {
		return new MoreData(parcel);
	}

	@Override
	public MoreData[] newArray(final int size) {
		return new MoreData[size];
	}
}

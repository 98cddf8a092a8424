/*
 * Platform creator for GenericEntity: createFromParcel hands the parcel to GenericEntity's parcel
 * constructor, and newArray makes typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.GenericEntity;

/**
 * Rebuilds a {@link GenericEntity} from a {@link Parcel}.
 */
public class GenericEntityCreator implements Parcelable.Creator<GenericEntity> {

	@Override
	public GenericEntity createFromParcel(final Parcel parcel) {
		return new GenericEntity(parcel);
	}

	@Override
	public GenericEntity[] newArray(final int size) {
		return new GenericEntity[size];
	}
}

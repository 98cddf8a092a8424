/*
 * Parcelable factory for Setting: createFromParcel hands the parcel to Setting's own constructor,
 * and newArray returns a null-filled array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.Setting;

/**
 * Rebuilds a {@link Setting} from a {@link Parcel}.
 */
public class SettingCreator implements Parcelable.Creator<Setting> {

	@Override
	public Setting createFromParcel(final Parcel parcel) {
		return new Setting(parcel);
	}

	@Override
	public Setting[] newArray(final int size) {
		return new Setting[size];
	}
}

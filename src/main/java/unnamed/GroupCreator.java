/*
 * Platform creator for Group: createFromParcel hands the parcel to Group's parcel constructor, and
 * newArray makes typed arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.gui.widget.Group;

/**
 * Rebuilds a {@link Group} from a {@link Parcel}.
 */
public class GroupCreator implements Parcelable.Creator<Group> {

	@Override
	public Group createFromParcel(final Parcel parcel) {
		return new Group(parcel);
	}

	@Override
	public Group[] newArray(final int size) {
		return new Group[size];
	}
}

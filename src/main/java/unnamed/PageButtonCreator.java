/*
 * The framework calls this creator to rebuild a PageButton through its Parcel constructor and to
 * allocate empty arrays of that type.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.gui.widget.PageButton;

/**
 * Rebuilds a {@link PageButton} from a {@link Parcel}.
 */
public class PageButtonCreator implements Parcelable.Creator<PageButton> {

	@Override
	public PageButton createFromParcel(final Parcel parcel) {
		return new PageButton(parcel);
	}

	@Override
	public PageButton[] newArray(final int size) {
		return new PageButton[size];
	}
}

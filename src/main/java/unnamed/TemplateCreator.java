/*
 * Parcelable factory for Template: each parcel is handed to Template's own constructor, and
 * newArray returns a null-filled array of the given size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * Rebuilds a {@link Template} from a {@link Parcel}.
 */
public class TemplateCreator implements Parcelable.Creator<Template> {

	@Override
	public Template createFromParcel(final Parcel parcel) {
		return new Template(parcel);
	}

	@Override
	public Template[] newArray(final int size) {
		return new Template[size];
	}
}

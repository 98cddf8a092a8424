/*
 * Parcelable factory for TemplateElement: createFromParcel delegates to the element's parcel
 * constructor, and newArray returns an array of the requested size whose slots are null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * Rebuilds a {@link TemplateElement} from a {@link Parcel}.
 */
public class TemplateElementCreator implements Parcelable.Creator<TemplateElement> {

	@Override
	public TemplateElement createFromParcel(final Parcel parcel) {
		return new TemplateElement(parcel);
	}

	@Override
	public TemplateElement[] newArray(final int size) {
		return new TemplateElement[size];
	}
}

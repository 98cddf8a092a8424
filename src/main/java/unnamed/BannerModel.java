/*
 * A CommsModel tile that shows only its image, inflated from the banner layout; the text attribute
 * is read but not shown.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * A banner tile from a {@code <banner uiid parent iconid/>} element: its picture, with the
 * tap overlay (R.id.item_overlay) above it.
 */
public class BannerModel extends CommsModel {

	BannerModel(final Template.TemplateElement element) {
		super(element);
	}

	public static NewsModel fromElement(final Template.TemplateElement element) {
		return new BannerModel(element);
	}

	@Override
	public View createView(final LayoutInflater inflater, final IconStore store) {
		final View view = inflater.inflate(R.layout.news_banner, null);
		// The layout must hold an ImageView with id icon, since the inherited updateImage sets the
		// picture there.
		updateImage(view, iconId, store);
		return view;
	}
}

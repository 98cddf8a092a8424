/*
 * Builds a news tile model from a template element's attributes and inflates its view; BannerModel
 * reuses the fields and image handling with its own layout.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;

/**
 * A message tile from a {@code <comms uiid parent text iconid/>} element: its icon beside its text.
 */
public class CommsModel implements NewsModel {

	final String uiid;
	final String parent;
	final String text;
	final String iconId;

	CommsModel(final Template.TemplateElement element) {
		uiid = StringUtils.nonNull(element.getAttribute("uiid"));
		parent = StringUtils.nonNull(element.getAttribute("parent"));
		text = StringUtils.nonNull(element.getAttribute("text"));
		iconId = StringUtils.nonNull(element.getAttribute("iconid"));
	}

	public static NewsModel fromElement(final Template.TemplateElement element) {
		return new CommsModel(element);
	}

	@Override
	public View createView(final LayoutInflater inflater, final IconStore store) {
		final View view = inflater.inflate(R.layout.news_comms, null);
		((TextView) view.findViewById(R.id.text)).setText(text);
		// Shows the icon at once if the store already holds it; later loads arrive through
		// updateImage.
		updateImage(view, iconId, store);
		return view;
	}

	@Override
	public void updateImage(final View view, final String key, final IconStore store) {
		// Sets the icon only for the tile's own iconId and only when the store returns a bitmap;
		// broadcasts for other keys, an empty key or a missing bitmap leave the current image in
		// place.
		final Bitmap icon = StringUtils.isEmpty(key) || !key.equals(iconId) ? null : store.getIcon(key);
		if (icon != null) {
			((ImageView) view.findViewById(R.id.icon)).setImageBitmap(icon);
		}
	}

	@Override
	public String getUiid() {
		return uiid;
	}

	@Override
	public String getParent() {
		return parent;
	}
}

/*
 * Static helpers that bind a template to an activity's taskbar, tab bar and signal icon, and fetch
 * the icons these need. bind fills the two taskbar buttons from the template and the tabs from the
 * ElementStore. load gathers the icon ids the IconStore lacks into one server request. updateImage
 * paints the buttons whose ICON tag matches a key.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.widget.PageButton;

/**
 * Puts a template's chrome on its screen: the taskbar buttons, their icons, the server's tabs and
 * the signal icon.
 */
public final class TemplateRenderer {

	/**
	 * Left, then right, in the same order as the buttons arrays in bind and load.
	 */
	private static final int[] TASKBAR = { R.id.taskbar_left, R.id.taskbar_right };

	private TemplateRenderer() {
	}

	/**
	 * Fills the taskbar buttons from the template's buttons; the signal icon shows only when a
	 * VoIP latency is known.
	 */
	public static void bind(final Activity activity, final Template template, final ImageView signalIcon) {
		final PageButton[] buttons = { template.getLeftButton(), template.getRightButton() };
		for (int i = 0; i < TASKBAR.length; i++) {
			final Button view = (Button) activity.findViewById(TASKBAR[i]);
			// A layout without that button is skipped.
			if (view != null) {
				final PageButton button = buttons[i];
				// INVISIBLE keeps the button's space, so the other button does not shift.
				view.setVisibility(button == null ? View.INVISIBLE : View.VISIBLE);
				if (button != null) {
					view.setText(button.text);
					view.setTag(R.string.TYPE, button.type);
					view.setTag(R.string.UIID, button.uiId);
					view.setTag(R.string.PARENT, button.parent);
					view.setTag(R.string.ICON, button.iconId);
					// Paints the icon now if the IconStore already has it. Otherwise the button
					// keeps its background until a later updateImage call with that key.
					updateImage(activity, button.iconId);
				}
			}
		}
		final ViewGroup tabbar = (ViewGroup) activity.findViewById(R.id.tabbar);
		if (tabbar != null) {
			bindTabs(activity, template, tabbar);
		}
		// A screen that had nothing for its taskbar hides it; what it binds shows there again.
		final View taskbar = activity.findViewById(R.id.taskbar);
		if (taskbar != null) {
			taskbar.setVisibility(View.VISIBLE);
		}
		if (signalIcon != null) {
			// A getLatency result of Integer.MAX_VALUE marks an unknown latency.
			signalIcon.setVisibility(((FNBZone) activity.getApplication()).getLatency() == Integer.MAX_VALUE ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * A tabbed template shows the server's tabs, each tagged TAB with the screen it opens; the bar
	 * goes when there are none to show.
	 */
	private static void bindTabs(final Activity activity, final Template template, final ViewGroup tabbar) {
		final List tabs = ((FNBZone) activity.getApplication()).getElementStore().getTabs();
		// Clearing first lets bind run again without duplicating the tabs.
		tabbar.removeAllViews();
		tabbar.setVisibility(template.tabsOn && !tabs.isEmpty() ? View.VISIBLE : View.GONE);
		if (template.tabsOn && !tabs.isEmpty()) {
			// All tab buttons go into one LinearLayout, which is horizontal by default.
			final LinearLayout row = new LinearLayout(activity);
			for (final Object item : tabs) {
				final XmlItem tab = (XmlItem) item;
				// Inflating with row as the parent but without attaching gives the button layout
				// params that suit the row; addView then attaches it.
				final Button view = (Button) activity.getLayoutInflater().inflate(R.layout.zone_tab, row, false);
				view.setText(tab.getAttribute("text", ""));
				view.setTag(R.string.TYPE, "TAB");
				view.setTag(R.string.UIID, tab.getAttribute("uiid", ""));
				view.setTag(R.string.PARENT, tab.getAttribute("parent", ""));
				row.addView(view);
			}
			tabbar.addView(row);
		}
	}

	/**
	 * Asks the server for the template's icons that aren't here yet: its buttons' and its tiles'
	 * (comms, banner).
	 */
	public static void load(final Activity activity, final Template template) {
		final FNBZone zone = (FNBZone) activity.getApplication();
		final List<String> missing = new ArrayList<String>();
		for (final PageButton button : new PageButton[] { template.getLeftButton(), template.getRightButton() }) {
			if (button != null && !StringUtils.isEmpty(button.iconId) && zone.getIconStore().getIcon(button.iconId) == null) {
				missing.add(button.iconId);
			}
		}
		for (final Object tile : template.getComms()) {
			final String iconId = ((Template.TemplateElement) tile).getAttribute("iconid");
			// The contains check drops a tile icon that is already listed, so two tiles with
			// iconid "x" add it once.
			if (!StringUtils.isEmpty(iconId) && !missing.contains(iconId) && zone.getIconStore().getIcon(iconId) == null) {
				missing.add(iconId);
			}
		}
		if (!missing.isEmpty()) {
			// One request carries all the missing ids joined by commas, such as "a,b,c". Nothing
			// is sent when none is missing.
			zone.sendRequest("fester.icons.get", android.text.TextUtils.join(",", missing), null);
		}
	}

	/**
	 * Shows the icon on the taskbar buttons that carry it.
	 */
	public static void updateImage(final Activity activity, final String key) {
		// An empty key, or an icon not yet stored, gives null, and then no view changes.
		final Bitmap icon = StringUtils.isEmpty(key) ? null : ((FNBZone) activity.getApplication()).getIconStore().getIcon(key);
		for (final int id : TASKBAR) {
			final View view = activity.findViewById(id);
			if (icon != null && view != null && key.equals(view.getTag(R.string.ICON))) {
				view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), icon));
			}
		}
	}
}

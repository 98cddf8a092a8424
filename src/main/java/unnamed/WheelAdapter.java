/*
 * Builds and holds one transfer wheel's item list from the cached records under a parent. reload
 * does the work: it reads the DataCache, asks the server once when nothing is cached, and filters
 * by type and by the Selector. It then builds one WheelItem per record and sorts the list. filter
 * and onDataUpdated both end in reload, and updateImage patches icons in place. The list is empty
 * until reload first runs.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateTransfersViewActivity;

/**
 * The items of a transfer screen's wheel: the records of the type the template names that the
 * DataCache holds under its parent, those the selector accepts (with the other wheel's filter),
 * sorted by the sort field. Each shows the icon and the three text fields named. The server is
 * asked for the records (the request type, with the parent) when the cache holds none.
 */
public class WheelAdapter extends BaseAdapter {

	private static final String TAG = WheelAdapter.class.getSimpleName();

	/**
	 * Used only to label the log line in reload.
	 */
	private final String side;

	private final TemplateTransfersViewActivity activity;

	private final Selector selector;

	private final String type;

	private final String parent;

	private final String requestType;

	private final String sortField;

	private final String iconIdField;

	private final String[] textFields;

	/**
	 * Rebuilt from scratch on each reload; positions are indexes into it.
	 */
	private final List<WheelItem> items = new ArrayList<WheelItem>();

	/**
	 * The form key the chosen record's key is sent under.
	 */
	public final String key;

	/**
	 * The key of the record chosen when the screen opens, or null.
	 */
	public final String selectedId;

	/**
	 * The last values passed to filter; reload hands them to the Selector on every rebuild.
	 */
	private String include;

	private String exclude;

	/**
	 * Set on the first request, so an empty cache triggers only one request in this adapter's
	 * lifetime, however many reloads follow.
	 */
	private boolean requested;

	public WheelAdapter(final String side, final TemplateTransfersViewActivity activity, final Template template,
			final Selector selector, final String type, final String parent, final String requestType, final String key,
			final String selectedId, final String sortField, final String iconIdField, final String topTextField,
			final String middleTextField, final String bottomTextField) {
		this.side = side;
		this.activity = activity;
		this.selector = selector;
		this.type = type;
		this.parent = parent;
		this.requestType = requestType;
		this.key = key;
		this.selectedId = selectedId;
		this.sortField = sortField;
		this.iconIdField = iconIdField;
		this.textFields = new String[] { topTextField, middleTextField, bottomTextField };
	}

	/**
	 * Reads the records again from the DataCache; asks the server for them once if it holds none.
	 */
	public final void reload() {
		final FNBZone zone = (FNBZone) activity.getApplication();
		final List<GenericElement> entities = zone.getCache().getEntities(parent);
		// With an empty cache and requestType set, the first reload sends the request; later empty
		// reloads send nothing. The list is still built from what is cached now.
		if (entities.isEmpty() && !requested && !StringUtils.isEmpty(requestType)) {
			requested = true;
			zone.sendRequest(null, requestType, new Parent(parent));
		}
		items.clear();
		for (final GenericElement entity : entities) {
			final DataSet data = new DataSet(entity);
			// An empty type accepts any record type; the selector test follows.
			if ((StringUtils.isEmpty(type) || type.equals(data.getType())) && selector.accepts(data, include, exclude)) {
				final String[] lines = new String[textFields.length];
				for (int i = 0; i < lines.length; i++) {
					// A text field with no name shows as an empty line.
					lines[i] = StringUtils.isEmpty(textFields[i]) ? "" : data.get(textFields[i]);
				}
				final WheelItem item = new WheelItem(data, StringUtils.isEmpty(iconIdField) ? "" : data.get(iconIdField), lines);
				if (!StringUtils.isEmpty(item.iconId)) {
					// The icon stays null while the IconStore lacks it; updateImage fills it in
					// later.
					item.icon = zone.getIconStore().getIcon(item.iconId);
				}
				items.add(item);
			}
		}
		if (!StringUtils.isEmpty(sortField)) {
			Collections.sort(items, new Comparator<WheelItem>() {

				public int compare(final WheelItem a, final WheelItem b) {
					// Plain string comparison, so "10" sorts before "9" and "B" before "a".
					return a.getData().get(sortField).compareTo(b.getData().get(sortField));
				}
			});
		}
		LogUtil.d(TAG, side + " [items:" + items.size() + "]");
		notifyDataSetChanged();
	}

	/**
	 * Shows only the records the selector accepts with these values of the other wheel's choice.
	 */
	public final void filter(final String include, final String exclude) {
		this.include = include;
		this.exclude = exclude;
		// Rebuilds at once, so the new filter shows without waiting for data.
		reload();
	}

	/**
	 * The icon has arrived: the items that show it take it.
	 */
	public final void updateImage(final String iconId) {
		boolean changed = false;
		for (final WheelItem item : items) {
			if (iconId.equals(item.iconId)) {
				// Every item with that icon id is updated, not only the first.
				item.icon = ((FNBZone) activity.getApplication()).getIconStore().getIcon(iconId);
				changed = true;
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Reads the records again when the change is the reply to their request, names their parent or
	 * one of the records under it.
	 */
	public final void onDataUpdated(final String[] keys) {
		final List<String> changed = Arrays.asList(keys == null ? new String[0] : keys);
		boolean concerned = changed.contains(requestType) || changed.contains(parent);
		for (final GenericElement entity : ((FNBZone) activity.getApplication()).getCache().getEntities(parent)) {
			// Any record key under the parent is enough to trigger a reload. For example, changed
			// keys {"k2"} with records k1 and k2 reloads.
			concerned |= changed.contains(entity.getAttribute("key", ""));
		}
		if (concerned) {
			reload();
		}
	}

	/**
	 * @return The position of the record with that key, or -1.
	 */
	public final int positionOf(final String id) {
		for (int i = 0; i < items.size(); i++) {
			// The first item whose key equals the id wins; a null id matches none and gives -1.
			if (items.get(i).getData().getKey().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return The position a menu item's id names (the item's position on the wheel), or -1.
	 */
	public final int positionOf(final int menuItemId) {
		// Menu ids equal wheel positions: with 3 items, id 2 gives 2 and id 3 gives -1.
		return menuItemId >= 0 && menuItemId < items.size() ? menuItemId : -1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * @return The WheelItem at the position, or null off the list.
	 */
	@Override
	public Object getItem(final int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, so they change whenever reload reorders the items.
		return position;
	}

	/**
	 * The wheel draws its items itself.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Returns the recycled view unchanged, which may be null.
		return convertView;
	}
}

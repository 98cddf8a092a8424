/*
 * Builds a list screen's rows from the DataCache and serves them to a ListView. restore is the
 * single rebuild step. It is run by the constructor, after new data arrives and after each search.
 * restore rebuilds the full records and a flat list of rows in which a Group header is followed by
 * that group's records. getView reads that flat list and uses two view types, one for headers and
 * one for records. loaded and the full records decide whether the nodata panel is shown. The
 * search text only narrows what rows holds.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.cache.elements.MoreData;
import za.co.selvevo.connect.rmbpb.entity.Parent;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateListViewActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.DataReference;
import za.co.selvevo.connect.rmbpb.gui.widget.Group;

/**
 * The rows of a list screen: a row per record the DataCache holds under the template's data parent,
 * showing the fields the row model names. A row opens the template's default action for its record.
 * When the template has groups, each group's header (its left and right text) stands over the records
 * whose field holds its value, in the template's order; the default group takes the records no group
 * takes. A group's records are sorted by its sort field; a group without records shows nothing.
 */
public class RowAdapter extends BaseAdapter {

	/**
	 * The row model's name of each text in a row, and its view.
	 */
	private static final String[] PLACES = { "lefttop", "leftbottom", "righttop", "rightbottom" };

	/**
	 * The entries run in the same order as PLACES, so index i pairs a place name with its
	 * TextView.
	 */
	private static final int[] VIEWS = { R.id.lefttop, R.id.leftbottom, R.id.righttop, R.id.rightbottom };

	private final TemplateListViewActivity activity;

	private final Template.TemplateElement model;

	private final Template template;

	private final DataReference data;

	/**
	 * Every record under the parent, whatever the search; hasData and hasError look at this list.
	 */
	private final List<RowEntity> entities = new ArrayList<RowEntity>();

	/**
	 * The records the search keeps, each group's under its header (the {@link Group}).
	 */
	private final List<Object> rows = new ArrayList<Object>();

	/**
	 * The empty string is contained in every string, so with no search every record is kept.
	 */
	private String search = "";

	/**
	 * The list is known: the cache held it, or the server has answered its request.
	 */
	private boolean loaded;

	public RowAdapter(final TemplateListViewActivity activity, final Template.TemplateElement model, final Template template,
			final boolean request) {
		this.activity = activity;
		this.model = model;
		this.template = template;
		this.data = template.getData();
		restore();
		// When the cache already held records, the list counts as known and no request is sent.
		// When it held none and request is true, the server is asked.
		loaded = !entities.isEmpty();
		if (!loaded && request) {
			refresh();
		}
	}

	/**
	 * Asks the server for the list.
	 */
	public final void refresh() {
		((FNBZone) activity.getApplication()).sendRequest(null, data.requestType, new Parent(data.parent));
	}

	/**
	 * Reads the records again; the reply to the list's request makes the list known.
	 */
	public final void updateData(final String[] keys) {
		// Once set, loaded stays true. For example, if the keys hold data.requestType, an empty
		// answer still shows the nodata panel.
		loaded = loaded || Arrays.asList(keys).contains(data.requestType);
		restore();
	}

	/**
	 * Rows show no icons.
	 */
	public final void updateImage(final String key) {
	}

	public final void search(final String text) {
		// Only the search text is normalized and lowercased; record fields are compared lowercased
		// as they are.
		search = StringUtils.normalize(text).toLowerCase();
		restore();
	}

	/**
	 * Reads the records from the DataCache and keeps those with a field the row shows that holds the
	 * search text (any record when there is none), grouped as the template says.
	 */
	public final void restore() {
		// Both lists are cleared first, so each rebuild starts from the cache alone.
		entities.clear();
		rows.clear();
		final List<RowEntity> found = new ArrayList<RowEntity>();
		for (final GenericElement element : ((FNBZone) activity.getApplication()).getCache().getEntities(data.parent)) {
			final RowEntity entity = new RowEntity(element);
			entities.add(entity);
			for (final String place : PLACES) {
				// A record is kept when any one of its four shown fields matches. For example,
				// "cash" keeps a record whose lefttop is "Cash Account".
				if (entity.getField(model.getAttribute(place)).toLowerCase().contains(search)) {
					found.add(entity);
					break;
				}
			}
		}
		// Groups claim records in template order. A record is removed once taken, so a record
		// matching two groups goes only to the first.
		for (final Object item : template.getGroups()) {
			final Group group = (Group) item;
			final List<RowEntity> taken = new ArrayList<RowEntity>();
			for (final RowEntity entity : found) {
				// The match is exact and case-sensitive.
				if (entity.getField(group.fieldName).equals(group.fieldValue)) {
					taken.add(entity);
				}
			}
			found.removeAll(taken);
			addGroup(group, taken);
		}
		// The default group gets whatever no group claimed. If there is no default group, these
		// records are added with no header.
		addGroup(template.getDefaultGroup(), found);
		notifyDataSetChanged();
	}

	/**
	 * Adds the group's header and its records sorted; without a group, the records as they are.
	 */
	private void addGroup(final Group group, final List<RowEntity> records) {
		// A null group or an empty record list adds no header. Records without a group are not
		// sorted.
		if (group != null && !records.isEmpty()) {
			// The sort uses String order, which is case-sensitive, and it is stable. For example,
			// "B" sorts before "a".
			records.sort(Comparator.comparing(entity -> entity.getField(group.sortField)));
			rows.add(group);
		}
		rows.addAll(records);
	}

	public final boolean hasData() {
		return !entities.isEmpty();
	}

	/**
	 * @return true when the list is known and holds no records: the screen shows its nodata panel.
	 */
	public final boolean hasError() {
		// This uses all records, not the search result, so a search that matches nothing does not
		// bring up the nodata panel.
		return loaded && entities.isEmpty();
	}

	/**
	 * @return true when the server has sent a key for the list's next page.
	 */
	public final boolean hasMore() {
		final MoreData more = ((FNBZone) activity.getApplication()).getCache().getMoreData(data.parent);
		// There is a next page only when the cache holds a MoreData for this parent and it is
		// marked valid.
		return more != null && more.valid;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(final int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position, so it changes whenever a search or a rebuild reorders the rows.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep header views and row views apart when views are recycled, so
		// convertView always has the right layout.
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		return rows.get(position) instanceof Group ? 1 : 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		if (rows.get(position) instanceof Group) {
			final Group group = (Group) rows.get(position);
			// A recycled view is reused as it is; getItemViewType guarantees it is a header view
			// here.
			final View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.zone_list_group, parent, false);
			((TextView) view.findViewById(R.id.lefttop)).setText(group.leftText);
			((TextView) view.findViewById(R.id.righttop)).setText(group.rightText);
			return view;
		}
		final View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.zone_list_row, parent, false);
		final RowEntity entity = (RowEntity) rows.get(position);
		// Each place's field name comes from the row model. A record without that field shows "".
		for (int i = 0; i < PLACES.length; i++) {
			((TextView) view.findViewById(VIEWS[i])).setText(entity.getField(model.getAttribute(PLACES[i])));
		}
		// The tags carry the screen to open and the record's key for whoever handles a tap on the
		// row.
		view.setTag(R.string.UIID, template.getDefaultAction());
		view.setTag(R.string.ID, entity.getField("key"));
		return view;
	}
}

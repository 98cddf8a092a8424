/*
 * Template control that shows a SELECTION_REEL element as a wheel of items with up and down
 * arrows. createView inflates the layout, wires a SelectionAdapter built from the element's
 * attributes and data source, selects the item whose id matches selectedId, and registers itself
 * for wheel change and click events. The container view carries the element's key under the KEY
 * tag and the current item's id under the VALUE tag; wheel moves, refreshes and matching variable
 * stores all re-read the items so that the VALUE tag follows the current item.
 */
package app.pellenor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fnb.adapters.SelectionAdapter;
import fnb.model.SelectionItem;

import za.co.selvevo.connect.itt.entity.RequestUri;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.gui.widget.DataReference;
import za.co.selvevo.connect.itt.gui.widget.TemplateControl;
import za.co.selvevo.connect.itt.gui.widget.wheel.OnWheelChangedListener;
import za.co.selvevo.connect.itt.gui.widget.wheel.OnWheelClickedListener;
import za.co.selvevo.connect.itt.gui.widget.wheel.WheelView;
import za.co.selvevo.connect.itt.util.Strings;
import za.co.selvevo.connect.rmbpb.R;

public class PelleNorElement extends TemplateControl implements OnWheelChangedListener, OnWheelClickedListener {
	private static final String TAG = PelleNorElement.class.getSimpleName();
	private final String             key;
	private final DataReference      dataReference;
	private final String             selectedId;
	private final String             sortField;
	private final String             iconIdField;
	private final String             topTextField;
	private final String             middleTextField;
	private final String             bottomTextField;

	private       View               view;

	private Template.TemplateElement element;

	private PelleNorElement(Template.TemplateElement element) {
		super(element, true, false);
		this.element = element;
		key = Strings.nullToEmpty(element.getAttribute("key"));
		selectedId = Strings.nullToEmpty(element.getAttribute("selectedid"));
		sortField = Strings.nullToEmpty(element.getAttribute("sortfield"));

		iconIdField = Strings.nullToEmpty(element.getAttribute("iconidfield"));
		topTextField = Strings.nullToEmpty(element.getAttribute("toptextfield"));
		middleTextField = Strings.nullToEmpty(element.getAttribute("middletextfield"));
		bottomTextField = Strings.nullToEmpty(element.getAttribute("bottomtextfield"));
		dataReference = new DataReference(element.dataSource, true);
	}

	/**
	 * Returns null unless the element exists and its type attribute is exactly SELECTION_REEL; the
	 * comparison is case-sensitive.
	 */
	public static PelleNorElement create(Template.TemplateElement element) {
		if (element == null) {
			return null;
		}
		if (!"SELECTION_REEL".equals(element.getAttribute("type"))) {
			return null;
		}
		return new PelleNorElement(element);
	}

	/**
	 * Moves the wheel without animation to the item whose id equals the adapter's selectedId; an
	 * empty id or no match falls back to item 0, and a null id leaves the wheel where it is.
	 * Example: selectedId "B" with items A, B, C selects index 1.
	 */
	private static void selectCurrentItem(WheelView wheelView, SelectionAdapter adapter) {
		final String id = adapter.selectedId;
		if (id != null) {
			int index = -1;
			if (!Strings.isEmpty(id)) {
				for (int i = 0; i < adapter.items.size(); i++) {
					final SelectionItem item = adapter.items.get(i);
					if (id.equals(item.getId())) {
						index = i;
						break;
					}
				}
			}
			if (index == -1) {
				wheelView.setCurrentItem(0, false);
			} else {
				wheelView.setCurrentItem(index, false);
			}
		}
	}

	/**
	 * Writes the id of item newItem into the container's VALUE tag. Does nothing before createView
	 * has set view, or for -1 or an index past the end, e.g. 3 with three items; the previous tag
	 * then stays.
	 */
	void updateTag(WheelView wheelView, int newItem) {
		if (wheelView == null) {
			return;
		}
		final SelectionAdapter adapter = (SelectionAdapter)wheelView.viewAdapter;
		if (adapter == null || view == null) {
			return;
		}
		final SelectionItem item = newItem == -1 || newItem >= adapter.items.size() ? null : adapter.items.get(newItem);
		if (item != null) {
			view.setTag(R.string.VALUE, item.getId());
		}
	}

	@Override
	public final View createView(Activity activity, ViewGroup parent, LayoutInflater inflator) {
		final View container = inflator.inflate(R.layout.control_selection_reel, parent, false);
		final WheelView wheelView = (WheelView)container.findViewById(R.id.wheel);
		final View upArrow = container.findViewById(R.id.upArrow);
		upArrow.setOnClickListener(new PreviousClickListener(this, wheelView));
		final View downArrow = container.findViewById(R.id.downArrow);
		downArrow.setOnClickListener(new NextClickListener(this, wheelView));
		final SelectionAdapter adapter = new SelectionAdapter(activity, dataReference, key, selectedId, sortField, iconIdField, topTextField, middleTextField, bottomTextField);
		wheelView.changedListeners.add(this);
		wheelView.clickedListeners.add(this);
		wheelView.setAdapter(adapter);
		adapter.reload();
		// view is still null here, so any updateTag call from this initial selection does nothing;
		// the posted ScrollRunnable sets the first VALUE tag.
		selectCurrentItem(wheelView, adapter);
		this.view = container;
		this.view.setTag(R.string.KEY, key);
		this.view.post(new ScrollRunnable(this, wheelView));
		return container;
	}

	@Override
	public final void applyPadding(View view) {
		view.setPadding(0, 0, 0, 0);
	}

	@Override
	public final void setCellValue(View view, String cellValue) {
		super.setCellValue(view, cellValue);
		if (Strings.isNull(cellValue)) {
			return;
		}
		final WheelView wheelView = (WheelView)view.findViewById(R.id.wheel);
		if (wheelView == null) {
			return;
		}
		final SelectionAdapter adapter = (SelectionAdapter)wheelView.viewAdapter;
		if (adapter == null) {
			return;
		}
		// The adapter is reloaded once when cellValue equals some item's displayField value; the
		// wheel position and tags are left unchanged.
		if (!Strings.isEmpty(cellValue)) {
			for (SelectionItem selectionItem : adapter.items) {
				final String title = selectionItem.getRecord().getValue(adapter.displayField);
				if (cellValue.equals(title)) {
					adapter.reload();
					break;
				}
			}
		}
	}

	@Override
	public final void onVariablesStored(View view, String[] varAssign, String[] toStorage) {
		super.onVariablesStored(view, varAssign, toStorage);
		final WheelView wheelView = (WheelView)view.findViewById(R.id.wheel);
		if (wheelView == null) {
			return;
		}
		final SelectionAdapter adapter = (SelectionAdapter)wheelView.viewAdapter;
		if (adapter == null) {
			return;
		}
		// Reacts only when a stored variable name equals this control's data source name, then
		// reloads, reselects and retags once.
		for (String assign : varAssign) {
			if (assign == null) {
				continue;
			}
			if (!assign.equals(dataReference.name)) {
				continue;
			}
			adapter.reload();
			selectCurrentItem(wheelView, adapter);
			updateTag(wheelView, wheelView.currentItem);
			break;
		}
	}

	@Override
	public final void setSourceValue(View view, String sourceValue) {
	}

	@Override
	public final void refresh(RequestUri requestUri, View container) {
		final WheelView wheelView = (WheelView)container.findViewById(R.id.wheel);
		if (wheelView == null) {
			return;
		}
		final SelectionAdapter adapter = (SelectionAdapter)wheelView.viewAdapter;
		if (adapter == null) {
			return;
		}
		// Same reload, reselect and retag sequence as a matching variable store.
		adapter.reload();
		selectCurrentItem(wheelView, adapter);
		updateTag(wheelView, wheelView.currentItem);
	}

	/**
	 * Both a click and a scroll to a new item retag the view with that item's id.
	 */
	@Override
	public final void onItemClicked(WheelView wheelView, int newItem) {
		updateTag(wheelView, newItem);
	}

	@Override
	public final void onChanged(WheelView wheelView, int newItem) {
		updateTag(wheelView, newItem);
	}
}

/*
 * Drives a two-wheel transfer screen described by a template. onCreate builds a form of controls
 * from the template's control elements and sets up a left and a right WheelView from its leftdata
 * and rightdata elements. A left choice filters the right wheel by fields of the chosen item and
 * passes that item's data to update on every form control. applySelection passes the right wheel's
 * item data to apply on them. After each change, revalidateRows shows or hides form rows from both
 * wheels' current data and restyles the visible rows. Wheel positions and form state go through
 * the saved-instance Bundle, and getForms gathers the selections and control values.
 */
package za.co.selvevo.connect.rmbpb.gui.templates;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FilterSelector;
import unnamed.FormAdapter;
import unnamed.FormControl;
import unnamed.IconStore;
import unnamed.LeftWheelListener;
import unnamed.LogUtil;
import unnamed.RightWheelListener;
import unnamed.Selector;
import unnamed.StringUtils;
import unnamed.WheelAdapter;
import unnamed.WheelItem;
import unnamed.DataSet;

import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template;
import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.NoData;
import za.co.selvevo.connect.rmbpb.gui.widget.wheel.WheelView;

public class TemplateTransfersViewActivity extends ZoneActivity {
	/**
	 * The log tag.
	 */
	private static final String logTag = TemplateTransfersViewActivity.class
			.getSimpleName();

	/**
	 * The list ids.
	 */
	private static final int[] listIds = { R.id.left_list, R.id.right_list };

	/**
	 * The form builder.
	 */
	private FormAdapter formBuilder;

	/**
	 * Default constructor.
	 */
	public TemplateTransfersViewActivity() {
		super(R.layout.zone_template_transfers_view, (byte) 0);
	}

	/**
	 * Static bridge for callers outside the class. It only forwards to applySelection, which needs
	 * this activity's form.
	 */
	public static void applySelectionTo(
			TemplateTransfersViewActivity activity, WheelView wheel) {
		activity.applySelection(wheel);
	}

	/**
	 * Passes the wheel's current item data to apply on each control, together with that control's
	 * row view. If the wheel has no adapter, no item or no data, nothing is applied, but the rows
	 * are still revalidated.
	 */
	private void applySelection(WheelView wheel) {
		int item = wheel.getCurrentItem();
		WheelAdapter adapter = wheel.getAdapter();
		if (adapter != null) {
			WheelItem wi = (WheelItem) adapter.getItem(item);
			if (wi != null) {
				DataSet selected = wi.getData();
				if (selected != null) {
					for (FormControl control : formBuilder.getControls()) {
						control.apply(selected, formBuilder.getView(control));
					}
				}
			}
		}
		revalidateRows();
	}

	/**
	 * Static bridge to updateWheelsFromLeft. The two field names are passed on in the order given.
	 */
	public static void selectLeftWheel(TemplateTransfersViewActivity activity,
			WheelView left, WheelView right, String filterField,
			String uniqueIdField) {
		activity.updateWheelsFromLeft(left, right, filterField, uniqueIdField);
	}

	/**
	 * Does nothing when there is no right wheel or no adapter yet. The first value is logged as
	 * include and the second as exclude, and both go to the adapter's filter in that order.
	 */
	private static void filterWheel(WheelView right, String filterField,
			String uniqueIdField) {
		LogUtil.d(logTag, "filter  [include:" + filterField + "]" + "[exclude:"
				+ uniqueIdField + "]");
		if (right != null) {
			WheelAdapter adapter = right.getAdapter();
			if (adapter != null) {
				adapter.filter(filterField, uniqueIdField);
			}
		}
	}

	/**
	 * Returns the log tag.
	 */
	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Both callers in this class pass the uniqueidfield attribute in the filterField slot and the
	 * filterfield attribute in the uniqueIdField slot. The lookups below reverse that, so
	 * filterWheel receives the filterfield value first, the same order that onCreate's preset step
	 * uses. Nothing happens when the left wheel has no adapter, item or data.
	 */
	private void updateWheelsFromLeft(WheelView left, WheelView right,
			String filterField, String uniqueIdField) {
		LogUtil.d(logTag, "leftWheelSelect");
		int item = left.getCurrentItem();
		WheelAdapter adapter = left.getAdapter();
		if (adapter != null) {
			WheelItem wi = (WheelItem) adapter.getItem(item);
			if (wi != null) {
				DataSet selected = wi.getData();
				if (selected != null) {
					// Filtering can shorten the right list. The check that follows then moves a
					// position past the end onto the last item: with 3 items left, position 5
					// becomes 2.
					filterWheel(right, selected.get(uniqueIdField),
							selected.get(filterField));
					// if the current right-hand position is off the
					// list, make sure to snap back to a valid item
					if (right != null
							&& right.getAdapter() != null
							&& right.getCurrentItem() >= right.getAdapter()
									.getCount()) {
						// snap to last valid position
						right.setCurrentItem(right.getAdapter().getCount() - 1);
					}
					// update on all form elements
					for (FormControl c : formBuilder.getControls()) {
						// Runs after filtering, so every control is updated from the left item
						// even when the right wheel is unchanged.
						c.update(selected, formBuilder.getView(c));
					}
					revalidateRows();

				}
			}
		}
	}

	/**
	 * Re-show/hide rows.
	 */
	private void revalidateRows() {
		LogUtil.d(logTag, "revalidate");
		// Each row starts visible. A non-empty leftKey requires the left item's value under that
		// key to equal expectedValue, and a non-empty rightKey also requires the right item's
		// value to equal rightExpectedValue. A wheel that is missing, has no adapter or has no
		// current item adds no condition. The wheels are looked up again for every control.
		int total = 0;
		View last = null;
		for (FormControl fc : formBuilder.getControls()) {
			boolean visible = true;
			View row = formBuilder.getView(fc);
			// start with left hand side
			WheelView left = (WheelView) findViewById(R.id.left_list);
			if (left != null) {
				WheelAdapter adapter = left.getAdapter();
				if (adapter != null) {
					int item = left.getCurrentItem();
					if (item != -1) {
						WheelItem wi = (WheelItem) adapter.getItem(item);
						if (wi != null) {
							// An empty left key means the left wheel puts no limit on this row.
							if (!StringUtils.isEmpty(fc.leftKey)) {
								// the row should show if it's equal to the
								// expected value
								visible = wi.getData().get(fc.leftKey)
										.equals(fc.expectedValue);
							}
						}
					}
				}
			}
			WheelView right = (WheelView) findViewById(R.id.right_list);
			if (right != null) {
				WheelAdapter adapter = right.getAdapter();
				if (adapter != null) {
					int item = right.getCurrentItem();
					if (item != -1) {
						WheelItem wi = (WheelItem) adapter.getItem(item);
						if (wi != null) {
							if (!StringUtils.isEmpty(fc.rightKey)) {
								// the row should show only if it's also
								// equal to the expected value
								visible &= wi.getData().get(fc.rightKey)
										.equals(fc.rightExpectedValue);
							}
						}
					}
				}
			}
			// make sure the row matches the visibility criteria
			// AND that the control itself is visible
			if (visible && fc.isVisible()) {
				// Backgrounds make the visible rows read as one grouped list. The first visible
				// row gets the single style; each later one takes the bottom style and turns the
				// previous row into top if that row was the first, or middle otherwise. With
				// visible rows A, B and C: A is single, then A becomes top and B bottom, then B
				// becomes middle and C bottom.
				row.setVisibility(View.VISIBLE);
				// keep track of previous row
				if (last == null) {
					row.setBackgroundResource(R.drawable.background_listitem_single);
				} else {
					row.setBackgroundResource(R.drawable.background_listitem_bottom);
					if (total == 1) {
						last.setBackgroundResource(R.drawable.background_listitem_top);
					} else {
						last.setBackgroundResource(R.drawable.background_listitem);
					}
				}
				total++;
				last = row;
			} else {
				// Hidden rows leave total and last untouched, so they never affect how their
				// visible neighbours are styled.
				row.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void onImageUpdated(final String key) {
		LogUtil.d(logTag, "image [key:" + key + "]");
		super.onImageUpdated(key);
		// An empty key is ignored. Otherwise the key goes to both wheel adapters, and if the
		// template's no-data view uses that icon id, the bitmap is taken from the application's
		// IconStore. A null bitmap leaves the image as it was.
		if (!StringUtils.isEmpty(key)) {
			if (template != null) {
				for (int id : listIds) {
					WheelView list = (WheelView) findViewById(id);
					if (list != null) {
						WheelAdapter adapter = list.getAdapter();
						if (adapter != null) {
							adapter.updateImage(key);
						}
					}
				}

				// see if the image applies to the no-data view
				IconStore images = ((FNBZone) getApplication()).getIconStore();
				NoData nodata = template.getNoData();
				if (nodata != null && key.equals(nodata.iconId)) {
					ImageView iv = (ImageView) findViewById(R.id.nada_image);
					if (iv != null) {
						Bitmap bm = images.getIcon(key);
						if (bm != null) {
							iv.setImageBitmap(bm);
						}
					}
				}
			}
		}
	}

	@Override
	protected final void onDataUpdated(final String[] tables) {
		LogUtil.d(logTag, "updated [key:" + Arrays.toString(tables) + "]");
		// Forwards the changed table names to each wheel adapter that exists; nothing happens
		// without a template.
		if (template != null) {
			for (int id : listIds) {
				WheelView list = (WheelView) findViewById(id);
				if (list != null) {
					WheelAdapter adapter = list.getAdapter();
					if (adapter != null) {
						adapter.onDataUpdated(tables);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LogUtil.d(logTag, "onCreate");
		super.onCreate(savedInstanceState);

		int item;
		WheelAdapter adapter;

		// Everything below needs a template; without one, formBuilder stays null and the wheels
		// get no adapters.
		if (template != null) {

			// one-time form layout pass
			formBuilder = new FormAdapter((TableLayout) findViewById(R.id.form),
					template.getElementsByTag("control"));
			formBuilder.setListener(this);

			// left wheel
			Template.TemplateElement e;

			Template zone = template;
			{
				final TextView label = (TextView) findViewById(R.id.left_label);
				final WheelView left = (WheelView) findViewById(R.id.left_list);
				final WheelView right = (WheelView) findViewById(R.id.right_list);
				e = zone.findElement("leftdata");
				// Without a leftdata element, the left wheel gets no adapter and its label keeps
				// its layout text.
				if (e != null) {
					label.setText(StringUtils.trim(e.getAttribute("titletext")));
					String uniqueIdField = e.getAttribute("uniqueidfield");
					String filterField = e.getAttribute("filterfield");
					Selector s = new Selector(e.getAttribute("selectorfield"),
							e.getAttribute("selectorvalue"));
					adapter = new WheelAdapter("left", this, zone, s,
							e.getAttribute("type"), e.getAttribute("parent"),
							e.getAttribute("requesttype"),
							e.getAttribute("key"),
							e.getAttribute("selectedid"),
							e.getAttribute("sortfield"),
							e.getAttribute("iconidfield"),
							e.getAttribute("toptextfield"),
							e.getAttribute("middletextfield"),
							e.getAttribute("bottomtextfield"));

					left.addChangingListener(new LeftWheelListener(
							this, left, right, uniqueIdField, filterField));
					left.setAdapter(adapter);
					adapter.reload();
					// Runs only when the reloaded list has at least one item. The right wheel
					// receives its adapter only in the next block, and the preset step below
					// filters the right wheel again after that.
					if (adapter.getCount() > 0) {
						updateWheelsFromLeft(left, right, uniqueIdField,
								filterField);
					}
				}
			}
			// right wheel
			{
				final Template t = zone;
				final TextView label = (TextView) findViewById(R.id.right_label);
				final WheelView right = (WheelView) findViewById(R.id.right_list);
				e = t.findElement("rightdata");
				if (e != null) {
					label.setText(StringUtils.trim(e.getAttribute("titletext")));
					// Unlike the left Selector, the right selector also carries the uniqueidfield
					// and filterfield attributes.
					FilterSelector s = new FilterSelector(
							e.getAttribute("selectorfield"),
							e.getAttribute("selectorvalue"),
							e.getAttribute("uniqueidfield"),
							e.getAttribute("filterfield"));
					adapter = new WheelAdapter("right", this, t, s,
							e.getAttribute("type"), e.getAttribute("parent"),
							e.getAttribute("requesttype"),
							e.getAttribute("key"),
							e.getAttribute("selectedid"),
							e.getAttribute("sortfield"),
							e.getAttribute("iconidfield"),
							e.getAttribute("toptextfield"),
							e.getAttribute("middletextfield"),
							e.getAttribute("bottomtextfield"));

					right.addChangingListener(new RightWheelListener(
							this, right));
					right.setAdapter(adapter);
					adapter.reload();
				}
			}

			{
				final Template t = zone;
				final WheelView left = (WheelView) findViewById(R.id.left_list);
				final WheelView right = (WheelView) findViewById(R.id.right_list);
				String uniqueIdField = null;
				String filterField = null;
				e = t.findElement("leftdata");
				// leftdata is read again so the field names are available in this block; without
				// it, both stay null.
				if (e != null) {
					filterField = e.getAttribute("filterfield");
					uniqueIdField = e.getAttribute("uniqueidfield");
				}
				// update the selected item
				adapter = left.getAdapter();
				if (adapter != null) {
					// see if has a required selectedId
					String selectedId = adapter.selectedId;
					// A selectedId from the template moves the left wheel to that item. An id not
					// found (-1) keeps the current position.
					if (selectedId != null) {
						// choose selected source account
						item = adapter.positionOf(selectedId);
						if (item != -1) {
							left.setCurrentItem(item, false);
						}
					}
				}
				// preset list
				{
					// update subs
					int leftItem = left.getCurrentItem();
					// Filters the right wheel from whichever left item is current after the
					// selectedId step, passing the filterfield value first and the uniqueidfield
					// value second.
					if (leftItem != -1) {
						adapter = left.getAdapter();
						if (adapter != null) {
							WheelItem wi = (WheelItem) adapter.getItem(leftItem);
							if (wi != null) {
								filterWheel(right, wi.getData()
										.get(filterField),
										wi.getData().get(uniqueIdField));
							}
						}
					}
				}
				// update the selected item
				adapter = right.getAdapter();
				if (adapter != null) {
					// see if has a required selectedId
					String selectedId = adapter.selectedId;
					// The right selectedId is applied only after the right wheel has been filtered
					// from the left choice.
					if (selectedId != null) {
						// choose selected source account
						item = adapter.positionOf(selectedId);
						if (item != -1) {
							right.setCurrentItem(item, false);
						}
					}
				}
				// now set the values
				{
					// Either side stays null when its wheel has no adapter, no current item or no
					// item at that position. bindData receives both as they are.
					DataSet leftData = null;
					item = left.getCurrentItem();
					if (item != -1) {
						adapter = left.getAdapter();
						if (adapter != null) {
							WheelItem wi = (WheelItem) adapter.getItem(item);
							if (wi != null) {
								leftData = wi.getData();
							}
						}
					}
					DataSet rightData = null;
					item = right.getCurrentItem();
					if (item != -1) {
						adapter = right.getAdapter();
						if (adapter != null) {
							WheelItem wi = (WheelItem) adapter.getItem(item);
							if (wi != null) {
								rightData = wi.getData();
							}
						}
					}
					formBuilder.bindData(leftData, rightData);
				}
				// now show/hide based on selections
				revalidateRows();
				// now set the focus
				View v = formBuilder.getFirstFocusable();
				if (v != null) {
					v.requestFocus();
				}
				// preset control values from the template
				TemplateElement[] elements = t.getElementsByTag("control");

				// Runs after bindData, so a non-empty template value replaces what bindData put in
				// the control. Each control's KEY tag is matched against the first control element
				// with the same key attribute. The search stops at that match even when its value
				// is empty, which leaves the control as bound.
				for (FormControl control : formBuilder.getControls()) {
					View controlView = formBuilder.getView(control);
					String key = (String) controlView.getTag(R.string.KEY);
					for (TemplateElement element : elements) {
						if (key
								.equals(element
										.getAttribute("key"))) {
							String value = element.getAttribute("value");
							if (!StringUtils.isEmpty(value)) {
								control.setValue(controlView, value);
							}
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(logTag, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LogUtil.d(logTag, "onPause");
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		LogUtil.d(logTag, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		// wheels
		{
			WheelView left = (WheelView) findViewById(R.id.left_list);
			WheelView right = (WheelView) findViewById(R.id.right_list);
			// Relies on template and formBuilder, which onCreate sets only when a template exists.
			// Positions are read under the same keys that onSaveInstanceState writes, and default
			// to the wheels' current positions.
			if (left != null) {
				left.setCurrentItem(savedInstanceState.getInt(
						logTag + "-left-wheel", left.getCurrentItem()));
			}
			if (right != null) {
				right.setCurrentItem(savedInstanceState.getInt(logTag
						+ "-right-wheel", right.getCurrentItem()));
			}
			// Form state is restored before the left update and applySelection run. Those then
			// call update and apply on every control with the restored wheels' data.
			formBuilder.restoreState(savedInstanceState);
			// update
			TemplateElement el = template.findElement("leftdata");
			if (el != null) {
				// Same argument order as onCreate's call.
				updateWheelsFromLeft(left, right, el.getAttribute("uniqueidfield"), el.getAttribute("filterfield"));
			}
			if (right != null) {
				applySelection(right);
			}
		}
	}

	@Override
	protected void onResume() {
		LogUtil.d(logTag, "onResume [" + template + "]");
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		LogUtil.d(logTag, "onSaveInstanceState");
		// left wheel
		{
			WheelView left = (WheelView) findViewById(R.id.left_list);
			if (left != null) {
				// These key names must match the ones read in onRestoreInstanceState. Form state
				// is saved only if onCreate built the form.
				outState.putInt(logTag + "-left-wheel", left.getCurrentItem());
			}

			// right wheel
			WheelView right = (WheelView) findViewById(R.id.right_list);
			if (right != null) {
				outState.putInt(logTag + "-right-wheel", right.getCurrentItem());
			}
			if (formBuilder != null) {
				formBuilder.saveState(outState);
			}
		}
		// base class
		super.onSaveInstanceState(outState);
	}

	@Override
	public final Form[] getForms() {
		// The result holds the left selection, then the right selection, then the control fields
		// in layout order. A wheel contributes a Form only when it has a current item; the Form
		// holds the adapter's key and the trimmed key of that item's data.
		final List<Form> retval = new ArrayList<Form>();

		for (final int id : listIds) {
			final WheelView list = (WheelView) findViewById(id);
			if (list != null) {
				final WheelAdapter adapter = list.getAdapter();
				if (adapter != null) {
					final int idx = list.getCurrentItem();
					if (idx != -1) {
						final WheelItem item = (WheelItem) adapter.getItem(idx);
						if (item != null) {
							retval.add(new Form(adapter.key, StringUtils.trim(item
									.getData().getKey())));
						}
					}
				}
			}
		}

		// add the form fields
		final LinearLayout container = (LinearLayout) findViewById(R.id.form);
		// Only direct children of the form container whose id is R.id.control are read, with their
		// KEY and VALUE tags giving the name and value. onCreate cast the same view to
		// TableLayout, which is a LinearLayout.
		for (int i = 0, total = container.getChildCount(); i < total; i++) {
			final View v = container.getChildAt(i);
			if (v.getId() == R.id.control) {
				retval.add(new Form((String) v.getTag(R.string.KEY),
						(String) v.getTag(R.string.VALUE)));
			}
		}

		return retval.toArray(new Form[0]);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		LogUtil.d(logTag, "onContextItemSelected [item:" + item.getItemId()
				+ "]");
		// The menu item id is looked up as a position in the left adapter first, then in the right
		// one. A left hit moves the left wheel, filters the right wheel from the new item and
		// revalidates rows, but unlike updateWheelsFromLeft it does not update the controls. Every
		// path returns true, so the event counts as handled even when neither wheel knows the id.
		WheelView left = (WheelView) findViewById(R.id.left_list);
		WheelView right = (WheelView) findViewById(R.id.right_list);
		String filterField = null;
		String uniqueIdField = null;
		TemplateElement e = template.findElement("leftdata");
		if (e != null) {
			filterField = e.getAttribute("filterfield");
			uniqueIdField = e.getAttribute("uniqueidfield");
		}
		WheelAdapter adapter;
		// pick off the left adapter
		adapter = left.getAdapter();
		if (adapter != null) {
			int pos = adapter.positionOf(item.getItemId());
			if (pos != -1) {
				// change selection
				left.setCurrentItem(pos, false);

				// apply to right
				WheelItem wi = (WheelItem) adapter.getItem(pos);
				if (wi != null) {
					DataSet d = wi.getData();
					if (d != null) {
						filterWheel(right, d.get(filterField), d.get(uniqueIdField));
					}
				}
				// update rows
				revalidateRows();
				return true;
			}
		}
		// pick off the right adapter
		adapter = right.getAdapter();
		if (adapter != null) {
			int pos = adapter.positionOf(item.getItemId());
			if (pos != -1) {
				right.setCurrentItem(pos, false);
				revalidateRows();
				return true;
			}
		}
		return true;
	}

}

/*
 * Builds one table row per template element through FormControl.fromElement and keeps each row
 * view with its control in insertion order, so every loop follows the template. Values live in
 * each row's KEY and VALUE tags: getForms and saveState read them, while restoreState,
 * resetSelection and bindData change them through the controls.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Form;
import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;
import za.co.selvevo.connect.rmbpb.gui.ZoneActivity;

/**
 * A form screen's table: a row per form control, in the template's order. The form it sends is
 * each row's KEY and VALUE.
 */
public class FormAdapter {

	private static final String TAG = FormAdapter.class.getSimpleName();

	private final Map<View, FormControl> controls = new LinkedHashMap<View, FormControl>();

	public FormAdapter(final TableLayout table, final TemplateElement[] elements) {
		final LayoutInflater inflater = LayoutInflater.from(table.getContext());
		for (final TemplateElement element : elements) {
			final FormControl control = FormControl.fromElement(element);
			final View view = control.createView(table.getContext(), table, inflater);
			// The map is keyed by the row view itself, so lookups by view need the exact row, not
			// a child of it.
			table.addView(view);
			controls.put(view, control);
		}
	}

	/**
	 * Taps on the rows go to the screen's onClick.
	 */
	public final void setListener(final ZoneActivity activity) {
		for (final View view : controls.keySet()) {
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					activity.onClick(v);
				}
			});
		}
	}

	/**
	 * The controls keep what the user entered when records change.
	 */
	public final void setValues(final String[] keys) {
		LogUtil.debug(TAG, "values [keys:" + (keys == null ? 0 : keys.length) + "]");
	}

	public final Form[] getForms() {
		final List<Form> forms = new ArrayList<Form>();
		for (final View view : controls.keySet()) {
			String value = (String) view.getTag(R.string.VALUE);
			// Select rows always send "true" or "false"; any other value, null included, becomes
			// "false".
			if (controls.get(view) instanceof SelectFormControl) {
				value = "true".equals(value) ? "true" : "false";
			}
			forms.add(new Form((String) view.getTag(R.string.KEY), value));
		}
		return forms.toArray(new Form[0]);
	}

	public final void saveState(final Bundle outState) {
		for (final View view : controls.keySet()) {
			// The bundle is keyed by each row's KEY tag, so two rows with the same key share one
			// entry and both get the last saved value back.
			outState.putString((String) view.getTag(R.string.KEY), (String) view.getTag(R.string.VALUE));
		}
	}

	public final void restoreState(final Bundle inState) {
		for (final Map.Entry<View, FormControl> entry : controls.entrySet()) {
			final String key = (String) entry.getKey().getTag(R.string.KEY);
			// A row whose key was not saved keeps whatever its control already holds.
			if (inState.containsKey(key)) {
				entry.getValue().setValue(entry.getKey(), inState.getString(key));
			}
		}
	}

	/**
	 * @return The control of the row, or null.
	 */
	public final FormControl getControl(final View view) {
		return controls.get(view);
	}

	/**
	 * No choice is made any more.
	 */
	public final void resetSelection() {
		for (final Map.Entry<View, FormControl> entry : controls.entrySet()) {
			if (entry.getValue() instanceof SelectFormControl) {
				// Only select controls are cleared; text and other rows keep their values.
				entry.getValue().setValue(entry.getKey(), "false");
			}
		}
	}

	/**
	 * Puts the cursor in the control's field and opens the keyboard.
	 */
	public final void showKeyboard(final FormControl control, final InputMethodManager imm) {
		for (final Map.Entry<View, FormControl> entry : controls.entrySet()) {
			// Identity, not equals, picks the row. Every row holding this exact control gets the
			// focus and the keyboard.
			if (entry.getValue() == control) {
				final View field = entry.getKey().findViewById(R.id.control_value);
				field.requestFocus();
				imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * @return The controls, in the template's order.
	 */
	public final List<FormControl> getControls() {
		return new ArrayList<FormControl>(controls.values());
	}

	/**
	 * @return The control's row, or null.
	 */
	public final View getView(final FormControl control) {
		for (final Map.Entry<View, FormControl> entry : controls.entrySet()) {
			if (entry.getValue() == control) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Gives each control the records chosen on the wheels; either may be null.
	 */
	public final void bindData(final DataSet left, final DataSet right) {
		for (final Map.Entry<View, FormControl> entry : controls.entrySet()) {
			// update takes the left record and apply takes the right, each skipped when its record
			// is null.
			if (left != null) {
				entry.getValue().update(left, entry.getKey());
			}
			if (right != null) {
				entry.getValue().apply(right, entry.getKey());
			}
		}
	}

	/**
	 * @return The first field that takes focus (a text field), or null.
	 */
	public final View getFirstFocusable() {
		for (final View view : controls.keySet()) {
			final View field = view.findViewById(R.id.control_value);
			// Rows without a control_value child, or whose field can't take focus, are passed
			// over.
			if (field != null && field.isFocusable()) {
				return field;
			}
		}
		return null;
	}
}

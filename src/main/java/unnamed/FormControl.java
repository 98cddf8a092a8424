/*
 * Builds one form field from a template element and draws it as a row. fromElement picks the class
 * by the type attribute, and the constructor copies the element's attributes into final fields.
 * createView inflates the row, tags it with the key and fills the label, then hands the value to
 * setValue. setValue keeps the VALUE tag and the shown text in step. Subclasses change the layout
 * through layout() and may add behaviour on top of createView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.widget.controls.MapItem;
import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * One field of a form screen, from a {@code <formcontrol type key label value>} element. Its row
 * (id control) carries the form's key and value in the KEY and VALUE tags, which are what the form
 * sends. This base shows the label and value only (types other than INPUT, SELECT and MAP).
 */
public class FormControl {

	public final String key;

	public final String label;

	public final String value;

	/**
	 * On a transfer screen: the row shows only when the left wheel's record holds expectedValue in
	 * the field leftKey, and the right wheel's record rightExpectedValue in rightKey (an empty key
	 * puts no limit).
	 */
	public final String leftKey;

	public final String expectedValue;

	public final String rightKey;

	public final String rightExpectedValue;

	private final boolean visible;

	/**
	 * Choosing the row submits the form.
	 */
	public boolean submitOnSelect;

	/**
	 * Each attribute is read once here, so later changes to the element don't reach the control.
	 */
	protected FormControl(final TemplateElement element) {
		key = element.getAttribute("key");
		label = element.getAttribute("label");
		value = element.getAttribute("value");
		leftKey = element.getAttribute("leftkey");
		expectedValue = element.getAttribute("expectedvalue");
		rightKey = element.getAttribute("rightkey");
		rightExpectedValue = element.getAttribute("rightexpectedvalue");
		// Only the exact text "false" hides the control. A missing attribute, or other text such
		// as "FALSE" or "no", leaves it visible, because equals is case-sensitive.
		visible = !"false".equals(element.getAttribute("visible"));
	}

	/**
	 * @return false when the template hides the control.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * The record chosen on the right wheel: a control takes nothing from it (the form sends the
	 * wheels' choices itself).
	 */
	public void apply(final DataSet data, final View view) {
	}

	/**
	 * The record chosen on the left wheel: a control takes nothing from it.
	 */
	public void update(final DataSet data, final View view) {
	}

	/**
	 * @return The control of the element's type.
	 */
	public static FormControl fromElement(final TemplateElement element) {
		// Types are matched exactly and case-sensitively. An unknown or missing type falls through
		// to the plain label-and-value control.
		final String type = element.getAttribute("type");
		if ("INPUT".equals(type)) {
			return new InputFormControl(element);
		}
		if ("SELECT".equals(type)) {
			return new SelectFormControl(element);
		}
		if ("MAP".equals(type)) {
			return new MapItem(element);
		}
		return new FormControl(element);
	}

	/**
	 * @return The control's row, not yet added to the parent.
	 */
	public View createView(final Context context, final ViewGroup parent, final LayoutInflater inflater) {
		// With attachToRoot false the row itself is returned rather than the parent, so adding it
		// is left to the caller; the parent only supplies layout parameters.
		final View view = inflater.inflate(layout(), parent, false);
		// Every control row gets this same id, so the id marks a view as a control row but doesn't
		// tell rows apart; the KEY tag does that.
		view.setId(R.id.control);
		view.setTag(R.string.KEY, key);
		((TextView) view.findViewById(R.id.control_label)).setText(label);
		// Going through setValue, which a subclass may override, sets both the VALUE tag and the
		// shown text from the template's value.
		setValue(view, value);
		return view;
	}

	public void setValue(final View view, final String value) {
		// The tag is the value the form sends, so it must change together with the text the user
		// sees.
		view.setTag(R.string.VALUE, value);
		((TextView) view.findViewById(R.id.control_value)).setText(value);
	}

	/**
	 * Any layout returned here must contain control_label and control_value views, because
	 * createView and setValue look them up and cast them to TextView.
	 */
	protected int layout() {
		return R.layout.form_control;
	}
}

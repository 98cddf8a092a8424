/*
 * A form control whose view's selected state follows its value, and whose choice submits the form
 * at once.
 */
package unnamed;

import android.view.View;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * A choice: the chosen row's value is "true", the others' "false", and choosing submits.
 */
public class SelectFormControl extends FormControl {

	SelectFormControl(final TemplateElement element) {
		super(element);
		submitOnSelect = true;
	}

	@Override
	public void setValue(final View view, final String value) {
		view.setTag(R.string.VALUE, value);
		// Only exactly "true" selects the view; "TRUE", null or any other value leaves it
		// unselected.
		view.setSelected("true".equals(value));
	}

	@Override
	protected int layout() {
		return R.layout.form_control_select;
	}
}

/*
 * A form control whose row holds editable text, kept in the VALUE tag as it changes.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * A text field: what is typed is the control's value.
 */
public class InputFormControl extends FormControl {

	InputFormControl(final TemplateElement element) {
		super(element);
	}

	@Override
	public View createView(final Context context, final ViewGroup parent, final LayoutInflater inflater) {
		// super.createView sets the tag and text from the template before the watcher is added, so
		// that first text doesn't pass through the watcher.
		final View view = super.createView(context, parent, inflater);
		((android.widget.TextView) view.findViewById(R.id.control_value)).addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			// Every edit rewrites the VALUE tag, so the tag holds the latest text; e.g. typing
			// "12" into an empty field leaves "12" there.
			public void afterTextChanged(final Editable s) {
				view.setTag(R.string.VALUE, s.toString());
			}
		});
		return view;
	}

	@Override
	protected int layout() {
		// This layout must provide control_label and control_value, since the base class looks
		// both up.
		return R.layout.form_control_input;
	}
}

/*
 * Sends the keyboard's action on the password field to the login screen's click handler, as a tap
 * on its submit view.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLoginViewActivity;

/**
 * The keyboard's action on the password does what the submit button does.
 */
public class PasswordEditorActionListener implements TextView.OnEditorActionListener {

	private final TemplateLoginViewActivity activity;

	public PasswordEditorActionListener(final TemplateLoginViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		// The taskbar_right view is passed in so that onClick takes the submit branch. Every
		// action id and key event leads here.
		activity.onClick(activity.findViewById(R.id.taskbar_right));
		// Returning true consumes the action, so the keyboard takes no default step of its own.
		return true;
	}
}

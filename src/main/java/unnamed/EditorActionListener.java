/*
 * Every editor action, whatever its id or key event, is passed to the screen's onClick as a tap on
 * the taskbar's right button. Returning true marks the action as handled.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateLinkingViewActivity;

/**
 * The keyboard's action on the user id does what the submit button does.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

	private final TemplateLinkingViewActivity activity;

	public EditorActionListener(final TemplateLinkingViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		activity.onClick(activity.findViewById(R.id.taskbar_right));
		return true;
	}
}

/*
 * Click handler for the recipient toggle. It only starts the screen's turn animation, and nothing
 * is folded here.
 */
package unnamed;

import android.view.View;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;

/**
 * The toggle beside the recipient bubbles (compose or conversation screen): turns it, and the end
 * of the turn opens or folds the rows.
 */
public class ToggleClickListener implements View.OnClickListener {

	private final TemplateSMSComposeActivity compose;

	private final TemplateSMSConversationViewActivity conversation;

	public ToggleClickListener(final TemplateSMSComposeActivity activity) {
		compose = activity;
		conversation = null;
	}

	public ToggleClickListener(final TemplateSMSConversationViewActivity activity) {
		compose = null;
		conversation = activity;
	}

	@Override
	public void onClick(final View view) {
		// The screen is chosen by which constructor ran: one sets compose, the other sets
		// conversation, and never both.
		if (compose != null) {
			TemplateSMSComposeActivity.animateToggle(compose);
		} else {
			TemplateSMSConversationViewActivity.animateToggle(conversation);
		}
	}
}

/*
 * When the keyboard opens while the bubble list is expanded, the list is toggled shut and the
 * screen's toggled flag is cleared, so the two stay in step.
 */
package unnamed;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

/**
 * On the conversation screen the keyboard folds the recipient bubbles back to their first row, as
 * on the compose screen.
 */
public class ConversationSoftInputListener extends SoftInputListener {

	private final TemplateSMSConversationViewActivity activity;

	public ConversationSoftInputListener(final TemplateSMSConversationViewActivity activity) {
		super(null);
		this.activity = activity;
	}

	@Override
	public void onSoftInputVisibilityChanged(final boolean visible) {
		final WrappingLayout bubbles = TemplateSMSConversationViewActivity.getContactList(activity);
		// Acts only when the keyboard opens over an expanded list. A closing keyboard, a folded
		// list or a missing list leaves everything unchanged.
		if (visible && bubbles != null && bubbles.isExpanded()) {
			bubbles.toggleView();
			TemplateSMSConversationViewActivity.setToggled(activity, false);
		}
	}
}

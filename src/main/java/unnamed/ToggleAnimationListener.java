/*
 * Finishes the recipient toggle once its turn animation ends, on either the compose screen or the
 * conversation screen. Whichever constructor ran sets one activity. The other stays null, and that
 * choice decides which screen's static getters supply the bubbles and the toggle.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.TextView;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSConversationViewActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

/**
 * At the end of the toggle's turn, opens or folds the recipient rows; the toggle's background
 * level shows which (1 folded, 0 open).
 */
public class ToggleAnimationListener implements Animation.AnimationListener {

	private final TemplateSMSComposeActivity compose;

	private final TemplateSMSConversationViewActivity conversation;

	public ToggleAnimationListener(final TemplateSMSComposeActivity activity) {
		compose = activity;
		conversation = null;
	}

	public ToggleAnimationListener(final TemplateSMSConversationViewActivity activity) {
		compose = null;
		conversation = activity;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		final WrappingLayout bubbles = compose != null ? TemplateSMSComposeActivity.getContactList(compose)
				: TemplateSMSConversationViewActivity.getContactList(conversation);
		final TextView toggle = compose != null ? TemplateSMSComposeActivity.getToggleView(compose)
				: TemplateSMSConversationViewActivity.getToggleView(conversation);
		// The layout is toggled first, so the level set below reflects the new state: open gives
		// 0, folded gives 1.
		bubbles.toggleView();
		toggle.getBackground().setLevel(bubbles.isExpanded() ? 0 : 1);
		// Only the conversation screen records the new open state; the compose screen keeps none.
		if (conversation != null) {
			TemplateSMSConversationViewActivity.setToggled(conversation, bubbles.isExpanded());
		}
	}
}

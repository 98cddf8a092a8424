package unnamed;

import android.view.animation.Animation;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateSMSComposeActivity;
import za.co.selvevo.connect.rmbpb.gui.widget.WrappingLayout;

/**
 * At the end of the toggle's flip, opens or folds the recipient rows; the toggle's background
 * level shows which (1 folded, 0 open).
 */
public class ToggleAnimationListener implements Animation.AnimationListener {

	private final TemplateSMSComposeActivity activity;

	public ToggleAnimationListener(final TemplateSMSComposeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		final WrappingLayout bubbles = TemplateSMSComposeActivity.getContactList(activity);
		bubbles.toggleView2();
		TemplateSMSComposeActivity.getToggleView(activity).getBackground().setLevel(bubbles.isExpanded() ? 0 : 1);
	}
}

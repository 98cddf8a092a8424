/*
 * When an animation ends, this listener toggles the compose screen's expandable layout. It then
 * sets the more label to match the state that the toggle left: "Less" when expanded and "More..."
 * when collapsed.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
    final TemplateSMSComposeActivity activity;

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    AnimationEndListener(TemplateSMSComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.expandableLayout.toggle();
        // The expanded flag is read after the toggle, so the label shows the new state.
        if (this.activity.expandableLayout.expanded) {
            this.activity.moreLabel.setText("Less       ");
        } else {
            this.activity.moreLabel.setText("More...    ");
        }
    }
}

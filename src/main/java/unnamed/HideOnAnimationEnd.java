/*
 * Hides the given layout with GONE when the animation it listens to ends, so the faded-out splash
 * no longer covers the interface.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

final class HideOnAnimationEnd implements Animation.AnimationListener {

  final FrameLayout layout;

  HideOnAnimationEnd( final FrameLayout layout ) {
    this.layout = layout;
  }

  @Override
  public final void onAnimationEnd( final Animation animation ) {
    this.layout.setVisibility( View.GONE );
  }

  @Override
  public final void onAnimationRepeat( final Animation animation ) {
    /* intentionally left empty */
  }

  @Override
  public final void onAnimationStart( final Animation animation ) {
    /* intentionally left empty */
  }
}

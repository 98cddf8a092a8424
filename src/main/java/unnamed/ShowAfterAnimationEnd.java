/*
 * Chains animations: when the animation it listens to ends, it starts the stored animation on the
 * stored layout. The logo splash uses this to fade out only after its fade-in has finished.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.FrameLayout;

final class ShowAfterAnimationEnd implements Animation.AnimationListener {

  final FrameLayout layout;
  final Animation   animation;

  ShowAfterAnimationEnd( final FrameLayout layout, final Animation animation ) {
    this.layout = layout;
    this.animation = animation;
  }

  @Override
  public final void onAnimationEnd( final Animation animation ) {
    // The parameter is the animation that just ended; the field holds the next one to run.
    this.layout.startAnimation( this.animation );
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

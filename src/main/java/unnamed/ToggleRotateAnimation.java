/*
 * An Animation whose transformation is a single rotation from 0 to 180 degrees about a fixed
 * pivot.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn in its plane about the given centre.
 */
public class ToggleRotateAnimation extends Animation {

	private final float centerX;

	private final float centerY;

	public ToggleRotateAnimation(final float centerX, final float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		// The angle is 180 times the interpolated time, so 0.5 gives 90 degrees. setRotate
		// replaces the whole matrix.
		t.getMatrix().setRotate(180f * interpolatedTime, centerX, centerY);
	}
}

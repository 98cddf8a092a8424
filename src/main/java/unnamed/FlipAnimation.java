/*
 * Each frame rotates a Camera by 180 degrees times the interpolated time, so at 0.5 the view is
 * edge-on at 90 degrees.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about its vertical axis through the given centre.
 */
public class FlipAnimation extends Animation {

	private final float centerX;

	private final float centerY;

	private Camera camera;

	public FlipAnimation(final float centerX, final float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so initialize must run before applyTransformation, as
		// Android does before the animation starts.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation t) {
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(180f * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back afterwards turns the view
		// about that centre rather than its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}

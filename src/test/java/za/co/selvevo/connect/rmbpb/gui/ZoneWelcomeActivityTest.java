/*
 * Starts ZoneWelcomeActivity and checks that its splash animation really animates. It gets the
 * splash's current frame through SplashAnimation.getFrameBitmap. It then compares the centre pixel
 * of two successive frames, which must differ.
 */
package za.co.selvevo.connect.rmbpb.gui;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.widget.SplashAnimation;

@RunWith(RobolectricTestRunner.class)
public class ZoneWelcomeActivityTest {

	/** The colour at the centre of the next frame that the splash shows. */
	private static int next(final AtomicReference frame, final Bitmap last) throws InterruptedException {
		// Waits up to 200 × 10 ms, that is 2 s, for a frame that exists and is not the same object
		// as last. The check is by identity, so a new bitmap counts as a new frame whatever its
		// pixels.
		for (int i = 0; i < 200 && (frame.get() == null || frame.get() == last); i++) {
			Thread.sleep(10);
		}
		final Bitmap bitmap = (Bitmap) frame.get();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void theSplashShowsFramesThatChange() throws Exception {
		final ActivityController<ZoneWelcomeActivity> launcher = Robolectric.buildActivity(ZoneWelcomeActivity.class).setup();
		final AtomicReference frame = SplashAnimation.getFrameBitmap((SplashAnimation) launcher.get().findViewById(R.id.splash));

		final int first = next(frame, null);
		// The current frame is passed as last, so the second read waits for a frame that comes
		// after the first.
		assertNotEquals(first, next(frame, (Bitmap) frame.get()));
		launcher.destroy();
	}
}

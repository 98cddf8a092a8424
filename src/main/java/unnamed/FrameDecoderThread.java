/*
 * Paces a splash animation on its own thread. Encoded frames are taken from the view's frame queue
 * and decoded. Each decoded frame is stamped with its due time and put in the view's delay queue.
 * When the frame comes out of that queue it becomes the view's frame bitmap and the view is
 * redrawn. The loop counts frames against the splash frame table, and stops early when the
 * activity is destroyed or the thread is interrupted.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import za.co.selvevo.connect.rmbpb.gui.widget.SplashAnimation;

/**
 * Decodes the frames that the SplashLoaderThread reads and shows each at its time, one every
 * FRAME_MILLIS from the start: the decoded frame waits in the view's delay queue until it is due,
 * then becomes the view's frame bitmap. Stops after the last frame, or when the activity is gone.
 */
public class FrameDecoderThread extends Thread {

	/**
	 * 40 ms per frame gives 25 frames a second.
	 */
	private static final long FRAME_MILLIS = 40;

	private final SplashAnimation animation;

	public FrameDecoderThread(final SplashAnimation animation) {
		super(FrameDecoderThread.class.getSimpleName());
		this.animation = animation;
	}

	@Override
	public void run() {
		final Activity activity = (Activity) animation.getContext();
		final BlockingQueue frames = SplashAnimation.getFrameQueue(animation);
		final DelayQueue due = SplashAnimation.getDelayQueue(animation);
		// The first frame is due at once and frame n is due n × 40 ms after the start, e.g. the
		// fourth frame (n = 3) at 120 ms. If decoding falls behind, later frames are already
		// overdue and show straight away.
		long time = System.currentTimeMillis();
		try {
			for (int shown = 0; shown < SplashAnimation.getSplashFrames().length && !activity.isDestroyed();) {
				// Polling with a 100 ms limit, rather than blocking, lets the loop recheck
				// isDestroyed at least that often while no frame arrives.
				final byte[] frame = (byte[]) frames.poll(100, TimeUnit.MILLISECONDS);
				if (frame != null) {
					due.put(new Frame(BitmapFactory.decodeByteArray(frame, 0, frame.length), time));
					time += FRAME_MILLIS;
					// take blocks until the head frame's delay runs out, which is what spaces the
					// frames FRAME_MILLIS apart.
					SplashAnimation.getFrameBitmap(animation).set(((Frame) due.take()).bitmap);
					// postInvalidate is used because this isn't the UI thread.
					animation.postInvalidate();
					shown++;
				}
			}
		} catch (final InterruptedException e) {
			LogUtil.debug(SplashAnimation.getLogTag(), "Splash stopped");
		}
	}

	/** A decoded frame and the time it is due. */
	private static final class Frame implements Delayed {

		private final Bitmap bitmap;

		private final long time;

		Frame(final Bitmap bitmap, final long time) {
			this.bitmap = bitmap;
			this.time = time;
		}

		@Override
		public long getDelay(final TimeUnit unit) {
			// The delay turns zero or negative once the time is reached, and only then does the
			// DelayQueue release the frame.
			return unit.convert(time - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		}

		@Override
		public int compareTo(final Delayed other) {
			// Ordering by remaining delay keeps the earliest-due frame at the queue's head.
			return Long.compare(getDelay(TimeUnit.MILLISECONDS), other.getDelay(TimeUnit.MILLISECONDS));
		}
	}
}

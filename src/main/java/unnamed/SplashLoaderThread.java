/*
 * Producer thread for the splash animation: it copies raw frame resources into a bounded queue
 * that another thread consumes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import za.co.selvevo.connect.rmbpb.gui.widget.SplashAnimation;

/**
 * Reads the splash frames' image files, in order, into the view's frame queue for the
 * FrameDecoderThread. The queue holds 10, so reading waits while the decoder is that far behind.
 * The frames are the default skin's; a custom skin reads none. Stops when the activity is gone.
 */
public class SplashLoaderThread extends Thread {

	private final SplashAnimation animation;

	private final Context context;

	private final boolean defaultSkin;

	public SplashLoaderThread(final SplashAnimation animation, final Context context, final boolean defaultSkin) {
		super(SplashLoaderThread.class.getSimpleName());
		this.animation = animation;
		this.context = context;
		this.defaultSkin = defaultSkin;
	}

	@Override
	public void run() {
		final BlockingQueue frames = SplashAnimation.getFrameQueue(animation);
		try {
			// A custom skin iterates an empty array, so the thread ends at once.
			for (final int id : defaultSkin ? SplashAnimation.getSplashFrames() : new int[0]) {
				final byte[] frame = read(context.getResources().openRawResource(id));
				// offer gives up after 100 ms instead of blocking forever, so the loop can check
				// whether the activity has been destroyed. The check runs only while the queue is
				// full.
				while (!frames.offer(frame, 100, TimeUnit.MILLISECONDS)) {
					if (((Activity) context).isDestroyed()) {
						return;
					}
				}
			}
		} catch (final Exception e) {
			// Any failure, such as a missing resource or an interrupt, ends loading; frames
			// already queued stay.
			LogUtil.error(SplashAnimation.getLogTag(), "Splash not loaded", e);
		}
	}

	private static byte[] read(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of stream. The finally block
			// closes the stream even when reading fails.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

/*
 * A custom ImageView that draws one frame bitmap, centred, on top of its normal drawing.
 * startAnimation starts two threads that are given this view. The 121 splash drawable IDs, a
 * bounded frame queue, a delay queue and an atomic bitmap reference are reached through static
 * accessors that take the view instance, so code outside the view works on this view's own queues
 * and bitmap. onDraw only reads the bitmap currently held in the reference. Nothing in this class
 * stores one, so a frame must be set through getFrameBitmap and a redraw must follow for it to
 * appear.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ConfigHelper;
import unnamed.SplashLoaderThread;
import unnamed.FrameDecoderThread;

import za.co.selvevo.connect.rmbpb.R;

public class SplashAnimation extends ImageView {
    private final static String logTag = SplashAnimation.class.getSimpleName();

    /**
     * Holds 121 frame drawable IDs in ascending numbered order. getSplashFrames returns this same
     * array, so writing to the returned array changes it for every instance.
     */
    private final static int[] splashFrames = {
            R.drawable.splash0001,
            R.drawable.splash0002,
            R.drawable.splash0003,
            R.drawable.splash0004,
            R.drawable.splash0005,
            R.drawable.splash0006,
            R.drawable.splash0007,
            R.drawable.splash0008,
            R.drawable.splash0009,
            R.drawable.splash0010,
            R.drawable.splash0011,
            R.drawable.splash0012,
            R.drawable.splash0013,
            R.drawable.splash0014,
            R.drawable.splash0015,
            R.drawable.splash0016,
            R.drawable.splash0017,
            R.drawable.splash0018,
            R.drawable.splash0019,
            R.drawable.splash0020,
            R.drawable.splash0021,
            R.drawable.splash0022,
            R.drawable.splash0023,
            R.drawable.splash0024,
            R.drawable.splash0025,
            R.drawable.splash0026,
            R.drawable.splash0027,
            R.drawable.splash0028,
            R.drawable.splash0029,
            R.drawable.splash0030,
            R.drawable.splash0031,
            R.drawable.splash0032,
            R.drawable.splash0033,
            R.drawable.splash0034,
            R.drawable.splash0035,
            R.drawable.splash0036,
            R.drawable.splash0037,
            R.drawable.splash0038,
            R.drawable.splash0039,
            R.drawable.splash0040,
            R.drawable.splash0041,
            R.drawable.splash0042,
            R.drawable.splash0043,
            R.drawable.splash0044,
            R.drawable.splash0045,
            R.drawable.splash0046,
            R.drawable.splash0047,
            R.drawable.splash0048,
            R.drawable.splash0049,
            R.drawable.splash0050,
            R.drawable.splash0051,
            R.drawable.splash0052,
            R.drawable.splash0053,
            R.drawable.splash0054,
            R.drawable.splash0055,
            R.drawable.splash0056,
            R.drawable.splash0057,
            R.drawable.splash0058,
            R.drawable.splash0059,
            R.drawable.splash0060,
            R.drawable.splash0061,
            R.drawable.splash0062,
            R.drawable.splash0063,
            R.drawable.splash0064,
            R.drawable.splash0065,
            R.drawable.splash0066,
            R.drawable.splash0067,
            R.drawable.splash0068,
            R.drawable.splash0069,
            R.drawable.splash0070,
            R.drawable.splash0071,
            R.drawable.splash0072,
            R.drawable.splash0073,
            R.drawable.splash0074,
            R.drawable.splash0075,
            R.drawable.splash0076,
            R.drawable.splash0077,
            R.drawable.splash0078,
            R.drawable.splash0079,
            R.drawable.splash0080,
            R.drawable.splash0081,
            R.drawable.splash0082,
            R.drawable.splash0083,
            R.drawable.splash0084,
            R.drawable.splash0085,
            R.drawable.splash0086,
            R.drawable.splash0087,
            R.drawable.splash0088,
            R.drawable.splash0089,
            R.drawable.splash0090,
            R.drawable.splash0091,
            R.drawable.splash0092,
            R.drawable.splash0093,
            R.drawable.splash0094,
            R.drawable.splash0095,
            R.drawable.splash0096,
            R.drawable.splash0097,
            R.drawable.splash0098,
            R.drawable.splash0099,
            R.drawable.splash0100,
            R.drawable.splash0101,
            R.drawable.splash0102,
            R.drawable.splash0103,
            R.drawable.splash0104,
            R.drawable.splash0105,
            R.drawable.splash0106,
            R.drawable.splash0107,
            R.drawable.splash0108,
            R.drawable.splash0109,
            R.drawable.splash0110,
            R.drawable.splash0111,
            R.drawable.splash0112,
            R.drawable.splash0113,
            R.drawable.splash0114,
            R.drawable.splash0115,
            R.drawable.splash0116,
            R.drawable.splash0117,
            R.drawable.splash0118,
            R.drawable.splash0119,
            R.drawable.splash0120,
            R.drawable.splash0121,
    };

    /**
     * ArrayBlockingQueue with a capacity of 10. Once 10 entries are waiting, put blocks and offer
     * returns false. The queue is a raw type, so its entries are untyped.
     */
    private final BlockingQueue frameQueue = new ArrayBlockingQueue(10);

    /**
     * DelayQueue releases an element only after that element's delay has expired, so take waits
     * until the earliest element is due.
     */
    private final DelayQueue delayQueue = new DelayQueue();

    /**
     * Holds the frame that onDraw paints. The AtomicReference lets another thread swap in a new
     * frame while the UI thread reads it, without locking. It starts empty, so nothing extra is
     * drawn until a frame is set.
     */
    private AtomicReference frameBitmap = new AtomicReference();

    private final Paint paint = new Paint();

    public SplashAnimation(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Filtering, anti-aliasing and dithering are turned off, and onDraw draws each frame at
        // its own size, so frame pixels reach the canvas without smoothing.
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);
    }

    public static String getLogTag() {
        return logTag;
    }

    public static BlockingQueue getFrameQueue(final SplashAnimation animation) {
        return animation.frameQueue;
    }

    public static DelayQueue getDelayQueue(final SplashAnimation animation) {
        return animation.delayQueue;
    }

    public static int[] getSplashFrames() {
        return splashFrames;
    }

    public static AtomicReference getFrameBitmap(final SplashAnimation animation) {
        return animation.frameBitmap;
    }

    public final void startAnimation(final Context context) {
        // The flag is true when no custom skin is configured, and it goes only to the loader
        // thread. Each call starts two new threads on this view's shared queues, so calling again
        // adds a second pair that works on the same queues.
        final boolean fnb = !ConfigHelper.getInstance(context).isCustomSkin(context);
        new SplashLoaderThread(this, context, fnb).start();

        new FrameDecoderThread(this).start();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The cast is needed because the reference is raw. A frame swapped in after this read
        // shows on the next draw.
        final Bitmap bitmap = (Bitmap) frameBitmap.get();
        if(bitmap != null) {
            // Centres the frame using integer division. For example, a 320x480 frame in a 480x800
            // view is drawn at (80, 160). A frame larger than the view gets negative offsets and
            // overhangs both sides equally.
            canvas.drawBitmap(bitmap,
                    (getWidth()-bitmap.getWidth())/2,
                    (getHeight()-bitmap.getHeight())/2,
                    paint);
        }
    }
}

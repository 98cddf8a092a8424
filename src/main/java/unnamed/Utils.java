/*
 * Collects static Android helpers: dp-to-pixel conversion, text rendering into a shared 256×256
 * bitmap whose pixels are copied into a caller's buffer, reading assets and classpath resources,
 * cache directories, posting video playback to the UI thread, and a display-orientation check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.wikitude.architect.StyleOptionsFont;
import com.wikitude.architect.abstraction.video.VideoObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.nio.ByteBuffer;

public class Utils {
  /**
   * Holds the text bitmap softly, so the garbage collector may reclaim it between calls. Every
   * access is guarded by the lock on Utils.class.
   */
  private static SoftReference<Bitmap> bitmapCache = new SoftReference<>(null);
  private static String  assetPrefix         = "/assets/";

  public static int dpToPixels(Context context, int dp) {
    float scale = context.getResources().getDisplayMetrics().density;
    // The cast truncates: 5 dp at density 2.75 gives 13 pixels.
    return (int) (dp * scale);
  }

  /**
   * Draws one line of text at the top-left of a 256×256 ARGB bitmap and copies every pixel into
   * the destination buffer, which needs at least 262144 bytes or copyPixelsToBuffer throws. The
   * result packs height << 16 plus width; a null font returns 0.
   */
  public static int renderTextToBuffer(String text, StyleOptionsFont font, ByteBuffer destination) {
    if (font != null) {
      Paint paint = new Paint();
      paint.setColor(font.getFontColor());
      paint.setAntiAlias(true);
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setTextSize(100);

      // Style 1 selects bold, style 2 selects italic with a faked slant, and any other value keeps
      // the default typeface.
      switch (font.getFontStyle()) {
      case 1:
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        break;
      case 2:
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        paint.setTextSkewX(-0.25f);
      }

      final float maxTextSize = 60;
      // scale the size measured at 100 so that the text fits into 256 pixels
      int textSize = (int) Math.min(maxTextSize, 100f * 256f / paint.measureText(text));
      paint.setTextSize(textSize);
      int width = (int) paint.measureText(text);
      // Width does not scale exactly with size, so the size is stepped down one unit at a time
      // until the text fits in 256 px or the size reaches 0.
      while (textSize > 0 && width > 256) {
        paint.setTextSize(--textSize);
        width = (int) paint.measureText(text);
      }

      int height = (int) Math.ceil(-paint.ascent());
      height += (int) Math.ceil(paint.descent());

      Paint bgPaint = new Paint();
      bgPaint.setColor(font.getBackgroundColor());
      bgPaint.setStyle(Paint.Style.FILL);
      bgPaint.setAntiAlias(true);

      synchronized (Utils.class) {
        Bitmap bitmap = bitmapCache.get();
        Canvas canvas;
        if (bitmap != null) {
          canvas = new Canvas(bitmap);
          // Clears a reused bitmap to transparent so no earlier text shows through.
          canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        } else {
          bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
          canvas = new Canvas(bitmap);
          bitmapCache = new SoftReference<>(bitmap);
        }

        // With DENSITY_NONE, drawing uses raw bitmap pixels without density scaling.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        Rect cb = canvas.getClipBounds();
        // Fills the whole 256×256 clip with the background color, not just the text area.
        canvas.drawRect(cb, bgPaint);
        // Placing the baseline at ceil(-ascent) puts the tops of the glyphs at y = 0.
        canvas.drawText(text, 0, (int) Math.ceil(-paint.ascent()), paint);

        bitmap.copyPixelsToBuffer(destination);
        // Example: a height of 70 and a width of 200 give 70 * 65536 + 200 = 4587720.
        return (height << 16) + width;
      }
    } else {
      return 0;
    }
  }

  public static InputStream openArchitectScript(Context context) {
    // Class.getResourceAsStream returns null when the resource is absent.
    return context.getClass().getResourceAsStream(assetPrefix + "architect.js");
  }

  /**
   * Line endings are normalized to "\n", with one after the last line. An IOException returns
   * whatever was read, which may be an empty string.
   */
  public static String readAssetAsString(String fileName, Context context) {
    StringBuffer sb = new StringBuffer();
    InputStream is = null;
    try {
      AssetManager am = context.getResources().getAssets();
      is = am.open(fileName);
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line = reader.readLine();
      while (line != null) {
        sb.append(line).append("\n");
        line = reader.readLine();
      }
    } catch (IOException e1) {
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e2) {
        }
      }
    }
    return sb.toString();
  }

  public static void playVideoOnUiThread(Activity context, final VideoObject video, final int times) {
    context.runOnUiThread(new VideoPlayLauncher(context, video, times));
  }

  public static boolean isLocalFileUrl(final URL url) {
    return "file".equalsIgnoreCase(url.getProtocol()) && isNullOrEmpty(url.getHost());
  }

  public static File getSdkCacheDir(final Context context) {
    File cache;
    try {
      // The mkdirs result is not checked, so the returned directory may not exist; any exception
      // falls back to the plain cache directory.
      cache = new File(context.getCacheDir(), "sdk-core-cache");
      if (!cache.exists()) {
        cache.mkdirs();
      }
    } catch (final Exception e) {
      cache = context.getCacheDir();
    }
    return cache;
  }

  public static File getSdkTmpCacheDir(final Context context) {
    File cache;
    try {
      cache = new File(context.getCacheDir(), "sdk-tmp-cache");
      if (!cache.exists()) {
        cache.mkdirs();
      }
    } catch (final Exception e) {
      cache = context.getCacheDir();
    }
    return cache;
  }

  public static boolean isDeviceOrientationSwapped(final Context context) {
    final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    final DisplayMetrics displayMetrics = new DisplayMetrics();

    boolean swap = false;
    final int rotation = display.getRotation();
    if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
      swap = true;
    }

    display.getMetrics(displayMetrics);
    // Equivalent to (width > height) != (rotation is 90 or 270). A portrait-first phone at 90°
    // gives true != true, which is false. A landscape-first tablet at 0° gives true != false,
    // which is true.
    return !(displayMetrics.widthPixels > displayMetrics.heightPixels) != !swap;
  }

  private static boolean isNullOrEmpty(final String value) {
    return value == null || "".equals(value);
  }
}

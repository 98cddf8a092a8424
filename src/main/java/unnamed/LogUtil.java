package unnamed;

import android.util.Log;

/**
 * Logging through {@link Log}.
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void verbose(final String tag, final String message) {
		Log.v(tag, message);
	}

	public static void debug(final String tag, final String message) {
		Log.d(tag, message);
	}

	public static void info(final String tag, final String message) {
		Log.i(tag, message);
	}

	public static void warn(final String tag, final String message) {
		Log.w(tag, message);
	}

	public static void warn(final String tag, final String message, final Throwable t) {
		Log.w(tag, message, t);
	}

	public static void error(final String tag, final String message) {
		Log.e(tag, message);
	}

	public static void error(final String tag, final String message, final Throwable t) {
		Log.e(tag, message, t);
	}
}

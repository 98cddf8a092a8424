/*
 * Wraps android.util.Log. info, warn and error always log. verbose and debug check a level that
 * init sets from the app's debuggable flag.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging through {@link Log}: everything in a debuggable build, from info up otherwise.
 */
public final class LogUtil {

	/**
	 * Until init runs, the level lets everything through.
	 */
	private static int level = Log.VERBOSE;

	private LogUtil() {
	}

	public static void init(final Context context) {
		// Log priorities rise VERBOSE < DEBUG < INFO, so at INFO the verbose and debug checks fail
		// and only the unchecked methods log.
		level = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? Log.VERBOSE : Log.INFO;
	}

	public static void verbose(final String tag, final String message) {
		if (level <= Log.VERBOSE) {
			Log.v(tag, message);
		}
	}

	public static void debug(final String tag, final String message) {
		if (level <= Log.DEBUG) {
			Log.d(tag, message);
		}
	}

	public static void d(final String tag, final String message) {
		debug(tag, message);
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

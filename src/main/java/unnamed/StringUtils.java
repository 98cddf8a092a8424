/*
 * Static string helpers that tolerate null, most of them treating null as the empty string.
 */
package unnamed;

import android.content.Context;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return The text, or "" for null.
	 */
	public static String nonNull(final String text) {
		return text == null ? "" : text;
	}

	/**
	 * @return true for null or "".
	 */
	public static boolean isEmpty(final String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * @return The number the text holds; throws NumberFormatException when it holds none.
	 */
	public static int toInt(final String text) {
		// The text is trimmed first, so " 42 " gives 42. A null text throws NullPointerException
		// from trim, not NumberFormatException.
		return Integer.parseInt(text.trim());
	}

	/**
	 * @return The text without surrounding white space, or "" for null.
	 */
	public static String normalize(final String text) {
		return nonNull(text).trim();
	}

	/**
	 * The same as {@link #normalize}.
	 */
	public static String trim(final String text) {
		return normalize(text);
	}

	/**
	 * @return The app's version name, or "" when it can't be read.
	 */
	public static String getVersionName(final Context context) {
		try {
			return nonNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * @return The phone number as dialled: its digits and the dial signs '+', '*' and '#', without
	 *         spaces or other formatting; "" for null.
	 */
	public static String format(final String number) {
		// Every character outside 0-9, '+', '*' and '#' is removed, so "+1 (234) 5-6#" becomes
		// "+123456#".
		return nonNull(number).replaceAll("[^0-9+*#]", "");
	}
}

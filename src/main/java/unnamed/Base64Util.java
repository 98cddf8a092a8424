/*
 * Decodes Base64 text with Android's decoder; malformed input throws IllegalArgumentException.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 through {@link Base64}.
 */
public final class Base64Util {

	private Base64Util() {
	}

	/**
	 * @return The bytes the Base64 text holds.
	 */
	public static byte[] decode(final String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}

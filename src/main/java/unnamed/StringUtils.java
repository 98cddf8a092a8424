package unnamed;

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
		return Integer.parseInt(text.trim());
	}

	/**
	 * @return The text without surrounding white space, or "" for null.
	 */
	public static String normalize(final String text) {
		return nonNull(text).trim();
	}

	/**
	 * @return The phone number as dialled: its digits and the dial signs '+', '*' and '#', without
	 *         spaces or other formatting; "" for null.
	 */
	public static String format(final String number) {
		return nonNull(number).replaceAll("[^0-9+*#]", "");
	}
}

/*
 * Keeps the five numbers dialled last in shared preferences as one comma-joined string, and dials
 * through a callback after updating that list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.selvevo.connect.rmbpb.gui.templates.TemplateContactsViewActivity;

/**
 * The contacts screen's dialling: a number is dialled as the phone dials it (its digits and the
 * dial signs), kept among the last numbers dialled, and handed to the screen's call action.
 */
public class ContactHelper {

	private static final String PREFS = "DIALLED";

	private static final String KEY = "numbers";

	/**
	 * How many dialled numbers are kept.
	 */
	private static final int KEPT = 5;

	/**
	 * @return The numbers dialled last, the latest first.
	 */
	public static List<String> getNumbers(final TemplateContactsViewActivity activity) {
		final String kept = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
		// An empty store gives an empty list; both results are mutable ArrayLists, so dial can
		// reorder them.
		return kept.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(kept.split(",")));
	}

	/**
	 * Dials the number through the callback; a number without digits is not dialled.
	 */
	public static void dial(final TemplateContactsViewActivity activity, final String number, final DialCallback callback) {
		final String dialled = StringUtils.format(number);
		// The formatted form is what is stored and dialled.
		if (dialled.length() == 0) {
			return;
		}
		final List<String> numbers = getNumbers(activity);
		// A repeat moves to the front: with "111,222,333,444,555" stored, dialling 333 stores
		// "333,111,222,444,555", while dialling 666 stores "666,111,222,333,444" and drops 555.
		numbers.remove(dialled);
		numbers.add(0, dialled);
		final StringBuilder kept = new StringBuilder();
		for (int i = 0; i < numbers.size() && i < KEPT; i++) {
			kept.append(i == 0 ? "" : ",").append(numbers.get(i));
		}
		final SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY, kept.toString());
		// commit writes synchronously, so the list is saved before the callback runs.
		editor.commit();
		callback.dial(dialled);
	}
}

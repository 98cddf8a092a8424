/*
 * Tests and applies SETTING controls against the app's private "settings" preferences. value()
 * picks out the value a control requires, check compares it with the stored string, and apply
 * writes it. A control of any other type has no required value, so check passes and apply does
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * A template's form controls that are preconditions: each {@code <formcontrol type="SETTING" key
 * value>} names the value that the "settings" preference {@code key} must hold before the template
 * is shown. Controls of other types are the form's fields (FormControl) and always hold.
 */
public final class FormControls {

	private FormControls() {
	}

	/**
	 * @return true when the setting already holds the control's value.
	 */
	public static boolean check(final Context context, final TemplateElement control) {
		final String value = value(control);
		// A preference that was never set reads as null, which never equals a non-null value, so
		// an unset setting fails the check.
		return value == null || value.equals(settings(context).getString(control.getAttribute("key"), null));
	}

	/**
	 * Stores the control's value in its setting.
	 */
	public static void apply(final Context context, final TemplateElement control) {
		final String value = value(control);
		if (value != null) {
			// commit writes before returning, so a check made right after this call sees the new
			// value.
			settings(context).edit().putString(control.getAttribute("key"), value).commit();
		}
	}

	/**
	 * @return The value a setting control asks for, or null for any other control.
	 */
	private static String value(final TemplateElement control) {
		return "SETTING".equals(control.getAttribute("type")) ? control.getAttribute("value") : null;
	}

	private static SharedPreferences settings(final Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
}

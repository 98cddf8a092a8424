package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import za.co.selvevo.connect.rmbpb.entity.Template.TemplateElement;

/**
 * A template's form controls: each {@code <formcontrol key value>} names the value that the
 * "settings" preference {@code key} must hold before the template is shown.
 */
public final class FormControls {

	private FormControls() {
	}

	/**
	 * @return true when the setting already holds the control's value.
	 */
	public static boolean check(final Context context, final TemplateElement control) {
		final String value = control.getAttribute("value");
		return value == null || value.equals(settings(context).getString(control.getAttribute("key"), null));
	}

	/**
	 * Stores the control's value in its setting.
	 */
	public static void apply(final Context context, final TemplateElement control) {
		final String value = control.getAttribute("value");
		if (value != null) {
			settings(context).edit().putString(control.getAttribute("key"), value).commit();
		}
	}

	private static SharedPreferences settings(final Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
}

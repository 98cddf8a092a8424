/*
 * Dialog ids with their spinner text; createDialog finds a type by code, so codes must stay
 * unique.
 */
package za.co.selvevo.connect.itt.util;

public enum DialogType {

	LOGIN(1, "Logging in..."),
	LOGOUT(2, "Logging off..."),
	FETCH(3, "Retrieving information...");

	final int code;
	final String message;

	DialogType(final int code, final String message) {
		this.code = code;
		this.message = message;
	}
}

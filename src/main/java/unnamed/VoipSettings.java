/*
 * Stores and wipes the VoIP account's number, password, ip and port in a private SharedPreferences
 * file named "voip".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import za.co.selvevo.connect.rmbpb.entity.ConnectNumber;

/**
 * The VoIP account the server gave, kept in the "voip" preferences.
 */
public final class VoipSettings {

	private VoipSettings() {
	}

	public static void save(final Context context, final ConnectNumber number) {
		// commit writes synchronously, so the values are stored when save returns.
		preferences(context).edit().putString("number", number.number).putString("password", number.password)
				.putString("ip", number.ip).putInt("port", number.port).commit();
	}

	public static void clear(final Context context) {
		// Removes every key in the "voip" file, not only the four keys save writes.
		preferences(context).edit().clear().commit();
	}

	private static SharedPreferences preferences(final Context context) {
		return context.getSharedPreferences("voip", Context.MODE_PRIVATE);
	}
}

/*
 * Static lookup that turns a push message's sound name into a playable Uri.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

import za.co.selvevo.connect.rmbpb.FNBZone;

/**
 * The sounds a push message can ask for.
 */
public final class SoundHelper {

	private SoundHelper() {
	}

	/**
	 * @param sound The sound's name: one the server sent (SoundStore), a raw resource of the app,
	 *              or any other name for the device's notification sound.
	 * @return The sound to play, or null when the message asks for none.
	 */
	public static Uri getSoundUri(final Context context, final String sound) {
		if (StringUtils.isEmpty(sound)) {
			return null;
		}
		// The lookup order matters: a file the server sent wins over a raw resource of the same
		// name.
		final File file = ((FNBZone) context.getApplicationContext()).getSoundStore().getSound(sound);
		if (file != null) {
			return Uri.fromFile(file);
		}
		final int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
		return id == 0 ? Settings.System.DEFAULT_NOTIFICATION_URI
				: Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
	}
}

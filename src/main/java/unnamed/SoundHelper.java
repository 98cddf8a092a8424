package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * The sounds a push message can ask for.
 */
public final class SoundHelper {

	private SoundHelper() {
	}

	/**
	 * @param sound The sound's name: a raw resource of the app, or any other name for the device's
	 *              notification sound.
	 * @return The sound to play, or null when the message asks for none.
	 */
	public static Uri getSoundUri(final Context context, final String sound) {
		if (StringUtils.isEmpty(sound)) {
			return null;
		}
		final int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
		return id == 0 ? Settings.System.DEFAULT_NOTIFICATION_URI
				: Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
	}
}

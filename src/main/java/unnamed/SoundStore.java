/*
 * Saves sounds from server elements into a "sounds" media directory and looks them up by id. Each
 * saved sound is announced with a SOUNDS_UPDATED broadcast that carries its id under "key".
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.List;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * The server's sounds: each {@code <sound id data>} is kept as a file named by its id.
 */
public class SoundStore {

	private final FNBZone zone;

	public SoundStore(final FNBZone zone) {
		this.zone = zone;
	}

	public final void initialise(final Context context) {
		MediaFiles.directory(context, "sounds");
	}

	public final void addSounds(final List sounds) {
		for (final Object item : sounds) {
			// Every item must be a GenericElement or the cast fails. An id is broadcast only when
			// MediaFiles.save returns one.
			final String id = MediaFiles.save(zone, "sounds", (GenericElement) item);
			if (id != null) {
				// setPackage limits the broadcast to this app's own receivers.
				zone.sendBroadcast(new Event(EventType.SOUNDS_UPDATED).putExtra("key", id).setPackage(zone.getPackageName()));
			}
		}
	}

	/**
	 * @return The sound's file, or null while the server hasn't sent it.
	 */
	public final File getSound(final String id) {
		final File file = new File(MediaFiles.directory(zone, "sounds"), id);
		return file.exists() ? file : null;
	}
}

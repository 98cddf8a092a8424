/*
 * Keeps server icons as files and loads them through the bitmap cache. addIcons saves each element
 * as a file in the icons folder and drops any cached bitmap of the same id. Then it broadcasts
 * IMAGES_UPDATED with the id so screens reload. getIcon loads through the cache, and load()
 * decodes the file from the folder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import za.co.selvevo.connect.itt.util.EventType;
import za.co.selvevo.connect.itt.util.ImageCache;
import za.co.selvevo.connect.rmbpb.FNBZone;
import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;
import za.co.selvevo.connect.rmbpb.util.Event;

/**
 * The server's icons: each {@code <icon id data>} is kept as a file named by its id, and read into
 * the bitmap cache when a screen asks for it.
 */
public class IconStore extends ImageCache {

	private final FNBZone zone;

	public IconStore(final FNBZone zone) {
		this.zone = zone;
	}

	public final void initialise(final Context context) {
		// Only makes sure the icons folder exists.
		MediaFiles.directory(context, "icons");
	}

	/**
	 * Keeps the icons and tells the screens that show them.
	 */
	public final void addIcons(final List icons) {
		for (final Object item : icons) {
			// save returns null when the item has no usable id or can't be written; such items are
			// skipped without a broadcast.
			final String id = MediaFiles.save(zone, "icons", (GenericElement) item);
			if (id != null) {
				// Dropping the old bitmap makes the next getIcon read the new file instead of the
				// stale image.
				if (cache.containsKey(id)) {
					remove(id);
				}
				updated(id);
			}
		}
	}

	/**
	 * The server has nothing newer than the icons asked for: those kept are shown.
	 */
	public final void handleRequestData(final String data) {
		// data is a comma-separated list of ids; ids with no kept file get no broadcast.
		for (final String id : StringUtils.nonNull(data).split(",")) {
			if (new File(MediaFiles.directory(zone, "icons"), id).exists()) {
				updated(id);
			}
		}
	}

	/**
	 * @return The icon, or null while the server hasn't sent it.
	 */
	public final Bitmap getIcon(final String id) {
		return loadBitmap(id, zone, MediaFiles.directory(zone, "icons").getPath());
	}

	@Override
	public Bitmap load(final String path, final String base) {
		// decodeFile returns null when the file is missing or isn't an image, which is how an icon
		// not yet sent comes back null.
		return BitmapFactory.decodeFile(new File(base, path).getPath());
	}

	@Override
	public void entryRemoved(final Bitmap old) {
	}

	public final void clear() {
		// The keys are copied first because remove changes the cache's key set, which can't be
		// changed while it is being iterated.
		for (final String id : new ArrayList<String>(cache.keySet())) {
			remove(id);
		}
	}

	private void updated(final String id) {
		zone.sendBroadcast(new Event(EventType.IMAGES_UPDATED).putExtra("key", id).setPackage(zone.getPackageName()));
	}
}

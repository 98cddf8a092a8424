/*
 * Stores Base64 files from server elements in folders under the app's files directory. directory
 * creates a folder on demand. save decodes an element's data and writes it to a file named by its
 * id, reporting failure as null.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import za.co.selvevo.connect.rmbpb.cache.elements.GenericElement;

/**
 * Files the server sends (icons, sounds): {@code <tag id data>} with the bytes in Base64, kept in
 * a folder of the app's files under the id.
 */
final class MediaFiles {

	private static final String TAG = MediaFiles.class.getSimpleName();

	private MediaFiles() {
	}

	static File directory(final Context context, final String name) {
		final File directory = new File(context.getFilesDir(), name);
		// mkdirs does nothing when the folder already exists; its result isn't needed because a
		// failure shows up when the file is opened.
		directory.mkdirs();
		return directory;
	}

	/**
	 * @return The id of the file kept, or null when the element holds none.
	 */
	static String save(final Context context, final String folder, final GenericElement element) {
		final String id = element.getAttribute("id", "");
		// An empty id names no file, and an id with a slash would point into another folder, so
		// both are refused and keep each id a plain file name.
		if (id.length() == 0 || id.contains("/")) {
			return null;
		}
		try {
			final FileOutputStream out = new FileOutputStream(new File(directory(context, folder), id));
			try {
				out.write(Base64.decode(element.getAttribute("data", ""), Base64.DEFAULT));
			} finally {
				out.close();
			}
			return id;
		} catch (final IOException | IllegalArgumentException e) {
			LogUtil.warn(TAG, "Error keeping " + folder + "/" + id, e);
			return null;
		}
	}
}

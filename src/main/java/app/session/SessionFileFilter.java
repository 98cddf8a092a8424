/*
 * Accepts only names ending in .s, the encrypted session files, skipping their .iv companions.
 */
package app.session;

import java.io.File;
import java.io.FilenameFilter;

final class SessionFileFilter implements FilenameFilter {
	final SessionStore store;
	SessionFileFilter(SessionStore store) {
		this.store = store;
	}
	@Override
	public final boolean accept(File dir, String filename) {
		return filename != null && filename.endsWith(".s");
	}
}

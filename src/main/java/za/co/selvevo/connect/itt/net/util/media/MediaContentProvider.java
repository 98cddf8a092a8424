/*
 * Lets other apps read cached media files through content URIs whose single path segment names a
 * file in the MediaCache directory. onCreate registers the URI pattern. openFile then resolves the
 * name through the cache of the application's MediaManager and returns a read-only descriptor.
 * Every other provider operation does nothing and reports that nothing was found or changed.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.rmbpb.R;

public final class MediaContentProvider extends ContentProvider {
    private static final String TAG;
    private UriMatcher uriMatcher;

    static {
        TAG = MediaContentProvider.class.getSimpleName();
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The "*" pattern matches exactly one path segment, so a URI with a deeper path gets
        // NO_MATCH and is rejected.
        this.uriMatcher.addURI(this.getContext().getString(R.string.content_provider_authority), "*", 1);
        return true;
    }

	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		switch (this.uriMatcher.match(uri)) {
		case 1: {
			MediaManager mediaManager = ((FNBApp) this.getContext()
					.getApplicationContext()).mediaManager;
			MediaCache mediaCache = mediaManager.getMediaCache(this.getContext());
			String name = uri.getLastPathSegment();
			// Names that contain separators, or that equal "." or "..", are refused so the lookup
			// stays inside the cache directory. Missing or empty files also fall through to the
			// FileNotFoundException.
			if (isFileName(name)) {
				File file = mediaCache.getFile(name);
				if (file.exists() && file.length() > 0L) {
					File target = new File(file.getAbsolutePath());
					return ParcelFileDescriptor.open(target,
							ParcelFileDescriptor.MODE_READ_ONLY);
				}
			}
		}
		}

		throw new FileNotFoundException("Unsupported uri: " + uri.toString());
	}

    private static boolean isFileName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Turns Uris chosen by the user (document Uris, MediaStore content Uris or file Uris) into file
 * system paths, copying the content into app storage when only a stream is available. getPath
 * chooses a strategy by document authority or by Uri scheme. getDataColumn reads the MediaStore
 * data column, and copyStreamToFile writes streams into a directory built by getCacheFile.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import za.co.selvevo.connect.itt.FNBApp;
import za.co.selvevo.connect.itt.util.IoUtils;

public class MediaFileUtils {
    private static final String TAG;

    static {
        TAG = MediaFileUtils.class.getSimpleName();
    }

    /**
     * Builds filesDir/file under the application's internal files directory without creating it.
     * Returns null when the context or its application context is null.
     */
    public static File getCacheFile(Context context, String file) {
        if (context != null) {
            FNBApp app = (FNBApp) context.getApplicationContext();
            if (app != null) {
                String folder = app.getFilesDir().getAbsolutePath();
                return new File(String.format("%s/%s", folder, file));
            }
            return null;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        // Document Uris are recognised only on API 19 and later. On older versions, and for any
        // Uri that is not a document Uri, the scheme checks at the end decide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String type;
            String[] split;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Ids look like "primary:DCIM/a.jpg", which gives the external storage root plus
                // "/DCIM/a.jpg". Any other volume prefix yields null.
                split = DocumentsContract.getDocumentId(uri).split(":");
                type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                try {
                    // The document id must be a numeric row id, which is appended to the public
                    // downloads table; a non-numeric id returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue());
                    return MediaFileUtils.getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Ids look like "image:42": the prefix chooses the MediaStore table and the number
                // is matched against _id.
                split = DocumentsContract.getDocumentId(uri).split(":");
                type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                String[] selectionArgs = new String[]{split[1]};
                return MediaFileUtils.getDataColumn(context, contentUri, "_id=?", selectionArgs);
            }
            // For this authority no data column is read. The display name from the first row names
            // a local copy of the stream, and the path of that copy is returned. Any failure,
            // including a null cursor, returns null.
            if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.moveToFirst();
                    String name = cursor.getString(nameIndex);
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    return MediaFileUtils.copyStreamToFile(context, inputStream, name);
                } catch (Exception e) {
                    return null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return null;
        }
        // Plain content Uris go straight to the data column lookup, and file Uris already carry
        // their path.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return MediaFileUtils.getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Returns the data column of the first matching row, or null when the query matches no row or
     * returns no cursor. The cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        String[] projection = new String[]{column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes drivedocs/fileName in 4 KB chunks, replacing any earlier copy so no stale bytes
     * remain past the new end. On any error the partial file is removed and null is returned. Both
     * streams are closed in every case.
     */
    private static String copyStreamToFile(Context context, InputStream inputStream, String fileName) {
        File docsDir = MediaFileUtils.getCacheFile(context, "drivedocs");
        docsDir.mkdirs();
        File file = new File(docsDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int bytesread = 0;
            do {
                if ((bytesread = inputStream.read(buffer)) == -1) break;
                outputStream.write(buffer, 0, bytesread);
            } while (true);
            outputStream.flush();
            outputStream.close();
        }
        catch (Throwable ignored) {
            file.delete();
            return null;
        }
        finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
        }
        return file.getAbsolutePath();
    }

    /**
     * True when the name contains a dot anywhere, so "photo.jpg" and ".nomedia" both count while
     * "photo" does not.
     */
    public static boolean hasExtension(File file) {
        String name = file.getName();
        if (name.contains(".")) {
            return true;
        }
        return false;
    }
}

/*
 * Keeps downloaded media files and their thumbnails on disk, using the media key directly as the
 * file name. init chooses the cache directory, trying external storage first and falling back to
 * the internal files directory when the external one cannot be created, then adds a hidden
 * thumbnail subdirectory. Every writing method calls init again before touching disk, so missing
 * directories are recreated. Files enter the cache through copyFile or through a downloader
 * writing to getFile; createImageThumbnail and createVideoThumbnail produce thumbnails, and
 * loadBitmap reads them back. MediaManager.getMediaCache creates the one instance each manager
 * holds.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import za.co.selvevo.connect.rmbpb.R;

public final class MediaCache {
    private static final String TAG;
    /**
     * Set only when init reports the cache as usable.
     */
    File thumbnailDir;
    /**
     * Result of the most recent init; deleteFile does nothing while it is false.
     */
    boolean available;
    private File cacheDir;
    private Context context;

    static {
        TAG = MediaCache.class.getSimpleName();
    }

    MediaCache(Context context) {
        this.context = context;
        this.init();
    }

    public static File createTempFile() {
        return new File(Environment.getExternalStorageDirectory(), ".output" + System.currentTimeMillis());
    }

    public final Bitmap getThumbnail(MessageMediaInfo mediaInfo) {
        return this.loadBitmap(mediaInfo.key);
    }

    public final File getFile(String key) {
       return new File(this.cacheDir, key);
    }

    /**
     * The external directory name is built from two string resources joined by a space.
     */
    final void init() {
        boolean usable;
        String applicationSkin = this.context.getString(R.string.applicationSkin);
        String label = this.context.getString(R.string.media_cache_external_label);
        this.cacheDir = new File(Environment.getExternalStorageDirectory(), applicationSkin + " " + label);
        // newDir stays true when the directory already exists, so it means the directory is
        // present, not that it was just created.
        boolean newDir = true;
        if(!this.cacheDir.exists()) {
            newDir = this.cacheDir.mkdirs();
        }

        // fall back to internal storage when the external directory can't be created
        if (!newDir) {
            usable = true;
            this.cacheDir = new File(this.context.getFilesDir(), "media");
            if (!this.cacheDir.exists()) {
                usable = this.cacheDir.mkdirs();
            }
        } else {
            usable = true;
        }

        this.available = usable;
        if (usable) {
            // The thumbnail directory goes under whichever cache directory was chosen. Its empty
            // .nomedia marker keeps the media scanner out, and a failure to create the marker is
            // ignored.
            this.thumbnailDir = new File(this.cacheDir, ".thumbnails");
            this.thumbnailDir.mkdirs();
            try {
                new File(this.thumbnailDir, ".nomedia").createNewFile();
            } catch (IOException ignored) {
                ;
            }

        }
    }

    /**
     * Decodes the full image at its original size and writes a scaled copy to the thumbnail file
     * for key. Both bounds come from the same bitmap_size dimension, converted to pixels and
     * truncated to int. Nothing is written when the file cannot be decoded.
     */
    public final void createImageThumbnail(Context context, File file, String key) {
        this.init();
        Bitmap toDisk = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (toDisk != null) {
            File dir = this.getThumbnailFile(key);
            int width = (int)context.getResources().getDimension(R.dimen.bitmap_size);
            int height = (int)context.getResources().getDimension(R.dimen.bitmap_size);
            if (toDisk != null) {
                BitmapUtils.saveScaledBitmap(context, toDisk, dir, width, height);
            }
        }
    }

    /**
     * Moves file into the cache under key by copying through file channels and then deleting the
     * source. On any IOException the partial target is deleted, the source is left in place, and
     * false is returned.
     */
    public final boolean copyFile(File file, String key) {
        this.init();
        try {
            File target = this.getFile(key);
            if(!target.exists()) {
                target.createNewFile();
            }

            FileChannel output = null;
            FileChannel input = null;

            try {
                input = (new FileInputStream(file)).getChannel();
                output = (new FileOutputStream(target)).getChannel();
                long position = 0L;
                long size = input.size();

                // transferFrom may move fewer bytes than asked, so the loop resumes from the new
                // position until size bytes are copied. For an empty source size is 0: one call
                // with count 0 moves nothing and the loop ends.
                do {
                    position += output.transferFrom(input, position, size - position);
                } while(position < size);
            } finally {
                if(input != null) {
                    input.close();
                }

                if(output != null) {
                    output.close();
                }
            }

            // The source is removed only after both channels have closed without error.
            file.delete();
            return true;
        } catch (IOException ignored) {
            this.getFile(key).delete();
            return false;
        }
    }

    public final File getThumbnailFile(String key) {
        return new File(this.thumbnailDir, key);
    }

    /**
     * Runs only on API 8 and later and asks the platform for a MICRO_KIND frame of the video. Any
     * failure, whether a missing class, a missing method or an exception inside it, leaves
     * thumbnail null and nothing is written. A frame that is produced is rescaled to bitmap_size
     * and stored under key, the same way as image thumbnails.
     */
    public final void createVideoThumbnail(Context context, File file, String key) {
        this.init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Bitmap thumbnail;
            thumbnail = null;
            try {
                // looked up reflectively so the class also loads on API levels without ThumbnailUtils
                Class<?> cls = Class.forName("android.media.ThumbnailUtils");
                thumbnail = (Bitmap)cls.getMethod("createVideoThumbnail", String.class, Integer.TYPE).invoke(null, file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            catch (Exception ignored) {
                thumbnail = null;
            }
            if (thumbnail != null) {
                File dir = this.getThumbnailFile(key);
                int width = (int)context.getResources().getDimension(R.dimen.bitmap_size);
                int height = (int)context.getResources().getDimension(R.dimen.bitmap_size);
                if (thumbnail != null) {
                    BitmapUtils.saveScaledBitmap(context, thumbnail, dir, width, height);
                }
            }
        }
    }

    /**
     * File.length() is 0 for a missing file as well as an empty one, so both return null without a
     * decode. MediaDownloadTask reads null as "no thumbnail yet".
     */
    public final Bitmap loadBitmap(String key) {
        File file = this.getThumbnailFile(key);
        if (file.length() > 0) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * Scans the cache directory listing for a regular file whose name equals key. The .thumbnails
     * directory is not a regular file, so the thumbnail stored inside it survives. A null listing
     * is treated as an empty directory.
     */
    public final void deleteFile(String key) {
        this.init();
        if (this.available) {
            File[] files = this.cacheDir.listFiles();
            if (files != null && files.length > 0) {
                File[] candidates = files;
                int count = files.length;
                int index = 0;
                while (index < count) {
                    File file = candidates[index];
                    if (file != null && file.isFile() && file.getName().equals(key)) {
                        file.delete();
                    }
                    ++index;
                }
            }
        }
    }
}

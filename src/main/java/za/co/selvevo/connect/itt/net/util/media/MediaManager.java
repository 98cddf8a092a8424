/*
 * Coordinates media transfers for the app. It owns the single MediaCache, records a MediaEntry for
 * each key being transferred, and starts download, upload and fetch tasks whose callbacks receive
 * this manager. Once a key has an entry, startDownload and downloadIfMissing will not start
 * another download for it. Changes are announced as MEDIA_UPDATED events on the EventBus, carrying
 * the key. clear resets every list and map and drops the cache, so getMediaCache must be called
 * again before any method that reads the mediaCache field directly.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import za.co.selvevo.connect.itt.entity.ConnectNumber;
import za.co.selvevo.connect.itt.util.Event;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.util.EventType;

@SuppressLint(value="NewApi")
public final class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();
    public Context context;
    public ConnectNumber connectNumber;
    /**
     * Entries are looked up by a linear scan comparing keys.
     */
    public List<MediaEntry> mediaEntries;
    public MediaCache mediaCache;
    /**
     * Holds download and upload tasks by key; fetch tasks are not stored here.
     */
    public Map<String, AsyncTask> tasks;
    /**
     * Per-key status lists read by isCancelled, isCompleted and isFailed. startDownload removes
     * the key from the cancelled and completed lists, startMediaFetch adds to queuedKeys, and
     * clear empties all of them.
     */
    List<String> cancelledKeys;
    List<String> completedKeys;
    List<String> queuedKeys;
    List<String> failedKeys;

    public MediaManager(Context context) {
        this.context = context;
        this.mediaEntries = new ArrayList();
        this.queuedKeys = new ArrayList();
        this.failedKeys = new ArrayList();
        this.tasks = new HashMap();
        this.completedKeys = new ArrayList();
        this.cancelledKeys = new ArrayList();
    }

    private MediaEntry createEntry(String key, boolean upload) {
        MediaEntry mediaEntry = new MediaEntry(key, upload);
        this.mediaEntries.add(mediaEntry);
        return mediaEntry;
    }

    public static void notifyMediaUpdated(Context context, String key) {
        EventBus.getInstance().post(new Event(EventType.MEDIA_UPDATED).put("key", key));
    }

    public static boolean isMediaUrl(String key) {
        MessageMediaInfo messageMediaInfo = MessageMediaInfo.parse(key);
        if (messageMediaInfo != null) {
            return true;
        }
        return false;
    }

    public static MessageMediaInfo parseMediaInfo(String key) {
        return MessageMediaInfo.parse(key);
    }

    /**
     * Returns false and does nothing when an entry for the key already exists. The entry is
     * created before the task runs, so hasEntry reports the key as busy from here on.
     */
    private boolean startDownload(Context context, String authToken, String extra, MessageMediaInfo msgMediaInfo) {
        String key = msgMediaInfo.key;
        if(!this.hasEntry(key)) {
            boolean upload = false;
            MediaEntry entry = this.createEntry(key, upload);
            Runnable onStart = new DownloadStartCallback(this, entry, key);
            Runnable onSuccess = new DownloadSuccessCallback(this, key, context);
            Runnable onFailure = new DownloadFailureCallback(this, key, context);
            Runnable onWriteError = new DownloadWriteErrorCallback(this, key, context);
            String host = msgMediaInfo.host;
            int port = msgMediaInfo.port;
            String mediaType = msgMediaInfo.mediaType;
            MediaDownloadTask task = new MediaDownloadTask(context, key, host, port, authToken, extra, mediaType, onStart, onSuccess, onFailure, onWriteError, entry);
            // Old cancelled and completed markers are dropped so isCancelled and isCompleted
            // describe the new attempt.
            this.cancelledKeys.remove(key);
            this.completedKeys.remove(key);
            Boolean[] params = new Boolean[0];
            // execute runs onPreExecute, and with it the start callback, before the update event
            // is posted and before the task is added to tasks.
            task.execute(params);
            notifyMediaUpdated(context, key);
            this.tasks.put(key, task);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the cache on the first call; later calls return the same instance and ignore their
     * context.
     */
    public final MediaCache getMediaCache(Context context) {
        if(this.mediaCache == null) {
            this.mediaCache = new MediaCache(context);
        }

        return this.mediaCache;
    }

    public final void scanMedia() {
        // Scanning is skipped for the GT-S5300 Samsung model and on API 7. Below API 8 a
        // media-mounted broadcast for the external storage root is sent; from API 8 on, the root
        // path is scanned through MediaScannerConnection.
        boolean isSamsung = Build.MANUFACTURER.equals("samsung");
        boolean isGtS5300 = Build.MODEL.equals("GT-S5300");
        if(!isSamsung || !isGtS5300) {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    Uri storageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, storageUri);
                    this.context.sendBroadcast(intent);
                } else {
                    String[] paths = new String[]{Environment.getExternalStorageDirectory().toString()};
                    MediaScannerConnection.scanFile(this.context, paths, null, new MediaScanListener(this));
                }
            }
        }
    }

    /**
     * Does not check for an existing entry, so every call adds a new one, and findEntry returns
     * the earliest entry for a key. The task is stored in tasks before it is executed.
     */
    public final void startUploadTask(Context context, File file, String mediaType, String key, String host, int port, String authToken, String extra, String sender, String recipient, String messageId, String fileName, String mimeType, String caption, String thumbnailKey, String timestamp) {
        MediaEntry entry = this.createEntry(key, true);
        Runnable onUpdate = new MediaUpdateCallback(this, entry, key, context);
        MediaUploadTask task = new MediaUploadTask(context, file, mediaType, key, host, port, authToken, extra, sender, recipient, messageId, fileName, mimeType, entry, onUpdate, caption, thumbnailKey, timestamp);
        this.tasks.put(key, task);
        Boolean[] params = new Boolean[0];
        task.execute(params);
        notifyMediaUpdated(context, key);
    }

    /**
     * A key is queued only once, so later calls for a key still in queuedKeys are ignored.
     */
    public final void startMediaFetch(Context context, MessageMediaInfo msgMediaInfo) {
        String key = msgMediaInfo.key;
        if(!this.queuedKeys.contains(key)) {
            this.queuedKeys.add(key);
            Runnable onStart = new MediaFetchStartCallback(this, key, context);
            Runnable onSuccess = new MediaFetchSuccessCallback(this, context, key);
            Runnable onFailure = new MediaFetchFailureCallback(this, key, context);
            MediaFetchTask task = new MediaFetchTask(context, key, msgMediaInfo.host, msgMediaInfo.port, onStart, onSuccess, onFailure);
            Boolean[] params = new Boolean[0];
            task.execute(params);
        }
    }

    /**
     * Reads mediaCache directly, so getMediaCache must have run since construction or since the
     * last clear. A download starts only for image or video keys that have no entry and no
     * non-empty cached file; for example, a leftover zero-length file still triggers a fresh
     * download.
     */
    public final boolean downloadIfMissing(Context context, String authToken, String extra, MessageMediaInfo mediaInfo) {
        boolean started = false;
        String key = mediaInfo.key;
        File cache = this.mediaCache.getFile(key);
        String mediaType = mediaInfo.mediaType;
        if(!this.hasEntry(key) && (!cache.exists() || cache.length() <= 0L)) {
            if ("image".equals(mediaType)) {
            	started = startDownload(context, authToken, extra, mediaInfo);
			} else {
				if ("video".equals(mediaType)) {
					started = startDownload(context, authToken, extra, mediaInfo);
				}
			}
		}
    	return started;

    }

    public final boolean hasEntryFor(MessageMediaInfo mediaInfo) {
        String key = mediaInfo.key;
        boolean found = this.hasEntry(key);
        return found;
    }

    public final MediaEntry getEntry(MessageMediaInfo mediaInfo) {
        String key = mediaInfo.key;
        MediaEntry entry = this.findEntry(key);
        return entry;
    }

    public final void clear() {
        this.failedKeys.clear();
        this.queuedKeys.clear();
        this.completedKeys.clear();
        this.cancelledKeys.clear();
        this.mediaEntries.clear();
        this.tasks.clear();
        this.mediaCache = null;
    }

    /**
     * Has the same mediaCache precondition as downloadIfMissing, and an empty file counts as not
     * cached.
     */
    public final boolean hasCachedFile(String fileName) {
        File file = this.mediaCache.getFile(fileName);
        if(file.exists() && file.length() > 0L) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isCompleted(MessageMediaInfo mediaInfo) {
        String key = mediaInfo.key;
        boolean completed = this.completedKeys.contains(key);
        return completed;
    }

    /**
     * Returns true at the first entry whose key equals the argument.
     */
    public final boolean hasEntry(String key) {
        Iterator<MediaEntry> iterator = this.mediaEntries.iterator();

        MediaEntry entry;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            entry = iterator.next();
        } while(!entry.key.equals(key));

        return true;
    }

    public final boolean isCancelled(MessageMediaInfo mediaInfo) {
        String key = mediaInfo.key;
        boolean cancelled = this.cancelledKeys.contains(key);
        return cancelled;
    }

    /**
     * Returns the first entry with this key, or null when there is none.
     */
    public final MediaEntry findEntry(String key) {
        Iterator<MediaEntry> iterator = this.mediaEntries.iterator();

        MediaEntry entry;
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            entry = iterator.next();
        } while(!entry.key.equals(key));

        return entry;
    }

    public final boolean isFailed(MessageMediaInfo mediaInfo) {
        String key = mediaInfo.key;
        boolean failed = this.failedKeys.contains(key);
        return failed;
    }
}

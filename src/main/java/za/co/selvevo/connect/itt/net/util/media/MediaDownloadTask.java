/*
 * Downloads one media item into the cache on a background thread and reports the outcome through
 * optional Runnable callbacks. onPreExecute runs onStart. doInBackground performs the transfer and
 * builds a thumbnail. onPostExecute maps the DownloadResult to onSuccess, onDownloadFailure or
 * onWriteError. Progress reaches the entry's listener through onProgressUpdate, and on
 * cancellation the cached file is deleted and a media update event is posted.
 */
package za.co.selvevo.connect.itt.net.util.media;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.net.SocketException;

import za.co.selvevo.connect.itt.FNBApp;

public class MediaDownloadTask extends AsyncTask {
    private static final String TAG = MediaDownloadTask.class.getSimpleName();
    private String authToken;
    private String extra;
    private Context context;
    private String host;
    private int port;
    private String key;
    private String mediaType;
    private Runnable onDownloadFailure;
    private Runnable onStart;
    private Runnable onSuccess;
    private Runnable onWriteError;
    private MediaEntry entry;

    public MediaDownloadTask(Context context, String key, String host, int port, 
    		String authToken, String extra, String mediaType, Runnable onStart, 
    		Runnable onSuccess, Runnable onDownloadFailure, Runnable onWriteError, MediaEntry entry) {
        this.host = host;
        this.key = key;
        this.port = port;
        this.context = context;
        this.authToken = authToken;
        this.extra = extra;
        this.mediaType = mediaType;
        this.onDownloadFailure = onDownloadFailure;
        this.onWriteError = onWriteError;
        this.onStart = onStart;
        this.onSuccess = onSuccess;
        this.entry = entry;
    }

    /**
     * Without both an auth token and extra nothing is attempted and NO_CONNECT_DETAILS is
     * returned; onPostExecute handles that in its default branch, so no callback fires. A
     * zero-length file counts as WRITE_ERROR even when the download call returned normally.
     */
    private DownloadResult downloadMedia() {
        DownloadResult result = DownloadResult.NO_CONNECT_DETAILS;
        System.gc();

        MediaManager manager = ((FNBApp) this.context.getApplicationContext()).mediaManager;
        if (TextUtils.isEmpty(this.authToken) || TextUtils.isEmpty(this.extra)) {
            return DownloadResult.NO_CONNECT_DETAILS;
        }

        MediaCache cache = manager.getMediaCache(this.context);
        File file = cache.getFile(this.key);

        try {
            HttpDownloader.download(this.host, this.port, this.authToken, this.extra, this.key, file, new DownloadProgressCallback(this));
            if (file.length() <= 0L) {
                cache.deleteFile(this.key);
                result = DownloadResult.WRITE_ERROR;
            } else {
                // Image thumbnails are always regenerated, while a video thumbnail is made only
                // when none exists yet. Other media types get no thumbnail but still count as
                // SUCCESS.
                if ("image".equals(this.mediaType)) {
                    cache.createImageThumbnail(this.context, file, this.key);
                } else if ("video".equals(this.mediaType) && cache.loadBitmap(this.key) == null) {
                    cache.createVideoThumbnail(this.context, file, this.key);
                }
                result = DownloadResult.SUCCESS;
            }
        } catch (DownloadException e) {
            cache.deleteFile(this.key);
            result = DownloadResult.DOWNLOAD_ERROR;
        } catch (SocketException e) {
            cache.deleteFile(this.key);
            result = DownloadResult.DOWNLOAD_ERROR;
        } catch (Exception e) {
            cache.deleteFile(this.key);
            result = DownloadResult.WRITE_ERROR;
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] arr) {
        return this.downloadMedia();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        MediaManager manager = ((FNBApp)this.context.getApplicationContext()).mediaManager;
        MediaCache cache = manager.getMediaCache(this.context);
        cache.deleteFile(this.key);
        MediaManager.notifyMediaUpdated(this.context, this.key);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(this.onStart != null) {
            this.onStart.run();
        }
    }

    @Override
    protected void onPostExecute(Object object) {
        DownloadResult result = (DownloadResult)object;
        super.onPostExecute(result);

        switch(result) {
            case SUCCESS:
                if(this.onSuccess != null) {
                    this.onSuccess.run();
                }
                break;
            case DOWNLOAD_ERROR:
                if(this.onDownloadFailure != null) {
                    this.onDownloadFailure.run();
                }
                break;
            case WRITE_ERROR:
                if(this.onWriteError != null) {
                    this.onWriteError.run();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onProgressUpdate(Object[] arr) {
        // Only single-value updates are forwarded, and the entry or its listener may be absent.
        Integer[] progress = (Integer[])arr;
        super.onProgressUpdate(progress);
        if(progress.length == 1 && this.entry != null) {
            MediaProgressListener listener = this.entry.progressListener;
            if(listener != null) {
                listener.onProgress(progress[0].intValue());
            }
        }

    }
}

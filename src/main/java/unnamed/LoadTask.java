/*
 * Downloads a sound URL into the temp cache directory and records the URL-to-path mapping so
 * playback can read the local copy. It then reports success or error to the internal listener.
 */
package unnamed;

import java.io.File;
import java.net.URL;

final class LoadTask implements Runnable {
    final SoundManager owner;
    final String url;

    LoadTask(final SoundManager owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            final String path = (Utils.getSdkTmpCacheDir(this.owner.activity).getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()+".tmp"));
            final File file = new File(path);
            FileUtils.downloadToFile(new URL(this.url), file, this.owner.activity);
            this.owner.assetPaths.put(this.url, path);
            this.owner.internalListener.onSoundFinishedLoading(this.url);
        } catch (Exception e) {
            // Stream id -1 is passed because a load has no stream.
            this.owner.internalListener.onSoundError(this.url, -1, e.getMessage());
        }
        // Reached after success and failure alike.
        this.owner.onLoadFinished();
    }
}

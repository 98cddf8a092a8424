/*
 * When playback ends, removes the stream from the playing set while holding that set's lock, then
 * posts a FinishedNotifier to the UI thread.
 */
package unnamed;

import android.media.MediaPlayer;

final class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayTask task;
    final Integer playerId;

    PlayCompletionListener(final PlayTask task, final Integer playerId) {
        this.task = task;
        this.playerId = playerId;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        synchronized (this.task.owner.playingIds) {
            this.task.owner.playingIds.remove(this.task.streamId);
            // The notifier reads this listener's task and slot id.
            this.task.owner.activity.runOnUiThread(new FinishedNotifier(this));
        }
    }
}

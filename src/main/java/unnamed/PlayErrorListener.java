package unnamed;

import android.media.MediaPlayer;

/**
 * On a playback error, drops the stream from playingIds, returns its slot to freeIds and resets
 * the player.
 */
final class PlayErrorListener implements MediaPlayer.OnErrorListener {
    final PlayTask task;
    final Integer streamId;

    PlayErrorListener(final PlayTask task, final Integer streamId) {
        this.task = task;
        this.streamId = streamId;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        synchronized (this.task.owner.playingIds) {
            this.task.owner.playingIds.remove(this.task.streamId);
            this.task.owner.freeIds.add(this.streamId);
            mediaPlayer.reset();
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            this.task.owner.activity.runOnUiThread(new ErrorReportTask(this,what,extra));

            return true;
        }
    }
}

/*
 * On a player error, drops the stream from the playing set, returns the slot to the free list,
 * resets the player and posts the codes for reporting on the UI thread.
 */
package unnamed;

import android.media.MediaPlayer;

final class PlayErrorListener implements MediaPlayer.OnErrorListener {
    final PlayTask task;
    final Integer playerId;

    PlayErrorListener(final PlayTask task, final Integer playerId) {
        this.task = task;
        this.playerId = playerId;
    }

    @Override
    public final boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        synchronized (this.task.owner.playingIds) {
            this.task.owner.playingIds.remove(this.task.streamId);
            this.task.owner.freeIds.add(this.playerId);
            mediaPlayer.reset();
            this.task.owner.activity.runOnUiThread(new ErrorReportTask(this,what,extra));

            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            return true;
        }
    }
}

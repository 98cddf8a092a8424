/*
 * On playback completion, posts a CompletionRunnable to the manager's activity so the
 * restart-or-end decision runs on the UI thread.
 */
package unnamed;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

  final VideoPreparer preparer;

  VideoCompletionListener( final VideoPreparer preparer ) {
    this.preparer = preparer;
  }

  @Override
  public final void onCompletion( final MediaPlayer mp ) {

    this.preparer.videoManager.activity.runOnUiThread( new CompletionRunnable( this ) );
  }
}

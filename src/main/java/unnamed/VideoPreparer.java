/*
 * Runs on a thread started by VideoManager.managePlayback. It releases the video's existing
 * player, creates a new MediaPlayer and wires up error, completion and prepared listeners. All
 * three share this object to reach the video and the manager, and the player is then handed to the
 * video, which starts async preparation.
 */
package unnamed;

import android.media.MediaPlayer;

import com.wikitude.architect.abstraction.video.VideoObject;

final class VideoPreparer implements Runnable {

  final VideoManager videoManager;
  final VideoObject  video;

  VideoPreparer( final VideoManager videoManager, final VideoObject video ) {
    this.videoManager = videoManager;
    this.video = video;
  }

  @Override
  public final void run() {
    if ( this.videoManager.released == false ) {
      try {
        // Releasing first means the video never holds two players at once.
        this.video.u();
        final MediaPlayer player = new MediaPlayer();
        // The listeners are attached before a(...) because prepareAsync inside it may complete at
        // any point afterwards.
        player.setOnErrorListener( new VideoErrorListener( this ) );
        player.setOnCompletionListener( new VideoCompletionListener( this ) );
        player.setOnPreparedListener( new VideoPreparedListener( this ) );
        this.video.a( this.videoManager.activity, player );
      } catch ( final Exception e ) {
        e.printStackTrace();
        this.videoManager.listener.onVideoError( this.video.k(), "General error while preparing video" );
      }
    }
  }
}

/*
 * Runs when async preparation finishes. m() marks the video PREPARED and seeks to the resume
 * point; the listener then gets a draw call with the texture and the player's aspect ratio, and a
 * ready call unless autostart is already set.
 */
package unnamed;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

  final VideoPreparer preparer;

  VideoPreparedListener( final VideoPreparer preparer ) {
    this.preparer = preparer;
  }

  @Override
  public final void onPrepared( final MediaPlayer mp ) {
    this.preparer.video.m();
    /* report the texture and the aspect ratio of the prepared video */
    if ( this.preparer.video.n() >= 0 ) {
      // Example: 1920 / 1080 gives about 1.78. A height of 0 gives infinity, or NaN when the width
      // is also 0.
      this.preparer.videoManager.listener.onVideoDraw( this.preparer.video.k(), this.preparer.video.p(), (float) mp.getVideoWidth() / (float) mp.getVideoHeight(), null );
    }
    // A play request that set autostart before preparation finished suppresses the ready report.
    if ( this.preparer.video.o() == false ) {
      this.preparer.videoManager.listener.onVideoReady( this.preparer.video.k() );
    }
  }
}

/*
 * Updates the video's aspect ratio whenever the player reports a size, so 1280×720 gives about
 * 1.78; a zero width or height is ignored and the previous ratio stays.
 */
package unnamed;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

  final AndroidVideoObject video;

  VideoSizeListener( final AndroidVideoObject video ) {
    this.video = video;
  }

  @Override
  public final void onVideoSizeChanged( final MediaPlayer mp, final int width, final int height ) {
    if ( width > 0 && height > 0 ) {
      this.video.aspectRatio = (float) width / (float) height;
    }
  }
}

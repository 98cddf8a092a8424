/*
 * Marks the video ERROR, builds a message from the what and extra codes, and reports it through
 * the manager's listener. Returning true marks the error as handled, so MediaPlayer does not call
 * the completion listener afterwards.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Build;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

  final VideoPreparer preparer;

  VideoErrorListener( final VideoPreparer preparer ) {
    this.preparer = preparer;
  }

  @Override
  public final boolean onError( final MediaPlayer mp, final int what, final int extra ) {
    this.preparer.video.j();

    String errorMessage;
    // The extra-code constants exist from API 17 on. An unknown code maps to an empty string, for
    // example "Error while loading the video. (Media player died  )".
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
      errorMessage = "Error while loading the video. (" + VideoManager.getMediaErrorMessage( what ) + " " + VideoManager.getExtraErrorMessage( extra ) + " )";
    } else {
      errorMessage = "Error while loading the video. (" + VideoManager.getMediaErrorMessage( what ) + ")";
    }

    this.preparer.videoManager.listener.onVideoError( this.preparer.video.k(), errorMessage );
    return true;
  }
}

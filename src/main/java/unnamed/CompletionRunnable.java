/*
 * Runs on the UI thread after a video finishes. While plays remain, it rewinds the video and
 * restarts it through the manager; otherwise it clears autostart and reports the end.
 */
package unnamed;

final class CompletionRunnable implements Runnable {

  final VideoCompletionListener completionListener;

  CompletionRunnable( final VideoCompletionListener completionListener ) {
    this.completionListener = completionListener;
  }

  @Override
  public final void run() {
    final int times = this.completionListener.preparer.video.l();
    // Example: l() returns 2, so the video is rewound and startPlayback(video, 2) stores 1. A
    // value of -1 from a looping video also restarts it.
    if ( times != 0 ) {
      this.completionListener.preparer.video.a();
      this.completionListener.preparer.videoManager.startPlayback( this.completionListener.preparer.video, times );
    } else {
      // With autostart cleared, the next startPlayback reports onVideoPlay again.
      this.completionListener.preparer.video.a( false );
      this.completionListener.preparer.videoManager.listener.onVideoEnd( this.completionListener.preparer.video.k() );
    }
  }
}

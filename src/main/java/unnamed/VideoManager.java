/*
 * Drives every video from the render loop. updateFrame runs once per frame and checks external OES
 * support on its first call. It then releases players queued in pendingReleases and sets up videos
 * queued in pendingPreparations. With OES support, it also creates missing textures, or latches
 * and reports the current frame of each drawable video. Without OES support, managePlayback only
 * reports the video as ready, and startPlayback hands playback to the UI thread through
 * Utils.playVideoOnUiThread. Public control methods are synchronized and find videos by id, while
 * VideoPreparer threads and UI callbacks share the same listener.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;

import com.wikitude.architect.abstraction.video.VideoObject;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoManager implements FrameUpdater {

  /**
   * A concurrent map, so updateFrame can iterate it while other threads add videos.
   */
  public final Map<Long, VideoObject> videoObjects = new ConcurrentHashMap<>();
  public final VideoPlatform          platform;
  /**
   * Copy-on-write lists let other threads append while updateFrame iterates a snapshot. removeAll
   * then drops only the entries it processed, so entries added mid-frame wait for the next frame.
   */
  public final List<VideoObject>      pendingPreparations = new CopyOnWriteArrayList<>();
  public final List<VideoObject>      pendingReleases     = new CopyOnWriteArrayList<>();
  final Activity                      activity;
  /**
   * When true, VideoPreparer skips creating a player.
   */
  public boolean                      released;
  final static String                 TAG                 = VideoManager.class.getSimpleName();
  /**
   * Stays false until the first updateFrame, so startPlayback takes the non-OES path before then.
   */
  private boolean                     externalTextureSupported = false;
  private boolean                     textureChecked      = false;
  /**
   * One array is reused for every video and handed to onVideoDraw, so its contents change on the
   * next draw.
   */
  float[]                             transformMatrix     = new float[16];
  VideoListener                       listener            = null;

  public VideoManager( final Activity context, final VideoPlatform videoPlatform, final VideoListener videoListener ) {
    this.activity = context;
    this.platform = videoPlatform;
    this.listener = videoListener;
  }

  static String           getMediaErrorMessage( final int what ) {
    switch ( what ) {
    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
      return "Media player died";
    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
      return "Media player - unknown error";
    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
      return "The video is streamed and its container is not valid for progressive playback";
    default:
      return "";
    }
  }

  /**
   * Without OES it only reports the video as ready. With OES it sets up a new texture on each
   * call. A video that already has a player gets its surface reattached; otherwise a VideoPreparer
   * thread starts, but only if texture setup succeeded.
   */
  private void managePlayback( final VideoObject video ) {
    if( !this.externalTextureSupported == true && video != null ) {
      this.listener.onVideoReady( video.k() );
      return;
    }

    final boolean newTexture = this.platform.setupTexture( video );

    /* reattach the surface to an existing player, otherwise prepare a new one */
    if ( video != null && video.y() == true ) {
      video.z();
    } else if ( newTexture == true && video != null && video.v() == true ) {
      final Thread thread = new Thread( new VideoPreparer( this, video ) );
      thread.start();
    }
  }

  /**
   * Without OES it stores times - 1 remaining and plays on the UI thread. With OES a request made
   * while preparing is dropped. On the first start, with autostart clear, it sets autostart and
   * reports the remaining count: times 3 reports onVideoPlay(id, 2). Restarts from
   * CompletionRunnable find autostart set and report nothing.
   */
  void startPlayback( final VideoObject video, final int times ) {
    try {
      if ( !this.externalTextureSupported == true ) {
        video.a( times - 1 );
        Utils.playVideoOnUiThread( this.activity, video, times );
      } else {
        if ( video.s() == false ) {
          video.b( times );
          if ( video.o() == false ) {
            video.a( true );
            this.listener.onVideoPlay( video.k(), times - 1 );
          }
        }
      }
    } catch ( final Exception e ) {
      e.printStackTrace();
      this.listener.onVideoError( video.k(), "General error while " );

    }
  }

  static String           getExtraErrorMessage( final int extra ) {
    switch ( extra ) {
    case MediaPlayer.MEDIA_ERROR_IO:
      return "Network error. Wrong filename?";
    case MediaPlayer.MEDIA_ERROR_MALFORMED:
      return "Unrecognized video file";
    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
      return "Network timed out while streaming video";
    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
      return "Videofile not supported";
    default:
      return "";
    }
  }

  @Override
  public final void updateFrame() {
    // Done lazily here because glGetString needs the GL context that the frame update runs with.
    if ( this.textureChecked == false ) {
      this.externalTextureSupported = this.platform.supportsExternalOes();
      this.textureChecked = true;
    }

    if ( !this.pendingReleases.isEmpty() ) {
      final List<VideoObject> preparedRemoveList = new LinkedList<VideoObject>();
      final Iterator<VideoObject> iter = this.pendingReleases.iterator();
      while ( iter.hasNext() ) {
        final VideoObject video = iter.next();
        video.u();
        preparedRemoveList.add( video );
      }
      this.pendingReleases.removeAll( preparedRemoveList );
    }

    if ( !this.pendingPreparations.isEmpty() ) {
      final List<VideoObject> preparedRemoveList = new LinkedList<VideoObject>();
      final Iterator<VideoObject> iter = this.pendingPreparations.iterator();
      while ( iter.hasNext() ) {
        final VideoObject video = iter.next();
        managePlayback( video );
        preparedRemoveList.add( video );
      }
      this.pendingPreparations.removeAll( preparedRemoveList );
    }

    if ( this.externalTextureSupported == true ) {
      final Iterator<VideoObject> it = this.videoObjects.values().iterator();
      while ( it.hasNext() == true ) {
        final VideoObject video = it.next();
        if ( video != null ) {
          // The texture is missing, either never created or cleared by d(), so it is set up again
          // and an existing player is reattached.
          if ( video.v() == false ) {
            managePlayback( video );
          } else if ( video.A() == true ) {
            if ( video.f() == false ) {
              this.platform.updateTexture( video, this.transformMatrix );
              this.listener.onVideoDraw( video.k(), video.p(), video.x(), this.transformMatrix );
            }
          }
        }
      }
    }
  }

  /**
   * An unknown id is ignored.
   */
  public final synchronized void stopVideo( final long videoID ) {
    final VideoObject videoObject = this.videoObjects.get( videoID );
    if ( videoObject != null ) {
      videoObject.a();
    }
  }

  public final synchronized void startVideo( final long videoID, final int times ) {
    final VideoObject videoObject = this.videoObjects.get( videoID );
    if ( videoObject != null ) {
      startPlayback( videoObject, times );
    }
  }

  /**
   * With OES this only drops each texture through d(); the players keep their state, and the next
   * frame recreates the textures and reattaches. Without OES, each playing video gets onVideoEnd
   * and becomes STOPPED.
   */
  public final synchronized void stopAllVideos() {

    for( final long key : this.videoObjects.keySet() ) {
      final VideoObject video = this.videoObjects.get( key );

      if( this.externalTextureSupported == true ) {
        video.d();
      } else {
        if( video.e() == true ) {
          this.listener.onVideoEnd( key );
          video.g();
        }
      }
    }
  }

  /**
   * Autostart set means playback started before, so the player simply resumes; otherwise it counts
   * as a fresh single play.
   */
  public final synchronized void resumeVideo( final long videoID ) {
    final VideoObject videoObject = this.videoObjects.get( videoID );
    if ( videoObject != null ) {
      if ( videoObject.o() == true ) {
        videoObject.b();
      } else {
        startPlayback( videoObject, 1 );
      }
    }
  }

  /**
   * Does nothing without OES, and detaches only videos in PLAYING, PAUSED or PREPARED.
   */
  public final synchronized void detachAllSurfaces() {
    if ( this.externalTextureSupported == false ) {
      return;
    }

    for( final long key : this.videoObjects.keySet() ) {
      final VideoObject videoObject = this.videoObjects.get( key );
      if( videoObject.h() == true ) {
        videoObject.i();
      }
    }
  }

  /**
   * Releases every player and empties the map; the pending lists are left as they are.
   */
  public final synchronized void releaseAll() {
    for ( final VideoObject videoObject : this.videoObjects.values() ) {
      videoObject.u();
    }
    this.videoObjects.clear();
  }

}

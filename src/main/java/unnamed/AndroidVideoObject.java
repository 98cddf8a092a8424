/*
 * Wraps one MediaPlayer that renders into a SurfaceTexture made from an external GL texture name.
 * It tracks a playback Status along with a resume position, a loop flag, an autostart flag and the
 * number of plays left. c(int) has to run before a(Activity, MediaPlayer), because that method
 * wraps the stored surface texture in a Surface for the player. prepareAsync leaves the status at
 * PREPARING until the prepared callback calls m(). i() and z() detach and reattach the output
 * surface while keeping the player, and u() resets and releases it; the remaining methods mostly
 * read status or fields.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.wikitude.architect.abstraction.video.VideoObject;
import com.wikitude.architect.abstraction.video.VideoObject.Status;

import java.io.IOException;

/**
 * A MediaPlayer-backed video drawn into a SurfaceTexture. A textureID of -1 means no texture yet.
 * savedPosition is the resume point in ms. remainingPlays holds the plays left, set by a(int).
 */
public class AndroidVideoObject implements VideoObject {

    private final static String TAG             = AndroidVideoObject.class.getSimpleName();
    private final long          id;
    private int                 textureID       = -1;
    /**
     * Kept as Object and cast to SurfaceTexture in a(Activity, MediaPlayer) and z(); it is null
     * until c(int) runs.
     */
    private Object              surfaceTexture  = null;
    private final String        url;
    /**
     * Package-visible so VideoSizeListener can overwrite it; stays 1.0 until the player reports a
     * positive size.
     */
    float                       aspectRatio     = 1.0f;
    private int                 savedPosition   = 0;
    private Status              status          = Status.INIT;
    private boolean             looping         = false;
    private boolean             autoStart       = false;
    private MediaPlayer         mediaPlayer     = null;
    /**
     * b(int) stores -1 when looping and times - 1 otherwise; CompletionRunnable restarts playback
     * while this is non-zero.
     */
    private int                 remainingPlays  = 0;
    /**
     * Set by i() and cleared only by d(); while it is true, VideoManager.updateFrame skips
     * latching and drawing frames for this video.
     */
    private boolean             surfaceDetached = false;

    public AndroidVideoObject( final long id, final String videoURL) {
        this.id = id;
        this.url = videoURL;
    }

    /**
     * Does nothing in ERROR or without a player, and records the position only when the player was
     * really playing. A position of 0 is not stored, so an earlier resume point survives.
     */
    private void            pausePlayer() {
        if ( this.status != Status.ERROR && this.mediaPlayer != null ) {
            if ( this.mediaPlayer.isPlaying() ) {
                this.mediaPlayer.pause();
                final int position = this.mediaPlayer.getCurrentPosition();
                if ( position > 0 ) {
                    this.savedPosition = position;
                }
            }
        }
    }

    /**
     * Reapplies the loop flag on every start because b(int) may have changed it; it expects
     * mediaPlayer to be non-null.
     */
    private void                       startPlayer() {
        this.mediaPlayer.setLooping( this.looping );
        this.mediaPlayer.start();
    }

    @Override
    public boolean                    A() {
        return this.status == Status.PLAYING || this.status == Status.PAUSED || this.status == Status.STOPPED;
    }

    @Override
    public void       a() {
        if ( this.mediaPlayer != null ) {
            if ( this.mediaPlayer.isPlaying() ) {
                this.mediaPlayer.pause();
            }
            this.mediaPlayer.seekTo( 0 );
        }

        this.savedPosition = 0;
        this.status = Status.STOPPED;
    }

    @Override
    public void       a( final int remainingPlays ) {
        if ( this.status != Status.PREPARING ) {
            this.status = Status.PLAYING;
            this.remainingPlays = remainingPlays;
        }
    }

    @Override
    public void       a( final Activity activity, final MediaPlayer player ) throws IOException {
        this.mediaPlayer = player;
        this.mediaPlayer.setOnVideoSizeChangedListener( new VideoSizeListener( this ) );

        if ( this.url.contains( "/android_asset/" ) /* if it accesses a bundled asset */) {
            final AssetManager am = activity.getAssets();
            String videoPath = this.url;
            if ( videoPath.contains( "/android_asset/" ) ) {
                final int apath = videoPath.indexOf( "/android_asset/" );
                videoPath = videoPath.substring( apath + "/android_asset/".length() );
            }

            // AssetManager.openFd only works for assets stored uncompressed; in any other case it
            // throws an IOException, which reaches the caller.
            final AssetFileDescriptor afd = am.openFd( videoPath );
            try {
                this.mediaPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
            } finally {
                // Closing is allowed once setDataSource has returned, because MediaPlayer keeps
                // its own duplicate of the descriptor.
                afd.close();
            }
        } else if ( this.url.startsWith( "file://" ) ) {
            this.mediaPlayer.setDataSource( this.url.substring( 7 ) );
        } else {
            this.mediaPlayer.setDataSource( this.url );
        }

        // Relies on c(int) having created the surface texture first.
        final Surface surface = new Surface( (SurfaceTexture) this.surfaceTexture );
        this.mediaPlayer.setSurface( surface );
        surface.release();
        // The status is set before prepareAsync so that a(int) requests are ignored until m()
        // moves it to PREPARED.
        this.status = Status.PREPARING;
        this.mediaPlayer.prepareAsync();
    }

    @Override
    public void       a( final boolean autoStart ) {
        this.autoStart = autoStart;
    }

    @Override
    public void       b() {
        // Resumes only when a texture exists, a player exists and the player is not already
        // running.
        if ( v() == true && this.mediaPlayer != null ) {
            if ( !this.mediaPlayer.isPlaying() ) {
                startPlayer();
                this.status = Status.PLAYING;
            }
        }
    }

    @Override
    public void       b( final int times ) {
        this.looping = times < 0;
        startPlayer();
        a( this.looping ? -1 : times - 1 );
    }

    @Override
    public void       c() {
        pausePlayer();
        // The status becomes PAUSED even when there was no player to pause.
        this.status = Status.PAUSED;
    }

    @Override
    public void       c( final int videoID ) {
        this.surfaceTexture = new SurfaceTexture( videoID );
        this.textureID = videoID;
    }

    @Override
    public void       d() {
        this.textureID = -1;
        this.surfaceDetached = false;
    }

    @Override
    public boolean    e() {
        return this.status == Status.PLAYING;
    }

    @Override
    public boolean    f() {
        return this.surfaceDetached;
    }

    @Override
    public void       g() {
        this.status = Status.STOPPED;
    }

    @Override
    public boolean    h() {
        return this.status == Status.PLAYING || this.status == Status.PAUSED || this.status == Status.PREPARED;
    }

    @Override
    public void       i() {
        try {
            pausePlayer();
            this.surfaceDetached = true;
            this.mediaPlayer.setSurface( null );

        } catch ( final Exception e ) {
            this.status = Status.ERROR;
        }
    }

    @Override
    public void       j() {
        this.status = Status.ERROR;
    }

    @Override
    public long       k() {
        return this.id;
    }

    @Override
    public int        l() {
        return this.remainingPlays;
    }

    @Override
    public void       m() {
        if ( this.status == Status.PREPARING ) {
            this.status = Status.PREPARED;
        }
        if ( this.savedPosition >= 0 ) {
            this.mediaPlayer.seekTo( this.savedPosition );
        }
    }

    @Override
    public int        n() {
        return this.savedPosition;
    }

    @Override
    public boolean    o() {
        return this.autoStart;
    }

    @Override
    public int        p() {
        return this.textureID;
    }

    @Override
    public boolean    q() {
        return this.status == Status.STOPPED;
    }

    @Override
    public String         r() {
        return this.url;
    }

    @Override
    public boolean        s() {
        return this.status == Status.PREPARING;
    }

    @Override
    public Object         t() {
        return this.surfaceTexture;
    }

    @Override
    public void       u() {
        if ( this.mediaPlayer != null ) {
            synchronized ( this ) {
                if ( this.mediaPlayer != null ) {
                    this.mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            }
        }
    }

    @Override
    public boolean        v() {
        return this.textureID != -1;
    }

    @Override
    public boolean        w() {
        return this.status == Status.PREPARED;
    }

    @Override
    public float          x() {
        return this.aspectRatio;
    }

    @Override
    public boolean        y() {
        return this.mediaPlayer != null;
    }

    @Override
    public void           z() {
        final Surface surface = new Surface( (SurfaceTexture) this.surfaceTexture );
        this.mediaPlayer.setSurface( surface );
        surface.release();
    }

}

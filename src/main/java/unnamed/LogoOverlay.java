/*
 * Adds logo overlays to a given layout. One is an optional full-screen black splash whose logo
 * fades in, after which the whole splash fades out and is hidden; the other is an optional small
 * icon in the bottom-left corner. Each image is read from class resources and accepted only when
 * its MD5 digest matches the fixed value for its path. Any failure during setup removes every view
 * from the layout, which is made visible either way.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class LogoOverlay {
    private final static String TAG = LogoOverlay.class.getSimpleName();

    LogoOverlay() {}

    /**
     * Reads the resource twice, once to hash it and once to decode it, because hashing consumes
     * the first stream. Any path other than the two listed is rejected. It throws
     * IllegalStateException when a resource is missing, does not match, or cannot be decoded.
     */
    private static Bitmap      loadVerifiedBitmap( final Context context, final String resourceURL ) throws IOException, NoSuchAlgorithmException {

        // The leading "/" makes Class.getResourceAsStream resolve the path from the classpath root
        // instead of from the class's package.
        InputStream is = context.getClass().getResourceAsStream( resourceURL );

        if ( is == null ) {
            throw new IllegalStateException( "No resources found. Go to failsafe state" );
        }

        String checksum = HashUtils.md5Hex( is );

        boolean allow = false;
        if ( resourceURL.equals( "/assets/wikitude_icon.png" ) ) {
            allow = checksum.equals( "425bca2d3adf11226d5855cc3c32dc75" );
        } else if ( resourceURL.equals( "/assets/sdk_logo-1.png" ) ) {
            allow = checksum.equals( "78240b83324530d0da6b0db42e8bd535" );
        }

        if ( !allow ) {
            throw new IllegalStateException( "Tampered resources found. Go to failsafe state" );
        }

        is = context.getClass().getResourceAsStream( resourceURL );

        // Decodes from a fresh stream, because the hash already consumed the first one.
        Bitmap bitmap = BitmapFactory.decodeStream( is );

        if ( bitmap == null ) {
            throw new IllegalStateException( "Resources could not be loaded. Go to failsafe state" );
        }

        is.close();

        return bitmap;
    }

    public static void      addLogoOverlay( final Context context, final FrameLayout interfaceLayout, final boolean showWikitudeIcon, final boolean showSDKLogo ) {

        try {
            if ( showSDKLogo ) {
                final FrameLayout outerlayout = new FrameLayout( context );

                outerlayout.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
                outerlayout.setBackgroundColor( Color.BLACK );

                // Timing: the logo fades in over 1000 ms after a 1000 ms delay, then the whole
                // splash fades out the same way, which takes about 4 s in total.
                final AlphaAnimation logoFadeOut = new AlphaAnimation( 1, 0 );
                logoFadeOut.setStartOffset( 1000 );
                logoFadeOut.setDuration( 1000 );

                logoFadeOut.setAnimationListener( new HideOnAnimationEnd( outerlayout ) );

                final ImageView logoOverlay = new ImageView( context );
                logoOverlay.setImageBitmap( loadVerifiedBitmap( context, "/assets/sdk_logo-1.png" ) );
                logoOverlay.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );

                final Animation logoFadeIn = new AlphaAnimation( 0, 1 );
                logoFadeIn.setDuration( 1000 );
                logoFadeIn.setStartOffset( 1000 );
                // Chains the fade-out to start on the splash layout once the logo's fade-in ends;
                // HideOnAnimationEnd then hides the layout.
                logoFadeIn.setAnimationListener( new ShowAfterAnimationEnd( outerlayout, logoFadeOut ) );

                outerlayout.addView( logoOverlay );
                interfaceLayout.addView( outerlayout );

                logoOverlay.startAnimation( logoFadeIn );
            }

            if ( showWikitudeIcon ) {
                final ImageView logoOverlay = new ImageView( context );
                logoOverlay.setImageBitmap( loadVerifiedBitmap( context, "/assets/wikitude_icon.png" ) );

                // A 40 dp square; at density 2.0 that is 80 by 80 pixels.
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( Utils.dpToPixels( context, 40 ), Utils.dpToPixels( context, 40 ) );
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.bottomMargin = Utils.dpToPixels( context, 5 );
                params.leftMargin = Utils.dpToPixels( context, 10 );
                logoOverlay.setLayoutParams( params );

                interfaceLayout.addView( logoOverlay );
            }

        } catch ( Exception e ) {
            // Clears every child of the layout, including views added before this call.
            interfaceLayout.removeAllViews();
        }

        interfaceLayout.setVisibility( View.VISIBLE );
    }

}

/*
 * Provides the Android video hooks: it creates AndroidVideoObject instances, allocates an external
 * OES GL texture and hands its name to a video, and latches each new decoded frame into that
 * texture. VideoManager calls all of these from its frame update, where the GL calls are made.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.wikitude.architect.abstraction.video.VideoObject;

public final class AndroidVideoPlatform implements VideoPlatform {

    @Override
    public final VideoObject      createVideo(long videoID, String videoURL) {
        return new AndroidVideoObject(videoID, videoURL);
    }

    @Override
    public final void       updateTexture( final VideoObject videoObject, final float[] videoTransformMatrix ) {
        ( (SurfaceTexture) videoObject.t() ).updateTexImage();
        ( (SurfaceTexture) videoObject.t() ).getTransformMatrix( videoTransformMatrix );
    }

    @Override
    public final boolean    supportsExternalOes() {
        // glGetString returns null without a current GL context, and that case counts as
        // unsupported.
        final String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        return extensions != null && extensions.contains("GL_OES_EGL_image_external");
    }

    /**
     * The texture uses nearest filtering for minification and linear filtering for magnification.
     * Its name goes to video.c, which builds the SurfaceTexture.
     */
    @Override
    public final boolean    setupTexture( final VideoObject video ) {
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        final int textureID = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        /* Clamp to edge is the only option */
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        final int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        video.c(textureID);
        // glGenTextures yields names above 0, so a name of 0 counts as a failed setup.
        return video.t() != null && video.p() > 0;
    }

}

package unnamed;

import com.wikitude.architect.abstraction.video.VideoObject;

/**
 * Platform hooks for video textures. supportsExternalOes picks the path the manager uses.
 * setupTexture and updateTexture run only on the frame update path.
 */
public interface VideoPlatform {

    /**
     * This method is called in order to create a platform specific representation of a video.
     *
     * @param videoID
     *            The id of the object
     * @param videoURL
     *            The URL or path of the video.
     * @return the created video object
     */
    public VideoObject createVideo( long videoID, String videoURL );

    /**
     * Updates the surface texture of the video and reads its transformation matrix.
     *
     * @param videoObject
     *            video object
     * @param videoTransformMatrix
     *            receives the 4x4 transformation matrix
     */
    public void updateTexture( final VideoObject videoObject, final float[] videoTransformMatrix );

    /**
     * This method returns true if the current device supports external OES textures.
     *
     * @return true if external OES textures are supported
     */
    public boolean supportsExternalOes();

    /**
     * Sets up texture for video.
     *
     * @param video
     *      video object
     * @return true if the texture was set up
     */
    public boolean setupTexture( VideoObject video );

}

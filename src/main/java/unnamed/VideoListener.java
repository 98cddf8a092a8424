package unnamed;

/**
 * Callbacks come from more than one thread: the frame update thread, the UI thread and the
 * player's callback thread. A negative repetition count in onVideoPlay means looping.
 */
public interface VideoListener {

    /**
     * This method is called when a video is ready to be played.
     *
     * @param videoID
     *            The id of the object
     */
    public void onVideoReady(long videoID);

    /**
     * This callback is called when playback of the video starts.
     *
     * @param videoID
     *            The id of the object
     * @param times
     *            The number of remaining repetitions
     */
    public void onVideoPlay(long videoID, int times);

    /**
     * This method is called when the video should be drawn.
     *
     * @param videoID
     *            The id of the object
     * @param textureID
     *            The texture id needed for rendering
     * @param videoAspectRatio
     *            The width / height of the video. It is needed for correct scaling.
     * @param transformMatrix
     *            16 sized 4x4 transformation matrix, or null
     */

    public void onVideoDraw(long videoID, int textureID, float videoAspectRatio, float[] transformMatrix);

    /**
     * This method is called when an error occurred.
     *
     * @param videoID
     *            The id of the object
     *
     * @param errorMessage
     *            The error message
     */
    public void onVideoError(long videoID, String errorMessage);

    /**
     * This method is called when the video has ended.
     *
     * @param videoID
     *            The id of the object
     */
    public void onVideoEnd(long videoID);
}

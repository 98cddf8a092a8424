/*
 * Camera error callback that releases the preview's camera, clears its reference and the d flag,
 * and tells the listener the camera was released.
 */
package unnamed;

import android.hardware.Camera;

final class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {
    final CameraPreview preview;
    CameraErrorCallback(final CameraPreview preview) {
        super();
        this.preview = preview;
    }

    @Override
    public final void onError(int error, Camera camera) {
        // Once a_2 is null, later errors do nothing, so the release and the notification happen
        // only once.
        if (preview.a_2 != null) {
            preview.a_2.release();
            preview.a_2 = null;
            preview.d = false;
            if (preview.listener != null) {
                preview.listener.onCameraReleased();
            }
        }
    }
}

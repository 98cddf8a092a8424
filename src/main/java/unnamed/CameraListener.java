/*
 * Callbacks for camera release, a successful open, and an aborted open.
 */
package unnamed;

import android.hardware.Camera;

public interface CameraListener {
	public void onCameraReleased();
	public void onCameraOpen(Camera camera);
	public void onCameraOpenAbort();
}

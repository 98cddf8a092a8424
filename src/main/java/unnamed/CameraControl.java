/*
 * Interface extending PlatformService that declares camera operations: choosing a camera position,
 * reading and setting Camera.Parameters, attaching a camera or PlatformCamera, opening the camera,
 * exposing and adding views, focus mode selection, zoom level with its maximum, and flash. Only
 * the signatures are declared, so behavior and call order come from implementations.
 */
package unnamed;

import android.hardware.Camera;
import android.view.View;

import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.PlatformCamera;
import com.wikitude.tools.services.PlatformService;

public interface CameraControl extends PlatformService {

	String[] getAvailableCameraPositions();

	void setCameraPosition(int position);

	View getView();

	Camera.Parameters getCameraParameter();

	void setCameraParams(Camera.Parameters parameter);

	void setPlatformCamera(PlatformCamera platformCamera);

	void openCamera();

	void addViewToLayout(View view);

	void setCamera(Camera camera);

	ArchitectView.CameraFocusMode getFocusMode();

    void setFocusMode(ArchitectView.CameraFocusMode focusMode);

	String[] getAvailableCameraFocusModes();

	float getMaxZoomLevel();

	float getZoomLevel();

	void setZoomLevel(float zoomLevel);

	void setFlashEnabled(boolean enabled);
}

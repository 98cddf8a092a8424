/*
 * UI-thread start step for SurfaceCameraPreview: it shows j, marks the state STARTED, calls i(),
 * then clears flag e.
 */
package unnamed;

import android.view.View;

import com.wikitude.tools.services.PlatformService;

final class PreviewStartRunnable implements Runnable  {
	final SurfaceCameraPreview preview;
	
	PreviewStartRunnable(SurfaceCameraPreview preview) {
		this.preview = preview;
	}

	public final void run() {
		this.preview.j.setVisibility(View.VISIBLE);
		this.preview.h = PlatformService.State.STARTED;
		this.preview.i();
		this.preview.e = false;
	}
}

/*
 * Posted to the UI thread by SurfaceCameraPreview.d() to hide the preview's view j.
 */
package unnamed;

import android.view.View;

final class PreviewHideRunnable implements Runnable  {
	final SurfaceCameraPreview preview;

	PreviewHideRunnable(SurfaceCameraPreview preview) {
		this.preview = preview;
	}

	public final void run() {
		this.preview.j.setVisibility(View.INVISIBLE);
	}
}

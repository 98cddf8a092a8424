package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.CameraPreviewBase;
import com.wikitude.architect.StartupConfiguration;
import com.wikitude.tools.services.PlatformService;

import java.io.IOException;

public class SurfaceCameraPreview extends CameraPreviewBase {
	
	private int rotation;

	public SurfaceCameraPreview(final ArchitectView architectView,
			final Context context) {
		super(architectView, context);
		this.a(context);
	}

	
	@Override
	public void a() {
		// Does nothing until a_2, a context and i are all present. i is read here before it is
		// reassigned below.
		if (a_2 == null || this.getContext() == null || i == null) return;
		
		// A running preview is stopped and its callback cleared before the parameters change.
		if (this.d) {
			this.a_2.stopPreview();
			this.a_2.setPreviewCallbackWithBuffer(null);
		}
		
		// read the current display rotation
		final WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		final int rotation = wm.getDefaultDisplay().getRotation();
		
		// obtain camera params
		final Camera.Parameters params = this.a_2.getParameters();
		
		// Writes raw "orientation" and "rotation" strings for each display rotation; ROTATION_0
		// gives portrait with rotation 90.
		switch (rotation) {
			case Surface.ROTATION_0:
				params.set("orientation", "portrait");
				params.set("rotation", 90);
				break;
			case Surface.ROTATION_180:
				params.set("orientation", "portrait");
				params.set("rotation", 270);
				break;
			case Surface.ROTATION_90:
				params.set("orientation", "landscape");
				params.set("rotation", 0);
				break;
			case Surface.ROTATION_270:
				params.set("orientation", "landscape");
				params.set("rotation", 180);
				break;
		}
		
		// The cast requires the context to be an Activity.
		DeviceCompat.setDisplayOrientation((Activity) this.getContext(), this.a_2);
		
		this.l = params.getSupportedPreviewSizes();
		this.i = this.a(this.l, this.getIdealWidth(), this.getIdealHeight());
		params.setPreviewSize(this.i.width, this.i.height);
		
		DeviceCompat.setContinuousFocus(params);
		
		// register the buffer and set parameters
		this.a_2.addCallbackBuffer(new byte[this.i.width * this.i.height * 3 / 2]);
		this.a_2.setPreviewCallbackWithBuffer(this);
		this.a_2.setParameters(params);
		
		try {
			// If setting the display fails, the trace is printed and the preview is still started.
			this.a_2.setPreviewDisplay(this.k);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.a_2.startPreview();
		this.d = true;
	}
	
	@Override
	public final void a(int displayRotation) {
		/**
		 * Note that getRotation() is the only method in Display that can be called from an Activity and return different results depending on the current configuration.
		 * As such, you should not generally call this method from View objects, 
		 * but instead only from Activity objects (or other context objects with special knowledge) 
		 * when determining application layout in response to rotation of the overall application. 
		 * Calling this method from a View may result in an invalid rotation being reported during configuration changes. 
		 */

		this.rotation = displayRotation;
		// a() runs first, so the camera parameters follow the new rotation before the degree is
		// passed on.
		this.a();
		
		int degree = 0;
		
		switch(this.rotation) {
			case Surface.ROTATION_0: 	degree = 	90; break;
			case Surface.ROTATION_90: 	degree = 	0; break;
			case Surface.ROTATION_180: 	degree = 	-90;  break;
			case Surface.ROTATION_270: 	degree = 	180;  break;
		}
		
		// When b is null, the computed degree is discarded.
		if (this.b != null)
			this.b.updateMatrixValues(degree, 1);
	}
	
	@Override
	public boolean c() {
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise. It may therefore run before or after a(rotation) below.
		if (this.getContext() instanceof Activity) {
			final Activity currentActivity = ((Activity) this.getContext()); 
			currentActivity.runOnUiThread(new PreviewStartRunnable(this));
		}
		
		final WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		rotation = wm.getDefaultDisplay().getRotation();
		
		this.a(rotation);
		
		// Always returns true, even when the context is not an Activity and nothing was started.
		return true;
	}
	
	@Override
	public void d() {
		this.h = PlatformService.State.STOPPED;
		
		// d is cleared before the camera is stopped. The hide is done on the UI thread.
		this.d = false;
		
		// hide camera preview
		if (this.getContext() instanceof Activity) {
			((Activity) this.getContext()).runOnUiThread(new PreviewHideRunnable(this));
		}
		
		if(this.a_2 != null) {
			this.a_2.stopPreview();
			this.a_2.setPreviewCallbackWithBuffer(null);
			this.a_2.release();
			this.a_2 = null;
		}
	}
	
	@Override
	protected boolean e() {
		return false;
	}

	@Override
	protected int getIdealHeight() {
		// The ideal size is the measured size, so it is 0x0 before the first measure pass.
		return this.getMeasuredHeight();
	}

	@Override
	protected int getIdealWidth() {
		return this.getMeasuredWidth();
	}
	
	/**
	 * Layouts this object within the parent.<br> 
	 * This method will be called by the Android OS for purposes of laying out the elements of the object correctly on the device's screen.
	 * 
	 *  @param changed <code>true</code>,
	 *  if this is the top-level Layout or if the size of the Layout has changed.
	 *  <code>false</code>, if it has not been resized.
	 *  @param left The left boundary for this object within the parent.
	 *  @param top The top boundary for this Layout within the parent.
	 *  @param right The right boundary for this Layout within the parent.
	 *  @param bottom The bottom boundary for this Layout within ths parent.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

    	// Recomputed only once l and b are set. The longer side is always passed first, so the
    	// size is chosen in landscape terms.
    	if (this.l != null && this.b != null) {
			if (width > height) {
				this.i = this.a(this.l, width, height);
			}
			else {
				this.i = this.a(this.l, height, width);
			}
    		
    		this.b.UpdatePreviewSize(this.i.width, this.i.height);
    		this.b.SetCoreRendering(false);
    		this.b.SetCameraLandscape(Utils.isDeviceOrientationSwapped(getContext()));
    		this.b.SetCameraMirrored(this.g.getCurrentCamera() == StartupConfiguration.CameraPosition.FRONT);
    	}
	}

    @Override
    public void onPause() {
        // Stops the preview only when the Activity is finishing and the state is STARTED. The
        // camera is not released here.
        if (getContext() instanceof Activity && ((Activity)(getContext())).isFinishing()) {
            if (a_2 != null && h == PlatformService.State.STARTED) {
                a_2.stopPreview();
            }
        }
    }
}

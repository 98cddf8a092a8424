package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import com.wikitude.architect.ArchitectView;
import com.wikitude.architect.CameraPreviewBase;
import com.wikitude.tools.services.PlatformService;

import java.io.IOException;

public class CameraPreview extends CameraPreviewBase {
    private static int defaultWidth = 640;
    private static int glassWidth = 320;

    private static int defaultHeight = 480;
    private static int glassHeight = 240;

    private Object surfaceTexture;
    CameraListener listener = null;
    boolean stopRequested = false;
    private boolean paused = false;

    public CameraPreview(ArchitectView architectView, Context context) {
        super(architectView, context);
        a(context);
        this.listener = architectView;
    }

    @Override
    public void a() throws IOException {
        // Returns early while d is set, and d is set at the end, so a repeated call does not
        // restart the preview.
        if (a_2 == null || d) return;

        // Get params for camera
        Camera.Parameters parameters = a_2.getParameters();

        // Set the camera parameters to what we want
        l = parameters.getSupportedPreviewSizes();
        i = a(l, getIdealWidth(), getIdealHeight());

        parameters.setPreviewSize(i.width, i.height);
        if (Build.MODEL.equalsIgnoreCase("Nexus 4")) {
            parameters.setRecordingHint(true);
        } else if (DeviceCompat.isGlassAvailable()) {
            // Fps values are in thousandths of a frame per second, so 30000..30000 fixes the rate
            // at 30 fps.
            parameters.setPreviewFpsRange(30000, 30000);
        }
        DeviceCompat.setContinuousFocus(parameters);

        // Register callbacks and buffers, then set parameters
        a_2.setErrorCallback(new CameraErrorCallback(this));
        // width*height*3/2 bytes holds one 4:2:0 frame; 640x480 needs 460800 bytes. Two buffers
        // let one frame fill while the other is handled.
        a_2.addCallbackBuffer(new byte[i.width * i.height * 3 / 2]);
        a_2.addCallbackBuffer(new byte[i.width * i.height * 3 / 2]);
        a_2.setPreviewCallbackWithBuffer(this);
        a_2.setParameters(parameters);

        surfaceTexture = new SurfaceTexture(10);
        a_2.setPreviewTexture((SurfaceTexture)surfaceTexture);
        a_2.startPreview();
        d = true;
        j.setVisibility(INVISIBLE);

        if (listener != null) {
            listener.onCameraOpen(a_2);
        }
    }

    @Override
    public final void a(final int screenRotation) {
        // rotation is not handled by this preview
    }

    @Override
    public boolean c() {
        // State becomes STARTED before any camera exists, because the open runs later on the UI
        // thread. Returns true only when an open was requested.
        h = PlatformService.State.STARTED;

        if (a_2 == null) {
            paused = false;
            stopRequested = false;
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).runOnUiThread(new CameraOpenRunnable(this));
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void d() {
        // If a_2 exists, it is released now. Otherwise, unless paused, stopRequested makes a
        // pending CameraOpenRunnable abort instead of calling i().
        h = PlatformService.State.STOPPED;
        if (a_2 != null) {
            releaseCamera();
        } else if (!paused) {
            stopRequested = true;
        }
    }

    /**
     * The callback is cleared and the preview stopped before release. a_2 is nulled afterwards so
     * that later calls see no open camera.
     */
    private void releaseCamera() {
        a_2.setPreviewCallbackWithBuffer(null);
        a_2.stopPreview();
        d = false;
        a_2.release();
        a_2 = null;
        c = null;
        if (surfaceTexture != null) {
            ((SurfaceTexture)surfaceTexture).release();
            surfaceTexture = null;
        }
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    @Override
    protected boolean e() {
        return true;
    }

    @Override
    protected int getIdealHeight() {
        return DeviceCompat.isGlassAvailable() ? glassHeight : defaultHeight;
    }

    @Override
    protected int getIdealWidth() {
        return DeviceCompat.isGlassAvailable() ? glassWidth : defaultWidth;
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
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	if (changed && this.getChildCount() > 0) {
    		final int 	MAX_X = right 	- left,
    					MAX_Y = bottom 	- top;
    		int 		newMaxX, 		newMaxY, 
    					previewMaxX, 	previewMaxY;
    		
    		// Swaps the axes so that previewMaxX is always the longer side; a 1080x1920 portrait
    		// area becomes 1920x1080.
    		if(MAX_Y > MAX_X) { 
    			previewMaxX = MAX_Y; 
    			previewMaxY = MAX_X; 
    		} else {			
    			previewMaxX = MAX_X; 
    			previewMaxY = MAX_Y; 
    		}
    		
    		if(this.i != null) {
    			newMaxX = 
    					i.width; 
    			newMaxY = 
    					i.height;
    			
    		} else { 	
    			newMaxX =  
    					previewMaxX;  
    			newMaxY = 	 
    					previewMaxY; 
    		}
    		
    		// Scale the video to fill the screen if it is smaller; otherwise keep the preview size.
    		final int 	X_DIFFERENCE = previewMaxX 	- newMaxX,
    					Y_DIFFERENCE = previewMaxY 	- newMaxY;
    		
    		// When i is null, both differences are zero, so i is never read here. Otherwise the
    		// preview is scaled up along the axis with the larger gap, keeping aspect ratio. For
    		// example, a 1920x1080 area with 640x480 has gaps 1280 and 600, giving 1920x1440.
    		if (X_DIFFERENCE > 0 || Y_DIFFERENCE > 0) {
    			if (X_DIFFERENCE > Y_DIFFERENCE) { 
    				newMaxX = previewMaxX;
    				newMaxY = (int) (((float) previewMaxX / (float) i.width) * i.height);
    			} else { 
    				newMaxX = (int) (((float) previewMaxY / (float) i.height) * i.width);  
    				newMaxY = previewMaxY; 
    			}
    		}
    		
    		for(int i=0; i< this.getChildCount(); i++){
    			View tempView = this.getChildAt(i); 
    			
    			// In portrait, the landscape dimensions are swapped back before each child is laid
    			// out.
    			if((this.getMeasuredHeight() > this.getMeasuredWidth())) 	
    				tempView.layout(left, top, newMaxY,  newMaxX); 
    			else  	
    				tempView.layout(left, top, newMaxX, newMaxY); 
    		} 
    	}
        
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onPause() {
        // Releases only when started inside an Activity. Setting paused stops d() from setting
        // stopRequested and lets c() reopen.
        if (getContext() instanceof Activity) {
            if (h == PlatformService.State.STARTED) {
                if (a_2 != null) {
                    releaseCamera();
                    paused = true;
                }
            }
        }
    }
}

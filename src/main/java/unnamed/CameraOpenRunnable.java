/*
 * UI-thread step of opening the camera for CameraPreview. It attaches the view j to fill the
 * preview, or re-inserts it just after a GLSurfaceView child if j already had a parent. It then
 * makes j visible and either continues with i() or, if a stop arrived in the meantime, reports an
 * aborted open.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import android.opengl.GLSurfaceView;

final class CameraOpenRunnable implements Runnable {
    final CameraPreview preview;

    CameraOpenRunnable(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {

        if (preview.j.getParent() == null) { // preview has no parent yet; add the view
            preview.addView(preview.j, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else { // preview already added; move it above the GL surface
            preview.removeView(preview.j);
            // Inserting at i + 1 puts j right after the GLSurfaceView in child order, so j is
            // drawn above it.
            for (int i = 0; i < preview.getChildCount(); i++) {
                if (preview.getChildAt(i) instanceof GLSurfaceView) {
                    preview.addView(preview.j, i + 1,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
        }

        preview.j.setVisibility(View.VISIBLE);

        // CameraPreview.d() sets stopRequested when a stop arrives before any camera exists;
        // checking it here keeps the open from going ahead after that stop.
        if (!preview.stopRequested) {
            preview.i();
        } else if (preview.listener != null) {
            preview.listener.onCameraOpenAbort();
        }
    }
}

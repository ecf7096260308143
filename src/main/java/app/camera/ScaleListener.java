/*
 * Multiplies the camera's current zoom ratio by each gesture step's scale factor and clamps the
 * product to the camera's range.
 */
package app.camera;

import android.view.ScaleGestureDetector;

import androidx.camera.core.ZoomState;

/**
 * Pinch zoom: scales the camera's zoom ratio by the gesture, within the camera's range.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraController controller;

    public ScaleListener(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (controller.camera == null) {
            // No bound camera yet: the step is ignored.
            return false;
        }
        ZoomState zoom = controller.camera.getCameraInfo().getZoomState().getValue();
        if (zoom == null) {
            return false;
        }
        // E.g. ratio 2.0 and factor 1.1 give 2.2; with a maximum of 2.0 the camera is set to 2.0.
        float ratio = zoom.getZoomRatio() * detector.getScaleFactor();
        controller.camera.getCameraControl().setZoomRatio(Math.max(zoom.getMinZoomRatio(), Math.min(ratio, zoom.getMaxZoomRatio())));
        return true;
    }
}

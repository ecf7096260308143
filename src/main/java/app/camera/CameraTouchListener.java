/*
 * Passes every touch on the preview to the scale detector and reports it consumed as the detector
 * says, so pinches reach its zoom listener.
 */
package app.camera;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Hands the preview's touches to the pinch detector that zooms the camera.
 */
public final class CameraTouchListener implements View.OnTouchListener {
    public final CameraController controller;
    public final ScaleGestureDetector detector;

    public CameraTouchListener(CameraController controller, ScaleGestureDetector detector) {
        this.controller = controller;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector tracks the fingers across events, so it needs the full stream.
        return detector.onTouchEvent(event);
    }
}

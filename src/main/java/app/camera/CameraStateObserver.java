package app.camera;

import androidx.lifecycle.Observer;

import com.google.zxing.Result;

/**
 * Takes each decode that the controller posts: a found code beeps and goes to the controller's
 * owner; a frame without one is reported as a failure.
 */
public final class CameraStateObserver implements Observer<Result> {
    public final CameraController controller;

    public CameraStateObserver(CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void onChanged(Result result) {
        if (controller.owner == null) {
            return;
        }
        if (result == null) {
            controller.owner.onScanResultFailure();
            return;
        }
        if (controller.scanResources != null) {
            controller.scanResources.beep();
        }
        controller.owner.onScanResultCallback(result);
    }
}

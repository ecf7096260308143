/*
 * Runs the QR scan page, which needs the CAMERA permission and starts and stops the camera with
 * the fragment's lifecycle. onResume shows a request dialog and returns when the permission is
 * missing; otherwise it builds a CameraController on first use through requiresPermissionCamera
 * and starts the camera. onPause only stops the camera, while onDestroy also unregisters the
 * light-sensor listener and closes the scan resources. Decoded codes arrive in
 * onScanResultCallback, and a permission the user refused for good leads to a dialog pointing to
 * app settings.
 */
package app.search;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.bluberry.screengo.R;
import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.ViewfinderView;

import java.util.List;

import common.ActionNames;
import app.camera.CameraController;
import app.camera.CameraMode;
import app.camera.CameraOptions;
import app.camera.CameraStateObserver;
import app.camera.CameraTouchListener;
import app.camera.ScaleListener;
import app.camera2.ImageAnalyzer;
import app.cast.ui.ActionClickListener;
import app.scan.ScanResources;
import app.scan.SensorListener;
import app.ui2.MultiClickListener;
import bridge.CallbackHolder;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanFragment extends Fragment implements EasyPermissions.PermissionCallbacks, CameraScan.OnScanResultCallback {
    /**
     * Found in onViewCreated and handed to the controller during setup, so it must be set before
     * requiresPermissionCamera runs.
     */
    public PreviewView previewView;
    /**
     * Null until requiresPermissionCamera finds the permission held; each lifecycle method checks
     * it before use, and once it is set onResume no longer builds a new controller.
     */
    public CameraController cameraController;

    /**
     * Called by EasyPermissions after a denial. For the first permission whose rationale can no
     * longer be shown, which after a denial means the user chose not to be asked again, it shows
     * an AppSettingsDialog leading to the app's settings. Permissions the system may still ask
     * about produce no dialog.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, List perms) {
      for(String s : (List<String>) perms) {
          if (!shouldShowRequestPermissionRationale(s)) {
              String rationale = "此app需要这些权限才能正常使用, 请允许";
              String title = "提醒";
              Context context = getContext();
              if (TextUtils.isEmpty(rationale)) {
                  rationale = context.getString(R.string.rationale_ask_again);
              }

              if (TextUtils.isEmpty(title)) {
                  title = context.getString(R.string.title_settings_dialog);
              }

              // android.R.string.ok
              String positiveButton = null;
              if (TextUtils.isEmpty(null)) {
                  positiveButton = context.getString(android.R.string.ok);
              }

              // android.R.string.cancel
              String negativeButton = null;
              if (TextUtils.isEmpty(null)) {
                  negativeButton = context.getString(android.R.string.cancel);
              }

              // DEFAULT_SETTINGS_REQ_CODE is the request code under which the return from the
              // settings screen is reported back to this fragment.
              new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton)
                      .setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
                // Stopping after the first such permission shows the settings dialog once, not
                // once for each permission.
                break;
          }
      }

    }

    /**
     * Left empty: the camera setup for request code 102 is tied to requiresPermissionCamera
     * through its AfterPermissionGranted annotation instead.
     */
    @Override
    public final void onPermissionsGranted(int requestCode, List perms) {

    }

    /**
     * A decoded code. Nothing in the app reads a payload from it yet, so its text is only logged
     * and scanning goes on.
     */
    @Override
    public final boolean onScanResultCallback(Result result) {
        Log.d("ScanFragment", "onScanResultCallback() result = [" + result.getText() + "]");
        return true;
    }

    public final void onAttach(Context context) {
        Log.d("ScanFragment", "onAttach()  ");
        super.onAttach(context);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ScanFragment", "onCreateView()   ");
        return inflater.inflate(R.layout.app_scan_fragment, container, false);
    }

    public final void onDestroy() {
        Log.d("ScanFragment", "onDestroy() called");
        // Marks the controller inactive, releases the light-sensor listener and the scan
        // resources, then stops the camera. Each step checks for null, because the controller is
        // never built if the permission was not granted, and its sensor may be missing.
        CameraController  cameraController = this.cameraController;
        if (cameraController != null) {
            cameraController.active = false;
            SensorListener sensorListener = cameraController.sensorListener;
            if (sensorListener != null) {
                SensorManager sensorManager = sensorListener.sensorManager;
                if (sensorManager != null && sensorListener.sensor != null) {
                    sensorManager.unregisterListener(sensorListener);
                }
            }

            ScanResources scanResources = cameraController.scanResources;
            if (scanResources != null) {
                scanResources.close();
            }
            cameraController.stopCamera();
        }

        super.onDestroy();
    }

    public final void onPause() {
        super.onPause();
        // Only stops the camera; the controller, its sensor listener and its scan resources are
        // kept so onResume can restart the camera without rebuilding them.
        CameraController  cameraController = this.cameraController;
        if (cameraController != null) {
            cameraController.stopCamera();
        }

        Log.d("ScanFragment", "onPause() ");
    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActionNames.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    public final void onResume() {
        Log.d("ScanFragment", "onResume() ");
        super.onResume();
        // Checked on every resume, because the user can revoke the permission in system settings
        // while the page is in the background.
        String[] perms = new String[]{"android.permission.CAMERA"};
        if (!ActionNames.hasPermissions(this.getContext(), perms)) {
            Context context = this.getContext();
            androidx.camera.camera2.internal.compat.workaround.TargetCallbacks handler = new androidx.camera.camera2.internal.compat.workaround.TargetCallbacks(9, ScanFragment.this);

            CallbackHolder builder = new CallbackHolder(3,false);
            builder.target = handler;
            // The dialog layout is inflated without a parent and handed to a CallbackHolder, whose
            // dialog is shown only when it is not null; the layout's OK button gets an
            // ActionClickListener built from both holders.
            View parent = LayoutInflater.from(context).inflate(R.layout.app_camera_req_dialog, null);
            CallbackHolder  dialog = new CallbackHolder(context, parent);
            Dialog shownDialog = (Dialog) dialog.dialog;
            if (shownDialog != null) {
                shownDialog.show();
            }

            ActionClickListener listener = new ActionClickListener(builder, dialog, 1);
            parent.findViewById(R.id.bt_ok).setOnClickListener(listener);
            // Returning here leaves the camera unstarted until a later resume finds the permission
            // granted.
            return;
        }

        // The controller is built at most once; later resumes reuse it and only restart the
        // camera.
        if (this.cameraController == null) {
            this.requiresPermissionCamera();
        }

        // Read again because requiresPermissionCamera may have just assigned the field; it stays
        // null when the permission check there fails.
        CameraController  cameraController = this.cameraController;
        if (cameraController != null) {
            cameraController.startCamera();
        }

    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("ScanFragment", "onViewCreated() called ");
        this.previewView = view.findViewById(R.id.previewView);
        ViewfinderView viewfinderView = view.findViewById(R.id.viewfinderView);
        view.findViewById(R.id.ivFlash).setVisibility(View.INVISIBLE);
        ((Button) view.findViewById(R.id.bt_guide)).setOnClickListener(new MultiClickListener(2, ScanFragment.this));
    }

    /**
     * Builds and wires the camera controller when the permission is held, and otherwise requests
     * it under code 102 with the perm_tips text. EasyPermissions calls a method marked
     * AfterPermissionGranted again once the permission requested under that code is granted, so
     * this setup also runs after a grant.
     */
    @AfterPermissionGranted(102)
    public void requiresPermissionCamera() {
        String[] perms = new String[]{"android.permission.CAMERA"};
        if (ActionNames.hasPermissions(this.getContext(), perms)) {
            // The options handed to the ImageAnalyzer at the end end up enabled, in PRIMARY mode,
            // with a ratio of 0.8.
            CameraOptions options = new CameraOptions();
            options.mode = CameraMode.SECONDARY;
            options.enabled = true;
            options.ratio = 0.8F;
            options.mode = CameraMode.PRIMARY;
            options.ratio = 0.8F;

            CameraController  cameraController = new CameraController();
            // configured stays false while the controller is being wired and becomes true just
            // before the analyzer is attached and the camera starts.
            cameraController.configured = false;
            cameraController.active = true;
            ScaleListener scaleListener = new ScaleListener(cameraController);
            cameraController.activity = this.getActivity();
            cameraController.fragment = this;
            cameraController.context = this.getContext();
            cameraController.previewView = this.previewView;
            // LiveData delivers camera state changes to CameraStateObserver only while this
            // fragment is at least started, and drops the observer when the fragment is destroyed.
            cameraController.stateData = new MutableLiveData();
            cameraController.stateData.observe(this, new CameraStateObserver(cameraController));
            cameraController.orientation = cameraController.context.getResources().getConfiguration().orientation;
            // Pinch gestures on the preview reach ScaleListener through the ScaleGestureDetector,
            // and touches go to CameraTouchListener; both are bound to this controller.
            ScaleGestureDetector gestureDetector = new ScaleGestureDetector(cameraController.context, scaleListener);
            cameraController.previewView.setOnTouchListener(new CameraTouchListener(cameraController, gestureDetector));
            cameraController.scanResources = new ScanResources(cameraController.context);
            SensorListener sensorListener = new SensorListener();
            SensorManager sensorManager = (SensorManager)cameraController.context.getSystemService(Context.SENSOR_SERVICE);
            sensorListener.sensorManager = sensorManager;
            // getDefaultSensor returns null on a device without a light sensor.
            sensorListener.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            cameraController.sensorListener = sensorListener;
            if (cameraController.sensorListener.sensor != null) {
                // The listener is registered only when a light sensor exists, the same check
                // onDestroy makes.
                cameraController.sensorListener.sensorManager.registerListener(cameraController.sensorListener, cameraController.sensorListener.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

            cameraController.sensorListener.callback = cameraController;
            // The field is assigned only after the controller is wired, so the lifecycle methods
            // see either null or a controller with its preview, sensor and resources set.
            this.cameraController = cameraController;
            cameraController.owner = this;
            if (cameraController.scanResources != null) {
                cameraController.scanResources.enabled = true;
            }

            cameraController.configured = true;
            cameraController.analyzer = new ImageAnalyzer(options);
            // Starting here lets a run set off by a permission grant show the preview without
            // waiting for the next resume.
            cameraController.startCamera();
        } else {
            String message = this.getString(R.string.perm_tips);
            ActionNames.requestPermissions(this,message, 102, perms);
        }

    }
}

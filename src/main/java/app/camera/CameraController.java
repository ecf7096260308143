/*
 * Gets the camera provider asynchronously and, on the main thread, binds a preview and an image
 * analysis to the fragment, keeping the bound camera for the torch check and pinch zoom.
 * startCamera must run first: it sets the provider future that stopCamera unbinds through, and
 * camera stays null until its listener has bound. Frames are judged on a thread of their own, so
 * active, configured and analyzer are read there while other code may set them.
 */
package app.camera;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.bluberry.screengo.R;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.analyze.Analyzer;
import com.king.zxing.manager.AmbientLightManager;

import java.util.concurrent.Executors;

import app.scan.ScanResources;
import app.scan.SensorListener;

/**
 * The scan's camera, as ZXing Lite's DefaultCameraScan runs it: CameraX's preview and image
 * analysis bound to the fragment's lifecycle, each frame handed to the analyzer while active and
 * configured, and each decode posted to stateData for its observer.
 */
public final class CameraController implements AmbientLightManager.OnLightSensorEventListener {
    /**
     * Frames are decoded only while this and configured are both true; otherwise each frame is
     * just closed.
     */
    public boolean active;
    public boolean configured;
    public FragmentActivity activity;
    public Fragment fragment;
    public Context context;
    public PreviewView previewView;
    public MutableLiveData<Result> stateData;
    /**
     * Handed to the analyzer with every frame.
     */
    public int orientation;
    public ScanResources scanResources;
    public SensorListener sensorListener;
    /**
     * Receives the decodes through CameraStateObserver, which does nothing while this is null.
     */
    public CameraScan.OnScanResultCallback owner;
    public Analyzer analyzer;
    /**
     * Null until binding succeeds; the torch check and pinch zoom both test for that.
     */
    public Camera camera;
    /**
     * Null until startCamera runs, so stopCamera before it does nothing.
     */
    private ListenableFuture<ProcessCameraProvider> providerFuture;

    public void startCamera() {
        providerFuture = ProcessCameraProvider.getInstance(context);
        // Runs on the main executor once the provider is ready, so get() below returns without
        // blocking.
        providerFuture.addListener(() -> {
            try {
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // Keep-only-latest drops frames that arrive while one is being decoded, so
                // decoding never falls behind the preview.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                // Each startCamera call makes a new single-thread executor for the analyzer.
                imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), image -> {
                    if (active && configured && analyzer != null) {
                        // A null result (no code in the frame) is posted too and reaches the
                        // observer as a failure; postValue delivers on the main thread, and only
                        // the last of several quick posts arrives.
                        stateData.postValue(analyzer.analyze(image, orientation));
                    }
                    // The frame is closed on every path; an unclosed frame would stop CameraX from
                    // delivering the next one.
                    image.close();
                });
                ProcessCameraProvider provider = providerFuture.get();
                // Unbinding first lets a repeated startCamera bind again instead of failing on use
                // cases already bound.
                provider.unbindAll();
                // Tied to the fragment's lifecycle, the camera opens and closes with it.
                camera = provider.bindToLifecycle(fragment, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
            } catch (Exception e) {
                // On a failure, such as no back camera, camera stays null.
                Log.e("CameraController", "startCamera", e);
            }
        }, ContextCompat.getMainExecutor(context));
    }

    public void stopCamera() {
        if (providerFuture != null) {
            try {
                // Blocks until the provider is ready if startCamera's future has not yet
                // completed.
                providerFuture.get().unbindAll();
            } catch (Exception e) {
                Log.e("CameraController", "stopCamera", e);
            }
        }
    }

    /**
     * The light sensor's answer: the torch button shows in the dark and hides again in bright
     * light unless the torch is on.
     */
    @Override
    public void onSensorChanged(boolean dark, float lightLux) {
        View root = fragment.getView();
        View flash = root == null ? null : root.findViewById(R.id.ivFlash);
        // No view yet or no flash button: nothing to show or hide.
        if (flash == null) {
            return;
        }
        // The torch state's value can be null; comparing through Integer.valueOf treats that as
        // off.
        boolean torchOn = camera != null && Integer.valueOf(TorchState.ON).equals(camera.getCameraInfo().getTorchState().getValue());
        if (dark) {
            flash.setVisibility(View.VISIBLE);
        } else if (!torchOn) {
            // With the torch on, the button stays visible in bright light so the torch can still
            // be turned off.
            flash.setVisibility(View.INVISIBLE);
        }
    }
}

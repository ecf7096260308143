/*
 * A Robolectric test follows the Scan page from start to decode. It adds a light sensor, starts
 * the app, opens pager page 1 and takes camera permission through the app's own dialog: first
 * denied for good, then asked again and granted. It then checks several things: the camera binds a
 * preview and an analysis use case, the torch button follows the light level, and the guide button
 * opens the tutorial. Finally, a QR frame delivered to the analysis use case must be decoded and
 * its text logged. answer and qrFrame build the permission reply and that frame.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bluberry.screengo.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solnero.app.MainActivity;
import com.solnero.app.ui.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import stubs.camera.CameraProviderShadow;
import stubs.camera.ImageAnalysisShadow;
import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class ScanPageTest {

    @Test
    public void scanPageAsksForTheCameraThenDecodesAQrFrame() throws Exception {
        // The phone has a light sensor.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The sensor is added before the app starts, so it is already present when the page
        // starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(light);
        MainActivity activity = (MainActivity) AndroidHost.start();
        // The nav host's primary navigation fragment is the Cast screen, whose child pager holds
        // the pages.
        Fragment cast = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        ViewPager2 pager = cast.getView().findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        // Idling the main looper lets the pager create the Scan fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ScanFragment page = (ScanFragment) cast.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScanFragment).findFirst().get();

        // Without the permission: the request dialog, no camera.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(CameraProviderShadow.bound.isEmpty());
        // OK on the app's dialog makes the runtime request, whose first permission must be CAMERA.
        dialog.findViewById(R.id.bt_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Denied for good: the app's settings dialog, still no camera.
        answer(activity, request, PackageManager.PERMISSION_DENIED);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(CameraProviderShadow.bound.isEmpty());

        // Back on the page, asked again and granted: the camera starts with preview and analysis.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        // The permission is granted in the shadow application first, so permission checks after
        // the reply agree with it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(activity, request, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.cameraController);
        // Index 0 of the bound use cases is the Preview; index 1, used below, is the
        // ImageAnalysis.
        assertTrue(CameraProviderShadow.bound.get(0) instanceof Preview);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.previewView).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.viewfinderView).getVisibility());

        // In the dark the torch button shows; in bright light it hides again.
        View torch = page.getView().findViewById(R.id.ivFlash);
        // A 10 lux reading shows the button and a 300 lux reading hides it, so any threshold lies
        // between the two.
        assertEquals(View.INVISIBLE, torch.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{10f}).build());
        assertEquals(View.VISIBLE, torch.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{300f}).build());
        assertEquals(View.INVISIBLE, torch.getVisibility());

        // The guide button opens the tutorial.
        page.getView().findViewById(R.id.bt_guide).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A frame holding a QR code reaches the decoder; its text goes to the page.
        CountDownLatch closed = new CountDownLatch(1);
        ImageAnalysisShadow camera = Shadow.extract((ImageAnalysis) CameraProviderShadow.bound.get(1));
        camera.deliver(qrFrame("screengo-test-code", closed));
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("ScanFragment").stream().anyMatch(l -> l.msg.contains("[screengo-test-code]")));
    }

    /**
     * The system's answer to a permission request, delivered as the system delivers it.
     */
    private static void answer(MainActivity activity, ShadowActivity.PermissionsRequest request, int result) {
        // The extras use the platform keys for permission names and results; results holds one
        // entry for the single requested permission.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Activity's dispatchRequestPermissionsResult is private, so it is called by reflection
        // with the request code and that intent.
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /**
     * A YUV_420_888 camera frame whose luminance plane holds the QR code of text.
     */
    private static ImageProxy qrFrame(String text, CountDownLatch closed) throws Exception {
        // A 480 by 480 code with an 8-module quiet zone keeps the symbol clear of the frame edges.
        int size = 480;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.MARGIN, 8));
        byte[] y = new byte[size * size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // BitMatrix.get takes x then y, so col comes first; set modules become luminance 0
                // (black) and the rest 255 (white).
                y[row * size + col] = (byte) (matrix.get(col, row) ? 0 : 255);
            }
        }
        // A row stride equal to the width and a pixel stride of 1 describe a tightly packed plane;
        // getBuffer wraps the same array on each call.
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            public int getRowStride() { return size; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(y); }
        };
        return new ImageProxy() {
            public void close() { closed.countDown(); }
            public Rect getCropRect() { return new Rect(0, 0, size, size); }
            public void setCropRect(Rect rect) { }
            public int getFormat() { return 35; }
            public int getHeight() { return size; }
            public int getWidth() { return size; }
            // All three planes share one buffer, so the chroma planes hold the luminance bytes
            // too.
            public PlaneProxy[] getPlanes() { return new PlaneProxy[]{plane, plane, plane}; }
            public ImageInfo getImageInfo() { return null; }
            public android.media.Image getImage() { return null; }
        };
    }
}

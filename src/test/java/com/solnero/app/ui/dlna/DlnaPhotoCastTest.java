package com.solnero.app.ui.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.camera.camera2.interop.OwnerArgCallbacks;
import androidx.recyclerview.widget.RecyclerView;

import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.cast.ui2.DeviceSelectionDialog;
import app.dlna.DlnaManagerHolder;
import app.dlna2.DmcGlobals;
import device.DeviceInfo;
import renderer.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class DlnaPhotoCastTest {
    /**
     * Created fresh in each setUp and closed in tearDown.
     */
    RendererStandIn tv;

    @Before
    public void setUp() throws Exception {
        // UPnP and the renderer stand-in run on this machine's loopback interface.
        System.setProperty("org.fourthline.cling.network.useInterfaces",
                NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()).getName());
        // The app's media server takes port 9578, which another run on this machine may still hold.
        waitFor("port 9578", () -> {
            if (DlnaManagerHolder.instance.mediaServer != null) {
                return true; // this process's own, from an earlier test
            }
            // Binding and at once releasing the port only probes that it is free.
            try (ServerSocket socket = new ServerSocket(9578)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        tv = new RendererStandIn("Living room TV");
        Application app = RuntimeEnvironment.getApplication();
        // The phone: on a Wi-Fi whose address is this machine, storage readable, a MediaStore.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The app's media URLs take this address, which is why the expected URI below starts with
        // 127.0.0.1.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // WifiInfo reports an SSID wrapped in double quotes, so the value given here carries them
        // too.
        shadowOf(wifi).setSSID("\"HomeWifi\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreStandIn.install();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    /** The app's controller is ready and its registry knows this test's renderer. */
    boolean rendererFound() {
        // The checks run in order, so a null controller or service stops the test before the
        // registry is read; getDevice with true looks at root devices only.
        return DmcGlobals.mediaRequest.dmcController != null && DlnaManagerHolder.instance.upnpService != null
                && DlnaManagerHolder.instance.upnpService.getRegistry().getDevice(udn(), true) != null;
    }

    UDN udn() {
        return tv.upnpService.getRegistry().getLocalDevices().iterator().next().getIdentity().getUdn();
    }

    /** The device dialog's row of this test's renderer. */
    int rowOf(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by UDN, so the row's position in the list does not matter.
            if (((DeviceInfo) list.getAdapter().getItem(i)).device.getIdentity().getUdn().equals(udn())) {
                return i;
            }
        }
        throw new AssertionError("the renderer is not listed");
    }

    /**
     * Raised before each insert, so every row added later has a larger date_added: starting from
     * 0, the first call stores 1, the next 2.
     */
    static long added;

    static File addMedia(String table, String name, byte[] bytes, long duration) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("date_added", ++added);
        values.put("duration", duration);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/" + table + "/media"), values);
        return file;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.getAsBoolean()) {
            // Fails the test, naming the awaited thing, once the deadline passes.
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // The app's own timers run on the main looper's clock, which the wait moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void tappedPhotoIsShownByTheChosenRenderer() throws Exception {
        // A space in the name must reach the renderer as %20.
        File first = addMedia("images", "first photo.jpg", "first photo".getBytes(), 0);
        addMedia("images", "second.jpg", "second photo".getBytes(), 0);

        ShowMediaActivity activity = Robolectric.buildActivity(ShowMediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowMediaActivity.class).putExtra("media", "image")).setup().get();
        RecyclerView grid = activity.recyclerView;
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
        waitFor("the renderer", this::rendererFound);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The device dialog is reached through the controller's play callback, which must be an
        // OwnerArgCallbacks holding it as arg.
        DeviceSelectionDialog dialog = (DeviceSelectionDialog) ((OwnerArgCallbacks) DmcGlobals.mediaRequest.playCallback).arg;
        assertTrue(dialog.dialog.isShowing());
        ListView list = dialog.deviceList;
        int row = rowOf(list);
        assertEquals("Living room TV", ((DeviceInfo) list.getAdapter().getItem(row)).name);

        // performItemClick needs a row view, so a fresh one is taken from the adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor("the renderer to play", () -> tv.state == TransportState.PLAYING && tv.content != null);
        assertArrayEquals(Files.readAllBytes(first.toPath()), tv.content);
        // Port 9578 and the DCIM path relative to external storage make up the address.
        assertEquals("http://127.0.0.1:9578/DCIM/first%20photo.jpg", tv.uri);
    }
}

/*
 * Checks the file tab against a seeded device. Four files go into shared storage, but only the
 * video and the photo get media store rows; then the app starts and switches to the file tab. The
 * network line is checked after a connected Wi-Fi broadcast and after a lost one. Then pick runs
 * each picker button through its picker activity and back. The documents button is tried twice:
 * first with all-files access ignored, when it opens that setting with a toast, then with access
 * allowed.
 */
package com.solnero.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bluberry.screengo.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnero.app.MainActivity;
import com.solnero.app.ui.dlna.MediaStoreStandIn;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.activity.VideoPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class FileTabTest {

    @Test
    public void networkLineAndEachButtonsPickerWhichReturnsThePickedFile() throws Exception {
        // The device: shared storage holding a video, a photo and two documents, indexed by its
        // media store.
        ShadowEnvironment.addExternalDir("emulated");
        MediaStoreStandIn.install();
        File video = put("Movies/trip.mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        File photo = put("Pictures/cat.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The documents get files but no media store rows, and of the two only report.pdf is
        // expected in the documents picker.
        File report = put("Documents/report.pdf", null);
        put("Documents/notes.txt", null);

        MainActivity activity = (MainActivity) AndroidHost.start();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_file_cast);
        // Called after the navigation change and before the lookup below, which needs the file
        // fragment to be the primary navigation fragment.
        AndroidHost.runPending();
        FileFragment tab = (FileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();

        // The network line follows the app's Wi-Fi broadcasts.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The active network is set before each broadcast; sendBroadcastSync runs the receivers
        // before returning, so the text can be asserted right after.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("wifi.conn.ok"));
        TextView network = tab.getView().findViewById(R.id.tvNetwork);
        assertEquals("Current network: connected", network.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("wifi.lost"));
        assertEquals("Current network: not connected", network.getText().toString());

        // The request codes are 512 for video, 256 for photos and 1024 for documents. Media row 1
        // is expected because put inserted a single row into each of those tables.
        pick(activity, tab, R.id.video_btn, VideoPickActivity.class, 512, "trip.mp4",
                Uri.parse("content://media/external/video/media/1"));
        pick(activity, tab, R.id.photo_btn, ImagePickActivity.class, 256, "cat.jpg",
                Uri.parse("content://media/external/images/media/1"));

        // Without all-files access the documents button opens that setting for the app instead.
        allFilesAccess(activity, AppOpsManager.MODE_IGNORED);
        tab.getView().findViewById(R.id.office_btn).performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, setting.getAction());
        assertEquals("package:com.bluberry.screengo", setting.getDataString());
        assertEquals("需要允许权限才能访问文件", ShadowToast.getTextOfLatestToast());

        allFilesAccess(activity, AppOpsManager.MODE_ALLOWED);
        // With access allowed, the same button opens the file picker, which returns a file URI for
        // report rather than a content URI.
        pick(activity, tab, R.id.office_btn, NormalFilePickActivity.class, 1024, "report.pdf", Uri.fromFile(report));
    }

    /**
     * Creates an empty file at path under external storage, parent folders included. When table is
     * non-null, it also inserts a row there with the file's absolute path and name. Returns the
     * file.
     */
    private static File put(String path, Uri table) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        if (table != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.DATE_ADDED, 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        }
        return file;
    }

    /**
     * Sets the app's MANAGE_EXTERNAL_STORAGE app-op mode for its uid and package in Robolectric's
     * AppOpsManager shadow.
     */
    private static void allFilesAccess(Activity activity, int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    /**
     * Clicks the button, checks the picker it opens and what the picker lists, and picks that row.
     */
    private static void pick(MainActivity activity, FileFragment tab, int button, Class<? extends Activity> picker,
                             int requestCode, String listed, Uri picked) {
        tab.getView().findViewById(button).performClick();
        // Peeking reads the intent without removing it from Robolectric's list of started
        // activities.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // When a fragment starts an activity for result, FragmentActivity puts its own index in
        // the upper 16 bits of the request code, so only the low 16 bits hold the fragment's code.
        assertEquals(requestCode, started.requestCode & 0xffff);
        AndroidHost.runPending();

        Activity screen = AndroidHost.activity(picker);
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        // Expects exactly one row, equal to listed, so each picker must leave out the other seeded
        // files.
        assertEquals(Collections.singletonList(listed), rows);
        shadowOf(list).performItemClick(0);
        // Clicking row 0 must end the picker with RESULT_OK and the picked URI as the result data.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(picked, shadowOf(screen).getResultIntent().getData());
    }
}

/*
 * Walks the cast tab of the started MainActivity in one test. It covers the Wi-Fi/USB switch, the
 * ADB panel with its copy and settings buttons, the network line, the Search page's link to Scan,
 * and the toast for a failed port connection. Network changes arrive two ways, a broadcast through
 * Action and a lost callback on the shadow ConnectivityManager. Each is followed by
 * AndroidHost.runPending before the view is read.
 */
package com.solnero.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.search.SearchFragment;

import com.bluberry.screengo.R;
import com.fenvinia.util.Action;
import com.google.android.material.tabs.TabLayout;
import com.solnero.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class CastTabControlsTest {

    @Test
    public void castTabControlsWork() {
        MainActivity activity = (MainActivity) AndroidHost.start();
        // The cast fragment is the primary navigation fragment inside the nav host.
        CastFragment cast = (CastFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        View root = cast.getView();

        // The Wi-Fi / USB switch shows and hides the USB panel.
        View usbPanel = root.findViewById(R.id.ll_usb_cast);
        root.findViewById(R.id.btn_usb_cast).performClick();
        assertEquals(View.VISIBLE, usbPanel.getVisibility());
        root.findViewById(R.id.btn_wifi_cast).performClick();
        assertEquals(View.GONE, usbPanel.getVisibility());

        // ADB is off: the button that opens the settings shows, the "on" line does not.
        assertEquals(View.VISIBLE, root.findViewById(R.id.f2_close_b1).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.f2_yikaiqi_t1).getVisibility());
        // The copy icon puts the ktp_website string on the clipboard, which is read back at once.
        root.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.ktp_website), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Developer options off: the settings open with a hint; on: the developer settings open.
        root.findViewById(R.id.f2_close_b1).performClick();
        // getNextStartedActivity consumes each intent, so the next check sees only the second
        // click's.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.enable_dev), ShadowToast.getTextOfLatestToast());
        // The setting is written after the first click, so only the second click sees developer
        // options on.
        Settings.Secure.putInt(activity.getContentResolver(), "development_settings_enabled", 1);
        // performClick fires the listener even though this view was asserted GONE above.
        root.findViewById(R.id.f2_yikaiqi_t1).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The network line follows the Wi-Fi; its loss comes from the app's network observer.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network for the broadcast to find.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Action.broadcast(activity, "wifi.conn.ok");
        AndroidHost.runPending();
        TextView network = root.findViewById(R.id.tvNetwork);
        assertEquals(activity.getString(R.string.curr_network, activity.getString(R.string.connected)), network.getText().toString());
        // With no active network left, each registered callback hears onLost, as the system would
        // report the drop.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        AndroidHost.runPending();
        assertEquals(activity.getString(R.string.curr_network, activity.getString(R.string.unconnected)), network.getText().toString());

        // "Go scan" on the Search page shows the Scan page.
        SearchFragment search = null;
        // The last SearchFragment among the pager's children is kept; with none, the click below
        // throws.
        for (Fragment page : cast.getChildFragmentManager().getFragments()) {
            if (page instanceof SearchFragment) {
                search = (SearchFragment) page;
            }
        }
        search.getView().findViewById(R.id.tv_go_scan).performClick();
        AndroidHost.runPending();
        // Index 1 is the Scan page in both the tabs and the pager.
        assertEquals(1, ((TabLayout) root.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(1, ((ViewPager2) root.findViewById(R.id.pager)).getCurrentItem());

        // A second broadcast name brings the failure toast.
        Action.broadcast(activity, "command.port.conn.fail");
        AndroidHost.runPending();
        assertEquals(activity.getString(R.string.msg_conn_failed), ShadowToast.getTextOfLatestToast());
    }
}

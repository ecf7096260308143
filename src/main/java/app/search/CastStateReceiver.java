/*
 * Reacts to app broadcasts on behalf of a CastFragment by changing that fragment's panels and
 * tabs. Wi-Fi loss or connection refreshes the network panel. A local cast start shows the casting
 * panel over a hidden root layout, and a stop reverses that. The three tab actions select tabs 0,
 * 1 and 2, which CastTabListener maps to the same pager positions: search, scan and code in
 * CastPagerAdapter's order. Actions without a case are ignored.
 */
package app.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import common.ActionNames;

import com.fenvinia.model.SinkMgr;
import com.fenvinia.util.Action;
import com.google.android.material.tabs.TabLayout;
import com.solnero.app.ui.fragment.CastFragment;

import java.util.Objects;

public final class CastStateReceiver extends BroadcastReceiver {

    public final  CastFragment fragment;;

    public CastStateReceiver(CastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("CastFragment", "onReceive() intent = [" + intent + "]");
        String action = intent.getAction();
        Objects.requireNonNull(action);
        switch (action) {
            case Action.WIFI_LOST:
            case Action.WIFI_CONNECTED:
                fragment.networkPanel.refreshWifiInfo();
                break;
            case Action.LOCAL_CAST_STARTED:
                fragment.castingPanel.container.setVisibility(View.VISIBLE);
                fragment.rootLayout.setVisibility(View.INVISIBLE);
                break;
            case Action.LOCAL_CAST_STOPPED:
                // A stopped cast also clears SinkMgr's current sink before the casting panel is
                // hidden, so no sink stays marked current once the root layout returns.
                ActionNames.showMessage(2, fragment.hostContext);
                SinkMgr.get().setCurrent(null);
                fragment.castingPanel.container.setVisibility(View.GONE);
                fragment.rootLayout.setVisibility(View.VISIBLE);
                break;
            case Action.COMMAND_CONN_FAILED:
                ActionNames.showMessage(3, fragment.hostContext);
                break;
            case Action.GO_SEARCH_TAB:
                // getTabAt returns null for an index with no tab, so the three tab cases need the
                // tab layout to hold at least three tabs.
                TabLayout.Tab tab = fragment.tabLayout.getTabAt(0);
                tab.select();
                break;
            case Action.GO_SCAN_TAB:
                TabLayout.Tab tab1 = fragment.tabLayout.getTabAt(1);
                tab1.select();
                break;
            case Action.GO_CODE_TAB:
                TabLayout.Tab tab3 = fragment.tabLayout.getTabAt(2);
                tab3.select();
                break;
        }


    }
}

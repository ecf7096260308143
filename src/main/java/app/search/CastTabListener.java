/*
 * Keeps the pager in step with the tab layout: selecting a tab moves the CastFragment's pager to
 * that tab's position and hides the soft keyboard, while unselect and reselect do nothing.
 */
package app.search;

import android.util.Log;

import common.ActionNames;

import com.google.android.material.tabs.TabLayout;
import com.solnero.app.ui.fragment.CastFragment;

public final class CastTabListener implements TabLayout.OnTabSelectedListener {

    public final CastFragment fragment;

    public CastTabListener(CastFragment fragment) {
        this.fragment = fragment;
    }

    public final void onTabSelected(TabLayout.Tab tab) {
        Log.d("CastFragment", "onTabSelected() called with: tab = [" + tab + "]");
        fragment.pager.setCurrentItem(tab.getPosition());
        // The keyboard is hidden on every switch, so one opened on the code page's input does not
        // stay up over another page.
        ActionNames.hideSoftInput(this.fragment.getActivity());
    }

    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    public final void onTabReselected(TabLayout.Tab tab) {
    }
}

/*
 * Handles the search page's navigation clicks by type: 0 and 1 open the tutorial, 2 broadcasts
 * GO_SCAN_TAB, and any other type broadcasts GO_CODE_TAB, which CastStateReceiver turns into
 * selecting tab 1 or tab 2.
 */
package app.search;

import android.content.Intent;
import android.view.View;

import com.fenvinia.util.Action;
import com.solnero.app.ui.activity.TutorialActivity;

public final class NavClickListener implements View.OnClickListener {

    public final int type;
    public final SearchFragment fragment;

    public NavClickListener(SearchFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:

                fragment.startActivity(new Intent(fragment.getActivity(), TutorialActivity.class));
                break;
            case 1:
                fragment.startActivity(new Intent(fragment.getActivity(), TutorialActivity.class));
                break;
            case 2:

                // Switching goes through a broadcast, so this listener needs no reference to the
                // CastFragment that owns the tabs.
                Action.broadcast(this.fragment.getActivity(),Action.GO_SCAN_TAB);
                break;
            default:

                Action.broadcast(this.fragment.getActivity(),Action.GO_CODE_TAB);
                break;
        }
    }
}

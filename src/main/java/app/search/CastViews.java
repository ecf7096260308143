/*
 * Groups the container, switch and two text views of one CastFragment panel; the constructor sets
 * only the fragment, so the view fields start out null.
 */
package app.search;

import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solnero.app.ui.fragment.CastFragment;

public final class CastViews {
    public LinearLayout container;
    public Switch toggle;
    public TextView title;
    public TextView subtitle;
    public final CastFragment castFragment;

    public CastViews(CastFragment fragment) {
        castFragment = fragment;
    }
}

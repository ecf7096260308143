/*
 * Holds one final reference to a ShowMediaActivity, set once at construction.
 */
package app.dlna2;

import com.solnero.app.ui.dlna.ShowMediaActivity;

public final class MediaActivityHolder {
    public final ShowMediaActivity activity;

    public MediaActivityHolder(ShowMediaActivity activity) {
        this.activity = activity;
    }
}

package helper;

import android.app.Activity;

/**
 * Belongs to one activity, which creates it with itself.
 */
public final class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}

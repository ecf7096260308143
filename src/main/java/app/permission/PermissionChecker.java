package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The context that asks for the overlay permission: whether it is held, and where the bridge
 * starts its screens.
 */
public final class PermissionChecker {
    public final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * True when this app may draw over other apps.
     */
    public boolean isAvailable() {
        return Settings.canDrawOverlays(context);
    }

    public void launch(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

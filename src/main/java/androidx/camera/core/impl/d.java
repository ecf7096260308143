package androidx.camera.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

/**
 * The app's own runnables, one kind each; data is what that kind works on.
 */
public final class d implements Runnable {

    public d(final int join, final Object obj) {
        action = join;
        data = obj;
    }

    @Override
    public void run() {
        switch (action) {
            // data must be the MirrorSettingActivity whose encoder changed.
            case 6: {
                // Restarts the app: the launcher activity in a fresh task, then this process ends.
                Activity activity = (Activity) data;
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            }
            default:
                break;
        }
    }

    public final Object data;
    public final int action;
}

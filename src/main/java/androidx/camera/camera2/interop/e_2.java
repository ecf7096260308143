package androidx.camera.camera2.interop;

import android.content.Intent;

import com.solnero.app.ui.dlna.DmcViewActivity;
import com.solnero.app.ui.dlna.VideoViewActivity;

import app.cast.ui2.DeviceSelectionDialog;
import app.dlna2.PlayCallback;
import device.DeviceInfo;

/**
 * One class for several owners, by kind: 2 holds ShowMediaActivity (b) and its media list (c) for
 * the grid's clicks; 3 closes the photo's device dialog (c) once a renderer is chosen; 4 closes
 * VideoViewActivity's (b) device dialog and opens the remote control.
 */
public final class e_2 implements PlayCallback {
    public final Object b;
    public final Object c;
    public final int kind;

    public e_2(Object b, Object c, int kind) {
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void onPlayStarted(DeviceInfo device) {
        switch (kind) {
            case 3:
                ((DeviceSelectionDialog) c).dismissIfShowing();
                break;
            case 4: {
                VideoViewActivity activity = (VideoViewActivity) b;
                activity.castMenu.dismissIfShowing();
                activity.startActivity(new Intent(activity, DmcViewActivity.class));
                break;
            }
        }
    }
}

package androidx.camera.camera2.internal.compat.workaround;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvinia.util.Action;
import com.solnero.app.ui.dlna.DmcViewActivity;
import com.fenvinia.util.NetworkObserver;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.dlna2.DmcGlobals;
import app.dlna2.PlayCallback;
import device.DeviceInfo;

/**
 * The app's small callbacks by kind: 8 titles the cast tab's pages from the int[] of string ids
 * in target; 11 tells the app, through local broadcasts, when the network comes or goes (target is the
 * context to send from); 7 closes DmcViewActivity's (target) device dialog when the media goes to another
 * renderer and follows that renderer from then on.
 */
public final class TargetCallbacks implements TabLayoutMediator.TabConfigurationStrategy, NetworkObserver.Listener, PlayCallback {
    public final int kind;
    public final Object target;

    public TargetCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(((int[]) target)[position]);
    }

    @Override
    public void onConnectivityChange(boolean isOnline) {
        Action.broadcast((Context) target, isOnline ? Action.WIFI_CONNECTED : Action.WIFI_LOST);
    }

    @Override
    public void onPlayStarted(DeviceInfo device) {
        switch (kind) {
            case 7: {
                DmcViewActivity activity = (DmcViewActivity) target;
                activity.deviceDialog.dismissIfShowing();
                activity.deviceController = DmcGlobals.mediaRequest.dmcController;
                break;
            }
        }
    }
}

package androidx.camera.camera2.interop;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenvinia.util.Action;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.solnero.app.ui.dlna.DmcViewActivity;
import com.solnero.app.ui.dlna.VideoViewActivity;

import app.cast.ui2.DeviceSelectionDialog;
import app.dlna2.PlayCallback;
import app.search.SearchFragment;
import device.DeviceInfo;

/**
 * The app's callbacks on two captured values (owner, arg), one kind each: 2 holds ShowMediaActivity and
 * its media list for the grid's clicks; 3 closes the photo's device dialog (arg) once a renderer is
 * chosen; 4 closes VideoViewActivity's (owner) device dialog and opens the remote control; 5 pulls to
 * search again.
 */
public final class OwnerArgCallbacks implements OnRefreshListener, PlayCallback {
    public final Object owner;
    public final Object arg;
    public final int kind;

    public OwnerArgCallbacks(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        switch (kind) {
            case 5: {
                // Pulling the not-found page searches again: discovery restarts and the page shows
                // searching; the pull ends after 2 s.
                SearchFragment fragment = (SearchFragment) owner;
                Action.broadcast(fragment.context, "discover.service");
                SearchFragment.updateState(fragment);
                ((SmartRefreshLayout) arg).finishRefresh(2000);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPlayStarted(DeviceInfo device) {
        switch (kind) {
            case 3:
                ((DeviceSelectionDialog) arg).dismissIfShowing();
                break;
            case 4: {
                VideoViewActivity activity = (VideoViewActivity) owner;
                activity.deviceDialog.dismissIfShowing();
                activity.startActivity(new Intent(activity, DmcViewActivity.class));
                break;
            }
            default:
                break;
        }
    }
}

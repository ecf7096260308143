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
 * The app's callbacks on two captured values (b, c), one kind each: 2 holds ShowMediaActivity and
 * its media list for the grid's clicks; 3 closes the photo's device dialog (c) once a renderer is
 * chosen; 4 closes VideoViewActivity's (b) device dialog and opens the remote control; 5 pulls to
 * search again.
 */
public final class e_2 implements OnRefreshListener, PlayCallback {
    public final Object b;
    public final Object c;
    public final int kind;

    public e_2(Object owner, Object arg, int kind) {
        this.b = owner;
        this.c = arg;
        this.kind = kind;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        switch (kind) {
            case 5: {
                // Pulling the not-found page searches again: discovery restarts and the page shows
                // searching; the pull ends after 2 s.
                SearchFragment fragment = (SearchFragment) b;
                Action.broadcast(fragment.context, "discover.service");
                SearchFragment.updateState(fragment);
                ((SmartRefreshLayout) c).finishRefresh(2000);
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
                ((DeviceSelectionDialog) c).dismissIfShowing();
                break;
            case 4: {
                VideoViewActivity activity = (VideoViewActivity) b;
                activity.deviceDialog.dismissIfShowing();
                activity.startActivity(new Intent(activity, DmcViewActivity.class));
                break;
            }
            default:
                break;
        }
    }
}

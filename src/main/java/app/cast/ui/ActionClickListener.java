package app.cast.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import bridge.CallbackHolder;

import com.solnero.app.ui.dlna.ShowMediaActivity;
import com.solnero.app.ui.dlna.VideoViewActivity;

import app.dlna2.DmcGlobals;
import app.dlna2.MediaEntry;
import app.dlna2.MediaRequest;
import app.cast.ui2.DeviceSelectionDialog;
import app.search.ScanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener class serves two click paths, chosen by kind. holder and data are cast differently
 * on each path, so the constructor arguments must match the kind.
 */
public final class ActionClickListener implements View.OnClickListener {

    // 0: media item clicked, otherwise: dialog confirmed before requesting the camera
    public final int kind;

    public final Object holder;

    public final Object data;

    public ActionClickListener(Object obj, Object obj2, int i2) {
        this.kind = i2;
        this.holder = obj;
        this.data = obj2;

    }

    @Override
    public final void onClick(View it) {
        Object obj = this.data;
        Object obj2 = this.holder;
        switch (this.kind) {
            case 0:

                MediaAdapter adapter = (MediaAdapter) obj2;
                // The position is read at click time, so it reflects moves made after the holder
                // was bound.
                int position = ((MediaViewHolder) obj).getAdapterPosition();
                androidx.camera.camera2.interop.e_2 callback = adapter.owner;

                MediaEntry entry = (MediaEntry) adapter.items.get(position);


                ShowMediaActivity activity = (ShowMediaActivity) callback.b;
                List list = (List) callback.c;
                Log.d("MainSettingActivity", "showMediaList() called with: list = [" + list + "]");


                // Videos play in the local VideoViewActivity. Anything else goes to a device
                // picker for casting.
                if ("video".equals(activity.mediaType)) {
                    DmcGlobals.state.mediaType = 2;
                    // The scanned videos are the control screen's playlist.
                    DmcGlobals.state.history = (ArrayList) list;
//         打开播放Video
                    Uri fileUrl = entry.uri;
                    activity.startActivity(new Intent(activity, VideoViewActivity.class).setData(fileUrl));
                } else {

                    MediaRequest request = DmcGlobals.state;
                    request.mediaType = 1;

                    request.setMediaUri2(entry.uri);

                    DeviceSelectionDialog castDialog = new DeviceSelectionDialog(activity, request.dmcController);

                    castDialog.show();
                    // This is set after the dialog is shown and is replaced on every click, so
                    // only the latest dialog is referenced.
                    request.playCallback = new androidx.camera.camera2.interop.e_2(activity, castDialog, 3);

                }


                break;

            default:

                CallbackHolder builder = (CallbackHolder) obj2;
                Dialog dialog = (Dialog) ((CallbackHolder) obj).dialog;
                // The dialog is cancelled first. Camera permission is requested only while the
                // fragment has no cast controller.
                if (dialog != null) {
                    dialog.cancel();
                }
                ScanFragment fragment = (ScanFragment) ((androidx.camera.camera2.internal.compat.workaround.a_2) builder.target).b;
                if (fragment.cameraController == null) {

                    fragment.requiresPermissionCamera();
                }


                break;
        }

    }
}

/*
 * Runs one of two click actions chosen by kind. For media rows it finds the clicked MediaEntry,
 * and reaches the owning ShowMediaActivity through the adapter's owner callback. A video opens in
 * VideoViewActivity with the callback's list kept as the shared playlist. Any other media is
 * written into the shared DmcGlobals.mediaRequest, and then a DeviceSelectionDialog built on that
 * request's controller is shown. The other action cancels a dialog and reaches a ScanFragment
 * through a chain of holder targets.
 */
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

public final class ActionClickListener implements View.OnClickListener {

    // 0: media item clicked, otherwise: dialog confirmed before requesting the camera
    public final int kind;

    /**
     * A MediaAdapter when kind is 0, otherwise a CallbackHolder whose target wraps the
     * ScanFragment.
     */
    public final Object holder;

    /**
     * A MediaViewHolder when kind is 0, otherwise the CallbackHolder that holds the dialog to
     * cancel.
     */
    public final Object data;

    public ActionClickListener(Object holder, Object data, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.data = data;

    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0:

                MediaAdapter adapter = (MediaAdapter) holder;
                int position = ((MediaViewHolder) data).getAdapterPosition();
                androidx.camera.camera2.interop.OwnerArgCallbacks callback = adapter.owner;

                MediaEntry entry = (MediaEntry) adapter.items.get(position);


                ShowMediaActivity activity = (ShowMediaActivity) callback.owner;
                List list = (List) callback.arg;
                Log.d("MainSettingActivity", "showMediaList() called with: list = [" + list + "]");


                // Only the mediaType string "video" takes the local playback path; any other
                // value, null included, goes to the casting path.
                if ("video".equals(activity.mediaType)) {
                    DmcGlobals.mediaRequest.mediaType = 2;
                    // The scanned videos are the control screen's playlist.
                    DmcGlobals.mediaRequest.playlist = (ArrayList) list;
//         打开播放Video
                    Uri fileUrl = entry.uri;
                    activity.startActivity(new Intent(activity, VideoViewActivity.class).setData(fileUrl));
                } else {

                    MediaRequest request = DmcGlobals.mediaRequest;
                    request.mediaType = 1;

                    request.setMediaUri(entry.uri);

                    DeviceSelectionDialog castDialog = new DeviceSelectionDialog(activity, request.dmcController);

                    castDialog.show();
                    // playCallback is replaced on every click, so the shared request keeps only
                    // the latest activity and dialog pair.
                    request.playCallback = new androidx.camera.camera2.interop.OwnerArgCallbacks(activity, castDialog, 3);

                }


                break;

            default:

                CallbackHolder builder = (CallbackHolder) holder;
                Dialog dialog = (Dialog) ((CallbackHolder) data).dialog;
                if (dialog != null) {
                    dialog.cancel();
                }
                ScanFragment fragment = (ScanFragment) ((androidx.camera.camera2.internal.compat.workaround.TargetCallbacks) builder.target).target;
                // Permission is asked for only while the fragment has no camera controller, so
                // once the camera exists a confirm just cancels the dialog.
                if (fragment.cameraController == null) {

                    fragment.requiresPermissionCamera();
                }


                break;
        }

    }
}

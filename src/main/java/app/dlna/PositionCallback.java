/*
 * Runs a Cling GetPositionInfo action that feeds track position into a DmcViewActivity. received
 * stores the duration on the activity, logs the figures and posts a PositionUpdater to the
 * activity's handler, so the view update runs on that handler's thread. Failure sets the
 * controller's state to 5 and reports code 4.
 */
package app.dlna;

import android.util.Log;

import app.dlna2.PositionUpdater;

import bridge.CallbackHolder;

import com.solnero.app.ui.dlna.DmcViewActivity;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

public final class PositionCallback extends GetPositionInfo {

    public final PlaybackController controller;
    public final CallbackHolder callback;

    public PositionCallback(PlaybackController playbackController, Service service, CallbackHolder dialogBuilder) {
        super(service);
        this.controller = playbackController;
        this.callback = dialogBuilder;
    }

    @Override
    public final void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String message) {
        this.controller.state = 5;
        this.callback.onFailure(actionInvocation, 4, message);
        this.controller.listener.getClass();
    }

    @Override
    public final void received(ActionInvocation actionInvocation, PositionInfo positionInfo) {
        CallbackHolder dialogBuilder = this.callback;
        dialogBuilder.getClass();
        // Percent, elapsed and remaining seconds are read once here and handed unchanged to the
        // PositionUpdater.
        int elapsedPercent = positionInfo.getElapsedPercent();
        long trackElapsedSeconds = positionInfo.getTrackElapsedSeconds();
        long trackRemainingSeconds = positionInfo.getTrackRemainingSeconds();
        // Requires the dialog builder's host to hold a DmcViewActivity in field target; anything else
        // throws ClassCastException.
        DmcViewActivity activity = (DmcViewActivity) ((com.bumptech.glide.DlnaScheduledTasks) dialogBuilder.target).target;
        // The duration is stored on the activity even while paused, so it stays current when
        // updates are skipped.
        activity.trackDuration = positionInfo.getTrackDurationSeconds();
        Log.d("DmcViewActivity",
                "onReceived()   duration " + activity.trackDuration + " percent " + elapsedPercent + " elapsed " + trackElapsedSeconds
                + " remaining " + trackRemainingSeconds + " state " + activity.deviceController.state);
        // state 2 is paused: no position updates then
        if (activity.deviceController.state != 2) {
            // Any state other than 2, including 5 after a failure, still posts the update to the
            // activity's handler.
            activity.handler.post(new PositionUpdater(dialogBuilder, positionInfo, elapsedPercent, trackElapsedSeconds, trackRemainingSeconds));
        }
    }
}

/*
 * Runs a Cling SetAVTransportURI action that gives a renderer a URI with metadata, then chains a
 * Play on the same controller. The caller's listener receives either this action's failure or the
 * outcome of the follow-up step. Failures set state 5 and report code 4.
 */
package app.dlna;

import android.util.Log;

import upnp.ActionResultListener;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

public final class SetUriCallback extends SetAVTransportURI {

    public final PlaybackController controller;
    public final ActionResultListener callback;

    public SetUriCallback(PlaybackController playbackController, Service service, String uri, String metadata, ActionResultListener actionCallback) {
        super(service, uri, metadata);
        this.controller = playbackController;
        this.callback = actionCallback;
    }

    @Override
    public final void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String message) {
        // The error is logged only when DlnaManager.debug is set; the state and listener updates
        // happen either way.
        if (DlnaManager.debug) {
            Log.e("DLNAManager", "play error:" + message);
        }
        this.controller.state = 5;
        this.controller.listener.getClass();
        this.callback.onFailure(actionInvocation, 4, message);
    }

    @Override
    public final void success(ActionInvocation actionInvocation) {
        super.success(actionInvocation);
        PlaybackController playbackController = this.controller;
        // Play is sent to the device's service of the controller's serviceType, looked up again
        // here.
        Service service = playbackController.device.findService(playbackController.serviceType);
        ActionResultListener actionCallback = this.callback;
        // Already in state 1: report success at once, with a null invocation, and send no Play.
        // Otherwise Play is sent unless the service is missing.
        if (playbackController.state == 1) {
            actionCallback.onSuccess(null);
        } else if (playbackController.isServiceMissing(service, actionCallback)) {
        } else {
            // The same listener is passed on, so on this path it hears Play's success or failure
            // rather than this action's success.
            playbackController.execute(new PlayCallback(playbackController, service, actionCallback));
        }
    }
}

/*
 * Runs a Cling Stop action bound to a PlaybackController: success sets its state to 3 and failure
 * sets it to 5. Each outcome is then reported to the ActionResultListener, with failures reported
 * as code 4.
 */
package app.dlna;

import upnp.ActionResultListener;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Stop;

public final class StopCallback extends Stop {

    public final PlaybackController controller;
    public final ActionResultListener callback;

    public StopCallback(PlaybackController playbackController, Service service, ActionResultListener actionCallback) {
        super(service);
        this.controller = playbackController;
        this.callback = actionCallback;
    }

    @Override
    public final void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String message) {
        this.controller.state = 5;
        this.callback.onFailure(actionInvocation, 4, message);
        this.controller.listener.getClass();
    }

    @Override
    public final void success(ActionInvocation actionInvocation) {
        super.success(actionInvocation);
        // Moving away from 1 means a later SetUriCallback success sends Play again instead of
        // reporting at once; position updates, which only state 2 suppresses, keep being posted.
        this.controller.state = 3;
        this.callback.onSuccess(actionInvocation);
        this.controller.listener.getClass();
    }
}

/*
 * Runs a Cling Play action bound to a PlaybackController: success sets its state to 1 and failure
 * sets it to 5 before the ActionResultListener is told. Failures are reported with code 4.
 */
package app.dlna;

import upnp.ActionResultListener;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Play;

public final class PlayCallback extends Play {

    public final PlaybackController controller;
    public final ActionResultListener callback;

    public PlayCallback(PlaybackController playbackController, Service service, ActionResultListener actionCallback) {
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
        // Setting 1 here lets a later SetUriCallback success report at once without sending Play
        // again; it comes before onSuccess so the listener sees the new state.
        this.controller.state = 1;
        this.callback.onSuccess(actionInvocation);
        this.controller.listener.getClass();
    }
}

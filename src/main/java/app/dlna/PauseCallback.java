/*
 * Runs a Cling Pause action bound to a PlaybackController: success sets its state to 2 and failure
 * sets it to 5. Each outcome is then passed to the PlayActionCallback, with failures reported as
 * code 4.
 */
package app.dlna;

import app.dlna2.PlayActionCallback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

public final class PauseCallback extends Pause {

    public final PlaybackController controller;
    public final PlayActionCallback callback;

    public PauseCallback(PlaybackController playbackController, Service service, PlayActionCallback playActionCallback) {
        super(service);
        this.controller = playbackController;
        this.callback = playActionCallback;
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
        // The state is set before onSuccess, so the callback already sees the value 2;
        // PositionCallback skips position updates while the state is 2.
        this.controller.state = 2;
        this.callback.onSuccess(actionInvocation);
        this.controller.listener.getClass();
    }
}

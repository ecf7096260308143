/*
 * Runs a Cling Seek action to the given target string, bound to a PlaybackController. Failure sets
 * its state to 5 and reports code 4 to the PlayActionCallback, while success only forwards the
 * invocation.
 */
package app.dlna;

import app.dlna2.PlayActionCallback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;

public final class SeekCallback extends Seek {

    public final PlaybackController controller;
    public final PlayActionCallback callback;

    public SeekCallback(PlaybackController playbackController, Service service, String target, PlayActionCallback playActionCallback) {
        super(service, target);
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
        // Success leaves the controller's state untouched, so a seek while the state is 2 keeps
        // position updates suppressed.
        super.success(actionInvocation);
        this.callback.onSuccess(actionInvocation);
    }
}

/*
 * Runs a Cling GetVolume action and writes the result into the volume field of the activity held
 * by a PlayActionCallback. On failure it sets the controller's state to 5 and reports code 4 with
 * the message.
 */
package app.dlna;

import app.dlna2.PlayActionCallback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

public final class GetVolumeCallback extends GetVolume {

    public final PlaybackController controller;
    public final PlayActionCallback callback;

    public GetVolumeCallback(PlaybackController playbackController, Service service, PlayActionCallback playActionCallback) {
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
    public final void received(ActionInvocation actionInvocation, int currentVolume) {
        PlayActionCallback playActionCallback = this.callback;
        playActionCallback.getClass();
        try {
            playActionCallback.activity.volume = Long.parseLong(Integer.toString(currentVolume));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void success(ActionInvocation actionInvocation) {
        // super.success runs first, so the volume is stored before the callback's onSuccess fires;
        // the controller's state is left unchanged.
        super.success(actionInvocation);
        this.callback.onSuccess(actionInvocation);
    }
}

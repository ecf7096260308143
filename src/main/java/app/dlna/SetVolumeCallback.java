/*
 * Runs a Cling SetVolume action that sends a new volume to a renderer's service. Success is
 * forwarded to the VolumeListener without touching the PlaybackController, while failure sets its
 * state to 5 and reports code 4.
 */
package app.dlna;

import volume.VolumeListener;

import upnp.ActionResultListener;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public final class SetVolumeCallback extends SetVolume {

    public final PlaybackController controller;
    public final ActionResultListener callback;

    /**
     * The VolumeListener is held as the ActionResultListener that receives the result.
     */
    public SetVolumeCallback(PlaybackController playbackController, Service service, long newVolume, VolumeListener volumeListener) {
        super(service, newVolume);
        this.controller = playbackController;
        this.callback = volumeListener;
    }

    @Override
    public final void failure(ActionInvocation actionInvocation, UpnpResponse upnpResponse, String message) {
        this.controller.state = 5;
        this.callback.onFailure(actionInvocation, 4, message);
        this.controller.listener.getClass();
    }

    @Override
    public final void success(ActionInvocation actionInvocation) {
        // Unlike failure, success leaves the controller's state as it was, so a volume change does
        // not alter the state that PositionCallback checks.
        super.success(actionInvocation);
        this.callback.onSuccess(actionInvocation);
    }
}

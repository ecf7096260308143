package app.dlna;

import android.content.Context;
import android.content.Intent;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;

import app.dlna2.MediaRequest;
import bridge.BridgeServiceConnection;
import bridge.RequestHolder;
import device.DeviceInfo;
import upnp.ActionResultListener;

/**
 * Controls playback on the renderer chosen in the device dialog. state: -1 before the service
 * connects, 0 connected, 1 playing, 2 paused, 3 stopped, 5 the last action failed, 6 disconnected.
 */
public final class PlaybackController {
    public int state;
    public Context context;
    public UDAServiceType serviceType;
    public UDAServiceType renderingServiceType;
    public BridgeServiceConnection connection;
    public MediaRequest mediaRequest;
    public AndroidUpnpService upnpService;
    public DeviceInfo deviceInfo;
    public Device device;
    public RequestHolder request;
    public Object deviceCallback;
    public ActionResultListener actionCallback;
    /** Controller events have no listener; the callbacks only touch it. */
    public final Object listener = new Object();

    /**
     * The choice from the device dialog: once the service is bound, the request starts playing on it.
     * Nothing is known yet of what the chosen renderer plays, so the state goes back to connected.
     */
    public final void onDeviceSelected(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.device = deviceInfo.device;
        if (upnpService != null) {
            state = 0;
            mediaRequest.startPlay(deviceInfo);
        } else {
            context.bindService(new Intent(context, DlnaService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Sends the request's URL (request.list) to the renderer; SetUriCallback then sends Play.
     */
    public final void play(ActionResultListener callback) {
        Service service = device.findService(serviceType);
        if (isServiceMissing(service, callback)) {
            return;
        }
        execute(new SetUriCallback(this, service, (String) request.list, null, callback));
    }

    public final void stop(ActionResultListener callback) {
        Service service = device.findService(serviceType);
        if (isServiceMissing(service, callback)) {
            return;
        }
        execute(new StopCallback(this, service, callback));
    }

    /**
     * True, after telling the callback, when the renderer lacks the service.
     */
    public final boolean isServiceMissing(Service service, ActionResultListener callback) {
        if (service == null) {
            callback.onFailure(null, 1, "service not found");
            return true;
        }
        return false;
    }

    public final void execute(ActionCallback action) {
        upnpService.getControlPoint().execute(action);
    }
}

/*
 * One ServiceConnection class serves three kinds of binding, chosen by type. Type 0 wraps the
 * binder as a PermissionBridge and sends the BindThread's request. Type 1 stores the UPnP service
 * in a DlnaManager, starts a device search and may build a PlaybackController. Any other type
 * feeds the service to that PlaybackController and starts playback. On disconnect, types 1 and
 * above drop the service reference, and a PlaybackController also clears all its fields.
 */
package bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import app.dlna.DlnaManager;
import app.dlna.PlaybackController;
import app.dlna2.MediaRequest;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.types.UDAServiceType;

public final class BridgeServiceConnection implements ServiceConnection {

    /**
     * Must match what target is: 0 needs a BindThread, 1 a DlnaManager, and any other value a
     * PlaybackController, because each branch casts target unchecked.
     */
    public final int type;
    public final Object target;

    public BridgeServiceConnection(int type,Object target){
        this.type =type;
        this.target = target;

    }

    private final void onComponentUnused(ComponentName name) {}

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        switch (this.type){

            case 0:
                PermissionBridge bridge = null;

                IInterface intf;
                // A binder in the same process returns the stub itself, so calls run directly. A
                // binder from another process gets a BridgeProxy, which marshals each call through
                // transact.
                if (service != null) {
                    intf = service.queryLocalInterface("com.yanzhenjie.permission.bridge.IBridge");
                    if (intf != null && intf instanceof PermissionBridge) {
                        bridge = (PermissionBridge) intf;
                    } else {
                        bridge = new BridgeProxy();
                        ((BridgeProxy) bridge).remote = service;
                    }
                }

                BindThread thread = (BindThread) target;

                try {
                    // The holder's code picks the call, and the thread name is passed as the
                    // suffix. A code other than 1, 4 or 5 sends nothing, but the binding stays
                    // open.
                    switch (thread.host.code) {
                        case 1:
                            bridge.requestAction(thread.getName());
                            break;
                        case 4:
                            bridge.cancelRequest(thread.getName());
                            break;
                        case 5:
                            bridge.openSettings(thread.getName());
                            break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                DlnaManager manager = (DlnaManager)target;
                // The registry listener is added before search, so devices found by the search are
                // reported to registryForwarder.
                manager.upnpService = (AndroidUpnpService) service;
                manager.upnpService.getRegistry().addListener(manager.registryForwarder);
                manager.upnpService.getControlPoint().search();

                if (manager.dialogBuilder != null) {
                    Log.d("Dmc", "DLNAManager ,onConnected");
                    MediaRequest request = (MediaRequest) manager.dialogBuilder.target;
                    Log.d("Dmc", "initDlna() called");
                    Context context = request.context;
                    PlaybackController controller = new PlaybackController();
                    // -1 marks a controller whose own service is not yet bound. The default branch
                    // sets it to 0 on connect and to 6 on disconnect.
                    controller.state = -1;
                    controller.context = context;
                    controller.serviceType = new UDAServiceType("AVTransport");
                    controller.renderingServiceType = new UDAServiceType("RenderingControl");
                    // Type 2 falls to the default branch, so this connection later fills in this
                    // controller's upnpService.
                    controller.connection = new BridgeServiceConnection(2, controller);
                    request.dmcController = controller;
                    controller.mediaRequest = request;
                }
                DlnaManager.logState("onServiceConnected");
                break;
            default:
                // Reached for every type other than 0 and 1, including the type 2 made in case 1.
                PlaybackController controller = (PlaybackController) target;
                controller.upnpService = (AndroidUpnpService) service;
                controller.state = 0;

                if (controller.mediaRequest != null) {
                    // Playback starts only once the service is bound and a media request is
                    // attached. deviceInfo is passed as it stands and may still be null.
                    controller.mediaRequest.startPlay(controller.deviceInfo);
                }
                break;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        switch (this.type){
            // The permission bridge needs no cleanup here; unbinding is done by UnbindReceiver.
            case 0:
                break;
            case 1:

                DlnaManager manager = (DlnaManager)target;
                manager.upnpService = null;
                if (manager.dialogBuilder != null) {
                    Log.d("Dmc", "DLNAManager ,onDisconnected");
                }
                DlnaManager.logState("onServiceDisconnected");
                break;
            default:
                PlaybackController controller = (PlaybackController)target;
                controller.state = 6;
                if (controller.mediaRequest != null) {
                    Log.d("Dmc",
                            "onDisconnect() called with: deviceInfo = [" + controller.deviceInfo
                            + "], type = [1], errorCode = [212001]");
                }
                // Every reference is dropped, so this controller cannot be used again after a
                // disconnect. A new controller and connection must be built.
                controller.upnpService = null;
                controller.mediaRequest = null;
                controller.deviceInfo = null;
                controller.deviceCallback = null;
                controller.actionCallback = null;
                controller.serviceType = null;
                controller.renderingServiceType = null;
                controller.connection = null;
                controller.context = null;
                break;
        }

    }
}

/*
 * Runnable that replays a remote-device event to every DeviceRegistryListener in DlnaManager's
 * listeners: added when kind is 0, removed otherwise. It holds the DlnaManager.class lock while
 * reading the list, so no other code synchronized on that class runs meanwhile.
 * RegistryEventForwarder posts it to the manager's handler.
 */
package app.dlna;

import java.util.ArrayList;

import app.cast.ui2.DeviceRegistryListener;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;

public final class RemoteDeviceNotifier implements Runnable {
    // 0: device added, otherwise: device removed
    public final int kind;
    public final RegistryEventForwarder listener;
    public final Registry registry;
    public final RemoteDevice device;


    public RemoteDeviceNotifier(RegistryEventForwarder forwarder, Registry registry, RemoteDevice remoteDevice, int kind) {
        this.kind = kind;
        this.listener = forwarder;
        this.registry = registry;
        this.device = remoteDevice;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                synchronized (DlnaManager.class) {
                    ArrayList listeners = listener.owner.listeners;
                    // The size is read once before the loop, and each listener gets the same
                    // registry and device, in list order.
                    int size = listeners.size();

                    for (int i = 0; i < size; i++) {
                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners.get(i);

                        deviceRegistryListener.remoteDeviceAdded(registry, device);

                    }
                }
                break;


            default:
                synchronized (DlnaManager.class) {
                    ArrayList listeners2 = listener.owner.listeners;
                    int size2 = listeners2.size();

                    for (int i = 0; i < size2; i++) {
                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners2.get(i);


                        deviceRegistryListener.remoteDeviceRemoved(registry, device);


                    }
                }


                break;
        }


    }


}

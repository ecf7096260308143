/*
 * Runnable, posted by RegistryEventForwarder, that replays a local-device event to every
 * DeviceRegistryListener in the owning DlnaManager's listeners list. kind chooses between the
 * removed and added callbacks.
 */
package app.dlna;

import java.util.ArrayList;

import app.cast.ui2.DeviceRegistryListener;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.registry.Registry;

public final class LocalDeviceNotifier implements Runnable {
    // 0: device removed, otherwise: device added
    public final int kind;
    public final RegistryEventForwarder listener;
    public final Registry registry;
    public final LocalDevice device;


    public LocalDeviceNotifier(RegistryEventForwarder forwarder, Registry registry, LocalDevice localDevice, int kind) {
        this.kind = kind;
        this.listener = forwarder;
        this.registry = registry;
        this.device = localDevice;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Holding the DlnaManager.class lock for the whole loop excludes any other code
                // synchronized on that class, and the size is read once under that lock.
                synchronized (DlnaManager.class) {
                    ArrayList listeners = listener.owner.listeners;
                    int size = listeners.size();

                    for (int i = 0; i < size; i++) {
                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners.get(i);


                        deviceRegistryListener.localDeviceRemoved(registry, device);

                    }
                }

                break;
            default:
                synchronized (DlnaManager.class) {
                    ArrayList listeners2 = listener.owner.listeners;
                    int size2 = listeners2.size();
                    // i <= size2 - 1 visits the same indices as i < size2, in list order.
                    for (int i = 0; i <= size2 - 1; i++) {
                        ((DeviceRegistryListener) listeners2.get(i)).localDeviceAdded(registry, device);
                    }
                }
                break;
        }


    }


}

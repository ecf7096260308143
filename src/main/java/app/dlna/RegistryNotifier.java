/*
 * Runnable that replays one remote-device or shutdown event to every DeviceRegistryListener held
 * by the forwarder's DlnaManager, under the DlnaManager.class lock. Three constructors set kind.
 * The exception form gives 0, discovery failed, and the registry-only form gives 2, before
 * shutdown. The int form passes its value through: 1 means updated, and any value other than 0, 1
 * or 2 means discovery started. Fields that a kind does not use are left null.
 */
package app.dlna;

import java.util.ArrayList;

import app.cast.ui2.DeviceRegistryListener;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;

public final class RegistryNotifier implements Runnable {

    public final RegistryEventForwarder listener;
    public final Registry registry;
    public final int kind;
    public final RemoteDevice device;
    /**
     * Set only by the exception constructor, and null for every other kind.
     */
    public final Exception exception;

    public RegistryNotifier(RegistryEventForwarder forwarder, Registry registry, RemoteDevice remoteDevice, Exception exc) {
        this.kind = 0;
        this.listener = forwarder;
        this.registry = registry;
        this.device = remoteDevice;
        this.exception = exc;
    }

    public RegistryNotifier(RegistryEventForwarder forwarder, Registry registry, RemoteDevice remoteDevice, int kind) {
        this.kind = kind;
        this.listener = forwarder;
        this.registry = registry;
        this.device = remoteDevice;
        // Passing 0 or 2 here would select the failed or shutdown branch with a null exception or
        // an unused device, so the forwarder passes only 1 and 3.
        this.exception = null;
    }

    public RegistryNotifier(RegistryEventForwarder forwarder, Registry registry) {
        this.kind = 2;
        this.listener = forwarder;
        this.registry = registry;
        // The null device is never read, since the shutdown branch passes only the registry.
        this.device = null;
        this.exception = null;
    }

    @Override
    public void run() {
        RegistryEventForwarder forwarder = this.listener;
        switch (this.kind) {
            case 0:
                synchronized (DlnaManager.class) {
                    ArrayList listeners = forwarder.owner.listeners;
                    int size = listeners.size();
                    for (int i = 0; i < size; i++) {
                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners.get(i);
                        deviceRegistryListener.remoteDeviceDiscoveryFailed(registry, device, exception);
                    }
                }
                // Each case returns after its loop, so exactly one listener method is called per
                // event.
                return;
            case 1:
                synchronized (DlnaManager.class) {
                    ArrayList listeners2 = forwarder.owner.listeners;
                    int size2 = listeners2.size();

                    for (int i = 0; i < size2; i++) {
                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners2.get(i);
                        deviceRegistryListener.remoteDeviceUpdated(registry, device);
                    }
                }
                return;
            case 2:
                synchronized (DlnaManager.class) {
                    ArrayList listeners3 = forwarder.owner.listeners;
                    int size3 = listeners3.size();

                    for (int i = 0; i < size3; i++) {

                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners3.get(i);
                        deviceRegistryListener.beforeShutdown(registry);
                    }
                }
                return;
            default:
                // Any kind outside 0 to 2 ends here, including the 3 that the forwarder posts.
                synchronized (DlnaManager.class) {
                    ArrayList listeners4 = forwarder.owner.listeners;
                    int size4 = listeners4.size();
                    for (int i = 0; i < size4; i++) {
                        DeviceRegistryListener deviceRegistryListener = (DeviceRegistryListener) listeners4.get(i);
                        deviceRegistryListener.remoteDeviceDiscoveryStarted(registry, device);
                    }
                }
        }
    }

}

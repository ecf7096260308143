/*
 * Receives UPnP registry callbacks and posts each one to DlnaManager's handler, so listeners see
 * them on that handler's thread in posting order. The callbacks only post work, so the calling
 * thread returns at once. Each event is wrapped in a notifier whose kind or constructor picks the
 * listener method it replays.
 */
package app.dlna;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

public final class RegistryEventForwarder implements RegistryListener {
    public final DlnaManager owner;

    public RegistryEventForwarder(DlnaManager owner) {
        this.owner = owner;
    }

    @Override
    public final void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice remoteDevice) {

        // Kind 3 falls to RegistryNotifier's default branch, which replays discovery started.
        this.owner.handler.post(new RegistryNotifier(this, registry, remoteDevice, 3));
    }

    @Override
    public final void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice remoteDevice, Exception exc) {

        // The exception constructor fixes kind at 0, the discovery failed branch.
        this.owner.handler.post(new RegistryNotifier(this, registry, remoteDevice, exc));
    }

    @Override
    public final void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {

        this.owner.handler.post(new RemoteDeviceNotifier(this, registry, remoteDevice, 0));
    }

    @Override
    public final void remoteDeviceUpdated(Registry registry, RemoteDevice remoteDevice) {

        this.owner.handler.post(new RegistryNotifier(this, registry, remoteDevice, 1));
    }

    @Override
    public final void remoteDeviceRemoved(Registry registry, RemoteDevice remoteDevice) {

        // RemoteDeviceNotifier treats any kind other than 0 as removal.
        this.owner.handler.post(new RemoteDeviceNotifier(this, registry, remoteDevice, 1));
    }

    @Override
    public final void localDeviceAdded(Registry registry, LocalDevice localDevice) {

        this.owner.handler.post(new LocalDeviceNotifier(this, registry, localDevice, 1));
    }

    @Override
    public final void localDeviceRemoved(Registry registry, LocalDevice localDevice) {

        this.owner.handler.post(new LocalDeviceNotifier(this, registry, localDevice, 0));
    }

    @Override
    public final void beforeShutdown(Registry registry) {

        this.owner.handler.post(new RegistryNotifier(this, registry));
    }

    @Override
    public final void afterShutdown() {

        this.owner.handler.post(new androidx.camera.core.impl.ScheduledTasks(9, this));
    }


}

/*
 * Keeps the DeviceSelectionDialog's list in step with the UPnP registry. Each local or remote add
 * or remove event re-reads every MediaRenderer device from the registry. It turns them into named
 * DeviceInfo entries and replaces the adapter's contents. Discovery start, failure, update and
 * shutdown events are ignored. Because the whole list is rebuilt each time, what is shown follows
 * the registry snapshot rather than the single device in the event.
 */
package app.cast.ui2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

import device.DeviceInfo;

public final class DeviceRegistryListener implements RegistryListener {
    public final DeviceSelectionDialog dialog;
    public final UDADeviceType rendererQueryType;
    public final UDADeviceType rendererType;

    public DeviceRegistryListener(DeviceSelectionDialog dialog) {
        this.dialog = dialog;
        this.rendererType = new UDADeviceType("MediaRenderer");
        this.rendererQueryType = new UDADeviceType("MediaRenderer");
    }

    /**
     * Keeps devices whose findDevices for the MediaRenderer type is non-null, in the collection's
     * iteration order; an empty collection yields an empty list. Each is named by its friendly
     * name when details and name are present, otherwise by getDisplayString.
     */
    public final ArrayList buildDeviceList(Collection devices) {
        ArrayList deviceList = new ArrayList<>();
        Iterator iterator = devices.iterator();
        while (true) {
            while (iterator.hasNext()) {
                Device device = (Device) iterator.next();
                if (device.findDevices(this.rendererType) != null) {
                    String displayString;
                    if (device.getDetails() == null || device.getDetails().getFriendlyName() == null) {
                        displayString = device.getDisplayString();
                    } else {
                        displayString = device.getDetails().getFriendlyName();
                    }
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.device = device;
                    deviceInfo.name = displayString;
                    deviceList.add(deviceInfo);
                }
            }
            return deviceList;
        }
    }

    @Override
    public final void afterShutdown() {
    }

    /**
     * Clears, refills and notifies the adapter, so the list shows exactly the argument. Called
     * from registry events and from DeviceSelectionDialog.show.
     */
    public final void notifyDevicesChanged(ArrayList arrayList) {
        Log.d("DeviceDialog", "onDeviceChanged() called with: deviceInfoList = [" + arrayList.size() + "]");
        DeviceSelectionDialog deviceSelectionDialog = this.dialog;
        deviceSelectionDialog.deviceAdapter.clear();
        deviceSelectionDialog.deviceAdapter.addAll(arrayList);
        deviceSelectionDialog.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public final void beforeShutdown(Registry registry) {
    }

    @Override
    public final void localDeviceAdded(Registry registry, LocalDevice device) {
        // Rebuilds from the full registry query instead of adding just this device, so repeated
        // events cannot pile up duplicates.
        notifyDevicesChanged(buildDeviceList(registry.getDevices(this.rendererQueryType)));
    }

    @Override
    public final void localDeviceRemoved(Registry registry, LocalDevice device) {
        notifyDevicesChanged(buildDeviceList(registry.getDevices(this.rendererQueryType)));
    }

    @Override
    public final void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        notifyDevicesChanged(buildDeviceList(registry.getDevices(this.rendererQueryType)));
    }

    @Override
    public final void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception e) {
    }

    @Override
    public final void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    @Override
    public final void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        notifyDevicesChanged(buildDeviceList(registry.getDevices(this.rendererQueryType)));
    }

    /**
     * Updates change nothing, so a device whose name changes keeps its old entry until another add
     * or remove event.
     */
    @Override
    public final void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
    }
}

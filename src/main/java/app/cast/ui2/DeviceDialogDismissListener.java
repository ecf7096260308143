/*
 * Runs when its DeviceSelectionDialog closes and detaches that dialog's registry listener. It
 * removes the listener from both the UPnP registry and the DlnaManager's own listener list,
 * undoing the registration made by show.
 */
package app.cast.ui2;

import android.content.DialogInterface;

import org.fourthline.cling.android.AndroidUpnpService;

import app.dlna.DlnaManager;
import app.dlna.DlnaManagerHolder;

public final class DeviceDialogDismissListener implements DialogInterface.OnDismissListener {
    public final DeviceSelectionDialog owner;

    public DeviceDialogDismissListener(DeviceSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        DlnaManager dlnaManager = DlnaManagerHolder.instance;
        DeviceRegistryListener registryListener = owner.registryListener;
        dlnaManager.ensureService();
        AndroidUpnpService androidUpnpService = dlnaManager.upnpService;
        // Throws if ensureService leaves the service null, before anything is removed.
        if (androidUpnpService == null) {
            throw new IllegalStateException("Invalid AndroidUpnpService");
        } else if (registryListener != null) {
            androidUpnpService.getRegistry().removeListener(registryListener);
            dlnaManager.listeners.remove(registryListener);
        }
    }
}

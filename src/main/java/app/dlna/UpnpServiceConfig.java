/*
 * Android UPnP configuration that supplies UpnpDescriptorBinder as the UDA 1.0 service descriptor
 * binder and keeps every other setting as inherited.
 */
package app.dlna;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.binding.xml.ServiceDescriptorBinder;

public final class UpnpServiceConfig extends AndroidUpnpServiceConfiguration {
    @Override
    public ServiceDescriptorBinder createServiceDescriptorBinderUDA10() {
        return new UpnpDescriptorBinder();
    }
}

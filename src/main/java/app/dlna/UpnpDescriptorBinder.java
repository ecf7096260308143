package app.dlna;

import org.fourthline.cling.binding.xml.UDA10ServiceDescriptorBinderSAXImpl;

/**
 * Reads renderers' service descriptors with SAX, lighter than the DOM binder on a phone.
 */
public final class UpnpDescriptorBinder extends UDA10ServiceDescriptorBinderSAXImpl {
}

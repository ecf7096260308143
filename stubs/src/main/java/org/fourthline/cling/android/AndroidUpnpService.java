/*
 * Stands in for Cling's org.fourthline.cling.android.AndroidUpnpService (Cling is not served; jUPnP,
 * relocated to Cling's names by stubs/cling, has no Android part): what the service's binder hands out.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}

package device;

import org.fourthline.cling.model.meta.Device;

/**
 * One renderer in the device dialog: the Cling device and the name shown for it.
 */
public final class DeviceInfo {
    public Device device;
    public String name;
}

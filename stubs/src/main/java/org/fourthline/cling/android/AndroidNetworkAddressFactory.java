/*
 * Stands in for Cling's org.fourthline.cling.android.AndroidNetworkAddressFactory. jUPnP skips loopback
 * interfaces; here an interface named in the setting org.fourthline.cling.network.useInterfaces (a system
 * property, e.g. "lo") is used even when it is the loopback one, with its IPv4 addresses, so that UPnP
 * works between programs on this machine.
 */
package org.fourthline.cling.android;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.fourthline.cling.transport.impl.NetworkAddressFactoryImpl;

public class AndroidNetworkAddressFactory extends NetworkAddressFactoryImpl {

    public AndroidNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        super(streamListenPort, multicastResponsePort);
    }

    @Override
    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
        if (iface.isLoopback()) {
            return iface.isUp() && useInterfaces.contains(iface.getName());
        }
        return super.isUsableNetworkInterface(iface);
    }

    @Override
    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
        if (address.isLoopbackAddress()) {
            return address instanceof Inet4Address && useInterfaces.contains(iface.getName());
        }
        return super.isUsableAddress(iface, address);
    }
}

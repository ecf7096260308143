/*
 * Stands in for Cling's org.fourthline.cling.android.AndroidUpnpServiceConfiguration: jUPnP's defaults
 * with ports the system picks, on the interfaces that AndroidNetworkAddressFactory finds usable, and a
 * Jetty HTTP client for its stream requests.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.DefaultUpnpServiceConfiguration;
import org.fourthline.cling.transport.impl.jetty.JettyTransportConfiguration;
import org.fourthline.cling.transport.impl.jetty.StreamClientConfigurationImpl;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;
import org.fourthline.cling.transport.spi.StreamClient;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public AndroidUpnpServiceConfiguration() {
        super(0, 0, false);
    }

    @Override
    public StreamClient createStreamClient() {
        return JettyTransportConfiguration.INSTANCE.createStreamClient(getSyncProtocolExecutorService(),
                new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new AndroidNetworkAddressFactory(streamListenPort, multicastResponsePort);
    }
}

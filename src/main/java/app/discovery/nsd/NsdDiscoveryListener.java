/*
 * Turns NsdManager discovery callbacks into changes to the sink list. When a found service's type
 * begins with state.serviceType, it starts a resolve with a new NsdResolveListener that shares the
 * same state, and that listener builds the sink. When a service is lost, it removes the sink
 * tagged with that service name. The start and stop callbacks do nothing, and a failed start is
 * only logged.
 */
package app.discovery.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.fenvinia.model.SinkMgr;

public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdState state;

    public NsdDiscoveryListener(NsdState state) {
        this.state = state;
    }

    // Called as soon as service discovery begins.
    @Override
    public void onDiscoveryStarted(String regType) {
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        Log.d("NsdClient", "onServiceFound() [" + service.getServiceName() + "]" + service.getServiceType());
        // This is a prefix match rather than equality, so any reported type that begins with the
        // configured one is resolved.
        if (service.getServiceType().startsWith(state.serviceType)) {
            // Service type is the string containing the protocol and
            // transport layer for this service.
            state.nsdManager.resolveService(service, new NsdResolveListener(state));
            try {
                // Blocks the thread running this callback for 500 ms after each resolve request,
                // so matches handled back to back on that thread are spaced out.
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        Log.d("NsdClient", "onServiceLost() called with: serviceInfo = [" + service + "]");
        Log.d("NsdHelper", "onLost() called with: serviceInfo = [" + service + "]");
        // The removal key is the service name, the same value NsdResolveListener stores with
        // setTag, so only sinks built from this service are removed.
        SinkMgr.get().removeByTag(service.getServiceName());
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Log.d("NsdClient", "onStartDiscoveryFailed() called with: serviceType = [" + serviceType + "], errorCode = [" + errorCode + "]");
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {

    }
}

// Stands in for NSD on the network (mDNS): under Robolectric, NsdManager finds and resolves the
// services registered in this process (the receiver stand-ins) and reports unregistered ones as lost.
package stubs.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers NsdManager calls from maps shared by every instance in the process instead of the
 * network, queueing each listener callback on one daemon thread so callbacks arrive in call order;
 * reset empties both maps and replaces that thread, dropping callbacks not yet run.
 */
@Implements(value = NsdManager.class, isInAndroidSdk = false)
public class NsdManagerShadow extends ShadowNsdManager {
    private static final Map<NsdManager.RegistrationListener, NsdServiceInfo> registered = new LinkedHashMap<>();
    private static final Map<NsdManager.DiscoveryListener, String> discoveries = new LinkedHashMap<>();
    // Like NsdManager's own handler thread, listeners are called off the caller's thread, in order.
    private static ExecutorService callbacks = newCallbackThread();

    private static ExecutorService newCallbackThread() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "NsdShadow");
            t.setDaemon(true);
            return t;
        });
    }

    @Resetter
    public static synchronized void reset() {
        registered.clear();
        discoveries.clear();
        callbacks.shutdownNow();
        callbacks = newCallbackThread();
    }

    private static boolean matches(NsdServiceInfo info, String type) {
        return strip(info.getServiceType()).equals(strip(type));
    }

    private static String strip(String type) {
        return type.endsWith(".") ? type.substring(0, type.length() - 1) : type;
    }

    // What discovery reports: name and type as mDNS gives them, no host, port or TXT yet.
    private static NsdServiceInfo found(NsdServiceInfo info) {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(info.getServiceName());
        found.setServiceType(strip(info.getServiceType()) + ".");
        return found;
    }

    /**
     * Unlike NsdManager, which rejects a protocol other than DNS-SD and a listener already in use,
     * this stub ignores protocolType and lets a reused listener replace its earlier service.
     */
    @Implementation
    protected void registerService(NsdServiceInfo info, int protocolType, NsdManager.RegistrationListener listener) {
        synchronized (NsdManagerShadow.class) {
            registered.put(listener, info);
            callbacks.execute(() -> listener.onServiceRegistered(info));
            for (Map.Entry<NsdManager.DiscoveryListener, String> d : discoveries.entrySet()) {
                if (matches(info, d.getValue())) {
                    callbacks.execute(() -> d.getKey().onServiceFound(found(info)));
                }
            }
        }
    }

    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        synchronized (NsdManagerShadow.class) {
            NsdServiceInfo info = registered.remove(listener);
            if (info == null) {
                throw new IllegalArgumentException("listener not registered");
            }
            callbacks.execute(() -> listener.onServiceUnregistered(info));
            for (Map.Entry<NsdManager.DiscoveryListener, String> d : discoveries.entrySet()) {
                if (matches(info, d.getValue())) {
                    callbacks.execute(() -> d.getKey().onServiceLost(found(info)));
                }
            }
        }
    }

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        synchronized (NsdManagerShadow.class) {
            if (discoveries.containsKey(listener)) {
                throw new IllegalArgumentException("listener already in use");
            }
            discoveries.put(listener, serviceType);
            callbacks.execute(() -> listener.onDiscoveryStarted(serviceType));
            for (NsdServiceInfo info : new ArrayList<>(registered.values())) {
                if (matches(info, serviceType)) {
                    callbacks.execute(() -> listener.onServiceFound(found(info)));
                }
            }
        }
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        synchronized (NsdManagerShadow.class) {
            String type = discoveries.remove(listener);
            if (type == null) {
                throw new IllegalArgumentException("listener not registered");
            }
            callbacks.execute(() -> listener.onDiscoveryStopped(type));
        }
    }

    @Implementation
    protected void resolveService(NsdServiceInfo service, NsdManager.ResolveListener listener) {
        synchronized (NsdManagerShadow.class) {
            List<NsdServiceInfo> all = new ArrayList<>(registered.values());
            for (NsdServiceInfo info : all) {
                if (info.getServiceName().equals(service.getServiceName()) && matches(info, service.getServiceType())) {
                    NsdServiceInfo resolved = found(info);
                    // The stand-ins serve on this machine, at the address they registered.
                    resolved.setHost(info.getHost() != null ? info.getHost() : InetAddress.getLoopbackAddress());
                    resolved.setPort(info.getPort());
                    for (Map.Entry<String, byte[]> a : info.getAttributes().entrySet()) {
                        resolved.setAttribute(a.getKey(), a.getValue());
                    }
                    callbacks.execute(() -> listener.onServiceResolved(resolved));
                    return;
                }
            }
            callbacks.execute(() -> listener.onResolveFailed(service, NsdManager.FAILURE_INTERNAL_ERROR));
        }
    }
}

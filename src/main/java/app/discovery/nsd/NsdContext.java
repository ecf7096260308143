package app.discovery.nsd;

import android.content.Context;

import discovery.DiscoverySession;

/**
 * Pairs an Android Context with the shared discovery state.
 */
public final class NsdContext {
    // The NSD type the receivers register and discovery looks for.
    public static final String SERVICE_TYPE = "_screengo._tcp";
    public Context context;
    public NsdState state;
    public DiscoverySession discovery;
}

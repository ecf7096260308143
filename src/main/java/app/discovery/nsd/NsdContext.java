package app.discovery.nsd;

import android.content.Context;

import app.lottie.ResourceSet;

/**
 * Pairs an Android Context with the shared discovery state.
 */
public final class NsdContext {
    public Context context;
    public ResourceSet state;
}

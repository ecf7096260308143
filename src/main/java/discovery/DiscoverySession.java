package discovery;

/**
 * A running NSD discovery: the NsdManager it runs on and the listener that stops it.
 */
public final class DiscoverySession {
    public Object manager;
    public Object listener;

    public DiscoverySession(Object manager, Object listener) {
        this.manager = manager;
        this.listener = listener;
    }
}

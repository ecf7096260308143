package app.lottie;

public final class DiscoveryState {
    public Object pool;
    public Object cache;
    public Object requestKey;
    public Object signature;
    public Object options;
    // NSD state: the service type searched for, its NsdManager and the TXT records of a resolve.
    public Object serviceType, nsdManager, records;

    /**
     * Arguments are stored by position: hashTable in pool, component in cache, size in requestKey,
     * paint in signature, mapping in options.
     */
    public DiscoveryState(Object hashTable, Object component, Object size, Object paint, Object mapping) {
        pool = hashTable;
        cache = component;
        requestKey = size;
        signature = paint;
        options = mapping;
    }

    /**
     * All five fields stay null.
     */
    public DiscoveryState() {
    }
}

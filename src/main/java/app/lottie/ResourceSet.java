/*
 * Mutable holder of five untyped slots, either filled in one step by the first constructor or left
 * null and assigned later.
 */
package app.lottie;

public final class ResourceSet {
    public Object pool;
    public Object cache;
    public Object requestKey;
    public Object signature;
    public Object options;

    public ResourceSet(Object hashTable, Object component, Object size, Object paint, Object mapping) {
        pool = hashTable;
        cache = component;
        requestKey = size;
        signature = paint;
        options = mapping;
    }

    public ResourceSet() {
    }
}

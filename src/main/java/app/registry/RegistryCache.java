/*
 * Holds an untyped ArrayMap and an AtomicReference per instance, plus one shared LoadPath built
 * entirely from Object.class types with a single LoadPathEntry and a DefaultTransformer.
 */
package app.registry;

import androidx.collection.ArrayMap;

import app.engine.LoadPath;
import app.engine.LoadPathEntry;

import app.transcode.DefaultTransformer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class RegistryCache {
    public static final LoadPath EMPTY_ENTRY = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new LoadPathEntry(Object.class, Object.class, Object.class, Collections.EMPTY_LIST, new DefaultTransformer(0), null)), null);
    public final ArrayMap entries = new ArrayMap<>();
    public final AtomicReference cachedKey = new AtomicReference<>();
}

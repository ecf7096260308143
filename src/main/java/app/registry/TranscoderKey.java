/*
 * Groups a data class, a resource class and a ResourceDecoder in three final fields set by the
 * constructor.
 */
package app.registry;

import app.load.ResourceDecoder;

public final class TranscoderKey {
    public final Class dataClass;
    public final Class resourceClass;
    public final ResourceDecoder decoder;

    public TranscoderKey(Class dataClass, Class resourceClass, ResourceDecoder decoder) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.decoder = decoder;
    }
}

/*
 * Pairs a Class with a ResourceEncoder, both fixed at construction.
 */
package app.registry;

import app.load.ResourceEncoder;

public final class EncoderEntry {
    public final Class type;
    public final ResourceEncoder encoder;

    public EncoderEntry(Class type, ResourceEncoder encoder) {
        this.type = type;
        this.encoder = encoder;
    }
}

/*
 * Pairs a Class with a TypeToken stored as decoder, both fixed at construction.
 */
package app.registry;

import app.load.TypeToken;

public final class DecoderEntry {
    public final Class type;
    public final TypeToken decoder;

    public DecoderEntry(Class type, TypeToken decoder) {
        this.type = type;
        this.decoder = decoder;
    }
}

/*
 * Produces an Iterator from one stored source, and kind decides how that source is read.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Iterator;

import app.function.BiTransform;

import runtime.CoroutineSupport;

public final class SwitchIterable implements ItemSequence {
    public final int kind;
    public final Object source;

    public SwitchIterable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    // kind 0: items produced by a suspending block; 1: a ready iterator; otherwise an ArrayList
    public Iterator iterator() {
        switch (kind) {
            case 0:
                YieldingIterator iterator = new YieldingIterator();
                // The new iterator is passed in both of the last two argument positions, and the
                // returned coroutine is stored as its nextStep.
                iterator.nextStep = CoroutineSupport.createCoroutine((BiTransform) source, iterator, iterator);
                return iterator;
            case 1: {
                // Each call returns the same Iterator object, so separate iterations share one
                // position.
                return (Iterator)source;
            }
            default: {
                return ((ArrayList) source).iterator();
            }
        }
    }
}

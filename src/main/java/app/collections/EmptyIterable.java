/*
 * Shared ItemSequence whose iterator() returns the single NoElementsIterator.INSTANCE on every
 * call, with EMPTY as its one prebuilt instance.
 */
package app.collections;

import java.util.Iterator;

import iteration.NoElementsIterator;

public final class EmptyIterable implements ItemSequence {
    public static final EmptyIterable EMPTY = new EmptyIterable();

    public Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }
}

/*
 * Lazily walks the iterator of source.source and yields only items for which source.predicate,
 * called as a Transform, returns a Boolean equal to source.expected. The index field is a
 * three-state cursor: -1 means no look-ahead has been done yet, 1 means pending holds the next
 * match, and 0 means the underlying iterator is exhausted. Both hasNext and next call advance only
 * when index is -1, so repeated hasNext calls never skip items.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.function.Transform;

public final class FilteringIterator implements Iterator {
    public Object pending;
    public final FilteredSequence source;
    public final Iterator iterator;
    public int index = -1;

    public FilteringIterator(FilteredSequence source) {
        this.source = source;
        iterator = source.source.iterator();
    }

    public void advance() {
        while (iterator.hasNext()) {
            Object item = iterator.next();
            // The predicate result is cast to Boolean and unboxed, so a null or non-Boolean result
            // throws here.
            if (((Boolean) ((Transform) source.predicate).invoke(item)).booleanValue() == source.expected) {
                pending = item;
                index = 1;
                return;
            }
        }
        index = 0;
    }

    @Override
    public boolean hasNext() {
        if (index == -1) {
            advance();
        }
        return index == 1;
    }

    @Override
    public Object next() {
        if (index == -1) {
            advance();
        }
        if (index == 0) {
            throw new NoSuchElementException();
        } else {
            Object result = pending;
            // Clearing pending drops the reference to the returned item, and resetting index to -1
            // makes the following call look ahead again.
            pending = null;
            index = -1;
            return result;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

/*
 * Read-only iterator that runs each item of owner.source through owner.transformer only when next
 * fetches it. Because hasNext delegates directly, the mapped sequence has the same length as the
 * source.
 */
package app.collections;

import java.util.Iterator;

public final class MappingIterator implements Iterator {
    public final MappedSequence owner;
    public final Iterator inner;

    public MappingIterator(MappedSequence owner) {
        this.owner = owner;
        inner = owner.source.iterator();
    }

    @Override
    public boolean hasNext() {
        return inner.hasNext();
    }

    @Override
    public Object next() {
        return owner.transformer.invoke(inner.next());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}

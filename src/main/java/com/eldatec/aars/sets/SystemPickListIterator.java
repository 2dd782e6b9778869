package com.eldatec.aars.sets;

import com.apps.lifecycle.OptionProvider;

import java.util.Iterator;

/**
 * Hands out each store element as an OptionProvider.Option; an element of another type throws
 * ClassCastException.
 */
public class SystemPickListIterator implements Iterator {
    public final Iterator iterator;

    @Override
    public Object next() {
        return (OptionProvider.Option) this.iterator.next();
    }

    public SystemPickListIterator(Iterator it) {
        this.iterator = it;
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }
}

/*
 * Adapts an Enumeration to Iterator so model node enumerations can be walked with Iterator code;
 * remove does nothing.
 */
package com.selririx.citation.tree;

import java.util.Enumeration;
import java.util.Iterator;

public final class EnumerationIterator implements Iterator {

    private Enumeration enumeration;

    public EnumerationIterator(Enumeration enumeration) {
        this.enumeration = enumeration;
    } 

    @Override
    public final boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    @Override
    public final Object next() {
        return enumeration.nextElement();
    }

    @Override
    public final void remove() {
    }
}

// Stand-in for the star-tree view component's link: the edge that leads to a node in the view.
package com.inxight.st;

public final class Link {
    private final Object child;

    Link(Object child) {
        this.child = child;
    }

    public Object getLinkChild() {
        return child;
    }
}

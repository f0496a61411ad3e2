// Stand-in for the star-tree view component's paint record of one node.
package com.inxight.st;

import java.awt.Rectangle;

public class PainterData {
    /** Where the node is painted. */
    public Rectangle rect;
    final StdGraphDataNode node;

    PainterData(StdGraphDataNode node, Rectangle rect) {
        this.node = node;
        this.rect = rect;
    }
}

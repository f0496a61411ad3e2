// Stand-in for the star-tree view component's node data with a tooltip and a second, state text.
package com.inxight.st;

public interface NodeData2 extends NodeData {
    void setTooltipText(String text);

    /** Receives the node's state text from the tree file; null where the file gives none. */
    void setText2(String state);
}

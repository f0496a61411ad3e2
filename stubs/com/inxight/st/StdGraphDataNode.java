// Stand-in for the star-tree view component's standard node: its data, its children and its parents.
package com.inxight.st;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class StdGraphDataNode implements NodeData2, GraphDataNode {
    protected StdGraphDataNode[] children = new StdGraphDataNode[4];
    protected int childCount;
    private final List<StdGraphDataNode> parents = new ArrayList<StdGraphDataNode>();
    private String text;
    Color nodeColor;
    Color textColor;
    String tooltipText;

    public StdGraphDataNode() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Color getNodeColor() {
        return nodeColor;
    }

    public void setNodeColor(Color color) {
        this.nodeColor = color;
    }

    public void setTextColor(Color color) {
        this.textColor = color;
    }

    public void setTooltipText(String text) {
        this.tooltipText = text;
    }

    /** The plain node keeps no state; subclasses read it. */
    public void setText2(String state) {
    }

    public NodeData getNodeData() {
        return this;
    }

    public int getChildCount() {
        return childCount;
    }

    /** A copy, so a walk is not disturbed by later changes. */
    public Enumeration children() {
        return Collections.enumeration(Arrays.asList(Arrays.copyOf(children, childCount)));
    }

    public int getParentCount() {
        return parents.size();
    }

    public StdGraphDataNode getParentAt(int index) {
        return parents.get(index);
    }

    /** Links the child under this node at the index; n, the link's kind, is not used here. */
    public void insertLink(StdGraphDataNode child, int index, int n) {
        if (childCount == children.length) {
            children = Arrays.copyOf(children, childCount * 2);
        }
        System.arraycopy(children, index, children, index + 1, childCount - index);
        children[index] = child;
        childCount++;
        child.parents.add(this);
    }

    /** Unlinks the child from this node. */
    public void remove(StdGraphDataNode child) {
        int index = indexOf(child);
        if (index < 0) {
            return;
        }
        System.arraycopy(children, index + 1, children, index, childCount - index - 1);
        children[--childCount] = null;
        child.parents.remove(this);
    }

    int indexOf(Object child) {
        for (int i = 0; i < childCount; i++) {
            if (children[i] == child) {
                return i;
            }
        }
        return -1;
    }
}

// Stand-in for the star-tree view component's standard graph model over StdGraphDataNode.
package com.inxight.st;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class StdGraphDataModel implements GraphDataModel {
    private final StdGraphDataNode root;
    StarTree view;

    public StdGraphDataModel(StdGraphDataNode root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public Link getLink(Object node) {
        return new Link(node);
    }

    public int getChildCount(Object node) {
        return ((StdGraphDataNode) node).getChildCount();
    }

    public Object getChild(Object node, int index) {
        return ((StdGraphDataNode) node).children[index];
    }

    public int getIndexOfChild(Object parent, Object child) {
        return ((StdGraphDataNode) parent).indexOf(child);
    }

    public NodeData getNodeData(Object node) {
        return (NodeData) node;
    }

    public Enumeration getNodes() {
        Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
        List<Object> nodes = new ArrayList<Object>();
        nodes.add(root);
        seen.put(root, Boolean.TRUE);
        for (int i = 0; i < nodes.size(); i++) {
            Enumeration children = ((StdGraphDataNode) nodes.get(i)).children();
            while (children.hasMoreElements()) {
                Object child = children.nextElement();
                if (seen.put(child, Boolean.TRUE) == null) {
                    nodes.add(child);
                }
            }
        }
        return Collections.enumeration(nodes);
    }

    public void nodeStructureChanged(GraphDataNode node) {
        if (view != null) {
            view.panel.repaintAll();
        }
    }
}

// Stand-in for the star-tree view component's graph model, where a node may have several parents.
package com.inxight.st;

import java.util.Enumeration;

public interface GraphDataModel extends TreeDataModel {
    int getChildCount(Object node);

    Object getChild(Object node, int index);

    int getIndexOfChild(Object parent, Object child);

    NodeData getNodeData(Object node);

    /** Every node reachable from the root, once each. */
    Enumeration getNodes();

    /** Tells the view that the structure below the node changed, so it lays out again. */
    void nodeStructureChanged(GraphDataNode node);
}

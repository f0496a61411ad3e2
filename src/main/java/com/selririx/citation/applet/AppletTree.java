/*
 * Gives access to the document tree through opaque node handles: lookups and iterators return
 * handles, getNodeData converts a handle into its node data, and sortNodes orders nodes using a
 * NodeComparator.
 */
package com.selririx.citation.applet;

import com.inxight.st.GraphDataModel;
import com.inxight.st.NodeData;

import java.util.Iterator;
import java.util.Set;

/**
 * Interface to document tree.
 */
public interface AppletTree {

    int getNodeCount();

    GraphDataModel getDataModel();

    Object getRootNode();

    Object findNodeById(String nodeId);

    NodeData getNodeData(Object nodeDataHandle);

    Iterator nodeIterator();

    Iterator selectedIterator();

    Set getDescendants(Object nodeHandle);

    void sortNodes(NodeComparator comparator);
}

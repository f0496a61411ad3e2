/*
 * Wraps a graph model rooted at a CiteNode and keeps two key-to-node maps, one for resolved nodes
 * and one for pseudo nodes. getNodeCount rebuilds both maps while it counts, so it must run before
 * findNodeById or selectedIterator, which read them. During that pass each unresolved node is
 * given a key and a direction based on the first letter of its text.
 */
package com.selririx.citation.tree;

import com.inxight.st.GraphDataModel;
import com.inxight.st.GraphDataNode;
import com.inxight.st.NodeData;
import com.inxight.st.StdGraphDataModel;
import com.inxight.st.StdGraphDataNode;
import com.selririx.citation.applet.AppletTree;
import com.selririx.citation.applet.NodeComparator;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CiteDataModel implements AppletTree {
    private StdGraphDataModel model;
    /**
     * Key to node for resolved nodes; null until the first getNodeCount call.
     */
    private Map resolvedNodes;
    /**
     * Key to node for unresolved nodes, filled by the same pass.
     */
    private Map pseudoNodes;

    public CiteDataModel() {
        CiteNode root = new CiteNode();
        model = new StdGraphDataModel(root);
    }

    @Override
    public final GraphDataModel getDataModel() {
        return model;
    }

    @Override
    public final Object getRootNode() {
        return model.getRoot();
    }

    /**
     * Returns the number of resolved nodes only, with duplicates counted. Both maps are built in
     * locals and assigned at the end, so they are replaced together.
     */
    @Override
    public final int getNodeCount() {
        // The model is told its structure changed before it is walked.
        model.nodeStructureChanged((GraphDataNode)model.getRoot());
        Map resolvedNodes = new HashMap();
        Map pseudoNodes = new HashMap();
        int count = 0;
        Iterator iterator = nodeIterator();

        while (iterator.hasNext()) {
            Object node = iterator.next();
            NodeData nd = model.getNodeData(node);
            CiteNode citeNode = (CiteNode)nd;
            if (citeNode.resolved) {
                count++;
                // With duplicate keys, the first resolved node found stays in the map.
                if (!resolvedNodes.containsKey(citeNode.key)) {
                    resolvedNodes.put(citeNode.key, node);
                }
            } else {
                // A node whose text starts with "U" takes its key from its first parent: under a
                // parent text starting "F" the key becomes "Unknown-F" with direction "f", under
                // "B" it becomes "Unknown-B", otherwise plain "Unknown" with the direction
                // unchanged.
                if (citeNode.getText().startsWith("U")) {
                    // An unknown node takes its direction from the parent's text
                    StdGraphDataNode parent = (StdGraphDataNode)((StdGraphDataNode)node).getParentAt(0);
                    String parentText = parent.getText();
                    if (parentText.startsWith("F")) {
                        citeNode.setPseudoState("Unknown-F", "f");
                    } else if (parentText.startsWith("B")) {
                        citeNode.setPseudoState("Unknown-B", "b");
                    } else {
                        citeNode.setTextOnly("Unknown");
                    }
                    
                } else if (citeNode.getText().startsWith("F")) {
                    // Other texts starting with "F" or "B" keep their text as key and take
                    // direction "f" or "b".
                    citeNode.setPseudoState(nd.getText(), "f");
                } else if (citeNode.getText().startsWith("B")) {
                    citeNode.setPseudoState(nd.getText(), "b");
                } else {
                    citeNode.setTextOnly(nd.getText());
                }
                System.out.println("PseudoNode detected: " + citeNode.key + " , Direction: " + citeNode.direction);
                // A later pseudo node with the same key replaces an earlier one.
                pseudoNodes.put(citeNode.key, node);
            }
        }
        this.resolvedNodes = resolvedNodes;
        this.pseudoNodes = pseudoNodes;
        return count;
    }

    /**
     * A resolved node wins over a pseudo node with the same key; an unknown id gives null.
     */
    @Override
    public final Object findNodeById(String docId) {
        if (resolvedNodes.containsKey(docId)) {
            return resolvedNodes.get(docId);
        }
        return pseudoNodes.get(docId);
    }

    @Override
    public final NodeData getNodeData(Object node) {
        return model.getNodeData(node);
    }

    @Override
    public final Iterator nodeIterator() {
        Enumeration en = model.getNodes();
        return new EnumerationIterator(en);
    }

    @Override
    public final Iterator selectedIterator() {
        assert(resolvedNodes != null);
        return resolvedNodes.values().iterator();
    }

    @Override
    public final Set getDescendants(Object node) {
        StdGraphDataNode root = (StdGraphDataNode)node; 
        Set descendants = new HashSet();
        collectDescendants(root, descendants, 0);
        return descendants;
    }

    /**
     * A node already in the set is not descended into again, so a child reached through several
     * parents is visited once.
     */
    private void collectDescendants(StdGraphDataNode node, Set children, int depth) {
        Enumeration en = node.children();
        while (en.hasMoreElements()) {
            StdGraphDataNode child = (StdGraphDataNode)en.nextElement();     
            if (children.add(child)) {
                collectDescendants(child, children, depth + 1);
            }
        }
    }

    @Override
    public final void sortNodes(NodeComparator comparator) {
        System.out.println("StdCitationDataModel.sortNodes()");
        Iterator nodes = nodeIterator();
        while (nodes.hasNext()) {
            StdGraphDataNode node = (StdGraphDataNode)nodes.next();
            // Only nodes with two or more children are sorted, and each such node is cast to
            // CiteNode.
            if (node != null && node.getChildCount() > 1) {
                ((CiteNode)node).sortChildren(comparator);
            }
        }
        // After sorting, a structure change is reported from the root.
        model.nodeStructureChanged((StdGraphDataNode)model.getRoot()); 
    }
}

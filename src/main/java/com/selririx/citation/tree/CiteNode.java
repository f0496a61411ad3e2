/*
 * Graph node carrying citation state: a key, whether it is resolved, a flag, a direction and an
 * optional attribute map. setDetails makes a node resolved, normally from the JSON passed to
 * setText2. setTextOnly and setPseudoState give unresolved nodes a key.
 */
package com.selririx.citation.tree;

import com.inxight.st.StdGraphDataNode;
import com.selririx.citation.applet.NodeComparator;

import java.util.Arrays;
import java.util.Map;

public final class CiteNode extends StdGraphDataNode {
    /**
     * key, resolved and direction are read directly by CiteDataModel and CitePanel.
     */
    String key;
    boolean resolved = false;
    private boolean flagged;
    String direction;

    private Map attributes;
    public final void setDetails(String docUID, boolean flagged, String direction) {
        this.key = docUID;
        this.resolved = true;
        this.flagged = flagged;
        this.direction = direction;
    }

    /**
     * Leaves direction unchanged.
     */
    public final void setTextOnly(String text) {
        this.key = text;
        this.resolved = false;
    }

    public final void setPseudoState(String text, String direction) {
        this.key = text;
        this.resolved = false;
        this.direction = direction;
    }

    public final String getKey() { 
        return key;
    }

    public final boolean isResolved() { 
        return resolved;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final String getDirection() {
        return direction;
    }

    public final void setAttributes(Map attributes) { 
        this.attributes = attributes;
    }

    public final boolean hasAttribute(String key) {
        // Without an attribute map, every lookup misses.
        return attributes != null ? attributes.containsKey(key) : false; 
    }

    public final String getAttribute(String key) {
        return attributes != null ? (String)attributes.get(key) : null; 
    }

    public final void sortChildren(NodeComparator nodeComparator) {
        // Only the first childCount slots of the inherited children array are sorted.
        Arrays.sort(children, 0, childCount, nodeComparator);
    }

    public final void setText2(String jsonState) {
        System.out.println("CiteNode.setText2(" + jsonState + ")");
        CiteNodeJsonHelper.loadCiteNode(jsonState, this);
    }
}

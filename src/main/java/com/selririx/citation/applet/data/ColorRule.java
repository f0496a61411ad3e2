package com.selririx.citation.applet.data;

/**
 * Links a node id to its colour pair. applyColorRules matches rules by this id using equals.
 */
public final class ColorRule {
    private String nodeId;
    private ColorPair colors;

    public final void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public final String getNodeId() {
        return this.nodeId;
    }

    public final void setColors(ColorPair colors) {
        this.colors = colors;
    }

    public final ColorPair getColors() {
        return this.colors;
    }
}

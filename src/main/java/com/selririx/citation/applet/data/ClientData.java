/*
 * Holds a citation tree's saved presentation state: title, source, caption, colour rules, per-node
 * colours and the hidden-node map, together with a dirty flag. Every setter except setDirty and
 * setHiddenNodes sets the flag, and so do applyColorRules and clearNodeColors when they change
 * something; putNodeColor sets it only when it accepts the entry. ClientDataJson fills and
 * serializes this object and clears the flag after a load, while the applet's load handler reads
 * it to restore the tree.
 */
package com.selririx.citation.applet.data;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ClientData {
    private String title;
    private String source;
    private String caption;
    private ColorRule[] rules;
    /**
     * Maps a document id to a Color; as a HashMap, its iteration order (and so the order of the
     * "cc" output) is unspecified.
     */
    private Map nodeColors = new HashMap();
    /**
     * Maps a child id to a map of parent id to index; the JSON loaders supply LinkedHashMaps,
     * which keep the order entries were read in.
     */
    private Map hiddenNodes = new LinkedHashMap();
    private boolean dirty = false;

    /**
     * Each incoming rule updates the fill and text of the first existing rule with an equal
     * value. Unmatched incoming rules are not added. Null or empty input returns false, and a false
     * result never clears dirty.
     */
    public final boolean applyColorRules(ColorRule[] rules) {
        System.out.println("customizeColorLegend() entered");
        if (rules != null && rules.length != 0) {
            boolean dirty = false;
            int len = rules.length;
            System.out.println("Rules count: " + len);

            for(int i = 0; i < len; ++i) {
                String value = rules[i].getValue();
                Color newFillColor = rules[i].getColors().getFill();
                Color newTextColor = rules[i].getColors().getText();
                // When any incoming rule is given, this.rules must already be set, because it is
                // walked without a null check.
                for(int j = 0; j < this.rules.length; ++j) {
                    ColorRule rule = this.rules[j];
                    System.out.println(rule.getValue());
                    if (rule.getValue().equals(value)) {
                        System.out.println("Match Found");
                        rule.getColors().setFill(newFillColor);
                        rule.getColors().setText(newTextColor);
                        dirty = true;
                        break;
                    }
                }
            }

            if (dirty) {
                System.out.println("Setting Dirty");
                this.dirty = true;
            }

            return dirty;
        } else {
            return false;
        }
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final void setRules(ColorRule[] rules) {
        this.rules = rules;
        this.dirty = true;
    }

    public final ColorRule[] getRules() {
        return this.rules;
    }

    public final void setTitle(String title) {
        this.title = title;
        this.dirty = true;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setSource(String source) {
        this.source = source;
        this.dirty = true;
    }

    public final String getSource() {
        return this.source;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
        this.dirty = true;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void putNodeColor(String docId, Color color) {
        // A null or empty id or a null colour is ignored, and the dirty flag is left unchanged.
        if (docId != null && docId.length() > 0 && color != null) {
            this.nodeColors.put(docId, color);
            this.dirty = true;
        }

    }

    /**
     * Returns the map's live key set, so removing ids through it also removes their colours.
     */
    public final Set getNodeIds() {
        return this.nodeColors.keySet();
    }

    public final Color getNodeColor(String docId) {
        return (Color)this.nodeColors.get(docId);
    }

    public final void clearNodeColors() {
        this.nodeColors.clear();
        this.dirty = true;
    }

    /**
     * Returns the live map, not a copy; the load handler and the serializer both iterate it
     * directly.
     */
    public final Map getHiddenNodes() {
        return this.hiddenNodes;
    }

    /**
     * Does not set the dirty flag; fromJson clears the flag after calling it anyway.
     */
    public final void setHiddenNodes(Map hiddenNodes) {
        this.hiddenNodes = hiddenNodes;
    }
}

// Stand-in for the star-tree view component's tree view: its model, painter, selection, spotlights
// and zoom. It is no hyperbolic view: STPanel2 lays the nodes out as an indented list.
package com.inxight.st;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public class StarTree {
    final STPanel2 panel;
    private GraphDataModel tree;
    StdPainter2 painter;
    private final Set<Object> selected = new LinkedHashSet<Object>();
    private final Set<Object> spotlights = new LinkedHashSet<Object>();
    private double stretchFactor = 1.0;
    Object centre;

    StarTree(STPanel2 panel) {
        this.panel = panel;
    }

    public void setTree(GraphDataModel tree) {
        this.tree = tree;
        if (tree instanceof StdGraphDataModel) {
            ((StdGraphDataModel) tree).view = this;
        }
        panel.repaintAll();
    }

    public GraphDataModel getTree() {
        return tree;
    }

    public void setPainter(StdPainter2 painter) {
        this.painter = painter;
    }

    /** No licence ships with this stand-in, so the check always refuses, whatever the files. */
    public void setLicense(SPClient client, URL license, URL company) throws STLicenseException {
        throw new STLicenseException("No valid licence for the star-tree view: " + license + ", " + company);
    }

    public synchronized boolean isSelected(Object node) {
        return selected.contains(node);
    }

    public void setSelected(Object node, boolean isSelected) {
        Object[] changed;
        synchronized (this) {
            if (!(isSelected ? selected.add(node) : selected.remove(node))) {
                return;
            }
            changed = new Object[] {node};
        }
        fireSelectionChanged(changed);
    }

    public void setSelectedItem(Object node) {
        setSelected(node, true);
    }

    /** Replaces the selection with the given nodes. */
    public void setSelectedNodes(Enumeration nodes) {
        replaceSelection(Collections.list(nodes));
    }

    public void clearSelection() {
        replaceSelection(Collections.emptyList());
    }

    private void replaceSelection(Iterable<?> nodes) {
        Set<Object> changed;
        synchronized (this) {
            changed = new LinkedHashSet<Object>(selected);
            selected.clear();
            for (Object node : nodes) {
                selected.add(node);
                if (!changed.remove(node)) {
                    changed.add(node);
                }
            }
        }
        if (!changed.isEmpty()) {
            fireSelectionChanged(changed.toArray());
        }
    }

    private void fireSelectionChanged(Object[] changed) {
        panel.selectionChanged(changed, Collections.list(getSelectedNodes()).toArray());
        panel.repaintAll();
    }

    public synchronized Enumeration getSelectedNodes() {
        return Collections.enumeration(new ArrayList<Object>(selected));
    }

    public synchronized void addSpotlight(Object node) {
        spotlights.add(node);
    }

    public synchronized void clearSpotlights() {
        spotlights.clear();
    }

    synchronized boolean isSpotlighted(Object node) {
        return spotlights.contains(node);
    }

    public synchronized Enumeration getSpotlightedNodes() {
        return Collections.enumeration(new ArrayList<Object>(spotlights));
    }

    public double getStretchFactor() {
        return stretchFactor;
    }

    /** Scales the size of every node in the view. */
    public void setStretchFactor(double stretchFactor) {
        this.stretchFactor = stretchFactor;
    }

    /** Moves the view so that the link's node stands at its centre; the stand-in does not animate. */
    public void animateNodeToCenter(Link link, double stretchFactor, int steps) {
        this.centre = link.getLinkChild();
        this.stretchFactor = stretchFactor;
        panel.repaintAll();
    }

    /** The indented list has one layout, so the mode changes nothing. */
    public void setGraphMode(int graphMode) {
    }
}

/*
 * Configures the applet's tree viewer as a citation-tree load goes through its stages. onLoadStart
 * records the root key, replaces the "fwd" and "back" child labels with text from the viewer's
 * resources, sets the caption and its font, and selects the root. onStructureLoaded takes the
 * dirty flag from a page parameter, detaches saved hidden nodes, marks the applet ready and calls
 * page script. onLoadComplete drops the loader, orders and colours nodes, and removes the progress
 * bar. State is shared only through the applet's fields (dataLoader, clientData, treeViewer,
 * bundle) and the tree context.
 */
package com.selririx.citation.applet;

import com.inxight.st.GraphDataModel;
import com.inxight.st.NodeData;
import com.inxight.st.StdGraphDataModel;
import com.inxight.st.StdGraphDataNode;
import com.selririx.citation.applet.data.ColorPalette;
import com.selririx.citation.tree.CiteNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.Map;

final class AppletLoadHandler implements LoadListener {
    private StarTreeApplet applet;
    private AppletTree context;

    AppletLoadHandler(StarTreeApplet applet, AppletTree tree) {
        this.applet = applet;
        this.context = tree;
    }

    @Override
    public final void onLoadStart() {
        GraphDataModel model = this.context.getDataModel();
        Object rootNode = this.context.getRootNode();
        // The root is cast to CiteNode, so the tree must have been built from CiteNode objects;
        // its key becomes applet.rootDocId.
        this.applet.rootDocId = ((CiteNode)rootNode).getKey();
        int count = model.getChildCount(rootNode);

        // Only direct children whose text is exactly "fwd" or "back" (case-sensitive) get new
        // labels; any other label stays as it is.
        for (int i = 0; i < count; ++i) {
            NodeData node = (NodeData)model.getChild(rootNode, i);
            if (node.getText().equals("fwd")) {
                node.setText(this.applet.treeViewer.getResources().getString("node.fwd"));
            } else if (node.getText().equals("back")) {
                node.setText(this.applet.treeViewer.getResources().getString("node.back"));
            }
        }

        this.applet.treeViewer.getStarTree().setGraphMode(1);
        this.applet.treeViewer.getPainter().setCaption(this.applet.treeViewer.getResources().getString("source_caption"));
        this.applet.treeViewer.getPainter().setCaptionLocation(6);
        String localeInfo = this.applet.getParameter("locale_info");
        Font font;
        // A missing locale_info, or one such as "en_US", gives plain 9-point Verdana; any other
        // value, such as "de", gives plain 9-point SansSerif.
        if (localeInfo == null || localeInfo.startsWith("en")) {
            font = new Font("Verdana", Font.PLAIN, 9);
        } else {
            font = new Font("SansSerif", Font.PLAIN, 9);
        }

        this.applet.treeViewer.getPainter().setCaptionFont(font);
        System.out.println("Caption font set to " + font.getFontName());
        this.applet.treeViewer.getPainter().setSelectionBorderWidth(3);
        this.applet.treeViewer.getStarTree().setSelected(rootNode, true);
    }

    @Override
    public final void onStructureLoaded() {
        // parseBoolean is true only for "true" in any letter case, so a missing or different
        // parameter clears the dirty flag.
        boolean saveRequired = Boolean.parseBoolean(this.applet.getParameter("save_required"));
        this.applet.clientData.setDirty(saveRequired);
        System.out.println("clientData.setDirty(" + saveRequired + ");");
        // hiddenNodes maps each child id to a map of parent ids; the child is removed from every
        // listed parent, so a node shared by several parents can be hidden under each of them.
        if (!this.applet.clientData.getHiddenNodes().isEmpty()) {
            Iterator iter = this.applet.clientData.getHiddenNodes().keySet().iterator();

            while (iter.hasNext()) {
                String childId = (String)iter.next();
                System.out.println("Node to hide: " + childId);
                StdGraphDataNode childNode = (StdGraphDataNode)this.applet.documentIndex.findNodeById(childId);
                Map map = (Map)this.applet.clientData.getHiddenNodes().get(childId);
                Iterator iterator = map.keySet().iterator();

                while (iterator.hasNext()) {
                    String parentId = (String)iterator.next();
                    System.out.println("    Parent: " + parentId);
                    StdGraphDataNode parentNode = (StdGraphDataNode)this.applet.documentIndex.findNodeById(parentId);
                    parentNode.remove(childNode);
                }
            }

            // One structure-change event on the root follows all the removals, so the view
            // rebuilds once rather than once per removal.
            StdGraphDataModel model = (StdGraphDataModel)this.applet.treeViewer.getTreeModel();
            model.nodeStructureChanged((StdGraphDataNode)model.getRoot());
        }

        this.applet.markReady();
        this.applet.treeViewer.executeScript("citationTreeReady()");
    }

    @Override
    public final void onLoadComplete() {
        // Clearing dataLoader here marks the load as finished; setStatusMessage does the same on
        // failure.
        this.applet.dataLoader = null;
        boolean dirty = false;
        String opener = this.applet.clientData.getSource();
        if (opener != null) {
            this.applet.treeController.orderNodes(opener);
        }

        String caption = this.applet.clientData.getCaption();
        // A non-null caption triggers the colour scheme and counts as a change, even when the
        // caption text is unchanged.
        if (caption != null) {
            this.applet.treeController.applyColorScheme();
            dirty = true;
        }

        // Each saved colour is keyed by a raw document id, which is normalized before lookup; the
        // node gets that fill and a contrasting text colour, and any entry counts as a change.
        Iterator colorIds = this.applet.clientData.getNodeIds().iterator();

        while (colorIds.hasNext()) {
            String docId = (String)colorIds.next();
            Color color = this.applet.clientData.getNodeColor(docId);
            String nodeId = DocIdNormalizer.normalizeDocId(docId);
            Object node = this.context.findNodeById(nodeId);
            NodeData data = this.context.getNodeData(node);
            data.setNodeColor(color);
            data.setTextColor(ColorPalette.contrastColor(color));
            dirty = true;
        }

        this.applet.treeViewer.executeScript("citationDataLoaded()");
        if (dirty) {
            this.applet.treeViewer.documentStateChanged2();
        }

        // The bar is set to 100 and then taken out of the pane; validate and repaint make the
        // layout show its removal.
        this.applet.treeViewer.getProgressBar().setValue(100);
        this.applet.getContentPane().remove(this.applet.treeViewer.getProgressBar());
        this.applet.getContentPane().validate();
        this.applet.getContentPane().repaint();
    }

    @Override
    public final void setProgress(String msgKey, int percent) {
        // If the bundle lookup throws, the raw key is shown instead; for example, an unknown key
        // "loading" at 45 gives "loading (45%)".
        String text = msgKey;

        try {
            text = this.applet.bundle.getString(msgKey);
        } catch (Exception ex) {
        }

        text = text + " (" + percent + "%)";
        this.applet.treeViewer.getProgressBar().setValue(percent);
        this.applet.treeViewer.getProgressBar().setString(text);
        this.applet.treeViewer.getPanel().repaintAll();
    }

    @Override
    public final void setStatusMessage(String msgKey) {
        // This is the failure path: it ends the load, removes the bar, and shows the translated
        // message, or the raw key, in a dialog.
        this.applet.dataLoader = null;
        this.applet.getContentPane().remove(this.applet.treeViewer.getProgressBar());
        String message = msgKey;
        try {
            message = this.applet.bundle.getString(msgKey);
        } catch (Exception ex) {
        }
        this.applet.treeViewer.showMessage(message, this.applet.treeViewer.getResources().getString("loaderror_dlg_title"));
        this.applet.getContentPane().validate();
        this.applet.getContentPane().repaint();
    }
}

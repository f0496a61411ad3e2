/*
 * Hosts an interactive star-tree view of citation documents as an applet and exposes public
 * methods that the hosting page calls, mostly exchanging JSON strings. init builds the UI:
 * resource bundle, CiteController panel, glass pane and ActionFacade. It then starts a
 * BibDataLoader thread that fills a CiteDataModel. The ClientData instance is shared by the
 * facade, the loader and the page-facing getters; its dirty flag and hidden-node map record
 * unsaved user changes. Several page-facing methods check the ready flag and return null, false or
 * nothing until markReady has been called.
 */
package com.selririx.citation.applet;

import com.inxight.st.NodeData;
import com.inxight.st.NodeData2;
import com.inxight.st.StarTree;
import com.inxight.st.StdGraphDataModel;
import com.inxight.st.StdGraphDataNode;

import com.selririx.citation.applet.data.ClientData;
import com.selririx.citation.applet.data.ClientDataJson;
import com.selririx.citation.applet.data.ColorPalette;
import com.selririx.citation.applet.data.HitCounter;
import com.selririx.citation.bibdata.IdentityConverter;
import com.selririx.citation.tree.CitationException;
import com.selririx.citation.tree.CiteController;
import com.selririx.citation.tree.CiteDataModel;
import com.selririx.citation.tree.CiteNode;
import com.selririx.citation.tree.EnumerationIterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;
import org.json.JSONStringer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JApplet;

/**
 * Provides the applet user-interface for application.
 */
public class StarTreeApplet extends JApplet {
    private static final long serialVersionUID = -4078646722913188965L;

    /**
     * Stays null if neither the locale bundle nor the default bundle could be read; init then
     * destroys the applet before building anything else.
     */
    ResourceBundle bundle = null;

    /**
     * One instance shared by the ActionFacade, the data loader and the page-facing methods, so
     * colours, hidden nodes and settings written by one are seen by the others.
     */
    ClientData clientData = new ClientData();

    CiteController treeViewer = null;

    ActionFacade treeController = null;

    /**
     * Read and written only through the synchronized accessors below, so a value set on another
     * thread is seen by the thread serving page calls.
     */
    private boolean ready = false;

    final synchronized void markReady() {
        this.ready = true;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    String rootDocId;

    public String getRootDocId() {
        return rootDocId;
    }

    BibDataLoader dataLoader;

    AppletTree documentIndex;

    /**
     * Picks the properties file name from the locale: null or any value starting with "en" or "EN"
     * gives "applet.properties", and "fr" gives "applet_fr.properties". The file is looked up
     * relative to this class's package. A missing file or read failure is caught and printed, and
     * yields null.
     */
    private ResourceBundle loadResourceBundle(String locale) {
        String baseName = "applet.properties";
        if ((locale != null) && (!locale.startsWith("en"))
                && (!locale.startsWith("EN"))) {
            baseName = "applet_" + locale + ".properties";
        }

        System.out.println("Attempting to load properties from " + baseName);
        ResourceBundle resources = null;

        try (InputStream stream = this.getClass().getResourceAsStream(baseName)) {
            resources = new PropertyResourceBundle(stream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resources;
    }

    /**
	 * init Method.
	 */
    @Override
    public void init() {
        // Build details are only printed; any failure, including a missing build.properties, is
        // logged and init carries on.
        try (InputStream buildStream = this.getClass().getResourceAsStream("build.properties")) {
            ResourceBundle buildResources = new PropertyResourceBundle(buildStream);
            String buildPath = buildResources.getString("svn.build.path");
            String buildRev = buildResources.getString("svn.build.rev");
            String buildDate = buildResources.getString("svn.build.date");
            System.out.println("Built from " + buildPath + " r" + buildRev
                    + " on " + buildDate);
        } catch (Exception ex) {
            System.out
                    .println("Exception eaten while trying to get build details: "
                            + ex.getMessage());
        }

        // The bundle must exist before the CiteController is built, because the controller
        // receives it and checkJreVersion later reads its messages through the controller.
        this.bundle = loadResourceBundle(this.getParameter("locale_info"));
        // If we get a null bundle back, try to load the default (i.e. en)
        // bundle.
        if (this.bundle == null) {
            this.bundle = loadResourceBundle(null);
        }

        // destroy() the applet if we still can't get a resource bundle.
        if (null == this.bundle) {
            destroy();
            return;
        }

        // From here on treeViewer is non-null. The early return above leaves it null, and start
        // and stop dereference it.
        this.treeViewer = new CiteController(this, this.bundle);

        // Add the CiteController's panel to the applet's content pane.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(BorderLayout.CENTER, this.treeViewer.getPanel());

        // Add a glasspane
        this.glassPane = new GlassPane(this);
        setGlassPane(this.glassPane);

        // Instantiate the ActionFacade
        this.treeController = new ActionFacade();
        this.treeController.facade = this.clientData;
        this.treeController.controller = this.treeViewer;

        try {
            // Runs after the controller exists because the failure path shows a localized message
            // and runs a script through it.
            if (!checkJreVersion()) {
                destroy();
                return;
            }

            this.treeViewer.setUseJsObject(this.getParameter("IE"));
            this.treeViewer.enableMouseListener(this
                    .getParameter("ENABLE_MOUSE_EVENTS"));

            // Configure the applet based on applet parameters.
            AppletConfigurator configurator = new AppletConfigurator();
            configurator.configure(this.treeViewer);

         // get URLs for data and bibdata
            URL treeUrl = null;
            URL bibDataUrl = null;
            URL clientDataUrl = null;

            // Without data.url, init returns with the panel shown but no model or loader, so
            // nothing is loaded and stop has no loader to cancel.
            String treeDataStr = getParameter("data.url");
            if (treeDataStr == null) {
                System.out.println("data.url applet parameter is missing");
                return;
            }

            String bibDataStr = getParameter("bib.data.url");
            String clientDataStr = getParameter("client.data.url");

            // Each data location is resolved against the page's URL, so a relative value such as
            // "data/tree.json" points next to the hosting page. The bib and client URLs stay null
            // when their parameters are absent, and the loader receives them as null.
            treeUrl = new URL(getDocumentBase(), treeDataStr);
            if (bibDataStr != null) {
                bibDataUrl = new URL(getDocumentBase(), bibDataStr);
            }
            if (clientDataStr != null) {
                clientDataUrl = new URL(getDocumentBase(), clientDataStr);
            }

            // Instantiate the data model
            this.documentIndex = new CiteDataModel();
            // The same model object is given to the facade and the star tree, so the facade's node
            // operations act on what is drawn.
            this.treeController.tree = this.documentIndex;
            this.treeViewer.getPanel().getStarTree().setTree(
                    this.documentIndex.getDataModel());
            getContentPane().add(BorderLayout.NORTH,
                    this.treeViewer.getProgressBar());
            this.treeViewer.getProgressBar().setStringPainted(true);
 

            // Start loading the data asynchronously
            this.dataLoader = new BibDataLoader(this.treeViewer,
                    this.documentIndex, this.clientData, new AppletLoadHandler(
                            this, this.documentIndex));
            // The loader runs on its own thread so init returns while data is fetched; the
            // progress bar added just above is where it reports.
            this.dataLoader.setTreeUrl(treeUrl);
            this.dataLoader.setBibDataUrl(bibDataUrl);
            this.dataLoader.setClientDataUrl(clientDataUrl);
            Thread t = new Thread(this.dataLoader);
            t.start();
        } catch (MalformedURLException e) {
            // Both a bad URL and any other failure are only printed, which leaves the applet shown
            // without a loader.
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
	 * start Method.
	 */
    @Override
    public void start() {
        super.start();
        // Starts the panel each time the applet starts, matching the panel stop in stop().
        this.treeViewer.getPanel().start();
        this.treeViewer.getPanel().requestFocus();
    }

    /**
	 * stop Method.
	 */
    @Override
    public void stop() {
        // Cancels a load that may still be running and drops the reference, so a later stop does
        // not cancel it again.
        if (this.dataLoader != null) {
            this.dataLoader.cancel();
            this.dataLoader = null;
        }

        this.treeViewer.getPanel().stop();
        super.stop();
    }

    /**
	 * @return false if user does not have the required JRE version
	 */
    private boolean checkJreVersion() {
        // check the Java version and take appropriate action if we don't have a
        // sufficiently recent version of the Java runtime
        String jreMinimalVersion = this.getParameter("jre.minimal.version");
        // Without a minimum version parameter the check is skipped and treated as passed.
        if (jreMinimalVersion == null) {
            System.out
                    .println("jre.minimal.version applet parameter not found.  JRE version check aborted.");
            return true;
        }

        try {
            CiteController.checkJavaVersion(jreMinimalVersion);
            return true;
        } catch (CitationException ce) {
            // Three localized lines report the running Java version and the required one before
            // the message is shown.
            String[] msg = new String[] {
                    this.treeViewer.getResources()
                            .getString("unsupported_jre_1")
                            + " " + System.getProperty("java.version"),
                    this.treeViewer.getResources()
                            .getString("unsupported_jre_2")
                            + " " + jreMinimalVersion,
                    this.treeViewer.getResources()
                            .getString("unsupported_jre_3") };
            this.treeViewer.showMessage(msg, this.treeViewer.getResources()
                    .getString("unsupported_jre_title"));

            // The download page opens only when a link parameter is given; the target frame may be
            // null.
            String link = this.getParameter("jre.download.link");
            String frame = this.getParameter("jre.download.target");
            if (link != null)
                this.treeViewer.showDocument2(link, frame);

            // After the message, the page is asked to close its window and init destroys the
            // applet.
            this.treeViewer.executeScript("self.close();");
            return false;
        }
    }

    /**
     * Serializes the shared ClientData with toJsonWithHidden, while getSettings uses toJson on the
     * same data. Both return null before the ready flag is set.
     */
    public String getClientData() {
        if (!isReady()) {
            System.out.println("getClientData() called before tree was ready.");
            return null;
        }

        ClientDataJson json = new ClientDataJson(this.clientData);
        String node = json.toJsonWithHidden();
        System.out.println("Sending following clientData to browser");
        System.out.println(node);
        return node;
    }

    public String getSettings() {
        if (!isReady()) {
            System.out.println("getSettings() called before tree was ready.");
            return null;
        }

        ClientDataJson json = new ClientDataJson(this.clientData);
        return json.toJson();
    }

    /**
     * Together with getClientData and saveCompleted this forms the save cycle: the page polls this
     * dirty flag, stores the client data, then calls saveCompleted to clear the flag.
     */
    public boolean isSaveRequired() {
        if (!isReady()) {
            System.out.println("isSaveRequired() called before tree was ready.");
            return false;
        }

        boolean isDirty = this.clientData.isDirty();
        System.out.println("clientData.isDirty() returned " + isDirty
                + " in isSaveRequired()");
        return isDirty;
    }

    public void saveCompleted() {
        if (!isReady()) {
            System.out.println("saveCompleted() called before tree was ready.");
            return;
        }
        this.clientData.setDirty(false);
    }

    /**
	 * Sets the checked state of the document with the given id.
	 */
    public void setDocumentState(String docId, boolean isChecked) {
        if (!isReady()) {
            System.out.println("setDocumentState() called before tree was ready.");
            return;
        }

        System.out.println("setDocumentState(" + docId + " , " + isChecked + ")");
        // An unknown document id is ignored silently.
        Object node = this.documentIndex.findNodeById(docId);
        if (node == null)
            return;

        try {
            // State-change notifications are suppressed while the selection changes. The finally
            // block turns them back on even if setSelected throws. Only a repaint follows, with no
            // documentStateChanged2().
            this.treeViewer.setSuppressStateChanges(true);
            StarTree tree = this.treeViewer.getStarTree();
            tree.setSelected(node, isChecked);
        } finally {
            this.treeViewer.setSuppressStateChanges(false);
        }
        this.treeViewer.getPanel().repaintAll();
    }

    public String getDocumentState(String docId) {
        if (!isReady()) {
            System.out.println("getDocumentState() called before tree was ready.");
            return null;
        }

        StarTree tree = this.treeViewer.getStarTree();

        // For a found document the result looks like {"rgb":"ff0000","chk":true,"dir":...}, where
        // dir is the node's getDirection value. An unknown id or a JSON error returns null.
        JSONObject result = new JSONObject();
        Object node = this.documentIndex.findNodeById(docId);
        if (node == null) {
            System.out
                    .println("getDocumentState(" + docId + ") - Document not found, returning null");
            return null;
        }

        NodeData data = this.documentIndex.getNodeData(node);
        // The node data is used both as NodeData for its colour and as CiteNode for its direction.
        CiteNode citeNode = (CiteNode) data;
        Color color = data.getNodeColor();
        if (color == null)
            color = Color.BLACK;

        // Six hex digits, the form in which node colours are stored. A null node colour is
        // reported as "000000".
        String rgb = ColorPalette.formatColor(color);
        try {
            result.put("rgb", rgb);

            boolean selected = tree.isSelected(node);
            result.put("chk", (selected) ? Boolean.TRUE : Boolean.FALSE);

            result.put("dir", citeNode.getDirection());
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
	 * Sets the color of the selected nodes when the mode is "SELECTED".
	 * @param rgb - the color value to apply to the selected nodes.
	 * @param mode - the mode; only "SELECTED" is handled.
	 */
    public void setColor(String rgb, String mode) {
        // Any mode other than "SELECTED", including null, changes nothing.
        if (mode != null) {
            if (mode.equals("SELECTED")) {
            	// The text colour is derived from the parsed node colour by
            	// ColorPalette.contrastColor so labels stay readable on it.
            	Color star = ColorPalette.parseColor(rgb);
            	Color text = ColorPalette.contrastColor(star);

            	@SuppressWarnings("rawtypes")
                Enumeration e = this.treeViewer.getStarTree().getSelectedNodes();
                
            	while (e.hasMoreElements()) {
            		CiteNode node = (CiteNode) e.nextElement();
            		// Unresolved selected nodes keep their colours and are not recorded in the
            		// client data.
            		if (node.isResolved()) {
            			node.setTextColor(text);
            			node.setNodeColor(star);
                
            			// Recording the colour under the node's key puts it into the ClientData
            			// that getClientData later sends for saving.
            			this.clientData.putNodeColor(node.getKey(), star);
            		}
            	}
                
            	// Finally, reflect the changes when we're done.
            	this.treeViewer.getPanel().repaintAll();
            	// Unlike the selection methods, colour changes do notify documentStateChanged2.
            	this.treeViewer.documentStateChanged2();
            }
        }
    }

    public String getSelectedDocuments() {
        StarTree tree = this.treeViewer.getStarTree();
        @SuppressWarnings("rawtypes")
        Enumeration e = tree.getSelectedNodes();
        // An empty selection returns an empty string rather than JSON.
        if (!e.hasMoreElements()) {
            return "";
        }

        // Only resolved nodes are listed, so a selection holding only unresolved nodes gives
        // {"V":"2","docids":[]}; two resolved keys a and b give {"V":"2","docids":["a","b"]}.
        List<String> docIds = new ArrayList<String>();
        while (e.hasMoreElements()) {
            NodeData2 node = (NodeData2) e.nextElement();
            CiteNode citeNode = (CiteNode) node;
            if (citeNode.isResolved()) {
                docIds.add(citeNode.getKey());
            }
        }

        try {
            JSONStringer writer = new JSONStringer();
            writer.object();
            writer.key("V").value("2");
            writer.key("docids").array();
            for (String docId : docIds) {
                writer.value(docId);
            }
            writer.endArray();
            writer.endObject();

            String vector = writer.toString();
            System.out.println("getSelectedDocuments() returning: " + vector);
            return vector;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return "";
    }

    public void doAutoColor(String colorField) {
        System.out.println("doAutoColor: " + colorField);
        // The field is stored as the caption before filtering, and getAutoColorLegend reads that
        // stored caption, so the legend reflects the last field passed here.
        this.treeController.facade.setCaption(colorField);
        this.treeController.applyDataFilter(colorField);
    }

    public String getAutoColorLegend() {
        // Counts the values of the current caption field, keeping them unconverted via
        // IdentityConverter, and serializes the counts sorted together with the client data.
        HitCounter hits = this.treeController.countValues(
                this.treeController.facade.getCaption(), new IdentityConverter());
        ClientDataJson json = new ClientDataJson(this.treeController.facade);
        return json.toJsonSorted(hits);
    }

    public void cutomizeColorLegend(String s) {
        System.out.println("cutomizeColorLegend: " + s);
        this.treeController.applyHighlight(s);
    }

    public void doAutoOrder(String ofield) {
        System.out.println("doAutoOrder: " + ofield);
        // The ordering field is kept as the source so showHiddenNodes can reapply the same order
        // after restoring nodes.
        this.treeController.facade.setSource(ofield);
        this.treeController.orderNodes(ofield);
    }

    public void setNodeText(String tfield) {
        System.out.println("setNodeText: " + tfield);
        this.treeController.facade.setTitle(tfield);
        this.treeController.refreshFieldColumns();
    }

    public void resetColors() {
        // Clears the caption, the rules and each stored node colour before reapplying the colour
        // scheme, so the view falls back to the scheme's default colours.
        this.treeController.facade.setCaption(null);
        this.treeController.facade.setRules(null);
        this.treeController.facade.clearNodeColors();
        this.treeController.applyColorScheme();
    }

    public String saveImageToServer() {
        // The upload action runs inside doPrivileged, so it runs with this applet's own
        // permissions rather than those of its callers; its result is returned as a String.
        return (String) AccessController
                .doPrivileged(new ImageUploadAction(this));
    }

    public int getSelectedNodeCount() {
        StarTree tree = this.treeViewer.getStarTree();
        @SuppressWarnings("rawtypes")
        Enumeration enumeration = tree.getSelectedNodes();
        // Counts by walking the enumeration returned by getSelectedNodes; unresolved nodes are
        // counted too.
        int count = 0;
        while (enumeration.hasMoreElements()) {
            ++count;
            enumeration.nextElement();
        }
        return count;
    }

    public int getSpotlightedNodeCount() {
        StarTree tree = this.treeViewer.getStarTree();
        @SuppressWarnings("rawtypes")
        Enumeration enumeration = tree.getSpotlightedNodes();
        int count = 0;
        while (enumeration.hasMoreElements()) {
            ++count;
            enumeration.nextElement();
        }
        return count;
    }

    /**
     * Answers only when exactly one node is selected; no selection or a multiple selection gives
     * an empty string. Unlike the plural form, an unresolved node is not skipped.
     */
    public String getSelectedDocumentInfo(String fields) {
        StarTree tree = this.treeViewer.getStarTree();
        @SuppressWarnings("rawtypes")
        Enumeration e = tree.getSelectedNodes();
        if (!e.hasMoreElements()) {
            return "";
        }

        NodeData2 node = (NodeData2) e.nextElement();
        // There can be only one.
        if (e.hasMoreElements()) {
            return "";
        }

        CiteNode citeNode = (CiteNode) node;

        try {
            JSONStringer writer = new JSONStringer();
            writer.object();
            writer.key("V").value("1");
            writer.key("docid").value(citeNode.getKey());
            writer.key("phantom").value(citeNode.isFlagged());
            writer.key("fields").object();

            // The fields argument is a comma list, so "title,year" produces
            // {"fields":{"title":...,"year":...}} with each value taken from the node's attribute
            // of that name.
            String[] cols = fields.split(",");
            for (String col : cols) {
                writer.key(col).value(citeNode.getAttribute(col));
            }

            writer.endObject();
            writer.endObject();
            String vector = writer.toString();
            System.out.println("getSelectedDocumentInfo() returning: " + vector);
            return vector;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * With no selection this still returns JSON, {"V":"1","docs":[]}, unlike
     * getSelectedDocumentInfo which returns an empty string.
     */
    public String getSelectedDocumentsInfo(String fields) {
        StarTree tree = this.treeViewer.getStarTree();
        @SuppressWarnings("rawtypes")
        Enumeration e = tree.getSelectedNodes();
        try {
            JSONStringer writer = new JSONStringer();
            writer.object();
            writer.key("V").value("1");
            writer.key("docs").array();

            while (e.hasMoreElements()) {
                NodeData2 node = (NodeData2) e.nextElement();
                CiteNode citeNode = (CiteNode) node;
                if (!citeNode.isResolved()) {
                    continue;
                }

                // Each resolved node becomes {"docid":key,"phantom":flag,"fields":{...}}.
                writer.object();
                writer.key("docid").value(citeNode.getKey());
                writer.key("phantom").value(citeNode.isFlagged());
                writer.key("fields").object();

                String[] cols = fields.split(",");
                for (String col : cols) {
                    writer.key(col).value(citeNode.getAttribute(col));
                }

                writer.endObject();
                // Close the field block
                writer.endObject();
                // close the current doc block
            }

            writer.endArray();
            writer.endObject();

            String vector = writer.toString();
            System.out.println("getSelectedDocumentsInfo(" + fields
                    + ") returning: " + vector);
            return vector;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    public void zoomIn() {
        // Zooming doubles the stretch factor with no bound, so 1.0 goes to 2.0 then 4.0; zoomOut
        // halves it the same way.
        double factor = this.treeViewer.getStarTree().getStretchFactor();
        factor *= 2;
        this.treeViewer.getStarTree().setStretchFactor(factor);
        this.treeViewer.getPanel().repaintAll();
    }

    public void zoomOut() {
        double factor = this.treeViewer.getStarTree().getStretchFactor();
        factor /= 2;
        this.treeViewer.getStarTree().setStretchFactor(factor);
        this.treeViewer.getPanel().repaintAll();
    }

    public void centerMap() {
        // The root's link is animated to the centre at the current stretch factor, so the zoom
        // level is kept.
        Object root = this.treeViewer.getTreeModel().getRoot();
        this.treeViewer.getStarTree().animateNodeToCenter(
                this.treeViewer.getTreeModel().getLink(root),
                this.treeViewer.getStarTree().getStretchFactor(), 0);
    }

    public void selectAll() {
        StarTree startree = this.treeController.controller.getStarTree();

        // Walks every node known to the document index, not just visible ones, and skips null
        // entries.
        @SuppressWarnings("rawtypes")
        Iterator iter = this.treeController.tree.nodeIterator();

        try {
            // Selection events are suppressed while every node is selected, and no
            // documentStateChanged2 call follows, only a repaint.
            this.treeController.controller.setSuppressStateChanges(true);
        while (iter.hasNext()) {
            Object node = iter.next();
            if (node != null) {
                startree.setSelectedItem(node);
            }
        }
        } finally {
            this.treeController.controller.setSuppressStateChanges(false);
        }
        this.treeController.controller.getPanel().repaintAll();

    }

    public void deselectAll() {
        StarTree startree = this.treeController.controller.getStarTree();
        try {
            this.treeController.controller.setSuppressStateChanges(true);
            startree.clearSelection();
        } finally {
            this.treeController.controller.setSuppressStateChanges(false);
        }
        this.treeController.controller.getPanel().repaintAll();
    }

    public void spotlightNodes(String match, boolean searchSelectionOnly) {
        StarTree tree = this.treeViewer.getStarTree();
        // Old spotlights are cleared first, so an all-blank match just removes them.
        tree.clearSpotlights();

        // Matching is a case-insensitive substring test on node text, so "graph" spotlights a node
        // titled "Graph Theory".
        String value = match.trim().toUpperCase();
        if ((value != null) && (value.length() > 0)) {
            Iterator iterator = null;
            // The search is limited to the selection only when requested and the selection is
            // non-empty; otherwise every node in the index is searched.
            if (searchSelectionOnly && tree.getSelectedNodes().hasMoreElements()) {
                iterator = new EnumerationIterator(tree.getSelectedNodes());
            } else {
                iterator = this.documentIndex.nodeIterator();
            }

            while (iterator.hasNext()) {
                NodeData2 node = (NodeData2) iterator.next();
                CiteNode citeNode = (CiteNode) node;
                // Unresolved nodes are never spotlighted.
                if (!citeNode.isResolved()) {
                    continue;
                }

                String text = node.getText().toUpperCase();
                if (text.indexOf(value) != -1) {
                    tree.addSpotlight(node);
                }
            }
        }

        this.treeViewer.getPanel().repaintAll();
    }

    public void selectSpotlightedNodes() {
        if (!isReady()) {
            System.out
                    .println("selectSpotlightedNodes() called before tree was ready.");
            return;
        }

        try {
            this.treeViewer.setSuppressStateChanges(true);
            StarTree tree = this.treeViewer.getStarTree();
            tree.clearSelection();
            // The spotlight set replaces the selection. documentStateChanged2() is called once, after
            // suppression ends, rather than per node.
            tree.setSelectedNodes(tree.getSpotlightedNodes());
        } finally {
            this.treeViewer.setSuppressStateChanges(false);
        }

        this.treeViewer.getPanel().repaintAll();
        this.treeViewer.documentStateChanged2();
    }

    ////////////////////// METHODS FOR "DELETING"
    // NODES//////////////////////////

    public boolean hasHiddenNodes() {
        // True while the client data still holds a hide record, that is, until showHiddenNodes
        // clears them.
        return !this.clientData.getHiddenNodes().isEmpty();
    }

    /**
     * Returns {"V":"1","status":...}. Status is "NOSEL" for an empty selection and "ROOTSEL" when
     * the root is selected, and in both cases nothing is hidden. On "OK" the result adds the
     * resolved keys of the hidden nodes and their descendants with their count.
     */
    public String hideSelectedNodes() {
        StarTree tree = this.treeViewer.getStarTree();
        StdGraphDataModel model = (StdGraphDataModel) this.treeViewer
                .getTreeModel();

        Set<StdGraphDataNode> hiddenReferences = new HashSet<StdGraphDataNode>();
        String status = "OK";
        
        if (!tree.getSelectedNodes().hasMoreElements()) {
            status = "NOSEL";
        }
        else if (tree.isSelected(model.getRoot())) {
            status = "ROOTSEL";
        }
        else {
            // The selection is copied into a list first, so the walk does not depend on the live
            // selection while nodes are being detached.
            List<Object> selNodes = new LinkedList<Object>();
            Enumeration sel = tree.getSelectedNodes();
            while (sel.hasMoreElements()) {
                selNodes.add(sel.nextElement());
            }

            StdGraphDataNode node = null;
            Iterator selIter = selNodes.iterator();
            try {
                this.treeViewer.setSuppressStateChanges(true);
                while (selIter.hasNext()) {
                    node = (StdGraphDataNode) selIter.next();
                    CiteNode citeNode = (CiteNode) node;
                    String docId = citeNode.getKey();

                    // Descendants are gathered for the reply only; the tree itself loses just the
                    // link from each parent to the selected node.
                    hiddenReferences.add(node);
                    hiddenReferences.addAll(this.documentIndex.getDescendants(node));

                    int parentCnt = node.getParentCount();
                    Map<String, Integer> parentMap = new LinkedHashMap<String, Integer>(
                            parentCnt);
                    // Walking the parents from the last index down keeps each lower index pointing
                    // at the same parent if removal shortens the node's parent list.
                    for (int i = parentCnt - 1; i >= 0; i--) {
                        StdGraphDataNode parent = (StdGraphDataNode) node.getParentAt(i);

                        // Put the node's info in the hidden map
                        String parentDocId = ((CiteNode) parent.getNodeData()).getKey();
                        // The child's position is read before it is removed, so it can be
                        // reinserted at the same place. For example, B as third child of A is
                        // stored as {"B":{"A":2}}.
                        int index = this.documentIndex.getDataModel().getIndexOfChild(parent,
                                node);
                        parentMap.put(parentDocId, index);

                        parent.remove(node);
                    }

                    this.clientData.getHiddenNodes().put(docId, parentMap);
                    // Each hidden node marks the client data dirty so the page's save cycle picks
                    // up the new hide record.
                    this.clientData.setDirty(true);
                }

                StdGraphDataNode root = (StdGraphDataNode) model.getRoot();
                // A single structure-changed event from the root follows all removals, instead of
                // one per node.
                model.nodeStructureChanged(root);

                tree.clearSelection();
            } catch (Exception ex) {
                // A failure mid-loop is only printed; nodes already detached stay hidden and keep
                // their records.
                ex.printStackTrace();
            } finally {
                this.treeViewer.setSuppressStateChanges(false);
            }

            tree.clearSelection();
            this.treeViewer.getPanel().repaintAll();
        }
        
        try {
            JSONStringer writer = new JSONStringer();
            writer.object();
            writer.key("V").value("1");
            writer.key("status").value(status);
            // The docs list comes from a HashSet, so its order is not fixed, and count includes
            // only resolved nodes.
            if (hiddenReferences.size()>0) {
                int count = 0;
                writer.key("docs").array();
                for (StdGraphDataNode node : hiddenReferences) {
                    CiteNode citeNode = (CiteNode) node.getNodeData();
                    if (!citeNode.isResolved())
                        continue;
                    writer.value(citeNode.getKey());
                    count++;
                }
                writer.endArray();
                writer.key("count").value(count);
            }
            writer.endObject();
            return writer.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    public void showHiddenNodes() {
        if (!hasHiddenNodes()) {
            return;
        }

        StdGraphDataModel model = (StdGraphDataModel) this.treeViewer
                .getTreeModel();
        try {
            this.treeViewer.setSuppressStateChanges(true);

            // Reattach in the reverse order of hiding.

            LinkedList<String> hiddenTreeNodes = new LinkedList<String>(
                    this.clientData.getHiddenNodes().keySet());

            // Outer keys are hidden nodes and inner keys are their former parents, both walked
            // from last to first. For example, if B (index 1 of A) is hidden before C (then index
            // 1 of A, originally 2), restoring C at 1 and then B at 1 gives A the children B, C
            // again.
            for (ListIterator iterator = hiddenTreeNodes.listIterator(hiddenTreeNodes.size()); iterator.hasPrevious();) {
                String hiddenNodeId = (String) iterator.previous();
                StdGraphDataNode parent = (StdGraphDataNode) this.documentIndex.findNodeById(hiddenNodeId);

                @SuppressWarnings({ "unchecked", "rawtypes" })
                Map<String, Integer> hiddenChildMap = (Map) this.clientData.getHiddenNodes().get(hiddenNodeId);

                LinkedList<String> hiddenChildren = new LinkedList<String>(
                        hiddenChildMap.keySet());
                for (ListIterator childIter = hiddenChildren.listIterator(hiddenChildren.size()); childIter.hasPrevious();) {
                    String childDocId = (String) childIter.previous();
                    StdGraphDataNode node = (StdGraphDataNode) this.documentIndex.findNodeById(childDocId);

                    int index = ((Integer) hiddenChildMap.get(childDocId)).intValue();
                    // insertLink is called on the former parent's node with the hidden node and
                    // the saved index.
                    node.insertLink(parent, index, 0);
                    model.nodeStructureChanged(node);
                }
            }

            // After every record is replayed the hide records are dropped and the data marked
            // dirty, since the restored tree now differs from the saved state.
            this.clientData.getHiddenNodes().clear();
            this.clientData.setDirty(true);

            // Reapply the node ordering
            String source = this.clientData.getSource();
            if (source != null) {
                this.treeController.orderNodes(source);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            this.treeViewer.setSuppressStateChanges(false);
            this.treeViewer.getPanel().repaintAll();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////

    public void selectDocuments(String docIdVector) {
        // Expects {"V":"1","docids":["a","b"]}; another version is logged and ignored, and
        // malformed JSON is printed.
        try {
            System.out.println("selectDocuments(" + docIdVector + ")");
            JSONObject result = new JSONObject(docIdVector);
            String version = result.getString("V");

            if (version.equals("1")) {
                JSONArray children = result.getJSONArray("docids");
                int cnt = children.length();
                List docIds = new ArrayList(cnt);
                for (int i = 0; i < cnt; i++) {
                    docIds.add(children.get(i));
                }

                // An empty id list leaves the current selection untouched.
                if (docIds.size() > 0) {
                    this.treeController.selectDocuments(docIds);
                }
                return;
            }
            System.out
                    .println("Unrecognized JSON version: selectDocuments(" + docIdVector + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private GlassPane glassPane = null;

    /**
     * Hiding the glass pane lets input reach the tree again; before init creates the pane this
     * does nothing.
     */
    @Override
    public void enable() {
        System.out.println("StarTreeApplet.enable() called");
        if (this.glassPane != null) {
            this.glassPane.setVisible(false);
            this.treeViewer.getPanel().repaintAll();
        }
    }

    public void disable(String colorRGB) {
        System.out.println("StarTreeApplet.disable('" + colorRGB +"') called");
        if (this.glassPane != null) {
            try {
                // Color.decode accepts forms such as "#FF0000" or "0xFF0000". That colour becomes
                // a red overlay with alpha 128, about half transparent, which covers the tree and
                // takes its input.
                Color color = Color.decode(colorRGB);
                this.glassPane.setBackground(new Color(
                		color.getRed(),
                		color.getGreen(),
                		color.getBlue(),
                		128));
                this.glassPane.setVisible(true);
                return;
            }
            catch (NumberFormatException ex) {
                // An undecodable value leaves the pane as it was.
                System.out.println("Invalid value for colorRGB parameter: "+colorRGB
                        + "   CitationApplet cannot be disabled.");
                return;                
            }
        }
    }
}

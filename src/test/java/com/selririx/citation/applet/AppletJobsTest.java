package com.selririx.citation.applet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inxight.st.STLicenseException;
import com.inxight.st.StarTree;
import com.selririx.citation.applet.data.ColorPalette;
import com.selririx.citation.tree.CitationException;
import com.selririx.citation.tree.CiteNode;
import com.selririx.citation.tree.CitePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test a job of shared/JOBS.md, on the example page, behind the view's licence check. */
class AppletJobsTest {
    private static final String ROOT = "US5000001/PATENT/T3";
    private static final String D2 = "US5000002/PATENT/T3";
    private static final String D3 = "US5000003/PATENT/T3";
    private static final String D4 = "EP0100004/PATENT/A1";
    private static final String D6 = "US4000006/PATENT/T3";
    private static final String D9 = "US3000009/PATENT/T3";
    private static final String D10 = "JP2000010/PATENT/A";

    private final List<PageHarness> pages = new ArrayList<PageHarness>();

    @AfterEach
    void closePages() {
        pages.forEach(PageHarness::close);
    }

    private PageHarness page(String... params) throws Exception {
        PageHarness page = new PageHarness(params);
        pages.add(page);
        return page;
    }

    private PageHarness loaded() throws Exception {
        return page().load();
    }

    private static List<String> childKeys(CiteNode parent) {
        List<String> keys = new ArrayList<String>();
        for (Enumeration e = parent.children(); e.hasMoreElements();) {
            keys.add(((CiteNode) e.nextElement()).getKey());
        }
        return keys;
    }

    private static String rgb(CiteNode node) {
        return ColorPalette.formatColor(node.getNodeColor());
    }

    private static Color textColor(CiteNode node) throws Exception {
        return (Color) PageHarness.get(node, "textColor");
    }

    private static void select(PageHarness p, String... docIds) {
        p.applet.selectDocuments(new JSONObject().put("V", "1").put("docids", new JSONArray(docIds)).toString());
    }

    @Test
    void job00StartStopsAtTheLicenceCheckAfterLoadingTheBundle() throws Exception {
        for (String locale : new String[] {"en_US", "fr_FR"}) {
            PageHarness p = page("locale_info", locale);
            CitationException refused = assertThrows(CitationException.class, p.applet::init);
            assertInstanceOf(STLicenseException.class, refused.getCause());
            assertEquals("Citing documents", p.applet.bundle.getString("node.fwd"));
        }
    }

    @Test
    void job01LoadsTheTreeTheDataAndTheSavedState() throws Exception {
        PageHarness p = loaded();
        assertEquals("Untitled document", p.controller.getDefaultText());
        assertArrayEquals(new String[] {"number"}, p.controller.getNodeKeys());
        assertArrayEquals(new String[] {"title", "year", "country"}, p.controller.getFieldKeys());
        assertEquals("Cited by", ((FieldConfig) p.controller.getFieldInfo().get("cites")).getLabel());
        assertTrue(((FieldConfig) p.controller.getFieldInfo().get("cites")).numericSort);
        assertFalse(p.controller.getFieldInfo().containsKey("number"));

        assertEquals(ROOT, p.applet.getRootDocId());
        assertEquals("Citing documents", p.node("fwd").getText());
        assertEquals("Cited documents", p.node("back").getText());
        assertEquals("Gear train for a bicycle hub", p.node(D2).getText());
        assertEquals("Hub dynamo", p.node(D4).getText());
        assertEquals("US 5,000,013", p.node("US5000013/PATENT/T3").getText());
        assertEquals("Untitled document", p.node("DE2000011/PATENT/A1").getText());

        assertEquals(100, p.controller.getProgressBar().getValue());
        assertNull(p.controller.getProgressBar().getParent());
        assertTrue(p.page.scripts.indexOf("citationTreeReady()") < p.page.scripts.indexOf("citationDataLoaded()"));
        assertNull(p.applet.dataLoader);

        // saved state: D12 hidden, children ordered by the numeric "cites", rules and a node colour
        assertFalse(childKeys(p.node("back")).contains("US4000012/PATENT/T3"));
        assertEquals(List.of(D3, D2, D4, "US5000013/PATENT/T3", "F 2 more citing documents"), childKeys(p.node("fwd")));
        assertEquals("e41a1c", rgb(p.node(D2)));
        assertEquals("377eb8", rgb(p.node(D4)));
        assertEquals("00ff00", rgb(p.node(D3)));
        assertEquals("d9d9d9", rgb(p.node("DE3000008/PATENT/A1")));

        // no ui_config and an empty client data response: the tree and its data still load
        PageHarness bare = page("ui_config", null, "client.data.url", "clientdata.txt?offset=99&count=1").load();
        assertNull(bare.controller.getDefaultText());
        assertTrue(childKeys(bare.node("back")).contains("US4000012/PATENT/T3"));
        // a ui_config without node defaults still sets the fields and tooltips
        PageHarness noDefaults = page("ui_config", "{\"V\":\"1\",\"FLDS\":{\"title\":\"Title\"},\"TT\":[\"year\"]}").load();
        assertArrayEquals(new String[] {"year"}, noDefaults.controller.getFieldKeys());
        assertEquals("Title", ((FieldConfig) noDefaults.controller.getFieldInfo().get("title")).getLabel());
    }

    @Test
    void job01eLoadErrorsStopTheLoad() throws Exception {
        PageHarness noData = page("data.url", null).init();
        assertNull(noData.applet.dataLoader);
        assertNull(noData.applet.getClientData());

        PageHarness unreadable = page("data.url", "missing.stc");
        unreadable.init();
        assertArrayEquals(new String[] {"Citation tree load error", "The citation data could not be read."},
                PageHarness.dialog());
        assertNull(unreadable.applet.dataLoader);
        assertFalse(unreadable.page.scripts.contains("citationTreeReady()"));
    }

    @Test
    void job02TooOldAJavaIsReported() throws Exception {
        PageHarness p = page("jre.minimal.version", "99.0");
        CompletableFuture<String[]> dialog = CompletableFuture.supplyAsync(PageHarness::dialog);
        p.init();
        String[] shown = dialog.get();
        assertEquals("Unsupported Java version", shown[0]);
        assertTrue(shown[1].contains("The citation tree needs Java version 99.0"));
        assertEquals(List.of(p.page.server.base + "getjava.html _blank"), p.page.links);
        assertEquals(List.of("self.close();"), p.page.scripts);
        assertNull(p.applet.dataLoader);
    }

    @Test
    void job03ClientStateIsTheSavedStateAsJson() throws Exception {
        assertNull(page().applet.getClientData());
        PageHarness p = loaded();
        JSONObject state = new JSONObject(p.applet.getClientData());
        assertEquals("3", state.getString("V"));
        assertEquals("title", state.getString("T"));
        assertEquals("cites", state.getString("O"));
        assertEquals("country", state.getString("C"));
        assertTrue(state.getJSONArray("R").similar(new JSONArray("[{'v':'US','c':'e41a1c'},{'v':'EP','c':'377eb8'}]")));
        assertTrue(state.getJSONArray("cc").similar(new JSONArray("[{'d':'" + D3 + "','c':'00ff00'}]")));
        assertTrue(state.getJSONArray("HN").similar(new JSONArray("[{'d':'US4000012/PATENT/T3','P':[{'d':'back','I':4}]}]")));
        assertEquals("{\"V\":\"3\",\"T\":\"title\",\"O\":\"cites\",\"C\":\"country\"}", p.applet.getSettings());
    }

    @Test
    void job04SaveFlagFollowsChangesAndSaves() throws Exception {
        assertFalse(page("save_required", "true").applet.isSaveRequired());
        PageHarness p = loaded();
        assertFalse(p.applet.isSaveRequired());
        p.applet.doAutoOrder("year");
        assertTrue(p.applet.isSaveRequired());
        p.applet.saveCompleted();
        assertFalse(p.applet.isSaveRequired());
    }

    @Test
    void job05OneDocumentsState() throws Exception {
        PageHarness p = loaded();
        p.applet.setDocumentState(D2, true);
        assertTrue(new JSONObject("{'rgb':'e41a1c','chk':true,'dir':'f'}").similar(new JSONObject(p.applet.getDocumentState(D2))));
        p.applet.setDocumentState(D2, false);
        assertTrue(new JSONObject(p.applet.getDocumentState(D2)).similar(new JSONObject("{'rgb':'e41a1c','chk':false,'dir':'f'}")));
        assertNull(p.applet.getDocumentState("XX1/PATENT/T3"));
    }

    @Test
    void job06ColourTheSelection() throws Exception {
        PageHarness p = loaded();
        select(p, D2, "fwd");
        int told = p.count("documentStateChanged()");
        p.applet.setColor("#1b1b6b", "SELECTED");
        assertEquals("1b1b6b", rgb(p.node(D2)));
        assertEquals(Color.WHITE, textColor(p.node(D2)));
        assertEquals("e41a1c", rgb(p.node(ROOT)));
        assertEquals(told + 1, p.count("documentStateChanged()"));
        assertTrue(p.applet.getClientData().contains("{\"d\":\"" + D2 + "\",\"c\":\"1b1b6b\"}"));
    }

    @Test
    void job07SelectedDocumentsAndCount() throws Exception {
        PageHarness p = loaded();
        assertEquals("{\"V\":\"2\",\"docids\":[\"" + ROOT + "\"]}", p.applet.getSelectedDocuments());
        select(p, D2, "fwd");
        assertEquals("{\"V\":\"2\",\"docids\":[\"" + D2 + "\"]}", p.applet.getSelectedDocuments());
        assertEquals(2, p.applet.getSelectedNodeCount());
        select(p, "back");
        assertEquals("{\"V\":\"2\",\"docids\":[]}", p.applet.getSelectedDocuments());
        p.applet.deselectAll();
        assertEquals("", p.applet.getSelectedDocuments());
        assertEquals(0, p.applet.getSelectedNodeCount());
    }

    @Test
    void job08SelectedDocumentInfo() throws Exception {
        PageHarness p = loaded();
        select(p, D2);
        assertEquals("{\"V\":\"1\",\"docid\":\"" + D2 + "\",\"phantom\":false,"
                + "\"fields\":{\"title\":\"Gear train for a bicycle hub\",\"year\":\"1999\"}}",
                p.applet.getSelectedDocumentInfo("title,year"));
        select(p, D2, D10, "fwd");
        assertEquals("", p.applet.getSelectedDocumentInfo("title"));
        assertEquals("{\"V\":\"1\",\"docs\":[{\"docid\":\"" + D2 + "\",\"phantom\":false,\"fields\":{\"country\":\"US\"}},"
                + "{\"docid\":\"" + D10 + "\",\"phantom\":true,\"fields\":{\"country\":\"JP\"}}]}",
                p.applet.getSelectedDocumentsInfo("country"));
    }

    @Test
    void job09SelectReplacesTheSelectionAndTellsThePageOnce() throws Exception {
        PageHarness p = loaded();
        int told = p.count("documentStateChanged()");
        select(p, D2, "XX1/PATENT/T3", D4);
        StarTree tree = p.controller.getStarTree();
        assertEquals(Set.of(p.node(D2), p.node(D4)), Set.copyOf(Collections.list(tree.getSelectedNodes())));
        assertEquals(told + 1, p.count("documentStateChanged()"));
        p.applet.selectAll();
        assertEquals(18, p.applet.getSelectedNodeCount());
        p.applet.deselectAll();
        assertFalse(tree.getSelectedNodes().hasMoreElements());
    }

    @Test
    void job10AutoColourAndItsLegend() throws Exception {
        PageHarness p = loaded();
        p.applet.doAutoColor("country");
        assertEquals("{\"V\":\"3\",\"C\":\"country\",\"R\":[{\"v\":\"US\",\"N\":9,\"c\":\"e41a1c\"},"
                + "{\"v\":\"DE\",\"N\":2,\"c\":\"377eb8\"},{\"v\":\"EP\",\"N\":1,\"c\":\"4daf4a\"},"
                + "{\"v\":\"JP\",\"N\":1,\"c\":\"984ea3\"}]}", p.applet.getAutoColorLegend());
        assertEquals("377eb8", rgb(p.node("DE3000008/PATENT/A1")));
        assertEquals("e41a1c", rgb(p.node(D3)));
        assertFalse(p.applet.getClientData().contains("\"cc\""));
        p.applet.doAutoColor("no such field");
        assertEquals("{\"V\":\"3\",\"C\":\"no such field\"}", p.applet.getAutoColorLegend());
    }

    @Test
    void job11CustomizeTheLegend() throws Exception {
        PageHarness p = loaded();
        p.applet.cutomizeColorLegend("{\"V\":\"1\",\"R\":[{\"v\":\"EP\",\"c\":\"ffff33\"},{\"v\":\"XX\",\"c\":\"000000\"}]}");
        assertEquals("ffff33", rgb(p.node(D4)));
        assertEquals(Color.BLACK, textColor(p.node(D4)));
        assertTrue(p.applet.getClientData().contains("[{\"v\":\"US\",\"c\":\"e41a1c\"},{\"v\":\"EP\",\"c\":\"ffff33\"}]"));
        p.applet.cutomizeColorLegend("{\"V\":\"2\",\"R\":[{\"v\":\"EP\",\"c\":\"000000\"}]}");
        assertEquals("ffff33", rgb(p.node(D4)));
    }

    @Test
    void job12ResetColours() throws Exception {
        PageHarness p = loaded();
        p.applet.resetColors();
        assertEquals("d9d9d9", rgb(p.node(D2)));
        assertEquals("d9d9d9", rgb(p.node(D3)));
        JSONObject state = new JSONObject(p.applet.getClientData());
        assertTrue(state.isNull("C"));
        assertFalse(state.has("R") || state.has("cc"));
        assertEquals("{\"V\":\"3\",\"C\":null}", p.applet.getAutoColorLegend());
    }

    @Test
    void job13AutoOrder() throws Exception {
        PageHarness p = loaded();
        p.applet.doAutoOrder("title");
        assertEquals(List.of(D2, D4, D3, "US5000013/PATENT/T3", "F 2 more citing documents"), childKeys(p.node("fwd")));
        p.applet.doAutoOrder("cites");
        assertEquals(List.of(D3, D2, D4, "US5000013/PATENT/T3", "F 2 more citing documents"), childKeys(p.node("fwd")));
    }

    @Test
    void job14NodeText() throws Exception {
        PageHarness p = loaded();
        p.applet.setNodeText("cites");
        assertEquals("12", p.node(D2).getText());
        assertEquals("US 5,000,013", p.node("US5000013/PATENT/T3").getText());
        assertEquals("Untitled document", p.node("DE2000011/PATENT/A1").getText());
        assertEquals("Citing documents", p.node("fwd").getText());
    }

    @Test
    void job15Spotlight() throws Exception {
        PageHarness p = loaded();
        p.applet.spotlightNodes(" hub ", false);
        assertEquals(5, p.applet.getSpotlightedNodeCount());
        select(p, D2, D3);
        p.applet.spotlightNodes("HUB", true);
        assertEquals(1, p.applet.getSpotlightedNodeCount());
        int told = p.count("documentStateChanged()");
        p.applet.selectSpotlightedNodes();
        assertEquals("{\"V\":\"2\",\"docids\":[\"" + D2 + "\"]}", p.applet.getSelectedDocuments());
        assertEquals(told + 1, p.count("documentStateChanged()"));
        p.applet.spotlightNodes("  ", false);
        assertEquals(0, p.applet.getSpotlightedNodeCount());
    }

    @Test
    void job16HideAndShow() throws Exception {
        PageHarness p = loaded();
        assertEquals("{\"V\":\"1\",\"status\":\"ROOTSEL\"}", p.applet.hideSelectedNodes());
        p.applet.deselectAll();
        assertEquals("{\"V\":\"1\",\"status\":\"NOSEL\"}", p.applet.hideSelectedNodes());

        select(p, D6, D9);
        JSONObject hidden = new JSONObject(p.applet.hideSelectedNodes());
        assertEquals("OK", hidden.getString("status"));
        assertEquals(2, hidden.getInt("count"));
        assertEquals(Set.of(D6, D9), new TreeSet<Object>(hidden.getJSONArray("docs").toList()));
        assertFalse(childKeys(p.node("back")).contains(D6));
        assertEquals(List.of(), childKeys(p.node("US4000007/PATENT/T3")));
        assertTrue(p.applet.hasHiddenNodes());

        p.applet.showHiddenNodes();
        assertFalse(p.applet.hasHiddenNodes());
        assertEquals(List.of(D10, "US4000012/PATENT/T3", "US4000007/PATENT/T3", D6, "DE3000008/PATENT/A1",
                "B 3 more cited documents"), childKeys(p.node("back")));
        assertEquals(List.of(D9), childKeys(p.node(D6)));
        assertEquals(List.of(D9), childKeys(p.node("US4000007/PATENT/T3")));
    }

    @Test
    void job17ZoomAndCentre() throws Exception {
        PageHarness p = loaded();
        StarTree tree = p.controller.getStarTree();
        p.applet.zoomIn();
        assertEquals(2.0, tree.getStretchFactor());
        p.applet.zoomOut();
        p.applet.zoomOut();
        assertEquals(0.5, tree.getStretchFactor());
        CitePanel panel = p.controller.getPanel();
        p.applet.centerMap();
        assertEquals(panel.getHeight() / 2, panel.getNodeBounds(p.node(ROOT)).getCenterY(), 1);
        assertEquals(0.5, tree.getStretchFactor());
    }

    @Test
    void job18PictureUpload() throws Exception {
        PageHarness p = loaded();
        assertEquals("1", p.applet.saveImageToServer());
        byte[] png = p.page.server.uploads.get(0);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        p.page.params.setProperty("upload.image.url", "tree.stc");
        assertNull(p.applet.saveImageToServer());
    }

    @Test
    void job19DisableBlocksTheMouseUntilEnabled() throws Exception {
        PageHarness p = loaded();
        Component glass = p.applet.getGlassPane();
        p.applet.disable("red");
        assertFalse(glass.isVisible());
        p.applet.disable("#ff0000");
        assertTrue(glass.isVisible());
        assertEquals(new Color(255, 0, 0, 128), glass.getBackground());
        p.click(p.applet, p.node(D4), 1);
        assertEquals("{\"V\":\"2\",\"docids\":[\"" + ROOT + "\"]}", p.applet.getSelectedDocuments());
        p.applet.enable();
        assertFalse(glass.isVisible());
        p.click(p.applet, p.node(D4), 1);
        assertEquals("{\"V\":\"2\",\"docids\":[\"" + D4 + "\"]}", p.applet.getSelectedDocuments());
    }

    @Test
    void job20MouseInTheView() throws Exception {
        PageHarness p = loaded();
        CitePanel panel = p.controller.getPanel();
        p.mouse(panel, MouseEvent.MOUSE_ENTERED, p.node(D4), 0);
        int told = p.count("documentStateChanged()");
        p.click(panel, p.node(D4), 1);
        assertEquals(told + 1, p.count("documentStateChanged()"));
        assertEquals("{\"V\":\"2\",\"docids\":[\"" + D4 + "\"]}", p.applet.getSelectedDocuments());
        p.click(panel, p.node(D2), 2);
        p.click(panel, p.node("F 2 more citing documents"), 2);
        p.mouse(panel, MouseEvent.MOUSE_MOVED, p.node(D4), 0);
        assertEquals("<html><table><tr><td><b>Title</b>: </td><td>Hub&#32;dynamo</td></tr>"
                + "<tr><td><b>Year</b>: </td><td>2003</td></tr><tr><td><b>Country</b>: </td><td>EP</td></tr>"
                + "</table></html>", panel.getToolTipText());
        p.mouse(panel, MouseEvent.MOUSE_MOVED, p.node("fwd"), 0);
        assertNull(panel.getToolTipText());
        p.mouse(panel, MouseEvent.MOUSE_EXITED, p.node(D4), 0);
        List<String> scripts = p.page.scripts;
        assertEquals(List.of("displayRecordView('" + D2 + "')", "mouseExitedApplet()"),
                scripts.subList(scripts.size() - 2, scripts.size()));
        assertTrue(scripts.contains("mouseEnteredApplet()"));
    }

    @Test
    void job21StopCancelsTheLoad() throws Exception {
        PageHarness p = page().init();
        p.applet.stop();
        Thread.sleep(1500);
        assertFalse(p.page.scripts.contains("citationTreeReady()"));
        int selected = p.applet.getSelectedNodeCount();
        p.click(p.controller.getPanel(), p.applet.documentIndex.getRootNode(), 1);
        p.click(p.controller.getPanel(), p.node("fwd"), 1);
        assertEquals(selected, p.applet.getSelectedNodeCount());
    }
}

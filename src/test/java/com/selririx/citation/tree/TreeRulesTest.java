/*
 * Checks how CiteNodeJsonHelper reads node states by version, how CiteDataModel keys and directs
 * text-only pseudo nodes, and how CiteController compares Java versions.
 */
package com.selririx.citation.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TreeRulesTest {
    /**
     * Builds a node with the given text, then loads the state on top of it; with a null state the
     * text serves as the key.
     */
    private static CiteNode node(String text, String state) {
        CiteNode node = new CiteNode();
        node.setText(text);
        CiteNodeJsonHelper.loadCiteNode(state, node);
        return node;
    }

    @Test
    void nodeStatesAreReadByVersion() {
        CiteNode v1 = node("a", "{'V':'1','i':'US1','d':'f'}");
        assertEquals("US1/PATENT/T3", v1.getKey());
        assertEquals("f", v1.getDirection());
        assertTrue(v1.isResolved());
        // Version 2 keeps the id as the key and ignores p; only version 3 turns p into the flag.
        assertEquals("US1", node("a", "{'V':'2','i':'US1','d':'b','p':true}").getKey());
        assertFalse(node("a", "{'V':'2','i':'US1','d':'b','p':true}").isFlagged());
        assertTrue(node("a", "{'V':'3','i':'US1','d':'b','p':true}").isFlagged());

        CiteNode text = node("F more", null);
        assertEquals("F more", text.getKey());
        assertFalse(text.isResolved());
        // Loading an unknown version over a node leaves its key as it was.
        CiteNodeJsonHelper.loadCiteNode("{'V':'9','i':'US2','d':'f'}", v1);
        assertEquals("US1/PATENT/T3", v1.getKey());
    }

    @Test
    void pseudoNodesTakeTheirKeyAndDirectionFromTheirText() {
        CiteDataModel model = new CiteDataModel();
        CiteNode root = (CiteNode) model.getRootNode();
        root.setText("root");
        CiteNodeJsonHelper.loadCiteNode("{'V':'2','i':'R1','d':'r'}", root);
        CiteNode more = node("F 3 more", null);
        CiteNode unknownF = node("U unknown", null);
        CiteNode older = node("B older", null);
        CiteNode unknown = node("U unknown", null);
        root.insertLink(more, 0, 0);
        more.insertLink(unknownF, 0, 0);
        root.insertLink(older, 1, 0);
        root.insertLink(unknown, 2, 0);

        // The count stays 1 with four pseudo nodes inserted, so they are not counted.
        assertEquals(1, model.getNodeCount());
        assertSame(root, model.findNodeById("R1"));
        // The same text "U unknown" gets the id Unknown-F and direction f below the "F 3 more"
        // node, but plain Unknown directly below root; "B older" gets direction b.
        assertSame(unknownF, model.findNodeById("Unknown-F"));
        assertEquals("f", unknownF.getDirection());
        assertEquals("b", older.getDirection());
        assertSame(unknown, model.findNodeById("Unknown"));
        assertSame(more, model.findNodeById("F 3 more"));
    }

    @Test
    void javaVersionsCompareByTheirParts() {
        String running = System.getProperty("java.version");
        try {
            System.setProperty("java.version", "1.6.0_7");
            // The running version 1.6.0_7 passes for itself and for older requirements; 1.6.0_10
            // fails, so the last part compares as the number 10, not as text.
            CiteController.checkJavaVersion("1.6.0_7");
            CiteController.checkJavaVersion("1.5");
            CiteController.checkJavaVersion("1.6.0_6");
            assertThrows(CitationException.class, () -> CiteController.checkJavaVersion("1.6.0_10"));
            System.setProperty("java.version", "1.7.0");
            CiteController.checkJavaVersion("1.6.0_10");
            // 1.7.1 is newer than the running 1.7.0, so it fails.
            assertThrows(CitationException.class, () -> CiteController.checkJavaVersion("1.7.1"));
        } finally {
            // Restores the real property so later tests see the running Java.
            System.setProperty("java.version", running);
        }
    }
}

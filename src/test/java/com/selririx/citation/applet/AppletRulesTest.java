package com.selririx.citation.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selririx.citation.bibdata.IdentityConverter;
import com.selririx.citation.tree.CiteNode;

import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AppletRulesTest {
    private static CiteNode document(String... fieldAndValue) {
        CiteNode node = new CiteNode();
        node.setText("label");
        node.setDetails("US1/PATENT/T3", false, "f");
        node.setAttributes(fieldAndValue.length == 0 ? Map.of() : Map.of(fieldAndValue[0], fieldAndValue[1]));
        return node;
    }

    @Test
    void docIdsGetTheirMissingParts() {
        assertEquals("US1/PATENT/T3", DocIdNormalizer.normalizeDocId("US1"));
        assertEquals("US1/PATENT/T3", DocIdNormalizer.normalizeDocId("US1//"));
        assertEquals("EP2/APPL/T3", DocIdNormalizer.normalizeDocId("EP2/APPL"));
        assertEquals("EP2/PATENT/A1", DocIdNormalizer.normalizeDocId("EP2//A1"));
        assertEquals("JP3/X/A", DocIdNormalizer.normalizeDocId("JP3/X/A"));
    }

    @Test
    void nodesCompareByNumbersStringsAndMissingValues() {
        NodeComparator numeric = new NodeComparator("n", true, new IdentityConverter());
        NodeComparator text = new NodeComparator("n", false, new IdentityConverter());
        assertTrue(numeric.compare(document("n", "9"), document("n", "10")) < 0);
        assertTrue(text.compare(document("n", "9"), document("n", "10")) > 0);
        assertTrue(numeric.compare(document("n", "x"), document("n", "10")) > 0);
        assertEquals(0, numeric.compare(document("n", "x"), document("n", "y")));
        assertTrue(text.compare(document(), document("n", "a")) > 0);
        assertTrue(text.compare(document("n", "a"), document()) < 0);
        assertEquals(0, text.compare(document(), document()));
        CiteNode unresolved = document("n", "a");
        unresolved.setTextOnly("text");
        assertTrue(text.compare(unresolved, document("n", "b")) > 0);
    }

    @Test
    void nodeTextFallsBackThroughTheFields() {
        NodeTextSetter setter = new NodeTextSetter();
        setter.setFieldNames(new String[] {"title", "number"});
        setter.setDefaultText("Untitled");
        CiteNode titled = document("title", "A title");
        CiteNode numbered = document("number", "No 1");
        CiteNode bare = document();
        CiteNode unresolved = document("title", "A title");
        unresolved.setTextOnly("F more");
        for (CiteNode node : new CiteNode[] {titled, numbered, bare, unresolved}) {
            setter.applyText(node);
        }
        assertEquals("A title", titled.getText());
        assertEquals("No 1", numbered.getText());
        assertEquals("Untitled", bare.getText());
        assertEquals("label", unresolved.getText());

        setter.setDefaultText(null);
        CiteNode noDefault = document();
        setter.applyText(noDefault);
        assertEquals("label", noDefault.getText());
    }

    @Test
    void bibUrlsAskForOneBatch() throws Exception {
        BibDataLoader loader = new BibDataLoader(null, null, null, null);
        loader.setBibDataUrl(new URL("http://localhost/bib.txt"));
        assertEquals("http://localhost/bib.txt?offset=200&count=100", loader.buildBibUrl(200, 100).toString());
        loader.setBibDataUrl(new URL("http://localhost/bib?doc=1"));
        assertEquals("http://localhost/bib?doc=1&offset=0&count=100", loader.buildBibUrl(0, 100).toString());
        URL file = new URL("file:/tmp/bib.txt");
        loader.setBibDataUrl(file);
        assertEquals(file, loader.buildBibUrl(100, 100));
    }
}

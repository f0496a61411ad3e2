/*
 * Checks the applet's data rules: reading and writing ClientData through ClientDataJson, counting
 * hits with HitCounter, and parsing, formatting and picking colours with ColorPalette. The read
 * helper seeds each model first, so each version's test can tell which fields a read replaces and
 * which it leaves alone.
 */
package com.selririx.citation.applet.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataRulesTest {
    /**
     * Seeds "old title" and the hidden node "kept" with parent count 1, so an assertion on either
     * shows whether that version's read left the field alone.
     */
    private static ClientData read(String json) {
        ClientData model = new ClientData();
        model.setTitle("old title");
        model.getHiddenNodes().put("kept", Map.of("parent", 1));
        new ClientDataJson(model).fromJson(json);
        return model;
    }

    @Test
    void clientDataVersionsAreRead() {
        // Version 1 fills title, source, caption, rules and node colours; the rule colour 'ff0000'
        // becomes a red fill with white text, and a node colour may carry a leading '#'.
        ClientData v1 = read("{'V':'1','T':'title','O':'year','C':'country','R':[{'v':'US','c':'ff0000'}],"
                + "'cc':[{'d':'X1','c':'#00ff00'}],'HN':[{'d':'C1','P':['P1']}]}");
        assertEquals("title", v1.getTitle());
        assertEquals("year", v1.getSource());
        assertEquals("country", v1.getCaption());
        assertEquals("US", v1.getRules()[0].getValue());
        assertEquals(Color.RED, v1.getRules()[0].getColors().getFill());
        assertEquals(Color.WHITE, v1.getRules()[0].getColors().getText());
        assertEquals(Color.GREEN, v1.getNodeColor("X1"));
        // The version-1 HN list is not read: the seeded hidden nodes survive, and the read leaves
        // the model not dirty.
        assertEquals(Map.of("kept", Map.of("parent", 1)), v1.getHiddenNodes());
        assertFalse(v1.isDirty());

        // Version 2 replaces the hidden nodes, dropping "kept", and gives each listed parent the
        // count 0.
        assertEquals(Map.of("C1", Map.of("P1", 0, "P2", 0)),
                read("{'V':'2','HN':[{'d':'C1','P':['P1','P2']}]}").getHiddenNodes());

        // In version 3 a null title keeps the old one, a missing R leaves the rules null, and each
        // parent is an object with its own count under I.
        ClientData v3 = read("{'V':'3','T':null,'HN':[{'d':'C1','P':[{'d':'P1','I':2},{'d':'P2','I':0}]}]}");
        assertEquals("old title", v3.getTitle());
        assertNull(v3.getRules());
        assertEquals(Map.of("C1", Map.of("P1", 2, "P2", 0)), v3.getHiddenNodes());

        // An unknown version changes nothing.
        ClientData unknown = read("{'V':'4','T':'new title'}");
        assertEquals("old title", unknown.getTitle());
        assertEquals(1, unknown.getHiddenNodes().size());
    }

    @Test
    void clientDataWrittenIsReadBack() {
        ClientData model = new ClientData();
        model.setTitle("title");
        model.setSource("year");
        model.setCaption("country");
        model.setRules(ClientDataJson.parseRules("{'V':'1','R':[{'v':'US','c':'0000ff'},{'v':'EP','c':'ffffff'}]}"));
        model.putNodeColor("X1", new Color(0x00ff00));
        Map<String, Integer> parents = new LinkedHashMap<String, Integer>();
        parents.put("P2", 3);
        parents.put("P1", 0);
        model.getHiddenNodes().put("C1", parents);

        ClientData copy = new ClientData();
        // Round trip through toJsonWithHidden: the parents of C1 come back in their written order,
        // P2 then P1, with their counts.
        new ClientDataJson(copy).fromJson(new ClientDataJson(model).toJsonWithHidden());
        assertEquals("title", copy.getTitle());
        assertEquals("year", copy.getSource());
        assertEquals("country", copy.getCaption());
        assertEquals(Color.BLUE, copy.getRules()[0].getColors().getFill());
        assertEquals(Color.BLACK, copy.getRules()[1].getColors().getText());
        assertEquals(new Color(0x00ff00), copy.getNodeColor("X1"));
        assertEquals(Arrays.asList("P2", "P1"), Arrays.asList(((Map<?, ?>) copy.getHiddenNodes().get("C1")).keySet().toArray()));
        assertEquals(model.getHiddenNodes(), copy.getHiddenNodes());

        // Version 2 rules with an empty R list parse to null.
        assertNull(ClientDataJson.parseRules("{'V':'2','R':[]}"));
    }

    @Test
    void hitsAreCountedMostFirstThenByValue() {
        HitCounter counter = new HitCounter();
        // The empty string and null are not counted, leaving b and c at 2 hits and a at 1; the tie
        // between b and c is broken by value order.
        for (String value : new String[] {"b", "a", "c", "", null, "c", "b"}) {
            counter.record(value);
        }
        HitEntry[] top = counter.topEntries(10, false);
        assertArrayEquals(new String[] {"b", "c", "a"}, Arrays.stream(top).map(HitEntry::getKey).toArray());
        assertArrayEquals(new int[] {2, 2, 1}, Arrays.stream(top).mapToInt(HitEntry::getHits).toArray());
        assertFalse(counter.contains(""));
        // The first argument caps how many entries come back.
        assertEquals(2, counter.topEntries(2, false).length);
    }

    @Test
    void coloursAreParsedAndFormatted() {
        assertEquals(new Color(0x00ff00), ColorPalette.parseColor("00ff00"));
        // Six hex digits, in either case and with at most one leading '#', are accepted.
        assertEquals(new Color(0x1b1b6b), ColorPalette.parseColor("#1B1B6B"));
        // Formatting drops the alpha and writes lower-case hex.
        assertEquals("00ff00", ColorPalette.formatColor(new Color(0, 255, 0, 128)));
        assertEquals("000080", ColorPalette.formatColor(ColorPalette.parseColor("000080")));
        for (String bad : new String[] {null, "0f0", "zzzzzz", "-fffff", "##00ff00", "00ff00 "}) {
            assertNull(ColorPalette.parseColor(bad), bad);
        }
        // Yellow gets black text and dark navy 000080 gets white.
        assertEquals(Color.BLACK, ColorPalette.contrastColor(Color.YELLOW));
        assertEquals(Color.WHITE, ColorPalette.contrastColor(new Color(0x000080)));
        // Index 12 gives the same colour as index 0.
        assertEquals(ColorPalette.colorAt(0), ColorPalette.colorAt(12));
    }
}

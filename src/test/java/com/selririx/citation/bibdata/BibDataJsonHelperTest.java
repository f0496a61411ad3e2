/*
 * Checks that BibDataJsonHelper.fromJSON returns a record's key and copies its other fields into
 * the given map, according to the format version.
 */
package com.selririx.citation.bibdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BibDataJsonHelperTest {
    @Test
    void bibRecordsAreReadByVersion() {
        Map<Object, Object> fields = new HashMap<Object, Object>();
        // With no V, as with V 1, the id US1 becomes the key US1/PATENT/T3 and the remaining
        // fields go into the map.
        assertEquals("US1/PATENT/T3", BibDataJsonHelper.fromJSON("{'id':'US1','title':'A title','year':'1999'}", fields));
        assertEquals(Map.of("title", "A title", "year", "1999"), fields);

        fields.clear();
        assertEquals("US1/PATENT/T3", BibDataJsonHelper.fromJSON("{'V':'1','id':'US1'}", fields));
        assertTrue(fields.isEmpty());

        // Version 2 keeps the id as the key; version 3 and text that is not JSON give null and add
        // nothing to the map.
        assertEquals("EP2", BibDataJsonHelper.fromJSON("{'V':'2','id':'EP2','country':'EP'}", fields));
        assertEquals(Map.of("country", "EP"), fields);

        fields.clear();
        assertNull(BibDataJsonHelper.fromJSON("{'V':'3','id':'EP2','country':'EP'}", fields));
        assertNull(BibDataJsonHelper.fromJSON("not json", fields));
        assertTrue(fields.isEmpty());
    }
}

/*
 * Converts ClientData to and from compact JSON with one- or two-letter keys: V version, T title, O
 * source, C caption, R rules, cc node colours and HN hidden nodes. All three writers emit version
 * "3": toJson writes only the core fields, toJsonWithHidden writes everything, and toJsonSorted
 * writes the caption and rules ordered by hit counts. fromJson accepts versions "1" to "3" and
 * reads the hidden nodes in a different shape for each of the last two. Failures are printed and
 * swallowed rather than thrown.
 */
package com.selririx.citation.applet.data;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;
import org.json.JSONStringer;

import java.awt.Color;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClientDataJson {
    private ClientData model;

    public ClientDataJson(ClientData model) {
        this.model = model;
    }

    /**
     * readCore later skips any of these keys whose value is null or missing, so empty fields
     * round-trip as unset.
     */
    private void writeCore(JSONStringer jw) throws JSONException {
        jw.key("T").value(this.model.getTitle());
        jw.key("O").value(this.model.getSource());
        jw.key("C").value(this.model.getCaption());
    }

    /**
     * Writes version "3" with title, source and caption only. A JSONException yields "{}".
     */
    public final String toJson() {
        try {
            JSONStringer jw = new JSONStringer();
            jw.object();
            jw.key("V").value("3");
            this.writeCore(jw);
            jw.endObject();
            return jw.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return "{}";
        }
    }

    /**
     * Writes R in the model's own order; cc and HN are left out when their maps are empty, and an
     * HN entry looks like {"d":"child","P":[{"d":"parent","I":2}]}.
     */
    public final String toJsonWithHidden() {
        try {
            JSONStringer jw = new JSONStringer();
            jw.object();
            jw.key("V").value("3");
            this.writeCore(jw);
            this.writeRules(jw, null);
            if (!this.model.getNodeIds().isEmpty()) {
                jw.key("cc").array();

                // endObject sits in the loop update, so it closes each entry after its "d" and "c"
                // keys are written.
                for(Iterator iter = this.model.getNodeIds().iterator(); iter.hasNext(); jw.endObject()) {
                    String nodeId = (String)iter.next();
                    jw.object();
                    jw.key("d").value(nodeId);
                    jw.key("c").value(ColorPalette.formatColor(this.model.getNodeColor(nodeId)));
                }

                jw.endArray();
            }

            if (!this.model.getHiddenNodes().isEmpty()) {
                jw.key("HN").array();

                for(Iterator iter = this.model.getHiddenNodes().keySet().iterator(); iter.hasNext(); jw.endObject()) {
                    String nodeId = (String)iter.next();
                    jw.object();
                    jw.key("d").value(nodeId);
                    jw.key("P").array();
                    Map parents = (Map)this.model.getHiddenNodes().get(nodeId);
                    Iterator parentIter = parents.keySet().iterator();

                    while(parentIter.hasNext()) {
                        String parentId = (String)parentIter.next();
                        jw.object();
                        jw.key("d").value(parentId);
                        // The index is written as stored; maps loaded from version "2" hold 0 for
                        // every parent.
                        jw.key("I").value(parents.get(parentId));
                        jw.endObject();
                    }

                    jw.endArray();
                }

                jw.endArray();
            }

            jw.endObject();
            return jw.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return "{}";
        }
    }

    /**
     * Sorting a copy leaves the model's rule order untouched. With null hits the order is
     * kept and no "N" is written. Only the fill is stored, and readers rebuild the text colour.
     */
    private void writeRules(JSONStringer jw, HitCounter hits) throws JSONException {
        if (this.model.getRules() != null && this.model.getRules().length > 0) {
            ColorRule[] rules = new ColorRule[this.model.getRules().length];
            System.arraycopy(this.model.getRules(), 0, rules, 0, this.model.getRules().length);
            if (hits != null) {
                // RuleComparator needs every rule's value to be present in hits.
                Arrays.sort(rules, new RuleComparator(hits));
            }

            jw.key("R").array();
            for(int i = 0; i < rules.length; ++i) {
                ColorRule rule = rules[i];
                jw.object();
                jw.key("v").value(rule.getValue());
                // "N" is written only for values that have a hit entry.
                if (hits != null && hits.contains(rule.getValue())) {
                    jw.key("N").value(hits.getEntry(rule.getValue()).getHits());
                }

                jw.key("c").value(ColorPalette.formatColor(rule.getColors().getFill()));
                jw.endObject();
            }

            jw.endArray();
        }

    }

    /**
     * Leaves out title, source, node colours and hidden nodes; only the caption and the ordered
     * rules are written.
     */
    public final String toJsonSorted(HitCounter hits) {
        try {
            JSONStringer jw = new JSONStringer();
            jw.object();
            jw.key("V").value("3");
            jw.key("C").value(this.model.getCaption());
            this.writeRules(jw, hits);
            jw.endObject();
            return jw.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
            return "{}";
        }
    }

    public final void fromJson(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            // A missing "V" throws and is caught below, leaving the model unchanged.
            String version = jObj.getString("V");
            if (version.equals("1")) {
                this.readCore(jObj);
            } else if (version.equals("2")) {
                this.readCore(jObj);
                this.model.setHiddenNodes(loadFromJsonHiddenNodes_v2(jObj));
            } else {
                // An unknown version throws before readCore runs, so nothing is changed and the
                // dirty flag is left as it was.
                if (!version.equals("3")) {
                    throw new Exception("Unsupported version of clientData");
                }

                // Version "1" does not replace the hidden nodes, so any earlier map stays in
                // place.
                this.readCore(jObj);
                this.model.setHiddenNodes(loadFromJsonHiddenNodes_v3(jObj));
            }

            // readCore's setters set the dirty flag, so it is cleared here to mark the loaded
            // state as saved; if parsing fails partway, some fields are set and the flag stays
            // true.
            this.model.setDirty(false);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fields that are absent are kept, not cleared; "cc" entries are added to the existing colour
     * map, which is never emptied here.
     */
    private void readCore(JSONObject json) throws JSONException {
        if (!json.isNull("T")) {
            this.model.setTitle(json.getString("T"));
        }

        if (!json.isNull("O")) {
            this.model.setSource(json.getString("O"));
        }

        if (!json.isNull("C")) {
            this.model.setCaption(json.getString("C"));
        }

        ColorRule[] rules = readRules(json);
        if (rules != null) {
            this.model.setRules(rules);
        }

        if (!json.isNull("cc")) {
            JSONArray nodeColors = json.getJSONArray("cc");
            int len = nodeColors.length();

            for(int i = 0; i < len; ++i) {
                JSONObject entry = nodeColors.getJSONObject(i);
                String docId = entry.getString("d");
                // putNodeColor drops an entry whose id is empty or whose parsed colour is null.
                Color color = ColorPalette.parseColor(entry.getString("c"));
                System.out.println("*** ClientDataModel.loadFromJsonVersion1(docId): " + docId);
                this.model.putNodeColor(docId, color);
            }
        }
    }

    /**
     * Accepts only version "1"; any other version, bad JSON or a missing "V" prints the error and
     * returns null, as does a missing "R".
     */
    public static ColorRule[] parseRules(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            String version = jObj.getString("V");
            if (!version.equals("1")) {
                throw new Exception("Unsupported version of clientData");
            } else {
                return readRules(jObj);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A missing or null "R" returns null, so readCore keeps the old rules, while an empty array
     * returns a zero-length array that replaces them. Text colours are always rebuilt from the
     * fill.
     */
    private static ColorRule[] readRules(JSONObject json) throws JSONException {
        if (json.isNull("R")) {
            return null;
        }
        JSONArray rules = json.getJSONArray("R");
        int len = rules.length();
        ColorRule[] result = new ColorRule[len];

        for (int i = 0; i < len; ++i) {
            JSONObject rule = rules.getJSONObject(i);
            String value = rule.getString("v");
            Color fill = ColorPalette.parseColor(rule.getString("c"));
            Color text = ColorPalette.contrastColor(fill);
            ColorPair pair = new ColorPair();
            pair.setFill(fill);
            pair.setText(text);
            ColorRule r = new ColorRule();
            r.setValue(value);
            r.setColors(pair);
            result[i] = r;
        }

        return result;
    }

    /**
     * Version "2" lists parents as plain id strings, each given index 0; for example,
     * "P":["a","b"] gives {a=0, b=0}, and a repeated child id overwrites its earlier entry.
     */
    private static Map loadFromJsonHiddenNodes_v2(JSONObject json) throws JSONException {
        System.out.println("*** ENTER: ClientDataModel.loadFromJsonHiddenNodes_v2()");
        Map result = new LinkedHashMap();
        if (!json.isNull("HN")) {
            JSONArray hidden = json.getJSONArray("HN");
            int count = hidden.length();

            for(int i = 0; i < count; ++i) {
                JSONObject childData = hidden.getJSONObject(i);
                String childId = childData.getString("d");
                JSONArray parentData = childData.getJSONArray("P");
                int parentCount = parentData.length();
                Map parentInfo = new LinkedHashMap(parentCount);

                for(int j = 0; j < parentCount; ++j) {
                    parentInfo.put(parentData.getString(j), 0);
                }

                result.put(childId, parentInfo);
            }
        }

        System.out.println("*** EXIT: ClientDataModel.loadFromJsonHiddenNodes_v2()");
        return result;
    }

    /**
     * Version "3" parents are objects holding "d" and "I"; a numeric "I" of 3.7 becomes 3, and a
     * non-number goes through getDouble, which in org.json also parses numeric strings.
     */
    private static Map loadFromJsonHiddenNodes_v3(JSONObject json) throws JSONException {
        System.out.println("*** ENTER: ClientDataModel.loadFromJsonHiddenNodes_v3()");
        Map result = new LinkedHashMap();
        if (!json.isNull("HN")) {
            JSONArray hidden = json.getJSONArray("HN");
            int count = hidden.length();

            for(int i = 0; i < count; ++i) {
                JSONObject childData = hidden.getJSONObject(i);
                String childId = childData.getString("d");
                JSONArray parentData = childData.getJSONArray("P");
                int parentCount = parentData.length();
                Map parentInfo = new LinkedHashMap(parentCount);

                for(int j = 0; j < parentCount; ++j) {
                    JSONObject parentDatum = parentData.getJSONObject(j);
                    String parentId = parentDatum.getString("d");
                    Object idx = parentDatum.get("I");
                    int index;
                    if (idx instanceof Number) {
                        index = ((Number)idx).intValue();
                    } else {
                        index = (int)parentDatum.getDouble("I");
                    }

                    parentInfo.put(parentId, index);
                }

                result.put(childId, parentInfo);
            }
        }

        System.out.println("*** EXIT: ClientDataModel.loadFromJsonHiddenNodes_v3()");
        return result;
    }
}

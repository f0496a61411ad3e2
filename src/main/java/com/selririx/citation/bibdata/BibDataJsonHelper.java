package com.selririx.citation.bibdata;

import com.selririx.citation.applet.data.ColorPair;
import com.selririx.citation.applet.data.ColorPalette;
import com.selririx.citation.applet.DocIdNormalizer;

import org.json.JSONObject;
import org.json.JSONException;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;

public class BibDataJsonHelper {
    private int counter = 1;

    /**
     * Each call takes the next palette color; counter starts at 1 and advances after use.
     */
    public final ColorPair createScheme() {
        ColorPair colorPair = new ColorPair();
        Color fillColor = ColorPalette.colorAt(counter);
        Color textColor = ColorPalette.contrastColor(fillColor);
        colorPair.setFill(fillColor);
        colorPair.setText(textColor);
        counter++;
        return colorPair;
    }

    public static String fromJSON(String jsonString, Map dataMap) {
        String id = null;
        try {
            //assuming jsonString is a single JSON formatted String
            JSONObject jo = new JSONObject(jsonString);
            String version = "1";
            // A missing "V" key means version 1.
            if (jo.has("V")) {
                version = jo.getString("V");
            }

            if (version.equals("1")) {
                // Only version 1 ids are normalized.
                String docId = DocIdNormalizer.normalizeDocId(jo.getString("id"));
                populateMap(jo, dataMap);
                // Set only after the map is filled, so any failure returns null, possibly leaving
                // partial entries.
                id = docId;
            } else if (version.equals("2")) {
                String docId = jo.getString("id");
                populateMap(jo, dataMap);
                id = docId;
            } else {
                // Unsupported versions return null and leave the map unchanged.
                System.out.println("BibDataJSONHelper.fromJSON() - Unsupported version (" + version + ") found in JSON" + jsonString);
            }

        } catch (JSONException jpe) {
            jpe.printStackTrace();
        } catch (Throwable t) {
            // any other failure yields the id found so far
        }
        return id;
    }

    private static void populateMap(JSONObject jo, Map dataMap) throws JSONException {
        Iterator keys = jo.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = jo.getString(key);
            // "id" and "V" are handled by fromJSON, never stored.
            if (!(key.equals("id") || key.equals("V"))) {
                dataMap.put(key, value);
            }
        }
    }
}

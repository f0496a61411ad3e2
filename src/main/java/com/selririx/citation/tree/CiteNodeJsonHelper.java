/*
 * Fills a CiteNode from its JSON state string, with the fields read depending on the "V" version.
 * A null string turns the node's current text into its unresolved key. Versions 1 and 2 read "i"
 * and "d", and version 1 also normalizes the id. Version 3 also reads the flag "p", as in
 * {"V":"3","i":"x","d":"f","p":true}. Unknown versions and parse errors are printed and leave the
 * node unchanged.
 */
package com.selririx.citation.tree;

import org.json.JSONObject;
import org.json.JSONException;

import com.selririx.citation.applet.DocIdNormalizer;

final class CiteNodeJsonHelper {
    public static void loadCiteNode(String jsonState, CiteNode template) {
        if (jsonState == null) {
            template.setTextOnly(template.getText());
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonState);
            String version = json.getString("V");
            if (version.equals("1")) { 
                template.setDetails(DocIdNormalizer.normalizeDocId(json.getString("i")), false, json.getString("d"));
            } else if (version.equals("2")) {
                template.setDetails(json.getString("i"), false, json.getString("d"));
            } else if (version.equals("3")) {
                String key = json.getString("i");
                String direction = json.getString("d");
                template.setDetails(key, json.getBoolean("p"), direction);
            } else {
                System.out.println("CiteNodeJSONHelper.loadCiteNode() - Unsupported version ("
                    + version + ") found in JSON" + jsonState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads the applet's "ui_config" parameter as JSON and, when its "V" entry is "1", copies node
 * text defaults, field labels with their numeric-sort flags, and tooltip fields into the
 * controller. fetchConfigData parses the parameter, and configure dispatches on the version to
 * configure_v1, which does the copying. Settings are pushed into the controller as each section is
 * read, so a failure part way leaves the earlier sections applied.
 */
package com.selririx.citation.applet;

import com.selririx.citation.tree.CiteController;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the UI configuration from the JSON data in the "ui_config" applet parameter.
 */
public final class AppletConfigurator
{

    /**
     * Read configuration values from the applet's ui_config parameter.
     */
    public boolean configure(CiteController client)
    {
        // Any exception is only logged, and configure returns true whether or not configuration
        // succeeded. This includes the failure on a null configData when the parameter is missing
        // or not valid JSON.
        System.out.println("AppletConfigurator.configure() entered");
        JSONObject configData = fetchConfigData(client);
        try
        {
            // "V" must be present as a string-convertible value, otherwise getString throws and
            // the catch below logs it.
            String version = configData.getString("V");
            if ("1".equals(version))
            {
                configure_v1(configData, client);
            }
            else
            {
                System.out.println("Unsupported version of UI configuration data: " + configData.toString());
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception while reading UI configuration data: " + configData);
            e.printStackTrace();
        }

        System.out.println("AppletConfigurator.configure() exited");
        return true;
    }

    private static JSONObject fetchConfigData(CiteController client)
    {
        System.out.println("Fetching config data from applet parameter");
        StarTreeApplet applet = client.getApplet();
        // A missing parameter, an empty one, or one that fails to parse all lead to a null return.
        String jsonConfig = applet.getParameter("ui_config");
        JSONObject configObj = null;
        try
        {
            System.out.println("CONFIGDATA(param): " + jsonConfig);
            // A missing or empty parameter yields null rather than an empty object.
            if (jsonConfig != null && jsonConfig.length() > 0)
                configObj = new JSONObject(jsonConfig);
        }
        catch(JSONException jsoe)
        {
            System.out.println("Failed to create JSONObject from configuration data: " + jsonConfig);
            jsoe.printStackTrace();
        }
        return configObj;
    }

    private void configure_v1(JSONObject configData, CiteController client) throws Exception
    {
        System.out.println("ENTER AppletConfigurator.configure_v1()");
        // get default text information for nodes
        JSONObject ndObj = configData.optJSONObject("ND");
        System.out.println("NODE DEFAULTS: " + ndObj);        
        if (ndObj != null)
        {
            // When "ND" is present, "dt" is required: getString throws if it is missing and aborts
            // the remaining sections. "df" is optional.
            String defaultText = ndObj.getString("dt");
            System.out.println("DEFAULT TEXT: " + defaultText);
            client.setDefaultText(defaultText);
            if (ndObj.has("df"))
            {
                JSONArray defaultFields = ndObj.getJSONArray("df");
                System.out.println("DEFAULT TEXT FIELDS: " + defaultFields.toString());
                String[] nodeKeys = new String[defaultFields.length()];
                for (int ix = 0 ; ix < defaultFields.length(); ++ix)
                    nodeKeys[ix] = defaultFields.getString(ix);
                client.setNodeKeys(nodeKeys);
            }
        }
        // sort flags of fields
        JSONObject sortables = configData.optJSONObject("SRTS");
        // Holds the raw "SRTS" values keyed by field ID. Each value must be a Boolean for the cast
        // below to succeed.
        Map sortFields = new HashMap();
        if (sortables != null)
        {
            for (Iterator i = sortables.keys() ; i.hasNext(); )
            {
                String key = (String)i.next();
                sortFields.put(key, sortables.get(key));
            }
        }
        JSONObject fields = configData.optJSONObject("FLDS");
        Map fieldInfo = new HashMap();
        for (Iterator i = fields.keys() ; i.hasNext(); )
        {
            String key = (String)i.next();
            // A field whose value is JSON null gets no FieldConfig and so cannot be configured for
            // numeric sorting.
            String label = fields.optString(key, null);
            if (label != null)
            {
                FieldConfig finfo = new FieldConfig();
                finfo.label = label;
                finfo.numericSort = false;
                // For example, "SRTS":{"year":true} with "FLDS":{"year":"Year","title":"Title"}
                // yields year numericSort true and title false. A non-boolean SRTS value throws a
                // ClassCastException, so setFieldInfo is never reached.
                if (sortFields.containsKey(key))
                    finfo.numericSort = (Boolean)sortFields.get(key);
                fieldInfo.put(key, finfo);
            }
        }
        client.setFieldInfo(fieldInfo);
        // "TT" is required. It is read after setFieldInfo, so if it is missing, field info is
        // already set but the tooltip keys are not.
        JSONArray tooltipFields = configData.getJSONArray("TT");
        String[] tooltipArray = new String[tooltipFields.length()];
        for (int ix = 0 ; ix < tooltipFields.length() ; ++ix)
            tooltipArray[ix] = tooltipFields.getString(ix);
        client.setFieldKeys(tooltipArray);
        System.out.println("EXIT AppletConfigurator.configure_v1()");
    }

}

package com.selririx.citation.applet;

import com.inxight.st.NodeData2;
import com.inxight.st.StarTree;
import com.selririx.citation.applet.data.ClientData;
import com.selririx.citation.applet.data.ClientDataJson;
import com.selririx.citation.applet.data.ColorPair;
import com.selririx.citation.applet.data.ColorPalette;
import com.selririx.citation.applet.data.ColorRule;
import com.selririx.citation.applet.data.HitCounter;
import com.selririx.citation.applet.data.HitEntry;
import com.selririx.citation.bibdata.BibDataJsonHelper;
import com.selririx.citation.bibdata.IdentityConverter;
import com.selririx.citation.bibdata.StringConverter;
import com.selririx.citation.tree.CiteController;
import com.selririx.citation.tree.CiteNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs user actions on the tree's selected nodes. The controller, tree and facade fields must be set
 * before any method is called; they are never null-checked here.
 */
public final class ActionFacade {

	// FIELDS

	CiteController controller;  // host controller
	AppletTree tree;        // interface to tree data
	ClientData facade;          // client data for field and color settings


	public ActionFacade()
	{
	}


	/**
	 * Refresh field selection for list of document text.
	 */
	public final void refreshFieldColumns()
	{
	    // The facade title names the field tried first for node labels. The node keys follow as
	    // fallbacks, in their configured order.
	    String fieldId = facade.getTitle();

	    // apply field list to attribute label text
	    Iterator nodeIt = tree.selectedIterator();
	    NodeTextSetter setter = new NodeTextSetter();
        setter.setDefaultText(controller.getDefaultText());
        String[] defaultFields = controller.getNodeKeys();
        if (defaultFields != null)
        {
            // The title field goes in front of the defaults, e.g. title "TI" with keys ["AU","PY"]
            // gives ["TI","AU","PY"].
            String[] preferredFields = new String[defaultFields.length + 1];
            preferredFields[0] = fieldId;
            System.arraycopy(defaultFields, 0, preferredFields, 1, defaultFields.length);

            setter.setFieldNames(preferredFields);
            System.out.println("Field ID:" + fieldId);
            System.out.println("Default Fields:" + Arrays.toString(defaultFields));
            System.out.println("Preferred Fields:" + Arrays.toString(preferredFields));
        }
        else
        {
            String[] preferredFields = new String[1];
            preferredFields[0] = fieldId;
            setter.setFieldNames(preferredFields);
            System.out.println("Field ID:" + fieldId);
            System.out.println("Default Fields: null");
            System.out.println("Preferred Fields:" + Arrays.toString(preferredFields));
        }
        // The setter leaves unresolved nodes untouched, so their labels keep whatever text they
        // had.
        while(nodeIt.hasNext())
        {
            NodeData2 nd = (NodeData2)nodeIt.next();
            if (nd != null)
                setter.applyText(nd);
        }
	    controller.getPanel().repaintAll();
	}

	/**
	 * Count the selected values for a field.
	 * @param fieldName the field whose attribute values are to be counted
	 * @param vfilt a filter to apply to values
	 * @return the count results
	 */
	final HitCounter countValues(String fieldName, StringConverter vfilt)
	{
        // Only resolved nodes are counted. The raw attribute value, which may be absent, passes
        // through vfilt before counting.
        Iterator nodeIt = this.tree.selectedIterator();

        HitCounter hitc = new HitCounter();
        while(nodeIt.hasNext())
        {
            NodeData2 nd = (NodeData2)nodeIt.next();
            if (nd != null)
            {
                CiteNode cnode = (CiteNode)nd;
                if (cnode.isResolved())
                {
                    String value = cnode.getAttribute(fieldName);
                    value = vfilt.convert(value);
                    hitc.record(value);
                }
            }
        }
        return hitc;
    }

	/**
	 * Build color rules from the values of a field and apply them.
	 */
	public final void applyDataFilter(String fieldId)
	{
        HitCounter counter = countValues(fieldId, new IdentityConverter());
        // Values with zero hits are dropped below, so each rule matches at least one selected
        // node.
        HitEntry[] entries = counter.topEntries(10000, false);

        BibDataJsonHelper colorScheme = new BibDataJsonHelper();

        // one color rule per value that has hits
        List colorRules = new ArrayList();
        for (int i = 0 ; i < entries.length ; ++i)
        {
            HitEntry entry = entries[i];
            if (entry.getHits() > 0)
            {
                ColorRule rule = new ColorRule();
                rule.setValue(entry.getKey());
                // Each value gets its own scheme, so no two rules share a ColorPair instance.
                rule.setColors(colorScheme.createScheme());
                colorRules.add(rule);
            }
        }
        ColorRule[] rules = (ColorRule[])colorRules.toArray(new ColorRule[colorRules.size()]);

        facade.setRules(rules);
        // The old node colors are cleared before repainting, so colors from earlier rules do not
        // survive.
        facade.clearNodeColors();
        applyColorScheme();
	}

	/**
	 * Apply the default colors and color rules to the selected nodes.
	 */
	public final void applyColorScheme()
	{
        Iterator nodeIt = this.tree.selectedIterator();
        NodeColorizer spray = new NodeColorizer();
        ColorPair pair = new ColorPair();
        // Palette entry 0, with a contrasting text color, is the fallback for nodes that match no
        // rule.
        Color color = ColorPalette.colorAt(0);
        Color textColor = ColorPalette.contrastColor(color);
        pair.setFill(color);
        pair.setText(textColor);
        spray.setDefaultColors(pair);
        // With no rules set, every selected node gets the default pair. The caption names the
        // field whose value selects a rule.
        if (facade.getRules() != null)
        {
            spray.setColorRules(facade.getCaption(), facade.getRules());
        }
        while(nodeIt.hasNext())
        {
            NodeData2 nd = (NodeData2)nodeIt.next();
            if (nd != null)
                spray.colorNode(nd);
        }
        this.controller.getPanel().repaintAll();
        // The state-change notice is sent after the repaint, so listeners see the new colors.
        controller.documentStateChanged2();
	}

	/**
	 * Order children nodes by selected field data.
	 */
	public final void orderNodes(String fieldId)
	{
	    System.out.println("ActionFacade.orderNodes("+fieldId+")");
	    StringConverter converter = new IdentityConverter();
	    Map fieldInfo = controller.getFieldInfo();
	    boolean sortNumerically = false;
	    if (fieldInfo != null)
	    {
	        if (fieldInfo.containsKey(fieldId))
	        {
	            FieldConfig config = (FieldConfig)fieldInfo.get(fieldId);
	            // The numeric flag comes from the SRTS config. Fields not in the config, or with
	            // no field info at all, sort as plain strings.
	            sortNumerically = config.numericSort;
	        }
	    }
	    NodeComparator comparator = new NodeComparator(fieldId, sortNumerically, converter);
	    tree.sortNodes(comparator);
	}

	/**
	 * Apply a color coding rule.
	 */
	public final void applyHighlight(String rulesJson)
	{
        // decode JSON rules
	    ColorRule[] rules = ClientDataJson.parseRules(rulesJson);
        // The argument is parsed as JSON rule text. Nodes are recolored only when parsing gives
        // rules and the facade reports a change.
        if (rules != null)
        {
            if (facade.applyColorRules(rules))
                applyColorScheme();
        }		
	}

    /**
     * Select the documents with the given node IDs in the tree.
     * @param selectedIds the node IDs of selected documents
     */
    public final void selectDocuments(List selectedIds)
    {
        System.out.println("ActionFacade.selectDocuments("+selectedIds.size() + " docs)");
        StarTree btree = this.controller.getStarTree();
        try
        {
            // State-change events stay off while the selection is rebuilt, so a single
            // documentStateChanged2 is sent at the end.
            this.controller.setSuppressStateChanges(true);
            btree.clearSelection();
            for (Iterator i = selectedIds.iterator() ; i.hasNext() ; )
            {
                String id = (String)i.next();
                // IDs with no matching node are logged and skipped. The rest are still selected.
                Object actnode = tree.findNodeById(id);
                if (actnode != null)
                    btree.setSelectedItem(actnode);
                else
                    System.out.println("Failed to find node for id: " + id);
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            // This runs even when selection fails partway, so events are never left suppressed.
            this.controller.setSuppressStateChanges(false);
        }
        this.controller.getPanel().repaintAll();
        controller.documentStateChanged2();
    }
}

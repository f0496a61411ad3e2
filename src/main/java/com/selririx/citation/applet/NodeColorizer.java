package com.selririx.citation.applet;

import com.inxight.st.NodeData2;
import com.selririx.citation.applet.data.ColorPair;
import com.selririx.citation.applet.data.ColorRule;
import com.selririx.citation.tree.CiteNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets node colors from color rules keyed by the value of a field.
 */
public final class NodeColorizer
{

    private Map colorMap;               // field value -> colors
    private ColorPair defaultColors;    // default
    private String colorField;          // field whose value selects the colors


    public NodeColorizer()
    {
    }


    public final void setColorRules(String colorField, ColorRule[] rules)
    {
        this.colorField = colorField;
        this.colorMap = new HashMap();
        // With duplicate values, the later rule's colors win.
        for (ColorRule rule : rules)
            colorMap.put(rule.getValue(), rule.getColors());
    }


    public final void setDefaultColors(ColorPair pair)
    {
        this.defaultColors = pair;
    }


    public final void colorNode(NodeData2 nd)
    {
        CiteNode cnode = (CiteNode)nd;
        ColorPair pair = this.defaultColors;
        // Until setColorRules is called, only the default pair is applied.
        if (colorMap != null && cnode.hasAttribute(this.colorField))
        {
            String value = cnode.getAttribute(this.colorField);
            if (colorMap.containsKey(value))
                pair = (ColorPair)colorMap.get(value);
        }
        // With no matching rule and no default pair, the node's colors are left unchanged.
        if (pair != null)
        {
            nd.setNodeColor(pair.getFill());
            nd.setTextColor(pair.getText());
        }
    }

}

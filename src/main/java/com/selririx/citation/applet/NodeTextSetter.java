package com.selririx.citation.applet;

import com.inxight.st.NodeData2;
import com.selririx.citation.tree.CiteNode;

/**
 * Sets the label text of a resolved node from the first listed field it has,
 * or from the default text.
 */
public final class NodeTextSetter
{

    private String[] fieldNames;
    private String defaultText;


    public final void setFieldNames(String[] names)
    {
        this.fieldNames = names;
    }


    public final void setDefaultText(String text)
    {
        this.defaultText = text;
    }


    /**
     * Unresolved nodes are left unchanged. With no matching field, the label is the default text,
     * or unchanged if that is null.
     */
    public final void applyText(NodeData2 nd)
    {
        CiteNode cnode = (CiteNode)nd;
        if (!cnode.isResolved())
            return;
        if (fieldNames.length == 0 && defaultText != null)
            nd.setText(defaultText);
        for (String key : fieldNames)
        {
            if (cnode.hasAttribute(key))
            {
                String value = cnode.getAttribute(key);
                nd.setText(value);
                break;
            }
            else if (defaultText != null)
            {
                // a later matching field still overrides the default
                nd.setText(defaultText);
            }
        }
    }

}

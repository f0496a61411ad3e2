package com.selririx.citation.applet;

import com.inxight.st.NodeData2;
import com.selririx.citation.bibdata.StringConverter;
import com.selririx.citation.tree.CiteNode;

import java.util.Comparator;

/**
 * Allows comparison of NodeData2 based upon a single field.
 */
public final class NodeComparator
    implements Comparator
{

    private String field;
    private StringConverter valueFilter;
    private final boolean numeric;

    /**
     * Construct a new instance of the comparator.
     * @param field the field to compare by
     * @param bNumeric whether to compare the values as numbers
     * @param valueFilter a value converter
     */
    public NodeComparator(String field, boolean bNumeric, StringConverter valueFilter)
    {
        this.field = field;
        this.valueFilter = valueFilter;
        this.numeric = bNumeric;
    }


    /**
     * Compare two nodes by their field data.
     */
    public final int compare(Object o1, Object o2)
    {
        NodeData2 n1 = (NodeData2)o1;
        NodeData2 n2 = (NodeData2)o2;

        String field1 = this.getFieldValue(n1);
        String field2 = this.getFieldValue(n2);

        // Nodes with no value sort after those with one. Two missing values compare equal.
        if (field1 == null)
            return (field2 == null ? 0 : 1);
        else if (field2 == null)
            return -1;
        else if (this.numeric)
        {
            // Numeric mode orders "9" before "10". String order would put "10" first.
            return compareNumeric(field1, field2);
        }
        else
        {
            return field1.compareTo(field2);
        }
    }

    /**
     * Compare two strings using numeric value.
     * @param field1 a non-null string
     * @param field2 a non-null string
     */
    private static int compareNumeric(String field1, String field2)
    {
        // Values that do not parse sort last and tie with each other. Double.compareTo places NaN
        // after every number.
        Double num1 = null, num2 = null;
        try { num1 = Double.parseDouble(field1); } catch (Exception e) { num1 = null; }
        try { num2 = Double.parseDouble(field2); } catch (Exception e) { num2 = null; }
        if (num1 == null)
            return (num2 == null ? 0 : 1);
        else if (num2 == null)
            return -1;
        else
            return num1.compareTo(num2);
    }

    /**
     * Get the field text for a node.
     * A <code>null</code> value will be returned
     * if:
     * <ul>
     * <li>The node is unresolved.</li>
     * <li>The field does not appear in the node's attribute map.</li>
     * </ul>
     * @param nodeData a NodeData2 object expected to hold CiteNode
     * @return the field value (may be null)
     */
    private String getFieldValue(NodeData2 nodeData)
    {
        CiteNode cnode = (CiteNode)nodeData;
        if (cnode.isResolved() && cnode.hasAttribute(this.field))
            return this.valueFilter.convert(cnode.getAttribute(this.field));
        return null;
    }

}

/*
 * Star-tree panel that reports node actions to its controller. executeNode on a resolved node asks
 * the page to show that record, and a selection change reports a state change. feedbackNode on a
 * resolved node builds an HTML tooltip. The tooltip lists the node's attributes in the
 * controller's field-key order, labelled from the controller's field info, with values escaped.
 */
package com.selririx.citation.tree;

import com.inxight.st.Link;
import com.inxight.st.NodeData2;
import com.inxight.st.STPanel2;
import com.selririx.citation.applet.FieldConfig;
import com.selririx.citation.listener.CitationListener;

import java.util.MissingResourceException;

import javax.swing.JToolTip;

public final class CitePanel extends STPanel2 {
    private static final long serialVersionUID = 1332658874092719401L;
    private CitationListener listener;
    private CiteController controller; 

    public CitePanel(CiteController controller) {
        super();
        this.controller = controller; 
        // The controller serves twice: as listener for outgoing events and as the source of field
        // keys and labels.
        listener = controller;
    }

    public final void executeNode(Link link) {
        NodeData2 nd = (NodeData2)link.getLinkChild();
        CiteNode citeNode = (CiteNode)nd;
        // Activating an unresolved node does nothing.
        if (citeNode.resolved) {
            listener.displayRecordView2(citeNode.key);
        }
    }

    public final boolean feedbackNode(Link mouseLink) {
        if (mouseLink == null) {
            return false;
        }
        NodeData2 nd = (NodeData2)mouseLink.getLinkChild();
        if (nd == null) {
            return false;
        }
        CiteNode citeNode = (CiteNode)nd;
        // Returns false for a missing link, a missing node or an unresolved node, and true once
        // the tooltip text is set.
        if (!citeNode.resolved) {
            return false;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append("<table>");
        String[] fields = controller.getFieldKeys();
        for (String fieldKey : fields) {
            // A row is written only if the node has the attribute and its field has a
            // configuration with a label.
            if (citeNode.hasAttribute(fieldKey)) {
                String value = citeNode.getAttribute(fieldKey);
                // A MissingResourceException during this lookup skips the row instead of ending
                // the tooltip.
                try {
                    FieldConfig fieldInfo = (FieldConfig)controller.getFieldInfo().get(fieldKey);
                    if (fieldInfo != null && fieldInfo.getLabel() != null) {
                        sb.append("<tr>");
                        sb.append("<td>");
                        sb.append("<b>");
                        sb.append(fieldInfo.getLabel());
                        sb.append("</b>: ");
                        sb.append("</td>");
                        sb.append("<td>");
                        sb.append(escapeHtml(value));
                        sb.append("</td>");
                        sb.append("</tr>");
                    }
                } catch (MissingResourceException mre) {}
            }
        }
        sb.append("</table>");
        sb.append("</html>");
        nd.setTooltipText(sb.toString());
        return true;
    }

    /**
     * Every character other than an ASCII letter or digit becomes a numeric entity, so "a b"
     * becomes "a&#32;b". A null value gives an empty string.
     */
    private static String escapeHtml(String val) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (int len = val == null ? -1 : val.length(); i < len; i++) {
            char ch = val.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                sb.append(ch);
            } else {
                sb.append("&#").append((int)ch).append(";");
            }
        }
        return sb.toString();
    }

    public final void selectionChanged(Object[] infoNodes, Object[] selectedNodes) {
        // Every selection change, whatever the nodes, is forwarded as one state-change
        // notification.
        listener.documentStateChanged2();
    }

    @Override
    public final JToolTip createToolTip() {
        // A plain tooltip bound to this panel.
        JToolTip toolTip = new JToolTip();
        toolTip.setComponent(this);
        return toolTip;
    }
}

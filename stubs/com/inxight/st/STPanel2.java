// Stand-in for the star-tree view component's Swing panel. It lays the visible nodes out as an
// indented list, one row a link, sized by the stretch factor, paints them through its StarTree's
// painter and answers the mouse: a click selects (shift or ctrl adds), a double-click executes the
// node, hovering asks for feedback and shows the node's tooltip text.
package com.inxight.st;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;

public class STPanel2 extends JPanel implements SPClient {
    private static final long serialVersionUID = 1L;
    private final StarTree starTree = new StarTree(this);
    private boolean running;

    public STPanel2() {
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PainterData row = running ? rowAt(e.getX(), e.getY()) : null;
                if (row == null) {
                    return;
                }
                if (e.getClickCount() > 1) {
                    executeNode(new Link(row.node));
                } else if (e.isShiftDown() || e.isControlDown()) {
                    starTree.setSelectedItem(row.node);
                } else {
                    starTree.setSelectedNodes(Collections.enumeration(Collections.singleton(row.node)));
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                PainterData row = running ? rowAt(e.getX(), e.getY()) : null;
                boolean feedback = row != null && feedbackNode(new Link(row.node));
                setToolTipText(feedback ? row.node.tooltipText : null);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public StarTree getStarTree() {
        return starTree;
    }

    public void start() {
        running = true;
        repaintAll();
    }

    public void stop() {
        running = false;
    }

    public void repaintAll() {
        repaint();
    }

    /** Called when a node is double-clicked. */
    public void executeNode(Link link) {
    }

    /** Called when the mouse rests on a node; true shows the node's tooltip text. */
    public boolean feedbackNode(Link link) {
        return false;
    }

    /** Called on every change of the selection with the changed and the selected nodes. */
    public void selectionChanged(Object[] changedNodes, Object[] selectedNodes) {
    }

    /** Where the node's first row stands in the panel, or null when it is not shown. */
    public Rectangle getNodeBounds(Object node) {
        for (PainterData row : layoutRows()) {
            if (row.node == node) {
                return row.rect;
            }
        }
        return null;
    }

    private PainterData rowAt(int x, int y) {
        for (PainterData row : layoutRows()) {
            if (row.rect.contains(x, y)) {
                return row;
            }
        }
        return null;
    }

    private List<PainterData> layoutRows() {
        List<PainterData> rows = new ArrayList<PainterData>();
        GraphDataModel model = starTree.getTree();
        if (model != null) {
            int size = Math.max(1, (int) Math.round(16 * starTree.getStretchFactor()));
            addRows(rows, (StdGraphDataNode) model.getRoot(), 0, size, new ArrayList<Object>());
            int shift = 0;
            for (PainterData row : rows) {
                if (row.node == starTree.centre) {
                    shift = getHeight() / 2 - (int) row.rect.getCenterY();
                    break;
                }
            }
            for (PainterData row : rows) {
                row.rect.translate(0, shift);
            }
        }
        return rows;
    }

    private void addRows(List<PainterData> rows, StdGraphDataNode node, int depth, int size, List<Object> path) {
        String text = node.getText() == null ? "" : node.getText();
        int width = getFontMetrics(getFont()).stringWidth(text) * size / 16 + size;
        rows.add(new PainterData(node, new Rectangle(4 + depth * size, rows.size() * size, width, size - 1)));
        path.add(node);
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            StdGraphDataNode child = (StdGraphDataNode) children.nextElement();
            if (!path.contains(child)) {
                addRows(rows, child, depth + 1, size, path);
            }
        }
        path.remove(path.size() - 1);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        StdPainter2 painter = starTree.painter;
        if (painter == null) {
            return;
        }
        painter.startPaint(g, false, false);
        for (PainterData row : layoutRows()) {
            painter.paintNode(row);
        }
        painter.paintCaption(getWidth(), getHeight());
    }
}

package com.selririx.citation.applet;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The applet's glass pane. Hidden at first; while shown it paints its background over the tree and
 * takes the mouse input, so none reaches the tree.
 */
final class GlassPane extends JComponent {
    private static final long serialVersionUID = 1L;

    GlassPane(StarTreeApplet applet) {
        setVisible(false);
        addMouseListener(new TreeMouseAdapter(this, applet));
        addMouseMotionListener(new TreeMouseMotionAdapter(this, applet));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}

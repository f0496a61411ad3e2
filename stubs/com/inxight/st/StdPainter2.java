// Stand-in for the star-tree view component's standard painter: fills each node in its node colour,
// writes its label in its text colour, borders the selected and spotlighted nodes and writes the
// caption at one of the compass locations of SwingConstants (NORTH = 1, clockwise to NORTH_WEST = 8).
package com.inxight.st;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class StdPainter2 {
    private final SPClient client;
    private Graphics graphics;
    private String caption;
    private int captionLocation = 1;
    private Font captionFont;
    private int selectionBorderWidth = 1;

    public StdPainter2(SPClient client) {
        this.client = client;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCaptionLocation(int captionLocation) {
        this.captionLocation = captionLocation;
    }

    public void setCaptionFont(Font captionFont) {
        this.captionFont = captionFont;
    }

    public void setSelectionBorderWidth(int selectionBorderWidth) {
        this.selectionBorderWidth = selectionBorderWidth;
    }

    /** Starts a paint pass on the graphics; the nodes follow. */
    public void startPaint(Graphics gc, boolean preparePass, boolean doAnimation) {
        this.graphics = gc;
    }

    void paintNode(PainterData data) {
        StdGraphDataNode node = data.node;
        Rectangle r = data.rect;
        graphics.setColor(node.nodeColor != null ? node.nodeColor : Color.LIGHT_GRAY);
        graphics.fillRect(r.x, r.y, r.width, r.height);
        graphics.setColor(node.textColor != null ? node.textColor : Color.BLACK);
        graphics.setFont(graphics.getFont().deriveFont(r.height * 0.75f));
        if (node.getText() != null) {
            graphics.drawString(node.getText(), r.x + r.height / 2, r.y + r.height * 3 / 4);
        }
        if (client.getStarTree().isSpotlighted(node)) {
            graphics.setColor(Color.ORANGE);
            graphics.drawRect(r.x, r.y, r.width, r.height);
        }
        if (client.getStarTree().isSelected(node)) {
            paintSelectionBorder(data);
        }
    }

    protected void paintSelectionBorder(PainterData data) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(selectionBorderWidth));
        g.draw(data.rect);
        g.dispose();
    }

    void paintCaption(int width, int height) {
        if (caption == null) {
            return;
        }
        if (captionFont != null) {
            graphics.setFont(captionFont);
        }
        FontMetrics fm = graphics.getFontMetrics();
        int w = fm.stringWidth(caption) + 8;
        int h = fm.getHeight() + 4;
        int x = captionLocation >= 2 && captionLocation <= 4 ? width - w
                : captionLocation >= 6 ? 0 : (width - w) / 2;
        int y = captionLocation >= 4 && captionLocation <= 6 ? height - h
                : captionLocation == 1 || captionLocation == 2 || captionLocation == 8 ? 0 : (height - h) / 2;
        graphics.setColor(Color.DARK_GRAY);
        graphics.drawString(caption, x + 4, y + 2 + fm.getAscent());
    }
}

/*
 * Standard painter that draws a white outline just outside each selection border. startPaint keeps
 * the Graphics because paintSelectionBorder receives only PainterData.
 */
package com.selririx.citation.tree;

import com.inxight.st.PainterData;
import com.inxight.st.SPClient;
import com.inxight.st.StdPainter2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public final class CitePainter extends StdPainter2 {

    private transient Graphics graphics = null;

    public CitePainter(SPClient client) {
        super(client);
    }

    @Override
    public final void startPaint(Graphics gc, boolean preparePass, boolean doAnimation) {
        this.graphics = gc;
        super.startPaint(gc, preparePass, doAnimation);
    }

    @Override
    protected final void paintSelectionBorder(PainterData paintData) {
        super.paintSelectionBorder(paintData);
        Rectangle r = paintData.rect;
        graphics.setColor(Color.white);
        // For a rect at (10,10) sized 20 by 5, the outline runs from (9,9) to (30,15), one pixel
        // beyond each edge.
        graphics.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
    }
}

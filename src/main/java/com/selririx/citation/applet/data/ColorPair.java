/*
 * Mutable fill and text colours of a rule; applyColorRules overwrites both in place, and readRules
 * derives the text colour from the fill.
 */
package com.selririx.citation.applet.data;

import java.awt.Color;

public final class ColorPair {
    private Color fill;
    private Color text;

    public final void setFill(Color color) {
        this.fill = color;
    }

    public final Color getFill() {
        return this.fill;
    }

    public final void setText(Color color) {
        this.text = color;
    }

    public final Color getText() {
        return this.text;
    }
}

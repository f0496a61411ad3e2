package com.selririx.citation.applet.data;

import java.awt.Color;

/**
 * Node colours: a small fixed palette, the text colour that reads on a fill, and the six hex digit
 * form ("00ff00") in which colours are stored and reported.
 */
public final class ColorPalette {
    /**
     * Entry 0 is the default fill of nodes that match no colour rule.
     */
    private static final Color[] PALETTE = {
        new Color(0xd9d9d9), new Color(0xe41a1c), new Color(0x377eb8), new Color(0x4daf4a),
        new Color(0x984ea3), new Color(0xff7f00), new Color(0xffff33), new Color(0xa65628),
        new Color(0xf781bf), new Color(0x66c2a5), new Color(0x1b1b6b), new Color(0xb3de69) };

    private ColorPalette() {
    }

    /**
     * The palette cycles, so every index gives a colour.
     */
    public static Color colorAt(int index) {
        return PALETTE[index % PALETTE.length];
    }

    /**
     * Black on light fills and white on dark ones, by the fill's perceived brightness.
     */
    public static Color contrastColor(Color fill) {
        int brightness = (fill.getRed() * 299 + fill.getGreen() * 587 + fill.getBlue() * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Six hex digits, leading zeros kept; alpha is dropped.
     */
    public static String formatColor(Color color) {
        return String.format("%06x", color.getRGB() & 0xffffff);
    }

    /**
     * Reads six hex digits with or without a leading '#'. Anything else gives null.
     */
    public static Color parseColor(String value) {
        if (value == null || !value.matches("#?[0-9a-fA-F]{6}")) {
            return null;
        }
        return new Color(Integer.parseInt(value.substring(value.length() - 6), 16));
    }
}

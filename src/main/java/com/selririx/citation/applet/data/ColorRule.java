package com.selririx.citation.applet.data;

/**
 * Links a field value to its colour pair. applyColorRules matches rules by this value using equals.
 */
public final class ColorRule {
    private String value;
    private ColorPair colors;

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setColors(ColorPair colors) {
        this.colors = colors;
    }

    public final ColorPair getColors() {
        return this.colors;
    }
}

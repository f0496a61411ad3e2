/*
 * Mouse listener with MouseAdapter's empty handlers; the constructor stores neither argument.
 */
package com.selririx.citation.applet;

import java.awt.event.MouseAdapter;

final class TreeMouseAdapter extends MouseAdapter {
    TreeMouseAdapter(GlassPane pane, StarTreeApplet applet) {
    }

}

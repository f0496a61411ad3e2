/*
 * Motion listener with MouseMotionAdapter's empty handlers; the constructor stores neither
 * argument.
 */
package com.selririx.citation.applet;

import java.awt.event.MouseMotionAdapter;

final class TreeMouseMotionAdapter extends MouseMotionAdapter {
    TreeMouseMotionAdapter(GlassPane pane, StarTreeApplet applet) {
    }

}

// Stand-in for the star-tree view component's node data: the text and colours the view paints.
package com.inxight.st;

import java.awt.Color;

public interface NodeData {
    String getText();

    void setText(String text);

    Color getNodeColor();

    void setNodeColor(Color color);

    void setTextColor(Color color);
}

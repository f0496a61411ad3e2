// Stand-in for the star-tree view component's tree file reader. The format is plain UTF-8 text, one
// line a link, its fields split by tabs:
//
//     node id <TAB> parent id <TAB> label <TAB> state
//
// The parent id is empty on the root's line, which fills the given root. A parent's line comes
// before its children's. A node id that comes again under another parent adds that parent, and the
// rest of that line is not read. The state, which may be left out, is handed to the node as it
// stands (NodeData2.setText2), null where there is none. Blank lines and lines starting with '#' are
// skipped. New nodes are new instances of the root's class.
package com.inxight.st.io.stc;

import com.inxight.st.GraphDataModel;
import com.inxight.st.StarTree;
import com.inxight.st.StdGraphDataNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class STCReader {
    private boolean streamingData;

    /** With streaming data the view is told of each node as it is read, not only at the end. */
    public void setStreamingData(boolean streamingData) {
        this.streamingData = streamingData;
    }

    public void read(InputStream in, StarTree tree, Object root) throws IOException {
        GraphDataModel model = tree.getTree();
        StdGraphDataNode rootNode = (StdGraphDataNode) root;
        Map<String, StdGraphDataNode> nodes = new HashMap<String, StdGraphDataNode>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t", 4);
            if (fields.length < 2) {
                throw new IOException("Bad tree line: " + line);
            }
            StdGraphDataNode node = nodes.get(fields[0]);
            boolean known = node != null;
            if (fields[1].isEmpty()) {
                node = rootNode;
            } else {
                StdGraphDataNode parent = nodes.get(fields[1]);
                if (parent == null) {
                    throw new IOException("Parent not read before: " + line);
                }
                if (!known) {
                    node = newNode(rootNode);
                }
                parent.insertLink(node, parent.getChildCount(), 0);
            }
            if (!known) {
                nodes.put(fields[0], node);
                node.setText(fields.length > 2 ? fields[2] : "");
                node.setText2(fields.length > 3 && !fields[3].isEmpty() ? fields[3] : null);
            }
            if (streamingData) {
                model.nodeStructureChanged(node);
            }
        }
        model.nodeStructureChanged(rootNode);
    }

    private static StdGraphDataNode newNode(StdGraphDataNode root) throws IOException {
        try {
            return root.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot make a node like " + root.getClass(), e);
        }
    }
}

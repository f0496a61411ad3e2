/*
 * Connects the star-tree panel to the hosting web page. The constructor builds a CitePanel wired
 * back to this object, installs a CitePainter and applies the license. Panel events then arrive
 * through the CitationListener and mouse callbacks and leave as JavaScript calls, sent either by
 * reflective JSObject evaluation or as javascript: URLs depending on useJsObject. The object also
 * holds the field keys and field info the panel reads for tooltips, and can post a PNG of the
 * panel to a server for a reference id.
 */
package com.selririx.citation.tree;

import com.inxight.st.STLicenseException;
import com.inxight.st.StarTree;
import com.inxight.st.StdPainter2;
import com.inxight.st.TreeDataModel;
import com.selririx.citation.applet.StarTreeApplet;
import com.selririx.citation.listener.CitationListener;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public final class CiteController implements CitationListener, MouseListener {
    private StarTreeApplet applet;
    private ResourceBundle resources;
    private CitePanel panel;
    private StdPainter2 painter;
    /**
     * Chooses the route in executeScript; false sends scripts as javascript: URLs.
     */
    private boolean useJsObject = false;
    /**
     * When true, documentStateChanged2 skips its script call.
     */
    private boolean suppressStateChanges;
    private JProgressBar progressBar = new JProgressBar();
    private String[] nodeKeys;
    private String defaultText;
    /**
     * Order of the rows in the panel's tooltip; each key is looked up in fieldInfo.
     */
    private String[] fieldKeys;
    /**
     * Maps a field key to the FieldConfig whose label heads that tooltip row; CitePanel casts each
     * value to FieldConfig.
     */
    Map fieldInfo;
         
    public CiteController(StarTreeApplet applet, ResourceBundle resources) {
        this.applet = applet;
        this.resources = resources;
        // The panel is built first because the painter and the license both use it; the panel
        // keeps this object as its listener.
        this.panel = new CitePanel(this);
        painter = new CitePainter(panel);
        panel.getStarTree().setPainter(painter);
        URL companyURL = getClass().getResource("/com/selririx/citation/startree/company.dat");
        URL licenseURL = getClass().getResource("/com/selririx/citation/startree/license.dat");
        // A license failure stops construction: it is printed and rethrown unchecked as
        // CitationException.
        try {
            panel.getStarTree().setLicense(panel, licenseURL, companyURL);
        } catch (STLicenseException e) {
            e.printStackTrace();
            throw new CitationException(e);
        }
    } 

    public final StarTreeApplet getApplet() {
        return applet;
    }

    public final ResourceBundle getResources() {
        return resources;
    }

    public final CitePanel getPanel() {
        return panel;
    }

    public final StdPainter2 getPainter() {
        return painter;
    }

    public final TreeDataModel getTreeModel() {
        return panel.getStarTree().getTree();
    }

    public final StarTree getStarTree() {
        return panel.getStarTree();
    }

    /**
     * Only "true" in any letter case switches JSObject use on; any other value, null included,
     * leaves the flag as it was, so it cannot be switched off here.
     */
    public final void setUseJsObject(String useJsObject) {
        if ("true".equalsIgnoreCase(useJsObject)) {
            this.useJsObject = true;
        }
    }

    /**
     * A failure on either route is printed and rethrown as CitationException, so it reaches
     * whoever triggered the script, such as a mouse or listener callback.
     */
    public final void executeScript(String script) {
        System.out.println("Executing JavaScript: " + script);
        if (useJsObject) {
            evalViaJsObject(script);
        } else {
            try {
                // The browser is asked to open a javascript: URL, which runs the script in the
                // page.
                applet.getAppletContext().showDocument(new URL("javascript: " + script));
            } catch (Exception e) {
                e.printStackTrace();
                throw new CitationException(e);
            }
        }
    }

    private void evalViaJsObject(String script) {
        try {
            // JSObject is reached through reflection
            Class jsObjectClass = Class.forName("netscape.javascript.JSObject");
            Method getWindow = null;
            Method eval = null;
            // Methods are matched by name only; if several share a name, the last one in
            // getMethods order is used.
            Method[] jsMethods = jsObjectClass.getMethods();
            for (int i = 0; i < jsMethods.length; i++) {
                if (jsMethods[i].getName().compareTo("getWindow") == 0) {
                    getWindow = jsMethods[i];
                } else if (jsMethods[i].getName().compareTo("eval") == 0) {
                    eval = jsMethods[i];
                }
            }
            // getWindow is given the applet to obtain the page's window object, and eval then runs
            // the script in that window.
            Object window = getWindow.invoke(jsObjectClass, applet);
            eval.invoke(window, script);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CitationException(ex);
        }
    }

    public final void showDocument2(String relUrl, String target) {
        try {
            URL baseUrl = applet.getDocumentBase();
            // relUrl is resolved against the page address, so "view?id=7" under
            // ".../app/page.html" gives ".../app/view?id=7"; a null target opens "_blank".
            URL relativeUrl = new URL(baseUrl, relUrl);
            applet.getAppletContext().showDocument(relativeUrl, target != null ? target : "_blank");
         } catch (MalformedURLException ex) {
           ex.printStackTrace();
           throw new CitationException(ex);
        }
    }

    public final void showMessage(Object message, String title) {
        JOptionPane.showMessageDialog(applet, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Compares the running JRE with requiredVersion field by field, most significant first: the
     * first higher field accepts, the first lower field throws, and equal versions pass. Example:
     * required "1.5" against running "1.6.0_20" compares [1,5,0,0] with [1,6,0,20]; index 0 ties
     * and 6 > 5 accepts.
     */
    public static void checkJavaVersion(String requiredVersion) {
        String version = System.getProperty("java.version");
        int[] requiredJavaVersion = parseVersion(requiredVersion);
        int[] javaVerObj = parseVersion(version);
        for (int i = 0; i < 4; i++) {
            if (javaVerObj[i] > requiredJavaVersion[i]) {
                break; // Valid version
            } else if (javaVerObj[i] < requiredJavaVersion[i]) {
                throw new CitationException("Unsupported JRE Version: " + version);
            }
        }
    }

    /**
     * Splits on '.' and '_' into four numbers; the first two tokens are required and a missing
     * third or fourth stays 0, so "1.5" gives [1,5,0,0].
     */
    private static int[] parseVersion(String version) {
        int[] verObj = new int[4];
        StringTokenizer tokenizer = new StringTokenizer(version, "._");
        verObj[0] = Integer.parseInt(tokenizer.nextToken());
        verObj[1] = Integer.parseInt(tokenizer.nextToken());
        if (tokenizer.hasMoreTokens()) {
            verObj[2] = Integer.parseInt(tokenizer.nextToken());
        }
        if (tokenizer.hasMoreTokens()) {
            verObj[3] = Integer.parseInt(tokenizer.nextToken());
        }
        return verObj;
    }

    public final String uploadImage() {
        OutputStream ostm = null;
        BufferedReader reader = null;
        String refId = null;
        try {
            // The panel is painted into an offscreen image of its current size, then encoded as
            // PNG in memory.
            Image image = panel.createImage(panel.getWidth(), panel.getHeight());
            Graphics g = image.getGraphics();
            panel.paint(g);
            ByteArrayOutputStream imageOutStream = new ByteArrayOutputStream();
            ImageIO.write((RenderedImage)image, "png", imageOutStream);
            System.out.println("DocumentBase = " + applet.getDocumentBase());
            System.out.println("CodeBase = " + applet.getCodeBase());
            // The target comes from the applet parameter upload.image.url, resolved against the
            // code base.
            URL url = new URL(applet.getCodeBase(), applet.getParameter("upload.image.url"));
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "image/png");
            ostm = conn.getOutputStream();
            ostm.write(imageOutStream.toByteArray());
            // The request body is finished before the response is read.
            ostm.close();
            // Read response from the input stream.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = reader.readLine();
            // Only the first response line counts: "refid:42" yields "42", and anything else
            // raises and ends with a null result.
            if (line.startsWith("refid:")) {
                refId = line.substring(6);
            } else {
                throw new Exception("Unexpected server response");
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ostm != null) {
                try {
                    ostm.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return refId;
    }

    public final void setSuppressStateChanges(boolean suppressStateChanges) {
        this.suppressStateChanges = suppressStateChanges;
    }

    public final JProgressBar getProgressBar() {
        return progressBar;
    }

    public final String[] getNodeKeys() {
        return nodeKeys;
    }

    public final String getDefaultText() {
        return defaultText;
    }

    public final String[] getFieldKeys() {
        return fieldKeys;
    }

    public final void setNodeKeys(String[] nodeKeys) {
        this.nodeKeys = nodeKeys;
    }

    public final void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public final void setFieldKeys(String[] fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public final Map getFieldInfo() {
        return fieldInfo;
    }

    public final void setFieldInfo(Map fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    /**
     * Only "true" in any letter case registers this object for the panel's mouse events.
     */
    public final void enableMouseListener(String enabled) {
        if ("true".equalsIgnoreCase(enabled)) {
            panel.addMouseListener(this);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent) {
        // Tells the page the pointer entered the panel; mouseExited sends the matching exit call.
        executeScript("mouseEnteredApplet()");
    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent) {
        executeScript("mouseExitedApplet()");
    }

    @Override
    public final void documentStateChanged2() {
        // Called from CitePanel.selectionChanged.
        if (!suppressStateChanges) {
            executeScript("documentStateChanged()");
        }
    }

    @Override
    public final void displayRecordView2(String recordId) {
        // Escape the id so it cannot leave the JavaScript string literal
        String escapedId = recordId == null ? null : recordId.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: an id a'b is sent as displayRecordView('a\'b'). A null id is sent as
        // displayRecordView('null').
        executeScript("displayRecordView('" + escapedId + "')");
    }
}

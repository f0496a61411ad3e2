package com.selririx.citation.applet;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import browser.AppletPage;
import com.inxight.st.STLicenseException;
import com.selririx.citation.tree.CitationException;
import com.selririx.citation.tree.CiteController;
import com.selririx.citation.tree.CiteDataModel;
import com.selririx.citation.tree.CiteNode;
import com.selririx.citation.tree.CitePainter;
import com.selririx.citation.tree.CitePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.objenesis.ObjenesisStd;

/**
 * The applet on the example page of the host stand-in, begun behind the view's licence check:
 * init() runs up to the check, which refuses; then a CiteController made without its constructor,
 * its fields set as the constructor sets them, joins the rest exactly as init() does, and the host
 * calls start().
 */
final class PageHarness {
    final AppletPage page;
    final StarTreeApplet applet = new StarTreeApplet();
    CiteController controller;

    /** The example page, with the given parameters set (name, value; a null value removes it). */
    PageHarness(String... params) throws Exception {
        page = new AppletPage(new File("stubs/page"));
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] == null) {
                page.params.remove(params[i]);
            } else {
                page.params.setProperty(params[i], params[i + 1]);
            }
        }
        page.show(applet);
    }

    PageHarness init() throws Exception {
        CitationException refused = assertThrows(CitationException.class, applet::init);
        assertInstanceOf(STLicenseException.class, refused.getCause());
        controller = new ObjenesisStd().newInstance(CiteController.class);
        set(controller, "applet", applet);
        set(controller, "resources", applet.bundle);
        CitePanel panel = new CitePanel(controller);
        set(controller, "panel", panel);
        CitePainter painter = new CitePainter(panel);
        set(controller, "painter", painter);
        panel.getStarTree().setPainter(painter);
        set(controller, "progressBar", new JProgressBar());
        applet.treeViewer = controller;
        restOfInit();
        applet.start();
        return this;
    }

    private void restOfInit() throws Exception {
        applet.getContentPane().setLayout(new BorderLayout());
        applet.getContentPane().add(BorderLayout.CENTER, controller.getPanel());
        GlassPane glassPane = new GlassPane(applet);
        set(applet, "glassPane", glassPane);
        applet.setGlassPane(glassPane);
        applet.treeController = new ActionFacade();
        applet.treeController.facade = applet.clientData;
        applet.treeController.controller = controller;
        Method checkJreVersion = StarTreeApplet.class.getDeclaredMethod("checkJreVersion");
        checkJreVersion.setAccessible(true);
        if (!(Boolean) checkJreVersion.invoke(applet)) {
            applet.destroy();
            return;
        }
        controller.setUseJsObject(applet.getParameter("IE"));
        controller.enableMouseListener(applet.getParameter("ENABLE_MOUSE_EVENTS"));
        new AppletConfigurator().configure(controller);
        String treeDataStr = applet.getParameter("data.url");
        if (treeDataStr == null) {
            System.out.println("data.url applet parameter is missing");
            return;
        }
        String bibDataStr = applet.getParameter("bib.data.url");
        String clientDataStr = applet.getParameter("client.data.url");
        URL treeUrl = new URL(applet.getDocumentBase(), treeDataStr);
        URL bibDataUrl = bibDataStr == null ? null : new URL(applet.getDocumentBase(), bibDataStr);
        URL clientDataUrl = clientDataStr == null ? null : new URL(applet.getDocumentBase(), clientDataStr);
        applet.documentIndex = new CiteDataModel();
        applet.treeController.tree = applet.documentIndex;
        controller.getPanel().getStarTree().setTree(applet.documentIndex.getDataModel());
        applet.getContentPane().add(BorderLayout.NORTH, controller.getProgressBar());
        controller.getProgressBar().setStringPainted(true);
        applet.dataLoader = new BibDataLoader(controller, applet.documentIndex, applet.clientData,
                new AppletLoadHandler(applet, applet.documentIndex));
        applet.dataLoader.setTreeUrl(treeUrl);
        applet.dataLoader.setBibDataUrl(bibDataUrl);
        applet.dataLoader.setClientDataUrl(clientDataUrl);
        new Thread(applet.dataLoader).start();
    }

    PageHarness load() throws Exception {
        init();
        awaitScript("citationDataLoaded()");
        return this;
    }

    void awaitScript(String script) throws InterruptedException {
        for (int i = 0; !page.scripts.contains(script); i++) {
            if (i == 400) {
                fail("The page got no " + script + ", only " + page.scripts);
            }
            Thread.sleep(50);
        }
    }

    int count(String script) {
        synchronized (page.scripts) {
            return (int) page.scripts.stream().filter(script::equals).count();
        }
    }

    CiteNode node(String docId) {
        return (CiteNode) applet.documentIndex.findNodeById(docId);
    }

    /** Sends the mouse event to the component at the middle of the node's row in the panel. */
    void mouse(Component target, int id, Object node, int clicks) {
        mouse(target, id, node, clicks, MouseEvent.NOBUTTON);
    }

    private void mouse(Component target, int id, Object node, int clicks, int button) {
        CitePanel panel = controller.getPanel();
        Rectangle row = panel.getNodeBounds(node);
        Point p = SwingUtilities.convertPoint(panel, (int) row.getCenterX(), (int) row.getCenterY(), target);
        int modifiers = id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, p.x, p.y, clicks, false, button));
    }

    void click(Component target, Object node, int clicks) {
        mouse(target, MouseEvent.MOUSE_PRESSED, node, clicks, MouseEvent.BUTTON1);
        mouse(target, MouseEvent.MOUSE_RELEASED, node, clicks, MouseEvent.BUTTON1);
        mouse(target, MouseEvent.MOUSE_CLICKED, node, clicks, MouseEvent.BUTTON1);
    }

    /** Waits for the modal dialog, closes it and gives its title and message lines. */
    static String[] dialog() {
        try {
            for (int i = 0; i < 400; i++, Thread.sleep(50)) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        JDialog dialog = (JDialog) window;
                        Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
                        Thread.sleep(300); // lets show() enter its modal loop, which dispose() ends
                        SwingUtilities.invokeLater(dialog::dispose);
                        return new String[] {dialog.getTitle(), message instanceof String[]
                                ? String.join("\n", (String[]) message) : String.valueOf(message)};
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new AssertionError("No dialog was shown");
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    void close() {
        if (applet.dataLoader != null) {
            applet.dataLoader.cancel();
        }
        page.close();
    }
}

// Stand-in for the web browser that hosts the applet. It reads the applet's parameters from the
// page folder's page.properties, serves the folder through PageServer, puts the applet in a window
// and calls init() then start(), and stop() when the window closes. It also stands in for the
// page's script: each javascript: URL the applet shows is printed and kept in order, as is each
// link shown in a frame.
//
//     java -cp <classes and org.json> browser.AppletPage stubs/page
package browser;

import com.selririx.citation.applet.StarTreeApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;

public final class AppletPage implements AppletStub, AppletContext {
    private static boolean javascriptUrls;
    public final Properties params = new Properties();
    /** The scripts the applet ran in the page, in order. */
    public final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    /** The links the applet opened, each as "url target". */
    public final List<String> links = Collections.synchronizedList(new ArrayList<String>());
    public final PageServer server;
    private JFrame frame;
    private Applet applet;

    public AppletPage(File dir) throws IOException {
        registerJavascriptUrls();
        try (Reader in = Files.newBufferedReader(new File(dir, "page.properties").toPath(), StandardCharsets.UTF_8)) {
            params.load(in);
        }
        server = new PageServer(dir);
    }

    /** The javascript: protocol is the page's; the URLs only carry scripts to showDocument. */
    private static synchronized void registerJavascriptUrls() {
        if (!javascriptUrls) {
            URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    throw new IOException("Only the page runs " + url);
                }
            });
            javascriptUrls = true;
        }
    }

    /** Puts the applet in a window of the page; init() and start() are the caller's. */
    public JFrame show(Applet applet) {
        this.applet = applet;
        applet.setStub(this);
        frame = new JFrame("Citation tree - " + server.base);
        frame.add(applet);
        frame.setSize(800, 600);
        frame.setVisible(true);
        return frame;
    }

    public void close() {
        frame.dispose();
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        AppletPage page = new AppletPage(new File(args.length > 0 ? args[0] : "stubs/page"));
        StarTreeApplet applet = new StarTreeApplet();
        page.show(applet).addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                applet.stop();
                page.close();
                System.exit(0);
            }
        });
        try {
            applet.init();
            applet.start();
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return server.base;
    }

    @Override
    public URL getCodeBase() {
        return server.base;
    }

    @Override
    public String getParameter(String name) {
        return params.getProperty(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    @Override
    public void showDocument(URL url) {
        String script = url.toString().substring("javascript:".length()).trim();
        System.out.println("page script: " + script);
        scripts.add(script);
    }

    @Override
    public void showDocument(URL url, String target) {
        System.out.println("page opens " + url + " in " + target);
        links.add(url + " " + target);
    }

    @Override
    public void showStatus(String status) {
        System.out.println("page status: " + status);
    }

    @Override
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        return null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singleton(applet));
    }

    @Override
    public void setStream(String key, InputStream stream) {
    }

    @Override
    public InputStream getStream(String key) {
        return null;
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}

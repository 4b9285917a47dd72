/*
 * Stand-in for the browser's applet host (the Java plug-in or the JDK's appletviewer,
 * both gone from today's JDK): opens mainframe in a window with a status line under it.
 *	java -cp target/classes stubs/AppletViewer.java SERVER=127.0.0.1:8091 NX=2 NY=2 CAMS=1,2,0,3
 * Its arguments are the applet's parameters as NAME=VALUE, WIDTH and HEIGHT its size.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

@SuppressWarnings({"removal", "unchecked"})
public class AppletViewer extends WindowAdapter implements AppletStub, AppletContext {
	private Hashtable parameters = new Hashtable();
	Frame frame = new Frame("Web Remote");
	Label status = new Label();
	mainframe applet = new mainframe();

	public static void main(String[] args) {
		new AppletViewer(args);
	}

	public AppletViewer(String[] args) {
		parameters.put("WIDTH", "640");
		parameters.put("HEIGHT", "480");
		for (int i = 0; i < args.length; i++) {
			int p = args[i].indexOf('=');
			parameters.put(args[i].substring(0, p), args[i].substring(p + 1));
		}
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(getParameter("WIDTH")),
			Integer.parseInt(getParameter("HEIGHT"))));
		frame.add(applet, BorderLayout.CENTER);
		frame.add(status, BorderLayout.SOUTH);
		frame.addWindowListener(this);
		frame.pack();
		frame.setVisible(true);
		applet.init();
		frame.validate();
		applet.start();
	}

	public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/* AppletStub */
	public boolean isActive() {
		return frame.isShowing();
	}

	public URL getDocumentBase() {
		try {
			return new URL("http://" + getParameter("SERVER") + "/");
		}
		catch (MalformedURLException e) {
			return null;
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return (String)parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	// A browser host resizes the applet on request, but this ignores the request.
	public void appletResize(int width, int height) {
	}

	/* AppletContext */
	public void showStatus(String text) {
		status.setText(text);
		System.out.println(text);
	}

	public AudioClip getAudioClip(URL url) { return null; }
	// Returns null, whereas a browser host loads the image.
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return null; }
	public void showDocument(URL url) { }
	public void showDocument(URL url, String target) { }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return null; }
}

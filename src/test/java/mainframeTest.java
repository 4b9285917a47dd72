/*
 * Runs the camera applet end to end: each test builds a parameter list, opens mainframe in
 * AppletViewer against a CamServer on a free local port, then polls what the camera panels paint
 * and what the status line says. The shared server starts once for the class and stops once after
 * all tests, while each test's viewer is stopped and closed by leave. colour reads a painted pixel
 * as the nearest named colour, and shows and status retry that check every 100 ms for up to 5 s,
 * because pictures arrive on the applet's own threads.
 */
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * The applet's jobs, opened in the host stand-in against the camera server stand-in
 * with the sample pictures (camera 1: red, red, blue; camera 2: green, green, yellow),
 * then the rules under them.
 */
public class mainframeTest {
	/**
	 * Parallel to NAMES: the colour at index k is reported as NAMES[k].
	 */
	static final Color[] COLOURS = {Color.black, Color.lightGray, Color.gray, Color.red, Color.blue, Color.green, Color.yellow};
	static final String[] NAMES = {"black", "light grey", "grey", "red", "blue", "green", "yellow"};
	/**
	 * The trailing space lets a CAMS=... token be appended directly; two columns in one 640x240
	 * row give each camera a 320x240 panel, as the bounds test expects.
	 */
	static final String GRID = "NX=2 NY=1 X=640 Y=240 WIDTH=640 HEIGHT=240 ";
	/**
	 * Used with String.matches, so the brackets are escaped and the whole status text must match.
	 */
	static final String FAILED = "\\[KC\\] Connection to server failed, please re-connect!!";
	static HttpServer server;
	AppletViewer viewer;

	@BeforeClass
	public static void startServer() throws Exception {
		server = CamServer.start(0, new File("stubs/www"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void leave() {
		// A test that never called open leaves viewer null.
		if (viewer == null)
			return;
		// Stopping before dispose ends the camera threads while their panels still exist.
		viewer.applet.stop();
		viewer.frame.dispose();
	}

	static String host(HttpServer s) {
		return "127.0.0.1:" + s.getAddress().getPort();
	}

	void open(HttpServer s, String parameters) {
		// Tokens are split on single spaces, and AppletViewer cuts each one at '=', so every
		// parameter must be one NAME=VALUE token.
		viewer = new AppletViewer(("SERVER=" + host(s) + " " + parameters).split(" "));
	}

	kCamera camera(int i) {
		// Component i is expected to be the panel of the i-th entry in CAMS; any other component
		// type makes the cast throw.
		return (kCamera)viewer.applet.getComponent(i);
	}

	/* The nearest named colour at x, y of camera i's panel, as it paints */
	String colour(int i, int x, int y) {
		// Painting into an offscreen 320x240 image reads the panel's output without depending on
		// what is on screen.
		BufferedImage shot = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		camera(i).paint(shot.getGraphics());
		Color c = new Color(shot.getRGB(x, y));
		int best = 0;
		// 1000 is above the largest possible distance of 765, so the first colour always replaces
		// it; on a tie the lower index wins. For example, (130,128,125) is 5 from grey and 189
		// from light grey, so it reads as grey.
		int bestDistance = 1000;
		for (int k = 0; k < COLOURS.length; k++) {
			int d = Math.abs(c.getRed() - COLOURS[k].getRed()) + Math.abs(c.getGreen() - COLOURS[k].getGreen())
				+ Math.abs(c.getBlue() - COLOURS[k].getBlue());
			if (d < bestDistance) {
				best = k;
				bestDistance = d;
			}
		}
		return NAMES[best];
	}

	/* Waits up to 5 s for the middle of camera i to show one of the colours named in want */
	String shows(int i, String want) throws InterruptedException {
		String c = colour(i, 160, 120);
		// want is a space-separated list checked by substring, so a want containing "light grey"
		// also accepts "grey".
		for (int t = 0; t < 50 && want.indexOf(c) < 0; t++) {
			Thread.sleep(100);
			c = colour(i, 160, 120);
		}
		assertTrue("camera " + i + " shows " + c + ", not " + want, want.indexOf(c) >= 0);
		return c;
	}

	/* Waits up to 5 s for the status line to match regex */
	String status(String regex) throws InterruptedException {
		String s = viewer.status.getText();
		for (int t = 0; t < 50 && !s.matches(regex); t++) {
			Thread.sleep(100);
			s = viewer.status.getText();
		}
		assertTrue("status line: " + s, s.matches(regex));
		return s;
	}

	@Test
	public void gridShowsEachCameraMovingOn() throws Exception {
		open(server, GRID + "CAMS=1,2");
		assertEquals(new Rectangle(0, 0, 320, 240), camera(0).getBounds());
		assertEquals(new Rectangle(320, 0, 320, 240), camera(1).getBounds());
		// Camera 1's pictures cycle red, red, blue one per second, so waiting for the other colour
		// proves the panel moves on.
		String first = shows(0, "red blue");
		shows(1, "green yellow");
		shows(0, first.equals("red") ? "blue" : "red");
	}

	@Test
	public void motionFrameOnlyOnMotion() throws Exception {
		Path folder = Files.createTempDirectory("cams");
		Path www = Paths.get("stubs/www");
		Files.createDirectories(folder.resolve("cam/0"));
		Files.createDirectories(folder.resolve("cam/1"));
		Files.copy(www.resolve("names.txt"), folder.resolve("names.txt"));
		// The server sets motion when the current picture differs from the one before it, so
		// camera 0 reports 0 and camera 1 reports 1.
		Files.copy(www.resolve("class/logo.jpg"), folder.resolve("cam/0/1.jpg"));	// one picture: never motion
		Files.copy(www.resolve("cam/1/1.jpg"), folder.resolve("cam/1/1.jpg"));	// two that differ: always motion
		Files.copy(www.resolve("cam/1/3.jpg"), folder.resolve("cam/1/2.jpg"));
		HttpServer own = CamServer.start(0, folder.toFile());
		open(own, GRID + "CAMS=1,2");
		shows(0, "grey");
		shows(1, "green yellow");
		// The top-middle pixel must stay grey without motion and turn red with it.
		assertEquals("grey", colour(0, 160, 0));
		assertEquals("red", colour(1, 160, 0));
		own.stop(0);
	}

	@Test
	public void livePicturesFromGetpic() throws Exception {
		open(server, GRID + "CAMS=1,8 DEBUG=FL");
		// CAMS value 1 is requested as camno=0, the same number as the cam/0 folder.
		status("/api/getpic\\.php\\?camno=0");
		shows(0, "red blue");
		// Camera 8 is expected to be absent from the server, so its thread should end and become
		// null within 5 s.
		for (int t = 0; t < 50 && camera(1).thread != null; t++)
			Thread.sleep(100);
		assertNull("a live camera the server lacks fails", camera(1).thread);
	}

	@Test
	public void statusLineShowsEachNewPath() throws Exception {
		open(server, "CAMS=1 DEBUG=F");
		String path = status("/cam/0/[123]\\.jpg");
		// The status is exactly "/cam/0/N.jpg", so index 7 is N; for "/cam/0/3.jpg", 3 % 3 + 1 =
		// 1, so the test waits for "/cam/0/1.jpg".
		status("/cam/0/" + ((path.charAt(7) - '0') % 3 + 1) + "\\.jpg");
	}

	@Test
	public void noticeScreenForCameraZero() throws Exception {
		open(server, "CAMS=0");
		shows(0, "grey");
	}

	@Test
	public void missingCameraFailsAlone() throws Exception {
		open(server, GRID + "CAMS=1,8");
		status(FAILED);
		String first = shows(0, "red blue");
		shows(0, first.equals("red") ? "blue" : "red");
		assertNull(camera(1).thread);
		// A camera that failed leaves its panel painting black.
		assertEquals("black", colour(1, 160, 120));
	}

	@Test
	public void stopEndsEveryThread() throws Exception {
		open(server, GRID + "CAMS=1,8");
		status(FAILED);
		Thread running = camera(0).thread;
		assertTrue(running.isAlive());
		viewer.applet.stop();
		// join waits at most 2 s, so a thread that ignores stop fails the next assertion instead
		// of hanging the test.
		running.join(2000);
		assertFalse(running.isAlive());
		assertNull(camera(0).thread);
		assertNull(camera(1).thread);
		viewer.frame.dispose();
		open(server, GRID + "CAMS=1,x");	// init stops at the bad camera
		// Camera 0's thread must still exist and end on stop, even after init fails at the bad
		// entry.
		running = camera(0).thread;
		viewer.applet.stop();
		running.join(2000);
		assertFalse(running.isAlive());
	}

	@Test
	public void frameCounterSetsSleepRate() {
		kFrameCounter counter = new kFrameCounter(4, true);
		counter.reset();
		for (int i = 0; i < 9; i++)
			counter.skip();
		// The expected rates are fixed by these exact sequences of skip and count calls; changing
		// their order or number changes the results.
		counter.count();
		counter.count();
		assertEquals(1, counter.getSleepRate());
		counter.count();
		assertEquals(4, counter.getSleepRate());
		for (int i = 0; i < 100; i++)
			counter.skip();
		counter.count();
		counter.count();
		counter.count();
		assertEquals(11, counter.getSleepRate());
	}

	@Test
	public void namesAndIndexFromServer() {
		assertEquals("Back yard", new kcCamName(host(server)).getName(2));
		// Port 1 has no server, so the index string with -1 comes from the class itself.
		assertEquals("/class/logo.jpg 0", new kCamIndex("127.0.0.1:1", -1).getIndex());
		assertNull(new kCamIndex("127.0.0.1:1", 0).getIndex());
		// The test passes as long as the constructor returns without throwing.
		new kcCamName("127.0.0.1:1");	// no server: no names, and no exception
	}
}

/*
 * Displays one camera in a panel, driven by its own thread. The thread loops: it pulls the next
 * image from kCamImage, draws it into an offscreen buffer fitted to the panel, requests a repaint,
 * feeds a frame counter and sleeps. paint then copies the buffer to the screen and adds a red
 * border when motion was reported. A null image ends the loop and clears the thread field.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.URL;

/**
 * kcam_panel
    Get streaming images from web server and display them.
	For showing notice screen, point to "logo.jpg" and set
	kCamIndex.setChannel() -1
 */
class kCamera extends Panel implements Runnable {
	int c_SleepLength;
	int c_SleepUnit;   /* msec */
	int c_DeadXOffset; /* dead region in Client (x directoin) */
	private URL documentBase;
	private Applet applet;
	private kCamImage imageSource;
	private Image picture = null;
	private Image scaled = null;
	private String channel;
	Thread thread;
	private String server = null;
	private boolean useCounter = false;
	private boolean motion = false;
	private kcCamName camNames;
	private int camNumber = 0;
	private boolean live = false;

	private int sleepMillis;
	// for double buffering
	private int width = 0;
	private int height = 0;
	private Image offscreen;
	private Graphics offGraphics;

	public kCamera() {
	}

	public kCamera(Applet a, String channel, String server, kcCamName camName,
		int sleepRate, String optionStr) {
	System.out.println("kcam cons");
		// The given channel is treated as 1-based and stored 0-based, so "0" becomes "-1", which
		// kCamIndex answers with the logo.
		this.channel = String.valueOf(Integer.parseInt(channel) - 1);
		applet = a;
		this.server = server;
		camNames = camName;
		// Per-frame delay in live mode: the default SP of 6 gives 300 ms.
		sleepMillis = 50 * sleepRate;
		useCounter = true;
		camNumber = Integer.parseInt(channel);
		documentBase = a.getDocumentBase();
		imageSource = new kCamImage(a, this.channel, server, optionStr);
		if ( optionStr != null )
			live = (optionStr.indexOf('L') >= 0);
	}

	/* 处理画面时 */
	public void init() {
	System.out.println("init");
		setLayout(new FlowLayout(FlowLayout.LEFT));
		thread = new Thread(this, this.channel);
		thread.start();

		offscreen = createImage(applet.size().width, applet.size().height);
		offGraphics = offscreen.getGraphics();
		width = applet.size().width;
		height = applet.size().height;
	}

	/* 紧接在paint() 之前*/
	public void update(Graphics g) {
		// Overridden so that repaint does not clear the background first, which would flicker
		// before the buffer is copied.
		paint(g);
	}

	public void paint(Graphics g) {
		Dimension size = this.size();
		int w = size.width, h = size.height;
		int x;
		if ( picture == null )
			return;
		// Shifts the buffer right by half of 6/320 of its width, e.g. 3 pixels for a 320-wide
		// buffer.
		x = 6*offscreen.getWidth(this)/320;
		g.drawImage(offscreen, x/2, 0, this);

		if ( motion ) {
			g.setColor(Color.red);
			g.drawRect(0, 0, w-1, h-1);
			g.drawRect(1, 1, w-3, h-3);
		}
	}

	public void run() {
		int chn = Integer.parseInt(channel);
		kFrameCounter counter = new kFrameCounter(100, true);
		counter.reset();
		for (;;) {
			picture = imageSource.getNextImage();
			motion = imageSource.isMotion();
			if ( picture == null ) {
				applet.showStatus("[KC] Connection to server failed, please re-connect!!");
				System.out.println("[KC] Connection to server failed, please re-connect!!");
				thread = null;
				return;
			}

			// for double buffering
			int picWidth = picture.getWidth(this);
			int currWidth = this.size().width;
			// Pictures are drawn 6/320 of their width to the left, e.g. at -6 for a 320-wide
			// picture.
			int x = -6*picWidth/320;
			// Equal widths draw unscaled, and wider pictures are shrunk by drawImage to the panel
			// size. Narrower ones get a smooth scaled copy that must load fully before it is
			// drawn.
			if (picWidth == currWidth)
				offGraphics.drawImage(picture, x, 0, this);
			else if (picWidth > currWidth)
				offGraphics.drawImage(picture, x, 0, currWidth, size().height, this);
			else {
				scaled = picture.getScaledInstance(currWidth, size().height, Image.SCALE_SMOOTH);
				waitForImage(scaled);
				offGraphics.drawImage(scaled, x, 0, this);
			}
			// schedule paint()
			repaint();

			// A repeated index frame counts as a skip, and a new one counts as a frame.
			if ( useCounter ) {
				if (imageSource.isFresh())
					counter.count();
				else
					counter.skip();
			}

			try {
				// Logo mode sleeps 100 seconds, index mode polls every 200 ms, and live mode uses
				// sleepMillis.
				if (chn < 0)
					Thread.sleep(100000);
				else if ( !live )
					Thread.sleep(200);
				else {
					Thread.sleep(sleepMillis);
				}

			}
			catch (InterruptedException e) {
			}
		}
	}

	private void waitForImage(Image image) {
		MediaTracker tracker = new MediaTracker(this);
		int id = 624;
		tracker.addImage(image, id);
		try {
			tracker.waitForID(id);
		}
		catch (InterruptedException e) {
			;
		}
	}

	public void start() {
		thread.start();
	}

	public void stop() {
		thread.stop();
		System.gc();
	}
}

/*
 * Fetches the next JPEG for one camera channel over HTTP and decodes it into an AWT Image. In
 * index mode it reads a filename and a motion flag from kCamIndex and downloads only when the
 * filename has changed. In live mode it downloads a fixed per-channel URL on every call. Callers
 * read isFresh and isMotion after each getNextImage call.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Fetch one jpeg file from the camera server and make it identified as
 * an Image object.
 */
class kCamImage {

    int C_nPic;
    String c_protocol;
    String C_FUN_GETPIC;

    private Image picture = null;
    private Applet applet;
    private String channel;
    private String server = null;
    private String channelCode = null;
    private URL url;
    private URLConnection connection = null;
    String prefix;
    String suffix;
    private String lastFile = "dummy";
    private boolean fresh = true;
    private URL documentBase;
    private int skipCount = 0;
    private int fileSize = 0;
    private int retryCount = 0;
    private int lastStatus = 0;
    private Date startTime = new Date();
    private kCamIndex index;

	private boolean showStatusFlag = false; // 'F'
	private int frameNumber = 0;
	private boolean motion = false;		// motion status
	private boolean live = false;

    public kCamImage(Applet a, String channel, String server, String option) {
	applet = a;
	this.channel = channel;
	documentBase = a.getDocumentBase();
	this.server = server;
	// Left-pads to three digits: "7" becomes "0007", and its last three characters give "007".
	channelCode = ("000" + channel);
	int l = channelCode.length();
	channelCode = channelCode.substring(l - 3);
	if ( option != null ) {
		showStatusFlag = (option.indexOf('F') >= 0);
	}
	if ( option != null ) {
		live = (option.indexOf('L') >= 0);
	}
	index = new kCamIndex(server, Integer.parseInt(channel));
    }

    public Image getNextImage() {
	String filename = null, motionFlag = null;
	ByteArrayOutputStream outbuf;
	outbuf = new ByteArrayOutputStream();

	if ( !live ) {
		String line = index.getIndex();
		if ( line == null ) {
	    	System.out.println("ch: " + channel + " Filename is NULL!!!");
	    		// With no index line the previous picture is returned, which is null before any
	    		// download has succeeded.
	    		return picture;
		}
		// Splits at the first space: "/a.jpg 1" gives filename "/a.jpg" and motion flag 1.
		int p = line.indexOf(" ");
		motionFlag = line.substring(p).trim();
		filename = line.substring(0, p).trim();
	}
	else
		filename = "/api/getpic.php?camno=" + channel;

	frameNumber++;
	if ( filename == null ) {
	    System.out.println("filename is null!!");
	    return null;
	}
	if ( !live )
		motion = Integer.parseInt(motionFlag) != 0;

	// An unchanged filename returns the held picture without a download and marks it as not fresh.
	if (!live && lastFile.equals(filename))
	    fresh = false;
	else {
	    fresh = true;
	    // Free the memory held by the previous picture
	    if (picture != null) {
		picture.flush();
		picture = null;
	    }
	    try {
		URL url;
		url = new URL("http://" + server + filename);
		URLConnection connection = url.openConnection();
		connection.setUseCaches(false);
		BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
		int data;
		while ((data = in.read()) != -1)
		    outbuf.write(data);
		in.close();
	    }
	    catch (MalformedURLException e) {
		System.out.println("MalformedURLException !!");
		// Failures return null after the old picture has already been flushed; kCamera treats null
		// as a lost connection.
		return null;
	    }
	    catch (IOException e) {
		System.out.println("IOException !!");
		return null;
	    }
	    picture = Toolkit.getDefaultToolkit().createImage(outbuf.toByteArray());
	    MediaTracker tracker = new MediaTracker(applet);
	    try {
		tracker.addImage(picture, 0);
		// Blocks until the image is decoded so its size is known before drawing; an interrupt just
		// ends the wait.
		tracker.waitForID(0);
	    }
	    catch (InterruptedException e) {
		;
	    }
	    tracker.removeImage(picture);
	    tracker = null;
	    // Set only after a successful download, so a failed fetch is retried on the next call.
	    lastFile = filename;
		if ( showStatusFlag )
			applet.showStatus(filename);
	}
	return picture;
    }

    public boolean isFresh() {
	return fresh;
    }

    public boolean isMotion() {
		return motion;
	}
}

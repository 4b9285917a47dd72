/*
 * Asks the camera server which image file is current for one channel and returns the first
 * response line, expected to be a path and a motion flag separated by a space.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Get Index for camera
 */
class kCamIndex {
	String CAM_INDEX_PROTOCOL;
	String CAM_INDEX_FUNNAME;
	String CAM_INDEX_NOP;
	private String server;
	private URL url;
	private URLConnection connection;
	private BufferedReader reader;
	private int channel;

	public kCamIndex(String server, int channel) {
		this.server = server;
		this.channel = channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getIndex() {
		if (channel < 0) {
			// Negative channels get a fixed logo entry with motion 0 and send no request.
			return ("/class/logo.jpg 0"); /* A negative channel shows the logo */
		}
		try {
			url = new URL("http://" + server + "/class/fun_camindex.php" + "?camno=" + channel);
			connection = url.openConnection();
			connection.setUseCaches(false);
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			return reader.readLine();
		}
		catch (MalformedURLException e) {
			System.out.println("MailfromedURL Exception");
			return null;
		}
		catch (IOException e) {
			System.out.println("IO Exception: ch->" + channel);
			return null;
		}
		finally {
			try {
				if (reader != null)
					reader.close();
			}
			catch (IOException e) {
			}
			url = null;
			connection = null;
			reader = null;
		}
	}
}

/*
 * Downloads the list of camera names once, one name per response line, and keeps them in order for
 * lookup by 1-based camera number.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/***********************************************/
/* kcam_CamName.java
    Get and keep camera name strings
*/
/***********************************************/

class kcCamName {
	String C_CAMNAMEPHP;
	String C_PROTOCOL;

	private Vector names = new Vector(); /* keep names */
	private BufferedReader reader;

	public kcCamName(String server) {
		String str;
		URLConnection connection;
		try {
			URL url = new URL("http://" + server + "/class/fun_camname.php");
			connection = url.openConnection();
			connection.setUseCaches(false);
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		}
		catch (MalformedURLException e) {
			System.out.println("MalformedURLException !!");
		}
		catch (IOException e) {
			System.out.println("IOException !!");
		}
		// If the connection failed, reader stays null and the list stays empty; a later read error
		// keeps the names read so far.
		boolean eof = (reader == null);
		while (eof == false) {
			try {
				str = reader.readLine();
				System.out.println("str=" + str);
				if (str != null)
					names.addElement(str);
				else
					eof = true;
			}
			catch (IOException e) {
				eof = true;
			}
		}
	}

	public String getName(int n) {
		// Camera 1 maps to element 0; numbers outside 1 to the list size throw from elementAt.
		return (String)names.elementAt(n - 1);
	}
}

/*
 * Stand-in for the camera web server that the Web Remote applet was written for
 * (not in the repository): serves the camera names, each camera's picture index
 * and its pictures from a folder, such as stubs/www.
 *	java stubs/CamServer.java PORT FOLDER
 * The pictures of camera C are FOLDER/cam/C/*.jpg, in the order of their names;
 * the current one moves on each second, like a camera that stores a picture a second.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class CamServer implements HttpHandler, FilenameFilter {
	private File folder;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/* port 0 takes a free port: getAddress().getPort() tells which */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		CamServer handler = new CamServer();
		handler.folder = folder;
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public boolean accept(File dir, String name) {
		return name.endsWith(".jpg");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String type = "image/jpeg";
		byte[] body = null;
		if (path.equals("/class/fun_camindex.php") || path.equals("/api/getpic.php")) {
			String camera = "cam/" + query.substring(query.indexOf('=') + 1);
			File[] pictures = new File(folder, camera).listFiles(this);
			if (pictures != null && pictures.length > 0) {
				Arrays.sort(pictures);
				int n = (int)(System.currentTimeMillis() / 1000 % pictures.length);
				body = Files.readAllBytes(pictures[n].toPath());
				if (path.equals("/class/fun_camindex.php")) {
					byte[] before = Files.readAllBytes(pictures[(n + pictures.length - 1) % pictures.length].toPath());
					int motion = Arrays.equals(body, before) ? 0 : 1;
					body = ("/" + camera + "/" + pictures[n].getName() + " " + motion + "\n").getBytes();
					type = "text/plain";
				}
			}
		}
		else {
			if (path.equals("/class/fun_camname.php")) {
				path = "/names.txt";
				type = "text/plain";
			}
			File file = new File(folder, path);
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
		}
		if (body == null)
			exchange.sendResponseHeaders(404, -1);
		else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}

/*
 * Stand-in for the Facebook Graph server (a server that can't be had here): a small HTTP server that
 * answers the two requests the app makes, from a folder of image files where each subfolder is an
 * album.
 *   GET /me/albums?access_token=T        {"data":[{"id","name","count"}, ...]}, one per subfolder
 *   GET /<album id>/photos?access_token=T {"data":[{"id","source"}, ...]}, one per image file
 *   GET /files/<album id>/<file>          the image file
 * A request without a token is refused with 401, an unknown album with 404.
 * Start: java -cp target/classes facebook.graph.GraphServer <port> <folder>
 */
package facebook.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class GraphServer {

	private final HttpServer server;
	private final File folder;

	public GraphServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address the server answers at, e.g. http://127.0.0.1:8099 */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		String query = exchange.getRequestURI().getRawQuery();
		try {
			if (path.length == 3 && path[0].equals("files")) {
				File file = new File(album(path[1]), URLDecoder.decode(path[2], StandardCharsets.UTF_8));
				send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "image/*");
			} else if (query == null || !query.contains("access_token=")) {
				send(exchange, 401, error("An access token is required").getBytes(StandardCharsets.UTF_8), "application/json");
			} else if (path.length == 2 && path[0].equals("me") && path[1].equals("albums")) {
				StringBuilder data = new StringBuilder();
				for (File album : list(folder, true)) {
					append(data, "{\"id\":" + quote(album.getName()) + ",\"name\":" + quote(album.getName()) + ",\"count\":"
							+ list(album, false).length + "}");
				}
				send(exchange, 200, ("{\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8), "application/json");
			} else if (path.length == 2 && path[1].equals("photos") && album(path[0]).isDirectory()) {
				StringBuilder data = new StringBuilder();
				for (File photo : list(album(path[0]), false)) {
					String source = getAddress() + "/files/" + enc(path[0]) + "/" + enc(photo.getName());
					append(data, "{\"id\":" + quote(path[0] + "_" + photo.getName()) + ",\"source\":" + quote(source) + "}");
				}
				send(exchange, 200, ("{\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8), "application/json");
			} else {
				send(exchange, 404, error("Unknown path").getBytes(StandardCharsets.UTF_8), "application/json");
			}
		} finally {
			exchange.close();
		}
	}

	private File album(String id) {
		return new File(folder, URLDecoder.decode(id, StandardCharsets.UTF_8));
	}

	/** Subfolders or files of a folder, sorted by name. */
	private static File[] list(File dir, boolean folders) {
		File[] files = dir.listFiles(f -> f.isDirectory() == folders);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static void append(StringBuilder data, String item) {
		data.append(data.length() > 0 ? "," : "").append(item);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String error(String message) {
		return "{\"error\":{\"message\":" + quote(message) + ",\"type\":\"OAuthException\"}}";
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		GraphServer server = new GraphServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Graph stand-in at " + server.getAddress() + " serving " + args[1]);
	}
}

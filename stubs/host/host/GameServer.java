/*
 * Stand-in for the game server, which is not rebuilt here: a small HTTP server on this machine over
 * a data folder. A GET serves the file at the request's path, or 404. A POST to
 * /poker/updaterecord.php stores the multipart part "uploadedfile" under poker/records/ by its file
 * name; a POST to /poker/debug/<name> appends its body to that file. Proxy-form requests are
 * answered by their path, so the JVM's http.proxyHost/http.proxyPort can point the debug URLs that
 * the code names with a fixed address here. Each request is printed on stderr and kept in requests.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class GameServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final File data;
	private final HttpServer server;

	public GameServer(File data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		System.err.println("game server: " + line);
		requests.add(line);
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		File file = new File(data, path);
		byte[] reply = null;
		if (exchange.getRequestMethod().equals("GET")) {
			if (file.isFile())
				reply = Files.readAllBytes(file.toPath());
		} else if (path.equals("/poker/updaterecord.php")) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			reply = storeUpload(body, type.substring(type.indexOf("boundary=") + 9));
		} else if (path.startsWith("/poker/debug/")) {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file, true)) {
				out.write(body);
			}
			reply = new byte[0];
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
		}
		exchange.close();
	}

	/** Saves the part named "uploadedfile" under poker/records/; null when there is none. */
	private byte[] storeUpload(byte[] body, String boundary) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("filename=\"");
			if (headEnd < 0 || nameAt < 0 || nameAt > headEnd || !part.contains("name=\"uploadedfile\""))
				continue;
			String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
			String content = part.substring(headEnd + 4, part.lastIndexOf("\r\n"));
			File records = new File(data, "poker/records");
			records.mkdirs();
			Files.write(new File(records, new File(name).getName()).toPath(),
					content.getBytes(StandardCharsets.ISO_8859_1));
			return "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}
}

/*
 * Stand-in for the ad server and for the file host behind ADUtil's URLs, which can't be had here.
 * A plain HTTP server on 127.0.0.1: GET and POST of a path answer with the bytes of the file at that
 * path under the folder its caller names (404 where there is none), and every request is kept
 * (method, path, body) for the caller to read.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
	/** One request as the server got it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String body;

		Request(String method, String path, String body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final File root;
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();

	/** Serves the files under root on the given port (0: any free one). */
	public StubServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Serves data at path from now on. */
	public void serve(String path, byte[] data) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	public List<Request> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(new Request(exchange.getRequestMethod(), path,
				new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		File file = new File(root, path);
		if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toByteArray();
	}
}

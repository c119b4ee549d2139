package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP hosts (agreement.example, config.example ...). It listens on
 * loopback and is reached as the HTTP proxy (http.proxyHost / http.proxyPort), so a request for
 * http://HOST:PORT/PATH is answered from the file data/HOST/PATH (.html, .shtml and .jsp files, and a file
 * without a name extension that holds a page, as web pages);
 * a missing file is a 404.
 * Where data/HOST/PATH is a folder holding a file ".key", the request body is JSON and the
 * reply is the folder's file named by the body's value at the dotted path that ".key" gives
 * (e.g. "adslot.id"), with ".json" added. A GET with "Range: bytes=N-" is answered 206 with the
 * file from byte N on (downloads that resume). The advisor host's diagnosis intake is computed by
 * AdvisorDesk (decrypts the request and checks its sign), the strategy servers' calls by StrategyDesk.
 */
public class StubHttpServer {
	private final HttpServer server;
	private final Path dataDir;

	public StubHttpServer(Path dataDir, int port) throws IOException {
		this.dataDir = dataDir.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
	}

	/** The data folder in this source tree: stubs/http/data. */
	public static Path defaultDataDir() {
		return Paths.get("stubs", "http", "data");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Points the process's HTTP traffic at this server. The app's https:// addresses come here too,
	 * as plain HTTP through the same proxy setting: no certificate is involved, the stand-in
	 * answers them from the same data folder.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		// loopback stays direct: the other stand-ins (the push socket ...) listen there
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		installHttpsAsHttp();
	}

	/** Once per process: https URLs open as http URLs of the same host and path. */
	private static synchronized void installHttpsAsHttp() {
		if (System.getProperty("stubs.http.https") != null) {
			return;
		}
		System.setProperty("stubs.http.https", "http");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
			}
		});
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		Path file = dataDir.resolve(host).resolve(uri.getPath().replaceFirst("^/+", "")).normalize();
		if (StrategyDesk.serves(host, uri.getPath())) {
			String query = uri.getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				try (InputStream in = exchange.getRequestBody()) {
					query = new String(in.readAllBytes(), "UTF-8");
				}
			}
			String reply;
			try {
				reply = StrategyDesk.answer(dataDir, host, uri.getPath(), query, exchange.getRequestHeaders().getFirst("sign"));
			} catch (Exception e) {
				reply = "{\"code\":\"100002\"}";
			}
			answer(exchange, host + uri.getPath(), reply);
			return;
		}
		if ("advisor.example".equals(host) && "/Api/commitHelpDiagnose".equals(uri.getPath())) {
			try (InputStream in = exchange.getRequestBody()) {
				answer(exchange, host + uri.getPath(), AdvisorDesk.diagnose(dataDir, new String(in.readAllBytes(), "UTF-8")));
			}
			return;
		}
		if (Files.isRegularFile(file.resolve(".key"))) {
			String keyPath = new String(Files.readAllBytes(file.resolve(".key")), "UTF-8").trim();
			String value;
			try (InputStream in = exchange.getRequestBody()) {
				value = jsonValue(new String(in.readAllBytes(), "UTF-8"), keyPath);
			}
			file = value == null ? file.resolve(".none") : file.resolve(value + ".json").normalize();
		}
		byte[] body;
		int status;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
			status = 200;
			exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".json") ? "application/json; charset=utf-8"
					: file.toString().endsWith(".apk") ? "application/vnd.android.package-archive"
					: file.toString().matches(".*\\.(s?html|jsp)$") || file.getFileName().toString().matches("[^.]+")
							&& new String(body, 0, Math.min(5, body.length), "UTF-8").equals("<html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
			Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
			if (m != null && m.matches() && Integer.parseInt(m.group(1)) < body.length) {
				int from = Integer.parseInt(m.group(1));
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				body = java.util.Arrays.copyOfRange(body, from, body.length);
				status = 206;
			}
		} else {
			body = ("no document for " + host + uri.getPath()).getBytes("UTF-8");
			status = 404;
		}
		System.out.println("stub http: " + exchange.getRequestMethod() + " " + host + uri.getPath() + " -> " + status);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A JSON reply computed by one of the desks. */
	private static void answer(HttpExchange exchange, String what, String json) throws IOException {
		byte[] reply = json.getBytes("UTF-8");
		System.out.println("stub http: " + exchange.getRequestMethod() + " " + what + " -> 200");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/**
	 * The string or number at a dotted path ("adslot.id") of a JSON text: each step looks for the
	 * name after the previous one. Enough for the flat request bodies the app posts.
	 */
	static String jsonValue(String json, String path) {
		int at = 0;
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length; i++) {
			Matcher m = Pattern.compile("\"" + Pattern.quote(names[i]) + "\"\\s*:\\s*").matcher(json);
			if (!m.find(at)) {
				return null;
			}
			at = m.end();
		}
		Matcher v = Pattern.compile("\"([^\"]*)\"|(-?[0-9.]+)").matcher(json);
		if (!v.find(at) || v.start() != at) {
			return null;
		}
		return v.group(1) != null ? v.group(1) : v.group(2);
	}

	/** Runs the server alone: StubHttpServer [port] [dataDir]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8411;
		Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataDir();
		StubHttpServer s = new StubHttpServer(data, port);
		s.start();
		System.out.println("stub http server on 127.0.0.1:" + s.getPort() + " serving " + data);
	}
}

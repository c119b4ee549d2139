/*
 * Loads the data file once in the constructor, keeping token lines as a set and bar and tick lines
 * as rows of numbers per stock code, and binds a loopback socket; start must come next, running an
 * accept thread that hands each connection to its own daemon thread. Each connection thread reads
 * the HTTP upgrade headers, checks the token and answers the handshake. It then reads frames in a
 * loop: it unmasks each payload, answers a ping with a pong, stops on a close frame, and passes
 * text or binary commands to answer together with a subscription set kept per connection. The
 * loaded maps are only read after loading, while the client list is shared by the accept thread,
 * the connection threads and stop, which closes the listener and the open sockets.
 */
package stubs.push;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's push server (ServerUrls.PUSH_HOST, the system property push.host): a
 * WebSocket server on loopback. The upgrade request's token must be empty (a guest) or one of the
 * data file's tokens, else the reply is 401. Text commands from the app are answered with JSON
 * {Qid, Err, Data} in binary frames, calculated from the data file's bars and ticks:
 * /indicator/calc (name TS: the nine-turn count of each bar against the close four bars before;
 * other names: 5- and 10-bar averages of the closes), /zhubi/min (the big-order minute rows from
 * the start time on) and /cancel?qid= (drops a subscription; an unknown one is error code 104).
 * An unknown stock is error code 404.
 */
public class PushServer {
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final ServerSocket server;
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, List<double[]>> bars = new LinkedHashMap<String, List<double[]>>();
	private final Map<String, List<double[]>> ticks = new LinkedHashMap<String, List<double[]>>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private volatile boolean running = true;

	public PushServer(int port, Path dataFile) throws IOException {
		load(dataFile);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** The data file in this source tree. */
	public static Path defaultDataFile() {
		return Paths.get("stubs", "push", "data", "push-data.txt");
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void load(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 2 || f[0].startsWith("#")) {
				continue;
			}
			if (f[0].equals("token")) {
				tokens.add(f[1]);
			} else if (f[0].equals("bar")) {
				bars.computeIfAbsent(f[1], k -> new ArrayList<double[]>())
						.add(new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3])});
			} else if (f[0].equals("tick")) {
				double[] row = new double[f.length - 2];
				for (int i = 2; i < f.length; i++) {
					row[i - 2] = Double.parseDouble(f[i]);
				}
				ticks.computeIfAbsent(f[1], k -> new ArrayList<double[]>()).add(row);
			}
		}
	}

	public void start() {
		Thread t = new Thread(() -> {
			while (running) {
				try {
					Socket s = server.accept();
					clients.add(s);
					Thread c = new Thread(() -> serve(s), "push-stub-client");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "push-stub");
		t.setDaemon(true);
		t.start();
	}

	/** Stops listening and drops every open socket. */
	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		clients.clear();
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String requestLine = readLine(in);
			String key = null;
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
					key = h.substring(colon + 1).trim();
				}
			}
			if (requestLine == null || key == null) {
				respond(out, "400 Bad Request");
				return;
			}
			String target = requestLine.split(" ")[1];
			String token = query(target).getOrDefault("token", "");
			if (!token.isEmpty() && !tokens.contains(token)) {
				System.out.println("stub push: refused token");
				respond(out, "401 Unauthorized");
				return;
			}
			String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
					.digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
			out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
					+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			System.out.println("stub push: open " + target.replaceAll("token=[^&]*", "token=***"));
			Set<String> subscribed = new HashSet<String>();
			DataInputStream din = new DataInputStream(in);
			while (true) {
				int b0 = din.readUnsignedByte();
				int b1 = din.readUnsignedByte();
				int opcode = b0 & 0x0f;
				long len = b1 & 0x7f;
				if (len == 126) {
					len = din.readUnsignedShort();
				} else if (len == 127) {
					len = din.readLong();
				}
				byte[] mask = new byte[4];
				if ((b1 & 0x80) != 0) {
					din.readFully(mask);
				}
				byte[] payload = new byte[(int) len];
				din.readFully(payload);
				for (int i = 0; i < payload.length; i++) {
					payload[i] ^= mask[i % 4];
				}
				if (opcode == 8) {
					send(out, 8, new byte[0]);
					return;
				} else if (opcode == 9) {
					send(out, 10, payload);
				} else if (opcode == 1 || opcode == 2) {
					String command = new String(payload, StandardCharsets.UTF_8);
					System.out.println("stub push: " + command);
					String reply = answer(command, subscribed);
					if (reply != null) {
						send(out, 2, reply.getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			clients.remove(socket);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The reply to one command, or null when it needs none. */
	String answer(String command, Set<String> subscribed) {
		int q = command.indexOf('?');
		String path = q < 0 ? command : command.substring(0, q);
		Map<String, String> p = query(command);
		String qid = p.getOrDefault("qid", "");
		if (path.equals("/cancel")) {
			if (subscribed.remove(qid)) {
				return null;
			}
			return error(qid, 104, "no such subscription");
		}
		String code = p.getOrDefault("obj", "");
		if ("1".equals(p.get("sub"))) {
			subscribed.add(qid);
		}
		if (path.equals("/indicator/calc")) {
			List<double[]> list = bars.get(code);
			if (list == null) {
				return error(qid, 404, "unknown stock " + code);
			}
			int start = Math.max(0, parseInt(p.get("start")));
			int count = p.containsKey("count") ? parseInt(p.get("count")) : list.size();
			StringBuilder rows = new StringBuilder();
			for (int i = start; i < list.size() && i < start + count; i++) {
				double[] values = "TS".equals(p.get("name")) ? new double[]{nineTurn(list, i)}
						: new double[]{average(list, i, 5), average(list, i, 10)};
				if (rows.length() > 0) {
					rows.append(',');
				}
				rows.append("{\"ShiJian\":").append((long) list.get(i)[0]).append(",\"JieGuo\":[");
				for (int v = 0; v < values.length; v++) {
					rows.append(v > 0 ? "," : "").append(number(values[v]));
				}
				rows.append("]}");
			}
			return "{\"Qid\":\"" + qid + "\",\"Err\":0,\"Data\":{\"RepDataZhiBiaoShuChu\":[" + rows + "]}}";
		}
		if (path.equals("/zhubi/min")) {
			List<double[]> list = ticks.get(code);
			if (list == null) {
				return error(qid, 404, "unknown stock " + code);
			}
			int fields = p.getOrDefault("field", "").split(",").length;
			int start = parseInt(p.get("start"));
			StringBuilder rows = new StringBuilder();
			for (double[] t : list) {
				if (t[0] < start) {
					continue;
				}
				rows.append(rows.length() > 0 ? "," : "").append('[').append((long) t[0]);
				for (int v = 1; v <= fields && v < t.length; v++) {
					rows.append(',').append(number(t[v]));
				}
				rows.append(']');
			}
			return "{\"Qid\":\"" + qid + "\",\"Err\":0,\"Data\":{\"JsonTbl\":{\"data\":[[{\"data\":[[\""
					+ code + "\",{\"data\":[" + rows + "]}]]}]]}}}";
		}
		return error(qid, 400, "unknown command");
	}

	/** Nine-turn count: consecutive closes above (positive) or below (negative) the close four bars before. */
	private static int nineTurn(List<double[]> list, int i) {
		int n = 0;
		for (int j = i; j >= 4; j--) {
			double d = list.get(j)[1] - list.get(j - 4)[1];
			int sign = d > 0 ? 1 : d < 0 ? -1 : 0;
			if (sign == 0 || (n != 0 && Integer.signum(n) != sign)) {
				break;
			}
			n += sign;
		}
		return n;
	}

	private static double average(List<double[]> list, int i, int n) {
		int from = Math.max(0, i - n + 1);
		double sum = 0;
		for (int j = from; j <= i; j++) {
			sum += list.get(j)[1];
		}
		return Math.round(sum / (i - from + 1) * 1000) / 1000.0;
	}

	private static String number(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static String error(String qid, int code, String msg) {
		return "{\"Qid\":\"" + qid + "\",\"Err\":1,\"Data\":\"{\\\"code\\\":" + code + ",\\\"msg\\\":\\\"" + msg + "\\\"}\"}";
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Map<String, String> query(String target) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		int q = target.indexOf('?');
		if (q < 0) {
			return map;
		}
		for (String pair : target.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (Exception ignored) {
			}
		}
		return map;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	private static void respond(OutputStream out, String status) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	private static synchronized void send(OutputStream out, int opcode, byte[] payload) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x80 | opcode);
		if (payload.length < 126) {
			frame.write(payload.length);
		} else if (payload.length < 65536) {
			frame.write(126);
			frame.write(payload.length >> 8);
			frame.write(payload.length & 0xff);
		} else {
			frame.write(127);
			for (int i = 7; i >= 0; i--) {
				frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
			}
		}
		frame.write(payload);
		synchronized (out) {
			out.write(frame.toByteArray());
			out.flush();
		}
	}

	/** Runs the server alone: PushServer [port] [dataFile]; the port defaults to push.host's. */
	public static void main(String[] args) throws Exception {
		String host = System.getProperty("push.host", "127.0.0.1:9320");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
		Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
		PushServer s = new PushServer(port, data);
		s.start();
		System.out.println("stub push server on 127.0.0.1:" + s.getPort() + " serving " + data);
		Thread.currentThread().join();
	}
}

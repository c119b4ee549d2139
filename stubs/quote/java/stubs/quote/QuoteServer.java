package stubs.quote;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the binary quote server (loopback TCP). Each request frame is a type (short), a
 * body length (int) and the body; each reply is framed the same way, computed from the request
 * and the stocks in data/stocks.txt. Numbers are big-endian, strings a short byte length and
 * UTF-8 bytes, lists a short count and their items (the forms of the app's RequestPacket).
 *
 * Start: java stubs/quote/java/stubs/quote/QuoteServer.java [port] [data file]   (port 0 = any free)
 *
 * Answered types:
 *   2955 quote list: request short listType, short fieldFlag, string list of codes;
 *        reply short listType, short fieldFlag, short total, short count, then per known code
 *        string code, string name, byte decimals, byte market type, int prevClose, int open,
 *        int latest, int high, int low, int amount.
 *   2939 stock info: request string code (with or without the market prefix); reply string code, string name, byte market type,
 *        byte decimals, short 0, int prevClose, int up limit, int down limit (prevClose +/- 10%),
 *        int 0, int 0, byte 0, int 0, byte 0 (the layout the search screens and the entrust
 *        screens read).
 *   2943 code search: request string keyword; reply short count, then per stock whose code
 *        (with or without the market prefix) starts with the keyword or whose name contains it,
 *        string code, string name, byte market type.
 *   3001 wrapper: request byte 2, then one sub-request: int type, int flag, int body length,
 *        session token (short length, bytes), body. The reply has the same form: byte 2, int
 *        type, int flag, int body length, the session token (a new one when the request had
 *        none), then the sub-reply body.
 *        518 push messages: body string user, string push token, byte platform, string version,
 *            int message type, int offset, int count, byte 1; reply int count, then that many
 *            JSON texts {md, mt, pt (seconds), title, des, exp} of the MSG lines of data/messages.txt
 *            with that type, oldest first.
 *   3003 self-stock groups (version 2): request byte 2, then one sub-packet (short action, int
 *        length, JSON); reply byte 2, int action, int 0, string JSON, as SelfGroupBook computes
 *        it from data/selfgroups.txt.
 * Any other type is answered with an empty body.
 */
public class QuoteServer {

    static class Stock {
        String code;
        String name;
        int type;
        int decimals;
        int prevClose;
        int open;
        int high;
        int low;
        int latest;
        long volume;
        long amount;
    }

    static class PushMessage {
        long id;
        int type;
        long pushSeconds;
        String title;
        String des;
        String exp;
    }

    private final Map<String, Stock> stocks = new LinkedHashMap<>();
    private final List<PushMessage> messages = new ArrayList<>();
    private final SelfGroupBook groups = new SelfGroupBook();
    private final java.util.concurrent.atomic.AtomicInteger sessions = new java.util.concurrent.atomic.AtomicInteger();
    private final ServerSocket serverSocket;
    private volatile boolean running = true;

    public QuoteServer(int port, Path dataFile) throws IOException {
        load(dataFile);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "quote-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void loadMessages(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.startsWith("MSG ")) {
                continue;
            }
            String[] f = line.substring(4).split("\\|", 6);
            PushMessage m = new PushMessage();
            m.id = Long.parseLong(f[0]);
            m.type = Integer.parseInt(f[1]);
            m.pushSeconds = java.time.LocalDateTime.parse(f[2], format).atZone(java.time.ZoneId.of("Asia/Shanghai")).toEpochSecond();
            m.title = f[3];
            m.des = f[4];
            m.exp = f[5];
            messages.add(m);
        }
    }

    private void load(Path dataFile) throws IOException {
        loadMessages(dataFile.resolveSibling("messages.txt"));
        groups.load(dataFile.resolveSibling("selfgroups.txt"));
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.startsWith("STOCK ")) {
                continue;
            }
            String[] f = line.substring(6).split("\\|");
            Stock s = new Stock();
            s.code = f[0];
            s.name = f[1];
            s.type = Integer.parseInt(f[2]);
            s.decimals = Integer.parseInt(f[3]);
            s.prevClose = Integer.parseInt(f[4]);
            s.open = Integer.parseInt(f[5]);
            s.high = Integer.parseInt(f[6]);
            s.low = Integer.parseInt(f[7]);
            s.latest = Integer.parseInt(f[8]);
            s.volume = Long.parseLong(f[9]);
            s.amount = Long.parseLong(f[10]);
            stocks.put(s.code, s);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "quote-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("quote stub: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int type;
                try {
                    type = in.readUnsignedShort();
                } catch (EOFException end) {
                    return;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] reply = answer(type, new DataInputStream(new java.io.ByteArrayInputStream(body)));
                out.writeShort(type);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("quote stub connection: " + e);
        }
    }

    byte[] answer(int type, DataInputStream req) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        switch (type) {
            case 2955: {
                int listType = req.readShort();
                int fieldFlag = req.readShort();
                int n = req.readUnsignedShort();
                List<Stock> found = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    Stock s = stocks.get(readString(req));
                    if (s != null) {
                        found.add(s);
                    }
                }
                out.writeShort(listType);
                out.writeShort(fieldFlag);
                out.writeShort(found.size());
                out.writeShort(found.size());
                for (Stock s : found) {
                    writeString(out, s.code);
                    writeString(out, s.name);
                    out.writeByte(s.decimals);
                    out.writeByte(s.type);
                    out.writeInt(s.prevClose);
                    out.writeInt(s.open);
                    out.writeInt(s.latest);
                    out.writeInt(s.high);
                    out.writeInt(s.low);
                    out.writeInt((int) Math.min(Integer.MAX_VALUE, s.amount));
                }
                break;
            }
            case 2939: {
                Stock s = find(readString(req).toUpperCase());
                if (s != null) {
                    writeString(out, s.code);
                    writeString(out, s.name);
                    out.writeByte(s.type);
                    out.writeByte(s.decimals);
                    out.writeShort(0);
                    out.writeInt(s.prevClose);
                    int limit = s.prevClose / 10;
                    out.writeInt(s.prevClose + limit);
                    out.writeInt(s.prevClose - limit);
                    out.writeInt(0);
                    out.writeInt(0);
                    out.writeByte(0);
                    out.writeInt(0);
                    out.writeByte(0);
                }
                break;
            }
            case 2943: {
                String key = readString(req).toUpperCase();
                List<Stock> found = new ArrayList<>();
                for (Stock s : stocks.values()) {
                    if (!key.isEmpty() && (s.code.startsWith(key) || s.code.substring(2).startsWith(key)
                            || s.name.contains(key))) {
                        found.add(s);
                    }
                }
                out.writeShort(found.size());
                for (Stock s : found) {
                    writeString(out, s.code);
                    writeString(out, s.name);
                    out.writeByte(s.type);
                }
                break;
            }
            case 3003: {
                int version = req.readByte();
                int action = req.readUnsignedShort();
                byte[] json = new byte[req.readInt()];
                req.readFully(json);
                out.writeByte(version);
                out.writeInt(action);
                out.writeInt(0);
                writeString(out, groups.answer(action, new String(json, StandardCharsets.UTF_8)));
                break;
            }
            case 3001: {
                if (req.readByte() != 2) {
                    break;
                }
                int subType = req.readInt();
                int flag = req.readInt();
                req.readInt();
                byte[] token = new byte[req.readUnsignedShort()];
                req.readFully(token);
                if (token.length == 0) {
                    token = ("session-" + sessions.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
                }
                byte[] sub = answerSub(subType, req);
                out.writeByte(2);
                out.writeInt(subType);
                out.writeInt(flag);
                out.writeInt(sub.length);
                out.writeShort(token.length);
                out.write(token);
                out.write(sub);
                break;
            }
            default:
                break;
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** The stock of the code, given with its market prefix or without it (the first such stock). */
    private Stock find(String code) {
        Stock s = stocks.get(code);
        if (s == null) {
            for (Stock each : stocks.values()) {
                if (each.code.substring(2).equals(code)) {
                    return each;
                }
            }
        }
        return s;
    }

    /** The body of a 3001 sub-reply. */
    private byte[] answerSub(int subType, DataInputStream req) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (subType == 518) {
            readString(req);
            readString(req);
            req.readByte();
            readString(req);
            int type = req.readInt();
            int offset = req.readInt();
            int count = req.readInt();
            List<String> found = new ArrayList<>();
            for (PushMessage m : messages) {
                if (m.type == type) {
                    found.add(messageJson(m));
                }
            }
            found = found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()));
            out.writeInt(found.size());
            out.writeShort(found.size());
            for (String json : found) {
                writeString(out, json);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static String messageJson(PushMessage m) {
        return "{\"md\":" + m.id + ",\"mt\":" + m.type + ",\"pt\":" + m.pushSeconds + ",\"title\":" + quote(m.title)
                + ",\"des\":" + quote(m.des) + ",\"exp\":" + quote(m.exp) + "}";
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    /** The data file beside this source: stubs/quote/data/stocks.txt from the project root. */
    public static Path defaultDataFile() {
        return Paths.get("stubs", "quote", "data", "stocks.txt");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        QuoteServer server = new QuoteServer(port, data);
        System.out.println("quote stub listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}

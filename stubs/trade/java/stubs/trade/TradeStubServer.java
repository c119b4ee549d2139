package stubs.trade;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the broker's trade server (loopback only). It speaks the app's trade framing
 * (CRC-32 checked frames, zlib when large, type 12 = AES session packets, 13 = old-protocol phone
 * handshake, 10/11 = RSA key exchange, 15/172 = plain function calls) and answers each function
 * from the customers in its data file. SMS codes it "sends" are appended to the SMS file as
 * "phone code" lines and printed to stdout.
 *
 * The login (13002) takes the entrust mode the app logs in for in 1209 (0 ordinary, 1 credit; a field chosen
 * here, no code names one): a login by the credit fund account in mode 0 works on the customer's ordinary account.
 *
 * Run: java stubs.trade.TradeStubServer [port] [data file] [sms file]; the app finds it through
 * the system property trade.server ("127.0.0.1:port", AppConfig.getDefaultServer()).
 */
public final class TradeStubServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final TradeBook book;
    private final Path smsFile;
    private final ServerSocket server;
    private final KeyPair rsa;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<Socket> open = Collections.synchronizedList(new ArrayList<>());
    private volatile String verifiedPhone;
    /** One-key registrations: id -> {phone, key} once the phone's SMS has come in. */
    private final Map<String, String[]> registrations = new ConcurrentHashMap<>();
    private final TradeDesk orders;
    private final BankDesk transfers = new BankDesk();
    private final MenuDesk menus;
    private final RiskDesk risks;
    private final MarginDesk margins;
    private final FundDesk otcFunds;
    private final FundAccountDesk fundAccounts;
    private final ExchangeFundDesk exchangeFunds;
    private final GgtDesk ggt;
    private final RepurchaseDesk repos;
    private final ThreeBoardDesk threeBoard;
    private final LoginStepDesk loginSteps;
    private final CashBaoDesk cashBao;
    private final NewStockDesk newStocks;
    private final OptionDesk options;
    private final AccountDesk accountSettings = new AccountDesk();
    private final RightDesk rights;
    private final BusinessDesk business;
    private final VoteDesk votes;
    private final CapitalDesk capital = new CapitalDesk();

    public TradeStubServer(Path dataFile, Path smsFile, int port) throws IOException, GeneralSecurityException {
        this.book = TradeBook.load(dataFile);
        this.orders = new TradeDesk(book);
        this.menus = new MenuDesk(book);
        this.risks = new RiskDesk(book);
        this.margins = new MarginDesk(book, orders);
        this.otcFunds = new FundDesk(book);
        this.fundAccounts = new FundAccountDesk(book);
        this.exchangeFunds = new ExchangeFundDesk(book);
        this.ggt = new GgtDesk(book);
        this.repos = new RepurchaseDesk(book);
        this.threeBoard = new ThreeBoardDesk(book);
        this.loginSteps = new LoginStepDesk();
        this.cashBao = new CashBaoDesk(book);
        this.newStocks = new NewStockDesk(book);
        this.options = new OptionDesk(book);
        this.rights = new RightDesk(book);
        this.business = new BusinessDesk(book);
        this.votes = new VoteDesk(book);
        this.smsFile = smsFile;
        // the same key pair each run (stubs/trade/data/trade-key.txt), so the app's pin of its public key matches
        List<String> key = new ArrayList<>(Files.readAllLines(defaultDataFile().resolveSibling("trade-key.txt"), StandardCharsets.US_ASCII));
        key.removeIf(line -> line.startsWith("#") || line.trim().isEmpty());
        KeyFactory rsaKeys = KeyFactory.getInstance("RSA");
        this.rsa = new KeyPair(rsaKeys.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key.get(0).trim()))),
                rsaKeys.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key.get(1).trim()))));
        this.server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    /** The data file in this source tree: stubs/trade/data/trade-data.txt. */
    public static Path defaultDataFile() {
        return Paths.get("stubs", "trade", "data", "trade-data.txt");
    }

    public void start() {
        Thread t = new Thread(this::acceptLoop, "trade-stub");
        t.setDaemon(true);
        t.start();
    }

    /** "127.0.0.1:port", the value of the app's trade-server setting (system property trade.server). */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Closes every client connection; the sessions they carried are gone. */
    public void dropSessions() {
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }
    }

    public void stop() {
        dropSessions();
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "trade-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** State of one client connection. */
    private final class Conn {
        byte[] key;
        int sequence;
        TradeBook.Customer customer;
        String token = "";
    }

    private void serve(Socket s) {
        Conn conn = new Conn();
        try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                pending.write(chunk, 0, n);
                byte[] all = pending.toByteArray();
                int used = 0;
                while (true) {
                    ByteBuffer b = ByteBuffer.wrap(all, used, all.length - used).order(ByteOrder.LITTLE_ENDIAN);
                    if (b.remaining() < 22) {
                        break;
                    }
                    int sum = b.getInt();
                    int flag = b.get() & 0xFF;
                    int type = b.get() & 0xFF;
                    int seq = b.getInt();
                    int id = b.getInt();
                    int plainLen = b.getInt();
                    int len = b.getInt();
                    if (b.remaining() < len) {
                        break;
                    }
                    CRC32 crc = new CRC32();
                    crc.update(all, used + 4, 18 + len);
                    byte[] body = Arrays.copyOfRange(all, used + 22, used + 22 + len);
                    used += 22 + len;
                    if ((int) crc.getValue() != sum) {
                        log("bad checksum, frame dropped");
                        continue;
                    }
                    if (flag != 0) {
                        body = inflate(body, plainLen);
                    }
                    byte[] reply = handle(conn, type, id, seq, body);
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                }
                pending.reset();
                pending.write(all, used, all.length - used);
            }
        } catch (IOException | GeneralSecurityException e) {
            log("connection ended: " + e);
        } finally {
            open.remove(s);
        }
    }

    private byte[] handle(Conn conn, int type, int id, int seq, byte[] body) throws GeneralSecurityException {
        switch (type) {
            case 10:
                return frame(type, seq, id, rsa.getPublic().getEncoded());
            case 11: {
                String nonce = new String(body, 0, 16, StandardCharsets.US_ASCII);
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                String salt = new String(c.doFinal(body, 16, body.length - 16), StandardCharsets.US_ASCII);
                conn.token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
                conn.sequence = 1 + RANDOM.nextInt(1 << 20);
                conn.key = md5((nonce + salt + conn.token).getBytes(StandardCharsets.US_ASCII));
                byte[] tok = conn.token.getBytes(StandardCharsets.US_ASCII);
                ByteBuffer r = ByteBuffer.allocate(4 + tok.length).order(ByteOrder.LITTLE_ENDIAN);
                r.putInt(conn.sequence).put(tok);
                return frame(type, conn.sequence, id, r.array());
            }
            case 13:
                return frame(type, seq, id, oldHandshake(conn, body));
            case 12: {
                byte[] text = openSession(conn, body, id);
                if (text == null) {
                    log("session packet does not decrypt, dropped");
                    return null;
                }
                byte[] reply = call(conn, text).getBytes(StandardCharsets.UTF_8);
                return frame(12, conn.sequence, id, sealSession(conn, reply, id));
            }
            default:
                return frame(type, seq, id, call(conn, body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Packet 13: device name 20, int 0, phone 20, client nonce 16, int seed. */
    private byte[] oldHandshake(Conn conn, byte[] body) throws GeneralSecurityException {
        String phone = new String(body, 24, 20, StandardCharsets.US_ASCII).trim().replace("\0", "");
        byte[] clientNonce = Arrays.copyOfRange(body, 44, 60);
        String secret = smsCodes.get(phone);
        ByteBuffer r = ByteBuffer.allocate(37).order(ByteOrder.LITTLE_ENDIAN);
        if (secret == null) {
            r.put((byte) 0).put(new byte[32]).putInt(0);
            return r.array();
        }
        byte[] serverNonce = new byte[16];
        RANDOM.nextBytes(serverNonce);
        byte[] s = secret.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer material = ByteBuffer.allocate(16 + s.length + 16);
        material.put(serverNonce).put(s).put(clientNonce);
        conn.key = md5(material.array());
        conn.sequence = 1 + RANDOM.nextInt(1 << 20);
        verifiedPhone = phone;
        r.put((byte) 1).put(serverNonce).put(aes(Cipher.ENCRYPT_MODE, conn.key, 0, serverNonce)).putInt(conn.sequence);
        return r.array();
    }

    /** Type 12 body: AES; then 20-byte SHA-1 of the rest, counter, compress flag, lengths, data. */
    private byte[] openSession(Conn conn, byte[] body, int id) throws GeneralSecurityException {
        if (conn.key == null || body.length % 16 != 0) {
            return null;
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, conn.key, id, body);
        byte[] sha = sha1(Arrays.copyOfRange(plain, 20, plain.length));
        if (!Arrays.equals(Arrays.copyOf(plain, 16), Arrays.copyOf(sha, 16))) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(plain, 20, plain.length - 20).order(ByteOrder.LITTLE_ENDIAN);
        b.getInt();
        int flag = b.get();
        int plainLen = b.getInt();
        int len = b.getInt();
        byte[] data = new byte[len];
        b.get(data);
        return flag != 0 ? inflate(data, plainLen) : data;
    }

    private byte[] sealSession(Conn conn, byte[] data, int id) throws GeneralSecurityException {
        int flag = 0;
        byte[] payload = data;
        if (data.length > 128) {
            flag = 1;
            payload = deflate(data);
        }
        int size = 33 + payload.length;
        size = (size + 15) / 16 * 16;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.position(20);
        b.putInt(id).put((byte) flag).putInt(data.length).putInt(payload.length).put(payload);
        byte[] plain = b.array();
        System.arraycopy(sha1(Arrays.copyOfRange(plain, 20, plain.length)), 0, plain, 0, 20);
        return aes(Cipher.ENCRYPT_MODE, conn.key, id, plain);
    }

    private static byte[] frame(int type, int seq, int id, byte[] payload) {
        int flag = 0;
        byte[] body = payload;
        if (type != 12 && payload.length > 128) {
            flag = 1;
            body = deflate(payload);
        }
        ByteBuffer b = ByteBuffer.allocate(22 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0).put((byte) flag).put((byte) type).putInt(seq).putInt(id).putInt(payload.length)
                .putInt(body.length).put(body);
        byte[] out = b.array();
        CRC32 crc = new CRC32();
        crc.update(out, 4, out.length - 4);
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(0, (int) crc.getValue());
        return out;
    }

    // ---- function calls ------------------------------------------------------------------

    private String call(Conn conn, byte[] text) {
        Map<String, String> in = new LinkedHashMap<>();
        for (String field : new String(text, StandardCharsets.UTF_8).split("\u0001")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                in.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        String fid = in.getOrDefault("21004", "");
        Reply r = new Reply(fid);
        switch (fid) {
            case "13028": sendSms(in, r); break;
            case "13016": verifySms(in, r); break;
            case "13118": lookup(in, r); break;
            case "13002": login(conn, in, r); break;
            case "13004": conn.customer = null; r.put("1208", "已退出"); break;
            case "13010": case "13012": case "13014": accountSettings.call(fid, conn.customer, in, r); break;
            case "11104": funds(conn, in, r); break;
            case "13048": register(r); break;
            case "13050": registration(in, r); break;
            case "12376": if (!cashBao.call(fid, conn.customer, in, r) && !rights.call(fid, conn.customer, in, r)) { agreement(conn, in, r); } break;
            case "12328": repoBalance(conn, in, r); break;
            case "12192": repoOrder(conn, in, r); break;
            case "12772": hkDeclare(conn, in, r); break;
            case "11130": bankList(conn, r); break;
            case "11126": bankBalance(conn, in, r); break;
            case "12092": cashBanks(conn, r); break;
            case "12312": reserveWithdrawal(conn, in, r); break;
            // the app's cleared-stock query goes with a blank function number (EmptyStockActivity)
            // and so does the account-diagnosis flag (AccountDiagnosisMainScreen, 1030 "diagnosis"), granted to a customer logged in
            case "": if (in.containsKey("1022")) { clearedStocks(conn, r); } else if ("diagnosis".equals(in.get("1030")) && conn.customer != null) { r.row().put("1208", "ok"); } else { r.fail("-1", "功能号  暂不支持"); } break;
            case "11122": case "11124": case "12100":
                if (conn.customer == null) {
                    r.fail("-2", "会话已失效，请重新登录");
                } else {
                    transfers.call(fid, conn.customer, in, r);
                }
                break;
            case "12388": case "12390": case "12394": case "12396": case "12398": case "12400":
            case "12382": case "12436": case "12438": case "12440": case "18006": case "18008":
            case "18012":
                if (conn.customer == null) {
                    r.fail("-2", "会话已失效，请重新登录");
                } else {
                    menus.call(fid, conn.customer, in, r);
                }
                break;
            case "11102": case "11110": case "11146": case "22028": case "11116": case "12014":
            case "11114": case "11132": case "11134": case "11140": case "11136": case "11142": case "11150":
                if (exchangeFunds.call(fid, conn.customer, in, r) || newStocks.call(fid, conn.customer, in, r)
                        || threeBoard.call(fid, conn.customer, in, r)) {
                    break;
                }
                if (conn.customer == null && !"11102".equals(fid)) {
                    r.fail("-2", "会话已失效，请重新登录");
                } else {
                    orders.call(fid, conn.customer, in, r);
                }
                break;
            case "22014": smsCheck(conn, in, r); break;
            default:
                if (rights.call(fid, conn.customer, in, r)) {
                    break;
                }
                if (!cashBao.call(fid, conn.customer, in, r) && !newStocks.call(fid, conn.customer, in, r) && !risks.call(fid, conn.customer, in, r) && !fundAccounts.call(fid, conn.customer, in, r) && !otcFunds.call(fid, conn.customer, in, r)
                        && !margins.call(fid, conn.customer, in, new String(text, StandardCharsets.UTF_8), r)
                        && !exchangeFunds.call(fid, conn.customer, in, r)
                        && !ggt.call(fid, conn.customer, in, r)
                        && !repos.call(fid, conn.customer, in, r)
                        && !threeBoard.call(fid, conn.customer, in, r)
                        && !options.call(fid, conn.customer, in, r)
                        && !business.call(fid, conn.customer, in, r)
                        && !votes.call(fid, conn.customer, in, r)
                        && !capital.call(fid, conn.customer, in, r)
                        && !loginSteps.call(fid, conn.customer, in, r)) {
                    r.fail("-1", "功能号 " + fid + " 暂不支持");
                }
        }
        log("call " + fid + " -> " + (r.ok ? "ok" : r.header.get("21009")));
        return r.text();
    }

    /**
     * The operator's gateway: an SMS the phone sent to a registration number. A one-key body is
     * "dzh-channel-0-registration id-6 digit key".
     */
    public void receiveSms(String fromPhone, String body) {
        String[] p = body.split("-");
        log("SMS from " + fromPhone + ": " + body);
        if (p.length == 5 && "dzh".equals(p[0]) && registrations.containsKey(p[3])) {
            registrations.put(p[3], new String[]{fromPhone, p[4]});
        }
    }

    /** 13048: a registration id (1208) and the SMS numbers to send it to (2007). */
    private void register(Reply r) {
        String id = String.valueOf(100000 + RANDOM.nextInt(900000));
        registrations.put(id, new String[0]);
        StringBuilder numbers = new StringBuilder();
        for (String[] op : book.operators) {
            if (book.operators.size() > 1) {
                numbers.append(numbers.length() > 0 ? "," : "").append(op[0]).append(',');
            }
            numbers.append(op[1]);
        }
        r.put("1208", id);
        r.put("2007", numbers.toString());
    }

    /**
     * 13050: once the SMS of registration 1208 came in, the phone (2002) and a new 6-digit
     * communication password (2007), each digit XORed with the key digit and written as hex.
     * The password is the phone's secret for the packet-13 handshake.
     */
    private void registration(Map<String, String> in, Reply r) {
        String[] reg = registrations.get(in.getOrDefault("1208", ""));
        if (reg == null || reg.length == 0) {
            r.fail("-1", "注册尚未完成");
            return;
        }
        String password = String.format("%06d", RANDOM.nextInt(1000000));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            int v = (password.charAt(i) - '0') ^ (reg[1].charAt(i % reg[1].length()) - '0');
            hex.append(String.format("%02x", v));
        }
        smsCodes.put(reg[0], password);
        log("registered " + reg[0] + ", password " + password);
        r.put("2002", reg[0]);
        r.put("2007", hex.toString());
    }

    private void sendSms(Map<String, String> in, Reply r) {
        String phone = in.getOrDefault("2002", "");
        if (!phone.matches("1\\d{10}")) {
            r.fail("-1", "手机号码格式不正确");
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        boolean voice = "2".equals(in.get("1026"));
        log((voice ? "voice call to " : "SMS to ") + phone + ": " + code);
        if (smsFile != null) {
            try (Writer w = Files.newBufferedWriter(smsFile, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                w.write(phone + " " + code + "\n");
            } catch (IOException e) {
                log("sms file: " + e);
            }
        }
        r.put("1208", (voice ? "语音验证码将致电 " : "验证码已发送至 ") + phone.substring(0, 3) + "****" + phone.substring(7));
    }

    private void verifySms(Map<String, String> in, Reply r) {
        String phone = in.getOrDefault("2002", "");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(in.get("2007"))) {
            r.fail("-1", "验证码错误，请重新输入");
            return;
        }
        smsCodes.remove(phone);
        verifiedPhone = phone;
        r.put("1208", "手机验证成功");
    }

    /**
     * 22014: 1026 = 1 sends a code to the logged-in customer's phone (1273 = the serial), 1026 = 2
     * checks the code in 6225.
     */
    private void smsCheck(Conn conn, Map<String, String> in, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        String phone = conn.customer.phone;
        if ("1".equals(in.get("1026"))) {
            Map<String, String> to = new LinkedHashMap<>();
            to.put("2002", phone);
            sendSms(to, r);
            Map<String, String> row = r.row();
            row.put("1208", r.header.get("1208"));
            row.put("1273", String.valueOf(100000 + RANDOM.nextInt(900000)));
            return;
        }
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(in.get("6225"))) {
            r.fail("-1", "验证码错误，请重新输入");
            return;
        }
        smsCodes.remove(phone);
        r.put("1208", "手机验证成功");
    }

    /**
     * Customer of the code in 1750, else of the last verified phone; masked for the login form, with its credit fund account (9032, blank without one).
     * Before any login (1750 blank) with no phone verified there is no customer to name: no rows, nothing to fill in.
     */
    private void lookup(Map<String, String> in, Reply r) {
        if (in.getOrDefault("1750", "").isEmpty() && verifiedPhone == null) {
            return;
        }
        TradeBook.Customer c = book.customers.get(in.getOrDefault("1750", ""));
        if (c == null && verifiedPhone != null) {
            c = book.byPhone(verifiedPhone);
        }
        if (c == null) {
            r.put("6274", "3");
            r.fail("-1", "未找到绑定手机的客户，请重新验证手机");
            return;
        }
        r.put("1208", c.custNo.substring(0, 2) + "***" + c.custNo.substring(c.custNo.length() - 1));
        Map<String, String> row = r.row();
        row.put("9030", c.custId);
        row.put("1016", c.custNo);
        row.put("9032", c.credit == null ? "" : c.credit[9]);
        row.put("9033", Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
    }

    /** 1016 customer no., fund account or credit fund account (the session then works on the credit account unless 1209 is 0), 9031 password, 1205 account type (0 normal, 1 credit), 1209 entrust mode (chosen); 9032 the fund account logged in. */
    private void login(Conn conn, Map<String, String> in, Reply r) {
        String account = in.getOrDefault("1016", "");
        TradeBook.Customer c = book.customers.get(account);
        if (c == null) {
            for (TradeBook.Customer x : book.customers.values()) {
                if (x.fundAccount.equals(account) || x.credit != null && x.credit[9].equals(account)) {
                    c = x;
                }
            }
        }
        if (c == null) {
            r.fail("-1", "客户号不存在");
            return;
        }
        if (!c.password.equals(in.get("9031"))) {
            r.fail("-1", "交易密码错误，请重新输入");
            return;
        }
        boolean credit = c.credit != null && c.credit[9].equals(account) && !"0".equals(in.get("1209"));
        conn.customer = credit ? c.creditAccount : c;
        r.put("1016", c.custNo);
        r.put("9032", credit ? account : c.fundAccount);
        r.put("1208", c.name);
        for (String[] a : c.accounts) {
            Map<String, String> row = r.row();
            row.put("1021", a[0]);
            row.put("1019", a[1]);
            row.put("1415", a[2]);
        }
    }

    private void funds(Conn conn, Map<String, String> in, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        String only = in.getOrDefault("1028", "");
        for (String[] f : conn.customer.funds) {
            if (!only.isEmpty() && !only.equals(f[0])) {
                continue;
            }
            java.math.BigDecimal cash = new java.math.BigDecimal(f[1]);
            java.math.BigDecimal available = cash.subtract(new java.math.BigDecimal(f[2]));
            java.math.BigDecimal value = TradeBook.marketValue(conn.customer, f[0]);
            Map<String, String> row = r.row();
            row.put("1028", f[0]);
            row.put("1415", "0".equals(f[0]) ? "1" : "0");
            row.put("1078", available.toPlainString());
            row.put("1079", available.toPlainString());
            row.put("1065", value.toPlainString());
            row.put("1087", cash.add(value).toPlainString());
            row.put("1064", TradeBook.profit(conn.customer, f[0]).toPlainString());
            row.put("1266", "0.00");
        }
    }

    /**
     * 12376, the customer's agreement (pledged repo): 1026 = 1 (or 8, the e-sign list) its sign state
     * (1863) with its title (1862) and the fields a sign screen needs, 2 signs it (allowed while 1871 = 1 and not yet signed), 3 its documents
     * (1867, parts separated by \u0002).
     */
    private void agreement(Conn conn, Map<String, String> in, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        if (conn.customer.agreements.isEmpty()) {
            r.fail("-1", "未开通报价回购业务");
            return;
        }
        String[] a = conn.customer.agreements.get(0);
        String mode = in.getOrDefault("1026", "1");
        if (RepurchaseDesk.agreement(a, mode, in, r)) {
            return;
        }
        if ("2".equals(mode)) {
            if (!"1".equals(a[1])) {
                r.fail("-1", "不允许签约");
            } else if ("1".equals(a[0])) {
                r.fail("-1", "协议已签署，无需重复签署");
            } else if (!a[5].equals(in.get("1864"))) {
                r.fail("-1", "协议编号不符");
            } else {
                a[0] = "1";
                r.put("1208", "协议签署成功");
            }
            return;
        }
        Map<String, String> row = r.row();
        row.put("1867", a[7].replace(',', '\u0002'));
        if ("3".equals(mode)) {
            return;
        }
        row.put("1862", a[7].split(",")[0]);
        row.put("1863", a[0]);
        row.put("1871", a[1]);
        row.put("1021", a[2]);
        row.put("1090", a[3]);
        row.put("1115", a[4]);
        row.put("1864", a[5]);
        row.put("1865", a[6]);
        row.put("1043", conn.customer.fundAccount);
        row.put("1800", conn.customer.custNo + "-" + a[5]);
        row.put("6007", a[8]);
        row.put("6008", a[9]);
    }

    /**
     * 11130, the banks tied to the fund account: 1186 bank code, 1187 name, 1028 currency, 1017 fund
     * account, and the password mode (0 none, 1 bank, 2 fund, 3 both) of a transfer in (1303), a transfer
     * out (1339) and a balance query (1340).
     */
    private void bankList(Conn conn, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        for (String[] b : conn.customer.banks) {
            Map<String, String> row = r.row();
            row.put("1186", b[0]);
            row.put("1187", b[1]);
            row.put("1028", b[2]);
            row.put("1017", conn.customer.fundAccount);
            row.put("1303", b[6]);
            row.put("1339", b[7]);
            row.put("1340", b[5]);
        }
    }

    /**
     * 11126, the balance of a tied bank account (1194): 1186 the bank, 1028 the currency, 1189 the
     * bank password when its mode (1 or 3) asks for one, 1031 the fund password when it (2 or 3) asks for that.
     */
    private void bankBalance(Conn conn, Map<String, String> in, Reply r) {
        TradeBook.Customer c = conn.customer;
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        for (String[] b : c.banks) {
            if (!b[0].equals(in.get("1186")) || !b[2].equals(in.getOrDefault("1028", "0"))) {
                continue;
            }
            boolean bankPassword = "1".equals(b[5]) || "3".equals(b[5]);
            boolean fundPassword = "2".equals(b[5]) || "3".equals(b[5]);
            if (bankPassword && !b[3].equals(in.get("1189"))) {
                r.fail("-1", "银行密码错误");
            } else if (fundPassword && !c.passwords.get("1").equals(in.get("1031"))) {
                r.fail("-1", "资金密码错误");
            } else {
                r.row().put("1194", b[4]);
            }
            return;
        }
        r.fail("-1", "未找到该银行账户");
    }

    /**
     * The cleared stocks (blank function number with 1022/1023): from the deals of the days before and
     * the filled orders (of the day and the days before), oldest first, each stock whose position went back to 0 after a sell.
     * Per clearing: 1036 code, 1037 name, 9030 first buy date, 9031 cleared date, 9032 days held,
     * 9033 money put in (buys), 9034 money taken out (sells), 3104 profit (out - in), 1320 profit %
     * of the money put in, 1894 average buy price.
     */
    private void clearedStocks(Conn conn, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        List<String[]> deals = TradeBook.deals(conn.customer);
        Map<String, Object[]> open = new LinkedHashMap<>(); // code -> first date, qty, bought, sold, bought qty
        for (String[] d : deals) {
            Object[] p = open.computeIfAbsent(d[1], k -> new Object[]{d[0], 0L, BigDecimal.ZERO, BigDecimal.ZERO, 0L});
            long qty = Long.parseLong(d[4]);
            BigDecimal amount = new BigDecimal(d[5]).multiply(BigDecimal.valueOf(qty));
            boolean buy = "0".equals(d[3]);
            p[1] = (Long) p[1] + (buy ? qty : -qty);
            p[buy ? 2 : 3] = ((BigDecimal) p[buy ? 2 : 3]).add(amount);
            if (buy) {
                p[4] = (Long) p[4] + qty;
            }
            if (!buy && (Long) p[1] == 0) {
                open.remove(d[1]);
                BigDecimal in = (BigDecimal) p[2];
                BigDecimal profit = ((BigDecimal) p[3]).subtract(in);
                Map<String, String> row = r.row();
                row.put("1036", d[1]);
                row.put("1037", d[2]);
                row.put("9030", (String) p[0]);
                row.put("9031", d[0]);
                row.put("9032", String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(
                        java.time.LocalDate.parse((String) p[0], java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
                        java.time.LocalDate.parse(d[0], java.time.format.DateTimeFormatter.BASIC_ISO_DATE))));
                row.put("9033", in.setScale(2, RoundingMode.HALF_UP).toPlainString());
                row.put("9034", ((BigDecimal) p[3]).setScale(2, RoundingMode.HALF_UP).toPlainString());
                row.put("3104", profit.setScale(2, RoundingMode.HALF_UP).toPlainString());
                row.put("1320", profit.multiply(BigDecimal.valueOf(100)).divide(in, 2, RoundingMode.HALF_UP).toPlainString());
                row.put("1894", in.divide(BigDecimal.valueOf((Long) p[4]), 3, RoundingMode.HALF_UP).toPlainString());
            }
        }
    }

    /**
     * 12092, the CNY banks cash can be withdrawn to: 1186 code, 1187 name, 1415 1 for the first (main) one,
     * 1017 the fund account, 1028 the currency, the main one's cash (1078, 1079); then the sub fund
     * accounts (1017) with their cash (1078, 1079).
     */
    private void cashBanks(Conn conn, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        for (String[] b : conn.customer.banks) {
            if (!"0".equals(b[2])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1186", b[0]);
            row.put("1187", b[1]);
            row.put("1415", r.rows.size() == 1 ? "1" : "0");
            row.put("1017", conn.customer.fundAccount);
            row.put("1028", "0");
        }
        String[] f = TradeBook.first(conn.customer.funds, "0");
        if (!r.rows.isEmpty() && f != null) {
            String cash = new java.math.BigDecimal(f[1]).subtract(new java.math.BigDecimal(f[2])).toPlainString();
            r.rows.get(0).put("1078", cash);
            r.rows.get(0).put("1079", cash);
        }
        for (String[] s : conn.customer.subAccounts) {
            Map<String, String> row = r.row();
            row.put("1017", s[0]);
            row.put("1028", s[1]);
            row.put("1078", s[2]);
            row.put("1079", s[2]);
            row.put("1415", "0");
        }
    }

    /**
     * 12312, a reserved withdrawal: 1186 one of the customer's CNY banks, 1192 the amount (above 0, at
     * most the CNY cash less frozen, which it freezes), 1287 the date (yyyyMMdd, not before today).
     * The reply's 1208 names the reservation no.
     */
    private void reserveWithdrawal(Conn conn, Map<String, String> in, Reply r) {
        TradeBook.Customer c = conn.customer;
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        String bank = null;
        for (String[] b : c.banks) {
            if ("0".equals(b[2]) && b[0].equals(in.get("1186"))) {
                bank = b[0];
            }
        }
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(in.getOrDefault("1192", "").trim());
        } catch (NumberFormatException e) {
            amount = java.math.BigDecimal.ZERO;
        }
        String date = in.getOrDefault("1287", "");
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        String[] f = TradeBook.first(c.funds, "0");
        java.math.BigDecimal available = f == null ? java.math.BigDecimal.ZERO
                : new java.math.BigDecimal(f[1]).subtract(new java.math.BigDecimal(f[2]));
        if (bank == null) {
            r.fail("-1", "未找到该银行账户");
        } else if (amount.signum() <= 0) {
            r.fail("-1", "转账金额必须大于0");
        } else if (amount.compareTo(available) > 0) {
            r.fail("-1", "可取资金不足，可取" + available.toPlainString() + "元");
        } else if (!date.matches("\\d{8}") || date.compareTo(today) < 0) {
            r.fail("-1", "预约日期无效");
        } else {
            f[2] = new java.math.BigDecimal(f[2]).add(amount).toPlainString();
            String no = "Y" + (200001 + c.withdrawals.size());
            c.withdrawals.add(new String[]{no, bank, amount.toPlainString(), date});
            r.row().put("1208", "预约取款成功，预约编号：" + no);
        }
    }

    /** 12328: the cash available for pledged repo (1078), CNY funds less frozen; 1021 the market. */
    private void repoBalance(Conn conn, Map<String, String> in, Reply r) {
        if (conn.customer == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        String[] f = TradeBook.first(conn.customer.funds, "0");
        Map<String, String> row = r.row();
        row.put("1021", in.getOrDefault("1021", ""));
        row.put("1078", f == null ? "0.00" : new java.math.BigDecimal(f[1]).subtract(new java.math.BigDecimal(f[2])).toPlainString());
    }

    /**
     * 12192, a pledged-repo order: 1021/1019 the customer's shareholder account, 1036 a product, 1040
     * the amount (at least the product's minimum, at most the available cash, which it takes), 1683
     * the product's rate, 1688 renew (1 with end date 1023). The reply's 1042 is the contract no.
     */
    private void repoOrder(Conn conn, Map<String, String> in, Reply r) {
        TradeBook.Customer c = conn.customer;
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        boolean own = false;
        for (String[] a : c.accounts) {
            own |= a[0].equals(in.get("1021")) && a[1].equals(in.get("1019"));
        }
        if (!own) {
            r.fail("-1", "股东账户不存在");
            return;
        }
        String[] p = book.repoProducts.get(in.getOrDefault("1036", ""));
        if (p == null) {
            r.fail("-1", "产品代码不存在");
            return;
        }
        if (!p[2].equals(in.get("1683"))) {
            r.fail("-1", "利率已变更，请重新查询产品");
            return;
        }
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(in.getOrDefault("1040", ""));
        } catch (NumberFormatException e) {
            r.fail("-1", "委托金额不正确");
            return;
        }
        if (amount.compareTo(new java.math.BigDecimal(p[5])) < 0) {
            r.fail("-1", "委托金额低于最低买入金额" + p[5] + "元");
            return;
        }
        if ("1".equals(in.get("1688")) && !in.getOrDefault("1023", "").matches("\\d{8}")) {
            r.fail("-1", "请设置续作终止日期");
            return;
        }
        String[] f = TradeBook.first(c.funds, "0");
        java.math.BigDecimal available = f == null ? java.math.BigDecimal.ZERO
                : new java.math.BigDecimal(f[1]).subtract(new java.math.BigDecimal(f[2]));
        if (amount.compareTo(available) > 0) {
            r.fail("-1", "可用资金不足");
            return;
        }
        f[1] = new java.math.BigDecimal(f[1]).subtract(amount).toPlainString();
        String contract = "H" + (100001 + c.repoOrders.size());
        c.repoOrders.add(new String[]{contract, in.get("1019"), p[0], amount.toPlainString(), p[2],
                in.getOrDefault("1688", "0"), in.getOrDefault("1023", "")});
        r.row().put("1042", contract);
    }

    /**
     * 12772, a corporate-action declaration on the customer's HK-connect account (1021/1019) for
     * action 6034 of stock 1036, business type 1738: 6035 = 0 declares 6036 shares, 1 cancels the
     * declarations of that action, 2 tells how many are declared (1208).
     */
    private void hkDeclare(Conn conn, Map<String, String> in, Reply r) {
        TradeBook.Customer c = conn.customer;
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return;
        }
        boolean own = false;
        for (String[] a : c.accounts) {
            own |= a[0].equals(in.get("1021")) && a[1].equals(in.get("1019"));
        }
        if (!own) {
            r.fail("-1", "股东账号不存在");
            return;
        }
        String[] action = book.hkActions.get(in.getOrDefault("6034", ""));
        if (action == null || !action[1].equals(in.get("1036")) || !action[3].equals(in.get("1021"))) {
            r.fail("-1", "公司行为代码不存在");
            return;
        }
        if (!action[4].equals(in.get("1738"))) {
            r.fail("-1", "业务类型与公司行为不符");
            return;
        }
        int declared = 0;
        for (String[] d : c.hkDeclarations) {
            if (d[2].equals(action[0])) {
                declared += Integer.parseInt(d[4]);
            }
        }
        switch (in.getOrDefault("6035", "")) {
            case "0": {
                String qty = in.getOrDefault("6036", "");
                if (!qty.matches("[1-9]\\d{0,8}")) {
                    r.fail("-1", "申报数量不正确");
                    return;
                }
                String no = "G" + (200001 + c.hkDeclarations.size());
                c.hkDeclarations.add(new String[]{no, in.get("1019"), action[0], action[4], qty});
                r.row().put("1042", no);
                return;
            }
            case "1":
                if (declared == 0) {
                    r.fail("-1", "没有可撤销的申报");
                    return;
                }
                c.hkDeclarations.removeIf(d -> d[2].equals(action[0]));
                r.row().put("1208", "已撤销" + declared + "股的申报");
                return;
            case "2":
                r.row().put("1208", action[2] + "(" + action[0] + ")已申报" + declared + "股");
                return;
            default:
                r.fail("-1", "申报类型不正确");
        }
    }

    /** Reply text: header fields, then 21000 = row count and each row after 21001 = index. */
    static final class Reply {
        final Map<String, String> header = new LinkedHashMap<>();
        final List<Map<String, String>> rows = new ArrayList<>();
        boolean ok = true;

        Reply(String fid) {
            header.put("21004", fid);
            header.put("21008", "0");
        }

        void put(String k, String v) {
            header.put(k, v);
        }

        void fail(String code, String message) {
            ok = false;
            header.put("21008", code);
            header.put("21009", message);
        }

        Map<String, String> row() {
            Map<String, String> row = new LinkedHashMap<>();
            rows.add(row);
            return row;
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            header.forEach((k, v) -> sb.append(k).append('=').append(v).append('\u0001'));
            if (!rows.isEmpty()) {
                sb.append("21000=").append(rows.size()).append('\u0001');
                for (int i = 0; i < rows.size(); i++) {
                    sb.append("21001=").append(i).append('\u0001');
                    rows.get(i).forEach((k, v) -> sb.append(k).append('=').append(v).append('\u0001'));
                }
            }
            return sb.toString();
        }
    }

    // ---- crypto and compression --------------------------------------------------------------

    private static byte[] md5(byte[] b) throws GeneralSecurityException {
        return MessageDigest.getInstance("MD5").digest(b);
    }

    private static byte[] sha1(byte[] b) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-1").digest(b);
    }

    private static byte[] aes(int mode, byte[] key, int id, byte[] data) throws GeneralSecurityException {
        byte[] iv = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(id).array();
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data, int size) {
        Inflater i = new Inflater();
        i.setInput(data);
        byte[] out = new byte[size];
        try {
            int n = 0;
            while (n < size && !i.finished()) {
                n += i.inflate(out, n, size - n);
            }
        } catch (java.util.zip.DataFormatException e) {
            log("inflate: " + e);
        } finally {
            i.end();
        }
        return out;
    }

    private static void log(String s) {
        System.out.println("[trade-stub] " + s);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9310;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        Path sms = Paths.get(args.length > 2 ? args[2] : "target/trade-stub-sms.txt");
        TradeStubServer s = new TradeStubServer(data, sms, port);
        s.start();
        log("listening on " + s.getAddress());
        Thread.currentThread().join();
    }
}

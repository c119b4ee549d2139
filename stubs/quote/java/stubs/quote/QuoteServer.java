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
 * Start: javac -d target/quote-stub stubs/quote/java/stubs/quote/*.java && java -cp target/quote-stub stubs.quote.QuoteServer [port] [data file]   (port 0 = any free)
 *
 * Answered types:
 *   2955 quote list: request short listType, short fieldFlag, then for listType 106/107 a
 *        string list of codes, for any other listType (a market id: 0 沪深 A shares, 1 indices,
 *        2 plates, 3 HK, 4 US, 5 global, 6 科创板, 7 创业板, 8 三板, 9 all, 10 A shares with an H
 *        share (AH lines), 11 HK and US, 12 graded funds (security type 2), 2316 RMB rates, 13 RMB
 *        central parity rates (IB), 14 global forex, 15 precious metals (FEX; forex: security type
 *        6), 207/2314 沪港通/深港通 (HK), 58/59 沪股通/深股通 (SH/SZ stocks), 20296 上证期权 (SH options,
        security type 18); from the code's
 *        market prefix and the security type) byte sort field (0 change %, 1 volume, 2 amount), byte order
 *        (0 largest first, 1 smallest first), short first row, short row count;
 *        reply short listType, short fieldFlag, short total (codes found / stocks in the
 *        market), short count, then per known code or ranked row
 *        string code, string name, byte decimals, byte security type (0 index, 1 stock: the
 *        codes the app maps to its labels), int prevClose, int open,
 *        int latest, int high, int low, int amount, and with field flag bit 0x8000 the capital-flow
 *        fields of the FLOW lines (writeFlowFields). Sort field 10 ranks by DDX, 17 by net inflow.
 *        With fieldFlag 16 (the short form) each row is string code, string name, int decimals,
 *        int market type, short prevClose, open, latest, high, low, short 0, byte 0.
 *   2939 stock info: request string code (with or without the market prefix); reply string code, string name, byte security type,
 *        byte decimals, short share unit (100: lots), int prevClose, int up limit, int down limit (prevClose +/- 10%),
 *        int circulating and int total shares in share units (compressed longs, from the SHARES line
 *        of the code; 0 without one), byte 0, int 0, byte 0 (the layout the search screens, the
 *        entrust screens and the stock screen's detail strip read).
 *   2943 code search: request string keyword; reply short count, then per stock whose code
 *        (with or without the market prefix) starts with the keyword or whose name contains it,
 *        string code, string name, byte security type.
 *   2942 minute data: request string code, short offset (0 at first, then the offset the last
 *        reply gave); reply byte 0 (rows of 4 ints), byte 0, byte 0, short new offset (points
 *        known), short row count, byte interval (1 minute), short period count, per period short
 *        start and end (HHMM), then from point offset-1 (the last point again, it may have
 *        changed) one row per minute: int time (HHMM), int price, int running volume, int
 *        average price (amount / volume so far). The day comes from the MIN line of the code:
 *        minutes without a trade repeat the price before with no volume.
 *        Five-day form: the request goes on with byte count (5); reply byte days, then per day,
 *        oldest first, of the MINDAY days of the data file and today's MIN line (the trading day
 *        after the last KLINE bar): int date (yyyymmdd), int close before (the KLINE close before
 *        that day, else the last price of the day before), short rows, rows of int time, price,
 *        average price, volume of the minute.
 *   2940 detail of the day: request string code; reply byte 0, int latest, open, up limit, down
 *        limit, volume, amount, inner volume, outer volume (a minute's volume at a price above the
 *        minute before is outer, else inner), average price (as the last 2942 row), short volume ratio
 *        x100 (the day's volume against the mean of the KLINE days), short 10, then the five best
 *        offers and bids, sell 5 to sell 1 (one to five ticks above the latest price) and buy 1 to
 *        buy 5 (the latest price and four ticks below): int price, int volume traded at that
 *        price in the MIN line.
 *   2944 K-line: request string code, byte period (7 day, 8 week, 9 month; 1 to 5: bars of 1, 5,
 *        15, 30 or 60 of today's minutes, dated MMddHHmm), int 0, short count,
 *        byte 2; reply byte 0, short row count, then the newest count bars, oldest first: int
 *        date, open, high, low, close, volume and amount as compressed longs (the low 30 bits
 *        shifted by 4 bits times the top 2 bits). Weeks and months are made from the KLINE days.
 *   3010 cost distribution: request string code, short count; reply short n, then for the last n
 *        of the day bars and today: int date, string average cost, byte decimals, short m, m
 *        prices of int price, int volume, int big-order volume (see costDistributions).
 *   3205 short-thread events: request byte 3, int -1, short count, int server type; reply byte 1,
 *        int last sequence, int total, short n, then the newest n events oldest first: string
 *        code, string name, int time (HHMM), int type (1 大笔买入, 2 大笔卖出, 7 火箭发射,
 *        8 加速下跌), int volume, computed from the MIN lines (see shortThreadEvents).
 *   2990 plate groups (the plate heat map): request short group (105 all plates, 113 行业, 114
 *        概念), int field mask, byte sort (1 change, 17 net main inflow, 25 5-minute rise), byte
 *        order (0 largest first, 1 smallest first), short first row, short row count; reply short
 *        group, byte decimals (2), short total, short count, then per plate string code, string
 *        name, int prevClose, int latest, int 5-minute rise (0.01 %), int inflow, int outflow,
 *        short group, and its leading stock: string name, int latest, byte decimals, int change
 *        (0.01 %); from the PLATE lines.
 *   3001 wrapper: request byte 2, then one sub-request: int type, int flag, int body length,
 *        session token (short length, bytes), body. The reply has the same form: byte 2, int
 *        type, int flag, int body length, the session token (a new one when the request had
 *        none), then the sub-reply body.
 *        518 push messages: body string user, string push token, byte platform, string version,
 *            int message type, int offset, int count, byte 1; reply int count, then that many
 *            JSON texts {md, mt, pt (seconds), title, des, exp (a JSON object)} of the MSG lines of data/messages.txt
 *            with that type, oldest first.
 *        521 the message centre: body string trade account, string account, int user type,
 *            string session, short offset, short count, int 1, int list of message types; reply
 *            int count, then the JSON texts (as 518) of the messages of those types, newest first.
 *        340 save a price warning: body string user, string key, int token id, string sub, JSON
 *            {SC code, VA repeat mode, PG/PS up/down target, Inc/Dec day rise/fall, HS/FS
 *            5-minute rise/fall, Exc turnover}; kept per user (a new one for the same code
 *            replaces it), with the stock's name SN and price decimals DN; reply int 0.
 *        341 list the warnings: body string user; reply int count, then one JSON text per
 *            warning, in the order they were first set.
 *        401 the day's abnormal plate moves: body string user, string token, byte platform, string
 *            version, int 4, int yyyymmdd; reply byte 0, byte 0, string JSON (abnormalPlatesJson).
 *   3003 self-stock groups (version 2): request byte 2, then one sub-packet (short action, int
 *        length, JSON); reply byte 2, int action, int 0, string JSON, as SelfGroupBook computes
 *        it from data/selfgroups.txt.
 *   3005 self-stock news (version 2): request byte 2, then JSON; reply byte 2, then the JSON
 *        SelfNewsBook computes from data/selfnews.txt.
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
        /** The code of the H share of an A share (an AH line), else null. */
        String hCode;
        /** The day's capital inflow and outflow (yuan), turnover rate (0.01 %), DDX (0.001),
         *  融资融券 and a note, from the FLOW line of the code. */
        long inflow;
        long outflow;
        int turnover;
        int ddx;
        boolean loanable;
        String note = "";
        /** Minute points of the day: {HHMM, price, volume}. */
        List<int[]> minutes = new ArrayList<>();
        /** Day bars: {yyyymmdd, open, high, low, close, volume}. */
        List<long[]> days = new ArrayList<>();
        /** Minute points of the days before today (MINDAY lines), by yyyymmdd: {HHMM, price, volume}. */
        java.util.TreeMap<Integer, List<int[]>> pastMinutes = new java.util.TreeMap<>();
        /** Total and circulating shares, from the SHARES line of the code. */
        long totalShares;
        long floatShares;
    }

    /** The shares a 2939 share count counts (the count times this is the shares). */
    private static final int SHARE_UNIT = 100;

    private static final int[][] PERIODS = {{930, 1130}, {1300, 1500}};

    static class PushMessage {
        long id;
        int type;
        long pushSeconds;
        String title;
        String des;
        String exp;
    }

    private final Map<String, Stock> stocks = new LinkedHashMap<>();
    /** The PLATE lines: code, name, group, prevClose, latest, inflow, outflow, 5-minute rise, leading stock. */
    private final List<String[]> plates = new ArrayList<>();
    private final List<PushMessage> messages = new ArrayList<>();
    /** The price warnings of each user (3001/340), by stock code. */
    private final Map<String, Map<String, String>> warnings = new java.util.concurrent.ConcurrentHashMap<>();
    private final SelfGroupBook groups = new SelfGroupBook();
    private final SelfNewsBook selfNews = new SelfNewsBook();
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
        selfNews.load(dataFile.resolveSibling("selfnews.txt"));
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        for (String line : lines) {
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
        loadPastMinutes(lines);
        for (String line : lines) {
            if (line.startsWith("FLOW ")) {
                String[] f = line.substring(5).split("\\|", -1);
                Stock s = stocks.get(f[0]);
                if (s != null) {
                    s.inflow = Long.parseLong(f[1]);
                    s.outflow = Long.parseLong(f[2]);
                    s.turnover = Integer.parseInt(f[3]);
                    s.ddx = Integer.parseInt(f[4]);
                    s.loanable = "1".equals(f[5]);
                    s.note = f[6];
                }
            }
            if (line.startsWith("SHARES ")) {
                String[] f = line.substring(7).split("\\|");
                Stock s = stocks.get(f[0]);
                if (s != null) {
                    s.totalShares = Long.parseLong(f[1]);
                    s.floatShares = Long.parseLong(f[2]);
                }
            }
            if (line.startsWith("PLATE ")) {
                plates.add(line.substring(6).split("\\|"));
            }
            if (line.startsWith("AH ")) {
                String[] f = line.substring(3).split("\\|");
                if (stocks.containsKey(f[0]) && stocks.containsKey(f[1])) {
                    stocks.get(f[0]).hCode = f[1];
                }
            }
        }
        for (String line : lines) {
            boolean min = line.startsWith("MIN ");
            if (!min && !line.startsWith("KLINE ")) {
                continue;
            }
            String[] f = line.substring(min ? 4 : 6).split("\\|");
            Stock s = stocks.get(f[0]);
            if (s == null) {
                continue;
            }
            for (int i = 1; i < f.length; i++) {
                String[] v = f[i].split(":");
                if (min) {
                    s.minutes.add(new int[]{Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])});
                } else {
                    long[] bar = new long[6];
                    for (int j = 0; j < 6; j++) {
                        bar[j] = Long.parseLong(v[j]);
                    }
                    s.days.add(bar);
                }
            }
        }
    }

    /** The MINDAY lines: code|yyyymmdd|time:price:volume ... (the minutes of a day before today). */
    private void loadPastMinutes(List<String> lines) {
        for (String line : lines) {
            if (!line.startsWith("MINDAY ")) {
                continue;
            }
            String[] f = line.substring(7).split("\\|");
            Stock s = stocks.get(f[0]);
            if (s == null) {
                continue;
            }
            List<int[]> minutes = new ArrayList<>();
            for (int i = 2; i < f.length; i++) {
                String[] v = f[i].split(":");
                minutes.add(new int[]{Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])});
            }
            s.pastMinutes.put(Integer.parseInt(f[1]), minutes);
        }
    }

    /** Today: the trading day after the last day bar, or the clock's day without bars. */
    static int today(Stock s) {
        java.time.LocalDate day = java.time.LocalDate.now();
        if (!s.days.isEmpty()) {
            int last = (int) s.days.get(s.days.size() - 1)[0];
            day = java.time.LocalDate.of(last / 10000, last / 100 % 100, last % 100).plusDays(1);
            while (day.getDayOfWeek().getValue() > 5) {
                day = day.plusDays(1);
            }
        }
        return day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
    }

    /**
     * The last count trading days with minutes (the MINDAY days, then today's MIN line), oldest
     * first: {date, close before} and the rows {time, price, average price, minute volume}. The
     * close before a day is the day bar's close before it, else the last price of the day before,
     * else the day's first price; today's is the stock's previous close.
     */
    static List<Object[]> fiveDays(Stock s, int count) {
        java.util.TreeMap<Integer, List<int[]>> all = new java.util.TreeMap<>(s.pastMinutes);
        all.put(today(s), s.minutes);
        List<Object[]> out = new ArrayList<>();
        int lastPrice = 0;
        for (Map.Entry<Integer, List<int[]>> day : all.entrySet()) {
            Stock d = new Stock();
            d.minutes = day.getValue();
            d.prevClose = lastPrice != 0 ? lastPrice : d.minutes.isEmpty() ? 0 : d.minutes.get(0)[1];
            for (long[] bar : s.days) {
                if (bar[0] < day.getKey()) {
                    d.prevClose = (int) bar[4];
                }
            }
            if (day.getValue() == s.minutes) {
                d.prevClose = s.prevClose;
            }
            List<int[]> rows = new ArrayList<>();
            int runningBefore = 0;
            for (int[] r : minuteRows(d)) {
                rows.add(new int[]{r[0], r[1], r[3], r[2] - runningBefore});
                runningBefore = r[2];
                lastPrice = r[1];
            }
            out.add(new Object[]{day.getKey(), d.prevClose, rows});
        }
        return out.subList(Math.max(0, out.size() - count), out.size());
    }

    /**
     * The stocks of a market (0 沪深 A shares, 1 沪深 indices, 2 plates BI, 3 HK, 4 US NS/NY, 5 global
     * indices IX, 6 科创板 SH688, 7 创业板 SZ300, 8 三板 SO, 9 all) sorted by a field (0 change in percent,
     * 1 volume, 2 amount; others: change), largest first unless ascending.
     */
    List<Stock> ranking(int marketId, int sortId, boolean ascending) {
        List<Stock> list = new ArrayList<>();
        for (Stock s : stocks.values()) {
            if (inMarket(s, marketId)) {
                list.add(s);
            }
        }
        java.util.Comparator<Stock> order;
        if (sortId == 17) {
            order = java.util.Comparator.comparingLong(s -> s.inflow - s.outflow);
        } else if (sortId == 10) {
            order = java.util.Comparator.comparingInt(s -> s.ddx);
        } else if (sortId == 1) {
            order = java.util.Comparator.comparingLong(s -> s.volume);
        } else if (sortId == 2) {
            order = java.util.Comparator.comparingLong(s -> s.amount);
        } else {
            order = java.util.Comparator.comparingDouble(s -> s.prevClose == 0 ? 0 : (s.latest - s.prevClose) / (double) s.prevClose);
        }
        list.sort(ascending ? order : order.reversed());
        return list;
    }

    static boolean inMarket(Stock s, int marketId) {
        boolean shSz = s.code.startsWith("SH") || s.code.startsWith("SZ");
        switch (marketId) {
            case 0:
                return shSz && s.type == 1;
            case 1:
                return shSz && s.type == 0;
            case 2:
                return s.code.startsWith("BI");
            case 3:
                return s.code.startsWith("HK");
            case 4:
                return s.code.startsWith("NS") || s.code.startsWith("NY");
            case 5:
                return s.code.startsWith("IX");
            case 6:
                return s.type == 1 && s.code.startsWith("SH688");
            case 7:
                return s.type == 1 && s.code.startsWith("SZ300");
            case 8:
                return s.code.startsWith("SO");
            case 9:
                return true;
            case 10:
                return shSz && s.type == 1 && s.hCode != null;
            case 11:
                return s.code.startsWith("HK") || s.code.startsWith("NS") || s.code.startsWith("NY");
            case 12:
                return s.type == 2;
            case 2316:
                return s.type == 6 && s.code.startsWith("FE") && (s.code.contains("CNY") || s.code.contains("CNH"));
            case 13:
                return s.type == 6 && s.code.startsWith("IB");
            case 14:
                return s.type == 6 && s.code.startsWith("FE") && !s.code.startsWith("FEX") && !s.code.contains("CNY") && !s.code.contains("CNH");
            case 15:
                return s.type == 6 && s.code.startsWith("FEX");
            case 207:
            case 2314:
                return s.code.startsWith("HK");
            case 58:
                return s.type == 1 && s.code.startsWith("SH");
            case 59:
                return s.type == 1 && s.code.startsWith("SZ");
            case 20296:
                return s.type == 18 && s.code.startsWith("SH");
            default:
                return false;
        }
    }

    /** The trading minutes of a day (HHMM): the opening minute and each minute after it. */
    static List<Integer> tradingMinutes() {
        List<Integer> list = new ArrayList<>();
        for (int[] p : PERIODS) {
            int t = p[0];
            if (!list.isEmpty()) {
                t = t % 100 == 59 ? (t / 100 + 1) * 100 : t + 1;
            }
            while (t <= p[1]) {
                list.add(t);
                t = t % 100 == 59 ? (t / 100 + 1) * 100 : t + 1;
            }
        }
        return list;
    }

    /**
     * One row per trading minute up to the one that holds the last trade: {time, price, running
     * volume, average}. A trade at a period's opening time (13:00) falls in the period's first row.
     */
    static List<int[]> minuteRows(Stock s) {
        List<int[]> rows = new ArrayList<>();
        int price = s.prevClose;
        long volume = 0;
        long amount = 0;
        int next = 0;
        for (int t : tradingMinutes()) {
            if (next == s.minutes.size()) {
                break;
            }
            while (next < s.minutes.size() && s.minutes.get(next)[0] <= t) {
                int[] m = s.minutes.get(next++);
                price = m[1];
                volume += m[2];
                amount += (long) m[1] * m[2];
            }
            int average = volume == 0 ? price : (int) (amount / volume);
            rows.add(new int[]{t, price, (int) volume, average});
        }
        return rows;
    }

    /** Day bars joined into bars of the period: 7 day, 8 week (Monday to Sunday), 9 month. */
    static List<long[]> bars(Stock s, int period) {
        List<long[]> out = new ArrayList<>();
        long key = -1;
        for (long[] d : s.days) {
            int date = (int) d[0];
            long k;
            if (period == 8) {
                java.time.LocalDate day = java.time.LocalDate.of(date / 10000, date / 100 % 100, date % 100);
                k = day.minusDays(day.getDayOfWeek().getValue() - 1).toEpochDay();
            } else if (period == 9) {
                k = date / 100;
            } else {
                k = date;
            }
            if (k != key || out.isEmpty()) {
                out.add(d.clone());
                key = k;
            } else {
                long[] bar = out.get(out.size() - 1);
                bar[0] = d[0];
                bar[2] = Math.max(bar[2], d[2]);
                bar[3] = Math.min(bar[3], d[3]);
                bar[4] = d[4];
                bar[5] += d[5];
            }
        }
        return out;
    }

    /**
     * Today's minutes joined into bars of a minute period (1: 1, 2: 5, 3: 15, 4: 30, 5: 60
     * minutes): {MMddHHmm of the bar's last minute, open, high, low, close, volume}.
     */
    static List<long[]> minuteBars(Stock s, int period) {
        int[] lengths = {1, 5, 15, 30, 60};
        int n = lengths[Math.max(1, Math.min(5, period)) - 1];
        long day = today(s) % 10000 * 10000L;
        List<long[]> out = new ArrayList<>();
        List<int[]> rows = minuteRows(s);
        long volumeBefore = 0;
        for (int i = 0; i < rows.size(); i++) {
            int[] r = rows.get(i);
            if (i % n == 0) {
                out.add(new long[]{0, r[1], r[1], r[1], r[1], 0});
            }
            long[] bar = out.get(out.size() - 1);
            bar[0] = day + r[0];
            bar[2] = Math.max(bar[2], r[1]);
            bar[3] = Math.min(bar[3], r[1]);
            bar[4] = r[1];
            bar[5] += r[2] - volumeBefore;
            volumeBefore = r[2];
        }
        return out;
    }

    /** A long in one int: the low 30 bits shifted left by 4 bits times the top 2 bits. */
    static int encodeLong(long value) {
        int exp = 0;
        while (value >= (1L << 30) && exp < 3) {
            value >>= 4;
            exp++;
        }
        return (int) (Math.min(value, (1L << 30) - 1) | ((long) exp << 30));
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
                List<Stock> found = new ArrayList<>();
                int total;
                if (listType == 106 || listType == 107) {
                    // a list of codes (browsed / self stocks): their quotes in that order
                    int n = req.readUnsignedShort();
                    for (int i = 0; i < n; i++) {
                        Stock s = stocks.get(readString(req));
                        if (s != null) {
                            found.add(s);
                        }
                    }
                    total = found.size();
                } else {
                    // a market ranking: market id, sort field, order, first row, row count
                    int sortId = req.readUnsignedByte();
                    boolean ascending = req.readUnsignedByte() == 1;
                    int start = req.readUnsignedShort();
                    int count = req.readUnsignedShort();
                    List<Stock> market = ranking(listType, sortId, ascending);
                    total = market.size();
                    found = market.subList(Math.min(start, total), Math.min(total, start + count));
                }
                out.writeShort(listType);
                out.writeShort(fieldFlag);
                out.writeShort(total);
                out.writeShort(found.size());
                for (Stock s : found) {
                    writeString(out, s.code);
                    writeString(out, s.name);
                    if (fieldFlag == 16) {
                        // the short form (the price-warning screen): int decimals, int market
                        // type, short prevClose, open, latest, high, low, 0, byte 0
                        out.writeInt(s.decimals);
                        out.writeInt(s.type);
                        for (int price : new int[]{s.prevClose, s.open, s.latest, s.high, s.low, 0}) {
                            out.writeShort(price);
                        }
                        out.writeByte(0);
                        continue;
                    }
                    out.writeByte(s.decimals);
                    out.writeByte(s.type);
                    out.writeInt(s.prevClose);
                    out.writeInt(s.open);
                    out.writeInt(s.latest);
                    out.writeInt(s.high);
                    out.writeInt(s.low);
                    out.writeInt((int) Math.min(Integer.MAX_VALUE, s.amount));
                    if ((fieldFlag & 0x8000) != 0) {
                        writeFlowFields(out, s, fieldFlag);
                    }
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
                    out.writeShort(SHARE_UNIT);
                    out.writeInt(s.prevClose);
                    int limit = s.prevClose / 10;
                    out.writeInt(s.prevClose + limit);
                    out.writeInt(s.prevClose - limit);
                    out.writeInt(encodeLong(s.floatShares / SHARE_UNIT));
                    out.writeInt(encodeLong(s.totalShares / SHARE_UNIT));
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
            case 3005: {
                int version = req.readByte();
                out.writeByte(version);
                out.write(selfNews.answer(new String(req.readAllBytes(), StandardCharsets.UTF_8), stocks).getBytes(StandardCharsets.UTF_8));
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
            case 2942: {
                Stock s = stocks.get(readString(req));
                int offset = req.readShort();
                if (req.available() == 1) {
                    // the five-day form: byte day count (MinChartDataManager sends its index as an int: two bytes more)
                    List<Object[]> days = s == null ? new ArrayList<>() : fiveDays(s, req.readUnsignedByte());
                    out.writeByte(days.size());
                    for (Object[] day : days) {
                        out.writeInt((Integer) day[0]);
                        out.writeInt((Integer) day[1]);
                        @SuppressWarnings("unchecked")
                        List<int[]> rows = (List<int[]>) day[2];
                        out.writeShort(rows.size());
                        for (int[] r : rows) {
                            for (int v : r) {
                                out.writeInt(v);
                            }
                        }
                    }
                    break;
                }
                List<int[]> rows = s == null ? new ArrayList<>() : minuteRows(s);
                int from = Math.max(0, Math.min(offset - 1, rows.size()));
                out.writeByte(0);
                out.writeByte(0);
                out.writeByte(0);
                out.writeShort(rows.size());
                out.writeShort(rows.size() - from);
                out.writeByte(1);
                out.writeShort(PERIODS.length);
                for (int[] p : PERIODS) {
                    out.writeShort(p[0]);
                    out.writeShort(p[1]);
                }
                for (int[] r : rows.subList(from, rows.size())) {
                    out.writeInt(r[0]);
                    out.writeInt(r[1]);
                    out.writeInt(r[2]);
                    out.writeInt(r[3]);
                }
                break;
            }
            case 2940: {
                Stock s = find(readString(req).toUpperCase());
                if (s != null) {
                    // the minutes' volume: at a price above the minute before taken by buyers
                    // (outer), else by sellers (inner); and summed by price
                    long inner = 0;
                    long outer = 0;
                    int before = s.prevClose;
                    java.util.TreeMap<Integer, Long> byPrice = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
                    for (int[] m : s.minutes) {
                        if (m[1] > before) {
                            outer += m[2];
                        } else {
                            inner += m[2];
                        }
                        before = m[1];
                        byPrice.merge(m[1], (long) m[2], Long::sum);
                    }
                    long dayVolume = 0;
                    for (long[] d : s.days) {
                        dayVolume += d[5];
                    }
                    int limit = s.prevClose / 10;
                    out.writeByte(0);
                    out.writeInt(s.latest);
                    out.writeInt(s.open);
                    out.writeInt(s.prevClose + limit);
                    out.writeInt(s.prevClose - limit);
                    out.writeInt((int) Math.min(Integer.MAX_VALUE, s.volume));
                    out.writeInt((int) Math.min(Integer.MAX_VALUE, s.amount));
                    out.writeInt((int) inner);
                    out.writeInt((int) outer);
                    List<int[]> rows = minuteRows(s);
                    out.writeInt(rows.isEmpty() ? s.latest : rows.get(rows.size() - 1)[3]);
                    out.writeShort(dayVolume == 0 ? 0 : (int) (s.volume * 100 * s.days.size() / dayVolume));
                    // the five best offers (sell 5 to sell 1: one to five ticks above the latest
                    // price) and bids (buy 1 to buy 5: the latest price and four ticks below), each
                    // with the volume the day traded at its price
                    out.writeShort(10);
                    for (int k = -5; k < 5; k++) {
                        int price = s.latest - k;
                        out.writeInt(price);
                        out.writeInt((int) Math.min(Integer.MAX_VALUE, byPrice.getOrDefault(price, 0L)));
                    }
                }
                break;
            }
            case 2944: {
                Stock s = stocks.get(readString(req));
                int period = req.readByte();
                req.readInt();
                int count = req.readShort();
                List<long[]> bars = s == null ? new ArrayList<>() : period < 7 ? minuteBars(s, period) : bars(s, period);
                List<long[]> sent = bars.subList(Math.max(0, bars.size() - count), bars.size());
                long scale = 1;
                for (int i = 0; s != null && i < s.decimals; i++) {
                    scale *= 10;
                }
                out.writeByte(0);
                out.writeShort(sent.size());
                for (long[] b : sent) {
                    for (int i = 0; i < 5; i++) {
                        out.writeInt((int) b[i]);
                    }
                    out.writeInt(encodeLong(b[5]));
                    out.writeInt(encodeLong(b[4] * b[5] / scale));
                }
                break;
            }
            case 3010: {
                // string code, short count: the cost distribution after each of the last count day
                // bars and after today's minutes (dated today)
                Stock st = stocks.get(readString(req));
                int count = req.readShort();
                List<Object[]> days = st == null ? new ArrayList<>() : costDistributions(st);
                List<Object[]> sent = days.subList(Math.max(0, days.size() - count), days.size());
                out.writeShort(sent.size());
                for (Object[] d : sent) {
                    out.writeInt((Integer) d[0]);
                    writeString(out, (String) d[1]);
                    out.writeByte(st.decimals);
                    @SuppressWarnings("unchecked")
                    java.util.TreeMap<Integer, long[]> prices = (java.util.TreeMap<Integer, long[]>) d[2];
                    out.writeShort(prices.size());
                    for (Map.Entry<Integer, long[]> e : prices.entrySet()) {
                        out.writeInt(e.getKey());
                        out.writeInt((int) e.getValue()[0]);
                        out.writeInt((int) e.getValue()[1]);
                    }
                }
                break;
            }
            case 3205: {
                // byte 3, int first sequence (-1: the newest), short count, int server type
                req.readByte();
                req.readInt();
                int count = req.readShort();
                List<Object[]> events = shortThreadEvents();
                List<Object[]> sent = events.subList(Math.max(0, events.size() - count), events.size());
                out.writeByte(1);
                out.writeInt(events.size());
                out.writeInt(events.size());
                out.writeShort(sent.size());
                for (Object[] e : sent) {
                    Stock st = (Stock) e[0];
                    writeString(out, st.code);
                    writeString(out, st.name);
                    for (int i = 1; i < 4; i++) {
                        out.writeInt((Integer) e[i]);
                    }
                }
                break;
            }
            case 2990: {
                int group = req.readUnsignedShort();
                req.readInt();
                int sort = req.readUnsignedByte();
                boolean ascending = req.readUnsignedByte() == 1;
                int start = req.readUnsignedShort();
                int count = req.readUnsignedShort();
                List<String[]> list = new ArrayList<>();
                for (String[] p : plates) {
                    if (group == 105 || Integer.parseInt(p[2]) == group) {
                        list.add(p);
                    }
                }
                java.util.Comparator<String[]> order;
                if (sort == 17) {
                    order = java.util.Comparator.comparingLong(p -> Long.parseLong(p[5]) - Long.parseLong(p[6]));
                } else if (sort == 25) {
                    order = java.util.Comparator.comparingInt(p -> Integer.parseInt(p[7]));
                } else {
                    order = java.util.Comparator.comparingDouble(p -> (Integer.parseInt(p[4]) - Integer.parseInt(p[3])) / Double.parseDouble(p[3]));
                }
                list.sort(ascending ? order : order.reversed());
                List<String[]> page = list.subList(Math.min(start, list.size()), Math.min(list.size(), start + count));
                out.writeShort(group);
                out.writeByte(2);
                out.writeShort(list.size());
                out.writeShort(page.size());
                for (String[] p : page) {
                    writeString(out, p[0]);
                    writeString(out, p[1]);
                    for (int i : new int[]{3, 4, 7, 5, 6}) {
                        out.writeInt((int) Long.parseLong(p[i]));
                    }
                    out.writeShort(Integer.parseInt(p[2]));
                    Stock lead = stocks.get(p[8]);
                    writeString(out, lead.name);
                    out.writeInt(lead.latest);
                    out.writeByte(lead.decimals);
                    out.writeInt(lead.prevClose == 0 ? 0 : (int) ((long) (lead.latest - lead.prevClose) * 10000 / lead.prevClose));
                }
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

    /**
     * The fields a 2955 field flag with bit 0x8000 asks for after the prices, in this order, each
     * when its bit is set: 0x8000 byte 融资融券 and string note, 0x0800 int change (0.01 %), 0x0080
     * int DDX (0.001), 0x1000 long inflow, 0x0400 long outflow, 0x0010 int turnover (0.01 %).
     */
    private static void writeFlowFields(DataOutputStream out, Stock s, int fieldFlag) throws IOException {
        out.writeByte(s.loanable ? 1 : 0);
        writeString(out, s.note);
        if ((fieldFlag & 0x0800) != 0) {
            out.writeInt(s.prevClose == 0 ? 0 : (int) ((long) (s.latest - s.prevClose) * 10000 / s.prevClose));
        }
        if ((fieldFlag & 0x0080) != 0) {
            out.writeInt(s.ddx);
        }
        if ((fieldFlag & 0x1000) != 0) {
            out.writeLong(s.inflow);
        }
        if ((fieldFlag & 0x0400) != 0) {
            out.writeLong(s.outflow);
        }
        if ((fieldFlag & 0x0010) != 0) {
            out.writeInt(s.turnover);
        }
    }

    /**
     * The cost distribution (筹码分布) after each day bar and after today's minutes: the shares
     * held at each price, where each day keeps 80 % of what was held and adds its volume spread
     * evenly over its low..high prices (today: each minute's volume at its price); the part added
     * on days of at least the mean volume is the big-order part. Each: {yyyymmdd, average cost
     * (decimal text), TreeMap price -> {volume, big volume}}.
     */
    List<Object[]> costDistributions(Stock st) {
        List<Object[]> out = new ArrayList<>();
        java.util.TreeMap<Integer, double[]> held = new java.util.TreeMap<>();
        long total = 0;
        for (long[] bar : st.days) {
            total += bar[5];
        }
        long mean = st.days.isEmpty() ? 0 : total / st.days.size();
        List<long[]> days = new ArrayList<>(st.days);
        long todayVolume = 0;
        for (int[] m : st.minutes) {
            todayVolume += m[2];
        }
        days.add(new long[]{today(st), 0, 0, 0, 0, todayVolume});
        for (long[] bar : days) {
            for (double[] v : held.values()) {
                v[0] *= 0.8;
                v[1] *= 0.8;
            }
            boolean big = bar[5] >= mean;
            if (bar[0] == today(st)) {
                for (int[] m : st.minutes) {
                    double[] v = held.computeIfAbsent(m[1], k -> new double[2]);
                    v[0] += m[2];
                    v[1] += big ? m[2] : 0;
                }
            } else {
                int ticks = (int) (bar[2] - bar[3] + 1);
                for (int p = (int) bar[3]; p <= bar[2]; p++) {
                    double[] v = held.computeIfAbsent(p, k -> new double[2]);
                    v[0] += bar[5] / (double) ticks;
                    v[1] += big ? bar[5] / (double) ticks : 0;
                }
            }
            java.util.TreeMap<Integer, long[]> prices = new java.util.TreeMap<>();
            double volume = 0;
            double cost = 0;
            for (Map.Entry<Integer, double[]> e : held.entrySet()) {
                prices.put(e.getKey(), new long[]{Math.round(e.getValue()[0]), Math.round(e.getValue()[1])});
                volume += e.getValue()[0];
                cost += e.getKey() * e.getValue()[0];
            }
            String average = volume == 0 ? "0" : java.math.BigDecimal.valueOf(cost / volume)
                    .movePointLeft(st.decimals).setScale(st.decimals, java.math.RoundingMode.HALF_UP).toPlainString();
            out.add(new Object[]{(int) bar[0], average, prices});
        }
        return out;
    }

    /**
     * The day's short-thread events of the stocks (not the indices) with MIN lines, by time: a
     * minute point 0.5 % or more above the point before (or the previous close) is 7 火箭发射,
     * as far below 8 加速下跌; else a point with at least twice the stock's mean point volume is
     * 1 大笔买入 (price not lower) or 2 大笔卖出. Each: {stock, HHMM, type, volume}.
     */
    List<Object[]> shortThreadEvents() {
        List<Object[]> events = new ArrayList<>();
        for (Stock st : stocks.values()) {
            if (st.type == 0 || st.minutes.isEmpty()) {
                continue;
            }
            long total = 0;
            for (int[] m : st.minutes) {
                total += m[2];
            }
            long mean = total / st.minutes.size();
            int before = st.prevClose;
            for (int[] m : st.minutes) {
                int type = 0;
                if (before > 0 && (m[1] - before) * 200L >= before) {
                    type = 7;
                } else if (before > 0 && (before - m[1]) * 200L >= before) {
                    type = 8;
                } else if (m[2] >= 2 * mean) {
                    type = m[1] >= before ? 1 : 2;
                }
                if (type != 0) {
                    events.add(new Object[]{st, m[0], type, m[2]});
                }
                before = m[1];
            }
        }
        events.sort(java.util.Comparator.comparingInt(e -> (Integer) e[1]));
        return events;
    }

    /**
     * The day's abnormal plate moves, by time: a plate moves when its leading stock (the PLATE
     * line) has a short-thread event (shortThreadEvents); {"data":[{code, name, time (HHMM)}]}.
     */
    String abnormalPlatesJson() {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (Object[] e : shortThreadEvents()) {
            for (String[] p : plates) {
                if (p[8].equals(((Stock) e[0]).code)) {
                    json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"code\":").append(quote(p[0]))
                            .append(",\"name\":").append(quote(p[1])).append(",\"time\":\"").append(e[1]).append("\"}");
                }
            }
        }
        return json.append("]}").toString();
    }

    /** The stock of the code, given with its market prefix or without it (the first such stock); HH and HZ (the connect channels) quote the HK stock. */
    private Stock find(String code) {
        code = code.matches("H[HZ].*") ? "HK" + code.substring(2) : code;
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
            writePage(out, found, offset, count);
        }
        if (subType == 521) {
            readString(req);
            readString(req);
            req.readInt();
            readString(req);
            int offset = req.readShort();
            int count = req.readShort();
            req.readInt();
            java.util.Set<Integer> types = new java.util.HashSet<>();
            for (int n = req.readUnsignedShort(); n > 0; n--) {
                types.add(req.readInt());
            }
            List<String> found = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (types.contains(messages.get(i).type)) {
                    found.add(messageJson(messages.get(i)));
                }
            }
            writePage(out, found, offset, count);
        } else if (subType == 401) {
            // the day's abnormal plate moves: byte 0 (plain JSON), byte 0, string JSON
            out.writeByte(0);
            out.writeByte(0);
            writeString(out, abnormalPlatesJson());
        } else if (subType == 340) {
            String user = readString(req);
            readString(req);
            req.readInt();
            readString(req);
            String json = readString(req);
            String code = jsonValue(json, "SC");
            Stock stock = code == null ? null : find(code);
            String stored = json.substring(0, json.lastIndexOf('}'))
                    + ",\"SN\":" + quote(stock == null ? "" : stock.name) + ",\"DN\":" + (stock == null ? 2 : stock.decimals) + "}";
            warnings.computeIfAbsent(user, k -> java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>())).put(String.valueOf(code), stored);
            out.writeInt(0);
        } else if (subType == 341) {
            Map<String, String> mine = warnings.getOrDefault(readString(req), java.util.Collections.emptyMap());
            List<String> list;
            synchronized (mine) {
                list = new ArrayList<>(mine.values());
            }
            out.writeInt(list.size());
            for (String json : list) {
                writeString(out, json);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** A page of message texts: int count, then the texts as a string list. */
    private static void writePage(DataOutputStream out, List<String> found, int offset, int count) throws IOException {
        List<String> page = found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()));
        out.writeInt(page.size());
        out.writeShort(page.size());
        for (String json : page) {
            writeString(out, json);
        }
    }

    /** The text of a string value in flat JSON ("key":"value"), or null. */
    private static String jsonValue(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String messageJson(PushMessage m) {
        return "{\"md\":" + m.id + ",\"mt\":" + m.type + ",\"pt\":" + m.pushSeconds + ",\"title\":" + quote(m.title)
                + ",\"des\":" + quote(m.des) + ",\"exp\":" + (m.exp.startsWith("{") ? m.exp : quote(m.exp)) + "}";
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

package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's Hong Kong connect (港股通) functions, from the data file's ggt.* lines, the
 * customers' 17/21 accounts and CNY cash, and the orders placed: the stock's info and reference
 * rates (12670), the HK price tick table (12678), the maximum quantity (12124: 1462 whole lots,
 * 6066 the odd lot a 零股 sell may sell), the holdings (12654), orders (12650), the day's open orders
 * (12656) and their cancel (12652, a number chosen here: no code names it), the day's orders and
 * deals (12658, 12660) and those of a date range (12662, 12664), vote proposals (12814, 12988),
 * corporate actions (12816, 12818 by business type 1738) and the customer's declarations of them (12776).
 * <p>
 * Order rules: the price must lie on its band's tick; the quantity must be whole lots, except a
 * 零股限价 (6014 = 3) sell of at most the odd lot held; a buy needs the cash at the buy reference
 * rate. A 竞价限价 (6014 = 1) waits for the auction and stays open; the others fill at the last
 * price when they reach it (a buy at or above, a sell at or below), else stay open.
 */
final class GgtDesk {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String[] STATES = {"已报", "已成", "已撤"};
    private static final java.util.Set<String> FUNCTIONS = java.util.Set.of("12670", "12678", "12124", "12654", "12650",
            "12656", "12652", "12658", "12660", "12662", "12664", "12814", "12988", "12816", "12818", "12776");

    private final TradeBook book;
    /** Holdings: custNo, market, account, code, name, quantity, cost price. */
    private final List<String[]> holdings = new ArrayList<>();
    /** Orders: custNo, order no., direction, market, account, code, name, quantity, price, state (0 open, 1 filled, 2 cancelled), deal price, time, date, order type (6014). */
    private final List<String[]> orders = new ArrayList<>();
    private int serial = 300000;

    GgtDesk(TradeBook book) {
        this.book = book;
        for (String[] h : book.section("ggt.hold")) {
            holdings.add(h.clone());
        }
        for (String[] o : book.section("ggt.order")) {
            String[] order = java.util.Arrays.copyOf(o, 14);
            order[12] = LocalDate.now().minusDays(Long.parseLong(o[12])).format(DAY);
            order[13] = "2";
            orders.add(order);
        }
    }

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!FUNCTIONS.contains(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "12670": stock(in, r); break;
            case "12678": ticks(r); break;
            case "12124": maxQuantity(c, in, r); break;
            case "12654": holdings(c, "4".equals(in.get("1026")) ? "21" : "17", r); break;
            case "12650": order(c, in, r); break;
            case "12652": cancel(c, in, r); break;
            case "12656": case "12658": case "12660": case "12662": case "12664": orders(c, fid, in, r); break;
            case "12814": case "12988": votes(in, r); break;
            case "12776": declarations(c, in, r); break;
            default: actions("12818".equals(fid), in, r); break;
        }
        return true;
    }

    /** The HK stock of code 1036 traded on market 1021: code, name, market, lot size, market list. */
    private String[] find(String code, String market) {
        for (String[] s : book.section("ggt.stock")) {
            if (s[0].equals(code) && (market == null || s[2].contains(market))) {
                return s;
            }
        }
        return null;
    }

    /** 12670: the stock, its last and previous close prices, lot size (1224), quota (6023) and reference rates (6024 buy, 6025 sell). */
    private void stock(Map<String, String> in, TradeStubServer.Reply r) {
        String[] s = find(in.getOrDefault("1036", ""), in.get("1021"));
        if (s == null) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        String[] rate = book.section("ggt.rate").get(0);
        Map<String, String> row = r.row();
        row.put("1036", s[0]);
        row.put("1037", s[1]);
        row.put("1021", in.get("1021"));
        row.put("1181", s[3]);
        row.put("1178", s[4]);
        row.put("1224", s[5]);
        row.put("6023", rate[2]);
        row.put("6024", rate[0]);
        row.put("6025", rate[1]);
    }

    /** 12678: each price band's lower edge (1175), upper edge (1174) and tick (6027). */
    private void ticks(TradeStubServer.Reply r) {
        for (String[] t : book.section("ggt.tick")) {
            Map<String, String> row = r.row();
            row.put("1175", t[0]);
            row.put("1174", t[1]);
            row.put("6027", t[2]);
            row.put("6028", "2");
        }
    }

    /** The tick of price's band (a price on an edge takes the band above); null outside the table. */
    static BigDecimal tick(List<String[]> table, BigDecimal price) {
        for (String[] t : table) {
            if (price.compareTo(new BigDecimal(t[0])) >= 0 && price.compareTo(new BigDecimal(t[1])) < 0) {
                return new BigDecimal(t[2]);
            }
        }
        return null;
    }

    private String[] holding(TradeBook.Customer c, String market, String code) {
        for (String[] h : holdings) {
            if (h[0].equals(c.custNo) && h[1].equals(market) && h[3].equals(code)) {
                return h;
            }
        }
        return null;
    }

    /** Shares held less those in open sells. */
    private int available(TradeBook.Customer c, String market, String code) {
        String[] h = holding(c, market, code);
        int qty = h == null ? 0 : Integer.parseInt(h[5]);
        for (String[] o : orders) {
            if (o[0].equals(c.custNo) && o[3].equals(market) && o[5].equals(code) && "1".equals(o[2]) && "0".equals(o[9])) {
                qty -= Integer.parseInt(o[7]);
            }
        }
        return qty;
    }

    /** 12124: 1026 = 54 buy (whole lots the cash buys at the buy rate), 55 sell (whole lots held in 1462, the odd lot in 6066). */
    private void maxQuantity(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] s = find(in.getOrDefault("1036", ""), in.get("1021"));
        if (s == null) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        int lot = Integer.parseInt(s[5]);
        Map<String, String> row = r.row();
        if ("55".equals(in.get("1026"))) {
            int qty = available(c, in.get("1021"), s[0]);
            row.put("1462", String.valueOf(qty / lot * lot));
            row.put("6066", String.valueOf(qty % lot));
            return;
        }
        BigDecimal price = BankDesk.amount(in.get("1041"));
        String[] f = TradeBook.first(c.funds, "0");
        if (price.signum() <= 0 || f == null) {
            row.put("1462", "0");
            return;
        }
        BigDecimal cash = new BigDecimal(f[1]).subtract(new BigDecimal(f[2]));
        BigDecimal perLot = price.multiply(new BigDecimal(book.section("ggt.rate").get(0)[0])).multiply(BigDecimal.valueOf(lot));
        row.put("1462", String.valueOf(cash.divide(perLot, 0, RoundingMode.DOWN).intValue() * lot));
    }

    /** 12654: the holdings of market 17 (1026 = 1) or 21 (1026 = 4) valued at the last price. */
    private void holdings(TradeBook.Customer c, String market, TradeStubServer.Reply r) {
        for (String[] h : holdings) {
            String[] s = find(h[3], null);
            if (!h[0].equals(c.custNo) || !h[1].equals(market) || s == null || "0".equals(h[5])) {
                continue;
            }
            BigDecimal qty = new BigDecimal(h[5]);
            BigDecimal value = qty.multiply(new BigDecimal(s[3])).setScale(2, RoundingMode.HALF_UP);
            BigDecimal cost = qty.multiply(new BigDecimal(h[6]));
            BigDecimal profit = value.subtract(cost).setScale(2, RoundingMode.HALF_UP);
            Map<String, String> row = r.row();
            row.put("1036", h[3]);
            row.put("1037", h[4]);
            row.put("1021", h[1]);
            row.put("1019", h[2]);
            row.put("1060", h[5]);
            row.put("1061", String.valueOf(available(c, market, h[3])));
            row.put("1062", h[6]);
            row.put("1181", s[3]);
            row.put("1065", value.toPlainString());
            row.put("1064", profit.toPlainString());
            row.put("1320", profit.multiply(BigDecimal.valueOf(100)).divide(cost, 2, RoundingMode.HALF_UP).toPlainString());
        }
    }

    /** 12650: an order (1026 0 buy, 1 sell) of 1040 shares of 1036 at 1041 HKD, order type 6014 (1 竞价限价, 2 增强限价, 3 零股限价). */
    private void order(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String market = in.getOrDefault("1021", "");
        boolean own = false;
        for (String[] a : c.accounts) {
            own |= a[0].equals(market) && a[1].equals(in.get("1019"));
        }
        String[] s = find(in.getOrDefault("1036", ""), market);
        if (!own) {
            r.fail("-1", "股东账号不存在");
            return;
        }
        if (s == null) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        BigDecimal price = BankDesk.amount(in.get("1041"));
        BigDecimal tick = tick(book.section("ggt.tick"), price);
        if (tick == null || price.remainder(tick).signum() != 0) {
            r.fail("-1", "委托价格不符合价位表");
            return;
        }
        boolean sell = "1".equals(in.get("1026"));
        boolean oddLot = "3".equals(in.get("6014"));
        int qty = BankDesk.amount(in.get("1040")).intValue();
        int lot = Integer.parseInt(s[5]);
        int held = available(c, market, s[0]);
        if (oddLot && !sell) {
            r.fail("-1", "零股只能卖出");
            return;
        }
        if (qty <= 0 || (oddLot ? qty >= lot || qty > held % lot : qty % lot != 0)) {
            r.fail("-1", oddLot ? "零股卖出数量须为持有的不足一手部分" : "委托数量须为整手（每手" + lot + "股）");
            return;
        }
        BigDecimal rate = new BigDecimal(book.section("ggt.rate").get(0)[sell ? 1 : 0]);
        BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).multiply(rate).setScale(2, RoundingMode.HALF_UP);
        String[] f = TradeBook.first(c.funds, "0");
        if (sell ? qty > held : f == null || amount.compareTo(new BigDecimal(f[1]).subtract(new BigDecimal(f[2]))) > 0) {
            r.fail("-1", sell ? "可卖数量不足" : "可用资金不足");
            return;
        }
        BigDecimal last = new BigDecimal(s[3]);
        boolean filled = !"1".equals(in.get("6014")) && (sell ? price.compareTo(last) <= 0 : price.compareTo(last) >= 0);
        String no = "H" + (++serial);
        orders.add(new String[]{c.custNo, no, sell ? "1" : "0", market, in.get("1019"), s[0], s[1], String.valueOf(qty),
                price.toPlainString(), filled ? "1" : "0", filled ? s[3] : "", LocalTime.now().withNano(0).toString(),
                LocalDate.now().format(DAY), in.getOrDefault("6014", "2")});
        if (filled) {
            fill(c, market, in.get("1019"), s, sell ? -qty : qty, last.multiply(BigDecimal.valueOf(qty)).multiply(rate).setScale(2, RoundingMode.HALF_UP));
        } else if (!sell) {
            f[2] = new BigDecimal(f[2]).add(amount).toPlainString();
        }
        Map<String, String> row = r.row();
        row.put("1042", no);
        row.put("1208", filled ? "委托已成交" : "委托已报");
    }

    /** A filled order: shares in (qty > 0, the CNY cost out) or out (the CNY proceeds in). */
    private void fill(TradeBook.Customer c, String market, String account, String[] s, int qty, BigDecimal cny) {
        String[] h = holding(c, market, s[0]);
        if (h == null) {
            h = new String[]{c.custNo, market, account, s[0], s[1], "0", s[3]};
            holdings.add(h);
        }
        int before = Integer.parseInt(h[5]);
        if (qty > 0) {
            h[6] = new BigDecimal(h[6]).multiply(BigDecimal.valueOf(before)).add(new BigDecimal(s[3]).multiply(BigDecimal.valueOf(qty)))
                    .divide(BigDecimal.valueOf(before + qty), 3, RoundingMode.HALF_UP).toPlainString();
        }
        h[5] = String.valueOf(before + qty);
        String[] f = TradeBook.first(c.funds, "0");
        f[1] = new BigDecimal(f[1]).add(qty > 0 ? cny.negate() : cny).toPlainString();
    }

    /** 12652: cancels the customer's open order 1042, its frozen cash (a buy) or shares (a sell) released. */
    private void cancel(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] o : orders) {
            if (o[0].equals(c.custNo) && o[1].equals(in.get("1042")) && "0".equals(o[9])) {
                o[9] = "2";
                if ("0".equals(o[2])) {
                    String[] f = TradeBook.first(c.funds, "0");
                    BigDecimal amount = new BigDecimal(o[8]).multiply(new BigDecimal(o[7]))
                            .multiply(new BigDecimal(book.section("ggt.rate").get(0)[0])).setScale(2, RoundingMode.HALF_UP);
                    f[2] = new BigDecimal(f[2]).subtract(amount).toPlainString();
                }
                Map<String, String> row = r.row();
                row.put("1042", o[1]);
                row.put("1208", "撤单请求已提交");
                return;
            }
        }
        r.fail("-1", "委托不存在或不可撤单");
    }

    /** Of market 1021: 12656 the day's open orders, 12658 the day's orders, 12660 the day's deals, 12662 orders and 12664 deals of the dates 1022..1023. */
    private void orders(TradeBook.Customer c, String fid, Map<String, String> in, TradeStubServer.Reply r) {
        boolean deals = "12660".equals(fid) || "12664".equals(fid);
        boolean open = "12656".equals(fid);
        boolean today = open || "12658".equals(fid) || "12660".equals(fid);
        String todayText = LocalDate.now().format(DAY);
        String from = in.getOrDefault("1022", "");
        String to = in.getOrDefault("1023", "");
        for (String[] o : orders) {
            boolean inRange = today ? o[12].equals(todayText)
                    : (from.isEmpty() || o[12].compareTo(from) >= 0) && (to.isEmpty() || o[12].compareTo(to) <= 0);
            if (!o[0].equals(c.custNo) || !o[3].equals(in.get("1021")) || !inRange || (deals && !"1".equals(o[9])) || (open && !"0".equals(o[9]))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1038", o[12]);
            row.put("1036", o[5]);
            row.put("1037", o[6]);
            row.put("1026", "0".equals(o[2]) ? "买入" : "卖出");
            row.put("1021", o[3]);
            row.put("1019", o[4]);
            row.put("1041", o[8]);
            row.put("1040", o[7]);
            row.put("1047", "1".equals(o[9]) ? o[7] : "0");
            row.put("1048", o[10]);
            row.put("1043", STATES[Integer.parseInt(o[9])]);
            row.put("1039", o[11]);
            row.put("1042", o[1]);
        }
        TradeDesk.page(in, r);
    }

    /** 12814 / 12988: the vote proposals of market 1021, of stock 1036 when given, of meetings within 1022..1023 when given. */
    private void votes(Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1036", "");
        String from = in.getOrDefault("1022", "");
        String to = in.getOrDefault("1023", "");
        for (String[] v : book.section("ggt.vote")) {
            if (!v[4].equals(in.get("1021")) || !(code.isEmpty() || v[2].equals(code))
                    || !(from.isEmpty() || v[5].compareTo(from) >= 0) || !(to.isEmpty() || v[5].compareTo(to) <= 0)) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6021", v[0]);
            row.put("6020", v[1]);
            row.put("1036", v[2]);
            row.put("1037", v[3]);
            row.put("1021", v[4]);
            row.put("1038", v[5]);
            row.put("6022", v[6]);
        }
        TradeDesk.page(in, r);
    }

    /** 12816: the corporate actions of market 1021 (of stock 1036 when given); 12818 those of business type 1738. */
    private void actions(boolean byType, Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1036", "");
        for (String[] a : book.hkActions.values()) {
            if (!a[3].equals(in.get("1021")) || !(code.isEmpty() || a[1].equals(code))
                    || (byType && !a[4].equals(in.get("1738")))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6034", a[0]);
            row.put("1036", a[1]);
            row.put("1037", a[2]);
            row.put("1021", a[3]);
            row.put("1738", a[4]);
        }
        TradeDesk.page(in, r);
    }

    /** 12776: the customer's corporate-action declarations (12772) on market 1021. */
    private void declarations(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] d : c.hkDeclarations) {
            String[] a = book.hkActions.get(d[2]);
            if (a == null || !a[3].equals(in.getOrDefault("1021", a[3]))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", d[0]);
            row.put("1019", d[1]);
            row.put("6034", d[2]);
            row.put("1738", d[3]);
            row.put("6036", d[4]);
            row.put("1036", a[1]);
            row.put("1037", a[2]);
        }
        TradeDesk.page(in, r);
    }
}

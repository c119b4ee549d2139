package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's stock orders: stock lookup (11102), maximum buy (11110), holdings (11146), order
 * unit (22028), limit and market orders (11116, 12014), cancel (11114) and the day's cancelable
 * orders, orders and deals (11132, 11134, 11140), all from the customer's funds, holdings and the
 * orders placed before. A buy priced at or above the last price (a sell at or below it, any market
 * order) is filled at once at the last price; any other order stays open with its cash (or shares)
 * held until it is cancelled. Also the orders and deals of a date range (11136, 11142: the data
 * file's earlier orders and the day's) and the fund flow of a date range (11150: one row per deal
 * with the cash it moved and the balance after it). The lists come a page at a time (1206 first
 * row, 1277 rows, 1289 all rows). A national-debt reverse repo (the data file's debt.repo lines, its
 * price the annual rate) is a sell that lends cash: its holding row (11146) offers the units the
 * available cash lends, and its order takes (or holds) the quantity times the CNY per unit.
 */
final class TradeDesk {
    private final TradeBook book;

    TradeDesk(TradeBook book) {
        this.book = book;
    }

    void call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        switch (fid) {
            case "11102": stock(in, r); break;
            case "11110": maxBuy(c, in, r); break;
            case "11146": holdings(c, in, r); break;
            case "22028": unit(in, r); break;
            case "11116": order(c, in, r, false); break;
            case "12014": order(c, in, r, true); break;
            case "11114": cancel(c, in, r); break;
            case "11132": orders(c, in, r, true, false, false); break;
            case "11134": orders(c, in, r, false, false, false); break;
            case "11140": orders(c, in, r, false, true, false); break;
            case "11136": orders(c, in, r, false, false, true); break;
            case "11142": orders(c, in, r, false, true, true); break;
            case "11150": fundFlow(c, in, r); break;
            default: r.fail("-1", "功能号 " + fid + " 暂不支持");
        }
    }

    private static BigDecimal dec(String s) {
        return new BigDecimal(s);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The reverse-repo variety of code: code, name, market, rate %, previous rate %, unit, CNY per unit; null for none. */
    private String[] repo(String code) {
        return TradeBook.first(book.section("debt.repo"), code);
    }

    /** The stock of code, else its reverse-repo variety; null for neither. */
    private String[] security(String code) {
        String[] s = book.stocks.get(code);
        return s != null ? s : repo(code);
    }

    /** 11102: the stock 1036 (code, name, market, previous close, last, limits, best bid and ask). */
    private void stock(Map<String, String> in, TradeStubServer.Reply r) {
        String[] s = security(in.getOrDefault("1036", ""));
        if (s == null) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        BigDecimal close = dec(s[4]);
        BigDecimal tick = new BigDecimal("0.01");
        Map<String, String> row = r.row();
        row.put("1036", s[0]);
        row.put("1037", s[1]);
        row.put("1021", s[2]);
        row.put("1178", s[4]);
        row.put("1181", s[3]);
        row.put("1172", money(close.multiply(new BigDecimal("1.1"))));
        row.put("1173", money(close.multiply(new BigDecimal("0.9"))));
        row.put("1156", money(dec(s[3]).subtract(tick)));
        row.put("1167", money(dec(s[3]).add(tick)));
    }

    private static BigDecimal available(String[] fund) {
        return fund == null ? BigDecimal.ZERO : dec(fund[1]).subtract(dec(fund[2]));
    }

    /** 11110: how many shares (whole lots of 100) the available cash buys at 1041 (the last price when empty). */
    private void maxBuy(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] s = book.stocks.get(in.getOrDefault("1036", ""));
        if (s == null) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        String p = in.getOrDefault("1041", "");
        BigDecimal price = p.isEmpty() ? dec(s[3]) : dec(p);
        long lots = price.signum() > 0 ? available(TradeBook.first(c.funds, "0")).divide(price.multiply(new BigDecimal(100)), 0, RoundingMode.DOWN).longValue() : 0;
        r.row().put("1061", String.valueOf(lots * 100));
    }

    static String[] holding(TradeBook.Customer c, String code) {
        for (String[] h : c.holdings) {
            if (h[1].equals(code)) {
                return h;
            }
        }
        return null;
    }

    /** Shares of the holding held by open sell orders. */
    static long heldForSale(TradeBook.Customer c, String code) {
        long n = 0;
        for (String[] o : c.orders) {
            if ("1".equals(o[1]) && "0".equals(o[8]) && o[4].equals(code)) {
                n += Long.parseLong(o[6]);
            }
        }
        return n;
    }

    static String account(TradeBook.Customer c, String market) {
        for (String[] a : c.accounts) {
            if (a[0].equals(market)) {
                return a[1];
            }
        }
        return "";
    }

    /** 11146: the holdings, of the account 1019 and the code 1036 when these are given. */
    private void holdings(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String acct = in.getOrDefault("1019", "");
        String code = in.getOrDefault("1036", "");
        for (String[] h : c.holdings) {
            String account = account(c, h[0]);
            if (!acct.isEmpty() && !acct.equals(account) || !code.isEmpty() && !code.equals(h[1])) {
                continue;
            }
            BigDecimal qty = dec(h[3]);
            BigDecimal cost = dec(h[4]);
            BigDecimal value = qty.multiply(dec(h[5]));
            BigDecimal profit = dec(h[5]).subtract(cost).multiply(qty);
            Map<String, String> row = r.row();
            row.put("1036", h[1]);
            row.put("1037", h[2]);
            row.put("1019", account);
            row.put("1021", h[0]);
            row.put("1060", h[3]);
            row.put("1061", String.valueOf(Long.parseLong(h[3]) - heldForSale(c, h[1])));
            row.put("1062", h[4]);
            row.put("1181", h[5]);
            row.put("1065", money(value));
            row.put("1064", money(profit));
            row.put("1320", cost.signum() == 0 ? "0.00"
                    : money(profit.multiply(new BigDecimal(100)).divide(cost.multiply(qty), 2, RoundingMode.HALF_UP)));
            row.put("6001", "0");
        }
        String[] v = repo(code);
        if (v != null) {
            Map<String, String> row = r.row();
            row.put("1036", v[0]);
            row.put("1037", v[1]);
            row.put("1019", account(c, v[2]));
            row.put("1021", v[2]);
            row.put("1061", available(TradeBook.first(c.funds, "0")).divide(dec(v[6]), 0, RoundingMode.DOWN).toPlainString());
            row.put("6001", "1");
        }
    }

    /** 22028: the order unit of the stock 1036 (shares, a reverse repo its own unit; no risk freeze). */
    private void unit(Map<String, String> in, TradeStubServer.Reply r) {
        String[] s = security(in.getOrDefault("1036", ""));
        if (s == null) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        Map<String, String> row = r.row();
        row.put("6203", s.length > 5 ? s[5] : "股");
        row.put("6001", "0");
        row.put("1123", "0");
    }

    /**
     * 11116 (limit, price 1041) and 12014 (market): 1026 direction (0 buy, 1 sell), 1021/1019 the
     * customer's shareholder account, 1036 code, 1040 quantity (a buy in lots of 100). The reply's
     * 1042 is the order no.
     */
    private void order(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r, boolean market) {
        String direction = in.getOrDefault("1026", "");
        if (!"0".equals(direction) && !"1".equals(direction)) {
            r.fail("-1", "买卖方向不正确");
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
        String[] s = security(in.getOrDefault("1036", ""));
        if (s == null || !s[2].equals(in.get("1021"))) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        long qty;
        BigDecimal price;
        try {
            qty = Long.parseLong(in.getOrDefault("1040", ""));
            price = market ? dec(s[3]) : dec(in.getOrDefault("1041", ""));
        } catch (NumberFormatException e) {
            r.fail("-1", "委托价格或数量不正确");
            return;
        }
        if (qty <= 0 || "0".equals(direction) && qty % 100 != 0) {
            r.fail("-1", "委托数量必须为100股的整数倍");
            return;
        }
        BigDecimal close = dec(s[4]);
        if (price.compareTo(close.multiply(new BigDecimal("1.1")).setScale(2, RoundingMode.HALF_UP)) > 0
                || price.compareTo(close.multiply(new BigDecimal("0.9")).setScale(2, RoundingMode.HALF_UP)) < 0) {
            r.fail("-1", "委托价格超出涨跌停范围");
            return;
        }
        BigDecimal last = dec(s[3]);
        boolean buy = "0".equals(direction);
        boolean filled = market || (buy ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0);
        String[] fund = TradeBook.first(c.funds, "0");
        String[] h = holding(c, s[0]);
        if (repo(s[0]) != null) {
            if (buy) {
                r.fail("-1", "逆回购只能卖出（借出资金）");
                return;
            }
            BigDecimal lent = dec(s[6]).multiply(BigDecimal.valueOf(qty));
            if (lent.compareTo(available(fund)) > 0) {
                r.fail("-1", "可用资金不足");
                return;
            }
            if (filled) {
                fund[1] = money(dec(fund[1]).subtract(lent));
            } else {
                fund[2] = money(dec(fund[2]).add(lent));
            }
        } else if (buy) {
            BigDecimal amount = (filled ? last : price).multiply(BigDecimal.valueOf(qty));
            if (amount.compareTo(available(fund)) > 0) {
                r.fail("-1", "可用资金不足");
                return;
            }
            if (filled) {
                fund[1] = money(dec(fund[1]).subtract(amount));
                if (h == null) {
                    c.holdings.add(new String[]{s[2], s[0], s[1], String.valueOf(qty), s[3], s[3]});
                } else {
                    long total = Long.parseLong(h[3]) + qty;
                    h[4] = dec(h[3]).multiply(dec(h[4])).add(amount).divide(BigDecimal.valueOf(total), 3, RoundingMode.HALF_UP).toPlainString();
                    h[3] = String.valueOf(total);
                }
            } else {
                fund[2] = money(dec(fund[2]).add(amount));
            }
        } else {
            long free = h == null ? 0 : Long.parseLong(h[3]) - heldForSale(c, s[0]);
            if (qty > free) {
                r.fail("-1", "可卖数量不足");
                return;
            }
            if (filled) {
                fund[1] = money(dec(fund[1]).add(last.multiply(BigDecimal.valueOf(qty))));
                long left = Long.parseLong(h[3]) - qty;
                if (left == 0) {
                    c.holdings.remove(h);
                } else {
                    h[3] = String.valueOf(left);
                }
            }
        }
        String no = String.valueOf(300001 + ordersOf(c, in, false).size());
        c.orders.add(new String[]{no, direction, s[2], in.get("1019"), s[0], s[1], String.valueOf(qty),
                money(price), filled ? "1" : "0", filled ? s[3] : "", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), today()});
        r.row().put("1042", no);
    }

    /** 11114: cancels the open order 1042; a buy's held cash is freed. */
    private void cancel(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] o : c.orders) {
            if (!o[0].equals(in.get("1042"))) {
                continue;
            }
            if (!"0".equals(o[8])) {
                r.fail("-1", "该委托已成交或已撤销，不能撤单");
                return;
            }
            o[8] = "2";
            if ("0".equals(o[1]) || repo(o[4]) != null) {
                String[] fund = TradeBook.first(c.funds, "0");
                fund[2] = money(dec(fund[2]).add(moved(o, o[7])));
            }
            Map<String, String> row = r.row();
            row.put("1042", o[0]);
            row.put("1208", "撤单请求已提交");
            return;
        }
        r.fail("-1", "委托不存在");
    }

    private static String today() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The customer's orders of the day, or of the range 1022..1023 (yyyyMMdd), oldest first. */
    private static List<String[]> ordersOf(TradeBook.Customer c, Map<String, String> in, boolean range) {
        return ordersOf(c.orders, in, range);
    }

    private static List<String[]> ordersOf(List<String[]> orders, Map<String, String> in, boolean range) {
        String from = range ? in.getOrDefault("1022", "") : today();
        String to = range ? in.getOrDefault("1023", "") : today();
        List<String[]> list = new ArrayList<>();
        for (String[] o : orders) {
            if ((from.isEmpty() || o[11].compareTo(from) >= 0) && (to.isEmpty() || o[11].compareTo(to) <= 0)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((String[] o) -> o[11] + o[10]));
        return list;
    }

    /**
     * 11132 open orders, 11134 all orders, 11140 deals (filled orders) of the day; with range, 11136
     * orders and 11142 deals of the dates 1022..1023.
     */
    void orders(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r, boolean openOnly, boolean deals, boolean range) {
        String[] states = {"已报", "已成", "已撤"};
        for (String[] o : ordersOf(c, in, range)) {
            if (openOnly && !"0".equals(o[8]) || deals && !"1".equals(o[8])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", o[0]);
            row.put("1026", o[1]);
            row.put("1021", o[2]);
            row.put("1019", o[3]);
            row.put("1036", o[4]);
            row.put("1037", o[5]);
            row.put("1040", o[6]);
            row.put("1041", o[7]);
            row.put("1043", states[Integer.parseInt(o[8])]);
            row.put("1047", "1".equals(o[8]) ? o[6] : "0");
            row.put("1048", o[9]);
            row.put("1039", o[10]);
            row.put("1038", o[11]);
        }
        page(in, r);
    }

    /**
     * 11150: the cash each deal of the dates 1022..1023 moved (1050, a buy negative; a credit order what it
     * moved, with the credit cash's moves that are no deal) and the cash balance after it (1051), worked back
     * from today's balance through the later deals.
     */
    void fundFlow(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        List<String[]> moves = new ArrayList<>(c.orders);
        for (int i = c.cashMoves.size() - 1; i >= 0; i--) {
            moves.add(Integer.parseInt(c.cashMoves.get(i)[0]), c.cashMoves.get(i));
        }
        List<String[]> deals = new ArrayList<>();
        for (String[] o : ordersOf(moves, in, true)) {
            if ("1".equals(o[8])) {
                deals.add(o);
            }
        }
        BigDecimal balance = dec(TradeBook.first(c.funds, "0")[1]);
        for (String[] o : moves) {
            if ("1".equals(o[8]) && (o[11] + o[10]).compareTo(last(deals)) > 0) {
                balance = balance.subtract(moved(o));
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = deals.size() - 1; i >= 0; i--) {
            String[] o = deals.get(i);
            Map<String, String> row = new java.util.LinkedHashMap<>();
            row.put("1038", o[11]);
            row.put("1039", o[10]);
            row.put("1026", o[1]);
            row.put("1036", o[4]);
            row.put("1037", o[5]);
            row.put("1047", o[6]);
            row.put("1048", o[9]);
            row.put("1050", money(moved(o)));
            row.put("1051", money(balance));
            rows.add(0, row);
            balance = balance.subtract(moved(o));
        }
        r.rows.addAll(rows);
        page(in, r);
    }

    private static String last(List<String[]> deals) {
        return deals.isEmpty() ? "" : deals.get(deals.size() - 1)[11] + deals.get(deals.size() - 1)[10];
    }

    /** Cash a filled order moved: minus the amount for a buy or a reverse repo (lent), plus for a sell; what its line tells (a credit order's). */
    private BigDecimal moved(String[] o) {
        return o.length > 12 ? dec(o[12]) : moved(o, o[9]);
    }

    /** Cash the order moves at price: quantity times the price, or a reverse repo's CNY per unit. */
    private BigDecimal moved(String[] o, String price) {
        String[] v = repo(o[4]);
        BigDecimal amount = dec(v != null ? v[6] : price).multiply(dec(o[6]));
        return "0".equals(o[1]) || v != null ? amount.negate() : amount;
    }

    /** Keeps the page of rows from 1206 (first row) of 1277 rows, when asked, and tells all rows in 1289. */
    static void page(Map<String, String> in, TradeStubServer.Reply r) {
        int total = r.rows.size();
        r.put("1289", String.valueOf(total));
        try {
            int from = Math.min(Integer.parseInt(in.get("1206")), total);
            int count = Integer.parseInt(in.get("1277"));
            List<Map<String, String>> keep = new ArrayList<>(r.rows.subList(from, Math.min(total, from + count)));
            r.rows.clear();
            r.rows.addAll(keep);
        } catch (RuntimeException e) {
            // no page asked for: all rows
        }
    }
}

package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's new third board (新三板), from the data file's neeq.stock, neeq.quote, neeq.order,
 * neeq.enquiry, neeq.allot, neeq.hold, neeq.agree and neeq.issue lines: the customer's holdings (22032), the new shares open to
 * enquiry (22084) and subscription (22086) and the enquiries (22080) and subscriptions (22082) made for them,
 * the quotes of a code (12518), the orders of the day
 * (12598), those still open (12600) and their cancelling (12602), the day's deals (12622), orders and
 * deals of a date range (22090, 22092), enquiries (22078) and allotments (22096) of a date range;
 * and the transfer orders (11116 with 1026 = 2-7, see {@link #order}).
 */
final class ThreeBoardDesk {
    private static final List<String> FUNCTIONS = Arrays.asList("12518", "12598", "12600", "12602", "12622",
            "22090", "22092", "22078", "22096", "22032", "22084", "22086", "22080", "22082");
    private static final String[] STATES = {"已报", "已成", "已撤"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Stocks by code: code, name, last price. */
    private final Map<String, String[]> stocks = new LinkedHashMap<>();
    /** Quotes: code, type (1026, 81-90), price, quantity, seat. */
    private final List<String[]> quotes = new ArrayList<>();
    /** Orders: custNo, order no., code, direction (0 buy, 1 sell), price, quantity, date, state (0 open, 1 filled, 2 cancelled). */
    private final List<String[]> orders = new ArrayList<>();
    /** Enquiries (neeq.enquiry, kind neeqenquiry) and allotments (neeq.allot, kind neeqallot): kind, custNo, no., code, price, quantity, date. */
    private final List<String[]> subscriptions = new ArrayList<>();
    /** New shares: code, kind (XJ enquiry, SG subscription), price, the most one may ask for, last day. */
    private final List<String[]> issues = new ArrayList<>();
    /** Holdings: custNo, code, quantity, cost price, shareholder account. */
    private final List<String[]> holdings = new ArrayList<>();
    /** Deals agreed with a counterparty (neeq.agree): code, the kind that confirms it (6 buy, 7 sell), price, quantity, seat, agreement no. */
    private final List<String[]> agreements = new ArrayList<>();

    ThreeBoardDesk(TradeBook book) {
        for (String[] f : book.section("neeq.stock")) {
            stocks.put(f[0], f);
        }
        for (String[] f : book.section("neeq.quote")) {
            quotes.add(f.clone());
        }
        for (String[] f : book.section("neeq.hold")) {
            holdings.add(f.clone());
        }
        for (String[] f : book.section("neeq.agree")) {
            agreements.add(f.clone());
        }
        for (String[] f : book.section("neeq.issue")) {
            String[] n = f.clone();
            n[4] = LocalDate.now().plusDays(Long.parseLong(f[4])).format(DAY);
            issues.add(n);
        }
        for (String[] f : book.section("neeq.order")) {
            String[] o = f.clone();
            o[6] = LocalDate.now().minusDays(Long.parseLong(f[6])).format(DAY);
            orders.add(o);
        }
        for (String kind : new String[]{"enquiry", "allot"}) { // each kept with its tag first, as 22078/22096 and ask() read it
            for (String[] f : book.section("neeq." + kind)) {
                String[] s = new String[f.length + 1];
                s[0] = "neeq" + kind;
                System.arraycopy(f, 0, s, 1, f.length);
                s[6] = LocalDate.now().minusDays(Long.parseLong(f[5])).format(DAY);
                subscriptions.add(s);
            }
        }
    }

    /** Answers fid for customer c (null before login); false when it is not a third-board call. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        // the transfer orders (1026 = 2-7), and the limit orders (0/1) of a third-board account (market 9 or 10)
        boolean transfer = "11116".equals(fid) && (in.getOrDefault("1026", "").matches("[2-7]")
                || in.getOrDefault("1026", "").matches("[01]") && in.getOrDefault("1021", "").matches("9|10"));
        if (!FUNCTIONS.contains(fid) && !transfer) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        String today = LocalDate.now().format(DAY);
        String from = "12598".equals(fid) || "12600".equals(fid) || "12622".equals(fid) ? today : in.getOrDefault("1022", today);
        String to = "12598".equals(fid) || "12600".equals(fid) || "12622".equals(fid) ? today : in.getOrDefault("1023", today);
        switch (fid) {
            case "12518":
                for (String[] q : quotes) {
                    if (q[0].equals(in.get("1036"))) {
                        Map<String, String> row = r.row();
                        row.put("1036", q[0]);
                        row.put("1037", stocks.get(q[0])[1]);
                        row.put("1026", q[1]);
                        row.put("1041", q[2]);
                        row.put("1347", q[3]);
                        row.put("1059", q[4]);
                    }
                }
                break;
            case "11116": order(c, in, r); return true;
            case "12602": cancel(c, in.getOrDefault("1800", ""), r); return true;
            case "22084": case "22086":
                for (String[] n : issues) {
                    if (n[1].equals("22084".equals(fid) ? "XJ" : "SG")) {
                        Map<String, String> row = r.row();
                        row.put("1036", n[0]);
                        row.put("1037", stocks.get(n[0])[1]);
                        row.put("1041", n[2]);
                        row.put("1040", n[3]);
                        row.put("1023", n[4]);
                    }
                }
                break;
            case "22080": case "22082": ask(c, fid, in, r); return true;
            case "22032":
                for (String[] h : holdings) {
                    if (h[0].equals(c.custNo)) {
                        BigDecimal qty = new BigDecimal(h[2]);
                        BigDecimal last = new BigDecimal(stocks.get(h[1])[2]);
                        Map<String, String> row = r.row();
                        row.put("1036", h[1]);
                        row.put("1037", stocks.get(h[1])[1]);
                        row.put("1021", "9");
                        row.put("1019", h[4]);
                        row.put("1060", h[2]);
                        row.put("1061", h[2]);
                        row.put("1062", h[3]);
                        row.put("1181", last.toPlainString());
                        row.put("1065", last.multiply(qty).setScale(2, RoundingMode.HALF_UP).toPlainString());
                        row.put("1064", last.subtract(new BigDecimal(h[3])).multiply(qty).setScale(2, RoundingMode.HALF_UP).toPlainString());
                    }
                }
                break;
            case "22078": case "22096":
                for (String[] s : subscriptions) {
                    if (s[0].equals("22078".equals(fid) ? "neeqenquiry" : "neeqallot") && s[1].equals(c.custNo)
                            && s[6].compareTo(from) >= 0 && s[6].compareTo(to) <= 0) {
                        Map<String, String> row = r.row();
                        row.put("1800", s[2]);
                        row.put("1036", s[3]);
                        row.put("1037", stocks.get(s[3])[1]);
                        row.put("1041", s[4]);
                        row.put("1040", s[5]);
                        row.put("1038", s[6]);
                    }
                }
                break;
            default:
                boolean deals = "12622".equals(fid) || "22092".equals(fid);
                for (String[] o : orders) {
                    if (o[0].equals(c.custNo) && o[6].compareTo(from) >= 0 && o[6].compareTo(to) <= 0
                            && (!deals || "1".equals(o[7])) && (!"12600".equals(fid) || "0".equals(o[7]))) {
                        Map<String, String> row = r.row();
                        row.put("1800", o[1]);
                        row.put("1042", o[1]);
                        row.put("1036", o[2]);
                        row.put("1037", stocks.get(o[2])[1]);
                        row.put("1026", "0".equals(o[3]) ? "买入" : "卖出");
                        row.put("1041", o[4]);
                        row.put("1040", o[5]);
                        row.put("1038", o[6]);
                        row.put("1039", "10:00:00");
                        row.put("1043", STATES[Integer.parseInt(o[7])]);
                        if (deals) {
                            row.put("1046", "10:00:00");
                            row.put("1047", o[5]);
                            row.put("1048", o[4]);
                        }
                    }
                }
        }
        r.put("1289", String.valueOf(r.rows.size()));
        return true;
    }

    /** 22080 (an enquiry, listed by 22078 after) and 22082 (a subscription): 1040 shares of the new share 1036, up to its most. */
    private void ask(TradeBook.Customer c, String fid, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] n : issues) {
            if (n[0].equals(in.get("1036")) && n[1].equals("22080".equals(fid) ? "XJ" : "SG")) {
                long qty = BankDesk.amount(in.get("1040")).longValue();
                if (qty <= 0 || qty > Long.parseLong(n[3])) {
                    r.fail("-1", "数量应大于0且不超过" + n[3]);
                    return;
                }
                String no = ("22080".equals(fid) ? "XJ" : "SG") + (100 + subscriptions.size());
                subscriptions.add(new String[]{"22080".equals(fid) ? "neeqenquiry" : "neeqsub", c.custNo, no, n[0], n[2],
                        String.valueOf(qty), LocalDate.now().format(DAY)});
                r.row().put("1042", no);
                return;
            }
        }
        r.fail("-1", "该证券不在发行期");
    }

    /**
     * 11116 with 1026 = 2/3 定价买入/卖出 (stays open at its price 1041 until confirmed or cancelled), 4/5 成交确认
     * 买入/卖出 (fills against the quote of the other side, 12518, at that price from the seat 1059, up to its
     * quantity) and 6/7 互报成交确认买入/卖出 (fills the deal agreed with the seat 1059 under the agreement no. 1348,
     * as the counterparty reported it). Even kinds buy (within the CNY cash), odd ones sell (within the shares
     * not on sale); 1021/1019 the customer's third-board account, 1036 code, 1040 quantity. The reply's 1042 is the order no.
     */
    private void order(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        int kind = Integer.parseInt(in.get("1026"));
        boolean buy = kind % 2 == 0;
        String code = in.getOrDefault("1036", "");
        boolean own = false;
        for (String[] a : c.accounts) {
            own |= a[0].matches("9|10") && a[0].equals(in.get("1021")) && a[1].equals(in.get("1019"));
        }
        BigDecimal price;
        long qty;
        try {
            price = new BigDecimal(in.getOrDefault("1041", ""));
            qty = Long.parseLong(in.getOrDefault("1040", ""));
        } catch (NumberFormatException e) {
            price = BigDecimal.ZERO;
            qty = 0;
        }
        String[] held = null;
        for (String[] h : holdings) {
            held = h[0].equals(c.custNo) && h[1].equals(code) ? h : held;
        }
        long free = held == null ? 0 : Long.parseLong(held[2]);
        for (String[] o : orders) {
            free -= o[0].equals(c.custNo) && o[2].equals(code) && "1".equals(o[3]) && "0".equals(o[7]) ? Long.parseLong(o[5]) : 0;
        }
        String[] fund = TradeBook.first(c.funds, "0");
        BigDecimal amount = price.multiply(BigDecimal.valueOf(qty));
        List<String[]> offers = kind < 6 ? quotes : agreements;
        String[] deal = null;
        for (String[] q : offers) {
            boolean side = kind < 6 ? Integer.parseInt(q[1]) % 2 == kind % 2 : q[1].equals(in.get("1026"));
            if (q[0].equals(code) && side && new BigDecimal(q[2]).compareTo(price) == 0 && q[4].equals(in.get("1059"))
                    && (kind < 6 ? Long.parseLong(q[3]) >= qty : q[3].equals(String.valueOf(qty)) && q[5].equals(in.get("1348")))) {
                deal = q;
            }
        }
        if (!own) {
            r.fail("-1", "股东账户不存在");
        } else if (!stocks.containsKey(code)) {
            r.fail("-1", "证券代码不存在");
        } else if (price.signum() <= 0 || qty <= 0) {
            r.fail("-1", "委托价格或数量不正确");
        } else if (buy ? amount.compareTo(new BigDecimal(fund[1]).subtract(new BigDecimal(fund[2]))) > 0 : qty > free) {
            r.fail("-1", buy ? "可用资金不足" : "可卖数量不足");
        } else if (kind >= 4 && deal == null) {
            r.fail("-1", kind < 6 ? "对方席位无此价格和数量的定价申报" : "约定号、对方席位或成交要素不符");
        } else {
            if (deal != null) {
                deal[3] = String.valueOf(Long.parseLong(deal[3]) - qty);
                if ("0".equals(deal[3])) {
                    offers.remove(deal);
                }
                fund[1] = new BigDecimal(fund[1]).add(buy ? amount.negate() : amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
                if (held == null) {
                    holdings.add(new String[]{c.custNo, code, String.valueOf(qty), price.toPlainString(), in.get("1019")});
                } else {
                    long total = Long.parseLong(held[2]) + (buy ? qty : -qty);
                    held[3] = buy ? new BigDecimal(held[3]).multiply(new BigDecimal(held[2])).add(amount)
                            .divide(BigDecimal.valueOf(total), 3, RoundingMode.HALF_UP).toPlainString() : held[3];
                    held[2] = String.valueOf(total);
                }
            }
            String no = String.format("N%04d", orders.size() + 1);
            orders.add(new String[]{c.custNo, no, code, buy ? "0" : "1", price.toPlainString(), String.valueOf(qty),
                    LocalDate.now().format(DAY), deal == null ? "0" : "1"});
            r.row().put("1042", no);
        }
    }

    /** 12602: cancels the customer's open order 1800. */
    private void cancel(TradeBook.Customer c, String no, TradeStubServer.Reply r) {
        for (String[] o : orders) {
            if (o[0].equals(c.custNo) && o[1].equals(no)) {
                if (!"0".equals(o[7])) {
                    r.fail("-1", "该委托" + STATES[Integer.parseInt(o[7])] + "，不能撤单");
                } else {
                    o[7] = "2";
                    r.row().put("1208", "撤单成功，委托编号：" + no);
                }
                return;
            }
        }
        r.fail("-1", "委托不存在");
    }
}

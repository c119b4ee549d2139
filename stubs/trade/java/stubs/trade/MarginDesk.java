package stubs.trade;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's credit (margin) account functions, from the data file's credit and contract lines
 * and the calls before: the credit limits (12352, 12326), credit-line applications (12420) and
 * their list (12422); the debt queries (12126, 12028, 12322, 12324, 12240, 12320); the contracts
 * due in a date range (12952), their extension (18404, one row
 * per contract), the extensions made (12958) and the extension risk tip (12992); the account's
 * assets and debts (12132) and, from the customer's orders (TradeDesk), the orders and deals of
 * the day (12138, 12142) and of a date range (12144, 12146), the cash flow (12148) and the
 * delivery slips (12412; with a contract 1800 it is the repurchase renewal, RepurchaseDesk); from the
 * data file's margin.target lines the marginable securities (12252).
 */
final class MarginDesk {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** An extension moves the contract's end date this many days on. */
    private static final int EXTENSION_DAYS = 182;

    private final TradeBook book;
    private final TradeDesk trade;
    private int serial = 5000;

    MarginDesk(TradeBook book, TradeDesk trade) {
        this.book = book;
        this.trade = trade;
    }

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, String text, TradeStubServer.Reply r) {
        switch (fid) {
            case "12352": case "12326": case "12420": case "12422":
            case "12952": case "18404": case "12958": case "12992":
            case "12126": case "12028": case "12322": case "12324": case "12240": case "12320":
            case "12132": case "12138": case "12142": case "12144": case "12146": case "12148": case "12252":
                break;
            case "12412":
                if (in.containsKey("1800")) {
                    return false;
                }
                break;
            default:
                return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        if (c.credit == null) {
            r.fail("-1", "您尚未开通信用账户");
            return true;
        }
        switch (fid) {
            case "12352": limits(c, r); break;
            case "12326": usage(c, r); break;
            case "12420": apply(c, in, r); break;
            case "12422": applications(c, in, r); break;
            case "12952": contracts(c, in, r); break;
            case "18404": extend(c, rows(text), r); break;
            case "12958": extensions(c, in, r); break;
            case "12126": debts(c, in, r, "0", false); break;
            case "12028": debts(c, in, r, "1", false); break;
            case "12322": debts(c, in, r, "0", true); break;
            case "12324": debts(c, in, r, "1", true); break;
            case "12240": debts(c, in, r, null, false); break;
            case "12320": debtFlow(c, in, r); break;
            case "12132": assets(c, r); break;
            case "12138": trade.orders(c, in, r, false, false, false); break;
            case "12142": trade.orders(c, in, r, false, true, false); dealTimes(r); break;
            case "12144": trade.orders(c, in, r, false, false, true); break;
            case "12146": trade.orders(c, in, r, false, true, true); dealTimes(r); break;
            case "12148": case "12412": trade.fundFlow(c, in, r); break;
            case "12252": targets(in, r); break;
            default: r.row().put("1208", "合约展期后将按展期后的到期日计息，展期须经证券公司审核。"); break;
        }
        return true;
    }

    /** The rows (21001 = index) of a request text, each a map of its fields. */
    private static List<Map<String, String>> rows(String text) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> row = null;
        for (String field : text.split("\u0001")) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String k = field.substring(0, eq);
            if ("21001".equals(k)) {
                row = new java.util.LinkedHashMap<>();
                rows.add(row);
            } else if (row != null) {
                row.put(k, field.substring(eq + 1));
            }
        }
        return rows;
    }

    /** Unpaid amount of the customer's contracts of one type (0 financing, 1 lending). */
    private static BigDecimal used(TradeBook.Customer c, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] k : c.contracts) {
            if (k[1].equals(type)) {
                sum = sum.add(new BigDecimal(k[6]).subtract(new BigDecimal(k[10])));
            }
        }
        return sum;
    }

    /** Total assets of the credit account: its cash and the market value of the stocks bought on financing. */
    private BigDecimal creditAssets(TradeBook.Customer c) {
        BigDecimal sum = new BigDecimal(c.credit[0]);
        for (String[] k : c.contracts) {
            String[] stock = book.stocks.get(k[3]);
            if ("0".equals(k[1])) {
                sum = sum.add(new BigDecimal(k[5]).multiply(new BigDecimal(stock == null ? "0" : stock[3])));
            }
        }
        return sum.setScale(2, java.math.RoundingMode.HALF_UP);
    }

    /**
     * 12352: 1238 credit total assets, 6237 ordinary account assets, 1475/1836/1476 financing
     * limit, used and cap, 1485/1835/1486 the same for lending, 1705 total limit, 6235/6236 the
     * adjustment bounds, 2440 the ratio and 1026 = 1 for an elastic quota.
     */
    private void limits(TradeBook.Customer c, TradeStubServer.Reply r) {
        String[] k = c.credit;
        Map<String, String> row = r.row();
        row.put("1238", creditAssets(c).toPlainString());
        BigDecimal ordinary = TradeBook.marketValue(c, "0");
        for (String[] f : c.funds) {
            if ("0".equals(f[0])) {
                ordinary = ordinary.add(new BigDecimal(f[1]));
            }
        }
        row.put("6237", ordinary.toPlainString());
        row.put("1475", k[1]);
        row.put("1836", used(c, "0").toPlainString());
        row.put("1476", k[4]);
        row.put("1485", k[2]);
        row.put("1835", used(c, "1").toPlainString());
        row.put("1486", k[4]);
        row.put("1705", k[3]);
        row.put("6235", k[5]);
        row.put("6236", k[6]);
        row.put("2440", k[7]);
        row.put("1026", k[8]);
        if (!"1".equals(k[8])) {
            row.put("1208", "您是固定额度客户，不能使用该功能，如需调增额度，请联系营业部。");
        }
    }

    /**
     * 12132: the credit account's assets (1028 = 0, main row 1415 = 1): 1087 total assets, 1078
     * available cash, 1065 market value of the stocks bought on financing, 1836/1835 the financing
     * and lending owed.
     */
    private void assets(TradeBook.Customer c, TradeStubServer.Reply r) {
        BigDecimal total = creditAssets(c);
        Map<String, String> row = r.row();
        row.put("1028", "0");
        row.put("1415", "1");
        row.put("1087", total.toPlainString());
        row.put("1078", c.credit[0]);
        row.put("1065", total.subtract(new BigDecimal(c.credit[0])).toPlainString());
        row.put("1836", used(c, "0").toPlainString());
        row.put("1835", used(c, "1").toPlainString());
    }

    /**
     * 12252: the securities that may be bought on financing, sold short or pledged: 1036/1037 code and
     * name, 1021 market, 1884/1885 the financing and lending margin ratio %, 1886 the collateral rate %.
     */
    private void targets(Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] t : book.section("margin.target")) {
            String[] stock = book.stocks.get(t[0]);
            Map<String, String> row = r.row();
            row.put("1036", t[0]);
            row.put("1037", stock == null ? "" : stock[1]);
            row.put("1021", stock == null ? "" : stock[2]);
            row.put("1884", t[1]);
            row.put("1885", t[2]);
            row.put("1886", t[3]);
        }
        TradeDesk.page(in, r);
    }

    /** A deal's time (1039) is its deal time too (1046, which the deal queries sort by). */
    private static void dealTimes(TradeStubServer.Reply r) {
        for (Map<String, String> row : r.rows) {
            row.put("1046", row.get("1039"));
        }
    }

    /** 12326: financing limit, used and the most that may be asked (1475, 1542, 1713), the same for lending (1485, 1543, 1714). */
    private void usage(TradeBook.Customer c, TradeStubServer.Reply r) {
        String[] k = c.credit;
        Map<String, String> row = r.row();
        row.put("1475", k[1]);
        row.put("1542", used(c, "0").toPlainString());
        row.put("1713", k[4]);
        row.put("1485", k[2]);
        row.put("1543", used(c, "1").toPlainString());
        row.put("1714", k[4]);
    }

    /**
     * 12420: records an application for a new financing (1026 = 1, amount 1475), lending (2, 1485)
     * or total (3, 1876) limit; without a type (the deposit form) financing and lending together.
     * An amount that is missing, not above 0 or above the limit cap is refused; 1042 = its number.
     */
    private void apply(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String type = in.getOrDefault("1026", "").trim();
        String[] amounts = {in.getOrDefault("1475", "").trim(), in.getOrDefault("1485", "").trim(), in.getOrDefault("1876", "").trim()};
        List<String> asked = new ArrayList<>();
        switch (type) {
            case "1": asked.add(amounts[0]); break;
            case "2": asked.add(amounts[1]); break;
            case "3": asked.add(amounts[2]); break;
            case "": asked.add(amounts[0]); asked.add(amounts[1]); break;
            default: r.fail("-1", "申请类型不正确"); return;
        }
        BigDecimal cap = new BigDecimal(c.credit[4]);
        for (String a : asked) {
            BigDecimal v;
            try {
                v = new BigDecimal(a);
            } catch (NumberFormatException e) {
                r.fail("-1", "请输入申请额度");
                return;
            }
            if (v.signum() <= 0) {
                r.fail("-1", "申请额度必须大于0");
                return;
            }
            if (v.compareTo(cap) > 0) {
                r.fail("-1", "申请额度超过额度上限" + cap.toPlainString());
                return;
            }
        }
        String no = "SX" + (++serial);
        c.creditApplications.add(new String[]{no, type.isEmpty() ? "0" : type, amounts[0], amounts[1], amounts[2],
                LocalDate.now().format(DAY), "待审核"});
        r.row().put("1042", no);
    }

    /** 12422: the applications, newest first: 1042 no., 1026 type, 1475/1485/1876 amounts, 1022 date, 1043 state. */
    private void applications(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        List<String[]> list = new ArrayList<>(c.creditApplications);
        java.util.Collections.reverse(list);
        for (String[] a : list) {
            Map<String, String> row = r.row();
            row.put("1042", a[0]);
            row.put("1026", a[1]);
            row.put("1475", a[2]);
            row.put("1485", a[3]);
            row.put("1876", a[4]);
            row.put("1022", a[5]);
            row.put("1043", a[6]);
        }
        TradeDesk.page(in, r);
    }

    /** A contract's row: 1800 no., 1036/1037 code and name, 1026 type, 1047 quantity, 1921 amount owed (repaid for a paid one), 1911 open and 1621 end date, 1852 rate. */
    private static void contractRow(String[] k, TradeStubServer.Reply r, boolean repaid) {
        Map<String, String> row = r.row();
        row.put("1800", k[0]);
        row.put("1036", k[3]);
        row.put("1037", k[4]);
        row.put("1026", k[1]);
        row.put("1047", k[5]);
        row.put("1921", repaid ? k[10] : new BigDecimal(k[6]).subtract(new BigDecimal(k[10])).toPlainString());
        row.put("1911", k[7]);
        row.put("1621", k[8]);
        row.put("1852", k[9]);
    }

    private static boolean owed(String[] k) {
        return new BigDecimal(k[6]).compareTo(new BigDecimal(k[10])) > 0;
    }

    /**
     * 12126/12028: the open financing/lending contracts; 12322/12324 the repaid ones opened in
     * 1022..1023; 12240 (type null) the contracts opened today.
     */
    private void debts(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r, String type, boolean repaid) {
        String today = LocalDate.now().format(DAY);
        for (String[] k : c.contracts) {
            boolean match = type == null ? k[7].equals(today)
                    : k[1].equals(type) && owed(k) != repaid && (!repaid || inRange(k[7], in));
            if (match) {
                contractRow(k, r, repaid);
            }
        }
        TradeDesk.page(in, r);
    }

    private static boolean inRange(String date, Map<String, String> in) {
        String from = in.getOrDefault("1022", "").trim();
        String to = in.getOrDefault("1023", "").trim();
        return (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0);
    }

    /** 12320: the debt flow of 1022..1023: each contract opened then (1911 date, 1921 amount, 1043 what). */
    private void debtFlow(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] k : c.contracts) {
            if (inRange(k[7], in)) {
                Map<String, String> row = r.row();
                row.put("1800", k[0]);
                row.put("1036", k[3]);
                row.put("1037", k[4]);
                row.put("1911", k[7]);
                row.put("1921", k[6]);
                row.put("1043", "0".equals(k[1]) ? "融资买入" : "融券卖出");
            }
        }
        TradeDesk.page(in, r);
    }

    /**
     * 12952: the unpaid contracts whose end date lies in 1022..1023 (either blank: no bound):
     * 1800 no., 1036/1037 code and name, 1026 type, 1047 quantity, 1921 amount owed, 1911 open
     * date, 1621 end date, 1852 rate.
     */
    private void contracts(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] k : c.contracts) {
            if (owed(k) && inRange(k[8], in)) {
                contractRow(k, r, false);
            }
        }
        TradeDesk.page(in, r);
    }

    /**
     * 18404: extends each contract named in a row (1800) by half a year; a contract unknown, paid
     * off or already extended fails. 1273 = the summary; one row per contract: 6146 = 1 done or 0
     * failed, 6147 = the reason of a failure.
     */
    private void extend(TradeBook.Customer c, List<Map<String, String>> rows, TradeStubServer.Reply r) {
        if (rows.isEmpty()) {
            r.fail("-1", "请选择您要展期的合约");
            return;
        }
        int done = 0;
        for (Map<String, String> asked : rows) {
            String no = asked.getOrDefault("1800", "");
            String[] k = null;
            for (String[] x : c.contracts) {
                if (x[0].equals(no)) {
                    k = x;
                }
            }
            Map<String, String> row = r.row();
            row.put("1800", no);
            String reason = null;
            if (k == null) {
                reason = "合约" + no + "不存在";
            } else if (!owed(k)) {
                reason = "合约" + no + "已了结";
            } else {
                for (String[] e : c.extensions) {
                    if (e[1].equals(no)) {
                        reason = "合约" + no + "已展期";
                    }
                }
            }
            if (reason != null) {
                row.put("6146", "0");
                row.put("6147", reason);
                continue;
            }
            String oldEnd = k[8];
            k[8] = LocalDate.parse(oldEnd, DAY).plusDays(EXTENSION_DAYS).format(DAY);
            c.extensions.add(new String[]{"ZQ" + (++serial), no, k[3], k[4], oldEnd, k[8], LocalDate.now().format(DAY), "已展期"});
            row.put("6146", "1");
            done++;
        }
        r.rows.get(0).put("1273", "展期申请已提交：成功" + done + "笔，失败" + (rows.size() - done) + "笔");
    }

    /** 12958: the extensions made: 1042 no., 1800 contract, 1036/1037 code and name, 1621 old and 6188 new end date, 1022 date, 1043 state. */
    private void extensions(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] e : c.extensions) {
            Map<String, String> row = r.row();
            row.put("1042", e[0]);
            row.put("1800", e[1]);
            row.put("1036", e[2]);
            row.put("1037", e[3]);
            row.put("1621", e[4]);
            row.put("6188", e[5]);
            row.put("1022", e[6]);
            row.put("1043", e[7]);
        }
        TradeDesk.page(in, r);
    }
}

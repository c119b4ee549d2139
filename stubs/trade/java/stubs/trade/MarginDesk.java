package stubs.trade;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's credit (margin) account functions, from the data file's credit, credit.hold, credit.order
 * and contract lines and the calls before. The credit account is the customer's creditAccount (TradeBook):
 * its own cash, collateral holdings and orders, apart from the ordinary account's; a login by the credit
 * fund account works on it, so the ordinary functions (11104 funds, 11146 holdings, 11116 orders, 11114
 * cancel, 11132 ...) answer for it, and these functions answer for it after either login: the credit limits
 * (12352, 12326), credit-line applications (12420) and their list (12422); the debt queries (12126, 12028,
 * 12322, 12324, 12240, 12320); the contracts due in a date range (12952), their extension (18404, one row
 * per contract), the extensions made (12958) and the extension risk tip (12992); the account's
 * assets and debts (12132) and, from its orders (TradeDesk), the orders and deals of
 * the day (12138, 12142) and of a date range (12144, 12146), the cash flow (12148) and the
 * delivery slips (12412; with a contract 1800 it is the repurchase renewal, RepurchaseDesk); from the
 * data file's margin.target lines the marginable securities (12252), and so the collateral securities with their
 * rates (12152) and those that may be sold short (12254); from its margin.source lines the lending sources, the
 * shares each stock has left to lend (12154); the ordinary account's holdings (12972) and the credit account's
 * (12974, as 11146); every contract with what is repaid and its state (12242, the contract query).
 * Credit orders, with the numbers of the app's EntrustPresenter (1026 the order kind: 0/1 collateral buy
 * and sell, 2 融资买入, 3 融券卖出, 4 卖券还款, 5 买券还券): 12130 the holdings (as 11146), 12134 a collateral
 * buy or sell (as 11116), 12124 with kind 2-5 the most the order may take (see limit) and 12026 a credit
 * order (see order). Chosen numbers (no code names them): 12364 直接还款 (1040 the amount, 1800 a contract)
 * and 12366 直接还券 (1036, 1040 the shares, 1800 a contract); 12368 and 12370 the open financing and
 * lending contracts to repay, as the app's contract picker (MarginQueryFragment) reads them, with 6207 = 2 the
 * special (专项) ones alone; 12360 直接还利息 (1026 0 financing, 1 lending; 1040 the amount; its flow line 直接还利息
 * or 归还融券利息, as the app's screens name the two); 12354 the check of
 * the ordinary account (1016, 9031) before 12356 担保品划转 (1026 0 into the credit account, 1 back; 1036, 1040)
 * and 12358 the shares of 1036 each account may move.
 * The rules: a contract accrues amount x rate % x days since it opened / 360 (interest). The margin
 * available (保证金可用余额) is the credit cash, plus each collateral's value times its collateral rate, less
 * each financing owed times its financing margin ratio and each lent stock's value times its lending ratio.
 * 可融资金额 is the least of the financing limit left, the total limit left and the margin available over the
 * stock's financing ratio; 可融券数量 the same over the lending limit and ratio, in whole lots at the price, and
 * no more than the stock's lending source has left (its margin.source shares less those lent and not returned).
 * Only margin.target stocks are bought on financing or sold short. A repayment pays the contract's
 * principal, then its interest, oldest contract first (or the one named).
 */
final class MarginDesk {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** An extension moves the contract's end date this many days on; a new contract runs as long. */
    private static final int EXTENSION_DAYS = 182;
    /** The credit order kinds of 12124 and 12026 (1026), their labels. */
    private static final Map<String, String> KINDS = Map.of("2", "融资买入", "3", "融券卖出", "4", "卖券还款", "5", "买券还券");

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
            case "12130": case "12134": case "12026": case "12364": case "12366": case "12368": case "12370":
            case "12152": case "12154": case "12254": case "12972": case "12974": case "12242":
            case "12360": case "12354": case "12356": case "12358":
                break;
            case "12124":
                if (!KINDS.containsKey(in.getOrDefault("1026", ""))) {
                    return false;
                }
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
        c = c.creditAccount;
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
            case "12252": case "12152": case "12254": targets(in, r); break;
            case "12154": sources(in, r); break;
            case "12972": trade.call("11146", book.customers.get(c.custNo), in, r); break;
            case "12130": case "12974": trade.call("11146", c, in, r); break;
            case "12242": contractList(c, in, r); break;
            case "12134": trade.call("11116", c, in, r); break;
            case "12124": limit(c, in, r); break;
            case "12026": order(c, in, r); break;
            case "12364": repayCash(c, in, r); break;
            case "12366": returnStock(c, in, r); break;
            case "12368": repayable(c, in, r, "0"); break;
            case "12370": repayable(c, in, r, "1"); break;
            case "12360": payInterest(c, in, r); break;
            case "12354": verify(c, in, r); break;
            case "12356": transfer(c, in, r); break;
            case "12358": transferable(c, in, r); break;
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

    /** Total assets of the credit account: its cash and the market value of its stocks. */
    private static BigDecimal creditAssets(TradeBook.Customer c) {
        return cash(c).add(TradeBook.marketValue(c, "0"));
    }

    /** The credit account's cash row (currency 0). */
    private static String[] fund(TradeBook.Customer c) {
        return TradeBook.first(c.funds, "0");
    }

    private static BigDecimal cash(TradeBook.Customer c) {
        return new BigDecimal(fund(c)[1]);
    }

    private static BigDecimal available(TradeBook.Customer c) {
        return cash(c).subtract(new BigDecimal(fund(c)[2]));
    }

    private static void addCash(TradeBook.Customer c, BigDecimal amount) {
        fund(c)[1] = money(cash(c).add(amount));
    }

    /** Pays amount out of the credit cash, a line (what) of its flow after the orders placed (TradeBook cashMoves). */
    private static void payOut(TradeBook.Customer c, String what, BigDecimal amount) {
        addCash(c, amount.negate());
        c.cashMoves.add(new String[]{String.valueOf(c.orders.size()), what, "", "", "", "", "", "", "1", "",
                java.time.LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), LocalDate.now().format(DAY), money(amount.negate())});
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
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
        TradeBook.Customer own = book.customers.get(c.custNo);
        BigDecimal ordinary = TradeBook.marketValue(own, "0");
        for (String[] f : own.funds) {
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
     * available cash, 1065 market value and 1064 profit of its stocks, 1836/1835 the financing
     * and lending owed, 1837/1838 (chosen) the interest they owe.
     */
    private void assets(TradeBook.Customer c, TradeStubServer.Reply r) {
        Map<String, String> row = r.row();
        row.put("1028", "0");
        row.put("1415", "1");
        row.put("1087", money(creditAssets(c)));
        row.put("1078", money(available(c)));
        row.put("1065", TradeBook.marketValue(c, "0").toPlainString());
        row.put("1064", TradeBook.profit(c, "0").toPlainString());
        row.put("1836", used(c, "0").toPlainString());
        row.put("1835", used(c, "1").toPlainString());
        row.put("1837", money(interestOwed(c, "0")));
        row.put("1838", money(interestOwed(c, "1")));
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

    /** 12154: the lending sources: 1036/1037 code and name, 1021 market, 1462 the shares left to lend, 1885 the lending margin ratio %. */
    private void sources(Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] s : book.section("margin.source")) {
            String[] stock = book.stocks.get(s[0]);
            Map<String, String> row = r.row();
            row.put("1036", s[0]);
            row.put("1037", stock[1]);
            row.put("1021", stock[2]);
            row.put("1462", String.valueOf(sourceLeft(s[0])));
            row.put("1885", target(s[0])[2]);
        }
        TradeDesk.page(in, r);
    }

    /** Shares of code its lending source has left: the margin.source shares less those the customers' lending contracts owe. */
    private long sourceLeft(String code) {
        String[] s = TradeBook.first(book.section("margin.source"), code);
        long left = s == null ? 0 : Long.parseLong(s[1]);
        for (TradeBook.Customer c : book.customers.values()) {
            for (String[] k : c.contracts) {
                left -= k[3].equals(code) ? owedShares(k) : 0;
            }
        }
        return Math.max(left, 0);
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

    /** A contract's row: 1800 no., 1036/1037 code and name, 1026 type, 1047 quantity (lent shares still owed), 1921 amount owed (repaid for a paid one), 1911 open and 1621 end date, 1852 rate. */
    private static Map<String, String> contractRow(String[] k, TradeStubServer.Reply r, boolean repaid) {
        Map<String, String> row = r.row();
        row.put("1800", k[0]);
        row.put("1036", k[3]);
        row.put("1037", k[4]);
        row.put("1026", k[1]);
        row.put("1047", repaid ? k[5] : String.valueOf(owedShares(k)));
        row.put("1921", repaid ? k[10] : new BigDecimal(k[6]).subtract(new BigDecimal(k[10])).toPlainString());
        row.put("1911", k[7]);
        row.put("1621", k[8]);
        row.put("1852", k[9]);
        return row;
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

    /** 12320: the debt flow of 1022..1023: each contract opened then, each repayment and return (1911 date, 1921 amount, 1043 what). */
    private void debtFlow(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        List<String[]> changes = new ArrayList<>();
        for (String[] k : c.contracts) {
            changes.add(new String[]{k[7], k[0], k[3], k[4], k[6], "0".equals(k[1]) ? "融资买入" : "融券卖出"});
        }
        changes.addAll(c.debtChanges);
        for (String[] d : changes) {
            if (inRange(d[0], in)) {
                Map<String, String> row = r.row();
                row.put("1800", d[1]);
                row.put("1036", d[2]);
                row.put("1037", d[3]);
                row.put("1911", d[0]);
                row.put("1921", d[4]);
                row.put("1043", d[5]);
            }
        }
        TradeDesk.page(in, r);
    }

    /** 12242: every contract (as contractRow of a paid one) with 1044 its amount, 1043 融资买入 or 融券卖出 and 1045 its state. */
    private void contractList(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] k : c.contracts) {
            Map<String, String> row = contractRow(k, r, true);
            row.put("1044", k[6]);
            row.put("1043", "0".equals(k[1]) ? "融资买入" : "融券卖出");
            row.put("1045", owed(k) ? "未了结" : "已了结");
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

    // ---- credit orders and repayments -----------------------------------------------------

    /** Shares of a contract still owed (a financing contract owes none). */
    private static long owedShares(String[] k) {
        return "1".equals(k[1]) ? Long.parseLong(k[5]) - Long.parseLong(k[11]) : 0;
    }

    /** Interest the contract has accrued and not paid: amount x rate % x days since it opened / 360, less that paid. */
    static BigDecimal interest(String[] k) {
        long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.parse(k[7], DAY), LocalDate.now());
        return new BigDecimal(k[6]).multiply(new BigDecimal(k[9])).multiply(BigDecimal.valueOf(days))
                .divide(new BigDecimal(36000), 2, java.math.RoundingMode.HALF_UP).subtract(new BigDecimal(k[12]));
    }

    /** The margin.target line of code (code, financing ratio %, lending ratio %, collateral rate %); null for another stock. */
    private String[] target(String code) {
        return TradeBook.first(book.section("margin.target"), code);
    }

    private BigDecimal lastPrice(String code) {
        return new BigDecimal(book.stocks.get(code)[3]);
    }

    private static BigDecimal percent(BigDecimal v, String rate) {
        return v.multiply(new BigDecimal(rate)).divide(new BigDecimal(100), 2, java.math.RoundingMode.HALF_UP);
    }

    /** 保证金可用余额: the rule of the header. */
    private BigDecimal marginAvailable(TradeBook.Customer c) {
        BigDecimal sum = available(c);
        for (String[] h : c.holdings) {
            String[] t = target(h[1]);
            if (t != null) {
                sum = sum.add(percent(new BigDecimal(h[3]).multiply(new BigDecimal(h[5])), t[3]));
            }
        }
        for (String[] k : c.contracts) {
            String[] t = target(k[3]);
            boolean financing = "0".equals(k[1]);
            BigDecimal owed = financing ? new BigDecimal(k[6]).subtract(new BigDecimal(k[10]))
                    : lastPrice(k[3]).multiply(BigDecimal.valueOf(owedShares(k)));
            sum = sum.subtract(percent(owed, t == null ? "100" : t[financing ? 1 : 2]));
        }
        return sum;
    }

    /** 可融资金额 (type 0) or the amount that may be lent (type 1) on the stock of target t: the rule of the header. */
    private BigDecimal creditLeft(TradeBook.Customer c, String[] t, String type) {
        BigDecimal left = new BigDecimal(c.credit["0".equals(type) ? 1 : 2]).subtract(used(c, type))
                .min(new BigDecimal(c.credit[3]).subtract(used(c, "0")).subtract(used(c, "1")))
                .min(marginAvailable(c).multiply(new BigDecimal(100)).divide(new BigDecimal(t["0".equals(type) ? 1 : 2]), 2, java.math.RoundingMode.DOWN));
        return left.max(BigDecimal.ZERO);
    }

    /** 可融券数量 of the stock of target t at price: the lots the credit left lends, no more than its source has left. */
    private long lendable(TradeBook.Customer c, String[] t, BigDecimal price) {
        return Math.min(lots(creditLeft(c, t, "1"), price), sourceLeft(t[0]));
    }

    /** Whole lots of 100 that amount buys at price. */
    private static long lots(BigDecimal amount, BigDecimal price) {
        return price.signum() <= 0 ? 0 : amount.divide(price.multiply(new BigDecimal(100)), 0, java.math.RoundingMode.DOWN).longValue() * 100;
    }

    /** Shares of code the account holds and no open sell order holds. */
    private static long free(TradeBook.Customer c, String code) {
        String[] h = TradeDesk.holding(c, code);
        return h == null ? 0 : Long.parseLong(h[3]) - TradeDesk.heldForSale(c, code);
    }

    /** The open contracts of a type (of code, and the contract no when these are not blank), oldest first. */
    private static List<String[]> open(TradeBook.Customer c, String type, String code, String no) {
        List<String[]> list = new ArrayList<>();
        for (String[] k : c.contracts) {
            boolean owes = owed(k) || "0".equals(type) && interest(k).signum() > 0;
            if (k[1].equals(type) && owes && (code.isEmpty() || k[3].equals(code)) && (no.isEmpty() || k[0].equals(no))) {
                list.add(k);
            }
        }
        list.sort(java.util.Comparator.comparing((String[] k) -> k[7]));
        return list;
    }

    /** Principal and interest the financing contracts still owe. */
    private static BigDecimal toRepay(List<String[]> contracts) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] k : contracts) {
            sum = sum.add(new BigDecimal(k[6]).subtract(new BigDecimal(k[10]))).add(interest(k));
        }
        return sum;
    }

    private static long toReturn(List<String[]> contracts) {
        long n = 0;
        for (String[] k : contracts) {
            n += owedShares(k);
        }
        return n;
    }

    private static void change(TradeBook.Customer c, String[] k, BigDecimal amount, String what) {
        c.debtChanges.add(new String[]{LocalDate.now().format(DAY), k[0], k[3], k[4], money(amount), what});
    }

    /** Pays up to amount on the financing contracts, each its principal then its interest; the amount paid. */
    private static BigDecimal repay(TradeBook.Customer c, List<String[]> contracts, BigDecimal amount) {
        BigDecimal left = amount;
        for (String[] k : contracts) {
            BigDecimal principal = new BigDecimal(k[6]).subtract(new BigDecimal(k[10])).min(left);
            k[10] = money(new BigDecimal(k[10]).add(principal));
            BigDecimal interest = interest(k).min(left.subtract(principal));
            k[12] = money(new BigDecimal(k[12]).add(interest));
            if (principal.add(interest).signum() > 0) {
                change(c, k, principal.add(interest), "还款");
            }
            left = left.subtract(principal).subtract(interest);
        }
        return amount.subtract(left);
    }

    /** Returns up to n shares to the lending contracts; the shares returned. */
    private static long giveBack(TradeBook.Customer c, List<String[]> contracts, long n) {
        long left = n;
        for (String[] k : contracts) {
            long back = Math.min(owedShares(k), left);
            long returned = Long.parseLong(k[11]) + back;
            BigDecimal amount = new BigDecimal(k[6]);
            BigDecimal repaid = amount.multiply(BigDecimal.valueOf(returned)).divide(new BigDecimal(k[5]), 2, java.math.RoundingMode.HALF_UP);
            if (back > 0) {
                change(c, k, repaid.subtract(new BigDecimal(k[10])), "还券");
            }
            k[11] = String.valueOf(returned);
            k[10] = money(repaid);
            left -= back;
        }
        return n - left;
    }

    /** The price 1041 of the request, else the last price. */
    private BigDecimal price(Map<String, String> in, String code) {
        try {
            BigDecimal p = new BigDecimal(in.getOrDefault("1041", ""));
            return p.signum() > 0 ? p : lastPrice(code);
        } catch (NumberFormatException e) {
            return lastPrice(code);
        }
    }

    /**
     * 12124 (1026 kind 2-5, 1036 code, 1041 price): 1462 the most shares the order may take, 1078 the
     * credit cash; of 融资买入 6170 可融资金额 (and 1462 what it buys), of 融券卖出 1462 可融券数量, of 卖券还款
     * 1462 the collateral free to sell and 1463 the financing to repay (principal and interest), of 买券还券
     * 1469 the shares of the stock owed (1462 no more, nor more than the cash buys).
     */
    private void limit(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String kind = in.get("1026");
        String code = in.getOrDefault("1036", "");
        if (!book.stocks.containsKey(code)) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        String[] t = target(code);
        if (t == null && ("2".equals(kind) || "3".equals(kind))) {
            r.fail("-1", "该证券不是融资融券标的");
            return;
        }
        BigDecimal price = price(in, code);
        Map<String, String> row = r.row();
        row.put("1078", money(available(c)));
        switch (kind) {
            case "2":
                BigDecimal left = creditLeft(c, t, "0");
                row.put("6170", money(left));
                row.put("1462", String.valueOf(lots(left, price)));
                break;
            case "3":
                row.put("1462", String.valueOf(lendable(c, t, price)));
                break;
            case "4":
                row.put("1462", String.valueOf(free(c, code)));
                row.put("1463", money(toRepay(open(c, "0", "", ""))));
                break;
            default:
                long owed = toReturn(open(c, "1", code, ""));
                row.put("1469", String.valueOf(owed));
                row.put("1462", String.valueOf(Math.min(owed, lots(available(c), price))));
        }
    }

    /**
     * 12026: a credit order (1026 kind 2-5; 1021/1019 the shareholder account, 1036 code, 1040 shares,
     * 1041 price, 1800 the contract to repay when given). Its price must meet the last price (a buy at or
     * above, a sell at or below it) and it is filled at once at the last price as an order of the credit
     * account (TradeDesk): 融资买入 borrows the amount (a financing contract, within 可融资金额), 融券卖出
     * borrows the shares and sells them (a lending contract, within 可融券数量; the cash to the account), 卖券还款
     * sells collateral and repays the financing with the proceeds (the rest to the cash), 买券还券 buys with
     * the cash and returns the shares owed (any more join the collateral). 1042 the order no.; the order's line of
     * the cash flow (12148) tells the credit cash it moved.
     */
    private void order(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String kind = in.getOrDefault("1026", "");
        String code = in.getOrDefault("1036", "");
        if (!KINDS.containsKey(kind) || !book.stocks.containsKey(code)) {
            r.fail("-1", KINDS.containsKey(kind) ? "证券代码不存在" : "委托类别不正确");
            return;
        }
        boolean buy = "2".equals(kind) || "5".equals(kind);
        long qty;
        BigDecimal price;
        try {
            qty = Long.parseLong(in.getOrDefault("1040", ""));
            price = new BigDecimal(in.getOrDefault("1041", ""));
        } catch (NumberFormatException e) {
            r.fail("-1", "委托价格或数量不正确");
            return;
        }
        BigDecimal last = lastPrice(code);
        if (buy ? price.compareTo(last) < 0 : price.compareTo(last) > 0) {
            r.fail("-1", "信用委托须以可即时成交的价格委托（最新价" + last.toPlainString() + "）");
            return;
        }
        BigDecimal amount = last.multiply(BigDecimal.valueOf(qty));
        String[] t = target(code);
        String no = in.getOrDefault("1800", "").trim();
        List<String[]> lending = open(c, "1", code, no);
        if (("2".equals(kind) || "3".equals(kind)) && t == null) {
            r.fail("-1", "该证券不是融资融券标的");
            return;
        }
        if ("2".equals(kind) && amount.compareTo(creditLeft(c, t, "0")) > 0) {
            r.fail("-1", "融资金额" + money(amount) + "超过可融资金额" + money(creditLeft(c, t, "0")));
            return;
        }
        if ("3".equals(kind) && qty > lendable(c, t, last)) {
            r.fail("-1", "融券数量超过可融券数量" + lendable(c, t, last));
            return;
        }
        if ("5".equals(kind) && toReturn(lending) == 0) {
            r.fail("-1", "该证券没有需归还的融券负债");
            return;
        }
        Map<String, String> sent = new java.util.HashMap<>(in);
        sent.put("1026", buy ? "0" : "1");
        BigDecimal before = cash(c);
        if ("2".equals(kind)) {
            addCash(c, amount);
        } else if ("3".equals(kind)) {
            String[] h = TradeDesk.holding(c, code);
            if (h == null) {
                c.holdings.add(new String[]{book.stocks.get(code)[2], code, book.stocks.get(code)[1], String.valueOf(qty), last.toPlainString(), last.toPlainString()});
            } else {
                h[3] = String.valueOf(Long.parseLong(h[3]) + qty);
            }
        }
        trade.call("11116", c, sent, r);
        if (!r.ok) {
            if ("2".equals(kind)) {
                addCash(c, amount.negate());
            } else if ("3".equals(kind)) {
                take(c, code, qty);
            }
            return;
        }
        String[] s = book.stocks.get(code);
        String today = LocalDate.now().format(DAY);
        String end = LocalDate.now().plusDays(EXTENSION_DAYS).format(DAY);
        if ("2".equals(kind) || "3".equals(kind)) {
            c.contracts.add(new String[]{String.format("HT%04d", c.contracts.size() + 1), "2".equals(kind) ? "0" : "1", s[2], code, s[1],
                    String.valueOf(qty), money(amount), today, end, c.credit["2".equals(kind) ? 10 : 11], "0.00", "0", "0.00"});
        } else if ("4".equals(kind)) {
            addCash(c, repay(c, open(c, "0", "", no), amount).negate());
        } else {
            take(c, code, giveBack(c, lending, qty));
        }
        String[] deal = java.util.Arrays.copyOf(c.orders.get(c.orders.size() - 1), 13);
        deal[12] = money(cash(c).subtract(before));
        c.orders.set(c.orders.size() - 1, deal);
    }

    /** Takes n shares of code out of the account's holdings. */
    private static void take(TradeBook.Customer c, String code, long n) {
        String[] h = TradeDesk.holding(c, code);
        h[3] = String.valueOf(Long.parseLong(h[3]) - n);
        if ("0".equals(h[3])) {
            c.holdings.remove(h);
        }
    }

    private static BigDecimal number(Map<String, String> in, String key) {
        try {
            return new BigDecimal(in.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 12364 直接还款: repays 1040 from the credit cash on the financing contracts (the one of 1800, else all,
     * oldest first), refused without an amount above 0, above what they owe or above the cash.
     */
    private void repayCash(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        BigDecimal amount = number(in, "1040");
        List<String[]> contracts = open(c, "0", "", in.getOrDefault("1800", "").trim());
        if (amount.signum() <= 0) {
            r.fail("-1", "请输入还款金额");
        } else if (amount.compareTo(toRepay(contracts)) > 0) {
            r.fail("-1", "还款金额超过应还金额" + money(toRepay(contracts)));
        } else if (amount.compareTo(available(c)) > 0) {
            r.fail("-1", "可用资金不足");
        } else {
            payOut(c, "现金还款", repay(c, contracts, amount));
            r.row().put("1208", "还款成功，归还金额" + money(amount));
        }
    }

    /**
     * 12366 直接还券: returns 1040 shares of 1036 from the collateral to the lending contracts (the one of
     * 1800, else all of the stock, oldest first), refused without shares, above those owed or those held.
     */
    private void returnStock(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1036", "");
        long qty = number(in, "1040").longValue();
        List<String[]> contracts = open(c, "1", code, in.getOrDefault("1800", "").trim());
        if (qty <= 0) {
            r.fail("-1", "请输入还券数量");
        } else if (qty > toReturn(contracts)) {
            r.fail("-1", "还券数量超过应还数量" + toReturn(contracts));
        } else if (qty > free(c, code)) {
            r.fail("-1", "可用证券数量不足");
        } else {
            take(c, code, giveBack(c, contracts, qty));
            r.row().put("1208", "还券成功，归还数量" + qty);
        }
    }

    /**
     * 12368/12370: the open financing (type 0) or lending (1) contracts to repay, as the contract picker
     * reads them: 1911 and 1800 the contract no., 1221 its serial no., 1036/1037 code and name, 1047
     * quantity, 1830 principal owed, 1921 interest owed, 1463 (financing) the total to repay or 1469
     * (lending) the shares to return, 1621 end date, 1852 rate.
     */
    private void repayable(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r, String type) {
        for (String[] k : open(c, type, "", "")) {
            if ("2".equals(in.get("6207")) && !(k.length > 13 && "1".equals(k[13]))) {
                continue;
            }
            BigDecimal principal = new BigDecimal(k[6]).subtract(new BigDecimal(k[10]));
            Map<String, String> row = r.row();
            row.put("1911", k[0]);
            row.put("1800", k[0]);
            row.put("1221", k[0]);
            row.put("1036", k[3]);
            row.put("1037", k[4]);
            row.put("1047", k[5]);
            row.put("1830", money(principal));
            row.put("1921", money(interest(k)));
            row.put("0".equals(type) ? "1463" : "1469", "0".equals(type) ? money(principal.add(interest(k))) : String.valueOf(owedShares(k)));
            row.put("1621", k[8]);
            row.put("1852", k[9]);
        }
        TradeDesk.page(in, r);
    }

    /** The contracts of a type (0 financing, 1 lending) owing interest, oldest first. */
    private static List<String[]> owingInterest(TradeBook.Customer c, String type) {
        List<String[]> list = new ArrayList<>();
        for (String[] k : c.contracts) {
            if (k[1].equals(type) && interest(k).signum() > 0) {
                list.add(k);
            }
        }
        list.sort(java.util.Comparator.comparing((String[] k) -> k[7]));
        return list;
    }

    private static BigDecimal interestOwed(TradeBook.Customer c, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] k : owingInterest(c, type)) {
            sum = sum.add(interest(k));
        }
        return sum;
    }

    /**
     * 12360 直接还利息: pays 1040 from the credit cash on the interest the financing (1026 = 0) or lending (1)
     * contracts owe, oldest first; refused without an amount above 0, above the interest owed or above the cash.
     */
    private void payInterest(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String type = "1".equals(in.get("1026")) ? "1" : "0";
        BigDecimal amount = number(in, "1040");
        BigDecimal owed = interestOwed(c, type);
        if (amount.signum() <= 0) {
            r.fail("-1", "请输入还款金额");
        } else if (amount.compareTo(owed) > 0) {
            r.fail("-1", "还款金额超过应付利息" + money(owed));
        } else if (amount.compareTo(available(c)) > 0) {
            r.fail("-1", "可用资金不足");
        } else {
            BigDecimal left = amount;
            for (String[] k : owingInterest(c, type)) {
                BigDecimal paid = interest(k).min(left);
                k[12] = money(new BigDecimal(k[12]).add(paid));
                change(c, k, paid, "还息");
                left = left.subtract(paid);
                if (left.signum() == 0) {
                    break;
                }
            }
            payOut(c, "1".equals(type) ? "归还融券利息" : "直接还利息", amount);
            r.row().put("1208", "还息成功，归还金额" + money(amount));
        }
    }

    /** 12354: the ordinary account (1016, its customer no. or fund account) is this customer's and 9031 its trade password. */
    private void verify(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        TradeBook.Customer own = book.customers.get(c.custNo);
        String account = in.getOrDefault("1016", "").trim();
        if (!account.equals(own.custNo) && !account.equals(own.fundAccount)) {
            r.fail("-1", "普通账户不正确");
        } else if (!own.password.equals(in.get("9031"))) {
            r.fail("-1", "交易密码错误，请重新输入");
        } else {
            r.row().put("1208", "普通账户验证成功");
        }
    }

    /** 12358: the shares of 1036 free to move, row 0 in the ordinary account, row 1 in the credit account (1037 name, 1061 shares). */
    private void transferable(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1036", "");
        if (!book.stocks.containsKey(code)) {
            r.fail("-1", "证券代码不存在");
            return;
        }
        for (TradeBook.Customer account : new TradeBook.Customer[]{book.customers.get(c.custNo), c}) {
            Map<String, String> row = r.row();
            row.put("1037", book.stocks.get(code)[1]);
            row.put("1061", String.valueOf(free(account, code)));
        }
    }

    /**
     * 12356 担保品划转: moves 1040 shares of 1036 from the ordinary account's holdings to the credit account's
     * collateral (1026 = 0) or back (1); refused without shares, above the shares free in the account they
     * leave or, out of the credit account, when the margin available would fall below 0 (the rule of the header).
     */
    private void transfer(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1036", "");
        long qty = number(in, "1040").longValue();
        boolean toCredit = !"1".equals(in.get("1026"));
        TradeBook.Customer from = toCredit ? book.customers.get(c.custNo) : c;
        TradeBook.Customer to = toCredit ? c : book.customers.get(c.custNo);
        String[] h = TradeDesk.holding(from, code);
        String[] t = target(code);
        if (qty <= 0) {
            r.fail("-1", "请输入划转数量");
        } else if (qty > free(from, code)) {
            r.fail("-1", "划转数量超过可划转数量" + free(from, code));
        } else if (!toCredit && t != null && percent(new BigDecimal(h[5]).multiply(BigDecimal.valueOf(qty)), t[3]).compareTo(marginAvailable(c)) > 0) {
            r.fail("-1", "划出后保证金可用余额不足");
        } else {
            take(from, code, qty);
            String[] g = TradeDesk.holding(to, code);
            if (g == null) {
                to.holdings.add(new String[]{h[0], code, h[2], String.valueOf(qty), h[4], h[5]});
            } else {
                g[3] = String.valueOf(Long.parseLong(g[3]) + qty);
            }
            r.row().put("1208", "划转成功，划转数量" + qty);
        }
    }
}

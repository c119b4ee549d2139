package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's on-exchange funds (LOF, ETF, money and structured funds), from the data file's
 * exfund.fund, exfund.split and exfund.hold lines and the orders placed before: fund lookup (11102), the
 * fund's risk flag (22028), subscribe/purchase/redeem limits (12124), LOF orders (12896), money-fund
 * orders (12342), structured-fund subscriptions (12906: each of the fund's warnings is answered in
 * turn while 1396, the warning level, has not passed it), the day's money-fund, ETF and structured-fund
 * orders (12344, 12426, 12912) and a money-fund order's cancel (12348), split and merge of a structured fund
 * (11110/11116 with 1026 = 70 split, 71 merge; 12922/12908 with 1026 = 1 split, 2 merge) and its A/B
 * shares and ratio (18010). A buy or subscription holds its amount of the customer's cash; a
 * redemption holds its shares; a split or merge moves the shares at once by the fund's ratio.
 */
final class ExchangeFundDesk {
    private static final String[] FUNCTIONS = {"11102", "22028", "11110", "11116", "12124", "12896", "12342",
            "12906", "12922", "12908", "18010", "12344", "12348", "12426", "12912"};

    private final TradeBook book;
    /** Funds by code: code, name, market, kind (LOF, ETF, MONEY, SF), NAV, limit, risk flag (6001), warnings (; between). */
    private final Map<String, String[]> funds = new LinkedHashMap<>();
    /** Structured funds by parent code: parent, A code, A name, B code, B name, A ratio, B ratio. */
    private final Map<String, String[]> splits = new LinkedHashMap<>();
    /** Fund shares of each customer: custNo -> code -> shares. */
    private final Map<String, Map<String, Long>> shares = new HashMap<>();
    /** Fund orders of each customer: no., function, 1026, code, name, amount, date, time, market, account, state (0 open, 2 cancelled). */
    private final Map<String, List<String[]>> orders = new HashMap<>();
    private int serial = 700000;

    ExchangeFundDesk(TradeBook book) {
        this.book = book;
        for (String[] f : book.section("exfund.fund")) {
            funds.put(f[0], f);
        }
        for (String[] f : book.section("exfund.split")) {
            splits.put(f[0], f);
        }
        for (String[] f : book.section("exfund.hold")) {
            shares.computeIfAbsent(f[0], k -> new HashMap<>()).put(f[1], Long.parseLong(f[2]));
        }
    }

    /** Answers fid for customer c (null before login); false when it is not a fund call. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!java.util.Arrays.asList(FUNCTIONS).contains(fid)) {
            return false;
        }
        if (fid.equals("12344") || fid.equals("12348") || fid.equals("12426") || fid.equals("12912")) {
            if (c == null) {
                r.fail("-2", "会话已失效，请重新登录");
            } else if (!fid.equals("12348")) {
                String[] list = fid.equals("12344") ? new String[]{"12342", "MONEY"} : fid.equals("12426") ? new String[]{"12896", "ETF"} : new String[]{"12906", "SF"};
                openOrders(c, list[0], list[1], r);
            } else {
                cancel(c, in.getOrDefault("1042", ""), r);
            }
            return true;
        }
        String code = in.getOrDefault("1036", in.getOrDefault("1090", ""));
        String mode = in.getOrDefault("1026", "");
        boolean splitCall = fid.equals("11110") || fid.equals("11116");
        if (!funds.containsKey(code) || splitCall && !mode.equals("70") && !mode.equals("71")) {
            return false;
        }
        if (c == null && !"11102".equals(fid)) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        String[] fund = funds.get(code);
        switch (fid) {
            case "11102": lookup(fund, r); break;
            case "22028": r.row().put("6001", fund[6]); break;
            case "12124": limit(c, fund, mode, r); break;
            case "12896": order(c, fund, in, "2".equals(mode) || "1".equals(mode), r); break;
            case "12342": order(c, fund, in, !"1".equals(mode), r); break;
            case "12906": subscribe(c, fund, in, r); break;
            case "18010": structure(c, code, r); break;
            case "11110": case "12922": splitAvailable(c, code, mode.equals("71") || mode.equals("2"), r, fid.equals("11110") ? "1061" : "1462"); break;
            default: split(c, code, in, mode.equals("71") || mode.equals("2"), r); break;
        }
        return true;
    }

    private static BigDecimal dec(String s) {
        return new BigDecimal(s);
    }

    /** 11102: the fund's name, market and NAV. */
    private static void lookup(String[] fund, TradeStubServer.Reply r) {
        Map<String, String> row = r.row();
        row.put("1036", fund[0]);
        row.put("1037", fund[1]);
        row.put("1021", fund[2]);
        row.put("1181", fund[4]);
        row.put("1178", fund[4]);
    }

    private static String[] cny(TradeBook.Customer c) {
        String[] f = TradeBook.first(c.funds, "0");
        return f != null ? f : new String[]{"0", "0.00", "0.00"};
    }

    private static BigDecimal cash(TradeBook.Customer c) {
        String[] f = cny(c);
        return dec(f[1]).subtract(dec(f[2]));
    }

    private long held(TradeBook.Customer c, String code) {
        return shares.getOrDefault(c.custNo, new HashMap<>()).getOrDefault(code, 0L);
    }

    private void move(TradeBook.Customer c, String code, long delta) {
        shares.computeIfAbsent(c.custNo, k -> new HashMap<>()).merge(code, delta, Long::sum);
    }

    /**
     * 12124: the limit (1462) and the cash (1078) of a purchase or subscription (1026 = 74/73 on an
     * LOF, 34/41 on a money fund): the fund's limit, the cash when that is less; of a redemption
     * (75/35) the shares held.
     */
    private void limit(TradeBook.Customer c, String[] fund, String mode, TradeStubServer.Reply r) {
        Map<String, String> row = r.row();
        if ("75".equals(mode) || "35".equals(mode)) {
            row.put("1462", String.valueOf(held(c, fund[0])));
        } else {
            row.put("1462", cash(c).min(dec(fund[5])).setScale(2, RoundingMode.DOWN).toPlainString());
        }
        row.put("1078", cash(c).setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    private boolean ownAccount(TradeBook.Customer c, String[] fund, Map<String, String> in) {
        for (String[] a : c.accounts) {
            if (a[0].equals(fund[2]) && a[0].equals(in.get("1021")) && a[1].equals(in.get("1019"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 12896 (LOF: 1026 = 2 purchase, 1 subscribe, 3 redeem) and 12342 (money fund: 1026 = 0
     * purchase, 2 subscribe, 1 redeem): a purchase or subscription of the amount 1040 within the
     * fund's limit holds that cash; a redemption of 1040 shares takes them from the holding.
     */
    private void order(TradeBook.Customer c, String[] fund, Map<String, String> in, boolean buy, TradeStubServer.Reply r) {
        if (!ownAccount(c, fund, in)) {
            r.fail("-1", "股东账户与基金市场不符");
            return;
        }
        BigDecimal amount;
        try {
            amount = dec(in.getOrDefault("1040", ""));
        } catch (NumberFormatException e) {
            r.fail("-1", "委托数量不正确");
            return;
        }
        if (amount.signum() <= 0) {
            r.fail("-1", "委托数量必须大于0");
            return;
        }
        if (buy) {
            if (amount.compareTo(dec(fund[5])) > 0) {
                r.fail("-1", "委托金额超过上限" + fund[5]);
                return;
            }
            if (amount.compareTo(cash(c)) > 0) {
                r.fail("-1", "可用资金不足");
                return;
            }
            String[] f = cny(c);
            f[2] = dec(f[2]).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } else {
            if (amount.longValue() > held(c, fund[0])) {
                r.fail("-1", "可赎回份额不足");
                return;
            }
            move(c, fund[0], -amount.longValue());
        }
        record(c, in, fund[0], fund[1], amount.toPlainString(), r);
    }

    private void record(TradeBook.Customer c, Map<String, String> in, String code, String name, String amount, TradeStubServer.Reply r) {
        String no = String.valueOf(++serial);
        orders.computeIfAbsent(c.custNo, k -> new ArrayList<>()).add(new String[]{no, in.get("21004"), in.getOrDefault("1026", ""),
                code, name, amount, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE),
                LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), in.getOrDefault("1021", ""), in.getOrDefault("1019", ""), "0"});
        r.row().put("1042", no);
    }

    /**
     * 12906: a structured-fund subscription (1026 = 2 purchase, 1 subscribe) of the amount 1040.
     * While the warning level 1396 has not passed the fund's warnings, the warning of that level is
     * answered (1208) and nothing is placed; after the last, the order is placed as a purchase.
     */
    private void subscribe(TradeBook.Customer c, String[] fund, Map<String, String> in, TradeStubServer.Reply r) {
        String[] warnings = fund[7].isEmpty() ? new String[0] : fund[7].split(";");
        int level;
        try {
            level = Integer.parseInt(in.getOrDefault("1396", ""));
        } catch (NumberFormatException e) {
            level = 1;
        }
        if (level >= 1 && level <= warnings.length) {
            r.row().put("1208", warnings[level - 1]);
            return;
        }
        order(c, fund, in, true, r);
    }

    /**
     * 18010: the structured fund of 1090 (its parent, or its A or B share): codes 6111/6112/6113,
     * names 1091/6122/6123, ratio 6114:6115, the customer's A and B shares 6172/6173.
     */
    private void structure(TradeBook.Customer c, String code, TradeStubServer.Reply r) {
        for (String[] s : splits.values()) {
            if (!s[0].equals(code) && !s[1].equals(code) && !s[3].equals(code)) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6111", s[0]);
            row.put("1091", funds.get(s[0])[1]);
            row.put("6112", s[1]);
            row.put("6122", s[2]);
            row.put("6113", s[3]);
            row.put("6123", s[4]);
            row.put("6114", s[5]);
            row.put("6115", s[6]);
            row.put("6119", "");
            row.put("6120", "");
            row.put("6121", "");
            row.put("6172", String.valueOf(held(c, s[1])));
            row.put("6173", String.valueOf(held(c, s[3])));
        }
    }

    /**
     * Shares available to split (the parent shares held) or to merge (the most parent shares the A
     * and B shares held make at the fund's ratio), in the field the function answers with.
     */
    private void splitAvailable(TradeBook.Customer c, String code, boolean merge, TradeStubServer.Reply r, String field) {
        String[] s = splits.get(code);
        if (s == null) {
            r.fail("-1", "该基金不能拆分合并");
            return;
        }
        r.row().put(field, String.valueOf(merge ? mergeable(c, s) : held(c, code)));
    }

    private long mergeable(TradeBook.Customer c, String[] s) {
        long a = Long.parseLong(s[5]);
        long b = Long.parseLong(s[6]);
        return Math.min(held(c, s[1]) / a, held(c, s[3]) / b) * (a + b);
    }

    /**
     * 11116 / 12908: splits 1040 parent shares into A and B at the ratio (A gets its share rounded
     * down, B the rest) or merges A and B into 1040 parent shares (a multiple of the ratio's sum).
     */
    private void split(TradeBook.Customer c, String code, Map<String, String> in, boolean merge, TradeStubServer.Reply r) {
        String[] s = splits.get(code);
        if (s == null) {
            r.fail("-1", "该基金不能拆分合并");
            return;
        }
        if (!ownAccount(c, funds.get(code), in)) {
            r.fail("-1", "股东账户与基金市场不符");
            return;
        }
        long qty;
        try {
            qty = Long.parseLong(in.getOrDefault("1040", ""));
        } catch (NumberFormatException e) {
            r.fail("-1", "委托份额不正确");
            return;
        }
        long a = Long.parseLong(s[5]);
        long b = Long.parseLong(s[6]);
        if (qty <= 0 || qty > (merge ? mergeable(c, s) : held(c, code))) {
            r.fail("-1", merge ? "可合并份额不足" : "可拆分份额不足");
            return;
        }
        if (merge && qty % (a + b) != 0) {
            r.fail("-1", "合并份额须为" + (a + b) + "的整数倍");
            return;
        }
        long toA = qty * a / (a + b);
        int sign = merge ? -1 : 1;
        move(c, s[1], sign * toA);
        move(c, s[3], sign * (qty - toA));
        move(c, code, -sign * qty);
        record(c, in, code, funds.get(code)[1], String.valueOf(qty), r);
    }

    /** The day's open orders of funds of the kind placed with the function fid (12344: money-fund orders of 12342; 12426: ETF orders of 12896; 12912: structured-fund orders of 12906). */
    private void openOrders(TradeBook.Customer c, String fid, String kind, TradeStubServer.Reply r) {
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        for (String[] o : orders.getOrDefault(c.custNo, new ArrayList<>())) {
            if (!o[1].equals(fid) || !kind.equals(funds.get(o[3])[3]) || !o[6].equals(today) || !"0".equals(o[10])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1042", o[0]);
            row.put("1026", o[2]);
            row.put("1036", o[3]);
            row.put("1037", o[4]);
            row.put("1040", o[5]);
            row.put("1038", o[6]);
            row.put("1039", o[7]);
            row.put("1021", o[8]);
            row.put("1019", o[9]);
            row.put("1043", "已报");
        }
    }

    /** 12348: cancels the open money-fund order 1042; a purchase's held cash is freed, a redemption's shares come back. */
    private void cancel(TradeBook.Customer c, String no, TradeStubServer.Reply r) {
        for (String[] o : orders.getOrDefault(c.custNo, new ArrayList<>())) {
            if (!o[0].equals(no) || !"12342".equals(o[1])) {
                continue;
            }
            if (!"0".equals(o[10])) {
                r.fail("-1", "该委托已撤销，不能撤单");
                return;
            }
            o[10] = "2";
            if ("1".equals(o[2])) {
                move(c, o[3], new BigDecimal(o[5]).longValue());
            } else {
                String[] f = cny(c);
                f[2] = dec(f[2]).subtract(dec(o[5])).setScale(2, RoundingMode.HALF_UP).toPlainString();
            }
            r.row().put("1208", "撤单请求已提交，委托编号" + no);
            return;
        }
        r.fail("-1", "委托不存在");
    }
}

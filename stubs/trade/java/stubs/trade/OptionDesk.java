/*
 * Holds option contracts, accounts, positions, orders and underlying-stock locks in memory, copied
 * from the data book when constructed, with seeded order dates counted back from today; changes
 * are never written back to the book. `call` returns false for any function number outside
 * `FUNCTIONS`, so the caller can try another handler; otherwise it needs a logged-in customer who
 * has an option account. Each contract's last price is stored once and never moves, and every
 * order is matched against it as soon as it arrives. A filled order changes cash and positions at
 * once. An open buy freezes its amount until it is cancelled. Writing a contract (sell to open)
 * only checks the locked underlying stock and does not use it up.
 */
package stubs.trade;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's stock options (个股期权), from the data file's opt.contract, opt.account, opt.hold,
 * opt.order and opt.lock lines, a contract known by its code 2285: a contract (12566), an order (12570: 2285, 1026 buy 0 / sell 1, 6252
 * open 0 / close 1, 1041, 1040), the day's orders (12572), those open to cancel (12574) and their
 * cancelling (12582, 1042), the day's deals (12576), the option account's cash (12578), positions
 * (12580), orders and deals of a date range (12588, 12590), the underlying stock that may be locked
 * or is locked to cover written calls (12584) and its locking (12586: 1036, 1040, 1026 lock 0 /
 * unlock 1), and the second verification of the option account's password (12592, 1030).
 * A marketable order fills at the last price; a written (sell to open) contract needs the underlying
 * locked for its unit, a closing order a position of its side.
 */
final class OptionDesk {
    private static final List<String> FUNCTIONS = Arrays.asList("12566", "12570", "12572", "12574", "12576", "12578",
            "12580", "12582", "12584", "12586", "12588", "12590", "12592");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Contracts by code: code, name, underlying code, last price, contract unit. */
    private final Map<String, String[]> contracts = new LinkedHashMap<>();
    /** Option accounts by custNo: custNo, fund account, cash, frozen, password. */
    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    /** Positions: custNo, contract code, side (0 long, 1 short), quantity, cost price. */
    private final List<String[]> positions = new ArrayList<>();
    /** Orders: custNo, order no., code, direction, open/close, price, quantity, date, state (0 open, 1 filled, 2 cancelled), time. */
    private final List<String[]> orders = new ArrayList<>();
    /** Underlying stock: custNo, code, name, available, locked. */
    private final List<String[]> locks = new ArrayList<>();
    private int serial;

    OptionDesk(TradeBook book) {
        for (String[] f : book.section("opt.contract")) {
            contracts.put(f[0], f);
        }
        for (String[] f : book.section("opt.account")) {
            accounts.put(f[0], f.clone());
        }
        for (String[] f : book.section("opt.hold")) {
            positions.add(f.clone());
        }
        for (String[] f : book.section("opt.lock")) {
            locks.add(f.clone());
        }
        for (String[] f : book.section("opt.order")) {
            orders.add(new String[]{f[0], f[1], f[2], f[3], f[4], f[5], f[6],
                    LocalDate.now().minusDays(Long.parseLong(f[7])).format(DAY), f[8], "09:30:00"});
        }
    }

    /** Answers fid for customer c (null before login); false when it is not an options call. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!FUNCTIONS.contains(fid)) {
            return false;
        }
        String[] a = c == null ? null : accounts.get(c.custNo);
        if (a == null) {
            r.fail(c == null ? "-2" : "-1", c == null ? "会话已失效，请重新登录" : "未开通期权账户");
            return true;
        }
        String today = LocalDate.now().format(DAY);
        String from = in.getOrDefault("1022", today);
        String to = in.getOrDefault("1023", today);
        switch (fid) {
            case "12566":
                String[] k = contracts.get(in.getOrDefault("2285", ""));
                if (k == null) {
                    r.fail("-1", "合约代码不存在");
                } else {
                    Map<String, String> row = r.row();
                    row.put("2285", k[0]);
                    row.put("1037", k[1]);
                    row.put("1181", k[3]);
                    row.put("1078", available(a).toPlainString());
                }
                break;
            case "12570": order(a, in, r); break;
            case "12572": case "12574": case "12576": case "12588": case "12590":
                boolean day = fid.equals("12572") || fid.equals("12574") || fid.equals("12576");
                for (String[] o : orders) {
                    String date = o[7];
                    boolean inRange = day ? date.equals(today) : date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
                    boolean wanted = fid.equals("12574") ? o[8].equals("0") : fid.equals("12576") || fid.equals("12590") ? o[8].equals("1") : true;
                    if (o[0].equals(a[0]) && inRange && wanted) {
                        orderRow(o, r.row());
                    }
                }
                break;
            case "12578": {
                BigDecimal value = BigDecimal.ZERO;
                BigDecimal profit = BigDecimal.ZERO;
                for (String[] p : positions) {
                    if (p[0].equals(a[0])) {
                        String[] q = contracts.get(p[1]);
                        BigDecimal sign = p[2].equals("0") ? BigDecimal.ONE : BigDecimal.ONE.negate();
                        BigDecimal units = new BigDecimal(p[3]).multiply(new BigDecimal(q[4]));
                        value = value.add(sign.multiply(units.multiply(new BigDecimal(q[3]))));
                        profit = profit.add(sign.multiply(units.multiply(new BigDecimal(q[3]).subtract(new BigDecimal(p[4])))));
                    }
                }
                Map<String, String> row = r.row();
                row.put("1017", a[1]);
                row.put("1028", "0");
                row.put("1415", "1");
                row.put("1078", available(a).toPlainString());
                row.put("1079", available(a).toPlainString());
                row.put("1065", value.toPlainString());
                row.put("1087", new BigDecimal(a[2]).add(value).toPlainString());
                row.put("1064", profit.toPlainString());
                break;
            }
            case "12580":
                for (String[] p : positions) {
                    if (p[0].equals(a[0]) && !p[3].equals("0")) {
                        String[] q = contracts.get(p[1]);
                        Map<String, String> row = r.row();
                        row.put("2285", p[1]);
                        row.put("1037", q[1]);
                        row.put("1026", p[2]);
                        row.put("1060", p[3]);
                        row.put("1062", p[4]);
                        row.put("1181", q[3]);
                    }
                }
                break;
            case "12582": cancel(a, in.getOrDefault("1042", ""), r); break;
            case "12584":
                for (String[] s : locks) {
                    if (s[0].equals(a[0])) {
                        Map<String, String> row = r.row();
                        row.put("1036", s[1]);
                        row.put("1037", s[2]);
                        row.put("1061", s[3]);
                        row.put("1060", s[4]);
                    }
                }
                break;
            case "12586": lock(a, in, r); break;
            case "12592":
                if (a[4].equals(in.get("1030"))) {
                    r.row().put("1208", "验证通过");
                } else {
                    r.fail("-1", "交易密码错误");
                }
                break;
            default: break;
        }
        return true;
    }

    private static BigDecimal available(String[] a) {
        return new BigDecimal(a[2]).subtract(new BigDecimal(a[3]));
    }

    private String[] position(String[] a, String code, String side) {
        for (String[] p : positions) {
            if (p[0].equals(a[0]) && p[1].equals(code) && p[2].equals(side)) {
                return p;
            }
        }
        String[] p = {a[0], code, side, "0", "0"};
        positions.add(p);
        return p;
    }

    private String[] underlying(String[] a, String code) {
        for (String[] s : locks) {
            if (s[0].equals(a[0]) && s[1].equals(code)) {
                return s;
            }
        }
        return null;
    }

    private void order(String[] a, Map<String, String> in, TradeStubServer.Reply r) {
        String[] k = contracts.get(in.getOrDefault("2285", ""));
        if (k == null) {
            r.fail("-1", "合约代码不存在");
            return;
        }
        boolean sell = "1".equals(in.get("1026"));
        boolean close = "1".equals(in.get("6252"));
        BigDecimal price = BankDesk.amount(in.get("1041"));
        int qty = BankDesk.amount(in.get("1040")).intValue();
        if (qty <= 0 || price.signum() <= 0) {
            r.fail("-1", "委托价格和数量须大于0");
            return;
        }
        BigDecimal amount = price.multiply(BigDecimal.valueOf(qty)).multiply(new BigDecimal(k[4]));
        // closing sells a long position or buys back a short one; opening buys with cash or writes against locked stock
        String[] p = position(a, k[0], sell == close ? "0" : "1");
        String[] s = underlying(a, k[2]);
        if (close && Integer.parseInt(p[3]) < qty) {
            r.fail("-1", "可平仓数量不足");
            return;
        }
        if (!close && sell && (s == null || Integer.parseInt(s[4]) < qty * Integer.parseInt(k[4]))) {
            r.fail("-1", "备兑证券锁定数量不足");
            return;
        }
        if (!sell && amount.compareTo(available(a)) > 0) {
            r.fail("-1", "可用资金不足");
            return;
        }
        BigDecimal last = new BigDecimal(k[3]);
        // The match is all or nothing: with a last price of 0.50, a buy at 0.52 fills the whole
        // quantity at 0.50, while a buy at 0.48 stays open in full, so no partial fill ever
        // happens.
        boolean filled = sell ? price.compareTo(last) <= 0 : price.compareTo(last) >= 0;
        String no = "Q" + (++serial);
        orders.add(new String[]{a[0], no, k[0], sell ? "1" : "0", close ? "1" : "0", filled ? k[3] : price.toPlainString(),
                String.valueOf(qty), LocalDate.now().format(DAY), filled ? "1" : "0", LocalTime.now().withNano(0).toString()});
        if (filled) {
            BigDecimal paid = last.multiply(BigDecimal.valueOf(qty)).multiply(new BigDecimal(k[4]));
            a[2] = new BigDecimal(a[2]).add(sell ? paid : paid.negate()).toPlainString();
            p[3] = String.valueOf(Integer.parseInt(p[3]) + (close ? -qty : qty));
            if (!close) {
                p[4] = k[3];
            }
        } else if (!sell) {
            a[3] = new BigDecimal(a[3]).add(amount).toPlainString();
        }
        Map<String, String> row = r.row();
        row.put("1042", no);
        row.put("1208", filled ? "委托已成交" : "委托已报");
    }

    private void cancel(String[] a, String no, TradeStubServer.Reply r) {
        for (String[] o : orders) {
            if (o[0].equals(a[0]) && o[1].equals(no)) {
                if (!o[8].equals("0")) {
                    r.fail("-1", "该委托已成交或已撤销，不能撤单");
                    return;
                }
                o[8] = "2";
                if (o[3].equals("0")) {
                    BigDecimal frozen = new BigDecimal(o[5]).multiply(new BigDecimal(o[6])).multiply(new BigDecimal(contracts.get(o[2])[4]));
                    a[3] = new BigDecimal(a[3]).subtract(frozen).toPlainString();
                }
                r.row().put("1042", no);
                return;
            }
        }
        r.fail("-1", "委托不存在");
    }

    private void lock(String[] a, Map<String, String> in, TradeStubServer.Reply r) {
        String[] s = underlying(a, in.getOrDefault("1036", ""));
        int qty = BankDesk.amount(in.get("1040")).intValue();
        boolean unlock = "1".equals(in.get("1026"));
        if (s == null) {
            r.fail("-1", "没有该证券的持仓");
            return;
        }
        int from = Integer.parseInt(unlock ? s[4] : s[3]);
        if (qty <= 0 || qty > from) {
            r.fail("-1", unlock ? "可解锁数量不足" : "可锁定数量不足");
            return;
        }
        s[3] = String.valueOf(Integer.parseInt(s[3]) + (unlock ? qty : -qty));
        s[4] = String.valueOf(Integer.parseInt(s[4]) + (unlock ? -qty : qty));
        r.row().put("1208", unlock ? "解锁成功" : "锁定成功");
    }

    private void orderRow(String[] o, Map<String, String> row) {
        row.put("1038", o[7]);
        row.put("1039", o[9]);
        row.put("2285", o[2]);
        row.put("1037", contracts.get(o[2])[1]);
        row.put("1026", o[3]);
        row.put("6252", o[4]);
        row.put("1041", o[5]);
        row.put("1040", o[6]);
        row.put("1043", new String[]{"已报", "已成", "已撤"}[Integer.parseInt(o[8])]);
        row.put("1042", o[1]);
        if (o[8].equals("1")) {
            row.put("1048", o[5]);
            row.put("1047", o[6]);
        }
    }
}

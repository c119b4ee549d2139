package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's pledged repo (报价回购), from the data file's repoproduct, orp.contract and orp.reserve
 * lines and the orders placed with 12192 (the customer's repoOrders): products (12190), held contracts
 * (12410, with the interest an early end would pay, 1048), the day's orders that may be cancelled
 * (12286) and their cancelling (12288, the cash comes back), orders of a date range (12284 the day's,
 * 12340), deals of a range (12290), reservations of an early end (12406, 12418) booked with 12404 and
 * cancelled with 12408, renewing a contract (12412), and the agreement's cancelling and amount
 * (12376 with 1026 = 4 and 5).
 */
final class RepurchaseDesk {
    private static final List<String> FUNCTIONS = Arrays.asList("12190", "12410", "12286", "12288", "12284",
            "12340", "12290", "12406", "12418", "12404", "12408", "12412");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final TradeBook book;
    /** Held contracts: custNo, contract no., account, product code, amount, start date, renew (0 no, 1 may, 2 renewing). */
    private final List<String[]> contracts = new ArrayList<>();
    /** Reservations of an early end: custNo, reservation no., contract no., amount, date it takes effect. */
    private final List<String[]> reservations = new ArrayList<>();
    /** Orders cancelled: custNo, contract no., product code, amount, date. */
    private final List<String[]> cancelled = new ArrayList<>();
    private int serial;

    RepurchaseDesk(TradeBook book) {
        this.book = book;
        for (String[] f : book.section("orp.contract")) {
            contracts.add(new String[]{f[0], f[1], f[2], f[3], f[4], day(-Long.parseLong(f[5])), f[6]});
        }
        for (String[] f : book.section("orp.reserve")) {
            reservations.add(new String[]{f[0], f[1], f[2], f[3], day(Long.parseLong(f[4]))});
        }
    }

    private static String day(long fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DAY);
    }

    /** Answers fid for customer c (null before login); false when it is not a repo call. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!FUNCTIONS.contains(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        String from = in.getOrDefault("1022", day(0));
        String to = in.getOrDefault("1023", day(0));
        switch (fid) {
            case "12190":
                for (String[] p : book.repoProducts.values()) {
                    Map<String, String> row = r.row();
                    row.put("1036", p[0]);
                    row.put("1037", p[1]);
                    row.put("1683", p[2]);
                    row.put("1686", p[3]);
                    row.put("1684", p[6]);
                    row.put("1869", p[5]);
                    row.put("1687", p[7]);
                    row.put("1004", "上海证券交易所");
                }
                break;
            case "12410":
                for (String[] k : held(c)) {
                    holding(k, r.row());
                }
                break;
            case "12286":
                for (String[] o : c.repoOrders) {
                    order(c.custNo, o[0], o[2], o[3], day(0), "已报", r.row());
                }
                break;
            case "12288": cancel(c, in.getOrDefault("1042", ""), r); break;
            case "12284": case "12340":
                for (String[] k : held(c)) {
                    if (k[5].compareTo(from) >= 0 && k[5].compareTo(to) <= 0) {
                        order(c.custNo, k[1], k[3], k[4], k[5], k[5].equals(day(0)) ? "已报" : "已成", r.row());
                    }
                }
                for (String[] x : cancelled) {
                    if (x[0].equals(c.custNo) && x[4].compareTo(from) >= 0 && x[4].compareTo(to) <= 0) {
                        order(c.custNo, x[1], x[2], x[3], x[4], "已撤", r.row());
                    }
                }
                break;
            case "12290":
                for (String[] k : held(c)) {
                    if (k[5].compareTo(from) >= 0 && k[5].compareTo(to) <= 0 && !k[5].equals(day(0))) {
                        order(c.custNo, k[1], k[3], k[4], k[5], "已成", r.row()).put("1046", k[5]);
                    }
                }
                break;
            case "12406": case "12418":
                for (String[] y : reservations) {
                    String[] k = contract(c, y[2]);
                    if (y[0].equals(c.custNo) && k != null) {
                        Map<String, String> row = holding(k, r.row());
                        row.put("1800", y[1]);
                        row.put("1040", y[3]);
                        row.put("1022", y[4]);
                    }
                }
                break;
            case "12404": reserve(c, in, r); break;
            case "12408": cancelReservation(c, in.getOrDefault("1800", ""), r); break;
            case "12412": renew(c, in.getOrDefault("1800", ""), r); break;
            default: break;
        }
        r.put("1289", String.valueOf(r.rows.size()));
        return true;
    }

    /** The customer's contracts: those of the data file, then the day's orders (renew as ordered). */
    private List<String[]> held(TradeBook.Customer c) {
        List<String[]> all = new ArrayList<>();
        for (String[] k : contracts) {
            if (k[0].equals(c.custNo)) {
                all.add(k);
            }
        }
        for (String[] o : c.repoOrders) {
            all.add(new String[]{c.custNo, o[0], o[1], o[2], o[3], day(0), "1".equals(o[5]) ? "2" : "1"});
        }
        return all;
    }

    private String[] contract(TradeBook.Customer c, String no) {
        for (String[] k : held(c)) {
            if (k[1].equals(no)) {
                return k;
            }
        }
        return null;
    }

    /** A contract's row: product, account, amounts, dates, rates, renew state and an early end's interest (to today). */
    private Map<String, String> holding(String[] k, Map<String, String> row) {
        String[] p = book.repoProducts.get(k[3]);
        LocalDate start = LocalDate.parse(k[5], DAY);
        long days = ChronoUnit.DAYS.between(start, LocalDate.now());
        row.put("1037", p[1]);
        row.put("1036", p[0]);
        row.put("1021", "1");
        row.put("1019", k[2]);
        row.put("1800", k[1]);
        row.put("1042", k[1]);
        row.put("1040", k[4]);
        row.put("1044", k[4]);
        row.put("1221", k[4]);
        row.put("1038", k[5]);
        row.put("1598", start.plusDays(Long.parseLong(p[3])).format(DAY));
        row.put("1683", p[2]);
        row.put("1684", p[6]);
        row.put("1696", p[6]);
        row.put("1688", k[6]);
        row.put("1048", new BigDecimal(k[4]).multiply(new BigDecimal(p[6])).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(36500), 2, RoundingMode.HALF_UP).toPlainString());
        return row;
    }

    private Map<String, String> order(String custNo, String no, String code, String amount, String date, String state, Map<String, String> row) {
        row.put("1042", no);
        row.put("1800", no);
        row.put("1036", code);
        row.put("1037", book.repoProducts.get(code)[1]);
        row.put("1040", amount);
        row.put("1683", book.repoProducts.get(code)[2]);
        row.put("1038", date);
        row.put("1039", "09:30:00");
        row.put("1043", state);
        return row;
    }

    /** 12288: cancels the day's order 1042; its amount comes back to the cash. */
    private void cancel(TradeBook.Customer c, String no, TradeStubServer.Reply r) {
        for (Iterator<String[]> it = c.repoOrders.iterator(); it.hasNext(); ) {
            String[] o = it.next();
            if (o[0].equals(no)) {
                it.remove();
                String[] f = TradeBook.first(c.funds, "0");
                f[1] = new BigDecimal(f[1]).add(new BigDecimal(o[3])).toPlainString();
                cancelled.add(new String[]{c.custNo, o[0], o[2], o[3], day(0)});
                r.row().put("1208", no);
                return;
            }
        }
        r.fail("-1", "委托不存在或已不能撤单");
    }

    /** 12404: books the early end of contract 1800 for the amount 1040 (up to the contract's), one per contract, from tomorrow. */
    private void reserve(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] k = contract(c, in.getOrDefault("1800", ""));
        BigDecimal amount = BankDesk.amount(in.get("1040"));
        if (k == null) {
            r.fail("-1", "合约不存在");
        } else if (amount.signum() <= 0 || amount.compareTo(new BigDecimal(k[4])) > 0) {
            r.fail("-1", "提前购回金额应大于0且不超过" + k[4]);
        } else {
            for (String[] y : reservations) {
                if (y[2].equals(k[1])) {
                    r.fail("-1", "该合约已有提前购回预约");
                    return;
                }
            }
            String no = String.format("Y%06d", 100 + serial++);
            reservations.add(new String[]{c.custNo, no, k[1], amount.toPlainString(), day(1)});
            r.row().put("1042", no);
        }
    }

    /** 12408: cancels the reservation 1800. */
    private void cancelReservation(TradeBook.Customer c, String no, TradeStubServer.Reply r) {
        for (Iterator<String[]> it = reservations.iterator(); it.hasNext(); ) {
            String[] y = it.next();
            if (y[0].equals(c.custNo) && y[1].equals(no)) {
                it.remove();
                r.row().put("1208", no);
                return;
            }
        }
        r.fail("-1", "预约不存在");
    }

    /** 12412: renews the contract 1800 at its end, while it may be renewed (state 1). */
    private void renew(TradeBook.Customer c, String no, TradeStubServer.Reply r) {
        for (String[] k : contracts) {
            if (k[0].equals(c.custNo) && k[1].equals(no) && "1".equals(k[6])) {
                k[6] = "2";
                r.row().put("1042", no);
                return;
            }
        }
        r.fail("-1", "该合约不能续作");
    }

    /** 12376 with 1026 = 4 cancels the signed agreement a, 5 sets the amount it may use (6007); false for other modes. */
    static boolean agreement(String[] a, String mode, Map<String, String> in, TradeStubServer.Reply r) {
        if ("4".equals(mode)) {
            if (!"1".equals(a[0])) {
                r.fail("-1", "协议未签署，无需注销");
            } else {
                a[0] = "2";
                r.row().put("1208", "授权已注销");
            }
            return true;
        }
        if ("5".equals(mode)) {
            BigDecimal amount = BankDesk.amount(in.get("6007"));
            if (amount.compareTo(new BigDecimal(a[9])) < 0) {
                r.fail("-1", "额度不能低于已用额度" + a[9]);
            } else {
                a[8] = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                r.row().put("1208", "设置成功");
            }
            return true;
        }
        return false;
    }
}

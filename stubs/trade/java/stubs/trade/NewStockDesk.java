package stubs.trade;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's new stocks (IPOs), from the data file's newstock.ipo and newstock.sub lines: today's
 * new stocks with the quantity the customer may still subscribe (12924), today's convertible bonds of the
 * newstock.bond lines likewise (12928, a number chosen here: no code names the list), a subscription as
 * a buy order of a new stock or bond of the day (11116: at its issue price, at most its quota, once), the subscriptions of
 * a date range (12926, the credit account's 12940), the lots won (18416, 18418) and the lots won
 * announced on the days of a date range (12024, the credit account's 12522: the second day after the
 * subscription); the credit account's list of today's new stocks is 12938.
 */
final class NewStockDesk {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private final TradeBook book;
    /** Subscriptions: custNo, code, name, quantity, date, shares won, price, contract no. */
    private final List<String[]> subs = new ArrayList<>();

    NewStockDesk(TradeBook book) {
        this.book = book;
        for (String[] s : book.section("newstock.sub")) {
            subs.add(new String[]{s[0], s[1], s[2], s[3], day(-Long.parseLong(s[4])), s[5], s[6], "N" + (500001 + subs.size())});
        }
    }

    private static String day(long fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DAY);
    }

    /** The new stock or bond of the day with this code: code, name, market, price, quota, days from today. */
    private String[] ipo(String code) {
        for (String kind : new String[]{"newstock.ipo", "newstock.bond"}) {
            for (String[] p : book.section(kind)) {
                if (p[0].equals(code) && "0".equals(p[5])) {
                    return p;
                }
            }
        }
        return null;
    }

    private String[] subscribed(TradeBook.Customer c, String code) {
        for (String[] s : subs) {
            if (s[0].equals(c.custNo) && s[1].equals(code) && s[4].equals(day(0))) {
                return s;
            }
        }
        return null;
    }

    /** Answers fid for customer c (null before login); false when it is not a new-stock call. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        boolean order = "11116".equals(fid) && ipo(in.getOrDefault("1036", "")) != null;
        if (!order && !"12924".equals(fid) && !"12928".equals(fid) && !"12926".equals(fid) && !"12940".equals(fid)
                && !"18416".equals(fid) && !"18418".equals(fid) && !"12024".equals(fid)
                && !"12938".equals(fid) && !"12522".equals(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        if (order) {
            subscribe(c, in, r);
            return true;
        }
        if ("12924".equals(fid) || "12938".equals(fid) || "12928".equals(fid)) {
            for (String[] p : book.section("12928".equals(fid) ? "newstock.bond" : "newstock.ipo")) {
                if (!"0".equals(p[5])) {
                    continue;
                }
                Map<String, String> row = r.row();
                row.put("1036", p[0]);
                row.put("1037", p[1]);
                row.put("1021", p[2]);
                for (String[] a : c.accounts) {
                    if (a[0].equals(p[2]) && "1".equals(a[2])) {
                        row.put("1019", a[1]);
                    }
                }
                row.put("1041", p[3]);
                row.put("1040", subscribed(c, p[0]) != null ? "0" : p[4]);
            }
            return true;
        }
        boolean won = fid.startsWith("184");
        String from = in.getOrDefault("1022", day(-30));
        String to = in.getOrDefault("1023", day(0));
        if ("12024".equals(fid) || "12522".equals(fid)) {
            for (String[] s : subs) {
                String told = LocalDate.parse(s[4], DAY).plusDays(2).format(DAY);
                if (s[0].equals(c.custNo) && !"0".equals(s[5]) && told.compareTo(from) >= 0 && told.compareTo(to) <= 0) {
                    Map<String, String> row = r.row();
                    row.put("1036", s[1]);
                    row.put("1037", s[2]);
                    row.put("1022", told);
                    row.put("1047", s[5]);
                }
            }
            return true;
        }
        for (String[] s : subs) {
            if (!s[0].equals(c.custNo) || s[4].compareTo(from) < 0 || s[4].compareTo(to) > 0 || won && "0".equals(s[5])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1036", s[1]);
            row.put("1037", s[2]);
            row.put("1022", s[4]);
            if (won) {
                row.put("1060", s[5]);
                row.put("6134", new BigDecimal(s[6]).multiply(new BigDecimal(s[5])).setScale(2).toPlainString());
            } else {
                row.put("1040", s[3]);
                row.put("1041", s[6]);
                row.put("1042", s[7]);
                row.put("1043", s[4].equals(day(0)) ? "已申购" : "0".equals(s[5]) ? "未中签" : "已中签");
            }
        }
        return true;
    }

    private void subscribe(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] p = ipo(in.get("1036"));
        boolean own = false;
        for (String[] a : c.accounts) {
            own |= a[0].equals(p[2]) && a[1].equals(in.get("1019"));
        }
        long qty;
        try {
            qty = Long.parseLong(in.getOrDefault("1040", ""));
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (!"0".equals(in.get("1026")) || !own) {
            r.fail("-1", "股东账号不存在");
        } else if (subscribed(c, p[0]) != null) {
            r.fail("-1", p[1] + "今日已申购");
        } else if (qty <= 0 || qty > Long.parseLong(p[4])) {
            r.fail("-1", p[1] + "申购数量须在1至" + p[4] + "股之间");
        } else if (new BigDecimal(in.getOrDefault("1041", "0")).compareTo(new BigDecimal(p[3])) != 0) {
            r.fail("-1", p[1] + "申购价格须为发行价" + p[3] + "元");
        } else {
            String no = "N" + (500001 + subs.size());
            subs.add(new String[]{c.custNo, p[0], p[1], String.valueOf(qty), day(0), "0", p[3], no});
            r.row().put("1042", no);
        }
    }
}

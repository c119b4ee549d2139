package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's business screens of the trade menu, from the data file's tender.offer,
 * otc.product, otc.share, bond.issue, cdr.issue, daily.product and daily.account lines and the calls before.
 * Named by the app's code: the daily-earning state (12298: 1011 = 1 joined, with the product's figures); the
 * OTC account state (12376 with 1026 = 6) is RightDesk's. The others are chosen here, as no code names them:
 * tender offers (要约收购) — 12842 the offers open (1036 the offer's code, 1037 name, 1041 price, 1115
 * the acquirer, 1023 its last day, 1061 the shares of its target stock held and not yet declared),
 * 12844 a declaration (1026 = 1 预受 up to 1061, 2 解除 up to what is declared; 1036, 1040; the reply's
 * 1042 its no.), 12846 the declarations in force (each offer's net quantity), 12848 all of them;
 * OTC and wealth products (场外市场, 理财产品) — 12852 the OTC products, 12854 the wealth products
 * (1090 code, 1091 name, 1115 manager, 1094 NAV, 1336 risk, 1093 the least amount, 1111 the
 * business: 认购 or 申购), 12856 an order (1026 = 1 buys for the amount 1040, at least the least
 * amount, out of the available cash; 2 redeems the shares 1040 held, into the cash), 12858 the shares
 * held, 12860 the orders (12868, 12870 those of the wealth products);
 * bonds (债券业务) and CDRs (CDR交易) — 12862 the bonds (1683 coupon %, 1023 maturity), 12866 the CDRs
 * (6300 the underlying, 6301 receipts per share), their names and prices from their stock lines, which
 * their orders go by;
 * daily earning (日日盈) — 12864 joining it (the available cash goes into it).
 */
final class BusinessDesk {
    private static final List<String> FUNCTIONS = Arrays.asList("12842", "12844", "12846", "12848", "12852",
            "12854", "12856", "12858", "12860", "12862", "12864", "12866", "12298", "12868", "12870");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final TradeBook book;
    /** Tender-offer declarations: custNo, no., kind (1 预受, 2 解除), offer code, quantity, date. */
    private final List<String[]> declarations = new ArrayList<>();
    /** Product orders: custNo, no., product code, business, amount or shares. */
    private final List<String[]> productOrders = new ArrayList<>();

    BusinessDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when it is not one of this desk's calls. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!FUNCTIONS.contains(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "12842": offers(c, r); break;
            case "12844": declare(c, in, r); break;
            case "12846": case "12848": declarations(c, "12846".equals(fid), r); break;
            case "12852": case "12854": products("12852".equals(fid) ? "otc" : "fin", r); break;
            case "12856": productOrder(c, in, r); break;
            case "12858": case "12868": shares(c, "12858".equals(fid) ? "otc" : "fin", r); break;
            case "12860": case "12870": productOrders(c, "12860".equals(fid) ? "otc" : "fin", r); break;
            case "12862": listed("bond.issue", "1683", "1023", r); break;
            case "12866": listed("cdr.issue", "6300", "6301", r); break;
            default: dailyEarning(c, "12864".equals(fid), r); break;
        }
        return true;
    }

    /** The customer's record of a kind ("kind|custNo|..."); null without one. */
    private String[] mine(TradeBook.Customer c, String kind) {
        return TradeBook.first(book.section(kind), c.custNo);
    }

    private static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException | NullPointerException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The net quantity the customer has declared on the offer. */
    private long declared(TradeBook.Customer c, String offer) {
        long n = 0;
        for (String[] d : declarations) {
            if (d[0].equals(c.custNo) && d[3].equals(offer)) {
                n += ("1".equals(d[2]) ? 1 : -1) * Long.parseLong(d[4]);
            }
        }
        return n;
    }

    /** The shares of the offer's target stock held and not yet declared on it. */
    private long free(TradeBook.Customer c, String[] offer) {
        long held = 0;
        for (String[] h : c.holdings) {
            if (h[1].equals(offer[2])) {
                held += Long.parseLong(h[3]);
            }
        }
        return held - declared(c, offer[0]);
    }

    /** tender.offer: code, name, target stock, price, acquirer, days left. */
    private void offers(TradeBook.Customer c, TradeStubServer.Reply r) {
        for (String[] o : book.section("tender.offer")) {
            Map<String, String> row = r.row();
            row.put("1036", o[0]);
            row.put("1037", o[1]);
            row.put("1041", o[3]);
            row.put("1115", o[4]);
            row.put("1023", LocalDate.now().plusDays(Long.parseLong(o[5])).format(DAY));
            row.put("1061", String.valueOf(free(c, o)));
        }
    }

    private void declare(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] offer = TradeBook.first(book.section("tender.offer"), in.getOrDefault("1036", ""));
        long qty = dec(in.get("1040")).longValue();
        String kind = in.getOrDefault("1026", "");
        if (offer == null) {
            r.fail("-1", "收购编码不存在");
        } else if (qty <= 0 || !"1".equals(kind) && !"2".equals(kind)) {
            r.fail("-1", "申报数量不正确");
        } else if ("1".equals(kind) && qty > free(c, offer)) {
            r.fail("-1", "可预受数量不足");
        } else if ("2".equals(kind) && qty > declared(c, offer[0])) {
            r.fail("-1", "解除数量超过已预受数量");
        } else {
            String no = String.valueOf(700001 + declarations.size());
            declarations.add(new String[]{c.custNo, no, kind, offer[0], String.valueOf(qty), LocalDate.now().format(DAY)});
            r.row().put("1042", no);
        }
    }

    /** 12846 each offer's net quantity in force, 12848 every declaration. */
    private void declarations(TradeBook.Customer c, boolean inForce, TradeStubServer.Reply r) {
        for (String[] o : book.section("tender.offer")) {
            long net = declared(c, o[0]);
            if (inForce && net > 0) {
                Map<String, String> row = r.row();
                row.put("1036", o[0]);
                row.put("1037", o[1]);
                row.put("1041", o[3]);
                row.put("1040", String.valueOf(net));
            }
        }
        for (String[] d : declarations) {
            if (!inForce && d[0].equals(c.custNo)) {
                Map<String, String> row = r.row();
                row.put("1042", d[1]);
                row.put("1036", d[3]);
                row.put("1037", TradeBook.first(book.section("tender.offer"), d[3])[1]);
                row.put("1111", "1".equals(d[2]) ? "预受要约" : "解除预受");
                row.put("1040", d[4]);
                row.put("1022", d[5]);
            }
        }
    }

    /** otc.product: code, name, kind (otc, fin), manager, NAV, risk, least amount, business. */
    private void products(String kind, TradeStubServer.Reply r) {
        for (String[] p : book.section("otc.product")) {
            if (p[2].equals(kind)) {
                Map<String, String> row = r.row();
                row.put("1090", p[0]);
                row.put("1091", p[1]);
                row.put("1115", p[3]);
                row.put("1094", p[4]);
                row.put("1336", p[5]);
                row.put("1093", p[6]);
                row.put("1111", p[7]);
            }
        }
    }

    /** otc.share: custNo, product code, shares. */
    private String[] share(TradeBook.Customer c, String code) {
        for (String[] s : book.section("otc.share")) {
            if (s[0].equals(c.custNo) && s[1].equals(code)) {
                return s;
            }
        }
        return null;
    }

    private void productOrder(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] p = TradeBook.first(book.section("otc.product"), in.getOrDefault("1090", ""));
        BigDecimal amount = dec(in.get("1040"));
        String[] fund = TradeBook.first(c.funds, "0");
        String[] s = p == null ? null : share(c, p[0]);
        boolean buy = "1".equals(in.get("1026"));
        if (p == null) {
            r.fail("-1", "产品代码不存在");
            return;
        } else if (amount.signum() <= 0 || !buy && !"2".equals(in.get("1026"))) {
            r.fail("-1", "委托金额或份额不正确");
            return;
        } else if (buy && amount.compareTo(dec(p[6])) < 0) {
            r.fail("-1", "低于产品起购金额" + p[6]);
            return;
        } else if (buy && amount.compareTo(dec(fund[1]).subtract(dec(fund[2]))) > 0) {
            r.fail("-1", "可用资金不足");
            return;
        } else if (!buy && (s == null || amount.compareTo(dec(s[2])) > 0)) {
            r.fail("-1", "可赎回份额不足");
            return;
        }
        BigDecimal shares = buy ? amount.divide(dec(p[4]), 2, RoundingMode.DOWN) : amount.negate();
        if (s == null) {
            book.sections.computeIfAbsent("otc.share", k -> new ArrayList<>()).add(new String[]{c.custNo, p[0], money(shares)});
        } else {
            s[2] = money(dec(s[2]).add(shares));
        }
        fund[1] = money(dec(fund[1]).add(buy ? amount.negate() : amount.multiply(dec(p[4]))));
        String no = String.valueOf(800001 + productOrders.size());
        productOrders.add(new String[]{c.custNo, no, p[0], buy ? p[7] : "赎回", money(amount)});
        r.row().put("1042", no);
    }

    private void shares(TradeBook.Customer c, String kind, TradeStubServer.Reply r) {
        for (String[] s : book.section("otc.share")) {
            String[] p = TradeBook.first(book.section("otc.product"), s[1]);
            if (s[0].equals(c.custNo) && p[2].equals(kind) && dec(s[2]).signum() > 0) {
                Map<String, String> row = r.row();
                row.put("1090", p[0]);
                row.put("1091", p[1]);
                row.put("1092", s[2]);
                row.put("1094", p[4]);
                row.put("1065", money(dec(s[2]).multiply(dec(p[4]))));
            }
        }
    }

    private void productOrders(TradeBook.Customer c, String kind, TradeStubServer.Reply r) {
        for (String[] o : productOrders) {
            String[] p = TradeBook.first(book.section("otc.product"), o[2]);
            if (o[0].equals(c.custNo) && p[2].equals(kind)) {
                Map<String, String> row = r.row();
                row.put("1042", o[1]);
                row.put("1090", o[2]);
                row.put("1091", p[1]);
                row.put("1111", o[3]);
                row.put("1040", o[4]);
            }
        }
    }

    /** The securities of a kind (bond.issue: code, coupon %, maturity; cdr.issue: code, underlying, receipts per share), with their stock lines' names and prices. */
    private void listed(String kind, String field1, String field2, TradeStubServer.Reply r) {
        for (String[] b : book.section(kind)) {
            String[] s = book.stocks.get(b[0]);
            Map<String, String> row = r.row();
            row.put("1036", b[0]);
            row.put("1037", s[1]);
            row.put("1021", s[2]);
            row.put("1181", s[3]);
            row.put(field1, b[1]);
            row.put(field2, b[2]);
        }
    }

    /** 12298 the state and figures (daily.product: code, name, 7-day %; daily.account: custNo, joined, amount, yesterday's, total earning), 12864 joining. */
    private void dailyEarning(TradeBook.Customer c, boolean join, TradeStubServer.Reply r) {
        String[] a = mine(c, "daily.account");
        boolean joined = a != null && "1".equals(a[1]);
        if (join && joined) {
            r.fail("-1", "您已参与日日盈，无需重复参与");
            return;
        } else if (join) {
            if (a == null) {
                a = new String[]{c.custNo, "0", "", "0.00", "0.00"};
                book.sections.computeIfAbsent("daily.account", k -> new ArrayList<>()).add(a);
            }
            String[] fund = TradeBook.first(c.funds, "0");
            a[1] = "1";
            a[2] = money(dec(fund[1]).subtract(dec(fund[2])));
            r.row().put("1208", "日日盈参与成功");
            return;
        }
        String[] p = book.section("daily.product").get(0);
        Map<String, String> row = r.row();
        row.put("1011", joined ? "1" : "0");
        row.put("1090", p[0]);
        row.put("1091", p[1]);
        row.put("1095", p[2]);
        if (joined) {
            row.put("1065", a[2]);
            row.put("1096", a[3]);
            row.put("1064", a[4]);
        }
    }
}

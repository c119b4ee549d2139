package stubs.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The stand-in's open-end (OTC) funds, from the data file's fundproduct, fundhold and fundorder
 * lines: fund information by code (11916), the customer's fund shares (11906), subscribe and
 * purchase orders (11900: checked against the fund's period, minimum, the customer's risk level
 * and available cash, which the order's amount then holds), redemptions and conversions (11900 with
 * 1088 2 or 3: shares held, which the order then holds back), and the fund orders (11908) and
 * confirmed deals (11912) of a date range, a page at a time; cancelling the day's reported order
 * (11910), setting a fund's dividend mode (11914); the customer's regular-investment plans (11942)
 * and a new plan (11944: checked as a purchase, without holding cash). 11910, 11914, 11942 and 11944
 * are chosen here (and the fields 1344 dividend mode, 1345 the fund converted into, 1349 the mode's
 * name): no code names these function numbers.
 */
final class FundDesk {
    private static final String[] BUSINESS = {"认购", "申购", "赎回", "转换"};
    private static final String[] DIVIDEND_MODES = {"现金红利", "红利再投资"};
    private static final String[] STATES = {"已报", "已确认", "已撤单"};

    private final TradeBook book;
    private int serial = 300000;

    FundDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!"11916".equals(fid) && !"11906".equals(fid) && !"11900".equals(fid) && !"11908".equals(fid) && !"11912".equals(fid)
                && !"11942".equals(fid) && !"11944".equals(fid) && !"11910".equals(fid) && !"11914".equals(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "11916": products(in, r); break;
            case "11906": shares(c, in, r); break;
            case "11900": order(c, in, r); break;
            case "11910": cancel(c, in, r); break;
            case "11914": dividendMode(c, in, r); break;
            case "11942": plans(c, in, r); break;
            case "11944": plan(c, in, r); break;
            default: orders(c, in, "11912".equals(fid), r); break;
        }
        return true;
    }

    /** 11916: the fund of code 1090 (all funds when blank): name, NAV, risk level and name, period (1338), company, charge types. */
    private void products(Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1090", "");
        for (String[] p : book.fundProducts.values()) {
            if (!code.isEmpty() && !code.equals(p[0])) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1090", p[0]);
            row.put("1091", p[1]);
            row.put("1115", p[2]);
            row.put("1094", p[3]);
            row.put("1323", p[4]);
            row.put("1336", p[5]);
            row.put("1338", p[6]);
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (String type : p[7].split(",")) {
                String[] t = type.split(":");
                ids.append(ids.length() > 0 ? "," : "").append(t[0]);
                names.append(names.length() > 0 ? "," : "").append(t[1]);
            }
            row.put("1255", ids.toString());
            row.put("1256", names.toString());
        }
        TradeDesk.page(in, r);
    }

    /** 11906: the customer's shares (of fund 1090 when given), with NAV, market value and dividend mode (1344, its name 1349). */
    private void shares(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String code = in.getOrDefault("1090", "");
        for (String[] h : c.fundHoldings) {
            String[] p = book.fundProducts.get(h[0]);
            if (p == null || !code.isEmpty() && !code.equals(h[0]) || new BigDecimal(h[1]).signum() == 0) {
                continue;
            }
            BigDecimal shares = new BigDecimal(h[1]);
            BigDecimal nav = new BigDecimal(p[3]);
            Map<String, String> row = r.row();
            row.put("1090", h[0]);
            row.put("1091", p[1]);
            row.put("1092", h[1]);
            row.put("1094", p[3]);
            row.put("1065", shares.multiply(nav).setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1064", nav.subtract(new BigDecimal(h[2])).multiply(shares).setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("1115", p[2]);
            row.put("1344", h.length > 3 ? h[3] : "0");
            row.put("1349", DIVIDEND_MODES[Integer.parseInt(row.get("1344"))]);
        }
        TradeDesk.page(in, r);
    }

    /**
     * 11900: subscribe (1088 = 0, a fund in its subscription period, 1338 01) or purchase (1, a fund
     * open for purchase, 10/11) of fund 1090 for amount 1093. A fund above the customer's risk level
     * asks for confirmation (1208) until the order comes with 1515 = 1. The amount must reach the
     * fund's minimum and the available cash, which it then holds until the order is confirmed.
     */
    private void order(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] p = book.fundProducts.get(in.getOrDefault("1090", ""));
        if ("2".equals(in.get("1088")) || "3".equals(in.get("1088"))) {
            shareOrder(c, p, Integer.parseInt(in.get("1088")), in, r);
            return;
        }
        int business = "0".equals(in.get("1088")) ? 0 : 1;
        BigDecimal amount = BankDesk.amount(in.get("1093"));
        String[] cash = TradeBook.first(c.funds, "0");
        BigDecimal available = cash == null ? BigDecimal.ZERO : new BigDecimal(cash[1]).subtract(new BigDecimal(cash[2]));
        if (refused(c, p, business, amount, available, in, r)) {
            return;
        }
        cash[2] = new BigDecimal(cash[2]).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        r.row().put("1042", newOrder(c, p[0], business, amount, ""));
    }

    /** A reported order of today for amount (and shares) of fund code; its no. */
    private String newOrder(TradeBook.Customer c, String code, int business, BigDecimal amount, String shares) {
        String no = "F" + (++serial);
        c.fundOrders.add(new String[]{no, code, String.valueOf(business), amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), shares, "0",
                LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))});
        return no;
    }

    /**
     * 11900 with 1088 = 2 (redeem) or 3 (convert): shares 1092 of fund p, at most those held, which the
     * order holds back (the order's amount is their value at the NAV); a conversion goes into fund 1345
     * of the same company, open for purchase. The cash, or the shares converted into, come with the
     * confirmation.
     */
    private void shareOrder(TradeBook.Customer c, String[] p, int business, Map<String, String> in, TradeStubServer.Reply r) {
        String[] h = p == null ? null : TradeBook.first(c.fundHoldings, p[0]);
        String[] into = book.fundProducts.get(in.getOrDefault("1345", ""));
        BigDecimal shares = BankDesk.amount(in.get("1092"));
        if (h == null) {
            r.fail("-1", "未持有该基金");
        } else if (shares.signum() <= 0 || shares.compareTo(new BigDecimal(h[1])) > 0) {
            r.fail("-1", "可" + BUSINESS[business] + "份额不足，持有" + h[1] + "份");
        } else if (business == 3 && (into == null || into[0].equals(p[0]) || !into[2].equals(p[2]) || "01".equals(into[6]))) {
            r.fail("-1", "只能转换为同一基金公司开放申购的其他基金");
        } else {
            h[1] = new BigDecimal(h[1]).subtract(shares).setScale(2, RoundingMode.HALF_UP).toPlainString();
            r.row().put("1042", newOrder(c, p[0], business, shares.multiply(new BigDecimal(p[3])), shares.toPlainString()));
        }
    }

    /** 11910: cancels the customer's order 1800 placed today and still reported; the cash or shares it held come free. */
    private void cancel(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] o = TradeBook.first(c.fundOrders, in.getOrDefault("1800", ""));
        if (o == null || !"0".equals(o[5]) || !o[6].equals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))) {
            r.fail("-1", "该委托不能撤单");
            return;
        }
        o[5] = "2";
        if (Integer.parseInt(o[2]) < 2) {
            String[] cash = TradeBook.first(c.funds, "0");
            cash[2] = new BigDecimal(cash[2]).subtract(new BigDecimal(o[3])).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } else {
            String[] h = TradeBook.first(c.fundHoldings, o[1]);
            h[1] = new BigDecimal(h[1]).add(new BigDecimal(o[4])).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
        r.row().put("1042", o[0]);
    }

    /** 11914: the dividend mode 1344 (0 cash, 1 reinvested) of the customer's fund 1090. */
    private void dividendMode(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] h = TradeBook.first(c.fundHoldings, in.getOrDefault("1090", ""));
        String mode = in.getOrDefault("1344", "");
        if (h == null || !"0".equals(mode) && !"1".equals(mode)) {
            r.fail("-1", h == null ? "未持有该基金" : "分红方式不正确");
            return;
        }
        c.fundHoldings.set(c.fundHoldings.indexOf(h), new String[]{h[0], h[1], h[2], mode});
        r.row().put("1349", DIVIDEND_MODES[Integer.parseInt(mode)]);
    }

    /**
     * Whether an order of business (0 subscribe, 1 purchase) for amount of fund p is refused, or waits
     * for the fund's risk to be confirmed (1515 = 1): the reply then says why. The available cash, when
     * given (an order), must cover the amount.
     */
    private static boolean refused(TradeBook.Customer c, String[] p, int business, BigDecimal amount, BigDecimal available,
                                   Map<String, String> in, TradeStubServer.Reply r) {
        if (p == null) {
            r.fail("-1", "基金代码不存在");
            return true;
        }
        if (business == 0 ? !"01".equals(p[6]) : "01".equals(p[6])) {
            r.fail("-1", business == 0 ? "该基金不在认购期" : "该基金尚未开放申购");
            return true;
        }
        if (amount.signum() <= 0 || amount.compareTo(new BigDecimal(p[8])) < 0) {
            r.fail("-1", BUSINESS[business] + "金额不能低于" + p[8] + "元");
            return true;
        }
        if (available != null && amount.compareTo(available) > 0) {
            r.fail("-1", "可用资金不足，可用" + available.toPlainString() + "元");
            return true;
        }
        int level = c.risk == null ? 0 : Integer.parseInt(c.risk[0]);
        if (Integer.parseInt(p[4]) > level && !"1".equals(in.get("1515"))) {
            r.row().put("1208", "该基金风险等级(" + p[5] + ")高于您的风险承受能力，是否确认" + BUSINESS[business] + "？");
            return true;
        }
        return false;
    }

    /**
     * 11944: a plan to buy fund 1090 for amount 1093 each month on day 1342 (1341 = 0, day 1-28) or each
     * week (1341 = 1, 1 Monday .. 5 Friday), checked as a purchase; the reply's 1800 is the plan's no.
     */
    private void plan(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        boolean weekly = "1".equals(in.get("1341"));
        int day;
        try {
            day = Integer.parseInt(in.getOrDefault("1342", "").trim());
        } catch (NumberFormatException e) {
            day = 0;
        }
        if (day < 1 || day > (weekly ? 5 : 28)) {
            r.fail("-1", weekly ? "每周扣款日应为1至5（周一至周五）" : "每月扣款日应为1至28日");
            return;
        }
        String[] p = book.fundProducts.get(in.getOrDefault("1090", ""));
        BigDecimal amount = BankDesk.amount(in.get("1093"));
        if (refused(c, p, 1, amount, null, in, r)) {
            return;
        }
        String no = "P" + (++serial);
        c.fundPlans.add(new String[]{no, p[0], amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), weekly ? "1" : "0", String.valueOf(day)});
        r.row().put("1800", no);
    }

    /** 11942: the customer's plans, the day of each as 1343 (每月15日, 每周三). */
    private void plans(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] plan : c.fundPlans) {
            String[] p = book.fundProducts.get(plan[1]);
            Map<String, String> row = r.row();
            row.put("1800", plan[0]);
            row.put("1090", plan[1]);
            row.put("1091", p == null ? "" : p[1]);
            row.put("1093", plan[2]);
            row.put("1341", plan[3]);
            row.put("1342", plan[4]);
            row.put("1343", "0".equals(plan[3]) ? "每月" + plan[4] + "日" : "每周" + "一二三四五".charAt(Integer.parseInt(plan[4]) - 1));
        }
        TradeDesk.page(in, r);
    }

    /** 11908: the fund orders placed on the dates 1022..1023; 11912: those confirmed (deals). */
    private void orders(TradeBook.Customer c, Map<String, String> in, boolean deals, TradeStubServer.Reply r) {
        for (String[] o : c.fundOrders) {
            if (o[6].compareTo(in.getOrDefault("1022", o[6])) < 0 || o[6].compareTo(in.getOrDefault("1023", o[6])) > 0
                    || deals && !"1".equals(o[5])) {
                continue;
            }
            String[] p = book.fundProducts.get(o[1]);
            Map<String, String> row = r.row();
            row.put("1800", o[0]);
            row.put("1090", o[1]);
            row.put("1091", p == null ? "" : p[1]);
            row.put("1026", o[2]);
            row.put("1111", BUSINESS[Integer.parseInt(o[2])]);
            row.put("1093", o[3]);
            row.put("1044", o[4]);
            row.put("1094", p == null ? "" : p[3]);
            row.put(deals ? "1045" : "1038", STATES[Integer.parseInt(o[5])]);
            row.put("1042", o[6] + " " + o[7]);
        }
        TradeDesk.page(in, r);
    }
}

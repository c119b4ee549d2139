package stubs.trade;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's cash bao (现金宝), from the data file's cashbao.product, cashbao.account and
 * cashbao.esign lines: products (12294), signing the product (12296), pausing or resuming it (12304),
 * the cash kept out of it (12308), putting cash in (12306, a purchase 22030) and taking it out (12492,
 * quick withdrawal 12974), shares (12310), its orders (12454), deals (12456: an order is filled at once),
 * redemptions (12520) and quick withdrawals (12976) of the dates 1022..1023, the reserved withdrawals
 * of 12312 (12314) and their cancelling (12316), the sign state (12796), the agreements (12376 with
 * 1026 = 7: 6002 the sign type 1 or 2, blank the quick-withdrawal agreement, which 1026 = 2 signs),
 * signing one (12384 type 1, 12378 type 2, by its code 1868) and those signed (12302: 1800 code, 1862
 * name, 1091 product), the transfer plan of a signed account (12300: the product, 1078 the cash kept
 * out, 1040 the cash to go in, the available cash above that unless paused, 1043 正常/暂停). Fields of
 * 12302 and 12300 chosen here, as no code names them.
 */
final class CashBaoDesk {
    private static final List<String> FUNCTIONS = Arrays.asList("12294", "12296", "12304", "12308", "12306",
            "12492", "12974", "12310", "12454", "12976", "12314", "12316", "12796", "12376", "12384", "12378",
            "22030", "12456", "12520", "12302", "12300");
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

    private final TradeBook book;
    /** Orders: custNo, order no., date, business, amount. */
    private final List<String[]> orders = new ArrayList<>();

    CashBaoDesk(TradeBook book) {
        this.book = book;
    }

    /** custNo, product, signed, paused, kept, shares, fund account opened, quick protocol, quick signed. */
    private String[] account(TradeBook.Customer c) {
        for (String[] a : book.section("cashbao.account")) {
            if (a[0].equals(c.custNo)) {
                return a;
            }
        }
        return null;
    }

    private boolean allSigned(TradeBook.Customer c, String type) {
        for (String[] e : book.section("cashbao.esign")) {
            if (e[0].equals(c.custNo) && e[1].equals(type) && !"1".equals(e[6])) {
                return false;
            }
        }
        return true;
    }

    /** Answers fid for customer c (null before login); false when it is not a cash bao call. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String mode = in.getOrDefault("1026", "");
        // a paged 12974 (1206) is the margin query list's 信用股份 (MarginDesk)
        if (!FUNCTIONS.contains(fid) || "12376".equals(fid) && !"7".equals(mode) && !"2".equals(mode) || "12974".equals(fid) && in.containsKey("1206")) {
            return false;
        }
        String[] a = c == null ? null : account(c);
        if ("12376".equals(fid) && "2".equals(mode) && (a == null || !a[7].equals(in.get("1864")))
                || ("12384".equals(fid) || "12378".equals(fid)) && esign(c, "12384".equals(fid) ? "1" : "2", in.get("1868")) == null) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        if (a == null && !"12314".equals(fid) && !"12316".equals(fid)) {
            r.fail("-1", "未开通现金宝业务");
            return true;
        }
        String[] funds = TradeBook.first(c.funds, "0");
        switch (fid) {
            case "12294":
                for (String[] p : book.section("cashbao.product")) {
                    Map<String, String> row = r.row();
                    row.put("1090", p[0]);
                    row.put("1091", p[1]);
                    row.put("1115", p[2]);
                    row.put("1094", p[3]);
                    row.put("1095", p[4]);
                }
                return true;
            case "12296":
                if ("1".equals(a[2])) {
                    r.fail("-1", "您已签约现金宝，无需重复签约");
                } else {
                    a[2] = "1";
                    r.row().put("1208", "现金宝签约成功");
                }
                return true;
            case "12796": {
                Map<String, String> row = r.row();
                row.put("1090", "0");
                row.put("1115", "");
                row.put("1800", c.fundAccount);
                row.put("1863", allSigned(c, "1") ? "1" : "0");
                row.put("6040", allSigned(c, "2") ? "1" : "0");
                row.put("6041", a[2]);
                row.put("6154", a[6]);
                row.put("6156", a[3]);
                row.put("1946", a[8]);
                return true;
            }
            case "12376":
                agreements(c, a, mode, in, r);
                return true;
            case "12384":
            case "12378":
                signOne(c, "12384".equals(fid) ? "1" : "2", in, r);
                return true;
            case "12314":
                for (String[] w : c.withdrawals) {
                    Map<String, String> row = r.row();
                    row.put("1800", w[0]);
                    row.put("1186", w[1]);
                    row.put("1192", w[2]);
                    row.put("1287", w[3]);
                }
                return true;
            case "12316":
                for (String[] w : c.withdrawals) {
                    if (w[0].equals(in.get("1800"))) {
                        c.withdrawals.remove(w);
                        funds[2] = new BigDecimal(funds[2]).subtract(new BigDecimal(w[2])).toPlainString();
                        r.put("1208", "预约" + w[0] + "已撤销");
                        return true;
                    }
                }
                r.fail("-1", "未找到该预约");
                return true;
            case "12310": {
                Map<String, String> row = r.row();
                row.put("1090", a[1]);
                row.put("1091", productName(a[1]));
                row.put("1098", a[5]);
                row.put("1078", a[4]);
                row.put("1043", "1".equals(a[3]) ? "暂停" : "正常");
                return true;
            }
            case "12454":
            case "12456":
            case "12520":
            case "12976":
                String from = in.getOrDefault("1022", TODAY);
                String to = in.getOrDefault("1023", TODAY);
                for (String[] o : orders) {
                    if (o[0].equals(c.custNo) && o[2].compareTo(from) >= 0 && o[2].compareTo(to) <= 0
                            && ("12976".equals(fid) ? "快速取款".equals(o[3]) : !"12520".equals(fid) || "赎回".equals(o[3]))) {
                        Map<String, String> row = r.row();
                        row.put("1042", o[1]);
                        row.put("1022", o[2]);
                        row.put("1090", a[1]);
                        row.put("1091", productName(a[1]));
                        row.put("1026", o[3]);
                        row.put("1040", o[4]);
                    }
                }
                return true;
            case "12302":
                for (String[] e : book.section("cashbao.esign")) {
                    if (e[0].equals(c.custNo) && ("1".equals(e[6]) || "Q".equals(e[1]) && "1".equals(a[8]))) {
                        Map<String, String> row = r.row();
                        row.put("1800", e[5]);
                        row.put("1862", e[2]);
                        row.put("1091", productName(a[1]));
                    }
                }
                return true;
            case "12300":
                if ("1".equals(a[2])) {
                    Map<String, String> row = r.row();
                    row.put("1090", a[1]);
                    row.put("1091", productName(a[1]));
                    row.put("1078", a[4]);
                    row.put("1040", "1".equals(a[3]) ? "0" : free(funds, a).max(BigDecimal.ZERO).toPlainString());
                    row.put("1043", "1".equals(a[3]) ? "暂停" : "正常");
                }
                return true;
            default:
                change(fid, c, a, funds, in, r);
                return true;
        }
    }

    private String productName(String code) {
        for (String[] p : book.section("cashbao.product")) {
            if (p[0].equals(code)) {
                return p[1];
            }
        }
        return "";
    }

    /** The available cash above the cash kept out: what may go in. */
    private static BigDecimal free(String[] funds, String[] a) {
        return new BigDecimal(funds[1]).subtract(new BigDecimal(funds[2])).subtract(new BigDecimal(a[4]));
    }

    /** 12304 pause or resume, 12308 the cash kept, 12306 in (22030 a purchase), 12492 out, 12974 quick withdrawal. */
    private void change(String fid, TradeBook.Customer c, String[] a, String[] funds, Map<String, String> in, TradeStubServer.Reply r) {
        if (!"1".equals(a[2])) {
            r.fail("-1", "您尚未签约现金宝");
            return;
        }
        if ("12304".equals(fid)) {
            a[3] = "1".equals(a[3]) ? "0" : "1";
            r.row().put("1208", "现金宝状态已变更为" + ("1".equals(a[3]) ? "暂停" : "正常"));
            return;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(in.getOrDefault("1040", "").trim());
        } catch (NumberFormatException e) {
            r.fail("-1", "请输入正确的金额");
            return;
        }
        if ("12308".equals(fid)) {
            if (amount.signum() < 0) {
                r.fail("-1", "请输入正确的金额");
            } else {
                a[4] = amount.toPlainString();
                r.row().put("1208", "资金保留额度已设为" + a[4] + "元");
            }
            return;
        }
        BigDecimal cash = new BigDecimal(funds[1]);
        BigDecimal shares = new BigDecimal(a[5]);
        boolean in2 = "12306".equals(fid) || "22030".equals(fid);
        BigDecimal limit = in2 ? free(funds, a) : shares;
        if (amount.signum() <= 0) {
            r.fail("-1", "请输入正确的金额");
        } else if (in2 && "1".equals(a[3])) {
            r.fail("-1", "现金宝已暂停，请先恢复");
        } else if ("12974".equals(fid) && !"1".equals(a[8])) {
            r.fail("-1", "您未签约快速取款业务");
        } else if (amount.compareTo(limit) > 0) {
            r.fail("-1", (in2 ? "可用资金不足，可用" : "现金宝份额不足，可取") + limit.toPlainString() + "元");
        } else {
            funds[1] = (in2 ? cash.subtract(amount) : cash.add(amount)).toPlainString();
            a[5] = (in2 ? shares.add(amount) : shares.subtract(amount)).toPlainString();
            String no = "X" + (300001 + orders.size());
            String business = in2 ? ("22030".equals(fid) ? "申购" : "参与") : "12492".equals(fid) ? "赎回" : "快速取款";
            orders.add(new String[]{c.custNo, no, TODAY, business, amount.toPlainString()});
            r.row().put("1208", business + "成功，委托编号：" + no);
        }
    }

    /** 12376, 1026 = 7: the agreements of sign type 6002 or, blank, the quick-withdrawal agreement; 2 signs that. */
    private void agreements(TradeBook.Customer c, String[] a, String mode, Map<String, String> in, TradeStubServer.Reply r) {
        String type = in.getOrDefault("6002", "");
        if ("2".equals(mode)) {
            a[8] = "1";
            r.put("1208", "快速取款协议签署成功");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (String[] e : book.section("cashbao.esign")) {
            if (e[0].equals(c.custNo) && e[1].equals(type.isEmpty() ? "Q" : type)) {
                list.append(list.length() > 0 ? "\u0002" : "").append(type.isEmpty() ? e[2]
                        : String.join("\u0002", e[2], e[3], e[4], e[5]));
            }
        }
        Map<String, String> row = r.row();
        row.put("1867", list.toString());
        row.put("1090", a[1]);
        row.put("1115", productName(a[1]));
        row.put("1864", a[7]);
        row.put("1865", "请阅读并签署快速取款协议");
        row.put("1800", c.custNo + "-" + a[7]);
        row.put("1819", "1");
        row.put("1021", "0");
    }

    /** The customer's cash bao agreement of sign type and code; null when none (or before login). */
    private String[] esign(TradeBook.Customer c, String type, String code) {
        for (String[] e : book.section("cashbao.esign")) {
            if (c != null && e[0].equals(c.custNo) && e[1].equals(type) && e[5].equals(code)) {
                return e;
            }
        }
        return null;
    }

    private void signOne(TradeBook.Customer c, String type, Map<String, String> in, TradeStubServer.Reply r) {
        String[] e = esign(c, type, in.get("1868"));
        if (!c.fundAccount.equals(in.get("1800"))) {
            r.fail("-1", "资金账号不符");
        } else {
            e[6] = "1";
            r.row().put("1208", "《" + e[2] + "》签署成功");
        }
    }
}

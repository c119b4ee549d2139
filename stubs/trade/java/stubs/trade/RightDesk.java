package stubs.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's trade rights and investor protection, from the data file's right.kind and
 * right.open lines. Chosen here (no code names them): 12376 with 1026 = 9 lists the customer's
 * rights (6002 one right's code, blank all): 1862 the right, 1863 open (1/0), 1864 its protocol,
 * 1867 its agreement "title\u0002code\u00020\u0002", 1800, 1021 market and 1019 the customer's
 * account there; 12596 takes an investor-protection complaint (1208 its text) and answers its serial
 * no. The app names 12378 (an agreement's text by protocol 1864) and 12380 (signing it, which opens
 * the right). Also chosen: 12376 with 1026 = 10 lists, in the same fields, the agreements of the sign.kind
 * lines of kind 6002 (0 定增签名回单, 1 协议签署, 2 小微融), signed when the customer has a sign.done line of
 * the kind (12380 adds one; a signed 小微融 one counts in 12764's state, RiskDesk).
 */
final class RightDesk {
    private final TradeBook book;
    /** Complaints taken: custNo, serial no., text. */
    final List<String[]> complaints = new ArrayList<>();

    RightDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when it is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] right = null;
        // rights (right.kind, opened: right.open) or, 1026 = 10 or a protocol of theirs, the agreements (sign.kind, sign.done)
        boolean signing = "10".equals(in.get("1026"));
        for (String[] k : book.section("right.kind")) {
            if (k[2].equals(in.get("1864"))) {
                right = k;
            }
        }
        for (String[] k : book.section("sign.kind")) {
            if (k[2].equals(in.get("1864"))) {
                right = k;
                signing = true;
            }
        }
        String kinds = signing ? "sign.kind" : "right.kind";
        String opened = signing ? "sign.done" : "right.open";
        if (!("12376".equals(fid) && ("9".equals(in.get("1026")) || signing) || "12596".equals(fid)
                || ("12378".equals(fid) || "12380".equals(fid)) && right != null)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "12376":
                for (String[] k : book.section(kinds)) {
                    if (in.getOrDefault("6002", "").isEmpty() || k[0].equals(in.get("6002"))) {
                        Map<String, String> row = r.row();
                        row.put("1862", k[1]);
                        row.put("1863", isOpen(book, c, k[0], opened) ? "1" : "0");
                        row.put("1864", k[2]);
                        row.put("1867", k[3] + "\u0002" + k[4] + "\u00020\u0002");
                        row.put("1800", c.custNo + "-" + k[2]);
                        row.put("1021", k[6]);
                        String[] account = TradeBook.first(c.accounts, k[6]);
                        row.put("1019", account == null ? "" : account[1]);
                    }
                }
                return true;
            case "12378":
                r.row().put("1208", right[5]);
                return true;
            case "12380":
                if (isOpen(book, c, right[0], opened)) {
                    r.fail("-1", right[1] + (signing ? "已签署，无需重复签署" : "已开通，无需重复开通"));
                } else {
                    book.sections.computeIfAbsent(opened, x -> new ArrayList<>()).add(new String[]{c.custNo, right[0]});
                    r.row().put("1208", right[1] + (signing ? "签署成功" : "开通成功"));
                }
                return true;
            default:
                if (in.getOrDefault("1208", "").isEmpty()) {
                    r.fail("-1", "请填写投诉或建议内容");
                } else {
                    String no = "TS" + (101 + complaints.size());
                    complaints.add(new String[]{c.custNo, no, in.get("1208")});
                    r.row().put("1208", "已受理，编号" + no + "，投资者保护专员将尽快与您联系");
                }
                return true;
        }
    }

    /** Whether customer c has the right (or agreement kind) of code, by the lines of section opened. */
    static boolean isOpen(TradeBook book, TradeBook.Customer c, String code, String opened) {
        List<String[]> open = book.section(opened);
        for (String[] o : open) {
            if (o[0].equals(c.custNo) && o[1].equals(code)) {
                return true;
            }
        }
        return false;
    }
}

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
 * the agreement's protocol (12380 adds one; a signed 小微融 one counts in 12764's state, RiskDesk). Named by
 * the app: 12376 with 1026 = 6, the OTC account's agreement (otc.kind lines), whose 1863 is the OTC state
 * TradeMenuGpNew reads (1 with an otc.account line, which signing it adds); 资金分配承诺书 asks it (str1026 6)
 * and so does the OTC page, whose extra id_type (1; no code names its field) carries 1026 = 6 (chosen).
 * Each list's opened lines are custNo|protocol: the state is the agreement's own.
 */
final class RightDesk {
    /** The lists: 1026 of 12376, the section of the agreements, that of those signed, what signing does. */
    private static final String[][] LISTS = {{"9", "right.kind", "right.open", "开通"},
            {"10", "sign.kind", "sign.done", "签署"}, {"6", "otc.kind", "otc.account", "签署"}};
    private final TradeBook book;
    /** Complaints taken: custNo, serial no., text. */
    final List<String[]> complaints = new ArrayList<>();

    RightDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when it is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] right = null;
        String[] list = null;
        // the list of 12376's 1026, or of the agreement of protocol 1864 (12378, 12380)
        for (String[] l : LISTS) {
            for (String[] k : book.section(l[1])) {
                if (k[2].equals(in.get("1864")) && !"12376".equals(fid)) {
                    right = k;
                    list = l;
                }
            }
            if (l[0].equals(in.get("1026")) && "12376".equals(fid)) {
                list = l;
            }
        }
        if (!("12596".equals(fid) || list != null && ("12376".equals(fid) || "12378".equals(fid) || "12380".equals(fid)))) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "12376":
                for (String[] k : book.section(list[1])) {
                    if (in.getOrDefault("6002", "").isEmpty() || k[0].equals(in.get("6002"))) {
                        Map<String, String> row = r.row();
                        row.put("1862", k[1]);
                        row.put("1863", isOpen(book, c, k[2], list[2]) ? "1" : "0");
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
                if (isOpen(book, c, right[2], list[2])) {
                    r.fail("-1", right[1] + "已" + list[3] + "，无需重复" + list[3]);
                } else {
                    book.sections.computeIfAbsent(list[2], x -> new ArrayList<>()).add(new String[]{c.custNo, right[2]});
                    r.row().put("1208", right[1] + list[3] + "成功");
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

    /** Whether customer c has signed an agreement of the sign.kind lines' kind (12764's 小微融 flag: 2). */
    static boolean signed(TradeBook book, TradeBook.Customer c, String kind) {
        for (String[] k : book.section("sign.kind")) {
            if (k[0].equals(kind) && isOpen(book, c, k[2], "sign.done")) {
                return true;
            }
        }
        return false;
    }

    /** Whether customer c has the right (or agreement) of protocol code, by the lines of section opened. */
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

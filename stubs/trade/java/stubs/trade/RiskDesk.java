package stubs.trade;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's customer-risk functions, from the data file's policy, risk, productrisk and
 * commitment lines and the calls before: the client security policy (40008) and the risk reports
 * and file digests the client sends back (40002, 40026); the risk questionnaire of the risk.question
 * lines (12278) and its answers, scored and recorded as the customer's level by the risk.level lines
 * (12280); the customer's risk level (12282); the
 * appropriateness check of a product type against it, or the record of an order's confirmed risk
 * warning (22010); and the commitment documents of a fund (12384, 12378) and their signing (12386,
 * which asks once more when the fund's risk is above the customer's level); and the customer's 小微融
 * (micro-loan) state (12764), from the xwr.status and xwr.level lines and the customer's assessment.
 */
final class RiskDesk {
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String LEVELS = "C1|C2|C3|C4|C5";

    private final TradeBook book;
    /** Risk behaviours the client reported (40002): account, key (7015), blocked (7012). */
    final List<String[]> reports = new ArrayList<>();
    private int serial = 1000;

    RiskDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        switch (fid) {
            case "40008": policy(r); return true;
            case "40002": report(in, r); return true;
            case "40026": digest(in, r); return true;
            default: break;
        }
        if (!java.util.Arrays.asList("12278", "12280", "12282", "22010", "12764").contains(fid) && !fid.startsWith("1238")) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "12278": questions(r); return true;
            case "12280": answers(c, in, r); return true;
            case "12282": riskLevel(c, r); return true;
            case "12764": xwrStatus(c, r); return true;
            case "22010": appropriateness(c, in, r); return true;
            case "12384": case "12378": document(c, in, r); return true;
            case "12386": sign(c, in, r); return true;
            default: return false;
        }
    }

    /** 40008: one row per policy: 7015 key, 7016 "seconds|message", 7046 type (2 report, 3 block). */
    private void policy(TradeStubServer.Reply r) {
        for (String[] p : book.policies) {
            Map<String, String> row = r.row();
            row.put("7015", p[0]);
            row.put("7016", p[1] + "|" + p[2]);
            row.put("7046", p[3]);
        }
    }

    private void report(Map<String, String> in, TradeStubServer.Reply r) {
        reports.add(new String[]{in.getOrDefault("7008", ""), in.getOrDefault("7015", ""), in.getOrDefault("7012", "")});
        r.put("1208", "已记录");
    }

    /** 40026: the file digests (one row each) are taken as they come. */
    private void digest(Map<String, String> in, TradeStubServer.Reply r) {
        r.put("1208", "已接收" + in.getOrDefault("21000", "0") + "个文件");
    }

    /** The customer's level (1-5) while the assessment holds; 0 without one or after its expiry. */
    private static int validLevel(TradeBook.Customer c) {
        String[] k = c.risk;
        if (k == null || LocalDate.parse(k[3], DAY).isBefore(LocalDate.now())) {
            return 0;
        }
        return Integer.parseInt(k[0]);
    }

    /** 12278: one row per question: 6229 no., 6230 text, 6231 the options "A.…|B.…" (without their scores). */
    private void questions(TradeStubServer.Reply r) {
        for (String[] q : book.section("risk.question")) {
            Map<String, String> row = r.row();
            row.put("6229", q[0]);
            row.put("6230", q[1]);
            StringBuilder options = new StringBuilder();
            for (String o : q[2].split(";")) {
                options.append(options.length() > 0 ? "|" : "").append(o, 0, o.lastIndexOf(':'));
            }
            row.put("6231", options.toString());
        }
    }

    /**
     * 12280: the answers 6232 ("no:letter,…") scored by the options they chose; refused while a question
     * is unanswered. The level is the last risk.level line the score reaches; it is recorded tested
     * today and valid for two years (term and kinds kept), and told in 1393 score, 1322 level, 1336 name, 1208.
     */
    private void answers(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        Map<String, String> chosen = new java.util.HashMap<>();
        for (String a : in.getOrDefault("6232", "").split(",")) {
            int colon = a.indexOf(':');
            if (colon > 0) {
                chosen.put(a.substring(0, colon).trim(), a.substring(colon + 1).trim());
            }
        }
        int score = 0;
        for (String[] q : book.section("risk.question")) {
            String option = null;
            for (String o : q[2].split(";")) {
                if (o.startsWith(chosen.get(q[0]) + ".")) {
                    option = o;
                }
            }
            if (option == null) {
                r.fail("-1", "请回答第" + q[0] + "题");
                return;
            }
            score += Integer.parseInt(option.substring(option.lastIndexOf(':') + 1));
        }
        String[] level = null;
        for (String[] l : book.section("risk.level")) {
            if (score >= Integer.parseInt(l[0])) {
                level = l;
            }
        }
        LocalDate today = LocalDate.now();
        String[] old = c.risk;
        c.risk = new String[]{level[1], level[2], today.format(DAY), today.plusYears(2).format(DAY),
                old == null ? "" : old[4], old == null ? "" : old[5]};
        Map<String, String> row = r.row();
        row.put("1393", String.valueOf(score));
        row.put("1322", level[1]);
        row.put("1336", level[2]);
        row.put("1208", "测评完成，您的得分为" + score + "分，风险等级为" + level[2] + "。");
    }

    /** 12282: 1580 level (0 = none valid), 1322 level, 1336 name, 1351 test date, 1337 expiry, 6079 term, 6080 kinds, 6228 levels. */
    private void riskLevel(TradeBook.Customer c, TradeStubServer.Reply r) {
        String[] k = c.risk;
        Map<String, String> row = r.row();
        row.put("1580", String.valueOf(validLevel(c)));
        row.put("6228", LEVELS);
        if (k == null) {
            row.put("1208", "您尚未进行风险测评");
            return;
        }
        row.put("1322", k[0]);
        row.put("1336", k[1]);
        row.put("1351", k[2]);
        row.put("1337", k[3]);
        row.put("6079", k[4]);
        row.put("6080", k[5]);
        row.put("1208", "风险等级由低到高为C1至C5，请选择与您的风险等级相匹配的产品。");
    }

    /**
     * 12764: the 小微融 state in 1739, one flag (1/0) each: signed, personal client, risk evaluated (a
     * valid assessment), risk qualified (its level at least xwr.level's) and credit authorized; the first,
     * second and last are the customer's xwr.status line (without one: a personal client, neither); signed
     * also once the customer has signed the 小微融 agreement (RightDesk's sign.kind 2).
     */
    private void xwrStatus(TradeBook.Customer c, TradeStubServer.Reply r) {
        String[] s = {c.custNo, "0", "1", "0"};
        for (String[] x : book.section("xwr.status")) {
            if (x[0].equals(c.custNo)) {
                s = x;
            }
        }
        int level = validLevel(c);
        boolean qualified = level > 0 && level >= Integer.parseInt(book.section("xwr.level").get(0)[0]);
        r.row().put("1739", (RightDesk.signed(book, c, "2") ? "1" : s[1]) + s[2] + (level > 0 ? "1" : "0") + (qualified ? "1" : "0") + s[3]);
    }

    /**
     * 22010. With 1864 (an order's risk warning the user confirmed): records it, 6225 = its serial.
     * Else the product is the fund of code 1036 when there is one, else the product type 1026:
     * refused without a valid assessment; 1396 = 1 and a warning in 1208 when the product's level
     * is above the customer's, 1396 = 0 when it suits.
     */
    private void appropriateness(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (in.containsKey("1864")) {
            r.put("6225", String.valueOf(++serial));
            r.put("1208", "风险确认已记录");
            return;
        }
        int level = validLevel(c);
        if (level == 0) {
            r.fail("-1", "您的风险测评已过期或尚未测评，请先完成风险测评");
            return;
        }
        String[] fund = book.fundProducts.get(in.getOrDefault("1036", ""));
        String[] product = fund != null ? new String[]{fund[4], fund[1]} : book.productRisks.get(in.getOrDefault("1026", ""));
        int need = product == null ? 1 : Integer.parseInt(product[0]);
        String name = product == null ? "该产品" : product[1];
        if (need > level) {
            r.put("1396", "1");
            r.put("1208", "您的风险等级为" + c.risk[1] + "，" + name + "的风险等级为R" + need
                    + "，高于您的风险承受能力。继续购买即表示您已知晓并自愿承担相应风险。");
        } else {
            r.put("1396", "0");
            r.put("1208", "您的风险等级为" + c.risk[1] + "，与" + name + "（R" + need + "）相匹配。");
        }
    }

    /** The customer's commitment of fund 1090 / company 1115 (12384, 12386) or of document 1868 (12378). */
    private static String[] commitment(TradeBook.Customer c, Map<String, String> in) {
        for (String[] m : c.commitments) {
            if (in.containsKey("1090") ? m[0].equals(in.get("1090")) && m[1].equals(in.getOrDefault("1115", ""))
                    : m[2].equals(in.getOrDefault("1868", ""))) {
                return m;
            }
        }
        return null;
    }

    /** 12384 / 12378: the document's text in 1208. */
    private void document(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] m = commitment(c, in);
        if (m == null) {
            r.fail("-1", "未找到相关协议");
            return;
        }
        r.row().put("1208", m[4]);
    }

    /**
     * 12386: signs the commitment. A fund whose risk level is above the customer's asks first
     * (1947 = the warning) and is signed when sent again with 1396 above 1.
     */
    private void sign(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] m = commitment(c, in);
        if (m == null) {
            r.fail("-1", "未找到相关协议");
            return;
        }
        if ("1".equals(m[6])) {
            r.row().put("1208", "该协议已签署");
            return;
        }
        int times;
        try {
            times = Integer.parseInt(in.getOrDefault("1396", "1").trim());
        } catch (NumberFormatException e) {
            times = 1;
        }
        if (Integer.parseInt(m[5]) > validLevel(c) && times < 2) {
            r.row().put("1947", m[3] + "的风险等级为R" + m[5] + "，高于您当前的风险承受能力，是否仍确认签署？");
            return;
        }
        m[6] = "1";
        r.row().put("1208", m[3] + "签署成功");
    }
}

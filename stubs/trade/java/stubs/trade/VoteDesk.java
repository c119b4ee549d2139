package stubs.trade;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's network voting (网络投票), from the data file's vote.meeting and vote.proposal lines and
 * the votes cast: the meetings of the stocks the customer holds (12820; 1026 the kind: 0 a shareholder
 * meeting, 1 an independent director's solicitation), a meeting's proposals with the customer's vote on
 * each (12822), and a vote on a proposal (12824; 1026: 1 同意, 2 反对, 3 弃权) with the shares held, the
 * last one counting. No code names these function numbers: they are chosen (the app's VoteListMenu sends them).
 */
final class VoteDesk {
    private static final Set<String> FUNCTIONS = Set.of("12820", "12822", "12824");

    private final TradeBook book;
    /** Votes cast, by "custNo meeting proposal": the choice. */
    private final Map<String, String> votes = new HashMap<>();
    private int serial = 700000;

    VoteDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!FUNCTIONS.contains(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        switch (fid) {
            case "12820": meetings(c, in, r); break;
            case "12822": proposals(c, in, r); break;
            default: vote(c, in, r); break;
        }
        return true;
    }

    /** 12820: meetings of kind 1026 on the stocks c holds: code 6021, stock, account, meeting 6022, last voting day 1038, shares 1040. */
    private void meetings(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] m : book.section("vote.meeting")) {
            String[] held = TradeDesk.holding(c, m[1]);
            if (held == null || !m[6].equals(in.getOrDefault("1026", "0"))) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("6021", m[0]);
            row.put("1036", m[1]);
            row.put("1037", m[2]);
            row.put("1021", m[3]);
            row.put("1019", TradeDesk.account(c, m[3]));
            row.put("6022", m[4]);
            row.put("1038", LocalDate.now().plusDays(Long.parseLong(m[5])).format(DateTimeFormatter.BASIC_ISO_DATE));
            row.put("1040", held[3]);
        }
    }

    /** 12822: the proposals of meeting 6021 (no. 6020, text 6022) with c's vote on each (1026, blank before one). */
    private void proposals(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String meeting = in.getOrDefault("6021", "");
        for (String[] p : book.section("vote.proposal")) {
            if (p[0].equals(meeting)) {
                Map<String, String> row = r.row();
                row.put("6020", p[1]);
                row.put("6022", p[2]);
                row.put("1026", votes.getOrDefault(c.custNo + " " + meeting + " " + p[1], ""));
            }
        }
    }

    /** 12824: c's vote 1026 on proposal 6020 of meeting 6021, with the meeting's stock held; the vote's no. 1042. */
    private void vote(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String meeting = in.getOrDefault("6021", "");
        String[] m = TradeBook.first(book.section("vote.meeting"), meeting);
        String proposal = meeting + "|" + in.getOrDefault("6020", "");
        boolean known = false;
        for (String[] p : book.section("vote.proposal")) {
            known |= proposal.equals(p[0] + "|" + p[1]);
        }
        if (m == null || TradeDesk.holding(c, m[1]) == null) {
            r.fail("-1", "您未持有该股票，不能参加本次投票");
        } else if (!known) {
            r.fail("-1", "议案不存在");
        } else if (!Set.of("1", "2", "3").contains(in.getOrDefault("1026", ""))) {
            r.fail("-1", "投票意见无效");
        } else {
            votes.put(c.custNo + " " + meeting + " " + in.get("6020"), in.get("1026"));
            r.row().put("1042", "V" + (++serial));
        }
    }
}

package stubs.trade;

import java.util.Map;

/**
 * The stand-in's post-login steps (22036), from the data file's loginstep lines: what a customer
 * is asked to read or confirm after a login, one row each with 1292 (title, text and flag joined by
 * \u0002), 1799 the step type and 6249 the extra flag; no rows when nothing is asked.
 */
final class LoginStepDesk {
    /** Answers fid for customer c (null before login); false when it is not 22036. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!"22036".equals(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        for (String[] s : c.loginSteps) {
            Map<String, String> row = r.row();
            row.put("1292", s[0] + "\u0002" + s[1] + "\u0002" + s[2]);
            row.put("1799", s[3]);
            row.put("6249", s[4]);
        }
        return true;
    }
}

package stubs.trade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's post-login steps (22036), from the data file's loginstep lines: what a customer
 * is asked to read or confirm after a login, one row each with 1292 (title, text and flag joined by
 * \u0002), 1799 the step type and 6249 the extra flag; no rows when nothing is asked.
 */
final class LoginStepDesk {
    /** Steps: custNo, title, text, flag, type, extra flag. */
    private final List<String[]> steps = new ArrayList<>();

    LoginStepDesk(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|", -1);
            if ("loginstep".equals(f[0])) {
                steps.add(java.util.Arrays.copyOfRange(f, 1, f.length));
            }
        }
    }

    /** Answers fid for customer c (null before login); false when it is not 22036. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!"22036".equals(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        for (String[] s : steps) {
            if (s[0].equals(c.custNo)) {
                Map<String, String> row = r.row();
                row.put("1292", s[1] + "\u0002" + s[2] + "\u0002" + s[3]);
                row.put("1799", s[4]);
                row.put("6249", s[5]);
            }
        }
        return true;
    }
}

package stubs.quote;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The self-stock news of the quote stand-in (3005), loaded from data/selfnews.txt (NEWS lines:
 * code|time|news type|id|source|title|url). The request is JSON
 * [{"data":{"begin":n,...,"codes":"A,B"},"header":{"service":100}}]; the reply is the news of
 * those codes, newest first, from item begin on (at most PAGE), as
 * [{"header":{"error","service","type":"0"},"data":[{stockcode, stockname, otime, type, id,
 * source, title, url, zf}]}], zf being the stock's change ("+1.23%") from its STOCK line; error
 * "1" when no code is asked.
 */
class SelfNewsBook {
    static final int PAGE = 20;

    private final List<String[]> news = new ArrayList<>();

    void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("NEWS ")) {
                news.add(line.substring(5).split("\\|", -1));
            }
        }
        news.sort((a, b) -> b[1].compareTo(a[1]));
    }

    String answer(String json, Map<String, QuoteServer.Stock> stocks) {
        String asked = field(json, "\"codes\":\"([^\"]*)\"", "");
        List<String> codes = Arrays.asList(asked.split(","));
        int begin = Integer.parseInt(field(json, "\"begin\":(\\d+)", "0"));
        String service = field(json, "\"service\":(\\d+)", "100");
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (String[] f : news) {
            if (!codes.contains(f[0]) || n++ < begin || n > begin + PAGE) {
                continue;
            }
            QuoteServer.Stock s = stocks.get(f[0]);
            items.append(items.length() == 0 ? "" : ",").append(String.format(
                    "{\"stockcode\":\"%s\",\"stockname\":\"%s\",\"otime\":\"%s\",\"type\":\"%s\",\"id\":\"%s\",\"source\":\"%s\",\"title\":\"%s\",\"url\":\"%s\",\"zf\":\"%s\"}",
                    f[0], s == null ? "" : s.name, f[1], f[2], f[3], f[4], f[5], f[6], s == null ? "--" : change(s)));
        }
        String error = asked.isEmpty() ? "1" : "0";
        return "[{\"header\":{\"error\":\"" + error + "\",\"service\":\"" + service + "\",\"type\":\"0\"},\"data\":[" + items + "]}]";
    }

    /** The change in percent against the previous close, two decimals, "+" when up. */
    static String change(QuoteServer.Stock s) {
        if (s.prevClose == 0 || s.latest == 0) {
            return "--";
        }
        return (s.latest > s.prevClose ? "+" : "") + String.format(java.util.Locale.ROOT, "%.2f%%", (s.latest - s.prevClose) * 100.0 / s.prevClose);
    }

    private static String field(String json, String regex, String none) {
        Matcher m = Pattern.compile(regex).matcher(json);
        return m.find() ? m.group(1) : none;
    }
}

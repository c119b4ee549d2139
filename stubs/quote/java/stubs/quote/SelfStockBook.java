package stubs.quote;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The self-stock lists of the quote stand-in, kept per user (the bound phone) and loaded from
 * data/selfstocks.txt ("SELF user|code,code,..."). Sub-request 110 of 3003 sends {"Uname",
 * "Stocks" (codes, comma separated)}; the list kept becomes the kept list followed by the sent
 * codes it lacked, and the reply is {"Code":0, "Msg", "Stocks", "Names"} with that list and the
 * names of its stocks ("" for a code the quote data does not know). An empty Uname gets Code -1.
 */
class SelfStockBook {
    private final Map<String, List<String>> lists = new LinkedHashMap<>();

    synchronized void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.startsWith("SELF ")) {
                continue;
            }
            String[] f = line.substring(5).split("\\|", -1);
            List<String> codes = new ArrayList<>();
            if (!f[1].isEmpty()) {
                codes.addAll(Arrays.asList(f[1].split(",")));
            }
            lists.put(f[0], codes);
        }
    }

    /** The reply JSON of a 110 union request; names gives a stock's name by code (or null). */
    synchronized String union(String json, Function<String, String> names) {
        String user = field(json, "Uname");
        if (user.isEmpty()) {
            return "{\"Code\":-1,\"Msg\":\"未登录\"}";
        }
        List<String> kept = lists.computeIfAbsent(user, k -> new ArrayList<>());
        for (String code : field(json, "Stocks").split(",")) {
            if (!code.isEmpty() && !kept.contains(code)) {
                kept.add(code);
            }
        }
        List<String> nameList = new ArrayList<>();
        for (String code : kept) {
            String name = names.apply(code);
            nameList.add(name == null ? "" : name);
        }
        return "{\"Code\":0,\"Msg\":\"\",\"Stocks\":\"" + String.join(",", kept) + "\",\"Names\":\""
                + String.join(",", nameList) + "\"}";
    }

    /** The string value of a key of a flat JSON object ("" when absent). */
    private static String field(String json, String key) {
        String marker = "\"" + key + "\"";
        int at = json.indexOf(marker);
        if (at < 0) {
            return "";
        }
        int start = json.indexOf('"', json.indexOf(':', at + marker.length()) + 1);
        int end = json.indexOf('"', start + 1);
        return start < 0 || end < 0 ? "" : json.substring(start + 1, end);
    }
}

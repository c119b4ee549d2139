package stubs.http;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The strategy servers (hosts 203.0.113.10 and 203.0.113.61 on port 9443, reached through the HTTP
 * stand-in as proxy), part of the HTTP stand-in. Every call carries its parameters (query or form) and
 * a "sign" header: the upper-case hex MD5 of "k:v," for each non-empty parameter in key order
 * (ignoring case) followed by "key:" and the sign key of stubs/http/strategy-key.txt; a wrong sign is
 * code 100001. saveTrace records the user's consent to an agreement, getTrace tells whether the user
 * has given it (and else the agreement's page, data/203.0.113.10/agreement.html); strategy-def/defs lists the
 * strategies of data/203.0.113.10/strategy-defs.json; appointment/exerecords lists the user's
 * execution records of data/203.0.113.61/exerecords.txt whose day lies in startDate..endDate;
 * msg/list (port 5111) gives the home page's pop-up messages of data/203.0.113.10/popups.txt meant
 * for everyone (a blank account) or for the userAcct asked.
 */
final class StrategyDesk {
    /** Consents recorded: "userAcct/agreementId". */
    static final Set<String> consents = ConcurrentHashMap.newKeySet();

    private StrategyDesk() {
    }

    static boolean serves(String host, String path) {
        return ("203.0.113.10".equals(host) && (path.equals("/v1/agreement-def/saveTrace") || path.equals("/v1/agreement-def/getTrace") || path.equals("/v1/strategy-def/defs") || path.equals("/v1/msg/list")))
                || ("203.0.113.61".equals(host) && path.equals("/v1/newstock/appointment/exerecords"));
    }

    static String answer(Path dataDir, String host, String path, String query, String sign) throws Exception {
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        StringBuilder signed = new StringBuilder();
        params.forEach((k, v) -> signed.append(v.isEmpty() ? "" : k + ":" + v + ","));
        signed.append("key:").append(new String(Files.readAllBytes(dataDir.getParent().resolve("strategy-key.txt")), StandardCharsets.UTF_8).trim());
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02X", b));
        }
        if (!expected.toString().equals(sign)) {
            return "{\"code\":\"100001\"}";
        }
        if (path.endsWith("saveTrace")) {
            consents.add(params.get("userAcct") + "/" + params.get("agreementId"));
            return "{\"code\":\"0\",\"result\":true}";
        }
        if (path.endsWith("getTrace")) {
            boolean consented = consents.contains(params.get("userAcct") + "/" + params.get("agreementId"));
            return "{\"code\":\"0\",\"result\":{\"sign\":" + consented + ",\"link\":\"https://" + host + ":9443/agreement.html\"}}";
        }
        if (path.endsWith("defs")) {
            return "{\"code\":\"0\",\"result\":" + new String(Files.readAllBytes(dataDir.resolve(host).resolve("strategy-defs.json")), StandardCharsets.UTF_8).trim() + "}";
        }
        StringBuilder rows = new StringBuilder();
        if (path.endsWith("msg/list")) {
            for (String line : Files.readAllLines(dataDir.resolve(host).resolve("popups.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|", 2);
                if (!line.startsWith("#") && f.length == 2 && (f[0].isEmpty() || f[0].equals(params.get("userAcct")))) {
                    rows.append(rows.length() == 0 ? "" : ",").append(f[1]);
                }
            }
            return "{\"code\":\"0\",\"result\":[" + rows + "]}";
        }
        LocalDate from = LocalDate.parse(params.get("startDate"));
        LocalDate to = LocalDate.parse(params.get("endDate"));
        for (String line : Files.readAllLines(dataDir.resolve(host).resolve("exerecords.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || f.length < 9 || !f[0].equals(params.get("userAcct"))) {
                continue;
            }
            // the day is kept as days before today, so the records stay recent
            LocalDate day = LocalDate.now().minusDays(Long.parseLong(f[1]));
            if (day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            rows.append(rows.length() == 0 ? "" : ",").append(String.format(
                    "{\"userAcct\":\"%s\",\"applyTime\":\"%s\",\"applyTimeFrame\":\"%s\",\"price\":\"%s\",\"quantity\":\"%s\",\"stockCode\":\"%s\",\"stockName\":\"%s\",\"title\":\"%s\",\"triggerStatus\":\"%s\"}",
                    f[0], day, f[2], f[3], f[4], f[5], f[6], f[7], f[8]));
        }
        return "{\"code\":\"0\",\"result\":[" + rows + "]}";
    }
}

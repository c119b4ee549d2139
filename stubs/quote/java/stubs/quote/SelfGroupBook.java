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

/**
 * The self-stock groups of the quote stand-in (3003 sub-requests), kept per user name and loaded
 * from data/selfgroups.txt. Each request is a flat JSON object (Uname, GrpID, GrpVer, GrpName,
 * NewGrpName, Action, Stocks); each reply a JSON object with Code and Msg:
 *   201 list    Groups [[GrpID, id, name, order] ...] in order
 *   202 add     GrpID, GrpVer; Code 3 for an empty or over-long name, 4 for a name in use
 *   203 delete  Code -1 for an unknown group
 *   204 rename  Code 3 / 4 as for add, -1 for an unknown group
 *   206 stocks  Action 0 puts the codes at the head, 1 removes them, 2 replaces the list; the
 *               version goes up; Code 6 when the group would hold more than 100 codes
 *   207 detail  Stocks; Code 1 when the group is empty
 *   110 self-stock sync of the cloud self-stock list (the user's first group, made when missing):
 *               Action 0 download, 1 upload (Stocks replace the list), 2 merge (the cloud codes,
 *               then the local ones it lacks, at most 100); the reply's Stocks is the list after
 */
class SelfGroupBook {
    static final int MAX_STOCKS = 100;
    static final int MAX_NAME = 16;

    static class Group {
        long grpId;
        int id;
        String name;
        int order;
        long version;
        List<String> codes = new ArrayList<>();
    }

    private final Map<String, List<Group>> users = new LinkedHashMap<>();

    void load(Path file) throws IOException {
        if (!Files.exists(file)) {
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.startsWith("GROUP ")) {
                continue;
            }
            String[] f = line.substring(6).split("\\|", -1);
            Group g = new Group();
            g.grpId = Long.parseLong(f[1]);
            g.id = Integer.parseInt(f[2]);
            g.name = f[3];
            g.order = Integer.parseInt(f[4]);
            g.version = Long.parseLong(f[5]);
            if (!f[6].isEmpty()) {
                g.codes.addAll(Arrays.asList(f[6].split(",")));
            }
            users.computeIfAbsent(f[0], k -> new ArrayList<>()).add(g);
        }
    }

    synchronized String answer(int action, String json) {
        Map<String, Object> req = parse(json);
        List<Group> groups = users.computeIfAbsent(String.valueOf(req.get("Uname")), k -> new ArrayList<>());
        Group group = find(groups, req.get("GrpID"));
        switch (action) {
            case 110: {
                Group cloud = null;
                for (Group g : groups) {
                    if (cloud == null || g.order < cloud.order) {
                        cloud = g;
                    }
                }
                if (cloud == null) {
                    cloud = new Group();
                    cloud.grpId = System.currentTimeMillis();
                    cloud.id = 1;
                    cloud.name = "自选股";
                    groups.add(cloud);
                }
                @SuppressWarnings("unchecked")
                List<String> local = (List<String>) req.getOrDefault("Stocks", new ArrayList<String>());
                int how = ((Number) req.getOrDefault("Action", 0)).intValue();
                if (how == 1) {
                    cloud.codes = new ArrayList<>(local);
                    cloud.version++;
                } else if (how == 2) {
                    for (String code : local) {
                        if (!cloud.codes.contains(code) && cloud.codes.size() < MAX_STOCKS) {
                            cloud.codes.add(code);
                        }
                    }
                    cloud.version++;
                }
                StringBuilder list = new StringBuilder();
                for (String code : cloud.codes) {
                    list.append(list.length() > 0 ? "," : "").append(quote(code));
                }
                return "{\"Code\":0,\"Msg\":\"\",\"Stocks\":[" + list + "]}";
            }
            case 201: {
                StringBuilder list = new StringBuilder();
                for (Group g : groups) {
                    list.append(list.length() > 0 ? "," : "").append("[").append(g.grpId).append(",").append(g.id)
                            .append(",").append(quote(g.name)).append(",").append(g.order).append("]");
                }
                return "{\"Code\":0,\"Msg\":\"\",\"Groups\":[" + list + "]}";
            }
            case 202: {
                String name = String.valueOf(req.get("GrpName"));
                int bad = checkName(groups, name);
                if (bad != 0) {
                    return reply(bad, "分组名称不可用");
                }
                Group g = new Group();
                g.grpId = System.currentTimeMillis();
                for (Group other : groups) {
                    g.grpId = Math.max(g.grpId, other.grpId + 1);
                    g.id = Math.max(g.id, other.id);
                    g.order = Math.max(g.order, other.order + 1);
                }
                g.id++;
                g.name = name;
                g.version = 1;
                groups.add(g);
                return "{\"Code\":0,\"Msg\":\"\",\"GrpID\":" + g.grpId + ",\"GrpVer\":" + g.version + "}";
            }
            case 203:
                if (group == null) {
                    return reply(-1, "分组不存在");
                }
                groups.remove(group);
                return reply(0, "删除成功");
            case 204: {
                if (group == null) {
                    return reply(-1, "分组不存在");
                }
                String name = String.valueOf(req.get("NewGrpName"));
                int bad = checkName(groups, name);
                if (bad != 0) {
                    return reply(bad, "分组名称不可用");
                }
                group.name = name;
                return reply(0, "修改成功");
            }
            case 206: {
                if (group == null) {
                    return reply(-1, "分组不存在");
                }
                @SuppressWarnings("unchecked")
                List<String> stocks = (List<String>) req.getOrDefault("Stocks", new ArrayList<String>());
                List<String> codes = new ArrayList<>(group.codes);
                int how = ((Number) req.getOrDefault("Action", 2)).intValue();
                if (how == 0) {
                    codes.removeAll(stocks);
                    codes.addAll(0, stocks);
                } else if (how == 1) {
                    codes.removeAll(stocks);
                } else {
                    codes = new ArrayList<>(stocks);
                }
                if (codes.size() > MAX_STOCKS) {
                    return reply(6, "分组已满");
                }
                group.codes = codes;
                group.version++;
                return "{\"Code\":0,\"Msg\":\"\",\"GrpID\":" + group.grpId + ",\"GrpVer\":" + group.version + "}";
            }
            case 207: {
                if (group == null || group.codes.isEmpty()) {
                    return reply(1, "");
                }
                StringBuilder list = new StringBuilder();
                for (String code : group.codes) {
                    list.append(list.length() > 0 ? "," : "").append(quote(code));
                }
                return "{\"Code\":0,\"Msg\":\"\",\"GrpVer\":" + group.version + ",\"Stocks\":[" + list + "]}";
            }
            default:
                return reply(-1, "未知请求");
        }
    }

    private static int checkName(List<Group> groups, String name) {
        if (name.trim().isEmpty() || name.length() > MAX_NAME) {
            return 3;
        }
        for (Group g : groups) {
            if (g.name.equals(name)) {
                return 4;
            }
        }
        return 0;
    }

    private static Group find(List<Group> groups, Object grpId) {
        if (grpId == null) {
            return null;
        }
        for (Group g : groups) {
            if (String.valueOf(g.grpId).equals(String.valueOf(grpId))) {
                return g;
            }
        }
        return null;
    }

    private static String reply(int code, String msg) {
        return "{\"Code\":" + code + ",\"Msg\":" + quote(msg) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A flat JSON object: string, whole-number and string-array values. */
    static Map<String, Object> parse(String json) {
        Map<String, Object> map = new LinkedHashMap<>();
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            skip(json, pos);
            if (pos[0] >= json.length() || json.charAt(pos[0]) == '}') {
                return map;
            }
            String key = string(json, pos);
            skip(json, pos);
            pos[0]++; // ':'
            skip(json, pos);
            char c = json.charAt(pos[0]);
            if (c == '"') {
                map.put(key, string(json, pos));
            } else if (c == '[') {
                pos[0]++;
                List<String> items = new ArrayList<>();
                skip(json, pos);
                while (json.charAt(pos[0]) != ']') {
                    items.add(string(json, pos));
                    skip(json, pos);
                    if (json.charAt(pos[0]) == ',') {
                        pos[0]++;
                        skip(json, pos);
                    }
                }
                pos[0]++;
                map.put(key, items);
            } else {
                int start = pos[0];
                while (pos[0] < json.length() && "-0123456789".indexOf(json.charAt(pos[0])) >= 0) {
                    pos[0]++;
                }
                map.put(key, Long.parseLong(json.substring(start, pos[0])));
            }
            skip(json, pos);
            if (pos[0] < json.length() && json.charAt(pos[0]) == ',') {
                pos[0]++;
            }
        }
    }

    private static void skip(String json, int[] pos) {
        while (pos[0] < json.length() && Character.isWhitespace(json.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String string(String json, int[] pos) {
        StringBuilder sb = new StringBuilder();
        pos[0]++; // opening quote
        while (json.charAt(pos[0]) != '"') {
            char c = json.charAt(pos[0]++);
            if (c == '\\') {
                c = json.charAt(pos[0]++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(pos[0], pos[0] + 4), 16);
                    pos[0] += 4;
                }
            }
            sb.append(c);
        }
        pos[0]++;
        return sb.toString();
    }
}

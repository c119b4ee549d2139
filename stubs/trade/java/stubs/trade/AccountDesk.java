package stubs.trade;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's account settings, from the customers' passwords and the calls before: a password
 * change (13010: 1026 the type, 0 trade, 1 fund, 2 authentication, 3 communication password; 9031
 * the current one, 9035 the new one; the trade password is the one the next login (13002) takes,
 * the fund password the one the bank transfers check), and the designated trading (指定交易) of a
 * Shanghai shareholder account of the customer (1021 = 1, 1019): 13012 its state (1863 1 designated,
 * 0 not), 13014 designating it (once). No code of the app names these functions: 13010, 13012 and
 * 13014 are chosen, as are the fields 9035 and 1863 in them.
 */
final class AccountDesk {
    /** The Shanghai accounts designated since the start. */
    private final Set<String> designated = ConcurrentHashMap.newKeySet();

    /** Answers fid, one of these, for customer c (null before login). */
    void call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
        } else if ("13010".equals(fid)) {
            changePassword(c, in, r);
        } else if (!isShanghaiAccount(c, in)) {
            r.fail("-1", "股东账户不存在");
        } else if ("13012".equals(fid)) {
            r.row().put("1863", designated.contains(in.get("1019")) ? "1" : "0");
        } else if (!designated.add(in.get("1019"))) {
            r.fail("-1", "该账户已指定交易");
        } else {
            r.put("1208", "指定交易申报成功");
        }
    }

    private static void changePassword(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String type = in.getOrDefault("1026", "");
        String current = "0".equals(type) ? c.password : c.passwords.get(type);
        String next = in.getOrDefault("9035", "");
        if (current == null) {
            r.fail("-1", "密码类型不正确");
        } else if (!current.equals(in.get("9031"))) {
            r.fail("-1", "原密码错误");
        } else if (next.isEmpty()) {
            r.fail("-1", "新密码不能为空");
        } else {
            if ("0".equals(type)) {
                c.password = next;
            } else {
                c.passwords.put(type, next);
            }
            r.put("1208", "密码修改成功");
        }
    }

    private static boolean isShanghaiAccount(TradeBook.Customer c, Map<String, String> in) {
        for (String[] a : c.accounts) {
            if ("1".equals(a[0]) && "1".equals(in.get("1021")) && a[1].equals(in.get("1019"))) {
                return true;
            }
        }
        return false;
    }
}

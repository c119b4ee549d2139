package stubs.trade;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The stand-in's small trade menus: the agreed-repurchase queries (12388 underlying securities, 12390
 * varieties, 12394 contracts to repurchase, 12396 repurchased, 12398 extended, 12400 settled off the
 * exchange), from the data file's stocks, varieties and the customer's contracts; the function e-signing
 * list (12382, the customer's agreements) and the e-contracts (12436 in force, 12438 all, 12440 those
 * that may be cancelled); the robot IPO orders of a date range (18006, a page of them; refused with the
 * robot's risk agreement, the robot.agreement line, to a customer who has not agreed to it) and their
 * cancelling (18008, while they wait); the consent to that agreement (18012, a number chosen here: no
 * code names it), kept with the robot.agreed lines' customers.
 */
final class MenuDesk {
    private final TradeBook book;
    private final java.util.Set<String> robotAgreed = new java.util.HashSet<>();

    MenuDesk(TradeBook book) {
        this.book = book;
        for (String[] a : book.section("robot.agreed")) {
            robotAgreed.add(a[0]);
        }
    }

    void call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        switch (fid) {
            case "12388":
                for (String[] s : book.stocks.values()) {
                    Map<String, String> row = r.row();
                    row.put("1036", s[0]);
                    row.put("1037", s[1]);
                    row.put("1021", s[2]);
                }
                break;
            case "12390":
                for (String[] v : book.varieties) {
                    Map<String, String> row = r.row();
                    row.put("1036", v[0]);
                    row.put("1037", v[1]);
                    row.put("1686", v[2]);
                    row.put("1683", v[3]);
                }
                break;
            case "12394": case "12396": case "12398": case "12400":
                contracts(c, String.valueOf((Integer.parseInt(fid) - 12394) / 2), r);
                break;
            case "12382":
                for (String[] a : c.agreements) {
                    Map<String, String> row = r.row();
                    row.put("1862", a[7].split(",")[0]);
                    row.put("1863", "1".equals(a[0]) ? "已签署" : "未签署");
                    row.put("1864", a[5]);
                }
                break;
            case "12436": case "12438": case "12440":
                for (String[] k : c.eContracts) {
                    if ("12436".equals(fid) && !"1".equals(k[2]) || "12440".equals(fid) && !("1".equals(k[2]) && "1".equals(k[4]))) {
                        continue;
                    }
                    Map<String, String> row = r.row();
                    row.put("1800", k[0]);
                    row.put("1862", k[1]);
                    row.put("1863", "1".equals(k[2]) ? "已签署" : "已撤销");
                    row.put("1022", LocalDate.now().minusDays(Long.parseLong(k[3])).format(DateTimeFormatter.BASIC_ISO_DATE));
                }
                break;
            case "18006":
                if (robotAgreed.contains(c.custNo)) {
                    robotOrders(c, in, r);
                } else {
                    r.fail("-1", book.section("robot.agreement").get(0)[0]);
                }
                break;
            case "18012": robotAgreed.add(c.custNo); r.row().put("1208", "签署成功"); break;
            case "18008": cancelRobotOrder(c, in, r); break;
            default: break;
        }
    }

    private static final String[] ROBOT_STATES = {"待申购", "已申购", "已撤销"};

    /** 18006: the robot orders placed on the dates 1022..1023, from row 1206, 1277 rows; 1289 all of them. */
    private static void robotOrders(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        java.util.List<Map<String, String>> all = new java.util.ArrayList<>();
        for (String[] o : c.robotOrders) {
            String day = LocalDate.now().minusDays(Long.parseLong(o[3])).format(DateTimeFormatter.BASIC_ISO_DATE);
            if (day.compareTo(in.getOrDefault("1022", day)) < 0 || day.compareTo(in.getOrDefault("1023", day)) > 0) {
                continue;
            }
            Map<String, String> row = new java.util.LinkedHashMap<>();
            row.put("1800", o[0]);
            row.put("1036", o[1]);
            row.put("1037", o[2]);
            row.put("1038", day);
            row.put("6106", day);
            row.put("6107", "09:30:00");
            row.put("1043", ROBOT_STATES[Integer.parseInt(o[4])]);
            all.add(row);
        }
        r.put("1289", String.valueOf(all.size()));
        int from = Math.min(BankDesk.amount(in.get("1206")).intValue(), all.size());
        int count = BankDesk.amount(in.get("1277")).intValue();
        r.rows.addAll(all.subList(from, count > 0 ? Math.min(all.size(), from + count) : all.size()));
    }

    /** 18008: cancels the robot order 1800 while it waits. */
    private static void cancelRobotOrder(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] o : c.robotOrders) {
            if (o[0].equals(in.get("1800"))) {
                if (!"0".equals(o[4])) {
                    r.fail("-1", "该委托" + ROBOT_STATES[Integer.parseInt(o[4])] + "，不能撤销");
                } else {
                    o[4] = "2";
                    r.row().put("1208", "撤销成功");
                }
                return;
            }
        }
        r.fail("-1", "委托不存在");
    }

    /** The customer's agreed-repurchase contracts in a state: 0 to repurchase, 1 repurchased, 2 extended, 3 settled. */
    private static void contracts(TradeBook.Customer c, String state, TradeStubServer.Reply r) {
        DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;
        for (String[] k : c.repurchases) {
            if (!k[7].equals(state)) {
                continue;
            }
            LocalDate start = LocalDate.now().minusDays(Long.parseLong(k[5]));
            Map<String, String> row = r.row();
            row.put("1800", k[0]);
            row.put("1036", k[1]);
            row.put("1037", k[2]);
            row.put("1040", k[3]);
            row.put("1192", k[4]);
            row.put("1022", start.format(day));
            row.put("1023", start.plusDays(Long.parseLong(k[6])).format(day));
        }
    }
}

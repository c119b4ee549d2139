package stubs.trade;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The stand-in's small trade menus: the agreed-repurchase queries (12388 underlying securities, 12390
 * varieties, 12394 contracts to repurchase, 12396 repurchased, 12398 extended, 12400 settled off the
 * exchange), from the data file's stocks, varieties and the customer's contracts; the function e-signing
 * list (12382, the customer's agreements) and the e-contracts (12436 in force, 12438 all, 12440 those
 * that may be cancelled).
 */
final class MenuDesk {
    private final TradeBook book;

    MenuDesk(TradeBook book) {
        this.book = book;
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
                for (String[] k : c.contracts) {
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
            default: break;
        }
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

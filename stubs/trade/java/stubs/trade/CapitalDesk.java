package stubs.trade;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's capital analysis (资金分析: the app's CaptialAnalMainFragment, its asset trend and asset flow), from
 * the customer's records: the CNY cash, the holdings, the deals (deal lines and filled orders) and the bank transfers
 * (transfer lines and those made since the start). The assets of a day are its cash and holdings at the day's end:
 * today's as they stand, an earlier day's with every later deal and transfer undone; a stock counts at its last price
 * today, on an earlier day at its last deal up to that day, else at its first deal after it.
 * 12470: each day from 1022 to 1023 (today at the latest): 1038 the date, 1087 the total assets, 1065 the stock value,
 * 1064 the day's profit (the change of the assets less the day's transfers in and out).
 * 12472: the period 1022..1023: 9036 the assets at its start (the end of the day before), 9037 transferred in, 9038
 * transferred out, 9039 the net inflow, 1064 the profit (the change of the assets less the net inflow), 1087 the
 * assets at its end.
 * No code of the app names these functions: 12470 and 12472 are chosen, as are the fields 9036-9039.
 */
final class CapitalDesk {
    private static final Set<String> FUNCTIONS = Set.of("12470", "12472");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!FUNCTIONS.contains(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
            return true;
        }
        LocalDate today = LocalDate.now();
        LocalDate from = LocalDate.parse(in.getOrDefault("1022", today.format(DAY)), DAY);
        LocalDate to = LocalDate.parse(in.getOrDefault("1023", today.format(DAY)), DAY);
        to = to.isAfter(today) ? today : to;
        List<String[]> deals = TradeBook.deals(c);
        BigDecimal before = assets(c, deals, from.minusDays(1))[0];
        if ("12472".equals(fid)) {
            BigDecimal end = assets(c, deals, to)[0];
            BigDecimal transferredIn = transferred(c, from, to, "银行转证券");
            BigDecimal transferredOut = transferred(c, from, to, "证券转银行");
            BigDecimal net = transferredIn.subtract(transferredOut);
            Map<String, String> row = r.row();
            row.put("9036", TradeDesk.money(before));
            row.put("9037", TradeDesk.money(transferredIn));
            row.put("9038", TradeDesk.money(transferredOut));
            row.put("9039", TradeDesk.money(net));
            row.put("1064", TradeDesk.money(end.subtract(before).subtract(net)));
            row.put("1087", TradeDesk.money(end));
            return true;
        }
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            BigDecimal[] assets = assets(c, deals, day);
            BigDecimal net = transferred(c, day, day, "银行转证券").subtract(transferred(c, day, day, "证券转银行"));
            Map<String, String> row = r.row();
            row.put("1038", day.format(DAY));
            row.put("1087", TradeDesk.money(assets[0]));
            row.put("1065", TradeDesk.money(assets[1]));
            row.put("1064", TradeDesk.money(assets[0].subtract(before).subtract(net)));
            before = assets[0];
        }
        r.put("1289", String.valueOf(r.rows.size()));
        return true;
    }

    /** The total assets and the stock value at the end of day: the cash and holdings of now less what came after. */
    private static BigDecimal[] assets(TradeBook.Customer c, List<String[]> deals, LocalDate day) {
        String date = day.format(DAY);
        String[] fund = TradeBook.first(c.funds, "0");
        BigDecimal cash = fund == null ? BigDecimal.ZERO : new BigDecimal(fund[1]);
        Map<String, Long> shares = new LinkedHashMap<>();
        for (String[] h : c.holdings) {
            shares.merge(h[1], Long.parseLong(h[3]), Long::sum);
        }
        for (String[] d : deals) {
            if (d[0].compareTo(date) > 0) {
                long quantity = Long.parseLong(d[4]);
                BigDecimal amount = new BigDecimal(d[5]).multiply(BigDecimal.valueOf(quantity));
                boolean buy = "0".equals(d[3]);
                shares.merge(d[1], buy ? -quantity : quantity, Long::sum);
                cash = buy ? cash.add(amount) : cash.subtract(amount);
            }
        }
        cash = cash.subtract(transferred(c, day.plusDays(1), LocalDate.now(), "银行转证券"))
                .add(transferred(c, day.plusDays(1), LocalDate.now(), "证券转银行"));
        BigDecimal value = BigDecimal.ZERO;
        for (Map.Entry<String, Long> s : shares.entrySet()) {
            if (s.getValue() != 0) {
                value = value.add(price(c, deals, s.getKey(), date).multiply(BigDecimal.valueOf(s.getValue())));
            }
        }
        return new BigDecimal[]{cash.add(value), value};
    }

    /** The price of code on date: today its last price, before its last deal up to date, else its first deal after. */
    private static BigDecimal price(TradeBook.Customer c, List<String[]> deals, String code, String date) {
        String[] held = TradeDesk.holding(c, code);
        if (held != null && date.compareTo(LocalDate.now().format(DAY)) >= 0) {
            return new BigDecimal(held[5]);
        }
        String last = null;
        String later = null;
        for (String[] d : deals) {
            if (d[1].equals(code) && d[0].compareTo(date) <= 0) {
                last = d[5];
            } else if (d[1].equals(code) && later == null) {
                later = d[5];
            }
        }
        return new BigDecimal(last != null ? last : later != null ? later : held[5]);
    }

    /** The CNY transfers of direction (the transfer list's 1193 text) dated from..to. */
    private static BigDecimal transferred(TradeBook.Customer c, LocalDate from, LocalDate to, String direction) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] t : c.transfers) {
            if (t[2].equals(direction) && "0".equals(t[5]) && t[0].compareTo(from.format(DAY)) >= 0
                    && t[0].compareTo(to.format(DAY)) <= 0) {
                sum = sum.add(new BigDecimal(t[6]));
            }
        }
        return sum;
    }
}

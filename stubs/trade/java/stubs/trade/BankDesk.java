package stubs.trade;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's bank transfers: a transfer between a tied bank and the fund account (11122), the
 * transfers of a date range (11124), and the merge of the sub fund accounts' cash into the main one
 * (12100), all from the customer's banks, funds and sub accounts.
 */
final class BankDesk {
    void call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        switch (fid) {
            case "11122": transfer(c, in, r); break;
            case "11124": transfers(c, in, r); break;
            case "12100": merge(c, in, r); break;
            default: break;
        }
    }

    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String[] fund(TradeBook.Customer c, String currency) {
        return TradeBook.first(c.funds, currency);
    }

    /**
     * 11122: 1193 0 bank → securities, 1 securities → bank; 1186 the bank, 1028 the currency, 1192 the
     * amount; 1189 the bank password and 1031 the fund password as the direction's password mode asks
     * (1 bank, 2 fund, 3 both, 0 none). It moves the amount between the bank balance and the cash.
     */
    private void transfer(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String[] bank = null;
        for (String[] b : c.banks) {
            if (b[0].equals(in.get("1186")) && b[2].equals(in.getOrDefault("1028", "0"))) {
                bank = b;
            }
        }
        if (bank == null) {
            r.fail("-1", "未找到该银行账户");
            return;
        }
        boolean out = "1".equals(in.get("1193"));
        String mode = out ? bank[7] : bank[6];
        BigDecimal amount = amount(in.get("1192"));
        String[] f = fund(c, bank[2]);
        BigDecimal cash = f == null ? BigDecimal.ZERO : new BigDecimal(f[1]).subtract(new BigDecimal(f[2]));
        if (("1".equals(mode) || "3".equals(mode)) && !bank[3].equals(in.get("1189"))) {
            r.fail("-1", "银行密码错误");
        } else if (("2".equals(mode) || "3".equals(mode)) && !c.passwords.get("1").equals(in.get("1031"))) {
            r.fail("-1", "资金密码错误");
        } else if (amount.signum() <= 0) {
            r.fail("-1", "转账金额必须大于0");
        } else if (f == null) {
            r.fail("-1", "无该币种资金账户");
        } else if (out && amount.compareTo(cash) > 0) {
            r.fail("-1", "可转资金不足，可转" + cash.toPlainString() + "元");
        } else if (!out && amount.compareTo(new BigDecimal(bank[4])) > 0) {
            r.fail("-1", "银行余额不足");
        } else {
            BigDecimal signed = out ? amount.negate() : amount;
            f[1] = new BigDecimal(f[1]).add(signed).toPlainString();
            bank[4] = new BigDecimal(bank[4]).subtract(signed).toPlainString();
            Date now = new Date();
            String no = "Z" + (300001 + c.transfers.size());
            c.transfers.add(new String[]{new SimpleDateFormat("yyyyMMdd", Locale.US).format(now),
                    new SimpleDateFormat("HHmmss", Locale.US).format(now), out ? "证券转银行" : "银行转证券",
                    bank[0], bank[1], bank[2], amount.toPlainString(), no});
            r.row().put("1208", "转账成功，流水号：" + no);
        }
    }

    /** 11124: the transfers with the bank 1186 and currency 1028 (when given) dated 1022..1023. */
    private void transfers(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String from = in.getOrDefault("1022", ""), to = in.getOrDefault("1023", "");
        for (String[] t : c.transfers) {
            if (!in.getOrDefault("1186", t[3]).equals(t[3]) || !in.getOrDefault("1028", t[5]).equals(t[5])
                    || !from.isEmpty() && t[0].compareTo(from) < 0 || !to.isEmpty() && t[0].compareTo(to) > 0) {
                continue;
            }
            Map<String, String> row = r.row();
            row.put("1038", t[0]);
            row.put("1039", t[1]);
            row.put("1193", t[2]);
            row.put("1186", t[3]);
            row.put("1187", t[4]);
            row.put("1028", t[5]);
            row.put("1192", t[6]);
            row.put("1042", t[7]);
            row.put("1043", "成功");
        }
        r.put("1289", String.valueOf(r.rows.size()));
    }

    /**
     * 12100: the cash of the sub fund accounts in currency 1028 goes into the main fund account 1406;
     * 1031 the fund password, checked when one is sent.
     */
    private void merge(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String currency = in.getOrDefault("1028", "0");
        String[] f = fund(c, currency);
        BigDecimal sum = BigDecimal.ZERO;
        for (String[] s : c.subAccounts) {
            if (s[1].equals(currency)) {
                sum = sum.add(new BigDecimal(s[2]));
            }
        }
        if (!c.fundAccount.equals(in.get("1406"))) {
            r.fail("-1", "归集账号不是主资金账户");
        } else if (!in.getOrDefault("1031", "").isEmpty() && !c.passwords.get("1").equals(in.get("1031"))) {
            r.fail("-1", "资金密码错误");
        } else if (f == null || sum.signum() <= 0) {
            r.fail("-1", "子账户无可归集资金");
        } else {
            for (String[] s : c.subAccounts) {
                if (s[1].equals(currency)) {
                    s[2] = "0.00";
                }
            }
            f[1] = new BigDecimal(f[1]).add(sum).toPlainString();
            r.row().put("1208", "资金归集成功，归集金额" + sum.toPlainString() + "元");
        }
    }
}

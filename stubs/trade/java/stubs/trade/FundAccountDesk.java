package stubs.trade;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The stand-in's fund-company accounts, from the data file's fundcompany and fundaccount lines:
 * the fund companies with the customer's account state at each (11924), the accounts opened
 * (11926, paged), and opening one (11922).
 */
final class FundAccountDesk {
    private final TradeBook book;

    FundAccountDesk(TradeBook book) {
        this.book = book;
    }

    /** Answers fid for customer c (null before login); false when fid is not one of these. */
    boolean call(String fid, TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        if (!"11924".equals(fid) && !"11926".equals(fid) && !"11922".equals(fid)) {
            return false;
        }
        if (c == null) {
            r.fail("-2", "会话已失效，请重新登录");
        } else if ("11924".equals(fid)) {
            companies(c, in, r);
        } else if ("11926".equals(fid)) {
            accounts(c, in, r);
        } else {
            open(c, in, r);
        }
        return true;
    }

    private static String[] account(TradeBook.Customer c, String company) {
        return TradeBook.first(c.fundAccounts, company);
    }

    /** 11924: 1115 code, 1089 name, 1944 0 no account yet / 1 opened; only the company 1115 names, if any; from 1206 (offset), at most 1277. */
    private void companies(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String only = in.getOrDefault("1115", "");
        for (String[] f : book.fundCompanies.values()) {
            if (only.isEmpty() || only.equals(f[0])) {
                Map<String, String> row = r.row();
                row.put("1115", f[0]);
                row.put("1089", f[1]);
                row.put("1944", account(c, f[0]) == null ? "0" : "1");
            }
        }
        TradeDesk.page(in, r);
    }

    /** 11926: rows from 1206 (offset), at most 1277: 1115, 1089, 1114 fund account, 1288 open date, 1043 state. */
    private void accounts(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        for (String[] a : c.fundAccounts) {
            Map<String, String> row = r.row();
            row.put("1115", a[0]);
            row.put("1089", book.fundCompanies.containsKey(a[0]) ? book.fundCompanies.get(a[0])[1] : "");
            row.put("1114", a[1]);
            row.put("1288", a[2]);
            row.put("1043", "正常");
        }
        TradeDesk.page(in, r);
    }

    /** 11922: opens an account at company 1115; 1114 the new fund account (F, the customer, the company code's last three). */
    private void open(TradeBook.Customer c, Map<String, String> in, TradeStubServer.Reply r) {
        String company = in.getOrDefault("1115", "");
        if (!book.fundCompanies.containsKey(company)) {
            r.fail("-1", "基金公司代码不存在");
        } else if (account(c, company) != null) {
            r.fail("-1", "该基金公司账户已开通");
        } else {
            String no = "F" + c.custNo + company.substring(Math.max(0, company.length() - 3));
            c.fundAccounts.add(new String[]{company, no, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)});
            r.put("1114", no);
            r.put("1208", "开户申请已提交");
        }
    }
}

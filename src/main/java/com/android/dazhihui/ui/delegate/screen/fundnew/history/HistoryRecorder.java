package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

/**
 * The fund companies the customer has met, kept on the device: each one's status (field 1944) and
 * whether an account was opened there ("1") or not ("0"); and the funds the customer looked up.
 */
public class HistoryRecorder {

    private static SharedPreferences store() {
        return DzhApplication.getInstance().getSharedPreferences("fund_company_history", Context.MODE_PRIVATE);
    }

    /** Records a company under its name and code with its status and opened flag. */
    public static void record(String name, String code, String status, String opened) {
        store().edit().putString(name + "|" + code, status + "|" + opened).apply();
    }

    /** Records a fund the customer looked up, under its name and code, with a flag. */
    public static void saveFundRecord(String name, String code, String flag) {
        DzhApplication.getInstance().getSharedPreferences("fund_search_history", Context.MODE_PRIVATE).edit()
                .putString(name + "|" + code, flag).apply();
    }

    /** The recorded funds (funds true) or companies: {name, code, flag or status} each. */
    public static java.util.List<String[]> list(boolean funds) {
        SharedPreferences prefs = funds ? DzhApplication.getInstance().getSharedPreferences("fund_search_history", Context.MODE_PRIVATE) : store();
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, ?> e : new java.util.TreeMap<>(prefs.getAll()).entrySet()) {
            String[] key = e.getKey().split("\\|", 2);
            rows.add(new String[]{key[0], key.length > 1 ? key[1] : "", String.valueOf(e.getValue()).split("\\|")[0]});
        }
        return rows;
    }

    /** Whether the company was recorded with an account opened. */
    public static boolean hasOpened(String name, String code) {
        return store().getString(name + "|" + code, "").endsWith("|1");
    }
}

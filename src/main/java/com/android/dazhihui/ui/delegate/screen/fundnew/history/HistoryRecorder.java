package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

/**
 * The fund companies the customer has met, kept on the device: each one's status (field 1944) and
 * whether an account was opened there ("1") or not ("0").
 */
public class HistoryRecorder {

    private static SharedPreferences store() {
        return DzhApplication.getInstance().getSharedPreferences("fund_company_history", Context.MODE_PRIVATE);
    }

    /** Records a company under its name and code with its status and opened flag. */
    public static void record(String name, String code, String status, String opened) {
        store().edit().putString(name + "|" + code, status + "|" + opened).apply();
    }

    /** Whether the company was recorded with an account opened. */
    public static boolean hasOpened(String name, String code) {
        return store().getString(name + "|" + code, "").endsWith("|1");
    }
}

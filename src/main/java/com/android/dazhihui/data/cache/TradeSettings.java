package com.android.dazhihui.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.util.AppConfig;

/**
 * Trade settings kept on the device. The static fields hold the values; save(id) writes one of
 * them: 19 one-key login info, 39 shareholder accounts, 43 the bound phone (phone, code),
 * 47 online minutes, 48 login flag. getInstance() reads them all back after close().
 */
public class TradeSettings {
    public static final int LOGIN_INFO = 19;
    public static final int ACCOUNTS = 39;
    public static final int MOBILE_ACCOUNT = 43;
    public static final int ONLINE_MINUTES = 0x2f;
    public static final int LOGIN_FLAG = 48;

    private static final String PREFS = "trade_settings";
    private static final String SEP = "\u0001";
    private static final String ROW = "\u0002";
    private static TradeSettings instance;

    /** The bound phone: [0] number, [1] code or communication password ("" if not kept). */
    public static String[] mobileAccount;
    /** One-key registration: [0] phone, [1] communication password. */
    public static String[] loginInfo;
    /** Accounts logged in before: [0] entrust mode, [1] account type, [2] account. */
    public static String[][] savedAccounts;
    /** [0] broker id, [1] broker name. */
    public static String[] brokerInfo;
    /** Minutes a trade login is kept online; 0 = not chosen. */
    public static int onlineMinutes;
    /** 1 while a trade login is remembered on the device, 0 after logout or unbinding. */
    public static int loginFlag;

    private final SharedPreferences prefs;

    private TradeSettings() {
        this.prefs = DzhApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mobileAccount = split(this.prefs.getString(key(MOBILE_ACCOUNT), null));
        loginInfo = split(this.prefs.getString(key(LOGIN_INFO), null));
        savedAccounts = table(this.prefs.getString(key(ACCOUNTS), null));
        onlineMinutes = this.prefs.getInt(key(ONLINE_MINUTES), 0);
        loginFlag = this.prefs.getInt(key(LOGIN_FLAG), 0);
        brokerInfo = new String[]{String.valueOf(AppConfig.getAppCode()), "示例证券"};
    }

    /** The cancel tab's page: 0 the list of open orders (query 11132), else the cancel screen (TradeCancel). */
    public static int getCancelMode() {
        return 0;
    }

    /** The holding tab's page: the holding screen with capital cards and a table/card list (CapitalHoldNewFragment). */
    public static boolean isNewHoldingPage() {
        return true;
    }

    public static synchronized TradeSettings getInstance() {
        if (instance == null) {
            instance = new TradeSettings();
        }
        return instance;
    }

    private static String key(int id) {
        return "setting_" + id;
    }

    private static String[] split(String value) {
        return value == null ? null : value.split(SEP, -1);
    }

    private static String[][] table(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        String[] rows = value.split(ROW, -1);
        String[][] out = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            out[i] = split(rows[i]);
        }
        return out;
    }

    private static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? SEP : "").append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }

    /** Writes the setting with the given id from its static field (null removes it). */
    public void save(int id) {
        SharedPreferences.Editor editor = this.prefs.edit();
        String k = key(id);
        switch (id) {
            case MOBILE_ACCOUNT:
                putOrRemove(editor, k, mobileAccount == null ? null : join(mobileAccount));
                break;
            case LOGIN_INFO:
                putOrRemove(editor, k, loginInfo == null ? null : join(loginInfo));
                break;
            case ACCOUNTS:
                String value = null;
                if (savedAccounts != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < savedAccounts.length; i++) {
                        sb.append(i > 0 ? ROW : "").append(join(savedAccounts[i]));
                    }
                    value = sb.toString();
                }
                putOrRemove(editor, k, value);
                break;
            case ONLINE_MINUTES:
                editor.putInt(k, onlineMinutes);
                break;
            case LOGIN_FLAG:
                editor.putInt(k, loginFlag);
                break;
            default:
                return;
        }
        editor.apply();
    }

    private static void putOrRemove(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    /** Lets go of the store; the next getInstance() reads the settings again. */
    public void close() {
        synchronized (TradeSettings.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Forgets every setting: the bound phone, the one-key login, the accounts, the online period and the login flag. */
    public void clear() {
        mobileAccount = null;
        loginInfo = null;
        savedAccounts = null;
        onlineMinutes = 0;
        loginFlag = 0;
        this.prefs.edit().clear().apply();
    }
}

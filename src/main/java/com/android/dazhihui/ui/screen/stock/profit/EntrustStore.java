package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;

import java.util.List;

/**
 * The offline entrust accounts, kept in the offline_entrust table by name. A second account of the
 * same company is stored as "name_N" (createUniqueName); its short name is the part before "_".
 */
public class EntrustStore {

    /** The account named name, else the first one stored as "name_N". */
    public static OfflineEntrust findByName(String name) {
        OfflineEntrust entrust = findByFullName(name);
        if (entrust != null || name == null) {
            return entrust;
        }
        for (OfflineEntrust each : DatabaseManager.getInstance().getOfflineEntrustsLike(name + "_")) {
            if (name.equals(each.getName().split("_")[0])) {
                return each;
            }
        }
        return null;
    }

    /** The account stored under exactly this name. */
    public static OfflineEntrust findByFullName(String fullName) {
        return fullName == null ? null : DatabaseManager.getInstance().getOfflineEntrust(fullName);
    }

    /** name_1, name_2 ...: the first that no account has yet. */
    public static String createUniqueName(String name) {
        int n = 1;
        while (findByFullName(name + "_" + n) != null) {
            n++;
        }
        return name + "_" + n;
    }

    public static List<OfflineEntrust> getAll() {
        return DatabaseManager.getInstance().getOfflineEntrusts();
    }

    /** The user the accounts are entered for: the signed-in user's name, "" for a guest. */
    public static String getOwnerId() {
        String user = UserManager.getInstance().getUserName();
        return user == null ? "" : user;
    }

    public static void add(OfflineEntrust entrust) {
        DatabaseManager.getInstance().insertOfflineEntrust(entrust);
    }

    public static void update(OfflineEntrust entrust) {
        DatabaseManager.getInstance().updateOfflineEntrust(entrust);
    }

    /** Removes the account and the holdings entered under it. */
    public static void delete(OfflineEntrust entrust) {
        DatabaseManager.getInstance().deleteOfflineEntrust(entrust.getName());
        DatabaseManager.getInstance().deleteOfflineCapitalsByQuanshang(entrust.getName());
    }
}

/*
 * Passes each holding lookup, insert, update and delete straight to the DatabaseManager singleton,
 * with a holding named by its entrust account name and stock code.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;

/** The holdings of the offline entrust accounts, kept in the offline_capital table by account and code. */
public class HoldingStore {

    public static OfflineCapital find(String entrustName, String code) {
        return DatabaseManager.getInstance().getOfflineCapital(entrustName, code);
    }

    public static void add(OfflineCapital holding) {
        DatabaseManager.getInstance().insertOfflineCapital(holding);
    }

    public static void update(OfflineCapital holding) {
        DatabaseManager.getInstance().updateOfflineCapital(holding);
    }

    public static void delete(OfflineCapital holding) {
        // The row to remove is named only by the holding's account name (getQuanshangName) and
        // code; the holding's other fields play no part.
        DatabaseManager.getInstance().deleteOfflineCapital(holding.getQuanshangName(), holding.getCode());
    }
}

package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.res.Resources;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.TradeListMenu;
import com.android.dazhihui.ui.delegate.screen.ggtnew.CompanyDeclareMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The HK-connect (港股通) menu, the trade menu's 沪港通 / 深港通 row (the channel under a blank key: 0 沪港通,
 * 1 深港通; the row's name in "title"): numbered rows opening the HK-connect trade screen at its tab
 * (买入 卖出 撤单 持仓, TradeCommonStock2), the day's and the history queries (GgtTabFragmentActivity),
 * the corporate actions (CompanyDeclareMenu) and the votes (VoteInfo), each for that channel.
 * It also holds the customer's HK-connect accounts and price tick rules that those screens read.
 */
public class GgtTradeMenu extends TradeListMenu {
    /** 沪港通 accounts (market 17) {market, account, main flag}; null when the customer has none. */
    public static String[][] accounts17;
    /** 深港通 accounts (market 21); null when the customer has none. */
    public static String[][] accounts21;
    /** 沪港通 price tick rules (12678): {lower edge, upper edge, tick, 6028} each; null before they are read. */
    public static String[][] shPriceRules;
    /** 深港通 price tick rules. */
    public static String[][] szPriceRules;

    private DzhHeader header;
    private String[] menuItems;
    private int shSzType;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        shSzType = extras.getInt("", 0);
        loadAccounts();
        menuItems = getResources().getStringArray(R.array.GgtTradeMenu);
        String[] rows = new String[menuItems.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (i + 1) + "." + menuItems[i];
        }
        showRows(rows);
    }

    @Override
    protected void open(int position) {
        String item = menuItems[position];
        Resources res = getResources();
        Bundle bundle = new Bundle();
        bundle.putInt("sh_sz_type", shSzType);
        int tab = Arrays.asList(res.getString(R.string.TradeMenuCommon_Buy), res.getString(R.string.TradeMenuCommon_Sell),
                res.getString(R.string.TradeMenuCommon_Cancel), res.getString(R.string.TradeMenuCommon_Hold)).indexOf(item);
        if (tab >= 0) {
            bundle.putInt("type", tab);
            startActivity(TradeCommonStock2.class, bundle);
        } else if (item.equals(res.getString(R.string.TradeQueryMenu_DRCX)) || item.equals(res.getString(R.string.TradeQueryMenu_LSCX))) {
            bundle.putString("name_Mark", item);
            startActivity(GgtTabFragmentActivity.class, bundle);
        } else if (item.equals(res.getString(R.string.GgtTradeMenu_Behavior))) {
            startActivity(CompanyDeclareMenu.class, bundle);
        } else if (item.equals(res.getString(R.string.GgtTradeMenu_Vote))) {
            // VoteInfo takes the channel under the blank key, as this menu does, and the account it queries
            String[][] accounts = getAccounts(shSzType);
            bundle.putInt("", shSzType);
            if (accounts != null) {
                bundle.putString("AccountType", accounts[0][0]);
                bundle.putString("AccountCode", accounts[0][1]);
            }
            startActivity(VoteInfo.class, bundle);
        }
    }

    /** Picks the HK-connect accounts out of the shareholder accounts of the login. */
    public static void loadAccounts() {
        accounts17 = ofMarket("17");
        accounts21 = ofMarket("21");
    }

    private static String[][] ofMarket(String market) {
        List<String[]> rows = new ArrayList<String[]>();
        if (TradeManager.accounts != null) {
            for (String[] account : TradeManager.accounts) {
                if (market.equals(account[0])) {
                    rows.add(account);
                }
            }
        }
        return rows.isEmpty() ? null : rows.toArray(new String[0][]);
    }

    @Override
    protected String title() {
        return extras.getString("title");
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        if (header != null) {
            header.changeLookFace();
        }
    }
}

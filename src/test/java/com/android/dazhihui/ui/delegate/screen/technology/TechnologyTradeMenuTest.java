/*
 * Opens TechnologyTradeMenu with an empty Intent and clicks its three list rows in turn, checking
 * that each starts its own activity: row 0 TechnologyCommonStock, row 1
 * TechnologyAuthorityActivity and row 2 the market list.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 科创板专区, opened as the trade menu's row opens it (no extras): each row starts its screen. */
@RunWith(RobolectricTestRunner.class)
public class TechnologyTradeMenuTest {
    @Test
    public void eachRowOpensItsScreen() {
        TechnologyTradeMenu menu = TradeScreens.open(TechnologyTradeMenu.class, new Intent());
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        list.performItemClick(null, 0, 0);
        TradeScreens.started(menu, TechnologyCommonStock.class);
        list.performItemClick(null, 1, 1);
        TradeScreens.started(menu, TechnologyAuthorityActivity.class);
        list.performItemClick(null, 2, 2);
        // The market row passes a MarketVo under market_vo whose id is MARKET_KC.
        MarketVo market = TradeScreens.started(menu, MarketListScreenActivity.class).getParcelableExtra("market_vo");
        assertEquals(MarketBaseFragment.MARKET_KC, market.getId());
    }
}

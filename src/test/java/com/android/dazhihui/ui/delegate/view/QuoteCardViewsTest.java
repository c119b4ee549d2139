package com.android.dazhihui.ui.delegate.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The HK-connect capital card and the HK-connect quote panel, fed with trade replies. */
@RunWith(RobolectricTestRunner.class)
public class QuoteCardViewsTest {

    /** A reply of one row with the given key=value fields. */
    private static TradeResult reply(String... fields) {
        StringBuilder sb = new StringBuilder("21000=1\u000121001=0\u0001");
        for (String f : fields) {
            sb.append(f).append('\u0001');
        }
        return TradeResult.parse(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void capitalCardShowsLargeAmountsInUnitsAndHidesThemWhenUnchecked() {
        GgtCapitalView card = new GgtCapitalView(RuntimeEnvironment.getApplication());
        card.bind(reply("6029=8800.50", "6030=1234567890", "6031=-320.10", "6194=2500000", "6195=15"), 0);
        assertEquals("12.3456亿", text(card, R.id.tvZxsz));
        assertEquals("8800.50", text(card, R.id.tvKy));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.capital_green),
                ((TextView) card.findViewById(R.id.tvYk)).getCurrentTextColor());

        card.setMode(1);
        card.bind(null, 0);
        ((CheckBox) card.findViewById(R.id.cbShow)).setChecked(false);
        assertEquals("****", text(card, R.id.tvZxsz));
        assertEquals(Color.WHITE, ((TextView) card.findViewById(R.id.tvYk)).getCurrentTextColor());
        // checked again: the last reply in the Shenzhen-connect fields
        ((CheckBox) card.findViewById(R.id.cbShow)).setChecked(true);
        assertEquals("250万", text(card, R.id.tvZxsz));
        assertEquals("15", text(card, R.id.tvYk));
    }

    @Test
    public void pricePanelShowsChangeAgainstThePreviousClose() {
        MarketPriceListWidget panel = new MarketPriceListWidget(RuntimeEnvironment.getApplication());
        panel.bindPriceData(reply("1181=10.50", "1178=10.00", "1156=10.49", "1151=300", "1167=0"));
        assertEquals("10.50", text(panel, R.id.tv_current_price));
        assertEquals("+0.50", text(panel, R.id.tv_zd));
        assertEquals("+5%", text(panel, R.id.tv_zf));
        assertEquals(Color.RED, ((TextView) panel.findViewById(R.id.tv_zd)).getCurrentTextColor());
        assertEquals("300", text(panel, R.id.tv_buy_count));
        assertEquals("--", text(panel, R.id.tv_sell_price));
        assertEquals("--", text(panel, R.id.tv_sell_count));
    }

    @Test
    public void pricePanelWithoutPriceOrPreviousCloseShowsDashes() {
        MarketPriceListWidget panel = new MarketPriceListWidget(RuntimeEnvironment.getApplication());
        panel.bindPriceData(reply("1181=9.80"));
        assertEquals("--%", text(panel, R.id.tv_zf));
        panel.bindPriceData(reply("1178=10.00"));
        assertEquals("--", text(panel, R.id.tv_current_price));
        assertEquals("--", text(panel, R.id.tv_zd));
    }

    @Test
    public void quoteRowShowsTheRateFieldOfTheExchangeAndFlag() {
        MarketPriceListWidget panel = new MarketPriceListWidget(RuntimeEnvironment.getApplication());
        panel.bindQuote(0, reply("1224=1000", "6023=25000000", "6024=0.91", "6025=0.89"));
        assertEquals("0.91", text(panel, R.id.tv_ll));
        assertEquals("1000", text(panel, R.id.tv_mbgs));
        panel.bindQuote(1, reply("6023=x", "6024=0.91", "6025=0.89"));
        assertEquals("0.89", text(panel, R.id.tv_ll));
        assertEquals("--", text(panel, R.id.tv_edye));
    }
}

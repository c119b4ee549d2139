package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;

/**
 * The order form's five best offers and bids (卖五..卖一, 买一..买五) with their volumes in lots
 * (shares on the science board), from the stock's detail (2940). A tap on a level hands the
 * click listener the level's row, whose tag is its price text.
 */
public class BuySellFiveWidget extends LinearLayout {
    private static final String[] LABELS = {"卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五"};
    private final TextView[] prices = new TextView[LABELS.length];
    private final TextView[] volumes = new TextView[LABELS.length];
    private final View[] rows = new View[LABELS.length];
    private OnClickListener clickListener;
    private boolean technology;
    private int buySellType;

    public BuySellFiveWidget(Context context, boolean large) {
        super(context);
        init(context, large ? 16 : 13);
    }

    public BuySellFiveWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 13);
    }

    private void init(Context context, int textSize) {
        setOrientation(VERTICAL);
        for (int i = 0; i < LABELS.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setPadding(8, 2, 8, 2);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextSize(textSize);
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            prices[i] = new TextView(context);
            prices[i].setTextSize(textSize);
            prices[i].setGravity(Gravity.CENTER);
            row.addView(prices[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            volumes[i] = new TextView(context);
            volumes[i].setTextSize(textSize);
            volumes[i].setGravity(Gravity.RIGHT);
            row.addView(volumes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.setTag(prices[i]);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
            rows[i] = row;
            addView(row);
        }
        clear();
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /** 0 buy, 1 sell: the levels a tap most likely wants (the offers for a buy) stand out. */
    public void setBuySellType(int type) {
        buySellType = type;
        for (int i = 0; i < rows.length; i++) {
            boolean wanted = (i < 5) == (type == 0);
            rows[i].setBackgroundColor(wanted ? 0x103A6FD8 : Color.TRANSPARENT);
        }
    }

    /** Whether a tap on a level fills the price. */
    public void setEnable(boolean enable) {
        for (View row : rows) {
            row.setEnabled(enable);
        }
    }

    /** Science-board stocks show their volumes in shares, others in lots of 100. */
    public void setTechnology(boolean technology) {
        this.technology = technology;
    }

    /** Shows the levels of the stock's last detail. */
    public void update(StockVo stock) {
        int[] deals = stock.get2940DealsData();
        clear();
        if (deals == null) {
            return;
        }
        for (int i = 0; i < LABELS.length && i * 2 + 1 < deals.length; i++) {
            int price = deals[i * 2];
            if (price == 0) {
                continue;
            }
            prices[i].setText(ChartFormat.formatValue(price, stock.getmDecimalLen()));
            prices[i].setTextColor(stock.getCp() == 0 ? Color.BLACK : ColorUtil.getCompareColor(price, stock.getCp()));
            int volume = deals[i * 2 + 1];
            volumes[i].setText(String.valueOf(technology ? volume : volume / 100));
        }
    }

    public void clear() {
        for (int i = 0; i < LABELS.length; i++) {
            prices[i].setText("--");
            prices[i].setTextColor(Color.BLACK);
            volumes[i].setText("--");
        }
    }

    /** The best bid ("--" without one). */
    public String getBuyPriceOne() {
        return prices[5].getText().toString();
    }

    /** The best offer ("--" without one). */
    public String getSellPriceOne() {
        return prices[4].getText().toString();
    }
}

package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.Functions;

/**
 * The trade menu's capital card (11104 row): total assets (1087), market value (1065), available
 * (1078) and profit (1064); the 银证转账 button (imgYzzz) and 详情 (tvDetail) go to the listener.
 * The eye (amount hidden) shows **** in place of the sums.
 */
public class CapitalView extends LinearLayout implements View.OnClickListener {
    /** Told which of the card's buttons (its view id) was tapped. */
    public interface CapitalViewClickListener {
        void onClick(int id);
    }

    private static final String[] FIELDS = {"1087", "1065", "1078", "1064"};
    private final TextView[] values = new TextView[FIELDS.length];
    private final String[] shown = new String[FIELDS.length];
    private CapitalViewClickListener listener;
    private boolean amountHidden;
    private int mode;

    public CapitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId(), this);
        values[0] = (TextView) findViewById(R.id.tvTotal);
        values[1] = (TextView) findViewById(R.id.tvMarketValue);
        values[2] = (TextView) findViewById(R.id.tvAvailable);
        values[3] = (TextView) findViewById(R.id.tvProfit);
        findViewById(R.id.imgYzzz).setOnClickListener(this);
        findViewById(detailId()).setOnClickListener(this);
        findViewById(R.id.imgEye).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmountHidden(!amountHidden);
            }
        });
        reset();
    }

    protected int layoutId() {
        return R.layout.trade_capital_view;
    }

    protected int detailId() {
        return R.id.tvDetail;
    }

    /** 0 normal account, 1 credit account (the card is the same). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCapitalViewClickListener(CapitalViewClickListener listener) {
        this.listener = listener;
    }

    /** Shows the sums of the reply's row. */
    public void setData(TradeResult result, int row) {
        for (int i = 0; i < FIELDS.length; i++) {
            shown[i] = Functions.toSafeString(result.getString(row, FIELDS[i]));
        }
        refresh();
    }

    /** Back to the empty card (logged out). */
    public void reset() {
        for (int i = 0; i < FIELDS.length; i++) {
            shown[i] = "--";
        }
        refresh();
    }

    public void setAmountHidden(boolean hidden) {
        amountHidden = hidden;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < FIELDS.length; i++) {
            values[i].setText(amountHidden ? "****" : shown[i]);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v.getId());
        }
    }

    /** The card's colours for the app's theme: light text on dark, dark text on white. */
    public void setLookFace(ThemeMode mode) {
        setBackgroundColor(mode == ThemeMode.BLACK ? 0xff1c2028 : Color.WHITE);
        for (TextView value : values) {
            value.setTextColor(mode == ThemeMode.BLACK ? Color.WHITE : Color.BLACK);
        }
    }
}

/*
 * Shows a capital card with three figures (market value, profit and available funds) taken from
 * one row of a TradeResult. A checkbox switches between the real values and masked "****" text.
 * mode selects the card background and which field codes supply market value and profit. Market
 * value is shortened to 万 or 亿 units. Clicks on the icon are forwarded to a listener as the view
 * id.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 港股通
 */
public class GgtCapitalView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView availableText, profitText, marketValueText, secondText, thirdText;
    private CheckBox showCheckBox;
    private TradeResult delegateData;
    /**
     * Row of delegateData that all three figures are read from.
     */
    private int index;
    private CapitalClickListener clickListener;
    /**
     * 0 selects one set of field codes and the ggt card background; any other value selects the
     * second set and the sgt background.
     */
    private int mode = 0;
    private LinearLayout capitalLayout;
    private ImageView yzzzIcon;

    public GgtCapitalView(Context context) {
        this(context, null);
    }

    public GgtCapitalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GgtCapitalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ggt_capital_view, this);
        capitalLayout = (LinearLayout) findViewById(R.id.layCapital);
        yzzzIcon = (ImageView) findViewById(R.id.imgYzzz);
        showCheckBox = (CheckBox) findViewById(R.id.cbShow);
        // For this one channel id the checkbox label is replaced.
        if (AppConfig.getChannelId() == 8657) {
            showCheckBox.setText("参考市值");
        }
        secondText = (TextView) findViewById(R.id.tv2);
        thirdText = (TextView) findViewById(R.id.tv3);
        marketValueText = (TextView) findViewById(R.id.tvZxsz);
        profitText = (TextView) findViewById(R.id.tvYk);
        availableText = (TextView) findViewById(R.id.tvKy);
        yzzzIcon.setOnClickListener(this);
        // Checking redraws the figures from the last bound data; unchecking masks them.
        showCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateValues();
                } else {
                    maskValues();
                }
            }
        });
    }

    public void setCapitalViewClickListener(CapitalClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface CapitalClickListener {
        void onCapitalClick(int id);
    }

    /**
     * Only the background changes here; the displayed figures switch to the new mode's fields on
     * the next updateValues, through bind or a checkbox change.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            capitalLayout.setBackgroundResource(R.drawable.ggt_card);
        } else {
            capitalLayout.setBackgroundResource(R.drawable.sgt_card);
        }
    }

    /**
     * Leaves the profit color and the checkbox state as they are.
     */
    public void resetValues() {
        marketValueText.setText("--");
        profitText.setText("--");
        availableText.setText("--");
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onCapitalClick(view.getId());
        }
    }

    /**
     * Resetting the profit color to white keeps the red or green from the last update from showing
     * whether the hidden profit is positive or negative.
     */
    private void maskValues() {
        marketValueText.setText("****");
        profitText.setText("****");
        availableText.setText("****");
        profitText.setTextColor(Color.WHITE);
    }

    /**
     * A null delegateData keeps the previous data and row. Masking runs after the update, so an
     * unchecked box overrides freshly bound values.
     */
    public void bind(TradeResult delegateData, int index) {
        if (delegateData != null) {
            this.delegateData = delegateData;
            this.index = index;
            updateValues();
        }
        if (!showCheckBox.isChecked()) {
            maskValues();
        }
    }

    private void updateValues() {
        if (delegateData == null) {
            return;
        }
        // Mode 0 reads market value and profit from fields 6030 and 6031; other modes read 6194
        // and 6195.
        if (mode == 0) {
            marketValueText.setText(formatAmount(delegateData.getString(index, "6030")));
            String profit = delegateData.getString(index, "6031");
            profitText.setText(profit);
            setTextColor(profit);
            // Available funds come from field 6029 in both modes and are shown without formatting.
            availableText.setText(delegateData.getString(index, "6029"));
        } else {
            marketValueText.setText(formatAmount(delegateData.getString(index, "6194")));
            String profit = delegateData.getString(index, "6195");
            profitText.setText(profit);
            setTextColor(profit);
            availableText.setText(delegateData.getString(index, "6029"));
        }
    }

    private void setTextColor(String profit) {
        // Positive profit is shown in red, negative in green, and zero in white.
        if (com.android.dazhihui.util.NumberUtils.parseDouble(profit) > 0) {
            profitText.setTextColor(getResources().getColor(R.color.capital_red));
        } else if (com.android.dazhihui.util.NumberUtils.parseDouble(profit) < 0) {
            profitText.setTextColor(getResources().getColor(R.color.capital_green));
        } else {
            profitText.setTextColor(Color.WHITE);
        }
    }

    // 十亿以上以亿为单位显示,百万以上以万为单位显示
    private String formatAmount(String amount) {
        // Empty input yields an empty string, and unparseable input is returned unchanged.
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return amount;
        }
        // The thresholds compare absolute values, so negative amounts are shortened too.
        // ROUND_DOWN truncates toward zero: 1234567890 / 100000000 gives 12.3456, shown as
        // "12.3456亿".
        boolean yiOut = value.abs().compareTo(new BigDecimal("1000000000")) >= 0;
        boolean wanOut = value.abs().compareTo(new BigDecimal("1000000")) >= 0;
        if (yiOut) {
            BigDecimal result = value.divide(new BigDecimal("100000000"), 4, BigDecimal.ROUND_DOWN);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.####");
            return decimalFormat.format(result.doubleValue()) + "亿";
        } else if (wanOut) {
            // 2500000 / 10000 gives 250.00, and "#.##" drops the zero decimals, producing "250万".
            // Amounts from 100 million to under 1 billion also land here, so 500000000 becomes
            // "50000万".
            BigDecimal result = value.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.applyPattern("#.##");
            return decimalFormat.format(result.doubleValue()) + "万";
        }
        // Amounts below one million in absolute value are returned exactly as received.
        return amount;
    }

    /**
     * Only the icon background follows the theme; the card background is set by setMode.
     */
    public void setLookFace(ThemeMode mode) {
        if (capitalLayout == null) {
            return;
        }
        if (mode == ThemeMode.BLACK) {
            yzzzIcon.setBackgroundResource(R.drawable.yzzz_bg_black);
        } else {
            yzzzIcon.setBackgroundResource(R.drawable.yzzz_bg);
        }
    }

}

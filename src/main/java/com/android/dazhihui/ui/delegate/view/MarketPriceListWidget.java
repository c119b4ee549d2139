/*
 * Shows a trading quote panel: last price with change and change rate, best bid and ask with their
 * sizes, and a few account figures read from row 0 of a TradeResult by numeric field codes.
 * bindQuote fills the account line and the rate view. bindPriceData fills the prices from a quote
 * result, while bindDepth fills the same views from depth arrays already extracted. Change and
 * change rate are computed with BigDecimal from the price strings, and text colours come from
 * comparing a price with the previous close. init inflates the layout, looks up the views and
 * blanks them, so every constructor leaves the panel empty.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.view.AutoFitTextView;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * onClick only forwards to the listener set by setClickListener, if there is one. This class
 * registers itself on no child view.
 */
public class MarketPriceListWidget extends LinearLayout implements View.OnClickListener {

    private TextView buyPriceView;
    private AutoFitTextView buyCountView;
    private TextView sellPriceView;
    private AutoFitTextView sellCountView;

    private AutoFitTextView rateView;
    private AutoFitTextView lastTradeView;

    private AutoFitTextView mbgsView;
    private AutoFitTextView balanceView;

    private TextView currentPriceView;
    private TextView changeView;
    private TextView changeRateView;

    private OnClickListener clickListener;
    /**
     * Colours chosen by getChangeColor: upColor above the previous close, neutralColor when equal.
     */
    private int neutralColor;
    private int downColor;
    private int upColor;
    private Context context;

    public MarketPriceListWidget(Context context, boolean isUserCode){
        super(context);
        this.context = context;
        init();
    }

    public MarketPriceListWidget(Context context){
        super(context);
        this.context = context;
        init();
    }

    public MarketPriceListWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }

    public MarketPriceListWidget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init(){
        // Inflates into this view itself so findViews can resolve the child ids. findViews must
        // run before clearValues, which writes to every view it found.
        LayoutInflater.from(context).inflate(R.layout.market_price_list_layout, this);
        neutralColor = Color.GRAY;
        downColor = context.getResources().getColor(R.color.market_down_color);
        upColor = Color.RED;

        findViews();
        clearValues();
    }

    public void setClickListener(OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Type 0 gets the red frame, and any other value the blue one.
     */
    public void setBuySellType(int type){
        if(type == 0){
            setBackgroundResource(R.drawable.wt_frame_red);
        }else{
            setBackgroundResource(R.drawable.wt_frame_blue);
        }
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onClick(v);
        }
    }

    public void bindQuote(int exchangeType, TradeResult stockQuote){
        mbgsView.setText(stockQuote.getString(0, "1224"));
        try{
            // A missing or non-numeric balance makes parseDouble throw and shows '--'. Otherwise
            // formatAmount scales it, e.g. 25000 becomes ¥2.5万.
            balanceView.setText(formatAmount(Double.parseDouble(stockQuote.getString(0, "6023"))));
        }catch(Exception ex){
            balanceView.setText("--");
        }


        String t = null;
        // A missing 6068 field defaults to "2".
        if(stockQuote.getString(0,"6068") == null){
            t = "2";
        }else{
            t = stockQuote.getString(0, "6068");
        }

        // The shown rate field depends on both inputs. exchangeType 0 with flag 2 shows 6024, any
        // other exchangeType with flag 2 shows 6025, and any other flag swaps the two.
        if(exchangeType == 0){
            if(t.equals("2")){
                rateView.setText(stockQuote.getString(0, "6024"));
            }else{
                rateView.setText(stockQuote.getString(0, "6025"));
            }
        }else{
            if(t.equals("2")){
                rateView.setText(stockQuote.getString(0, "6025"));
            }else{
                rateView.setText(stockQuote.getString(0, "6024"));
            }
        }
    }


    public void bindPriceData(TradeResult stockQuote){
        String currentPriceStr = stockQuote.getString(0, "1181");
        if(currentPriceStr == null || currentPriceStr.equals("")){
            currentPriceView.setText("--");
        }else{
            currentPriceView.setText(currentPriceStr);
        }

        if(currentPriceStr!=null&&!currentPriceStr.equals("")){
            String[] priceStrings = currentPriceStr.split("\\.");
            if(priceStrings.length!=1){
                int digit = priceStrings[1].length();
            }
        }

        // A missing previous close becomes "0", which later gives '--%' for the rate and colours
        // by the sign of the price alone.
        String preClosePriceStr = stockQuote.getString(0,"1178");
        if(preClosePriceStr == null || preClosePriceStr.equals("")){
            preClosePriceStr = "0";
        }

        // A missing or zero last price shows '--' in both change fields and is reset to "0" so the
        // colour comparison below gets a number.
        if(currentPriceStr == null || currentPriceStr.equals("") || Functions.parseFloat(currentPriceStr) == 0){
            changeView.setText("--");
            changeRateView.setText("--");
            currentPriceStr = "0";
        }else{
            // Worked example: last 10.50 and close 10.00 give a change of 0.50, shown as +0.50.
            // The rate is 0.50/10.00 = 0.0500 at four decimals, and ##.##% turns it into +5%.
            BigDecimal changeValue = calcChange(currentPriceStr, preClosePriceStr);
            if(Functions.parseFloat(changeValue.toString()) > 0){
                changeView.setText("+" + changeValue.toString());
            }else{
                changeView.setText(changeValue.toString());
            }
            if(Functions.parseFloat(preClosePriceStr) == 0){
                changeRateView.setText("--%");
            }else{
                BigDecimal changeRateValue = calcChangeRate(changeValue.toString(), preClosePriceStr);
                // The pattern multiplies by 100 and keeps up to two decimals. getInstance follows
                // the default locale for the decimal separator.
                DecimalFormat df=(DecimalFormat)DecimalFormat.getInstance();
                df.applyPattern("##.##%");
                if(Functions.parseFloat(changeRateValue.toString()) > 0){
                    changeRateView.setText("+" + df.format(changeRateValue));
                }else{
                    changeRateView.setText(df.format(changeRateValue));
                }
            }
        }

        // All three views take the same colour: red above the previous close, green below it, grey
        // when equal, including a reset 0 against a 0 close.
        currentPriceView.setTextColor(getChangeColor(currentPriceStr, preClosePriceStr));
        changeView.setTextColor(getChangeColor(currentPriceStr, preClosePriceStr));
        changeRateView.setTextColor(getChangeColor(currentPriceStr, preClosePriceStr));

        String buyPriceStr = stockQuote.getString(0, "1156");
        // A zero bid shows '--' and keeps whatever colour the view already had.
        if(buyPriceStr == null || buyPriceStr.equals("") || Float.parseFloat(buyPriceStr) == 0){
            buyPriceView.setText("--");
        }else{
            buyPriceView.setText(buyPriceStr);
            buyPriceView.setTextColor(getChangeColor(buyPriceStr, preClosePriceStr));
        }
        // A null size shows '--', and an empty string shows as empty.
        buyCountView.setText(stockQuote.getString(0, "1151")==null?"--":stockQuote.getString(0, "1151"));

        String sellPriceStr = stockQuote.getString(0, "1167");
        if(sellPriceStr == null || sellPriceStr.equals("") || Float.parseFloat(sellPriceStr) == 0){
            sellPriceView.setText("--");
        }else{
            sellPriceView.setText(sellPriceStr);
            sellPriceView.setTextColor(getChangeColor(sellPriceStr, preClosePriceStr));
        }
        sellCountView.setText(stockQuote.getString(0, "1162")==null?"--":stockQuote.getString(0, "1162"));
    }

    /**
     * The depth arrays hold the sell side in their first half and the buy side in the second, so
     * index depthCount/2-1 is the best ask and depthCount/2 the best bid. For example, with
     * depthCount 10 the method reads indexes 4 and 5. A depthCount below 2 leaves the bid and ask
     * views untouched.
     */
    public void bindDepth(String currentPriceStr, String preClosePriceStr, int depthCount,
                          String[] depthPrices, String[] depthCounts, int[] depthTextColors){
        if(currentPriceStr == null || currentPriceStr.equals("")){
            currentPriceView.setText("--");
        }else{
            currentPriceView.setText(currentPriceStr);
        }

        if(currentPriceStr == null || currentPriceStr.equals("") || Functions.parseFloat(currentPriceStr) == 0){
            changeView.setText("--");
            changeRateView.setText("--");
            currentPriceStr = "0";
        }else{
            // An empty previous close becomes "0" for the subtraction. Unlike bindPriceData,
            // positive changes and rates get no '+' prefix here.
            BigDecimal change = calcChange(currentPriceStr, TextUtils.isEmpty(preClosePriceStr) ? "0" : preClosePriceStr);
            changeView.setText(change.toString());
            if(Functions.parseFloat(preClosePriceStr) == 0){
                changeRateView.setText("--%");
            }else{
                BigDecimal changeRate = calcChangeRate(change.toString(), preClosePriceStr);
                DecimalFormat df=(DecimalFormat)DecimalFormat.getInstance();
                df.applyPattern("##.##%");
                changeRateView.setText(df.format(changeRate));
            }
        }

        // Normalised after the change text is set so the colour comparison gets a numeric string.
        if(preClosePriceStr == null || preClosePriceStr.equals("") || Functions.parseFloat(preClosePriceStr) == 0){
            preClosePriceStr = "0";
        }

        currentPriceView.setTextColor(getChangeColor(currentPriceStr, preClosePriceStr));
        changeView.setTextColor(getChangeColor(currentPriceStr, preClosePriceStr));
        changeRateView.setTextColor(getChangeColor(currentPriceStr, preClosePriceStr));

        // 只显示买一和卖一
        for(int i = 0; i < depthCount/2; i++){
            if(i == 0){
                sellPriceView.setText(depthPrices[depthCount/2-1-i]);
                sellCountView.setText(depthCounts[depthCount/2-1-i]);
                sellPriceView.setTextColor(depthTextColors[depthCount/2-1-i]);

                buyPriceView.setText(depthPrices[depthCount/2+i]);
                buyCountView.setText(depthCounts[depthCount/2+i]);
                buyPriceView.setTextColor(depthTextColors[depthCount/2+i]);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }



    private void findViews(){
        buyPriceView = (TextView)findViewById(R.id.tv_buy_price);
        buyCountView = (AutoFitTextView)findViewById(R.id.tv_buy_count);
        sellPriceView = (TextView)findViewById(R.id.tv_sell_price);
        sellCountView = (AutoFitTextView)findViewById(R.id.tv_sell_count);

        rateView = (AutoFitTextView)findViewById(R.id.tv_ll);
        lastTradeView = (AutoFitTextView)findViewById(R.id.tv_zxcj);

        mbgsView = (AutoFitTextView)findViewById(R.id.tv_mbgs);
        balanceView = (AutoFitTextView)findViewById(R.id.tv_edye);

        currentPriceView = (TextView)findViewById(R.id.tv_current_price);
        changeView = (TextView)findViewById(R.id.tv_zd);
        changeRateView = (TextView)findViewById(R.id.tv_zf);
    }

    public AutoFitTextView getmMbgsTv(){
        return mbgsView;
    }

    public AutoFitTextView getRateTv(){
        return rateView;
    }
    /**
     * Apart from clearValues, this is the only setter for the last-trade view, and none of the
     * bind methods touch it.
     */
    public void setmZxjc(CharSequence zxjc) {
        lastTradeView.setText(zxjc);
    }

    /**
     * Blanks every text view. init calls it, so a new panel shows nothing until it is bound.
     */
    public void clearValues(){
        rateView.setText("");
        lastTradeView.setText("");
        mbgsView.setText("");
        balanceView.setText("");
        currentPriceView.setText("");
        changeView.setText("");
        changeRateView.setText("");

        buyPriceView.setText("");
        buyCountView.setText("");
        sellPriceView.setText("");
        sellCountView.setText("");
    }

    public TextView getmBuyPriceTv(){
        return buyPriceView;
    }

    public TextView getmSellPriceTv(){
        return sellPriceView;
    }

    /**传一个(double)类型Amount
     * 1、如果大于1亿就返回"&yen;"+((BigDecimal)(传进的Amount / 100000000)).setScale(4, 4).doubleValue() + "亿";<br>
     * 2、如果大于1万就返回"&yen;"+((BigDecimal)(传进的Amount / 10000)).setScale(2, 4).doubleValue() + "万";
     */
    private String formatAmount(double amount){
        // For example, 250000000 becomes ¥2.5亿. Both tests are strict, so exactly 10000 falls
        // through and prints the raw double as ¥10000.0.
        if(amount > 100000000){
            return ("\u00A5" + ((new BigDecimal(amount / 100000000)).setScale(4, BigDecimal.ROUND_HALF_UP)).doubleValue() + "亿");
        }else if(amount > 10000){
            return ("\u00A5" + ((new BigDecimal(amount / 10000)).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue() + "万");
        }else{
            return ("\u00A5" + amount);
        }
    }

    /**
     * An empty input defaults to 1.00. A non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public BigDecimal calcChange(String currentPriceStr, String preClosePriceStr){
        if(TextUtils.isEmpty(currentPriceStr)){
            currentPriceStr = "1.00";
        }
        if(TextUtils.isEmpty(preClosePriceStr)){
            preClosePriceStr = "1.00";
        }
        BigDecimal currentP = new BigDecimal(currentPriceStr);
        BigDecimal preClosePr = new BigDecimal(preClosePriceStr);
        return currentP.subtract(preClosePr);
    }

    public BigDecimal calcChangeRate(String changePriceStr, String preClosePriceStr){
        BigDecimal changePrice = new BigDecimal(changePriceStr);
        BigDecimal bigPreClosePrice = new BigDecimal(preClosePriceStr);

        // Rounded half-up to four decimals, i.e. a hundredth of a percent once formatted. A zero
        // close would throw ArithmeticException, which both callers avoid by checking for 0 first.
        return changePrice.divide(bigPreClosePrice, 4, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Decided by the sign of the BigDecimal difference converted to float. Down always uses
     * Color.GREEN here.
     */
    private int getChangeColor(String currentPriceStr, String preClosePriceStr){
        BigDecimal change = calcChange(currentPriceStr, preClosePriceStr);
        if(change.floatValue() > 0){
            return upColor;
        }else if(change.floatValue() < 0){
            return Color.GREEN;
        }else{
            return neutralColor;
        }
    }

    public void setEnable(boolean enable) {

    }

    public String getBuyPriceOne() {
        return "--";
    }

    public String getSellPriceOne() {
        return "--";
    }
}

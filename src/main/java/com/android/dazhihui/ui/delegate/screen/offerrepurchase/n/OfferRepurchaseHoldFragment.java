/*
 * Shows the offer-repurchase holdings table, totals the quantity to repurchase and, when
 * showProfit is on, estimates interest for each row and sums it into a displayed total. The
 * constructor picks showProfit and the repurchase field from the app code, and bindViews hides the
 * interest block to match. Each row gets a quick menu whose buttons send the row's FundRecord to
 * openAdvance, openContinue or showDetail. The first two pack its fields into a Bundle for another
 * activity, and the last fills a popup that is built on first use. onDataParsed runs for each
 * result, calling calcInterest per row and pushing each amount into the adapter's extra values.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.callback.ExtraViewListener;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * 持仓
 */
public class OfferRepurchaseHoldFragment extends TradeTableBaseFragment {

    /**
     * Shared by every row in onDataParsed; a date string that does not parse in yyyyMMdd form
     * raises ParseException there, which skips that row's interest.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private TextView curNumTv0 ;
    private TextView curNumTv ;
    private LinearLayout yqsyLayout ;
    private TextView totalNumTv ;

    //待购回数量所取的字段
    private String repurchaseField;

    private boolean showProfit;//是否显示逾期收益

    /**
     * Created on the first showDetail call and reused afterwards; valueViews holds its value cells
     * in header order.
     */
    private SelfPopwindow popWindow ;
    private CustomTextView[] valueViews;

    /**
     * Runs before any view exists, so bindViews and openAdvance both see the choice: app codes
     * 8661 and 8635 hide the interest block and read the repurchase quantity from field 1040,
     * while all others show it and read 1044.
     */
    public OfferRepurchaseHoldFragment(){
        if (AppConfig.getAppCode() == 8661 || AppConfig.getAppCode() == 8635){
            showProfit = false;
            repurchaseField = "1040";
        }else{
            showProfit = true;
            repurchaseField = "1044";
        }
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder cellHolder, int row, String[] rowHead, String[] rowValue) {
    }

    @Override
    public void initSubviews() {
        // Views are bound here once; onDataParsed writes to curNumTv and totalNumTv, so results
        // must arrive after this call.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.offerrepurchase_hold_layout, null);
        addContent(layout);
        bindViews(layout);

        setViewStyle(ChartStyle.ORIGINAL);
    }

    private void bindViews(View view) {
        if (view == null)
            return;

        curNumTv0 = (TextView) view.findViewById(R.id.cur_num_tv0);
        curNumTv = (TextView) view.findViewById(R.id.cur_num_tv);
        yqsyLayout = (LinearLayout) view.findViewById(R.id.yqsy_ll);
        totalNumTv = (TextView) view.findViewById(R.id.total_num_tv);
        // The interest total lives in yqsyLayout, so it is hidden whenever showProfit is false,
        // matching onDataParsed, which then leaves totalNumTv untouched.
        if (!showProfit){
            yqsyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdapterReady(HoldListAdapter la) {
        // 初始化自定义按钮
        la.setExpandable(true); la.setRowClickable(true);
        // Outside app code 8661, each row also shows the value of field 1048 in a highlight colour
        // with an icon.
        if (AppConfig.getAppCode() != 8661){
            la.setShowValue(true);
            la.setValueField("1048");
            la.setValueColor(getResources().getColor(R.color.bjhg_right));
            la.setValueIcon(R.drawable.advance_value);
        }
        // Here position carries the id of the tapped button, one of the three ids given to
        // setQuickMenu below, not a row index.
        ExtraViewListener extraViewListener = new ExtraViewListener() {

            @Override
            public void onViewClick(FundRecord record, int position) {
                if (position == R.id.tv_advance) {
                    openAdvance(record);
                } else if (position == R.id.tv_continue) {
                    openContinue(record);
                } else if (position == R.id.tv_detail) {
                    showDetail(record);
                }
            }

            @Override
            public void onViewBind(View extraView, FundRecord record) {
                //只有状态 1、3 显示续作按钮
                String validStatus = Functions.toSafeString(record.getData().get("1688"));
                // Any other status hides the continue button for that row.
                if (!validStatus.equals("1") && !validStatus.equals("3")) {
                    extraView.findViewById(R.id.tv_continue).setVisibility(View.GONE);
                }
            }

        };
        la.setQuickMenu(R.layout.offerrepurchase_hold_extra_view, extraViewListener,
                R.id.tv_advance, R.id.tv_continue, R.id.tv_detail);
    }

    //提前购回
    private void openAdvance(FundRecord record) {
        Hashtable<String, String> data = record.getData();
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
        bundle.putString("name_Mark", data.get("1037"));//产品名称
        bundle.putString("code_mark", data.get("1036"));//产品代码
        String mark_rate = data.get(data.get("1684") == null ? "1696" : "1684");
        bundle.putString("mark_rate",mark_rate);//无 1684 时取 1696

        bundle.putString("mark_start_date", data.get("1038"));//起息日期
        bundle.putString("mark_end_date", data.get("1598"));//到期日期
        // Uses the field chosen in the constructor, 1040 or 1044, while tradenum below always
        // reads 1040.
        bundle.putString("repurchase_amount", data.get(repurchaseField));//待回购数量
        bundle.putString("num", data.get("1221"));//回购份额
        bundle.putString("callback", data.get("1800"));
        bundle.putString("account", data.get("1019"));
        bundle.putString("tradeid", data.get("1042"));//委托编号
        bundle.putString("cjdate", data.get("1046"));//成交日期
        bundle.putString("cjid", data.get("1050"));//成交编号
        bundle.putString("tradenum", data.get("1040"));//可转回数量
        bundle.putString("owtdate", data.get("1039"));//委托日期
        bundle.putString("xiweiid", data.get("1059"));//席位代码
        startActivity(OfferRepurchaseAdvanceActivity.class, bundle);
    }

    //续作
    private void openContinue(FundRecord record) {
        Hashtable<String, String> data = record.getData();
        Bundle bundle = new Bundle();
        bundle.putString("title", "续作");
        bundle.putString("name_Mark", data.get("1037"));
        bundle.putString("code_mark", data.get("1036"));
        bundle.putString("account",data.get("1019"));
        bundle.putString("account_type", data.get("1021"));
        bundle.putString("num", data.get("1221"));
        bundle.putString("callback", data.get("1800"));
        // Unlike openAdvance, the rate here comes only from 1684 with no 1696 fallback, and the
        // quantity always comes from 1044 regardless of repurchaseField.
        bundle.putString("mark_rate", data.get("1684"));
        bundle.putString("mark_start_date", data.get("1038"));
        bundle.putString("mark_end_date", data.get("1598"));
        bundle.putString("repurchase_amount", data.get("1044"));
        startActivity(OfferrepurchaseContinueActivity.class, bundle);
    }

    //详情
    private void showDetail(FundRecord record) {
        Hashtable<String, String> data = record.getData();
        String[] defaultNames = defaultHeaders;
        // Null or empty row data shows nothing at all.
        if (data != null && data.size() > 0) {
            // The popup and its cells are built only once, sized by defaultHeaders at that moment;
            // later calls only refill valueViews, so defaultHeaders must not change length
            // afterwards.
            if (popWindow == null){
                String[] names = defaultHeaders;
                LinearLayout popView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
                TableLayout autoTable = (TableLayout) popView.findViewById(R.id.auto_table);
                TableRow[] tableRow = new TableRow[names.length];
                CustomTextView[] cusTextKey = new CustomTextView[names.length];
                valueViews = new CustomTextView[names.length];

                for (int i = 0; i < defaultHeaders.length; i++) {
                    tableRow[i] = new TableRow(getActivity());
                    tableRow[i].setGravity(Gravity.CENTER);
                    cusTextKey[i] = new CustomTextView(getActivity());
                    cusTextKey[i].setWidth(0);
                    cusTextKey[i].setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));
                    cusTextKey[i].setTextColor(0xff6478b5);
                    cusTextKey[i].setGravity(Gravity.LEFT);
                    cusTextKey[i].setMaxSize(50);
                    cusTextKey[i].setPadding(50, 5, 10, 5);
                    tableRow[i].addView(cusTextKey[i]);
                    cusTextKey[i].setText(defaultHeaders[i]);

                    valueViews[i] = new CustomTextView(getActivity());
                    valueViews[i].setWidth(0);
                    valueViews[i].setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1.0f));
                    valueViews[i].setTextColor(getActivity().getResources().getColor(R.color.black));
                    valueViews[i].setGravity(Gravity.LEFT);
                    valueViews[i].setMaxSize(50);
                    valueViews[i].setPadding(50, 5, 50, 5);
                    tableRow[i].addView(valueViews[i]);
                    valueViews[i].setText("--");
                    autoTable.addView(tableRow[i]);
                }
                popWindow = new SelfPopwindow(getActivity());
                popWindow.setContent(popView);
                popWindow.setTitle("详情");
            }

            // defaultHeaders and defaultFieldIds are read as parallel arrays, so cell i shows
            // field defaultFieldIds[i]; values that are blank after trimming show "--", and others
            // go through TradeManager.formatValue with their field id.
            for (int i = 0; i < defaultNames.length; i++) {
                if (!TextUtils.isEmpty(Functions.toSafeString(data.get(defaultFieldIds[i])).trim())) {
                    valueViews[i].setText(TradeManager.formatValue(defaultFieldIds[i],data.get(defaultFieldIds[i])));
                } else {
                    valueViews[i].setText("--");
                }
            }
            popWindow.showAtView((getActivity()).getWindow().getDecorView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resetData runs on every resume, while loadInitialData stays empty for this screen.
        resetData();
    }

    @Override
    public void loadInitialData() {

    }

    @Override
    public void onDataParsed(TradeResult result, Request request) {
        // param0 starts at 0.00 with scale 2 and keeps that scale as each row's interest is added.
        double total = 0;
        double profit = 0;
        BigDecimal param0 = new BigDecimal(0.00).setScale(2, BigDecimal.ROUND_HALF_UP);
        int size = result.getRowCount();
        for (int i = 0; i < size; i++){
            // Quantity always comes from 1044 here, whatever repurchaseField holds, and the int
            // cast drops any fraction: "100.7" counts as 100.
            int num = (int)(NumberUtils.parseDouble(result.getString(i, "1044")));
            total = total + num;
            //逾期收益
            if (showProfit){
                String markEndDate = result.getString(i,"1598") ;//到期日期
                String startDate = result.getString(i,"1038") ;//起息日期
                String dealDate = result.getString(i,"1287") ;
                String freeRate = result.getString(i,"1683") ;//到期利率
                String floatRate = result.getString(i,"1696") ;

                try {
                    Date param1 = dateFormat.parse(startDate);//起息日期
                    String rate;
                    int days;
                    // Rate and day count depend on field 1287. When it is set, not "0" and after
                    // the start date, the 1696 rate applies over the days from start to that date.
                    // When it is not after the start date, the 1683 rate applies with that zero or
                    // negative day count. When it is absent, the 1683 rate applies from the start
                    // date to the 1598 date.
                    if (!TextUtils.isEmpty(dealDate) && !dealDate.equals("0")){
                        days = NumberUtils.daysBetween(param1,dateFormat.parse(dealDate));
                        if (days > 0){
                            rate = floatRate;
                            // Once the gap is known to be positive, the day count is recomputed
                            // with toDayNumber; for example, a 30-day gap gives the 1696 rate over
                            // 30 days.
                            days = NumberUtils.toDayNumber(dealDate) - NumberUtils.toDayNumber(startDate);
                        }else{
                            rate = freeRate;
                        }
                    }else{
                        rate = freeRate;
                        days = NumberUtils.daysBetween(param1,dateFormat.parse(markEndDate));
                    }
                    BigDecimal result5 = calcInterest(rate, num, days);
                    param0 = param0.add(result5);
                    // One entry for each row whose dates parse, appended in row order for the
                    // adapter to show.
                    adapter.getExtraValues().add(result5.toString());
                } catch (ParseException e) {
                    Functions.printException(e);
                }
            }
        }
        curNumTv.setText(String.valueOf((int)total));
        if (showProfit){
            // The round trip through double drops trailing zeros, so a sum of 28.80 is shown as
            // "+28.8".
            profit = NumberUtils.parseDouble(param0.toString());
            // A zero or negative sum shows a black 0.00 instead of the value.
            if (profit > 0){
                totalNumTv.setTextColor(getResources().getColor(R.color.red));
                totalNumTv.setText("+" + profit);
            }else{
                totalNumTv.setTextColor(getResources().getColor(R.color.black));
                totalNumTv.setText("0.00");
            }
        }
    }

    /**
     * Interest is rate % × quantity × days / 365, two decimals. rateStr is the yearly rate in percent
     * and must be a numeric string. The division rounds with ROUND_CEILING: the quotient keeps the rate's
     * scale and rounds up. Example: rate "3.5", 10000, 30 days → 1050000.0 / 36500 → 28.8 →
     * 28.80.
     */
    private BigDecimal calcInterest(String rateStr, int numInt, int days){
        BigDecimal param2 = new BigDecimal(rateStr);//利率
        BigDecimal param3 = new BigDecimal(numInt);//购回份额
        BigDecimal param4 = new BigDecimal(days);//天数
        BigDecimal param5 = new BigDecimal(36500);
        return param2.multiply(param3).multiply(param4).divide(param5, BigDecimal.ROUND_CEILING).setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}

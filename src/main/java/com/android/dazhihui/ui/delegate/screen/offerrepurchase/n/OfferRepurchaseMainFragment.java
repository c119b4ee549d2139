/*
 * Shows the repurchase product table plus five shortcut buttons that each open another screen,
 * with some choices switched by app code. Each time columns arrive, onColumnsPrepared rebuilds the
 * static holdingCache, mapping product code (field 1036) to that row's values, so callers can
 * fetch a row by code through arrangeSortColumn. Tapping a row hands its data to the entrust
 * screen. Rate columns 1683 and 1684 are reformatted by getCellOverride, and 1683 cells are tinted
 * by getPriceColor. show() resets the data each time the fragment is shown, and loadInitialData
 * requests it with requestData(true).
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 显示入口，场内回购首页
 */
public class OfferRepurchaseMainFragment extends TradeTableBaseFragment {

    private LinearLayout holdingLayout;
    private LinearLayout advanceLayout;
    private LinearLayout cancelLayout;
    private LinearLayout sequelLayout;
    private LinearLayout searchLayout;

    private TextView sequelText;

    /**
     * Static, so it outlives this fragment and is shared by all instances; it is rebuilt only when
     * new columns are prepared and is empty before the first load.
     */
    private static Map<String,Hashtable<String,String>> holdingCache = new HashMap<String, Hashtable<String, String>>();

    private final String[] columnNames = new String[]{"名称", "代码", "到期利率", "回购天数", "提前终止利率", "最少买入", "当日可用额度", "交易所"};
    private final String[] columnKeys = new String[]{"1037", "1036", "1683", "1686", "1684", "1869", "1687", "1004"};

    @Override
    public void initSubviews() {
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.offerrepurchase_main_layout, null);
        addContent(layout);
        bindViews(layout);
        initViews();

        // Only under app code 8635 does the table get a sort column and a tip view at the bottom.
        if (AppConfig.getAppCode() == 8635){
            setSortColumns("6002","1037","产品/代码");
            setBottomView(layoutInflater.inflate(R.layout.offerrepurchase_main_tip_layout, null));
        }
    }

    private void bindViews(View view) {
        if (view == null)
            return;
        holdingLayout = (LinearLayout) view.findViewById(R.id.ll_holding);
        advanceLayout = (LinearLayout) view.findViewById(R.id.ll_advance);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
        sequelLayout = (LinearLayout) view.findViewById(R.id.ll_sequel);
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);

        sequelText = (TextView) view.findViewById(R.id.tv_sequel);
    }

    private void initViews(){
        ButtonClickListener listener = new ButtonClickListener();
        holdingLayout.setOnClickListener(listener);
        advanceLayout.setOnClickListener(listener);
        cancelLayout.setOnClickListener(listener);
        sequelLayout.setOnClickListener(listener);
        searchLayout.setOnClickListener(listener);

        // Under app code 8661 the cancel shortcut is hidden.
        if (AppConfig.getAppCode() == 8661){
           cancelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTableConfigured(TableLayoutGroup group) {
        // Styles the tableLayout field rather than the group argument.
        tableLayout.setStockCodeColor(getResources().getColor(R.color.captial_stock_gray));
        tableLayout.setFirstColumnColorDifferent(false);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));

    }

    @Override
    public void loadColumns(int type) {
        super.loadColumns(type);
        setupTable();

    }

    private void setupTable() {
        // Runs after super.loadColumns, so defaultHeaders and defaultFieldIds name the same
        // columns as the loaded headerNames and fieldIds.
        defaultHeaders = headerNames;
        defaultFieldIds = fieldIds;
    }

    @Override
    public int getPriceColor(TradeResult result, int row, int col) {
        // Cells in column 1683 that have a value get the accent colour; every other cell returns
        // -16777216, which is 0xFF000000, opaque black.
        if (fieldIds[col].equals("1683") && (result.getString(row,"1683") != null)){
            return getResources().getColor(R.color.color_fd8e67);
        }
        return -16777216;
    }

    @Override
    public String getCellOverride(String field, String value){
        // For rate columns, under 8635 the raw value is formatted and "%" is appended; elsewhere
        // NumberUtils.convertRate runs first and no sign is added. Every other field returns null.
        if (field.equals("1683") || field.equals("1684")){
            if (8635 == AppConfig.getAppCode()){
                return com.android.dazhihui.util.Functions.formatAmount(value) + "%";
            }else{
                return com.android.dazhihui.util.Functions.formatAmount(NumberUtils.convertRate(value));
            }
        }
        return null;
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder cellHolder, int row, String[] rowHead, String[] rowValue) {
        // The whole row from getRowData is passed as a Serializable extra; Hashtable implements
        // Serializable, so the entrust screen receives the full row.
        Hashtable<String,String> dd = getRowData(row);
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
        bundle.putSerializable("product", dd);
        startActivity(OfferRepurchaseEntrustActivity.class,bundle);
    }

    @Override
    public void loadInitialData() {
        requestData(true);
    }

    @Override
    public void onViewsReady() {
        // isStandardMode is false only under app code 8635.
        if (AppConfig.getAppCode() == 8635){
            isStandardMode = false;
        }else{
            isStandardMode = true;
        }
    }

    @Override
    public void onColumnsPrepared(TradeResult response, String[] headerIds, int rowCount) {
        // Cleared first so codes missing from the new result drop out. Each row maps every header
        // id to its value, or "" when missing, and a repeated code keeps the last row.
        holdingCache.clear();
        for (int i = 0; i < rowCount; i++) {
            Hashtable<String, String> tem = new Hashtable<String, String>();
            for (int j = 0; j < headerIds.length; j++) {
                String firstValue = response.getString(i, headerIds[j], "");
                tem.put(headerIds[j], firstValue);
            }
            holdingCache.put(response.getString(i, "1036", ""), tem);
        }
    }

    /**
     * Returns the cached row for the code, or null when no row had that code in the last load.
     */
    public static Hashtable<String, String> arrangeSortColumn(
            String code) {
        return holdingCache.get(code);
    }

    @Override
    public void show() {
        super.show();
        // The data is reset each time the fragment is shown.
        resetData();
    }

    class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // One listener serves all five shortcuts and branches on the clicked view id; the
            // Bundle is filled only where a branch needs it.
            int i = v.getId();
            Bundle bundle = new Bundle();
            //持仓
            if ( i == R.id.ll_holding){
                bundle.putString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_CC));
                startActivity(OfferRepurchaseFragmentActivity.class,bundle);
            }//提前购回
            else if ( i == R.id.ll_advance){
                bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
                startActivity(OfferRepurchaseAdvanceActivity.class,bundle);
            }//撤单
            else if ( i == R.id.ll_cancel){
                // Cancel opens one of three screens: a tabbed one under 8635, the fragment host
                // with a name under 8660, and the cancel activity otherwise.
                if (AppConfig.getAppCode() == 8635){
                    startActivity(OfferRepurchaseTabCancelActivity.class);
                }else if(AppConfig.getAppCode() == 8660){
                    bundle.putString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_CD));
                    startActivity(OfferRepurchaseFragmentActivity.class,bundle);
                }else{
                    bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_CD));
                    startActivity(OfferRepurchaseCancelActivity.class,bundle);
                }
            }//续作
            else if ( i == R.id.ll_sequel){
                // The title is the text shown on the shortcut itself.
                bundle.putString("title", sequelText.getText().toString());
                startActivity(OfferrepurchaseContinueActivity.class,bundle);
            }//查询
            else if ( i == R.id.ll_search){
                bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_CX));
                startActivity(OfferRepurchaseQueryMenu.class,bundle);
            }
        }
    }
}

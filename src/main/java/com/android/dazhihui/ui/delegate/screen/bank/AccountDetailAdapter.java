/*
 * Turns the rows of a trade query result into stacked cards and fills each card with the 1017
 * value, a currency badge and background chosen from 1028, and one name/value row for each
 * remaining column, split between two side-by-side containers. Callers give the column names and
 * keys through setColumns, then pass results to loadData, which writes rows into the shared items
 * list from a start index and hands the whole list to updateData. Binding reads columnNames and
 * columnKeys, so setColumns must be called before any card is bound. formatAmount shows amounts of
 * a million or more in units of 万.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.cardstack.CardStackView;
import com.android.dazhihui.util.cardstack.CardStackAdapter;
import com.meetsl.scardview.SCardView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 *   卡片布局adapter
 */

public class AccountDetailAdapter extends CardStackAdapter<AccountDetailAdapter.AccountItem> {

    /**
     * Used in bind for resources, colours and the inflater of the detail rows.
     */
    private Context context;
    /**
     * Labels shown for each column; parallel to columnKeys, so columnKeys must be at least as long
     * for bind to index it.
     */
    private String[] columnNames;
    private String[] columnKeys;
    /**
     * Backing list handed to updateData after every loadData; rows are replaced or appended in
     * place and never removed.
     */
    private ArrayList<AccountDetailAdapter.AccountItem> items;

    public AccountDetailAdapter(Context context) {
        super(context);
        this.items = new ArrayList<>();
        this.context = context;
    }

    public void setColumns(String[] columnNames, String[] columnKeys) {
        this.columnNames = columnNames;
        this.columnKeys = columnKeys;
    }

    /**
     * Writes the rows of queryResult into items starting at index y, replacing items that already
     * exist and appending past the end. Example: with 3 items, y = 2 and 3 rows, row 0 replaces
     * index 2 and rows 1 and 2 become indices 3 and 4. A null result or zero rows returns without
     * calling updateData. When y is beyond the current size, no row is stored, but updateData
     * still gets the unchanged list.
     */
    public void loadData(TradeResult queryResult, int y) {
        if (queryResult == null) {
            return;
        }
        int count = queryResult.getRowCount();
        if (count == 0) {
            return;
        }
        if (items.size() >= y) {
            // Column keys are taken from header set 0 and become the keys of each item's map,
            // which bind later looks up.
            String[] keys = queryResult.getHeaders(0);
            for (int i = 0; i < count; i++) {
                AccountDetailAdapter.AccountItem item = new AccountDetailAdapter.AccountItem();
                Hashtable<String, String> values = new Hashtable<>();
                for (int j = 0; j < keys.length; j++) {
                    // Missing fields default to "" and every value is trimmed, so each map holds
                    // one entry per header key.
                    String str = queryResult.getString(i, keys[j], "").trim();
                    values.put(keys[j], str);
                }
                item.setValues(values);
                if ((y + i) < items.size()) {
                    items.set(y + i, item);
                } else {
                    items.add(item);
                }
            }
        }
        this.updateData(items);
    }

    @Override
    public void onBindViewHolder(AccountItem item, int position, CardStackView.ViewHolder holder) {
        if (holder instanceof AccountDetailAdapter.AccountViewHolder) {
            ((AccountDetailAdapter.AccountViewHolder) holder).bind(item, position);
        }
    }

    /**
     * Only the layout id returned by getItemLayout gets an inflated view.
     */
    @Override
    protected CardStackView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AccountViewHolder vh;
        if (viewType == R.layout.capital_account_detail_item) {
            View v = getLayoutInflater().inflate(R.layout.capital_account_detail_item, parent, false);
            vh = new AccountDetailAdapter.AccountViewHolder(v);
        } else {
            vh = new AccountDetailAdapter.AccountViewHolder(null);
        }
        return vh;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.capital_account_detail_item;
    }

    /**
     * Empty input gives "", and text that BigDecimal cannot parse comes back unchanged. Values
     * whose absolute size is at least 1,000,000 are divided by 10,000, cut toward zero to two
     * decimals and shown with "#.##" plus 万. Example: "1234567.89" gives 123.456789, then 123.45,
     * then "123.45万". "1000000" gives "100万" because the pattern drops trailing zeros. "-2500000"
     * gives "-250万". Smaller values, such as "999999.99", are returned as given.
     */
    private String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        BigDecimal temp;
        try {
            temp = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return amount;
        }
        BigDecimal limit = new BigDecimal("1000000");
        if (temp.abs().compareTo(limit) >= 0) {
            temp = temp.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            String style = "#.##";
            df.applyPattern(style);
            amount = df.format(temp.doubleValue()) + "万";
        }
        return amount;
    }

    class AccountViewHolder extends CardStackView.ViewHolder {

        /**
         * The views are looked up once in the constructor from the inflated card layout.
         */
        private SCardView card;
        private TextView tvAccount;
        private TextView tvCurrency;
        private ImageView imgCurrency;
        private LinearLayout llShow1, llShow2;

        public AccountViewHolder(View itemView) {
            super(itemView);
            card = (SCardView) itemView.findViewById(R.id.card_item);
            tvAccount = (TextView) itemView.findViewById(R.id.tv_account);
            tvCurrency = (TextView) itemView.findViewById(R.id.tv_bz);
            imgCurrency = (ImageView) itemView.findViewById(R.id.img_bz);
            llShow1 = (LinearLayout) itemView.findViewById(R.id.ll_show1);
            llShow2 = (LinearLayout) itemView.findViewById(R.id.ll_show2);

        }

        /**
         * Any 1028 value other than "0", "1" or "2" keeps the text 人民币 and leaves the icon and
         * card colour as they were set before.
         */
        public void bind(AccountDetailAdapter.AccountItem item, final int poistion) {
            tvAccount.setText(Functions.formatText(item.values.get("1017")));
            String currencyText = "人民币";
            String currencyType = Functions.formatText(item.values.get("1028"));
            if (currencyType.equals("0")) {
                currencyText = "人民币";
                imgCurrency.setImageResource(R.drawable.icon_rmb);
                card.setCardBackgroundColor(context.getResources().getColor(R.color.card_bg_rmb));
            } else if (currencyType.equals("1")) {
                imgCurrency.setImageResource(R.drawable.icon_us);
                card.setCardBackgroundColor(context.getResources().getColor(R.color.card_bg_us));
                currencyText = "美元";
            } else if (currencyType.equals("2")) {
                imgCurrency.setImageResource(R.drawable.icon_hk);
                card.setCardBackgroundColor(context.getResources().getColor(R.color.card_bg_hk));
                currencyText = "港币";
            }
            tvCurrency.setText(currencyText);

            TextView[] tvName = new TextView[columnNames.length];
            CustomTextView[] tvDetail = new CustomTextView[columnNames.length];
            View[] layout = new View[columnNames.length];
            int ii = 0;
            // Whether a column is skipped depends only on its key. The 1017, 1028 and 1415 columns
            // are left out because the card header already shows the first two. The shown columns
            // alternate by their visible index ii, with even positions going to ll_show1 and odd
            // ones to ll_show2. Example: with keys [1017, 1028, 1415, A, B, C], A goes left, B
            // goes right and C goes left.
            for (int i = 0; i < columnNames.length; i++) {
                if (TextUtils.isEmpty("1017") || !"1017".equals(columnKeys[i])) {
                    if (TextUtils.isEmpty("1028") || !"1028".equals(columnKeys[i])) {
                        if (TextUtils.isEmpty("1415") || !"1415".equals(columnKeys[i])) {
                            // ii never exceeds i, so this check always holds.
                            if (ii < columnNames.length) {
                                layout[ii] = LayoutInflater.from(context).inflate(R.layout.account_detail_item_item, null);
                                tvName[ii] = (TextView) layout[ii].findViewById(R.id.tv_name);
                                tvDetail[ii] = (CustomTextView) layout[ii].findViewById(R.id.tv_source);
                                if (ii % 2 == 0) {
                                    llShow1.addView(layout[ii]);
                                } else {
                                    llShow2.addView(layout[ii]);
                                }

                                tvName[ii].setText(columnNames[i]);
                                String moneyAcount="";
                                // 1188 values skip formatText and the 万 conversion and show
                                // whatever formatValue returns.
                                if(columnKeys[i].equals("1188")){
                                    moneyAcount = TradeManager.formatValue(columnKeys[i], item.getValues().get(columnKeys[i]));
                                }else{
                                    moneyAcount = Functions.formatText(TradeManager.formatValue(columnKeys[i], item.getValues().get(columnKeys[i])));
                                    moneyAcount = formatAmount(moneyAcount);
                                }
                                // A blank result is shown as "--".
                                if (moneyAcount.trim().equals("")) {
                                    moneyAcount = "--";
                                }
                                tvDetail[ii].setText(moneyAcount);
                            }
                            ii++;
                        }
                    }
                }
            }
        }

        @Override
        public void setSelectedState(boolean b) {

        }
    }

    /**
     * One card's data, mapping each header key of its result row to the trimmed text.
     */
    class AccountItem {
        Hashtable<String, String> values;

        public Hashtable<String, String> getValues() {
            return values;
        }

        public void setValues(Hashtable<String, String> values) {
            this.values = values;
        }
    }
}

package com.android.dazhihui.ui.delegate.model.screen;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.DateSelectDialog;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

/**
 * A trade query page: the paged table (or cards) of TradeTableBaseFragment for the function of
 * its "category", with the query's options above it. A query of a date range (QueryConfig type 16
 * and up) sends the range (1022, 1023), from dayOffset days back to today at first; showDatePicker
 * lets the user pick both ends or a quick range. Subclasses set the flags (configureFlags), the
 * sort field (updateBizCode), the query (configureQuery) and the request's own fields
 * (buildRequest).
 */
public class TradeNormalQueryFragment extends TradeTableBaseFragment {
    /** The query's kind: type 2 a day's list, 3 cancelable orders, 16 to 18 a date range from dayOffset to endDays days from today. */
    public static class QueryConfig {
        public int type;
        public int dayOffset;
        public int endDays;
    }

    protected String filter;
    protected boolean showDatePicker;
    protected boolean showFilter;
    protected boolean hideDatePicker;
    /** The list style the page shows. */
    protected ChartStyle cachedResult;
    /** The bank account a transfer query (11124) is for; filled by its screen. */
    public DropDownEditTextView bankSelector;
    /** Holds bankSelector, above the list. */
    protected View transferView;
    protected QueryConfig queryConfig;
    private String startDate;
    private String endDate;
    private TextView startDateView;
    private TextView endDateView;
    private LinearLayout quickRow;

    public void configureFlags() {
    }

    public void updateBizCode() {
    }

    public QueryConfig configureQuery(QueryConfig config) {
        return config;
    }

    /** The request's own fields. */
    public TradeResult buildRequest(TradeResult request) {
        return request;
    }

    /** The page comes back to the front. */
    public void onPageReset() {
    }

    @Override
    public void initSubviews() {
        configureFlags();
        updateBizCode();
        queryConfig = configureQuery(new QueryConfig());
        startDate = TradeManager.getDate(queryConfig.dayOffset);
        endDate = TradeManager.getDate(queryConfig.endDays);
        initViews();
    }

    /** Builds the options above the list. */
    public void initViews() {
        LinearLayout top = new LinearLayout(getActivity());
        top.setOrientation(LinearLayout.VERTICAL);
        bankSelector = new DropDownEditTextView(getActivity(), null);
        bankSelector.setEditable(false);
        transferView = bankSelector;
        transferView.setVisibility(View.GONE);
        top.addView(transferView);
        if (showDatePicker && !hideDatePicker) {
            LinearLayout dates = new LinearLayout(getActivity());
            startDateView = dateView(true);
            endDateView = dateView(false);
            TextView to = new TextView(getActivity());
            to.setText(" 至 ");
            Button query = new Button(getActivity());
            query.setText("查询");
            query.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetData();
                }
            });
            dates.addView(startDateView);
            dates.addView(to);
            dates.addView(endDateView);
            dates.addView(query);
            top.addView(dates);
            quickRow = new LinearLayout(getActivity());
            top.addView(quickRow);
        }
        setTopView(top);
    }

    private TextView dateView(final boolean start) {
        final TextView view = new TextView(getActivity());
        view.setPadding(16, 16, 16, 16);
        view.setText(start ? startDate : endDate);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSelectDialog dialog = new DateSelectDialog(getActivity());
                dialog.setTitle(start ? "起始日期" : "结束日期");
                dialog.setDateSelectedListener(new DateSelectDialog.DateSelectedListener() {
                    @Override
                    public void onDateSelected(String date) {
                        setDates(start ? date.replace("-", "") : startDate, start ? endDate : date.replace("-", ""));
                    }
                });
                dialog.show(view);
            }
        });
        return view;
    }

    /** The date range (yyyyMMdd) of the next query. */
    public void setDates(String start, String end) {
        startDate = start;
        endDate = end;
        if (startDateView != null) {
            startDateView.setText(start);
            endDateView.setText(end);
        }
    }

    /** Three buttons that query the last days of their offsets (for example -6 the last week). */
    public void setQuickDateOptions(String label1, String label2, String label3, int offset1, int offset2, int offset3) {
        if (quickRow == null) {
            return;
        }
        quickRow.removeAllViews();
        String[] labels = {label1, label2, label3};
        final int[] offsets = {offset1, offset2, offset3};
        for (int i = 0; i < labels.length; i++) {
            final int offset = offsets[i];
            Button button = new Button(getActivity());
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDates(TradeManager.getDate(offset), TradeManager.getDate(0));
                    resetData();
                }
            });
            quickRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void loadInitialData() {
        resetData();
    }

    @Override
    public TradeResult preprocessResponse(TradeResult request) {
        if (queryConfig != null && queryConfig.type >= 16) {
            request.put("1022", startDate).put("1023", endDate);
        }
        return buildRequest(request);
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
    }

    /** The row's fields, titled as the table's columns, in a notice. */
    public void showCancelDialogFor(TableLayoutGroup.CellHolder holder, int position, String[] headers, String[] fields) {
        Hashtable<String, String> row = getRowData(position);
        DialogModel model = DialogModel.create();
        for (int i = 0; i < fields.length && i < headers.length; i++) {
            model.add(headers[i] + ":", row.get(fields[i]) == null ? "" : TradeManager.formatValue(fields[i], row.get(fields[i])));
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("详情");
        dialog.setTableData(model.getTableList());
        dialog.setRightButton("确定", null);
        dialog.showInActivity(getActivity());
    }

    @Override
    public void refresh() {
        resetData();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageReset();
    }
}

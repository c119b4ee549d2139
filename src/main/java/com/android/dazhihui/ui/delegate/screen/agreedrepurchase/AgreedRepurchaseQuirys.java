/*
 * Shows a paged table of trade query records for the query id passed in the intent extras, with an
 * optional start/end date search bar in history mode. init reads the extras, builds the table,
 * sets up the search views and sends the first request. requestData then sends either a dated
 * history request or a plain paged request, and handleResponse fills the table at the current
 * pageOffset. The loading listener moves pageSize and pageOffset for load-more and refresh, and
 * totalCount or hasMore decides when paging stops. readExtras must run before the table and search
 * views are built, and initSearchViews must run before the first history request, because that
 * request reads the date fields.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.CellHolder;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as both the header's child-click listener and its title provider; initTableLayout passes
 * this instance twice to header.setup.
 */
public class AgreedRepurchaseQuirys extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private Button searchButton;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Set true by each response handleResponse accepts and cleared by refresh, so a search click
     * does nothing until the previous request has answered.
     */
    private boolean needQuery;
    private CellHolder selectedRow;
    /**
     * Row position from the last row click; showDetailPopwindow passes it to getRowData to fetch
     * that row's fields.
     */
    private int selectedIndex;
    private TradeRequest2 queryRequest;
    private SelfPopwindow detailPopwindow;
    /**
     * One value view per header column, created with the popup the first time it is shown and
     * rewritten on each later show.
     */
    private CustomTextView[] detailValueViews;
    /**
     * Query id from the extras: it selects the column set, is sent as the request id, and the
     * value 12390 switches the default date range and end-picker seeding.
     */
    protected int markId;
    protected String startDate;
    protected String endDate;
    protected int tradeType;
    private TableLayoutGroup tableLayout;
    private DzhHeader header;
    private String markName;
    private LinearLayout historySearchLayout;
    private EditText startDateEdit;
    private EditText endDateEdit;
    /**
     * Rows asked for per request: 20 for the first page and refreshes, 10 for load-more;
     * pageOffset counts the rows already loaded and is both sent to the server and used as
     * fillData's start position.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    private String[] headerColumns = null;
    private String[] columnKeys = null;
    protected int recordCount = 0;

    /**
     * Counts search clicks that passed validation; initSearchViews seeds default dates only while
     * it is zero.
     */
    private int searchCount = 0;
    private TradeRequest2 historyRequest;
    protected boolean isHistory = false;

    /**
     * Stores the picked date, with its 0-based month, and rewrites the start field as yyyyMMdd.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;

            updateStartDateText();
        }
    };

    /**
     * Same as the start listener, for the end fields and end text box.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;

            updateEndDateText();
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_query);

        // Must come first, because markId, isHistory and the column arrays it sets drive every
        // following step.
        readExtras();

        initTableLayout();
        initSearchViews();
        // Uses a blocking progress indicator for the first load; the date fields already hold the
        // defaults that a history request reads.
        requestData(true);

    }

    private void initTableLayout() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
        tableLayout.setHeaderColumn(headerColumns);
        tableLayout.setPullDownLoading(false);

        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);

        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_background_gray));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));

        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);

        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

            @Override
            public void onLoadMore(int lastCount) {
                // totalCount of -1 means the server gave no total, so paging relies on hasMore.
                // Example: a page of 20 that came back full sets hasMore, and the next request
                // asks for 10 rows from offset lastCount.
                if (totalCount == -1) {
                    if (hasMore) {
                        pageSize = 10;
                        pageOffset = lastCount;
                        requestData(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else if (lastCount >= totalCount) {
                    tableLayout.finishLoading();
                } else {
                    pageSize = 10;
                    pageOffset = lastCount;
                    requestData(false);
                }
            }

            @Override
            public void onRefresh() {
                // Pull refresh asks for the first 20 rows again without a blocking indicator; the
                // rows are written from position 0.
                pageSize = 20;
                pageOffset = 0;
                requestData(false);
            }
        });

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {

            @Override
            public void onRowClick(CellHolder row, int index) {
                selectedIndex = index;
                selectedRow = row;
                showDetailPopwindow();
            }

            @Override
            public void onColumnClick(int index) {

            }

            @Override
            public void onRowSelected(CellHolder rowData) {

            }

            @Override
            public void onSortedRowClick(CellHolder rowData, int rowIndex, int columnIndex) {

            }
        });
    }

    /**
     * flag is passed on to sendRequest as its blocking-progress choice, whichever request type is
     * sent.
     */
    public void requestData(boolean flag) {
        if (isHistory) {
            requestHistory(flag);
        }else {
            requestFund(flag);
        }
    }

    /**
     * Returns silently when not logged in, so no response arrives and needQuery stays as it was.
     * The dates are reread from the fields on every call, so paging uses whatever the fields show
     * now.
     */
    private void requestHistory(boolean blockingProgress) {
        if(!TradeManager.isLoggedIn()) {
            return;
        }
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();
        TradeResult result = TradeManager.createRequest(String.valueOf(markId)).put("",startDate)
                .put("",endDate).put("", pageOffset)
                .put("", pageSize);
        // The request is kept in a field so handleResponse can recognize its answer by identity.
        TradePacket[] packets = new TradePacket[1];
        packets[0] = new TradePacket(result.toBytes());
        historyRequest = new TradeRequest2(packets);
        registRequestListener(historyRequest);
        sendRequest(historyRequest, blockingProgress);
    }

    private void requestFund(boolean flag) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Same as the history request but with only offset and page size, no dates.
        TradeResult result = TradeManager.createRequest(String.valueOf(markId)).put("", pageOffset).put("", pageSize);
        TradePacket[] packets = new TradePacket[1];
        packets[0] = new TradePacket(result.toBytes());
        queryRequest = new TradeRequest2(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, flag);
    }

    protected boolean enabled = true;

    /**
     * Without extras markId stays 0, no column set matches, and both arrays fall back to a single
     * empty column.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            markId = bundle.getInt("mark_id");
            markName = bundle.getString("mark_name");
            isHistory = bundle.getBoolean("mark_history", false);
            hasBottom = bundle.getBoolean("mark_has_bottom", false);
            dateEditable = bundle.getBoolean("mark_date_edit", false);
            cancelable = bundle.getBoolean("mark_Cancel", false);
            tradeType = bundle.getInt("mark_trade");
        }
        headerColumns = getHeaderColumnsOrEmpty(markId);
        columnKeys = getColumnKeysOrEmpty(markId);
    }

    protected boolean hasBottom = false;
    protected boolean dateEditable = false;

    protected boolean cancelable = false;
    protected int initialCount = 0;
    /**
     * Stays -1 until a response reports a total; onLoadMore treats -1 as unknown.
     */
    protected int totalCount = -1;
    public String[][] stringTable = null;
    public int[][] intTable = null;

    public void initSearchViews() {
        historySearchLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
        startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
        endDateEdit = (EditText) findViewById(R.id.historysearch_et2);
        searchButton = (Button) findViewById(R.id.historysearch_button1);

        // Only history mode shows the date bar and wires the date pickers and search.
        if (isHistory) {
            historySearchLayout.setVisibility(View.VISIBLE);
            if (searchCount == 0) {
                // For id 12390 the default range is TradeManager.getDate(0) to getDate(7); for
                // other ids it is getDate(-6) to getDate(0).
                if (markId == 12390) {
                    startDate = TradeManager.getDate(0);
                    endDate = TradeManager.getDate(7);
                }else {
                    startDate = TradeManager.getDate(-6);
                    endDate = TradeManager.getDate(0);
                }
                startDateEdit.setText(startDate);
                endDateEdit.setText(endDate);
            }else {
                startDate = startDateEdit.getText().toString();
                endDate = endDateEdit.getText().toString();
            }
            startDateEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(0);
                }
            });
            endDateEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(1);
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in order: both fields filled, both exactly eight characters, then
                    // start not after end. For equal-length yyyyMMdd strings, string order matches
                    // date order, so compareTo > 0 means the start is later.
                    if (startDateEdit.getText().toString().length() == 0
                            || endDateEdit.getText().toString().length() == 0) {
                        showInputError(0);
                        return;
                    }
                    if (startDateEdit.getText().toString().length() != 8
                            || endDateEdit.getText().toString().length() != 8) {
                        showInputError(1);
                        return;
                    }
                    if (startDateEdit.getText().toString()
                            .compareTo(endDateEdit.getText().toString()) > 0) {
                        showInputError(2);
                        return;
                    } else {
                        // searchCount grows even when refresh returns early because needQuery is
                        // false.
                        refresh();
                        searchCount++;
                    }

                }
            });

            // Seeds the start picker from the field, read as yyyyMMdd with at least eight
            // characters; one is subtracted from the month because DatePicker months are 0-based.
            startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
            startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1;
            startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));
            if (markId == 12390) {
                endYear = Integer.valueOf(endDateEdit.getText().toString().substring(0, 4));
                endMonth = Integer.valueOf(endDateEdit.getText().toString().substring(4, 6)) - 1;
                endDay = Integer.valueOf(endDateEdit.getText().toString().substring(6, 8));
            }else {
                Calendar c = Calendar.getInstance();
                endYear = c.get(Calendar.YEAR);
                endMonth = c.get(Calendar.MONTH);
                endDay = c.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            historySearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ids 0 and 1 come from the showDialog calls in the date fields' click listeners. Activity's
     * managed dialogs call this once per id and then reuse the dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case 0:
                DatePickerDialog dialog = new DatePickerDialog(this,
                        AlertDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth, startDay);
                dialog.setTitle("请选择开始日期");
                return dialog;
            case 1:
                dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                        endDateListener, endYear, endMonth, endDay);
                dialog.setTitle("请选择结束日期");
                return dialog;

            default:
                break;
        }
        return null;
    }

    /**
     * Rebuilds yyyyMMdd text, adding one to the 0-based month. Example: month index 2 and day 5
     * become "03" and "05".
     */
    private void updateStartDateText() {
        startDateEdit.setText(new StringBuilder().append(padTwoDigits(startYear))
                .append(padTwoDigits(startMonth + 1)).append(padTwoDigits(startDay)));
    }

    private void updateEndDateText() {
        endDateEdit.setText(new StringBuilder().append(padTwoDigits(endYear))
                .append(padTwoDigits(endMonth + 1)).append(padTwoDigits(endDay)));
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 12 stays "12".
     */
    private static String padTwoDigits(int number) {
        return (number >= 10) ? String.valueOf(number) : "0" + String.valueOf(number);
    }

    /**
     * Resets to the first page, clears the rows and sends a blocking request. Clearing needQuery
     * blocks further searches until this request is answered.
     */
    public void refresh() {
        if (!needQuery) {
            return;
        }
        pageOffset = 0;
        tableLayout.clearData();
        startDate = startDateEdit.getText().toString();
        endDate = endDateEdit.getText().toString();
        requestData(true);
        needQuery = false;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // The response is taken to be a PacketResponse2 carrying a trade packet.
        TradePacket tp = ((PacketResponse2) response).getPacket();
        // Only answers to this screen's query or history request are handled, and only after
        // TradePacket.checkResponse accepts the packet.
        if (TradePacket.checkResponse(tp, this) && (request == queryRequest || request == historyRequest)) {
            TradeResult result = TradeResult.parse(tp.getPayload());
            // Set before the success check, so a failed result also re-enables searching.
            needQuery = true;
            if (result.isSuccess()) {
                // The total is reread on every page; -1 leaves paging to hasMore.
                totalCount = result.getInt("");
                recordCount = result.getRowCount();

                if (totalCount == -1) {
                    // hasMore is set only when the page came back full. Example: pageSize 10 with
                    // 7 rows clears it.
                    if (recordCount == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                // The empty-record background appears only when this response has no rows and the
                // table is already empty; an empty later page keeps the rows already shown.
                if (recordCount == 0 && tableLayout.getDataModel().size() <= 0) {
                    tableLayout.setBackgroundResource(R.drawable.norecord);
                } else {
                    tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
                    List<CellHolder> list = new ArrayList<TableLayoutGroup.CellHolder>();
                    if (recordCount > 0) {

                        for (int i = 0; i < recordCount; i++) {
                            CellHolder row = new CellHolder();
                            // Builds one cell per header column from columnKeys[j] of row i. A
                            // missing field becomes "" before TradeManager.formatValue, and every
                            // cell gets the same color.
                            String[] content = new String[headerColumns.length];
                            int[] color = new int[headerColumns.length];
                            for (int j = 0; j < headerColumns.length; j++) {
                                try {
                                    content[j] = result.getString(i, columnKeys[j]).trim();
                                } catch (Exception e) {
                                    content[j] = "";
                                }
                                content[j] = TradeManager.formatValue(columnKeys[j], content[j]);
                                color[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            row.values = content;
                            row.colors = color;
                            list.add(row);
                        }

                            // Gets the same pageOffset as fillData, so stored rows are kept at the
                            // positions the table shows.
                            storeResult(result, pageOffset);

                         tableLayout.fillData(list, pageOffset);
                    }
                }
            } else {
                // A failed result shows the server's message and leaves the table as it is.
                promptTrade(result.getMessage());
            }
        }
    }

    /**
     * Nothing is shown when getRowData returns null or an empty table. The popup is built on first
     * use with one label/value row per header, and later calls only rewrite the values.
     */
    public void showDetailPopwindow() {
        String[] headers = headerColumns;
        String[] keys = columnKeys;

        Hashtable<String, String> contents = getRowData(selectedIndex);
        if (contents != null && 0 < contents.size()) {
            int rowCount = headers.length;
            // Building only once relies on headerColumns, set once in readExtras, not changing
            // while the activity lives.
            if (detailPopwindow == null) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.fund_detail_popwin, null);
                TableLayout tableLayout = (TableLayout) layout.findViewById(R.id.auto_table);
                TableRow[] tableRows = new TableRow[rowCount];
                CustomTextView[] labelViews = new CustomTextView[rowCount];
                detailValueViews = new CustomTextView[rowCount];
                for (int i = 0; i < headers.length; i++) {
                    tableRows[i] = new TableRow(this);
                    tableRows[i].setGravity(Gravity.CENTER);

                    labelViews[i] = new CustomTextView(this);
                    labelViews[i].setWidth(0);
                    labelViews[i].setLayoutParams(new TableRow.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
                    labelViews[i].setTextColor(0xff6478b5);
                    labelViews[i].setGravity(Gravity.LEFT);
                    labelViews[i].setMaxSize(50);
                    labelViews[i].setPadding(10 * 5, 5, 10, 5);
                    tableRows[i].addView(labelViews[i]);
                    labelViews[i].setText(headers[i]);
                    detailValueViews[i] = new CustomTextView(this);
                    detailValueViews[i].setWidth(0);
                    detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
                    detailValueViews[i].setTextColor(getResources().getColor(R.color.black));
                    detailValueViews[i].setGravity(Gravity.LEFT);
                    detailValueViews[i].setMaxSize(50);
                    detailValueViews[i].setPadding(5 * 10, 5, 10 * 5, 5);
                    tableRows[i].addView(detailValueViews[i]);
                    detailValueViews[i].setText("");
                    tableLayout.addView(tableRows[i]);
                }
                detailPopwindow = new SelfPopwindow(this);
                detailPopwindow.setContent(layout);
                detailPopwindow.setTitle("");
            }

            for (int i = 0; i < rowCount; i++) {
                // A value that is blank after Functions.formatText and trim shows as empty;
                // otherwise the raw value is formatted for its key.
                if (!TextUtils.isEmpty(Functions.formatText((contents.get(keys[i]))).trim())) {
                    detailValueViews[i].setText(TradeManager.formatValue(keys[i], contents.get(keys[i])));
                } else {
                    detailValueViews[i].setText("");
                }
            }

            detailPopwindow.showAtView(getWindow().getDecorView());
        }
    }

    private boolean hasMore;

    /**
     * Every listed id returns row 0, the headers, of the same ColumnConfig.getColumns("") result;
     * any other id gets null.
     */
    public String[] getHeaderColumns(int mark) {
        switch (mark) {
            case 12388:
                return ColumnConfig.getColumns("")[0];
            case 12390:
                return ColumnConfig.getColumns("")[0];
            case 12396:
                return ColumnConfig.getColumns("")[0];
            case 12398:
                return ColumnConfig.getColumns("")[0];
            case 12400:
                return ColumnConfig.getColumns("")[0];
            case 12394:
                return ColumnConfig.getColumns("")[0];
        }
        return null;
    }

    /**
     * Mirror of getHeaderColumns, returning row 1, the field keys.
     */
    public String[] getColumnKeys(int mark) {
        switch (mark) {
            case 12388:
                return ColumnConfig.getColumns("")[1];
            case 12390:
                return ColumnConfig.getColumns("")[1];
            case 12396:
                return ColumnConfig.getColumns("")[1];
            case 12398:
                return ColumnConfig.getColumns("")[1];
            case 12400:
                return ColumnConfig.getColumns("")[1];
            case 12394:
                return ColumnConfig.getColumns("")[1];
        }
        return null;
    }

    /**
     * Replaces null with a single empty column, so the table, response loop and popup always get
     * an array.
     */
    public String[] getHeaderColumnsOrEmpty(int mark) {
        String[] columns = getHeaderColumns(mark);
        return columns != null ? columns : new String[]{""};
    }

    public String[] getColumnKeysOrEmpty(int mark) {
        String[] columns = getColumnKeys(mark);
        return columns != null ? columns : new String[]{""};
    }

    /**
     * Status 0 means a field is empty, 1 means a field is not eight characters long, and any other
     * value means the start is after the end, matching the search checks in order.
     */
    public void showInputError(int status) {
        if (status == 0) {
            promptTrade("　　起始日期和结束日期都必须填写。");
        } else if (status == 1) {
            promptTrade("　　起始日期、结束日期未填写完整。");
        } else {
            promptTrade("　　起始日期,不能比结束日期晚。");
        }
    }

    /**
     * The header child with tag 0 closes the screen; every click is reported as handled.
     */
    @Override
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()) == 0) {
            finish();
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        // Style 40 header titled with the name from the extras, using this activity as its
        // listener.
        title.style = 40;
        title.title = markName;
        title.listener = this;
    }

    /**
     * Keeps the header instance that DzhHeader hands back for later theme changes.
     */
    @Override
    public void getTitle(DzhHeader title) {
        header = title;
    }

    /**
     * Applies the base theme change first, then refreshes the header.
     */
    @Override
    protected void changeLookFace(ThemeMode theme) {
        super.changeLookFace(theme);
        header.changeLookFace();
    }


}

/*
 * Fragment that lists contracts in a checkable, paged table and submits the checked rows for
 * extension. onCreateView binds the views, sets the date range and table in initTable, then sends
 * the first query. handleResponse turns query rows into table cells, and the load-more and refresh
 * callbacks change pageOffset and pageSize before querying again. The extend action gathers the
 * checked rows into selectedIds and selectedCount and shows one or two confirmation dialogs,
 * depending on the channel. It then either starts the appropriateness check, whose onCheckPassed
 * callback sends the extension, or sends it directly. A successful extension shows the result and
 * reloads the list from the first page.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 融资续约
 */
public class MarginContractExtensionEntrust extends TradeTabViewBaseFragment implements
        AppropriatenessManager.AppropriatenessCallback {
    /**
     * Table of contract rows; its check state alone decides which rows the extend action collects.
     */
    protected TableLayoutGroup tableLayout;
    /**
     * Cell holder of the last clicked row; showDetailDialog reads its values, so it is assigned
     * before that call.
     */
    private TableLayoutGroup.CellHolder selectedRowModel;
    private int selectedRow;
    /** 搜索按钮 */
    private Button queryButton;
    /** 展期按钮 */
    private Button actionButton, chooseAllButton, reverseAllButton;
    /** 查询起始日期 */
    private TextView startDateText;
    /** 查询终止日期 */
    private TextView endDateText;
    /** 起始日期布局 */
    private LinearLayout startDateLayout;
    /** 终止日期布局 */
    private LinearLayout endDateLayout;
    /** 起始日期(yyyyMMdd) */
    private String startDate = "";
    /** 终止日期 */
    private String endDate = "";
    /** 选择的起始年 */
    private int startYear;
    /** 选择的起始月 */
    private int startMonth;
    /** 选择的起始日 */
    private int startDay;
    /** 选择的终止年 */
    private int endYear;
    /** 选择的终止月 */
    private int endMonth;
    /** 选择的终止日 */
    private int endDay;

    // 一页显示多少行(默认为每页20行显示）
    public int pageSize = 20;
    // 起始位置
    private int pageOffset = 0;
    // 选择的个数
    private int selectedCount = 0;
    // 选择的ID
    private List<String> selectedIds = new ArrayList<String>();

    protected int defaultCount = 0;
    /**
     * Total row count from the last successful query (field "1289"); -1 means unknown, and then
     * onLoadMore relies on fullPage instead of comparing offsets.
     */
    protected int totalCount = -1;
    /**
     * Set only while totalCount is -1: true when the last reply held exactly pageSize rows, which
     * is taken to mean another page may exist.
     */
    private boolean fullPage;
    /**
     * Paging key from field "1972" of the last page, sent with the next query; onVisibilityLost
     * clears it so a reload starts from the beginning.
     */
    private String nextKey;
    /**
     * headerColumns and headerKeys are parallel: index j of the labels matches index j of the
     * field keys used to read each row.
     */
    private String[] headerColumns;
    private String[] headerKeys;
    public String[][] dataRows = null;
    public int[][] dataColors = null;

    /**
     * Each request is kept so handleResponse can tell which reply arrived by comparing references.
     */
    private TradeRequest2 queryRequest, extendRequest, riskRequest;
    /**
     * Read from the activity's intent extras in initTable and passed as webResult when the
     * extension is sent without an appropriateness check.
     */
    private String extraParam;

    /**
     * Risk text cached from the first successful risk query; once it is non-empty, requestRiskTip
     * shows it without another request.
     */
    private String riskTip = "";

    /**
     * Single listener for the query, action, date and select-all buttons, dispatching on the view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_query:
                    // Both dates are eight-digit yyyyMMdd strings, so comparing the strings orders
                    // them the same way as comparing the dates.
                    if (startDate.compareTo(endDate) > 0) {
                        promptTrade("　　起始日期不能比结束日期晚。");
                    } else {
                        loadIfReady();
                    }
                    break;
                // bindViews wires only one of these two ids as actionButton, depending on account
                // type and channel, so both lead to the same extend flow.
                case R.id.btn_zq:
                case R.id.confirmButton:
                    // The selection is rebuilt from the current check state on each press, so ids
                    // from an earlier press never reach sendExtendRequest.
                    selectedCount = 0;
                    selectedIds.clear();
                    DialogModel dialogModel = DialogModel.create();
                    String detail = "";
                    double money = 0;
                    // For each checked row, the "1921" value is added to money, the row's fields
                    // go into dialogModel as label-value pairs for the confirmation table, and its
                    // "1800" value becomes an id to extend.
                    for (int i = 0; i < tableLayout.getDataModel().size(); i++) {
                        if (tableLayout.isRowChecked(i)) {
                            Hashtable<String, String> hashtable = getTradeRow(i);
                            money += NumberUtils.parseDouble(Functions.toSafeString(hashtable.get("1921")));
                            dialogModel.add("", hashtable.get("1037"));
                            if (AppConfig.getChannelId() != 8662) {
                                dialogModel.add("归还截止日期:", hashtable.get("1621"));
                            }
                            // Only channel 8628 with a non-empty "6188" value adds the extra
                            // labelled row; every other case shows just the "1911" value.
                            if (AppConfig.getChannelId() == 8628
                                    && !TextUtils.isEmpty(Functions.toSafeString(hashtable.get("6188")))) {
                                dialogModel.add("", hashtable.get("1911"));
                                dialogModel.add("展期后负债到期日期:", hashtable.get("6188"));
                            } else {
                                dialogModel.add("", hashtable.get("1911"));
                            }
                            selectedIds.add(Functions.toSafeString(hashtable.get("1800")));
                            selectedCount++;
                        }
                    }
                    // Only channel 8624 fills the detail text; other channels show the
                    // confirmation table with empty content text.
                    if (AppConfig.getChannelId() == 8624) {
                        detail = selectedCount + "" + money + "";
                    }

                    // Checked after the loop, so a press with nothing checked shows a toast and
                    // sends nothing.
                    if (selectedCount == 0) {
                        showShortToast("请选择您要展期的合约");
                        return;
                    }
                    // Channels 8646 and 8626 go straight to the table confirmation, and channel
                    // 8660 does so after the resource lookup; all others first show a tip dialog
                    // whose confirm button opens the same confirmation.
                    if (AppConfig.getChannelId() == 8646 || AppConfig.getChannelId()==8626) {
                        showConfirmDialog(dialogModel.getTableList(), detail);
                    }else{
                    Resources res = getResources();
                    String content = AppConfig.getChannelId() == 8628 ? res.getString(R.string.margin_contract_tip1) :
                            AppConfig.getChannelId() == 8624 ?
                                    res.getString(R.string.nanjing_margin_contract_tip1) :
                                    res.getString(R.string.margin_contract_tip);

                        if (AppConfig.getChannelId() == 8660){
                            showConfirmDialog(dialogModel.getTableList(), detail);
                            return;
                        }
                        final BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("");
                        dialog.setContentText(content);
                        // detail is assigned more than once above, so a final copy is needed
                        // before the anonymous listener can use it.
                        final String detailCopy = detail;
                        dialog.setRightButton(getString(R.string.confirm),
                                new BaseDialog.DialogListener() {

                                    @Override
                                    public void onListener() {
                                        dialog.dismiss();
                                        showConfirmDialog(dialogModel.getTableList(), detailCopy);
                                    }
                                });
                        dialog.setLeftButton(getString(R.string.cancel), null);
                        dialog.showInActivity(getActivity());
                     }
                    break;
                case R.id.ll_start_date:
                    // DatePickerDialog takes a zero-based month while startMonth is one-based,
                    // hence the minus one; the end-date picker below does the same.
                    DatePickerDialog startDateDialog = new DatePickerDialog(getActivity(),
                            DatePickerDialog.THEME_HOLO_LIGHT,
                            startDateListener,
                            startYear,
                            startMonth - 1,
                            startDay);
                    startDateDialog.show();
                    break;
                case R.id.ll_end_date:
                    DatePickerDialog endDateDialog = new DatePickerDialog(getActivity(),
                            DatePickerDialog.THEME_HOLO_LIGHT,
                            endDateListener,
                            endYear,
                            endMonth - 1,
                            endDay);
                    endDateDialog.show();
                    break;
                case R.id.chooseAll:
                    tableLayout.setAllChecked(true);
                    break;
                case R.id.reverseAll:
                    tableLayout.invertChecked();
                    break;

            }
        }
    };

    /**
     * Stores the picked date both as display text and as a yyyyMMdd string. For example, month
     * index 2 and day 7 give startMonth 3, and the string is year*10000 + 307, so month and day
     * always take two digits each. The new value is only used on the next query.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear + 1;
            startDay = dayOfMonth;
            startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
            startDate = startYear * 10000 + startMonth * 100 + startDay + "";
        }
    };

    /**
     * Mirrors startDateListener for the end of the range, which the query button compares against
     * startDate.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear + 1;
            endDay = dayOfMonth;
            endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
            endDate = endYear * 10000 + endMonth * 100 + endDay + "";
        }
    };

    /**
     * Channel 8628 inflates its own layout, which must hold the same ids bindViews looks up.
     * initTable sets startDate and endDate before the first query because sendQueryRequest reads
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (AppConfig.getChannelId() == 8628) {
            view = inflater.inflate(R.layout.margin_contract_extension_entrust_datong, null);
        } else {
            view = inflater.inflate(R.layout.margin_contract_extension_entrust, null);
        }
        bindViews(view);
        initTable();
        sendQueryRequest(true);
        super.markReady();
        return view;
    }

    /**
     * If this screen started the appropriateness check and a step is still pending, coming back to
     * it resumes the check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isCurrentCallback(this)) {
            if (AppropriatenessManager.getInstance().hasPendingCheck()) {
                //重新进行适当性
                AppropriatenessManager.getInstance().resumeCheck();
            }
        }
    }

    /**
     * Account type 10 and channel 8662 use confirmButton as the action and hide the date layout,
     * and sendQueryRequest then sends empty dates for them; all other cases use btn_zq and hide
     * confirmButton.
     */
    private void bindViews(View view) {
        tableLayout = (TableLayoutGroup) view.findViewById(R.id.tableLayout);
        startDateLayout = (LinearLayout) view.findViewById(R.id.ll_start_date);
        endDateLayout = (LinearLayout) view.findViewById(R.id.ll_end_date);
        queryButton = (Button) view.findViewById(R.id.btn_query);
        startDateText = (TextView) view.findViewById(R.id.tv_start_date);
        endDateText = (TextView) view.findViewById(R.id.tv_end_date);
        chooseAllButton = (Button) view.findViewById(R.id.chooseAll);
        reverseAllButton = (Button) view.findViewById(R.id.reverseAll);
        if (AppConfig.getAccountType() == 10 || AppConfig.getChannelId() == 8662) {
            actionButton = (Button) view.findViewById(R.id.confirmButton);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.contractExtension_DateLayout);
            layout.setVisibility(View.GONE);
        } else {
            actionButton = (Button) view.findViewById(R.id.btn_zq);
            Button confirmButton = (Button) view.findViewById(R.id.confirmButton);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Start date defaults to TradeManager.getDate(0), or getDate(-10) on channel 8659, and end
     * date to getDate(30). Both yyyyMMdd strings are split into year, month and day fields that
     * seed the date pickers.
     */
    private void initTable() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            extraParam = bundle.getString("");
        }

        startDate = TradeManager.getDate(0);
        if (AppConfig.getChannelId() == 8659) {
            startDate = TradeManager.getDate(-10);
        }
        // The substring calls require startDate to be at least eight characters of digits in
        // yyyyMMdd order.
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateText.setText(startYear + "-" + startMonth + "-" + startDay);

        endDate = TradeManager.getDate(30);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

        String[][] columnDefines = ColumnConfig.getColumns("");
        headerColumns = columnDefines[0];
        headerKeys = columnDefines[1];
        // A one-column placeholder keeps the header and row-building loops working when no columns
        // are configured.
        if (headerColumns == null || headerKeys == null) {
            headerColumns = new String[] { "" };
            headerKeys = new String[] { "" };
        }
        tableLayout.setCanCheck(true);
        tableLayout.setHeaderColumn(headerColumns);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(false);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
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
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {

            @Override
            public void onRowClick(TableLayoutGroup.CellHolder cell, int position) {
                selectedRow = position;
                selectedRowModel = cell;
                showDetailDialog(position);
            }

            @Override
            public void onSortedRowClick(TableLayoutGroup.CellHolder cell, int x, int y) {

            }

            @Override
            public void onRowSelected(TableLayoutGroup.CellHolder cell) {

            }

            @Override
            public void onColumnClick(int selectIndex) {
            }
        });
        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

            // Later pages use size 10 while the first uses 20, so the table supplies the next
            // offset. With totalCount unknown, another page is requested only if the last one was
            // full. Otherwise loading stops once newPageOffset reaches totalCount; for example,
            // offset 20 with a total of 20 finishes.
            @Override
            public void onLoadMore(int newPageOffset) {
                if (totalCount == -1) {
                    if (fullPage) {
                        pageSize = 10;
                        pageOffset = newPageOffset;
                        sendQueryRequest(false);
                    } else {
                        tableLayout.finishLoading();
                    }
                } else {
                    if (newPageOffset >= totalCount) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        pageOffset = newPageOffset;
                    sendQueryRequest(false);
                    }
                }
            }

            @Override
            public void onRefresh() {
                pageSize = 20;
                pageOffset = 0;
                sendQueryRequest(false);
            }

        });
        queryButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout.setOnClickListener(clickListener);
        chooseAllButton.setOnClickListener(clickListener);
        reverseAllButton.setOnClickListener(clickListener);
    }

    /**
     * Shows each configured column of the clicked row as a label and value. In handleResponse,
     * values gets headerColumns.length entries, the same as headerKeys. In display mode 0 an
     * out-of-range index returns early.
     */
    private void showDetailDialog(final int selectedRow) {
        // 没有检索到数据
        if (AppConfig.getDisplayMode() == 0
                && (selectedRow < 0 || selectedRow >= tableLayout.getDataModel().size())) {
            return;
        }
        String[] values = selectedRowModel.values;
        if (values == null) {
            return;
        }
        DialogModel dialogModel = DialogModel.create();
        for (int i = 0, len = headerKeys.length; i < len; i++) {
            dialogModel.add(headerColumns[i] + ":", values[i]);
        }
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle("");
        dialog.setTableData(dialogModel.getTableList());
        dialog.setRightButton(getString(R.string.confirm),
                new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }

    /**
     * In channel 8646, confirming opens the agreement tip and leaves this dialog open. In other
     * channels it runs the appropriateness check when enabled, except on channel 8660, or else
     * sends the extension at once, then dismisses.
     */
    private void showConfirmDialog( ArrayList<String[]> tableList,String detail) {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle("");
        dialog.setTableData(tableList);
        dialog.setContentText(detail);
        dialog.setRightButton("", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                if (AppConfig.getChannelId() == 8646) {
                    showTipDialog();
                }else {
                    if (AppConfig.isAppropriatenessEnabled() && AppConfig.getChannelId() != 8660) {
                        AppropriatenessManager.getInstance().reset();
                        // This screen is the callback, so onCheckPassed, onCheckFailed or
                        // onCheckError decides what happens next.
                        AppropriatenessManager.getInstance().startCheck(getActivity(), MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                    } else {
                        sendExtendRequest(extraParam);
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }


    /**
     * Title and text come from a JSON list kept in preferences, taken from the first entry's first
     * hyzq item. Any parse failure or missing element is caught and leaves both empty.
     */
    private void showTipDialog() {
        String json = PreferenceStore.getInstance(getActivity()).getString("");
        List<TipJson> jsonList = null;
        String info = "";
        String title = "";
        try {
            Gson gson = new Gson();
            jsonList = gson.fromJson(json, new TypeToken<List<TipJson>>() {
            }.getType());
            if (jsonList != null && jsonList.size() > 0) {
                TipJson.Content tip = jsonList.get(0).getData().getHyzq().get(0);
                info = tip.getInfo();
                title = tip.getFlag_id();
            }
        } catch (Exception e) {
            Functions.printException(e);
        }
        AgreementDialog agreementDialog = new AgreementDialog();
        agreementDialog.setTitle(title);
        agreementDialog.setContentText(info);
        agreementDialog.setLeftButton("", null);
        agreementDialog.setRightButton("", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Unlike showConfirmDialog, no channel is excluded here, and the no-check path
                // passes null, so field "6225" is not added.
                if (AppConfig.isAppropriatenessEnabled()) {
                    AppropriatenessManager.getInstance().reset();
                    AppropriatenessManager.getInstance().startCheck(getActivity(), MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                } else {
                    sendExtendRequest(null);
                }
            }
        });
        agreementDialog.showInActivity(getActivity());
    }

    /**
     * 发送续约请求
     */
    private void sendExtendRequest(String webResult) {
        // Builds one table row per selected id, using selectedCount and selectedIds from the last
        // extend press; the loop reads selectedIds.get(i) for each i below selectedCount, so the
        // two must stay in step. A non-null webResult is added under key "6225".
        TradeResult request = TradeManager.createRequest("18404");
        if (webResult != null) {
            request.put("6225", webResult);
        }
        request.beginTable(selectedCount);

        for (int i = 0; i < selectedCount; i++) {
            request.beginRow(i);
            request.setRowValue("1800", selectedIds.get(i))
                    .setRowValue("1552", "1")//展期类型字段
                    .setRowValue("2315", "0");//展期方式
            request.endRow(i);
        }
        request.endTable(selectedCount);

        TradePacket[] packets = new TradePacket[] { new TradePacket(request.toBytes()) };
        extendRequest = new TradeRequest2(packets);
        registRequestListener(extendRequest);
        sendRequest(extendRequest, true);
    }

    /**
     * 重新刷新界面
     */
    public void loadIfReady() {
        onVisibilityLost();
        sendQueryRequest(true);
    }

    /**
     * Puts paging back at offset 0, size 20 and no key, and resets the table's load state so
     * load-more works again.
     */
    public void onVisibilityLost() {
        tableLayout.clearData();
        pageOffset = 0;
        pageSize = 20;
        nextKey = null;
        tableLayout.resetLoadState();
    }

    /**
     * 查询合约列表
     *
     * @param dialog
     *            是否显示等待框
     */
    public void sendQueryRequest(boolean dialog) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }

        // The stored fields themselves are cleared, not just the values sent, so these accounts
        // always query without a date range.
        if (AppConfig.getAccountType() == 10 || AppConfig.getChannelId() == 8662) {
            startDate = "";
            endDate = "";
        }

        TradeResult request = TradeManager.createRequest("12952")
                .put("1022", startDate)
                .put("1023", endDate).put("1206", pageOffset).put("1277", pageSize);
        request.put("1972", nextKey == null ? "" : nextKey);
        // Channels 8628 and 8662 also send field "1010" with value 1.
        if (AppConfig.getChannelId() == 8628 || AppConfig.getChannelId() == 8662) {
            request.put("1010", 1);
        }
        TradePacket[] packets = new TradePacket[] { new TradePacket(request.toBytes()) };
        queryRequest = new TradeRequest2(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, dialog);
    }

    @Override
    public void handleResponse(Request baseRequest, Response baseResponse) {
        super.handleResponse(baseRequest, baseResponse);
        if (baseResponse == null) {
            return;
        }
        if (baseRequest == queryRequest) {
            TradePacket response = ((PacketResponse2) baseResponse).getPacket();
            if (TradePacket.checkResponse(response, getActivity())) {
                TradeResult result = TradeResult.parse(response.getPayload());
                if (result.isSuccess()) {
                    // totalCount is refreshed on each successful page, so onLoadMore always sees
                    // the latest value.
                    totalCount = result.getInt("1289");//总数
                } else {
                    promptTrade(result.getMessage());
                    return;
                }

                if (AppConfig.getDisplayMode() == 0) {
                    int count = result.getRowCount();
                    // An empty reply on an empty table shows the no-record background; an empty
                    // reply after earlier pages leaves the table unchanged.
                    if (count == 0
                            && tableLayout.getDataModel().size() == 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                        return;
                    }
                    tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    if (totalCount == -1) {
                        if (count == pageSize) {
                            fullPage = true;
                        } else {
                            fullPage = false;
                        }
                    }

                    if (count > 0) {
                        // The key for the next query comes from the last or the first row of this
                        // page, depending on the app setting.
                        if (AppConfig.isAnchorAtLastRow()) {
                            nextKey = result.getString(count - 1, "1972");
                        } else {
                            nextKey = result.getString(0, "1972");
                        }
                        List<TableLayoutGroup.CellHolder> models = new ArrayList<TableLayoutGroup.CellHolder>();
                        for (int i = 0; i < count; i++) {
                            TableLayoutGroup.CellHolder rowModel = new TableLayoutGroup.CellHolder();
                            String[] values = new String[headerColumns.length];
                            int[] colors = new int[headerColumns.length];
                            for (int j = 0; j < headerColumns.length; j++) {
                                try {
                                    // Any failed lookup is caught and shown as "--".
                                    values[j] = result.getString(i, headerKeys[j]).trim();
                                    if (values[j] == null) {
                                        values[j] = "--";
                                    }
                                } catch (Exception e) {
                                    values[j] = "--";
                                }
                                int fontColor = Color.BLACK;
                                // Text colour comes from the row's "1026" value: missing is black,
                                // "0" is red, and anything else uses the blue resource. The same
                                // colour is used for each cell in the row.
                                String color = result.getString(i, "1026");
                                if (color == null) {
                                    fontColor = Color.BLACK;
                                } else if (color.equals("0")) {
                                    fontColor = Color.RED;
                                } else {
                                    fontColor = getResources().getColor(R.color.bule_color);
                                }
                                // Formats each cell by its field key after the "--" fallback, so
                                // the placeholder also passes through formatValue.
                                values[j] = TradeManager.formatValue(headerKeys[j], values[j]);
                                colors[j] = fontColor;
                            }
                            rowModel.values = values;
                            rowModel.colors = colors;
                            models.add(rowModel);
                        }
                        // The raw result is handed to setTradeData at the same offset that
                        // fillData uses for the rows.
                        setTradeData(result, pageOffset);
                        tableLayout.fillData(models, pageOffset);
                    }
                }
            }
        } else if (baseRequest == extendRequest) {
            TradePacket response = ((PacketResponse2) baseResponse).getPacket();
            TradeResult result = TradeResult.parse(response.getPayload());
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(),
                        result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The message starts with the first row's "1273" text and then adds the "6147"
                // text of each row whose "6146" value is 0.
                String msg = result.getString(0, "1273") + "\n";
                int count = result.getRowCount();
                for (int i = 0; i < count; i++) {
                    if (result.getInt(i, "6146") == 0) {
                        msg += result.getString(i, "6147") + "\n";
                    }
                }
                promptTrade(msg);
                // The list reloads from the first page, so extended contracts show their new
                // state.
                loadIfReady();
                selectedIds.clear();
            }
        } else if (baseRequest == riskRequest) {
            TradePacket response = ((PacketResponse2) baseResponse).getPacket();
            TradeResult result = TradeResult.parse(response.getPayload());
            if (!result.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(),
                        result.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The text is cached so that later calls to requestRiskTip show it without
                // querying again.
                riskTip = result.getString(0, "1208");
                promptTrade(riskTip);
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        showShortToast("网络请求超时");
    }

    /**
     * Shows the cached risk text if there is one; otherwise sends request 12992 without a waiting
     * dialog, and handleResponse caches and shows the reply.
     */
    public void requestRiskTip(){
        if(!TradeManager.isLoggedIn()){
            return;
        }
        if(!TextUtils.isEmpty(riskTip)){
            promptTrade(riskTip);
            return;
        }
        TradeResult request = TradeManager.createRequest("12992")
                .put("1026", "1")
                .put("1206", "").put("1277", "")
                .put("2315", "0");
        TradePacket[] packets = new TradePacket[] { new TradePacket(request.toBytes()) };
        riskRequest = new TradeRequest2(packets);
        registRequestListener(riskRequest);
        sendRequest(riskRequest, false);
    }

    @Override
    public void onCheckFailed(String releventData) {
        if (releventData != null) {
            promptTrade(releventData);
        }
    }

    @Override
    public void onCheckError() {
        promptTrade("网络或接口异常，适当性检查中断");
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public void onCheckPassed(String webResult) {
        sendExtendRequest(webResult);
    }
}

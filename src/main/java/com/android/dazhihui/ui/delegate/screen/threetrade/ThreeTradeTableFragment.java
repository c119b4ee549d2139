/*
 * Runs one third-board query table whose behaviour all follows from category. configureFlags,
 * configureQuery, mapTableIndex and buildRequest tell the base query fragment what to request and
 * how to show it. onAdapterReady sets the sorting. Row clicks open a dialog whose confirm button
 * calls queryDetail with that row's data. queryDetail sends request "12602" keyed by the row's
 * "1800" value and keeps it in queryRequest, so that handleResponse can tell its reply apart,
 * prompt with the result and reload. onResume and show resend queryDetail whenever AppState holds
 * trade parameters.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 三板委托、成交、询价、中签查询列表
 */
public class ThreeTradeTableFragment extends TradeNormalQueryFragment {

    /**
     * Only replies to this request are handled in handleResponse; every other reply is left to the
     * base class.
     */
    private TradeRequest2 queryRequest;

    /**
     * The cached branchTable row for market "9". buildRequest fills it once and sends element 1 as
     * field "1019".
     */
    private String[] stockInfo;
    private Hashtable<String, String> tradeParams;

    @Override
    public int mapTableIndex(int type) {
        // The history inquiry and history allotment views reuse the table layout of their same-day
        // counterparts.
        if (category == 22079) {
            return 22078; //历史询价，操作页面跟当日询价一样
        } else if (category == 22097) {
            return 22096;
        }
        return super.mapTableIndex(type);
    }

    @Override
    public void configureFlags() {
        // Only one flag is set for each category; categories not listed here leave all three at
        // their default values.
        if (category == 12600) {
            showDatePicker = true;
        } else if (category == 12598 || category == 12622 || category == 22090 || category == 22092) {
            hideDatePicker = true;
        } else if (category == 22086 || category == 22094) {
            showFilter = true;
        }
    }

    @Override
    public void onAdapterReady(HoldListAdapter adapter) {
        super.onAdapterReady(adapter);
        adapter.setHeaderVisible(true);
        // Only category 12600 gets a row click listener on the adapter, and it opens the detail
        // dialog.
        if (category == 12600) {
            adapter.setSortColumn(3);
            adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(FundRecord entity, String[] field, String[] value) {
                    showDetailDialog(entity, field, value);
                }
            });
            //当日成交、当日委托
        } else if (category == 12622 || category == 12598) {
            adapter.setSortColumn(0);
            adapter.setSortEnabled(true);
            if (category == 12598) {
                // The same-day orders view sorts by field "1039" and the same-day deals view by
                // "1046". Both sort on column 0.
                adapter.setSortField("1039");
            } else {
                adapter.setSortField("1046");
            }
        } else {
            adapter.setSortColumn(0);
        }
    }

    @Override
    public QueryConfig configureQuery(QueryConfig config) {
        // Categories not listed keep whatever values the incoming config already has.
        switch (category) {
            case 12598: //当日委托
            case 12622: //当日成交
            case 22078: //当日询价
            case 22096: //当日中签
            case 22084:
            case 22086:
                config.type = 2;
                break;

            case 12600:
                config.type = 3;
                break;

            case 22026:
                config.type = 4;
                break;

            case 22090:  //历史委托
            case 22092:  //历史成交
            case 22079:  //历史询价
            case 22097: //历史中签
                config.type = 16;
                // The history range runs from six days back (dayOffset -6) up to today (endDays
                // 0).
                config.dayOffset = -6;
                config.endDays = 0;
                break;

            case 22094:
                // For 22094 the query type depends on the session's account mode: 17 when it is 1,
                // otherwise 16.
                if (TradeSession.accountMode == 1) {
                    config.type = 17;
                } else {
                    config.type = 16;
                }
                config.dayOffset = -6;
                config.endDays = 0;
                break;
            default:
                break;
        }

        // For this channel the quick date choices of one week, half a month and one month match
        // offsets of -6, -15 and -30 days.
        if (AppConfig.getChannelId() == 8661) {
            //查询条件时间
            setQuickDateOptions("近一周", "近半月", "近一月", -6, -15, -30);
        }
        return config;
    }

    @Override
    public TradeResult buildRequest(TradeResult tr) {
        switch (category) {
            case 22084:
            case 22086:
                // The lookup runs only once. The empty fallback array is cached as well, so later
                // requests keep sending "" for "1019".
                if (stockInfo == null) {
                    stockInfo = lookupBranch("9");
                }
                tr.put("1021", "9")
                        .put("1019", stockInfo[1]);
                break;
            case 22079://历史询价
                if (stockInfo == null) {
                    stockInfo = lookupBranch("9");
                }
                tr.put("1021", "9")
                        .put("1019", stockInfo[1]);
                break;

            case 22078://当日询价
                if (stockInfo == null) {
                    stockInfo = lookupBranch("9");
                }
                tr.put("1021", "9")
                        .put("1019", stockInfo[1])
                        .put("1022", TradeManager.getDate(0))
                        .put("1023", TradeManager.getDate(0));
                break;
            case 22096: //当日中签
                tr.put("1022", TradeManager.getDate(0))
                        .put("1023", TradeManager.getDate(0));
                break;

            case 22094:
                // Field "1028" is only sent when the account mode is not 1, matching the choice of
                // query type in configureQuery.
                if (TradeSession.accountMode != 1) {
                    tr.put("1028", "9");
                }
                break;
        }
        return tr;
    }

    /**
     * Returns the first branchTable row whose element 0 equals market. If the table is null, the
     * market is empty or nothing matches, it returns three empty strings, so stockInfo[1] is ""
     * and never fails.
     */
    private String[] lookupBranch(String market) {
        if (TradeManager.branchTable != null) {
            if (!TextUtils.isEmpty(market)) {
                for (String[] temp : TradeManager.branchTable) {
                    if (market.equals(temp[0])) {
                        return temp;
                    }
                }
            }
        }

        String[] array = new String[3];
        for (int i = 0; i < array.length; i++)
            array[i] = "";
        return array;
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder ch, int row, String[] field, String[] value) {
        super.onRowClicked(ch, row, field, value);
        // Category 12600 opens the order dialog; the listed query categories call
        // showCancelDialogFor; all others do nothing beyond the base handling.
        switch (category) {
            case 12600:
                showOrderDialog(row, field, value);
                break;
            case 22078://当日询价
            case 22079://历史询价
            case 22090:  //历史委托
            case 22092:  //历史成交
            case 22096://当日中签
            case 22097://历史中签
            case 22094:
                showCancelDialogFor(ch, row, field, value);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketResponse2 pr = (PacketResponse2) response;

        TradePacket tp = pr.getPacket();
        // On success the prompt shows field "1208" of row 0 and resetData reloads the table. On
        // failure it shows the result's message.
        if (request == queryRequest) {
            TradeResult tr = TradeResult.parse(tp.getPayload());
            if (tr.isSuccess()) {
                promptTrade(tr.getString(0, "1208"));
                resetData();
            } else {
                promptTrade(tr.getMessage());
            }
        }
    }

    public void queryDetail(Hashtable<String, String> map) {
        // When not logged in, nothing is sent, and a pending queryDetail from onResume or show is
        // dropped.
        if (!TradeManager.isLoggedIn())
            return;

        String futuresContractCode = "";
        // A row without "1800" sends an empty code rather than a null.
        if (map.get("1800") != null) {
            futuresContractCode = map.get("1800");
        }

        TradeResult tr = TradeManager.createRequest("12602").put("1800", futuresContractCode);

        TradePacket tp = new TradePacket(tr.toBytes());
        TradePacket[] pks = new TradePacket[]{tp};
        // This replaces the earlier queryRequest, so only the latest request's reply is handled.
        queryRequest = new TradeRequest2(pks);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    private void showOrderDialog(final int row, String[] field, String[] value) {
        // value holds the data keys and field holds their labels. Labels are paired by index, so
        // field must be at least as long as value.
        final Hashtable<String, String> map = getRowData(row);

        DialogModel model = DialogModel.create();
        for (int i = 0; i < value.length; i++) {
            model.add(field[i], map.get(value[i]));
        }

        ArrayList<String[]> al = model.getTableList();
        showConfirmDialog(al, map);
    }

    private void showConfirmDialog(ArrayList<String[]> al, final Hashtable<String, String> map) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setTableData(al);
        // Confirming sends queryDetail with the clicked row's full map, not only the fields that
        // were shown.
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                queryDetail(map);
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }

    // 点击条目后，弹出对话框
    private void showDetailDialog(FundRecord entity, String[] field, String[] value) {
        // 获取Hashtable<>
        final Hashtable<String, String> map = entity.getData();
        // 创建显示Dialog的model
        DialogModel model = DialogModel.create();

        for (int i = 0; i < value.length; i++) {
            String key = value[i];
            String displayStr = "";
            // Keys missing from the row are shown as "". Present values pass through
            // TradeManager.formatValue, which gets the key so it can format that value.
            if (map.get(key) != null) {
                displayStr = TradeManager.formatValue(key, map.get(key));
            }
            // A colon is added to each label here, which the order dialog does not do.
            model.add(field[i] + ":", displayStr);
        }

        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setTableData(model.getTableList());
        dialog.setContentText(getString(R.string.ifwantcancel));
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                queryDetail(map);
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and show both re-read the trade params and, when they name an order, send
        // queryDetail again. show does this only once tableGroup exists.
        tradeParams = com.android.dazhihui.AppState.getInstance().getTradeParams();
        if (!tradeParams.isEmpty()) queryDetail(tradeParams);
    }

    @Override
    public void show() {
        super.show();
        if (tableLayout == null) {
            return;
        }
        tradeParams = com.android.dazhihui.AppState.getInstance().getTradeParams();
        if (!tradeParams.isEmpty()) queryDetail(tradeParams);
    }
}

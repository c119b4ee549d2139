/*
 * Drives one trade-record list screen whose behaviour is chosen by the integer category read from
 * its arguments: that value picks the date-picker and filter flags, the query type and day
 * offsets, the extra request fields, the adapter's action type and function id, and what a row tap
 * opens. Row taps and adapter item clicks lead to a confirm dialog built from the row's fields,
 * and confirming calls sendCancelRequest, which sends one TradeRequest2 and keeps it in
 * tradeRequest so handleResponse can recognise the reply. The "cancel and buy" and "cancel and
 * sell" buttons first copy the row's code, name, flag and account into fields. After a successful
 * reply, the result dialog reads those fields back and routes to openBuy or openSell by market
 * number. For categories 12344 and 12912 the title argument, compared with a fixed literal and the
 * HZ_CD string, further switches between a detail/confirm flow and the plain cancel flow.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.android.dazhihui.ui.delegate.screen.bank.TransferConfig;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundCommonActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
* Trade query fragment whose columns, requests and row actions depend on the
* category passed in its arguments.
*/
public class TradeQueryFragment extends TradeNormalQueryFragment {

    /**
     * Read from the "title" argument with "" as default; several branches compare it with a fixed
     * literal or the HZ_CD string to split categories 12344 and 12912.
     */
    private String title;
    /**
     * Row field "1026" (or FundRecord.getDirection()) of the row whose cancel dialog was built
     * most recently; "0" leads to openBuy, "1" to openSell, anything else adds no neutral button.
     */
    private String direction;
    /**
     * Row field "1036", falling back to "1090" in showCancelDialog; set only by a
     * cancel-and-buy/sell button and read by the success dialog in handleResponse.
     */
    private String code;
    /**
     * Row field "1041"; openBuy's default branch passes it on as the price ("sprice" or the
     * activity's price field), openSell ignores it.
     */
    private String name;
    /**
     * Row field "1021"; handed to openBuy/openSell as the market string that chooses the entrust
     * screen.
     */
    private String specialFlag;
    /**
     * Row field "1019", passed on as the stock account ("saccount" or the activity's
     * stockAccount).
     */
    private String account;
    /**
     * Last cancel request sent; handleResponse compares by identity, so replies to any other
     * request are left to the base class only.
     */
    private TradeRequest2 tradeRequest;

    // ========== Arguments ==========

    @Override
    public void readArguments() {
        // Category defaults to 0, which matches no case anywhere below, so such a screen gets only
        // base behaviour; filter is only read by processRows for category 12692.
        Bundle args = getArguments();
        if (args != null) {
            category = args.getInt("category", 0);
            filter = args.getString("filter");
            title = args.getString("title", "");
        }
    }

    /**
     * Builds the base views first, since showTip appends its layout through addContent and
     * layoutInflater.
     */
    @Override
    public void initViews() {
        super.initViews();
        showTip();
    }

    /**
     * Adds a fixed text tip above the list, only for channel 8661 with category 11150; the layout
     * is inflated with no parent and then handed to addContent.
     */
    private void showTip() {
        if (AppConfig.getChannelId() == 8661 && category == 11150) {
            LinearLayout tipLayout = (LinearLayout) layoutInflater.inflate(R.layout.zjls_tip_layout, null);
            addContent(tipLayout);
            ((TextView) tipLayout.findViewById(R.id.tip_tv))
                    .setText("\u201c\u624b\u7eed\u8d39\u201d=\u201c\u4f63\u91d1\u201d+\u201c\u4ea4\u6613\u6240\u89c4\u8d39\u201d\uff0c\u5ba2\u6237\u5b9e\u9645\u652f\u4ed8\u7684\u624b\u7eed\u8d39\u4ee5\u201c\u4f63\u91d1\u201d+\u201c\u4ea4\u6613\u6240\u89c4\u8d39\u201d\u4e4b\u548c\u4e3a\u51c6");
        }
    }

    /**
     * Sets at most one flag per category: the ten listed categories set hideDatePicker, 11150 and
     * 11152 set showFilter, 12886 sets none, and every other category sets showDatePicker.
     * Example: 11152 fails the first test, matches the second branch's else, and gets showFilter.
     */
    @Override
    public void configureFlags() {
        if (category != 12912 && category != 12914 && category != 12918 && category != 12920 && category != 11140
                && category != 11134 && category != 11142 && category != 11136
                && category != 12344 && category != 12346) {
            if (category != 11150 && category != 11152) {
                if (category != 11150 && category != 12886) {
                    showDatePicker = true;
                }
            } else {
                showFilter = true;
            }
        } else {
            hideDatePicker = true;
        }
    }

    /**
     * Picks the row action per category: 11150/12916 get type 2; 2/11132 get type 3 with clicks to
     * showCancelDialog; 12912 with the fixed title gets type 5 with the same click; 11152→2,
     * 11124→12, 11134/11140→0 with a cancel button; 12912/12914/12918/12920/12344/12346 fall into
     * the last group; any other category keeps the adapter's default type.
     */
    @Override
    public void onAdapterReady(HoldListAdapter adapter) {
        super.onAdapterReady(adapter);
        // Every category gets checkable rows, set before any branch so no path skips it.
        adapter.setCheckable(true);
        if (category != 11150 && category != 12916) {
            if (category != 11132 && category != 2) {
                // The title test comes first, so 12912 with any other title drops through to the
                // group below.
                if (title.equals("\u5206\u7ea7\u57fa\u91d1\u64a4\u5355") && category == 12912) {
                    adapter.setActionType(5);
                    adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(FundRecord item, String[] sourceFields, String[] displayFields) {
                            showCancelDialog(item, sourceFields, displayFields);
                        }
                    });
                } else if (category != 12912 && category != 12914 && category != 12918 && category != 12920
                        && category != 12344 && category != 12346) {
                    // Reached only by categories outside both lists; for categories other than the
                    // four named here nothing more is configured.
                    if (category == 11152) {
                        adapter.setActionType(2);
                    } else if (category == 11124) {
                        adapter.setActionType(12);
                    } else if (category == 11134 || category == 11140) {
                        adapter.setActionType(0);
                        adapter.setShowCancel(true);
                        if (category == 11134) {
                            // Function id 1039 for 11134 and 1046 for 11140, the same keys
                            // updateBizCode writes into sortFieldKey for these categories.
                            adapter.setFunctionId("1039");
                        } else {
                            adapter.setFunctionId("1046");
                        }
                    }
                } else {
                    // Example: 12914 gets type 4 and 12346 gets type 0 here.
                    if (category != 12344 && category != 12346) {
                        adapter.setActionType(4);
                    } else {
                        adapter.setActionType(0);
                    }
                    // Only 12344 titled HZ_CD gets the icon and the detail dialog via
                    // showFundDialog; every other category in this group gets the cancel button
                    // instead.
                    if (title.equals(getResources().getString(R.string.HZ_CD)) && category == 12344) {
                        adapter.setIconRes(R.drawable.fund_chedan);
                        adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(FundRecord item, String[] sourceFields, String[] displayFields) {
                                showFundDialog(item, sourceFields, displayFields);
                            }
                        });
                    } else {
                        adapter.setShowCancel(true);
                        // Example: 12918 and 12920 get 1038, while 12912, 12914 and 12344 (not
                        // HZ_CD) get 1039.
                        if (category != 12912 && category != 12914 && category != 12344) {
                            adapter.setFunctionId("1038");
                        } else {
                            adapter.setFunctionId("1039");
                        }
                    }
                }
            } else {
                adapter.setActionType(3);
                adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(FundRecord item, String[] sourceFields, String[] displayFields) {
                        showCancelDialog(item, sourceFields, displayFields);
                    }
                });
            }
        } else {
            adapter.setActionType(2);
        }
    }

    /**
     * Re-reads the app-wide chart style on each resume and reapplies it; for 11124 setViewStyle
     * swaps the list for the transfer view instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        cachedResult = AppConfig.getInstance().getChartStyle();
        setViewStyle(cachedResult);
    }

    /**
     * Returns early when listView is still null, so no reload or styling happens before the views
     * exist; otherwise resetData reloads and then the current chart style is reapplied.
     */
    @Override
    public void show() {
        super.show();
        if (listView == null) {
            return;
        }
        resetData();
        cachedResult = AppConfig.getInstance().getChartStyle();
        setViewStyle(cachedResult);
    }

    @Override
    public void updateBizCode() {
        // 11140 and 22066 use "1046", 11134 and 22064 use "1039". Any other category leaves
        // sortFieldKey unchanged. These match the function ids set in setupAdapter for 11134 and 11140.
        if (category != 11140 && category != 22066) {
            if (category == 11134 || category == 22064) {
                sortFieldKey = "1039";
            }
        } else {
            sortFieldKey = "1046";
        }
    }

    // ========== configureQuery (depends on category-specific context) ==========

    @Override
    public QueryConfig configureQuery(QueryConfig config) {
        // Mutates and returns the base config; cases not listed keep the base values untouched.
        switch (category) {
            case 2:
            case 11132:
                // Categories 2 and 11132 use type 3 with no day offsets set.
                config.type = 3;
                break;
            case 3:
            case 4:
            case 11136:
            case 11142:
            case 11148:
            case 11150:
            case 11164:
            case 12024:
            case 12346:
            case 12916:
            case 12918:
            case 12920:
                // Shared six-day window for this group: dayOffset -6 and endDays 0, the same -6
                // used as the first quick option for channel 8661.
                config.type = 16;
                config.dayOffset = -6;
                config.endDays = 0;
                break;
            // With TransferConfig.defaultFlag "1" the window is -6/0; otherwise 0/0, matching
            // buildRequest, which then pins "1022" and "1023" to today's date.
            case 11124:
                config.type = 18;
                if (!TransferConfig.defaultFlag.equals("1")) {
                    config.dayOffset = 0;
                    config.endDays = 0;
                    break;
                }
                config.dayOffset = -6;
                config.endDays = 0;
                break;
            case 11134:
            case 11140:
            case 12344:
            case 12410:
            case 12692:
            case 12886:
            case 12912:
            case 12914:
            case 22064:
            case 22066:
                // Type 3 when the title is the fixed literal or HZ_CD, otherwise type 2; the same
                // title test splits 12344 and 12912 in onAdapterReady, buildRequest, onRowClicked
                // and sendCancelRequest.
                if (!title.equals("\u5206\u7ea7\u57fa\u91d1\u64a4\u5355")
                        && !title.equals(getResources().getString(R.string.HZ_CD))) {
                    config.type = 2;
                    break;
                }
                config.type = 3;
                break;
            case 11152:
                // accountMode 1 selects type 17; buildRequest adds "1028"="9" only in the other
                // mode.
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

        // Applies to every category on channel 8661: three quick-date labels paired in order with
        // offsets -6, -15 and -30.
        if (AppConfig.getChannelId() == 8661) {
            setQuickDateOptions("\u8fd1\u4e00\u5468", "\u8fd1\u534a\u6708", "\u8fd1\u4e00\u6708", -6, -15, -30);
        }

        return config;
    }

    // ========== buildRequest (category-specific field override) ==========

    @Override
    public TradeResult buildRequest(TradeResult req) {
        // Adds category-specific fields to the base request through chained put calls; categories
        // 2, 3, 4, 22064 and 22066 also get "1021" from appendSpecialFlag, and any category not
        // listed is returned unchanged.
        switch (category) {
            case 2:
                // Category 2 fixes both "1022" and "1023" to TradeManager.getDate(0), giving a
                // single-day query.
                req.put("1036", "").put("1214", "1").put("1026", "2")
                        .put("1022", TradeManager.getDate(0))
                        .put("1023", TradeManager.getDate(0));
                req = appendSpecialFlag(req);
                break;
            case 3:
                req.put("1036", "").put("1026", "2");
                req = appendSpecialFlag(req);
                break;
            case 4:
                // Category 4 differs from 3 only by "1217"=1; mapTableIndex likewise maps 4 to
                // 22066 and 3 to 22064, which repeat those fields here.
                req.put("1036", "").put("1026", "2").put("1217", 1);
                req = appendSpecialFlag(req);
                break;
            case 11124:
                // One spinner position indexes both currencyTypes and bankCodes, so the two
                // arrays must be parallel. The host activity must be a TransferMenuNew.
                int currencyType = ((TransferMenuNew) getActivity()).currencyTypes[bankSelector.getSelectedItemPosition()];
                req.put("1186", ((TransferMenuNew) getActivity()).bankCodes[bankSelector.getSelectedItemPosition()])
                        .put("1028", currencyType);
                // When defaultFlag is not "1", both date fields are pinned to today, matching the
                // 0/0 window from configureQuery.
                if (!TransferConfig.defaultFlag.equals("1")) {
                    req.put("1022", TradeManager.getDate(0))
                            .put("1023", TradeManager.getDate(0));
                }
                break;
            case 11132:
                req.put("1036", "").put("1026", "");
                break;
            case 11134:
                req.put("1036", "").put("1026", "2").put("1206", "").put("1277", "");
                break;
            case 11140:
                req.put("1036", "").put("1026", "2").put("1217", 1).put("1206", "").put("1277", "");
                break;
            case 11150:
                // Channel 8647 sends an empty "1028"; every other channel sends "0".
                if (AppConfig.getChannelId() == 8647) {
                    req.put("1028", "");
                    break;
                }
                req.put("1028", "0");
                break;
            case 11152:
                // Nothing is added in accountMode 1, where configureQuery already chose type 17.
                if (TradeSession.accountMode != 1) {
                    req.put("1028", "9");
                }
                break;
            case 11164:
                req.put("1028", "0");
                break;
            case 12344:
                req.put("1206", "").put("1277", "");
                // Only the HZ_CD title adds "1214"="1"; "1206" and "1277" are added either way.
                if (title.equals(getResources().getString(R.string.HZ_CD))) {
                    req.put("1214", "1");
                }
                break;
            case 12692:
                // Sends numeric zeros for "1206" and "1277" rather than empty strings, and
                // "2315"="2", only while the deal filter is on; processRows filters the rows under
                // the same condition.
                if (AppConfig.isDealFilterEnabled()) {
                    req.put("1206", 0).put("1277", 0).put("2315", "2");
                }
                break;
            case 12886:
                req.put("2315", 0);
                break;
            case 12912:
                req.put("1972", "");
                // "1214" is "1" for the fixed title or HZ_CD and "0" otherwise, following the same
                // split as configureQuery.
                if (!title.equals("\u5206\u7ea7\u57fa\u91d1\u64a4\u5355")
                        && !title.equals(getResources().getString(R.string.HZ_CD))) {
                    req.put("1214", "0");
                    break;
                }
                req.put("1214", "1");
                break;
            case 22064:
                req.put("1036", "").put("1026", "2").put("1022", TradeManager.getDate(0))
                        .put("1023", TradeManager.getDate(0)).put("1206", "").put("1277", "");
                req = appendSpecialFlag(req);
                break;
            case 22066:
                req.put("1036", "").put("1026", "2").put("1217", 1)
                        .put("1022", TradeManager.getDate(0))
                        .put("1023", TradeManager.getDate(0)).put("1206", "").put("1277", "");
                req = appendSpecialFlag(req);
                break;
            default:
                break;
        }
        return req;
    }

    /**
     * Reads "special_flag" from the host activity's intent extras, or from the fragment arguments
     * when the intent has no extras, and maps it to field "1021". Example: key absent → default 2
     * → "1021"="3"; value 3 → "2"; value 5 → no field. The same request object is returned on
     * every path.
     */
    public TradeResult appendSpecialFlag(TradeResult request) {
        if (getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle == null) {
                bundle = getArguments();
            }

            if (bundle != null) {
                // special_flag 2 is sent as "3", 3 as "2"; other values add nothing
                int specialFlagInt = bundle.getInt("special_flag", 2);
                // Local value that shadows the specialFlag field; the field is not touched here.
                String specialFlag = null;
                if (specialFlagInt == 2) {
                    specialFlag = "3";
                } else if (specialFlagInt == 3) {
                    specialFlag = "2";
                }
                if (specialFlag != null) {
                    request.put("1021", specialFlag);
                }
            }
            return request;
        } else {
            return request;
        }
    }

    // ========== Row click ==========

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder cellHolder, int position, String[] formatFields, String[] rawFields) {
        // Runs the base handling first, then picks the dialog by category; categories not listed
        // do nothing more.
        super.onRowClicked(cellHolder, position, formatFields, rawFields);

        switch (category) {
            case 2:
            case 11132:
                // Categories 2 and 11132 show the row's fields through showDetailDialog, whose
                // confirm sends a cancel via sendCancelRequest.
                showDetailDialog(position, formatFields, rawFields);
                break;
            case 11134:
            case 11136:
            case 11140:
            case 11142:
            case 11150:
            case 11152:
            case 11164:
            case 12346:
            case 12914:
            case 12918:
            case 12920:
                // showCancelDialogFor is inherited; this group uses it directly, with no title
                // check.
                showCancelDialogFor(cellHolder, position, formatFields, rawFields);
                break;
            case 12344:
                // HZ_CD-titled 12344 gets the detail dialog; any other title falls back to the
                // inherited cancel dialog.
                if (title.equals(getResources().getString(R.string.HZ_CD))) {
                    showDetailDialog(position, formatFields, rawFields);
                    break;
                }
                showCancelDialogFor(cellHolder, position, formatFields, rawFields);
                break;
            case 12912:
                // Mirror of 12344 but inverted in form: titles other than the fixed literal and
                // HZ_CD get the inherited cancel dialog, those two get the detail dialog.
                if (!title.equals("\u5206\u7ea7\u57fa\u91d1\u64a4\u5355")
                        && !title.equals(getResources().getString(R.string.HZ_CD))) {
                    showCancelDialogFor(cellHolder, position, formatFields, rawFields);
                    break;
                }
                showDetailDialog(position, formatFields, rawFields);
                break;
            default:
                break;
        }
    }

    // ========== Network ==========

    @Override
    public void handleResponse(Request request, Response response) {
        // Base handling runs first for every reply; the code below reacts only to the reply for
        // the cancel request stored in tradeRequest.
        super.handleResponse(request, response);
        TradePacket tradePacket = ((PacketResponse2) response).getPacket();

        if (request == tradeRequest) {
            TradeResult result = TradeResult.parse(tradePacket.getPayload());
            // The Boolean set in sendCancelRequest: true when the cancel came from a
            // cancel-and-buy/sell button, false from the plain confirm button.
            final boolean confirm = ((Boolean) tradeRequest.getExtraData()).booleanValue();
            // On success the dialog shows field "1208" of row 0, its confirm button
            // may open the entrust screen, and the list reloads. Otherwise only getErrorMessage()
            // is shown and nothing reloads.
            if (result.isSuccess()) {
                BaseDialog errorDialog = new BaseDialog();
                errorDialog.setTitle(getResources().getString(R.string.warn));
                // Message text comes from field "1208" of row 0 of the reply.
                errorDialog.setContentText(result.getString(0, "1208"));
                errorDialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // After a "cancel and buy/sell" request, open the matching entrust screen
                        if (confirm && !TextUtils.isEmpty(direction)) {
                            // Reads the direction, code, name, specialFlag and account fields at
                            // click time, so they reflect the dialog that last set them;
                            // specialFlag is passed as the market string.
                            if (direction.equals("0")) {
                                openBuy(code, name, specialFlag, account);
                            } else if (direction.equals("1")) {
                                openSell(code, name, specialFlag, account);
                            }
                        }
                    }
                });
                // Not cancelable, so the dialog closes only through its single confirm button.
                errorDialog.setCancelable(false);
                errorDialog.showInActivity(getActivity());
                // Reloads the list as soon as the dialog is shown, without waiting for the confirm
                // click.
                resetData();
            } else {
                promptTrade(result.getMessage());
            }
        }
    }

    /**
     * Does nothing unless logged in. The category and title pick the function id and fields: 2 →
     * "22068" with "1800" only; 11132 → "11114" with "1212"="1" plus seven row fields under their
     * own keys; 12912 with the fixed title → "12910" with "1042", "1800" and "2315"="0"; 12344
     * with HZ_CD → "12348" with five row fields.
     */
    public void sendCancelRequest(Hashtable<String, String> hashtable, boolean confirm) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }

        TradeResult req = null;
        if (2 == category) {
            req = TradeManager.createRequest("22068").put("1800", Functions.toSafeString(hashtable.get("1800")));
        } else if (category == 11132) {
            String stockCode = Functions.toSafeString(hashtable.get("1036"));
            String stockName = Functions.toSafeString(hashtable.get("1037"));
            String bsFlag = Functions.toSafeString(hashtable.get("1026"));
            String entrustNo = Functions.toSafeString(hashtable.get("1042"));
            String stockAccount = Functions.toSafeString(hashtable.get("1019"));
            String value1003 = Functions.toSafeString(hashtable.get("1003"));
            String value1800 = Functions.toSafeString(hashtable.get("1800"));
            req = TradeManager.createRequest("11114").put("1212", "1").put("1036", stockCode).put("1037", stockName)
                    .put("1026", bsFlag).put("1042", entrustNo).put("1019", stockAccount).put("1003", value1003)
                    .put("1800", value1800);
        } else if (title.equals("\u5206\u7ea7\u57fa\u91d1\u64a4\u5355") && category == 12912) {
            String entrustNo = Functions.toSafeString(hashtable.get("1042"));
            String value1800 = Functions.toSafeString(hashtable.get("1800"));
            req = TradeManager.createRequest("12910").put("1042", entrustNo).put("1800", value1800).put("2315", "0");
        } else if (title.equals(getResources().getString(R.string.HZ_CD)) && category == 12344) {
            // Each missing key becomes "" before being copied under the same key; the values go
            // out as stored in the row.
            String orderCode = hashtable.get("1036") == null ? "" : hashtable.get("1036");
            String label = hashtable.get("1042") == null ? "" : hashtable.get("1042");
            String price = hashtable.get("1019") == null ? "" : hashtable.get("1019");
            String qty = hashtable.get("1021") == null ? "" : hashtable.get("1021");
            String date = hashtable.get("1800") == null ? "" : hashtable.get("1800");
            req = TradeManager.createRequest("12348");
            req.put("1036", orderCode != null ? orderCode : "")
                    .put("1042", label != null ? label : "")
                    .put("1019", price != null ? price : "")
                    .put("1021", qty != null ? qty : "")
                    .put("1800", date != null ? date : "");
        }

        // Wraps the encoded request in a single-packet TradeRequest2.
        TradePacket[] packets = new TradePacket[]{new TradePacket(req.toBytes())};
        // Stored before sending so handleResponse can match the reply by identity.
        tradeRequest = new TradeRequest2(packets);
        // Carries the confirm flag through to handleResponse, which decides from it whether to
        // open an entrust screen.
        tradeRequest.setExtraData(Boolean.valueOf(confirm));
        // The listener is registered before sendRequest, so the reply reaches handleResponse.
        registRequestListener(tradeRequest);
        sendRequest(tradeRequest, true);
    }

    // ========== Dialog helpers ==========

    private void showDetailDialog(int position, String[] formatFields, String[] rawFields) {
        // Builds "label:" / value pairs from the parallel formatFields and rawFields arrays,
        // indexed by the same i, so formatFields must be at least as long as rawFields; missing
        // values show as "", others go through TradeManager.formatValue. The raw row map becomes
        // the cancel parameters.
        Hashtable rowData = getRowData(position);
        DialogModel model = DialogModel.create();
        for (int i = 0; i < rawFields.length; ++i) {
            String rawValue = rowData.get(rawFields[i]) == null ? ""
                    : TradeManager.formatValue(rawFields[i], (String) rowData.get(rawFields[i]));
            model.add(formatFields[i] + ":", rawValue);
        }
        showCancelConfirm(model.getTableList(), rowData);
    }

    /**
     * Same table building as showDetailDialog, but the values come from the FundRecord's data map
     * instead of a list position.
     */
    private void showFundDialog(FundRecord record, String[] formatFields, String[] rawFields) {
        Hashtable<String, String> params = record.getData();
        DialogModel model = DialogModel.create();
        for (int i = 0; i < rawFields.length; ++i) {
            String formatted = params.get(rawFields[i]) == null ? "" : TradeManager.formatValue(rawFields[i], params.get(rawFields[i]));
            model.add(formatFields[i] + ":", formatted);
        }
        showCancelConfirm(model.getTableList(), params);
    }

    /**
     * Shared confirm dialog: the confirm button sends a plain cancel (confirm false), and a
     * neutral cancel-and-buy or cancel-and-sell button is added only when "1026" is "0" or "1".
     */
    private void showCancelConfirm(ArrayList<String[]> tableData, final Hashtable<String, String> params) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setTableData(tableData);
        dialog.setMode(2);
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                sendCancelRequest(params, false);
            }
        });

        // Written when the dialog is built, not when a button is clicked, so opening a second
        // dialog replaces the direction the success dialog will read.
        direction = params.get("1026");
        if (!TextUtils.isEmpty(direction)) {
            if (direction.equals("0")) {
                dialog.setNeutralButton(getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Copies the row's code, name, flag and account into fields before
                        // sending, because handleResponse needs them after the reply to call
                        // openBuy.
                        code = Functions.toSafeString(params.get("1036"));
                        name = Functions.toSafeString(params.get("1041"));
                        specialFlag = Functions.toSafeString(params.get("1021"));
                        account = Functions.toSafeString(params.get("1019"));
                        sendCancelRequest(params, true);
                    }
                });
            } else if (direction.equals("1")) {
                dialog.setNeutralButton(getString(R.string.cancelandsell), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        code = Functions.toSafeString(params.get("1036"));
                        name = Functions.toSafeString(params.get("1041"));
                        specialFlag = Functions.toSafeString(params.get("1021"));
                        account = Functions.toSafeString(params.get("1019"));
                        sendCancelRequest(params, true);
                    }
                });
            }
        }
        // The left button has no listener and only dismisses.
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(getActivity());
    }

    /**
     * Cancel dialog for adapter item clicks: the same buttons as showCancelConfirm, but the
     * direction comes from FundRecord.getDirection(), the title and body differ, and the confirm
     * text is blue.
     */
    private void showCancelDialog(final FundRecord record, String[] formatFields, String[] rawFields) {
        final Hashtable params = record.getData();
        DialogModel model = DialogModel.create();
        for (int i = 0; i < rawFields.length; ++i) {
            String formatted = params.get(rawFields[i]) == null ? ""
                    : TradeManager.formatValue(rawFields[i], (String) params.get(rawFields[i]));
            model.add(formatFields[i] + ":", formatted);
        }

        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setTableData(model.getTableList());
        dialog.setContentText(getString(R.string.ifwantcancel));
        dialog.setMode(2);
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                sendCancelRequest(params, false);
            }
        });

        // A null or empty direction leaves the dialog with only confirm and cancel.
        direction = record.getDirection();
        if (!TextUtils.isEmpty(direction)) {
            if (direction.equals("0")) {
                dialog.setNeutralButton(getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        Hashtable<String, String> map = record.getData();
                        code = Functions.toSafeString(map.get("1036"));
                        // Falls back to field "1090" when "1036" is empty, so a row without "1036"
                        // still passes a code to openBuy.
                        if (TextUtils.isEmpty(code)) {
                            code = Functions.toSafeString(map.get("1090"));
                        }
                        name = Functions.toSafeString(map.get("1041"));
                        specialFlag = Functions.toSafeString(map.get("1021"));
                        account = Functions.toSafeString(map.get("1019"));
                        sendCancelRequest(map, true);
                    }
                });
            } else if (direction.equals("1")) {
                dialog.setNeutralButton(getString(R.string.cancelandsell), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        Hashtable<String, String> map = record.getData();
                        code = Functions.toSafeString(map.get("1036"));
                        // Same "1090" fallback as the buy button, before opening the sell screen.
                        if (TextUtils.isEmpty(code)) {
                            code = Functions.toSafeString(map.get("1090"));
                        }
                        name = Functions.toSafeString(map.get("1041"));
                        specialFlag = Functions.toSafeString(map.get("1021"));
                        account = Functions.toSafeString(map.get("1019"));
                        sendCancelRequest(map, true);
                    }
                });
            }
        }
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightTextColor(getActivity().getResources().getColor(R.color.dialog_blue));
        dialog.showInActivity(getActivity());
    }

    // ========== OpenBuy / OpenSell ==========

    private void openBuy(String code, String name, String market, String stockAccount) {
        // Routes a buy by the market number parsed from the flag string. Example: "17" →
        // GgtEntrust with type 0 and sh_sz_type 0; "21" → the same with sh_sz_type 1; "9" or "10"
        // → the three-trade screen; "2"–"5" and any other value → the stock entrust screen.
        Bundle bdl = new Bundle();
        Resources res = getActivity().getResources();
        int marketInt = Functions.parseInt(market);
        switch (marketInt) {
            case 2:
            case 3:
            case 4:
            case 5:
                // When the host activity is already an entrust activity, its fields are set and it
                // switches to page 0 in place instead of starting a new activity.
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = code;
                    ((StructuredFundCommonActivity) getActivity()).stockAccount = stockAccount;
                    ((StructuredFundCommonActivity) getActivity()).switchTo(0);
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = code;
                    ((TradeCommonStock) getActivity()).stockAccount = stockAccount;
                    ((TradeCommonStock) getActivity()).switchTo(0);
                } else {
                    // Otherwise a new TradeCommonStock starts with type 0, the buy side.
                    bdl.putInt("type", 0);
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(TradeCommonStock.class, bdl);
                }
                break;
            case 9:
            case 10:
                // Shows a prompt and stops without opening anything when this market is not
                // supported; cases 17 and 21 use the same guard.
                if (!AppConfig.isThreeBoardSupported()) {
                    promptTrade("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u65b0\u4e09\u677f\u4ea4\u6613");
                    return;
                }
                // The newer entrust sends id_Mark 22032 with mark_type 9, the older one 11146 with
                // mark_type 2; both open screen 0.
                if (AppConfig.usesNewThreeTradeEntrust()) {
                    bdl.putInt("screenId", 0);
                    bdl.putInt("id_Mark", 22032);
                    bdl.putInt("mark_type", 9);
                    bdl.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMR));
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(ThreeTradeFragmentActivity.class, bdl);
                } else {
                    bdl.putInt("screenId", 0);
                    bdl.putInt("id_Mark", 11146);
                    bdl.putInt("mark_type", 2);
                    bdl.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMR));
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(ThreeTradeFragmentActivity.class, bdl);
                }
                break;
            // The buy side uses type 0 in the extras; sh_sz_type 0 here and 1 for case 21 pick the
            // two connect variants.
            case 17:
                if (!AppConfig.isHkConnectShSupported()) {
                    promptTrade("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6caa\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                bdl.putString("codes", code);
                bdl.putString("saccount", stockAccount);
                bdl.putInt("type", 0);
                bdl.putInt("sh_sz_type", 0);
                startActivity(GgtEntrust.class, bdl);
                break;
            case 21:
                if (!AppConfig.isHkConnectSzSupported()) {
                    promptTrade("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6df1\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                bdl.putString("codes", code);
                bdl.putString("saccount", stockAccount);
                bdl.putInt("type", 0);
                bdl.putInt("sh_sz_type", 1);
                startActivity(GgtEntrust.class, bdl);
                break;
            // Same routing as cases 2–5, but the name argument is also passed as the price.
            default:
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = code;
                    ((StructuredFundCommonActivity) getActivity()).stockAccount = stockAccount;
                    ((StructuredFundCommonActivity) getActivity()).price = name;
                    ((StructuredFundCommonActivity) getActivity()).switchTo(0);
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = code;
                    ((TradeCommonStock) getActivity()).stockAccount = stockAccount;
                    ((TradeCommonStock) getActivity()).price = name;
                    ((TradeCommonStock) getActivity()).switchTo(0);
                } else {
                    bdl.putInt("type", 0);
                    bdl.putString("sprice", name);
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(TradeCommonStock.class, bdl);
                }
                break;
        }
    }

    /**
     * Mirror of openBuy for the sell side: page 1, type 1 and screenId 1 everywhere, and the XJMC
     * label for the three-trade screen. Unlike openBuy, the default branch does not pass the name
     * as a price.
     */
    private void openSell(String code, String name, String market, String stockAccount) {
        Bundle bdl = new Bundle();
        Resources res = getActivity().getResources();
        int marketInt = Functions.parseInt(market);
        switch (marketInt) {
            case 2:
            case 3:
            case 4:
            case 5:
                // An existing entrust activity is reused and switched to page 1.
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = code;
                    ((StructuredFundCommonActivity) getActivity()).stockAccount = stockAccount;
                    ((StructuredFundCommonActivity) getActivity()).switchTo(1);
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = code;
                    ((TradeCommonStock) getActivity()).stockAccount = stockAccount;
                    ((TradeCommonStock) getActivity()).switchTo(1);
                } else {
                    bdl.putInt("type", 1);
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(TradeCommonStock.class, bdl);
                }
                break;
            case 9:
            case 10:
                if (!AppConfig.isThreeBoardSupported()) {
                    promptTrade("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u65b0\u4e09\u677f\u4ea4\u6613");
                    return;
                }
                // Same two id_Mark/mark_type pairs as openBuy, only screenId 1 differs.
                if (AppConfig.usesNewThreeTradeEntrust()) {
                    bdl.putInt("screenId", 1);
                    bdl.putInt("id_Mark", 22032);
                    bdl.putInt("mark_type", 9);
                    bdl.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMC));
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(ThreeTradeFragmentActivity.class, bdl);
                } else {
                    bdl.putInt("screenId", 1);
                    bdl.putInt("id_Mark", 11146);
                    bdl.putInt("mark_type", 2);
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    bdl.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMC));
                    startActivity(ThreeTradeFragmentActivity.class, bdl);
                }
                break;
            case 17:
                // Unsupported markets end with a prompt; nothing is started.
                if (!AppConfig.isHkConnectShSupported()) {
                    promptTrade("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6caa\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                bdl.putString("codes", code);
                bdl.putString("saccount", stockAccount);
                bdl.putInt("type", 1);
                bdl.putInt("sh_sz_type", 0);
                startActivity(GgtEntrust.class, bdl);
                break;
            case 21:
                if (!AppConfig.isHkConnectSzSupported()) {
                    promptTrade("\u73b0\u6709\u4ea4\u6613\u529f\u80fd\u6682\u4e0d\u652f\u6301\u6df1\u6e2f\u901a\u4ea4\u6613");
                    return;
                }
                bdl.putString("codes", code);
                bdl.putString("saccount", stockAccount);
                bdl.putInt("type", 1);
                bdl.putInt("sh_sz_type", 1);
                startActivity(GgtEntrust.class, bdl);
                break;
            // Identical to cases 2–5 for selling; the name argument is not used on any sell path.
            default:
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = code;
                    ((StructuredFundCommonActivity) getActivity()).stockAccount = stockAccount;
                    ((StructuredFundCommonActivity) getActivity()).switchTo(1);
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = code;
                    ((TradeCommonStock) getActivity()).stockAccount = stockAccount;
                    ((TradeCommonStock) getActivity()).switchTo(1);
                } else {
                    bdl.putInt("type", 1);
                    bdl.putString("scode", code);
                    bdl.putString("saccount", stockAccount);
                    startActivity(TradeCommonStock.class, bdl);
                }
                break;
        }
    }

    // ========== Base class overrides ==========

    @Override
    public List<TableLayoutGroup.CellHolder> processRows(List<TableLayoutGroup.CellHolder> items, TradeResult result) {
        // Only with the deal filter on and category 12692: keeps the items whose row in the result
        // has field "6013" equal to filter, in their original order. Item i is assumed to match
        // result row i. Example: filter matches rows 0 and 2 → items 0 and 2 are returned; no
        // match → empty list plus a "no record" background.
        if (AppConfig.isDealFilterEnabled() && category == 12692) {
            List<TableLayoutGroup.CellHolder> filtered = new ArrayList<>();
            ArrayList<Integer> matchedRows = new ArrayList<>();
            for (int i = 0; i < result.getRowCount(); ++i) {
                if (filter.equals(result.getString(i, "6013"))) {
                    matchedRows.add(i);
                }
            }

            if (matchedRows.isEmpty()) {
                listView.setBackgroundResource(R.drawable.norecord);
                return filtered;
            } else {
                for (int i = 0; i < items.size(); ++i) {
                    for (int j = 0; j < matchedRows.size(); ++j) {
                        // Nested scan; each matched index adds item i at most once, since row
                        // indices are added only once.
                        if (matchedRows.get(j) == i) {
                            filtered.add(items.get(i));
                        }
                    }
                }
                return filtered;
            }
        }
        // Every other case returns the base items unchanged.
        return items;
    }

    /**
     * Categories 2 and 3 use table 22064 and 4 uses 22066, the same categories whose buildRequest
     * fields they repeat; others use the base mapping.
     */
    @Override
    public int mapTableIndex(int defaultMode) {
        if (category != 2 && category != 3) {
            if (category == 4) {
                return 22066;
            }
            return super.mapTableIndex(defaultMode);
        }
        return 22064;
    }

    @Override
    public void setViewStyle(ChartStyle style) {
        // Category 11124 ignores the style: the list is hidden and the transfer view shown, each
        // guarded against null so it also works before the views exist.
        if (category == 11124) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (transferView != null) {
                transferView.setVisibility(View.VISIBLE);
            }
        } else {
            super.setViewStyle(style);
        }
    }

    /**
     * After the base reset, only category 12912 reloads its data.
     */
    @Override
    public void onPageReset() {
        super.onPageReset();
        if (category == 12912) {
            resetData();
        }
    }
}

/*
 * Builds a margin-trading query list whose behaviour is chosen by a numeric category read from the
 * fragment arguments, by overriding the hooks of TradeNormalQueryFragment. readArguments fills
 * category and the flags first; configureFlags, configureQuery and buildRequest then set the date
 * controls, the query type and extra request fields, and onAdapterReady sets how rows can be acted
 * on, re-applied from onResume and show. A row click opens a detail or cancel dialog, returns a
 * repayment row to the calling activity, or opens an entry page. Cancel requests for categories
 * 12140 and 12180 go out as TradeRequest2 and are matched in handleResponse through the request
 * field. direction, stockCode, quantity, price and stockName carry values from the dialog to the
 * response so an order page can follow a successful cancel.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarginQueryFragment extends TradeNormalQueryFragment {
    /**
     * The last cancel request sent. handleResponse handles only the response whose request is this
     * same object, so a newer send replaces the one that is matched.
     */
    private TradeRequest2 request;
    /**
     * Direction of the row in the cancel dialog opened last, read from key 1026 or from
     * FundRecord.getDirection. After a successful cancel, handleResponse uses it to pick
     * setOrderInfo for "0" or setSellOrderInfo for "1".
     */
    private String direction;
    /**
     * These four fields are filled only when the combined cancel-and-order button is pressed. They
     * are passed to setOrderInfo or setSellOrderInfo once the cancel succeeds.
     */
    private String stockCode;
    private String quantity;
    private String price;
    private String stockName;
    /**
     * Created in onViewsReady only when the query type is 7, then filled by onColumnsPrepared with
     * the 1221 value of each row. onConfirmSelection passes it to getCheckedRows.
     */
    private List<String> serialNumbers;
    /**
     * Taken from field 6084 of the first result row. Under channel 8626, onConfirmSelection
     * compares the number of selected rows against it.
     */
    private String maxContracts;
    private String[] columnNames;
    /**
     * When true, categories 12154 and 12252 write row data into the host MarginCommonScreen2 and
     * switch its page instead of starting a new screen.
     */
    private boolean gotoFlag = false;
    private boolean specialFlag = false;
    private boolean choiceFlag = false;
    /**
     * Read from the activity intent extra hk_type, and 0 when that extra is absent. With category
     * 12416, the value 2 stops onResume and show from reconfiguring the adapter.
     */
    private int hkType = 0;

    @Override
    public void readArguments() {
        // Arguments are optional; with none, category and all three flags keep their defaults.
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            this.category = arguments.getInt("category", 0);
            this.gotoFlag = arguments.getBoolean("gotoFlag", false);
            this.specialFlag = arguments.getBoolean("special_flag", false);
            this.choiceFlag = arguments.getBoolean("CHOICE_TYPE", false);
        }

        // hk_type comes from the host activity's intent, not from the fragment arguments. getInt
        // returns 0 when the key is missing, and returnRepaymentResult reads the same extra again.
        Bundle extras = this.getActivity().getIntent().getExtras();
        if(extras != null) {
            this.hkType = extras.getInt("hk_type");
        }

    }

    @Override
    public void configureFlags() {
        // Case order matters here. The first group sets hideDatePicker and falls into default,
        // which only breaks, so both groups end with the date picker hidden. Only 12148 and 12412
        // enable the filter; as the last cases they need no break. Any other category leaves both
        // flags unchanged.
        switch(this.category) {
            case 12028:
            case 12126:
            case 12322:
            case 12324:
                this.hideDatePicker = true;
            default:
                break;
            case 12138:
            case 12140:
            case 12142:
            case 12144:
            case 12146:
            case 12152:
            case 12154:
            case 12180:
            case 12252:
            case 12254:
            case 12368:
            case 12370:
            case 12892:
                this.hideDatePicker = true;
                break;
            case 12148:
            case 12412:
                this.showFilter = true;
        }

    }

    @Override
    public void onAdapterReady(HoldListAdapter holdlistadapter) {
        // Every category first gets a checkable adapter; the branches below only choose the action
        // type and the cancel options.
        super.onAdapterReady(holdlistadapter);
        holdlistadapter.setCheckable(true);
        // 12148 and 12412 get action type 2; every other category goes through the chain below.
        if(this.category != 12148 && this.category != 12412) {
            if(this.category == 12140 || this.category == 12180) {
                holdlistadapter.setCheckable(true);
                if(this.category == 12140) {
                    holdlistadapter.setActionType(3);
                    // For 12140 and 12180, an item click opens the confirm-cancel dialog built
                    // from the clicked FundRecord. Both branches set the same listener and action
                    // type 3.
                    holdlistadapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(FundRecord fundrecord, String[] names, String[] columns) {
                            MarginQueryFragment.this.showConfirmCancelDialog(fundrecord, names, columns);
                        }
                    });
                } else if(this.category == 12180) {
                    holdlistadapter.setActionType(3);
                    holdlistadapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(FundRecord fundrecord, String[] names, String[] columns) {
                            MarginQueryFragment.this.showConfirmCancelDialog(fundrecord, names, columns);
                        }
                    });
                }
            } else if(this.category == 12958) {
                // Columns come from the configuration keyed by the next category number, so 12958
                // looks up "12959" and takes the second array of that entry.
                this.columnNames = ColumnConfig.getColumns(String.valueOf(this.category + 1))[1];
                boolean flag = false;

                // The cancel icon and function id are set only if that column list contains
                // "1598"; otherwise only the action type is set.
                for(int i = 0; i < columnNames.length; ++i) {
                    if(columnNames[i].equals("1598")) {
                        flag = true;
                        break;
                    }
                }

                if(flag) {
                    holdlistadapter.setShowCancel(true);
                    holdlistadapter.setFunctionId("1598");
                    holdlistadapter.setIconRes(R.drawable.icon_enddate);
                }

                holdlistadapter.setActionType(6);
            } else if(this.category == 12422) {
                holdlistadapter.setShowCancel(true);
                holdlistadapter.setFunctionId("1442");
                holdlistadapter.setActionType(6);
            } else if(this.category != 12142 && this.category != 12138) {
                holdlistadapter.setActionType(0);
            } else {
                holdlistadapter.setActionType(0);
                holdlistadapter.setShowCancel(true);
                if(this.category == 12138) {
                    holdlistadapter.setFunctionId("1039");
                } else {
                    holdlistadapter.setFunctionId("1046");
                }
            }
        } else {
            holdlistadapter.setActionType(2);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // These categories keep the adapter the superclass set up. Category 12416 is excluded only
        // when hk_type is 2; otherwise the adapter is reconfigured. This
        // condition must stay in step with the same condition in show().
        if(this.category != 12152 && this.category != 12154 && this.category != 12252 && this.category != 12254 && this.category != 12368 && this.category != 12892 && this.category != 12370 && (this.category != 12416 || this.hkType != 2)) {
            this.onAdapterReady(this.adapter);
        }

    }

    @Override
    public void show() {
        // resetData and the adapter setup run only once the table layout exists. Before that, show
        // does nothing beyond the superclass call.
        super.show();
        if(this.tableLayout != null) {
            this.resetData();
            if(this.category != 12152 && this.category != 12154 && this.category != 12252 && this.category != 12254 && this.category != 12368 && this.category != 12892 && this.category != 12370 && (this.category != 12416 || this.hkType != 2)) {
                this.onAdapterReady(this.adapter);
            }

        }
    }

    @Override
    public void updateBizCode() {
        // Only 12142 and 12138 set a sort key, using the same ids passed to setFunctionId in
        // onAdapterReady. Other categories keep the inherited value.
        if(this.category == 12142) {
            this.sortFieldKey = "1046";
        } else if(this.category == 12138) {
            this.sortFieldKey = "1039";
        }

    }

    @Override
    public QueryConfig configureQuery(QueryConfig config) {
        // type selects the query mode of the superclass. Categories given type 16 also get a date
        // range that starts six days back (dayOffset -6) and ends today (endDays 0). Categories
        // not listed fall back to type 2.
        switch(this.category) {
            case 12028:
            case 12126:
                config.type = 2;
                break;
            case 12140:
            case 12180:
            case 12370:
            case 12416:
                config.type = 3;
                break;
            case 12144:
            case 12146:
            case 12148:
            case 12322:
            case 12324:
            case 12412:
            case 12422:
            case 12510:
            case 12522:
            case 12958:
                config.type = 16;
                config.dayOffset = -6;
                config.endDays = 0;
                break;
            case 12152:
                config.type = 4;
                break;
            case 12154:
            case 12252:
            case 12254:
                config.type = 4;
                break;
            case 12320:
                // 12320 depends on the channel id: channel 8624 uses type 2 with no range, and
                // every other channel uses type 16 with the six-day range.
                if(AppConfig.getChannelId() == 8624) {
                    config.type = 2;
                } else {
                    config.type = 16;
                    config.dayOffset = -6;
                    config.endDays = 0;
                }
                break;
            case 12368:
                // 12368 uses type 7 for channel 8613 or when CHOICE_TYPE was set, and type 3
                // otherwise. Type 7 turns on the contract selection handled in onViewsReady and
                // onColumnsPrepared.
                if(AppConfig.getChannelId() != 8613 && !this.choiceFlag) {
                    config.type = 3;
                } else {
                    config.type = 7;
                }
                break;
            case 12892:
                config.type = 7;
                break;
            default:
                config.type = 2;
        }

        // For channel 8661, the quick date buttons get offsets of -6, -15 and -30 days. This runs
        // after the switch, so it holds for every category.
        if(AppConfig.getChannelId() == 8661) {
            this.setQuickDateOptions("近一周", "近半月", "近一月", -6, -15, -30);
        }

        return config;
    }

    @Override
    public TradeResult buildRequest(TradeResult tradeResult) {
        // Adds category-specific fields to the query before it is sent; each put returns the same
        // TradeResult, so the calls chain. 12892 falls into default after its puts, and 22018, as
        // the last case, needs no break. Categories not listed send the request unchanged.
        switch(this.category) {
            case 12028:
                tradeResult.put("1019", "").put("1036", "");
                break;
            case 12126:
                tradeResult.put("1028", 0);
                break;
            case 12138:
                tradeResult.put("1026", "2").put("1206", "").put("1277", "");
                break;
            case 12140:
                tradeResult.put("1036", "").put("1026", "");
                break;
            case 12142:
                tradeResult.put("1026", "2").put("1217", 1).put("1206", "").put("1277", "");
                break;
            case 12148:
                // For 12148, field 1028 is sent empty for channel 8647 and as "0" for every other
                // channel.
                if(AppConfig.getChannelId() == 8647) {
                    tradeResult.put("1028", "");
                } else {
                    tradeResult.put("1028", "0");
                }
                break;
            case 12180:
                tradeResult.put("1214", "1").put("1036", "").put("1026", "");
                break;
            case 12320:
                if(AppConfig.getChannelId() == 8624) {
                    // Channel 8624 limits 12320 to today by putting getDate(0) into both 1022 and
                    // 1023. Other channels add nothing for this category.
                    tradeResult.put("1022", TradeManager.getDate(0)).put("1023", TradeManager.getDate(0));
                }
                break;
            case 12368:
            case 12370:
                // special_flag adds field 6207 only for 12368 and 12370.
                if(this.specialFlag) {
                    tradeResult.put("6207", "2");
                }
                break;
            case 12892:
                tradeResult.put("1026", "1").put("2315", "0").put("1028", 0);
            default:
                break;
            case 22016:
                tradeResult.put("6207", "2").put("2315", "0").put("9006", "");
                break;
            case 22018:
                tradeResult.put("6207", "2").put("2315", "0").put("9006", "");
        }

        return tradeResult;
    }

    @Override
    public void onRowClicked(TableLayoutGroup.CellHolder item, int row, String[] names, String[] columns) {
        super.onRowClicked(item, row, names, columns);
        // There are three outcomes. 12140 and 12180 show a detail dialog with a cancel button. The
        // repayment categories 12368, 12370 and 12416 return the row to the caller and close.
        // Every other category goes to showCancelDialogFor.
        if(this.category == 12140 || this.category == 12180) {
            this.showDetailDialog(row, names, columns);
        } else if(this.category != 12368 && this.category != 12370 && this.category != 12416) {
            this.showCancelDialogFor(item, row, names, columns);
        } else {
            this.returnRepaymentResult(row);
        }

    }

    @Override
    public void showCancelDialogFor(TableLayoutGroup.CellHolder view, int row, String[] names, String[] columns) {
        // With gotoFlag set, 12154 and 12252 need the host activity to be MarginCommonScreen2; it
        // receives row values and switches to page 0. Without gotoFlag, 12154 starts a new
        // MarginCommonScreen2 in mode 1, with the row's 1036 value as scode. Every other case uses
        // the superclass dialog.
        if(this.category == 12154 && this.gotoFlag) {
            Hashtable data = this.getRowData(row);
            ((MarginCommonScreen2)this.getActivity()).stockCode = (String)data.get("1036");
            ((MarginCommonScreen2)this.getActivity()).itemId = (String)data.get("6187");
            ((MarginCommonScreen2)this.getActivity()).showPage(0);
        } else if(this.category == 12252 && this.gotoFlag) {
            Hashtable data1 = this.getRowData(row);
            ((MarginCommonScreen2)this.getActivity()).stockCode = (String)data1.get("1036");
            ((MarginCommonScreen2)this.getActivity()).showPage(0);
        } else if(this.category == 12154 && !this.gotoFlag) {
            String code = (String)this.getRowData(row).get("1036");
            Bundle bundle = new Bundle();
            bundle.putString("scode", code);
            bundle.putInt("mode", 1);
            this.startActivity(MarginCommonScreen2.class, bundle);
        } else {
            super.showCancelDialogFor(view, row, names, columns);
        }

    }

    /**
     * Builds a name:value table of the clicked row, pairing names[i] with columns[i] as formatted
     * by TradeManager.formatValue, and shows it in the cancel dialog. names must be at least as
     * long as columns.
     */
    private void showDetailDialog(int row, String[] names, String[] columns) {
        Hashtable data = this.getRowData(row);
        DialogModel dialogModel = DialogModel.create();

        for(int i = 0; i < columns.length; ++i) {
            String[] row1 = new String[]{names[i] + ":", TradeManager.formatValue(columns[i], (String)data.get(columns[i]))};
            dialogModel.add(row1[0], row1[1]);
        }

        this.showCancelDialog(dialogModel.getTableList(), data);
    }

    private void returnRepaymentResult(int row) {
        // A row outside the data model is ignored and the activity stays open. For a valid row the
        // activity always finishes, even with no extras or an hk_type other than 0, 1 or 2; in
        // those cases no result is set.
        if(row >= 0 && row < this.tableLayout.getDataModel().size()) {
            Hashtable data = this.getRowData(row);
            Bundle bundle = this.getActivity().getIntent().getExtras();
            if(bundle != null) {
                Bundle intent;
                // hk_type 0 returns a full set of repayment fields with result code 1. The
                // principal and interest fields are read from different keys for channel 8662.
                if(bundle.getInt("hk_type") == 0) {
                    intent = new Bundle();
                    intent.putInt("also_assi_back_index", 1);
                    intent.putString("total_repayment", Functions.toSafeString((String)data.get("1463")));
                    if(AppConfig.getChannelId() == 8662) {
                        intent.putString("principal_repayment", Functions.toSafeString((String)data.get("1512")));
                        intent.putString("interest_repayment", Functions.toSafeString((String)data.get("1986")));
                    } else {
                        intent.putString("principal_repayment", Functions.toSafeString((String)data.get("1830")));
                        intent.putString("interest_repayment", Functions.toSafeString((String)data.get("1921")));
                    }

                    intent.putString("alsocontractnum_repayment", Functions.toSafeString((String)data.get("1911")));
                    intent.putString("alsoserialnum_repayment", Functions.toSafeString((String)data.get("1221")));
                    // Falls back to 1469 when 1463 is empty. For example, a row with 1463 "" and
                    // 1469 "500" returns "500".
                    if(!TextUtils.isEmpty((CharSequence)data.get("1463"))) {
                        intent.putString("aslsosssineed_repayment", Functions.toSafeString((String)data.get("1463")));
                    } else {
                        intent.putString("aslsosssineed_repayment", Functions.toSafeString((String)data.get("1469")));
                    }

                    intent.putString("code_repayment", Functions.toSafeString((String)data.get("1036")));
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(intent);
                    this.getActivity().setResult(1, resultIntent);
                } else if(bundle.getInt("hk_type") == 1) {
                    // hk_type 1 sets no result. It passes the row through static fields of
                    // MarginGeneralEntrust instead, with the same fallback from 1463 to 1469.
                    MarginGeneralEntrust.contractNum = (String)data.get("1911");
                    MarginGeneralEntrust.serialNum = (String)data.get("1221");
                    MarginGeneralEntrust.repayAmount = (String)data.get("1463");
                    if(TextUtils.isEmpty(MarginGeneralEntrust.repayAmount)) {
                        MarginGeneralEntrust.repayAmount = (String)data.get("1469");
                    }

                    MarginGeneralEntrust.repayStockCode = (String)data.get("1036");
                } else if(bundle.getInt("hk_type") == 2) {
                    // hk_type 2 returns only the 1221 value, with result code 1.
                    intent = new Bundle();
                    intent.putString("alse_serialnum", Functions.toSafeString((String)data.get("1221")));
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(intent);
                    this.getActivity().setResult(1, resultIntent);
                }
            }

            this.getActivity().finish();
        }
    }

    /**
     * The confirm button only cancels. The neutral button is added only when the row direction is
     * "0" or "1"; it stores the row's order values and cancels with confirm set, so a successful
     * response then opens the buy or sell page.
     */
    private void showCancelDialog(ArrayList<String[]> data, final Hashtable<String, String> row) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.getString(R.string.ifwantcancel));
        dialog.setTableData(data);
        
        dialog.setRightButton(this.getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                MarginQueryFragment.this.sendCancelRequest(row, false);
            }
        });
        // direction is overwritten each time a dialog opens and is read again by handleResponse,
        // so it always reflects the dialog shown last.
        this.direction = (String)row.get("1026");
        if(!TextUtils.isEmpty(this.direction)) {
            if(this.direction.equals("0")) {
                dialog.setNeutralButton(this.getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        MarginQueryFragment.this.stockCode = Functions.toSafeString((String)row.get("1036"));
                        MarginQueryFragment.this.quantity = Functions.toSafeString((String)row.get("1041"));
                        MarginQueryFragment.this.price = Functions.toSafeString((String)row.get("1021"));
                        MarginQueryFragment.this.stockName = Functions.toSafeString((String)row.get("1019"));
                        MarginQueryFragment.this.sendCancelRequest(row, true);
                    }
                });
            } else if(this.direction.equals("1")) {
                dialog.setNeutralButton(this.getString(R.string.cancelandsell), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        MarginQueryFragment.this.stockCode = Functions.toSafeString((String)row.get("1036"));
                        MarginQueryFragment.this.quantity = Functions.toSafeString((String)row.get("1041"));
                        MarginQueryFragment.this.price = Functions.toSafeString((String)row.get("1021"));
                        MarginQueryFragment.this.stockName = Functions.toSafeString((String)row.get("1019"));
                        MarginQueryFragment.this.sendCancelRequest(row, true);
                    }
                });
            }
        }

        dialog.setLeftButton(this.getString(R.string.cancel), (BaseDialog.DialogListener)null);
        dialog.showInActivity(this.getActivity());
    }

    /**
     * Gives the same choices as showCancelDialog, but is built from a FundRecord. Missing column
     * values show as empty text instead of being formatted, and the direction comes from the
     * record.
     */
    private void showConfirmCancelDialog(final FundRecord fundrecord, String[] names, String[] columns) {
        final Hashtable row = fundrecord.getData();
        DialogModel dialogModel = DialogModel.create();
        String[] row1;

        for(int i = 0; i < columns.length; ++i) {
            String value = (String)row.get(columns[i]) == null?"":TradeManager.formatValue(columns[i], (String)row.get(columns[i]));
            row1 = new String[]{names[i] + ":", value};
            dialogModel.add(row1[0], row1[1]);
        }

        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.getString(R.string.confirmcancel));
        dialog.setTableData(dialogModel.getTableList());
        dialog.setContentText(this.getString(R.string.ifwantcancel));
        
        dialog.setRightButton(this.getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                MarginQueryFragment.this.sendCancelRequest(row, false);
            }
        });
        this.direction = fundrecord.getDirection();
        if(!TextUtils.isEmpty(this.direction)) {
            if(this.direction.equals("0")) {
                dialog.setNeutralButton(this.getString(R.string.cancelandbuy), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Reads the record's data again when the button is pressed, not the row
                        // captured when the dialog was built.
                        Hashtable<String, String> data = fundrecord.getData();
                        MarginQueryFragment.this.stockCode = Functions.toSafeString(data.get("1036"));
                        MarginQueryFragment.this.quantity = Functions.toSafeString(data.get("1041"));
                        MarginQueryFragment.this.price = Functions.toSafeString(data.get("1021"));
                        MarginQueryFragment.this.stockName = Functions.toSafeString(data.get("1019"));
                        MarginQueryFragment.this.sendCancelRequest(data, true);
                    }
                });
            } else if(this.direction.equals("1")) {
                dialog.setNeutralButton(this.getString(R.string.cancelandsell), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        Hashtable<String, String> data = fundrecord.getData();
                        MarginQueryFragment.this.stockCode = Functions.toSafeString(data.get("1036"));
                        MarginQueryFragment.this.quantity = Functions.toSafeString(data.get("1041"));
                        MarginQueryFragment.this.price = Functions.toSafeString(data.get("1021"));
                        MarginQueryFragment.this.stockName = Functions.toSafeString(data.get("1019"));
                        MarginQueryFragment.this.sendCancelRequest(data, true);
                    }
                });
            }
        }

        dialog.setLeftButton(this.getString(R.string.cancel), (BaseDialog.DialogListener)null);
        dialog.setRightButtonTextColor(this.getActivity().getResources().getColor(R.color.dialog_blue));
        dialog.showInActivity(this.getActivity());
    }

    /**
     * Hands the code and name to whichever of the two host screen types is present and switches it
     * to page 0. Any other host is left as is.
     */
    private void setOrderInfo(String stockCode, String amount, String price, String stockName) {
        if(this.getActivity() instanceof MarginCommonScreen) {
            ((MarginCommonScreen)this.getActivity()).stockCode = stockCode;
            ((MarginCommonScreen)this.getActivity()).stockName = stockName;
            ((MarginCommonScreen)this.getActivity()).showPage(0);
        } else if(this.getActivity() instanceof MarginCommonScreen2) {
            ((MarginCommonScreen2)this.getActivity()).stockCode = stockCode;
            ((MarginCommonScreen2)this.getActivity()).stockName = stockName;
            ((MarginCommonScreen2)this.getActivity()).showPage(0);
        }

    }

    /**
     * Works like setOrderInfo, except that a MarginCommonScreen host is switched to page 1.
     */
    private void setSellOrderInfo(String stockCode, String amount, String price, String stockName) {
        if(this.getActivity() instanceof MarginCommonScreen) {
            ((MarginCommonScreen)this.getActivity()).stockCode = stockCode;
            ((MarginCommonScreen)this.getActivity()).stockName = stockName;
            ((MarginCommonScreen)this.getActivity()).showPage(1);
        } else if(this.getActivity() instanceof MarginCommonScreen2) {
            ((MarginCommonScreen2)this.getActivity()).stockCode = stockCode;
            ((MarginCommonScreen2)this.getActivity()).stockName = stockName;
            ((MarginCommonScreen2)this.getActivity()).showPage(0);
        }

    }

    private void sendCancelRequest(Hashtable<String, String> row, boolean confirm) {
        String stockCode;
        // Each field defaults to an empty string, so a missing key is sent as "" rather than null.
        if(row.get("1036") == null) {
            stockCode = "";
        } else {
            stockCode = (String)row.get("1036");
        }

        String exchangeType;
        if(row.get("1037") == null) {
            exchangeType = "";
        } else {
            exchangeType = (String)row.get("1037");
        }

        String entrustBs;
        if(row.get("1026") == null) {
            entrustBs = "";
        } else {
            entrustBs = (String)row.get("1026");
        }

        String entrustNo;
        if(row.get("1042") == null) {
            entrustNo = "";
        } else {
            entrustNo = (String)row.get("1042");
        }

        String stockName;
        if(row.get("1019") == null) {
            stockName = "";
        } else {
            stockName = (String)row.get("1019");
        }

        String orderPrice;
        if(row.get("1021") == null) {
            orderPrice = "";
        } else {
            orderPrice = (String)row.get("1021");
        }

        String entrustDate;
        if(row.get("1003") == null) {
            entrustDate = "";
        } else {
            entrustDate = (String)row.get("1003");
        }

        String drawRank;
        if(row.get("1800") == null) {
            drawRank = "";
        } else {
            drawRank = (String)row.get("1800");
        }

        TradeResult tradeResult = null;
        // Only 12140 (function 12136) and 12180 (function 12182) send a cancel; any other category
        // returns here without a request. The field sets differ: 12136 adds 1212, 1037, 1026 and
        // 1003, while 12182 adds 1021.
        if(this.category == 12140) {
            tradeResult = TradeManager.createRequest("12136").put("1212", "1").put("1036", stockCode).put("1037", exchangeType).put("1026", entrustBs).put("1042", entrustNo).put("1019", stockName).put("1003", entrustDate).put("1800", drawRank);
        } else {
            if(this.category != 12180) {
                return;
            }

            tradeResult = TradeManager.createRequest("12182").put("1036", stockCode).put("1042", entrustNo).put("1019", stockName).put("1021", orderPrice).put("1800", drawRank);
        }

        TradePacket[] packets = new TradePacket[]{new TradePacket(tradeResult.toBytes())};
        this.request = new TradeRequest2(packets);
        // confirm travels with the request as extra data, so handleResponse knows whether to open
        // an order page after success.
        this.request.setExtraData(Boolean.valueOf(confirm));
        // Registering the listener routes the reply to handleResponse, where it is matched against
        // this.request.
        this.registRequestListener(this.request);
        this.sendRequest(this.request, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Every response goes to the superclass first. Only the response to the latest cancel
        // request is handled below.
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2)response).getPacket();
        if(request == this.request) {
            TradeResult result = TradeResult.parse(packet.getPayload());
            final boolean confirm = ((Boolean)this.request.getExtraData()).booleanValue();
            // On success, a dialog the user cannot dismiss shows the 1208 message of the first
            // row, and the list resets at once. The order page opens only if the request carried
            // confirm true and the user presses confirm. On failure, promptTrade shows the result
            // message.
            if(result.isSuccess()) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(this.getResources().getString(R.string.warn));
                dialog.setContentText(result.getString(0, "1208"));
                dialog.setRightButton(this.getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // direction is read when the button is pressed, not when the request was
                        // sent.
                        if(confirm && !TextUtils.isEmpty(MarginQueryFragment.this.direction)) {
                            if (MarginQueryFragment.this.direction.equals("0")) {
                                MarginQueryFragment.this.setOrderInfo(MarginQueryFragment.this.stockCode, MarginQueryFragment.this.quantity, MarginQueryFragment.this.price, MarginQueryFragment.this.stockName);
                            } else if (MarginQueryFragment.this.direction.equals("1")) {
                                MarginQueryFragment.this.setSellOrderInfo(MarginQueryFragment.this.stockCode, MarginQueryFragment.this.quantity, MarginQueryFragment.this.price, MarginQueryFragment.this.stockName);
                            }
                        }

                    }
                });
                dialog.setCancelable(false);
                dialog.showInActivity(this.getActivity());
                this.resetData();
            } else {
                this.promptTrade(result.getMessage());
            }
        }

    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // The serial list is created only for type 7; onColumnsPrepared adds to it under the same
        // type test.
        if(this.queryConfig.type == 7) {
            this.serialNumbers = new ArrayList();
        }

        this.showFeeTip();
    }

    private void showFeeTip() {
        // Shown only for channel 8661 on category 12148. The layout is inflated with no parent and
        // attached through addContent.
        if(AppConfig.getChannelId() == 8661 && this.category == 12148) {
            LinearLayout layout = (LinearLayout)this.layoutInflater.inflate(R.layout.zjls_tip_layout, null);
            this.addContent(layout);
            TextView tipTv = (TextView)layout.findViewById(R.id.tip_tv);
            tipTv.setText("“手续费”=“佣金”+“交易所规费”，客户实际支付的手续费以“佣金”+“交易所规费”之和为准");
        }

    }

    public void onConfirmSelection() {
        // Checked rows, filtered by getCheckedRows against serialNumbers, become
        // MarginDirectEntrust.selectedRows. The full row data of each checked index becomes
        // selectedDataList.
        List rows = this.tableLayout.getCheckedRows(this.serialNumbers);
        List checkedIndex = this.tableLayout.getCheckedIndex();
        ArrayList serials = new ArrayList();

        for(int i = 0; i < checkedIndex.size(); ++i) {
            serials.add(this.getRowData(((Integer)checkedIndex.get(i)).intValue()));
        }

        // If nothing is checked, the user is prompted and the screen stays open.
        if(rows != null && rows.size() != 0) {
            // The limit applies only for channel 8626 and only when 6084 was non-empty. It counts
            // serials, built from checkedIndex, not rows. For example, maxContracts "3" with four
            // checked rows prompts the user and keeps the selection.
            if(AppConfig.getChannelId() == 8626 && !TextUtils.isEmpty(this.maxContracts) && serials.size() > Functions.parseInt(this.maxContracts)) {
                this.promptTrade("选择合约数超过最大限制" + this.maxContracts + "条，请重新选择");
            } else {
                MarginDirectEntrust.selectedDataList = serials;
                MarginDirectEntrust.selectedRows = rows;
                Bundle bundle = new Bundle();
                bundle.putInt("also_assi_back_index", 0);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                this.getActivity().setResult(1, intent);
                // The activity finishes with result code 1 and also_assi_back_index 0, after the
                // static lists are set.
                this.getActivity().finish();
            }
        } else {
            this.promptTrade("请选择合约");
        }

    }

    @Override
    public void onColumnsPrepared(TradeResult tradeResult, String[] columnNames, int length) {
        // For type 7, this collects the 1221 value of each of the first length rows in row order,
        // plus the contract limit from row 0. Values are appended; the list is only replaced when
        // onViewsReady runs again.
        if(this.queryConfig.type == 7) {
            this.columnNames = columnNames;

            for(int i = 0; i < length; ++i) {
                this.serialNumbers.add(tradeResult.getString(i, "1221"));
            }

            this.maxContracts = tradeResult.getString(0, "6084");
        }

    }
}

/*
 * Lets the user book a cash withdrawal for a later date. init builds the form, fills in a default
 * date and sends a bank-list query; the reply fills the spinner and the matching bankCodes array.
 * Until that reply stores a non-empty result in tradeResult, the submit button only shows a
 * loading prompt. After that, submit checks the amount and date, shows a confirmation dialog, and
 * the confirm button calls submitTransfer. The date picker writes through onDateSetListener into
 * the year, month and day fields and then into the text field, and handleResponse tells the two
 * replies apart by comparing the request with the stored queryRequest and transferRequest objects.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 现金宝预约取款
 */
public class CashBaoAppointment extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /**
     * Set only when the bank-list reply has at least one row; while it is null, the submit button
     * shows the loading prompt instead of submitting.
     */
    protected TradeResult tradeResult;
    protected int mode = 0;
    protected int status = 0;
    public String[][] tableData = null;
    public int[][] tableIndex = null;
    private DzhHeader mHeader;
    private Spinner mBankList;// 银行列表
    private ArrayList<String> mBankListArr;
    private ArrayAdapter<String> mBankAdapter;
    private EditText mAmount;// 转账金额
    private EditText mDate;// 预约转出日期
    private Button mSumbit;// 预约取款申请确认
    /**
     * Month is zero-based, as Calendar and DatePickerDialog use it; these three fields seed the
     * picker in onCreateDialog and are overwritten on each date selection.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Index i holds the code of the bank shown at spinner position i, and submitTransfer reads it
     * by the selected position.
     */
    private String[] bankCodes;// 银行号
    /**
     * Kept so handleResponse can match a reply to its request by identity.
     */
    private TradeRequest2 queryRequest;
    private TradeRequest2 transferRequest;
    /**
     * Copies the picked date into the fields before updateDateField reads them, so the text and
     * the next picker seed agree.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            CashBaoAppointment.this.year = year;
            CashBaoAppointment.this.month = month;
            CashBaoAppointment.this.day = day;
            updateDateField();
        }

    };
    private boolean isLoaded = false;
    private boolean isSelectedFlag = false;

    /**
     * 初始化查看布局
     */
    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.trade_cash_appointment);
        mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        mHeader.setup(this, this);

        mBankList = (Spinner) findViewById(R.id.cash_xzyh_sp);
        mBankListArr = new ArrayList<String>();
        mBankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mBankListArr);
        mBankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBankList.setAdapter(mBankAdapter);
        mBankList.setPrompt("选择银行");
        mBankList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        mAmount = (EditText) findViewById(R.id.cash_zzje_et);
        mDate = (EditText) findViewById(R.id.cash_blrq_et);
        // cal moves forward one day in exactly the branch that fills the field from getDate(1), so
        // the picker's first day follows the same branch as the text.
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (AppConfig.getChannelId() == 8647 || AppConfig.getChannelId() == 8654) {
            mDate.setText(TradeManager.getDate(1));
            cal.add(Calendar.DAY_OF_YEAR, 1);// 增加一天
        } else {
            mDate.setText(TradeManager.getDate(0));
        }
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Opens dialog id 1; onCreateDialog ignores the id and always builds the date picker.
        mDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(1);
            }

        });

        mSumbit = (Button) findViewById(R.id.cash_sq_bt);
        mSumbit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tradeResult doubles as the loaded flag: non-null means the bank-list reply
                // arrived with rows, so the spinner and bankCodes are filled.
                if (tradeResult != null) {
                    String amount = mAmount.getText().toString();
                    if (amount == null || amount.length() == 0) {
                        showInputError(1);
                        return;
                    }
                    String date = mDate.getText().toString();// 预约转出日期
                    if (date == null || date.length() == 0) {
                        showInputError(2);
                        return;
                    } else {
                        // Dates are compared as strings, which orders them only while both sides
                        // use the same fixed-width digit layout; channel 8654 rejects anything
                        // before getDate(1) with error 4, and other channels reject anything
                        // before getDate(0) with error 3.
                        if (AppConfig.getChannelId() == 8654) {
                            if (date.compareTo(TradeManager.getDate(1)) < 0) {
                                showInputError(4);
                                return;
                            }
                        } else {
                            if (date.compareTo(TradeManager.getDate(0)) < 0) {
                                showInputError(3);
                                return;
                            }
                        }
                    }

                    // The confirmation repeats the selected bank label, the amount and the date;
                    // nothing is sent until the right-hand button runs submitTransfer.
                    DialogModel model = DialogModel.create();
                    model.add("银行名称:", mBankList.getSelectedItem().toString());
                    model.add("转账金额:", mAmount.getText().toString());
                    model.add("预约转出日期:", mDate.getText().toString());

                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(CashBaoAppointment.this.getResources().getString(R.string.CashBaoMenu_YYQK));
                    dialog.setTableData(model.getTableList());
                    dialog.setContentText("是否确认转账");
                    dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            submitTransfer();
                        }
                    });
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.showInActivity(CashBaoAppointment.this);

                } else {
                    promptTrade("\u3000\u3000数据请求中……");
                }
            }
        });
        // Sent last, so the spinner and adapter exist before the reply is handled.
        requestBankList();
    }

    /**
     * 显示输入错误信息
     *
     * @param which
     *            错误类型
     */
    public void showInputError(int which) {
        // Codes 1 to 4 match the checks in the submit handler; any other value shows nothing.
        if (which == 1) {
            promptTrade("\u3000\u3000请输入转账金额！");
        } else if (which == 2) {
            promptTrade("\u3000\u3000请选择预约转出日期！");
        } else if (which == 3) {
            promptTrade("\u3000\u3000预约转出日期大于等于当日！");
        } else if (which == 4) {
            promptTrade("\u3000\u3000请选择下一交易日的交易时间进行下单，否则为无效委托！");
        }
    }

    /**
     * @param n
     *            输入的十进制数
     * @return 返回两位数的字符串
     */
    private static String padTwoDigits(int n) {
        // Pads values below 10 with one leading zero, so 7 gives "07"; values of 10 or more, such
        // as a four-digit year, pass through unchanged.
        if (n >= 10) {
            return String.valueOf(n);
        } else {
            return "0" + String.valueOf(n);
        }
    }

    /**
     * 更新时间字段
     */
    private void updateDateField() {
        // Writes year, month and day as digits with no separators; month is stored zero-based, so
        // month index 2 and day 5 append "03" and "05" after the year digits.
        mDate.setText(new StringBuilder().append(padTwoDigits(year)).append(padTwoDigits(month + 1)).append(padTwoDigits(day)));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Seeded from the year, month and day fields, so the picker opens on the last picked day
        // or the default day.
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, onDateSetListener, year, month, day);
        dialog.setTitle("请选择保留日期");
        // For channel 8647 the earliest selectable day is one day from now: the time is cut to
        // whole seconds, 86400 seconds are added, and the result is scaled back to milliseconds.
        if (AppConfig.getChannelId() == 8647) {
            Date date = new Date();
            long longdate = date.getTime();
            longdate = (longdate / 1000) + 60 * 60 * 24;
            longdate = longdate * 1000;
            date.setTime(longdate);
            dialog.getDatePicker().setMinDate(date.getTime());
        }
        return dialog;
    }

    /**
     * 请求银行列表
     */
    public void requestBankList() {
        // Builds a single-packet request; registering the listener before sending routes the reply
        // to handleResponse.
        TradeResult bankListQuery = TradeManager.createRequest("12092");
        TradePacket[] tradeDataes = new TradePacket[1];
        tradeDataes[0] = new TradePacket(bankListQuery.toBytes());
        queryRequest = new TradeRequest2(tradeDataes);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * 现金宝预约取款申请
     */
    public void submitTransfer() {
        // The amount goes under two keys, 1192 and 1737. The bank code is taken from bankCodes at
        // the spinner's selected position, which depends on bankCodes following the spinner order.
        TradeResult res = TradeManager.createRequest("12312").put("1192", mAmount.getText().toString())
                .put("1287", mDate.getText().toString()).put("1737", mAmount.getText().toString())
                .put("1186", bankCodes[mBankList.getSelectedItemPosition()]);
        TradePacket[] tradeDataes = new TradePacket[1];
        tradeDataes[0] = new TradePacket(res.toBytes());
        transferRequest = new TradeRequest2(tradeDataes);
        registRequestListener(transferRequest);
        sendRequest(transferRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Treats every reply as a PacketResponse2; checkResponse must pass before either request
        // is examined.
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (TradePacket.checkResponse(packet, this)) {
            if (request == queryRequest) {
                TradeResult res = TradeResult.parse(packet.getPayload());
                if (!res.isSuccess()) {
                    promptTrade(res.getMessage());
                    return;
                } else {
                    // With zero rows nothing is filled and tradeResult stays null, so submit keeps
                    // showing the loading prompt.
                    int rowNumber = res.getRowCount();
                    if (rowNumber > 0) {
                        tradeResult = res;
                        String bankname[] = new String[rowNumber];
                        String xzyh[] = new String[rowNumber];
                        bankCodes = new String[rowNumber];
                        // Missing names and codes become empty strings and a missing 1415 value
                        // becomes "0", so every index of the three arrays holds a non-null value.
                        for (int i = 0; i < bankname.length; i++) {
                            bankname[i] = res.getString(i, "1187");
                            if (bankname[i] == null) {
                                bankname[i] = "";
                            }
                            bankCodes[i] = res.getString(i, "1186");// 银行号
                            if (bankCodes[i] == null) {
                                bankCodes[i] = "";
                            }
                            xzyh[i] = res.getString(i, "1415");
                            if (xzyh[i] == null) {
                                xzyh[i] = "0";
                            }
                            // Rows are appended to the list the adapter wraps, so
                            // notifyDataSetChanged below refreshes the spinner.
                            mBankListArr.add(bankname[i]);
                        }
                        mBankAdapter.notifyDataSetChanged();
                        // A default is chosen only when there are two or more banks: the first row
                        // whose 1415 value is "1" is selected, so flags "0","1","1" select
                        // position 1; otherwise the spinner keeps its current selection.
                        if (xzyh.length > 1) {
                            for (int i = 0; i < xzyh.length; i++) {
                                if (xzyh[i].equals("1")) {
                                    mBankList.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (request == transferRequest) {
                // On success the first row's 1208 text is shown, or an empty string if it is
                // absent; a failure shows the reply's own message instead.
                TradeResult res = TradeResult.parse(packet.getPayload());
                if (!res.isSuccess()) {
                    promptTrade(res.getMessage());
                    return;
                } else {
                    // 成功
                    String message = res.getString(0, "1208");
                    if (message == null) {
                        message = "";
                    }
                    showMessage(message, true);
                }
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Header buttons carry an Integer tag; tag 0 closes the screen and other tags do nothing.
        int tags = ((Integer) v.getTag()).intValue();
        switch (tags) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.style = 40;
        title.title = getResources().getString(R.string.CashBaoMenu_YYQK);
        title.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces mHeader with the header DzhHeader passes in, so changeLookFace restyles that
        // instance.
        mHeader = header;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        mHeader.changeLookFace();
    }

}

/*
 * Shows the order-entry screen for one quote repurchase product, passed in the launching intent as
 * a field-id map under "product". The user picks a shareholder account, enters an amount or a
 * quantity, optionally chooses renewal with an end date, and submits an order request. init builds
 * the views, then initData fills the labels, selects the account and sends a balance or detail
 * query; setupViews has to come last because it reads renewFlag, maturityRate and termDays, which
 * loadProduct sets. All three requests answer through handleResponse, which tells them apart by
 * comparing references with the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.query.DateSelectDialog;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * 报价回购委托
 */
public class OfferRepurchaseEntrustActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private TextView tradeNameTv;
    private TextView productTv;
    private TextView maturityRateTv;
    private TextView availableCreditTv;
    private DropDownEditTextView accountSpinner;
    private TextView balanceTv;
    private TextView yieldTv0;
    private TextView yieldTv;
    private TextView entrustAmountTv0;
    private EditText entrustEt;
    private RelativeLayout continueRl;
    private RelativeLayout selectRl;
    private ImageView checkIv;
    private LinearLayout dateLl;
    private TextView endDateTv;
    private TextView showTipTv;
    private Button confirmBtn;
    private View stepView;
    private TextView dayTv;
    private TextView loanDayTv;
    private TextView avaDayTv;
    private TextView desirableDayTv;

    private String menuName;
    private String stockName;
    private String stockCode;
    private String maturityRate;
    private String businessCode;
    private String minAmount;
    private String termDays;
    private String availableCredit;
    private String renewFlag;
    private String extraInfo;
    private String reserveCode;
    private String contractRef;
    /**
     * Caption used for the amount row in the confirmation table; the instance initializer sets it
     * before init runs.
     */
    private String amountLabel = "";
    /**
     * Set by the instance initializer, and always the opposite of isAmountMode: quantity mode
     * hides the yield estimate and changes the input caption and hints.
     */
    private boolean isQuantityMode;
    private boolean isAmountMode;
    /**
     * Rows from OfferRepurchaseAccountHelper.loadAccounts; selectAccount reads index 0 as the
     * account type, 1 as the text shown after the market name, and 2 as a flag where "1" ends the
     * search.
     */
    private ArrayList<String[]> accountList;
    /**
     * Only assigned in setupViews when the product's renew flag is "1"; showDatePicker writes the
     * parsed end-date text back into it before opening the dialog.
     */
    private Calendar endDate;
    /**
     * Drives the check icon, the visibility of the end-date row, the confirmation table and the
     * renew flag sent in field 1688.
     */
    private boolean isRenew;
    /**
     * handleResponse matches replies by reference against these three fields, so each send must
     * store its request here first.
     */
    private TradeRequest2 queryRequest = null;
    private TradeRequest2 detailRequest = null;
    private TradeRequest2 submitRequest = null;
    private String tradeName;
    private String unitAmount;
    private String renewOption;

    {
        // App codes 8661 and 8635 take orders by quantity; every other code takes them by amount.
        if(AppConfig.getAppCode() == 8661 || AppConfig.getAppCode() == 8635) {
            amountLabel = "委托数量";
            isQuantityMode = true;
            isAmountMode = false;
        }else {
            amountLabel = "委托金额";
            isQuantityMode = false;
            isAmountMode = true;
        }
    }

    /**
     * initViews must run before initData because loadProduct writes into the views and
     * selectAccount needs the loaded account list.
     */
    @Override
    protected void init(Bundle arg0) {
        super.init(arg0);
        setContentView(R.layout.offerrepurchase_entrust_layout);
        initViews();
        initData();
        setupViews();
    }


    /**
     * Without extras nothing is loaded and no query is sent. Field "1021" of the product chooses
     * which shareholder account is preselected, and the query that follows uses that selection.
     */
    private void initData() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            menuName = extras.getString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
            Map<String, String> data = (Map<String, String>) extras.getSerializable("product");
            loadProduct(data);
            String accountType = data.get("1021");
            selectAccount(accountType);
            queryProductDetail();
        }
    }


    /**
     * The account drop-down is made read-only, so the account can only be chosen from the list,
     * and its entries are loaded here.
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        tradeNameTv = (TextView) findViewById(R.id.trade_name_tv);
        productTv = (TextView) findViewById(R.id.product_tv);
        maturityRateTv = (TextView) findViewById(R.id.maturity_rate_tv);
        availableCreditTv = (TextView) findViewById(R.id.available_credit_tv);
        accountSpinner = (DropDownEditTextView) findViewById(R.id.sp_account);
        balanceTv = (TextView) findViewById(R.id.kyye_tv);
        yieldTv0 = (TextView) findViewById(R.id.yqsy_tv0);
        yieldTv = (TextView) findViewById(R.id.yqsy_tv);
        entrustAmountTv0 = (TextView) findViewById(R.id.wtje_tv0);
        entrustEt = (EditText) findViewById(R.id.entrust_et);
        continueRl = (RelativeLayout) findViewById(R.id.continue_rl);
        selectRl = (RelativeLayout) findViewById(R.id.select_rl);
        checkIv = (ImageView) findViewById(R.id.check_iv);
        dateLl = (LinearLayout) findViewById(R.id.date_ll);
        endDateTv = (TextView) findViewById(R.id.end_date_tv);
        showTipTv = (TextView) findViewById(R.id.show_tip_tv);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);

        stepView = findViewById(R.id.stepView);
        dayTv = (TextView)findViewById(R.id.tvDay);
        loanDayTv = (TextView)findViewById(R.id.tvLoanDay);
        avaDayTv = (TextView)findViewById(R.id.tvAvaDay);
        desirableDayTv = (TextView)findViewById(R.id.tvDesirableDay);

        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        accountSpinner.setEditable(false);
        accountList = OfferRepurchaseAccountHelper.loadAccounts(accountSpinner);
    }


    /**
     * A renew flag of "1" shows the renewal row with renewal already selected and a default end
     * date from NumberUtils.getCalendar with an offset of 359. Any other value hides the row and
     * turns renewal off.
     */
    private void setupViews() {
        header.setup(this, this);
        if (renewFlag.equals("1")) {
            continueRl.setVisibility(View.VISIBLE);
            isRenew = true;
            updateCheckIcon();
            endDate = NumberUtils.getCalendar("", 359);
            // Calendar.MONTH counts from 0, so 1 is added for display; month and day are not
            // zero-padded, which the "-" split in showDatePicker and submitOrder handles.
            endDateTv.setText(endDate.get(Calendar.YEAR) + "-" + (endDate.get(Calendar.MONTH) + 1) + "-" + endDate.get(Calendar.DAY_OF_MONTH));
        } else {
            continueRl.setVisibility(View.GONE);
            isRenew = false;
        }
        continueRl.setOnClickListener(this);
        selectRl.setOnClickListener(this);
        dateLl.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // In amount mode the estimated yield is recomputed after every edit of the input.
        if (isAmountMode) {
            yieldTv0.setVisibility(View.VISIBLE);
            yieldTv.setVisibility(View.VISIBLE);
            entrustEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String strAmount = entrustEt.getText().toString();
                    if (!TextUtils.isEmpty(strAmount)) {
                        try {
                            BigDecimal amount = new BigDecimal(strAmount);
                            // maturityRate is a percentage, so moving the point two places left
                            // turns "1.5" into 0.015.
                            BigDecimal rate = new BigDecimal(maturityRate).movePointLeft(2);
                            BigDecimal term = new BigDecimal(termDays);
                            BigDecimal days = new BigDecimal(365);
                            // Estimated yield = amount × rate % × termDays / 365. The division keeps
                            // the dividend's scale and rounds with ROUND_CEILING. The
                            // value is then cut to 2 places with ROUND_DOWN. Example: 100 × 1.5 % × 7 =
                            // 10.500, and 10.500 / 365 rounds up to 0.029, so the view shows "0.02元".
                            BigDecimal yield = amount.multiply(rate).multiply(term).divide(days, BigDecimal.ROUND_CEILING);
                            yieldTv.setText(yield.setScale(2, BigDecimal.ROUND_DOWN) + "元");
                        } catch (NumberFormatException e) {
                            yieldTv.setText("0.00元");
                        }
                    } else {
                        yieldTv.setText("0.00元");
                    }
                }
            });
        } else {
            yieldTv0.setVisibility(View.GONE);
            yieldTv.setVisibility(View.GONE);
        }
        if (isQuantityMode) {
            entrustAmountTv0.setText("委托数量：");
        }
    }


    /**
     * select_rl toggles renewal, continue_rl can only switch it on, date_ll opens the date picker
     * and the confirm button starts validation.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.select_rl:
                if (isRenew) {
                    isRenew = false;
                } else {
                    isRenew = true;
                }
                updateCheckIcon();
                break;
            case R.id.continue_rl:
                if (!isRenew) {
                    isRenew = true;
                    updateCheckIcon();
                }
                break;
            case R.id.date_ll:
                showDatePicker();
                break;
            case R.id.confirm_btn:
                confirmEntrust();
                break;
            default:
                break;
        }
    }

    /**
     * Called after every change to isRenew so that the icon and the end-date row stay in step with
     * it.
     */
    private void updateCheckIcon() {
        if (isRenew) {
            checkIv.setImageResource(R.drawable.check_select);
            dateLl.setVisibility(View.VISIBLE);
        } else {
            checkIv.setImageResource(R.drawable.check_unselect);
            dateLl.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the date dialog on the date currently shown. The earliest date it allows comes from
     * termDays, and it sets no latest date.
     */
    private void showDatePicker() {
        final DateSelectDialog dialog = new DateSelectDialog(this);
        dialog.setTitle("设置日期");
        dialog.setFullScreen(true);
        String strDate = endDateTv.getText().toString();
        if (!TextUtils.isEmpty(strDate)) {
            String[] date = strDate.split("-");
            if (date.length >= 3) {
                // Converts the displayed one-based month back to Calendar's zero-based month.
                endDate.set(Functions.parseInt(date[0]), Functions.parseInt(date[1]) - 1, Functions.parseInt(date[2]));
            }
        }
        dialog.setCalendar(endDate);
        Calendar calendarFrom = NumberUtils.getCalendar("", Functions.parseInt(termDays));
        dialog.setDateRange(calendarFrom, null);
        dialog.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.setWindowAlpha(1);
            }
        });
        dialog.setDateSelectedListener(new DateSelectDialog.DateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                // The chosen text is stored as shown; showDatePicker and submitOrder later split
                // it on "-".
                endDateTv.setText(date);
            }
        });
        dialog.show(endDateTv);
    }


    /**
     * Checks only that an amount or quantity was entered and, when renewing, that an end date is
     * set. It then shows a confirmation table, and submitOrder runs only from the dialog's confirm
     * button.
     */
    private void confirmEntrust() {
        String strAmount = entrustEt.getText().toString();
        if (TextUtils.isEmpty(strAmount)) {
            if (isQuantityMode) {
                showShortToast("请输入委托数量");
            } else {
                showShortToast("请输入委托金额");
            }
            return;
        }
        if (isRenew && TextUtils.isEmpty(endDateTv.getText().toString())) {
            showShortToast("请设置终止日期");
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("股东账户:", accountSpinner.getCurrentItem());
        model.add("名称:", stockName + "(" + stockCode + ")");
        model.add("预到期利率:", maturityRate + "%");
        model.add(amountLabel + ":", entrustEt.getText().toString());
        if (isRenew) {
            model.add("是否续作:", "是");
            model.add("操作终止日期:", endDateTv.getText().toString());
        } else {
            model.add("是否续作:", "否");
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("申报确认");
        dialog.setTableData(model.getTableList());
        dialog.setContentText("你确认吗？");
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                submitOrder();
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.showInActivity(this);
    }

    /**
     * App code 20 sends request 12124 with the account type, account, product code and fixed
     * fields 1026 and 1041. Every other code sends 12328 with only the account type. Both replies
     * are shown through showAvailableBalance.
     */
    private void queryProductDetail() {
        String[] data = getSelectedAccountInfo();
        int brokerType = AppConfig.getAppCode();
        if (brokerType == 20) {
            TradeResult request = TradeManager.createRequest("12124");
            request.put("1026", "9").put("1021", data[0])
                    .put("1019", data[1]).put("1036", stockCode).put("1041", "");
            TradePacket[] tradePackets = {new TradePacket(request.toBytes())};
            detailRequest = new TradeRequest2(tradePackets);
            registRequestListener(detailRequest);
            sendRequest(detailRequest, true);
        } else {
            TradeResult request = TradeManager.createRequest(String.valueOf(12328));
            request.put("1021", data[0]);
            TradePacket[] tradePackets = {new TradePacket(request.toBytes())};
            queryRequest = new TradeRequest2(tradePackets);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    /**
     * Uses the drop-down position directly as an index into TradeManager.accounts and falls back
     * to three empty strings when that array is empty, so callers can always read data[0] and
     * data[1].
     */
    private String[] getSelectedAccountInfo() {
        int nPosition = accountSpinner.getSelectedItemPosition();
        if (TradeManager.accounts.length == 0) {
            return new String[]{"", "", ""};
        } else {
            return TradeManager.accounts[nPosition];
        }
    }


    /**
     * When renewing, the flag is "1" and the displayed end date is split on "-" and reformatted by
     * NumberUtils.formatDate into yyyyMMdd. Otherwise the flag is "0" and the date is empty.
     */
    private void submitOrder() {
        String[] data = getSelectedAccountInfo();
        String settleDate = "";
        String dateFlag = "";
        if (isRenew) {
            dateFlag = "1";
            settleDate = NumberUtils.formatDate(endDateTv.getText().toString().split("-"), "yyyyMMdd");
        } else {
            dateFlag = "0";
            settleDate = "";
        }

        // Request 12192 carries the account, product code, rate, business code, the raw input text
        // as field 1040, the renew flag and the contract reference read from the product.
        TradeResult request = TradeManager.createRequest(String.valueOf(12192)).put("1021", data[0])
                .put("1019", data[1]).put("1036", stockCode).put("1683", maturityRate)
                .put("1684", businessCode).put("1040", entrustEt.getText().toString())
                .put("1688", dateFlag).put("6002", contractRef);
        setSettleDate(request, settleDate, dateFlag);
        TradePacket[] tradePackets = {new TradePacket(request.toBytes())};
        submitRequest = new TradeRequest2(tradePackets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }


    /**
     * Field 1023 is always written: it holds the date only when the flag is "1" and a date exists,
     * and an empty string in every other case.
     */
    private void setSettleDate(TradeResult request, String settleDate, String renewDate) {
        if (Functions.toSafeString(renewDate).equals("1") && !TextUtils.isEmpty(settleDate)) {
            request.put("1023", settleDate);
        } else {
            request.put("1023", "");
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        // A reply that fails the packet check ends handling here, before any parsing.
        if (!TradePacket.checkResponse(packet, this)) {
            return;
        }
        final TradeResult result = TradeResult.parse(packet.getPayload());
        if (result.isSuccess()) {
            if (request == submitRequest) {
                // A successful order shows the contract number from field 1042 of the first row
                // and clears the input once the message is closed.
                showMessage("委托请求提交成功。合同号为：" + result.getString(0, "1042"), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        clearInput();
                    }
                });
            } else if (request == queryRequest) {
                showAvailableBalance(result);
            } else if (request == detailRequest) {
                showAvailableBalance(result);
            }
        } else {// 结果校验失败，弹出错误框并清空输入框
            showMessage(result.getMessage(), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    clearInput();
                }
            }, false);
        }
    }

    /**
     * Builds the display list as market name plus account text, then chooses among entries whose
     * type matches. The first matching entry flagged "1" wins; without one, the last match is
     * kept. Example: matches at 1 (flag "0") and 3 (flag "1") select 3, and matches at 1 and 2,
     * both "0", select 2. With no match the drop-down is left unset.
     */
    private void selectAccount(String accountType) {
        if (TextUtils.isEmpty(accountType) || accountList == null || accountList.isEmpty())
            return;
        int size = accountList.size();
        ArrayList<String> entryList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            entryList.add(TradeManager.getMarketName(accountList.get(i)[0]) + " " + accountList.get(i)[1]);
        }
        for (int i = 0; i < size; i++) {
            if (accountList.get(i)[0] != null && accountList.get(i)[0].equals(accountType)) {
                String combType = accountList.get(i)[2];
                if (combType != null && combType.equals("1")) {
                    accountSpinner.setData(entryList, i, true);
                    break;
                } else {
                    accountSpinner.setData(entryList, i, true);
                }
            }
        }
    }


    /**
     * Map keys are protocol field ids read through Functions.toSafeString; a null map leaves every
     * field and view unchanged.
     */
    private void loadProduct(Map<String, String> product) {
        if (product != null) {
            stockCode = Functions.toSafeString(product.get("1036"));
            renewFlag = Functions.toSafeString(product.get("1688"));// 续作限制
            tradeName = Functions.toSafeString(product.get("1004"));
            stockName = Functions.toSafeString(product.get("1037"));
            maturityRate = Functions.toSafeString(product.get("1683"));
            businessCode = Functions.toSafeString(product.get("1684"));
            termDays = Functions.toSafeString(product.get("1686"));
            // The default "0" lets the yield estimate and the date range parse termDays even when
            // the product omits it.
            if (TextUtils.isEmpty(termDays)) {
                termDays = "0";
            }

            availableCredit = Functions.toSafeString(product.get("1687"));
            // Reads field 1688, the same field as renewFlag.
            renewOption = Functions.toSafeString(product.get("1688"));
            minAmount = Functions.toSafeString(product.get("1869"));
            // App code 20 reads the unit amount from field 1870; all other codes read field 1383.
            if(AppConfig.getAppCode() == 20) {
                unitAmount = Functions.toSafeString(product.get("1870"));
            }else {
                unitAmount = Functions.toSafeString(product.get("1383"));
            }
            extraInfo = Functions.toSafeString(product.get("1996"));
            reserveCode = Functions.toSafeString(product.get("6174"));
            contractRef = Functions.toSafeString(product.get("6002"));
            tradeNameTv.setText(tradeName);
            productTv.setText(stockName + "(" + stockCode + ")");
            maturityRateTv.setText(maturityRate + "%");
            availableCreditTv.setText(availableCredit);
            String tip = "";
            if (isQuantityMode) {
                if(8635 == AppConfig.getAppCode()) {
                    entrustEt.setHint("最少委托" + minAmount + "手，以" + minAmount + "手递增");
                    tip = getResources().getString(R.string.investment_notice_bohai);
                }else {
                    entrustEt.setHint("最少买入" + minAmount);
                    tip = getResources().getString(R.string.investment_notice3);
                }
            } else {
                // In amount mode "元" is appended to the hint only when minAmount does not already
                // contain it, and the matching notice text is picked.
                if (!TextUtils.isEmpty(minAmount) && minAmount.contains("元")) {
                    entrustEt.setHint("最少买入" + minAmount);
                    tip = getResources().getString(R.string.investment_notice2);
                } else {
                    entrustEt.setHint("最少买入" + minAmount + "元");
                    tip = getResources().getString(R.string.investment_notice);
                }
            }
            // The notice resource is formatted with minAmount for both placeholders.
            showTipTv.setText(String.format(tip, minAmount, minAmount));

            String key1 = Functions.toSafeString(product.get("6210"));
            String key2 = Functions.toSafeString(product.get("6209"));
            // The step view appears only when both fields 6210 and 6209 are present. The loan day
            // comes from TradeManager.getDate(0), and a missing day count in field 6208 shows as
            // "--".
            if(TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2)) {
                stepView.setVisibility(View.GONE);
            }else {
                stepView.setVisibility(View.VISIBLE);

                String term0 = Functions.toSafeString(product.get("6208"));
                if(TextUtils.isEmpty(term0)) {
                    term0 = "--";
                }
                dayTv.setText(term0 + "天");
                loanDayTv.setText(formatDate(TradeManager.getDate(0)));
                avaDayTv.setText(formatDate(key1));
                desirableDayTv.setText(formatDate(key2));
            }
        }
    }

    /**
     * Text shorter than six characters is returned unchanged. Otherwise the first four characters
     * are the year. If the fifth is '0' or '1', the month takes two characters, so an eight-digit
     * yyyyMMdd value becomes yyyy/MM/dd. Any other digit gives a one-character month.
     */
    private String formatDate(String date) {
        if(date.length() < 6) {
            return date;
        }
        String str_y = date.substring(0, 4);
        String str_m = "";
        String str_d = "";
        String str = date.charAt(4)+"";
        if(str.equals("0") || str.equals("1")) {
            str_m = date.substring(4, 6);
            str_d = date.substring(6);
        }else {
            str_m = date.substring(4, 5);
            str_d = date.substring(5);
        }
        return str_y+"/"+str_m+"/"+str_d;
    }

    /**
     * Both balance queries land here. Field 1078 of the first row is shown, and an empty result
     * leaves the previous text.
     */
    private void showAvailableBalance(TradeResult result) {
        if (result.getRowCount() > 0) {
            String availableFund = Functions.toSafeString(result.getString(0, "1078"));
            balanceTv.setText(availableFund);
        }
    }


    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }


    /**
     * Clearing the text already fires afterTextChanged in amount mode; the explicit reset also
     * covers quantity mode, where no watcher is attached.
     */
    private void clearInput() {
        entrustEt.setText("");
        yieldTv.setText("0.00元");

    }

    /**
     * The header passes its child's index in the view tag; index 0 closes the screen.
     */
    @Override
    public boolean OnChildClick(View v) {
        int position = (Integer) v.getTag();
        if (position == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Uses the menu name read in initData.
        titleConfig.title = menuName;
        titleConfig.style = 40;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // Keeps the header instance supplied by the header itself so that later theme changes
        // reach it.
        this.header = title;
    }

    @Override
    protected void changeLookFace(ThemeMode paramThemeMode) {
        super.changeLookFace(paramThemeMode);
        header.changeLookFace();
    }

}

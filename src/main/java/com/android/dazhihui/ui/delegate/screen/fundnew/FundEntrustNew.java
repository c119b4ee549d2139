/*
 * Runs the screen where a user either subscribes to (认购) or buys (申购) a fund. A six-digit code
 * typed on the custom keypad starts lookups of the fund's details and the available funds. The
 * submit button then leads through optional warning dialogs, a confirm dialog, a fund-company
 * account check, optional risk and appropriateness checks, and finally the entrust request, which
 * may be re-sent after a server notice. AppConfig.useNewFunctionIds() picks one of two request
 * families: 12692/12124/12898/12694, or 11916/11906/11104/11924/11900. Each request is kept in a
 * field so handleResponse can tell replies apart by identity, and pendingCode drives the timeout
 * and back-key handling.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.query.RiskCheckHelper;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.ChargeTypeCallback;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.ChargeTypeMenuFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.FundChargeType;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardPopup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AppropriatenessCallback so AppropriatenessManager can report pass, fail or error back
 * here, and the two header interfaces so DzhHeader can build its title and route child clicks to
 * OnChildClick.
 */
public class FundEntrustNew extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessCallback,DzhHeader.ChildClickListener,DzhHeader.HeaderListener {

    /**
     * Static, so every instance of this screen shares it. It is set to 0 when the screen opens on
     * channel 8647 and whenever finish runs. onResume closes the screen on that channel when it
     * reads 1.
     */
    public static int entrustFlag;

    // 基金代码
    private String codes;
    // 基金代码输入框
    private EditText fundCodeEdit;
    // 金额输入框
    private EditText amountEdit;
    // 可用余额
    private TextView availableText;
    // 基金名称
    private TextView fundNameText;
    // 净值
    private TextView netValueText;
    // 风险等级
    private TextView riskLevelText;
    //基金份额
    private TextView holdNumText;
    // 收费方式
    private TextView chargeTypeText;
    // 提交按钮
    private Button submitButton;
    //收费方式、风险等级下面的隐藏布局
    private LinearLayout detailLayout;
    //基金产品的箭头
    private ImageView productImage;
    //全部的按钮
    private TextView allButton;

    /**
     * Found in init and replaced by the instance passed to getTitle; initTitleByType writes the
     * subscribe or purchase title into whichever instance is current.
     */
    private DzhHeader header;

    /**
     * 0 基金认购
     * 1 基金申购
     */
    private int businessType;
    // 输入数字键盘
    private KeyboardPopup keyboardPopup;

    /**
     * Snapshot of the code and amount fields taken on the first send of an entrust. Re-sends after
     * a server notice read these, because resetForm has emptied the inputs by then. resetCodes
     * clears them.
     */
    private String fundCode;
    private String amountValue;
    /**
     * Filled from field 1115 by the 11916 reply or from 6003 by the 12692 reply;
     * checkCompanyAccount and queryOpenAccount stop with a prompt while it is empty.
     */
    private String fundCompanyCode;
    // 查询基金信息时的委托类别 1395
    private String entrustType;
    /**
     * Holds the six-character code that started the latest lookup; every lookup request after that
     * (fund info, balance, hold number) sends this value, not the live field.
     */
    private String queryCode = "";
    /**
     * Null until the user picks an item from the charge-type menu. Entrust requests send its id in
     * 1255, or an empty string while it is still null.
     */
    private FundChargeType selectedChargeType;
    /**
     * Built by splitting the comma lists in a lookup reply. It is emptied only by the text
     * watcher, when the code length leaves six, and by resetForm, so a reply appends to whatever
     * is already in it.
     */
    private List<FundChargeType> chargeTypeList = new ArrayList<FundChargeType>();

    /**
     * Parallel arrays from the same reply: index i of the ids pairs with index i of the names, so
     * the loop that builds chargeTypeList walks the ids and reads the name at the same index.
     */
    private String[] chargeTypeIds;
    private String[] chargeTypeNames;

    /**
     * handleResponse matches replies with == against these fields, so each field must hold the
     * request object that was actually registered and sent; every query method replaces its field
     * before sending.
     */
    private TradeRequest2 riskLevelRequest;
    private TradeRequest2 fundInfoRequest;
    private TradeRequest2 assessQueryRequest;
    private TradeRequest2 assessDateRequest;
    private TradeRequest2 entrustRequest;
    private TradeRequest2 holdNumRequest;

    /**
     * Stays -1 until an 11916 reply carries a non-empty risk flag in field 1323, which is then
     * parsed into it.
     */
    private int riskLevelValue = -1;
    /**
     * Function number of the most recent request sent, or -1 after any reply, network exception or
     * timeout. While it is 11900 or 12694 the back key is held and failure messages warn the user
     * to check today's entrusts.
     */
    private int pendingCode = -1;
    //是否含有收费方式
    private boolean showChargeType = true;
    //传入后台的委托序列，默认为1
    private int entrustSeq = 1;
    private TradeRequest2 entrustConfirmRequest;
    // 风险确认标识，0 确认前，1 确认后
    private String confirmStep = "0";
    /**
     * Only set in the open-account prompt's listener from field 1089. Where it is passed to
     * TipActivity, null becomes an empty string.
     */
    private String fundCompanyName;
    private TradeRequest2 companyCodeRequest;
    private TradeRequest2 openAccountRequest;
    /**
     * Taken from field 1250 of the 12692 reply and sent as 1041 in the 12694 confirm. The text
     * watcher empties it when the code length leaves six.
     */
    private String secondaryCode;

    /**
     * Created on first use in the 11924 reply branch and then reused for later submissions.
     */
    private RiskCheckHelper riskCheckHelper;

    /**
     * Only sent on channel 8647, from init; its reply can open the risk-evaluation warning.
     */
    private TradeRequest2 appropriatenessRequest = null;

    /**
     * Both are set together by initTitleByType: subscription uses 65 for the balance query and 100
     * for the confirm, purchase uses 66 and 101.
     */
    private String queryBizCode;
    private String confirmBizCode = "";

    @Override
    public void init(Bundle savedInstanceState) {
        // The superclass setup runs first, before the extras are read and the layout is set.
        super.init(savedInstanceState);
        // 解析参数
        Bundle bundle = this.getIntent().getExtras();
        // screenId 0 means subscription and any other value means purchase; codes, when present,
        // is written into the code field below so the lookup starts at once.
        if (bundle != null) {
            this.businessType = bundle.getInt("screenId");
            this.codes = bundle.getString("codes");
        }
        // When either of these settings turns the charge-type row off, chargeTypeText is never
        // looked up and stays null, so every later use first tests showChargeType or checks for
        // null.
        if (AppConfig.getVersionType() == 10) {
            showChargeType = false;
        }
        if (AppConfig.getChannelId()==8634){
            showChargeType=false;
        }
        setContentView(R.layout.trade_fundentrust_new);

        TextView textView2 = (TextView) findViewById(R.id.fe_name2);

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        // 基金代码
        fundCodeEdit = (EditText) findViewById(R.id.fe_tx1);
        // 金额
        amountEdit = (EditText) findViewById(R.id.fe_tx2);
        // 可用金额
        availableText = (TextView) findViewById(R.id.fe_tx3);
        // The available-balance and fund-name views only show lookup results, so they are made
        // non-focusable.
        availableText.setFocusable(false);
        // 基金名称
        fundNameText = (TextView) findViewById(R.id.fe_tx4);
        fundNameText.setFocusable(false);

        //当前净值
        netValueText=(TextView) findViewById(R.id.tv_value);
        //风险等级
        riskLevelText=(TextView) findViewById(R.id.tv_level);
        //基金份额
        holdNumText=(TextView) findViewById(R.id.tv_holdnum);
        //收费方式、风险等级下面的隐藏布局
        detailLayout=(LinearLayout) findViewById(R.id.ll_detail);

        productImage=(ImageView) findViewById(R.id.img_goto_product);
        // Opens the product list with request code 1; onActivityResult only acts on a return of
        // result code 2 with that request code.
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FundEntrustNew.this, FundProductInfoActivity.class);
                intent.putExtra("flag", true);
                startActivityForResult(intent, 1);
            }
        });

        //全部的按钮
        allButton=(TextView) findViewById(R.id.tv_all);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the shown balance into the amount field and moves the caret to its end.
                // With an empty balance or the "--" placeholder it writes "0" instead: "--" gives
                // "0" with the caret at 1, while "1200.50" gives that text with the caret at 7.
                String available=availableText.getText().toString();//可用余额
                amountEdit.requestFocus();
                if (available.isEmpty() || "--".equals(available)){
                    amountEdit.setText("0");
                    amountEdit.setSelection(1);
                }else {
                    amountEdit.setText(available);
                    amountEdit.setSelection(available.length());
                }
            }
        });

        TableRow tr = (TableRow) findViewById(R.id.tab_canUseMoney);
        TableRow tb = (TableRow) findViewById(R.id.FundEntrust_chargeTypeLayout);
        // With the row hidden, the view lookups and listener below are skipped, so chargeTypeText
        // remains null.
        if (!showChargeType) {
            tb.setVisibility(View.GONE);
        } else {
            // 收费方式
            chargeTypeText = (TextView) findViewById(R.id.charge_type);
            // Stays disabled until a lookup reply fills chargeTypeList and enables it. That keeps
            // the menu from opening while it has nothing in it, and keeps 1255 out of entrust
            // requests.
            chargeTypeText.setEnabled(false);
            chargeTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new menu, and every charge type gets a fresh callback
                    // bound to that menu, so a selection sets selectedChargeType and the label for
                    // the current menu only.
                    final ChargeTypeMenuFragment chargeTypeMenu = new ChargeTypeMenuFragment();
                    for (final FundChargeType chargeType : chargeTypeList) {
                        chargeType.setCallback(new ChargeTypeCallback(chargeTypeMenu, chargeType) {
                            @Override
                            public void onSelected(View view, FundChargeType chargeType) {
                                selectedChargeType = chargeType;
                                chargeTypeText.setText(chargeType.getName());
                            }
                        });
                    }
                    chargeTypeMenu.setItems(chargeTypeList);
                    chargeTypeMenu.show(getFragmentManager(), "BottomMenuFragment");
                }
            });
        }
        // On this channel the available-funds row is hidden; the balance is still queried and
        // written to availableText.
        if (AppConfig.getChannelId() == 8651) {
            tr.setVisibility(View.GONE);
        }
        fundCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only an exact length of six starts a lookup: typing "00001" does nothing, while
                // "000011" sends 12692 or 11916 for "000011". Any other length, including 7 or
                // deleting back to 5, takes the reset branch below.
                if (s.length() == 6) {// 代码长度达到6位，查询是否可以委托
                    // A new code always starts the old-family entrust at the pre-confirm step.
                    confirmStep = "0";
                    queryCode = s.toString();
                    if (AppConfig.useNewFunctionIds()) {
                        queryFundName();
                    } else {
                        queryRiskLevel();
                    }
                } else {
                    // Drops every value derived from the previous code so a half-typed code never
                    // shows the old fund's name, balance or charge types, and clears any
                    // appropriateness state held by the manager.
                    chargeTypeList.clear();
                    AppropriatenessManager.getInstance().reset();
                    availableText.setText("");
                    fundNameText.setText("");
                    netValueText.setText(""); //当前净值
                    riskLevelText.setText("");//风险等级
                    holdNumText.setText("");//基金份额
                    detailLayout.setVisibility(View.GONE);
                    // Because resetForm empties the code field, it also lands here after each
                    // submission, which is why re-sends rely on the stored fundCode, amountValue
                    // and the saved secondaryCode.
                    entrustSeq = 1;
                    secondaryCode = "";
                    if (showChargeType) {
                        selectedChargeType = null;
                        chargeTypeText.setText("前端收费");
                        chargeTypeNames = new String[0];
                        chargeTypeIds = new String[0];
                        chargeTypeText.setEnabled(false);
                    }
                    confirmStep = "0";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 底部提交按钮
        submitButton = (Button) findViewById(R.id.fe_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = fundCodeEdit.getText().toString();
                String value = amountEdit.getText().toString();
                // Only emptiness is checked here; the amount's format and size are left to the
                // server.
                if (code.length() == 0 || value.length() == 0) {
                    showShortToast("　　基金代码和" + ((businessType == 0) ? "认购" : "申购") + "金额都必须填写。");
                    return;
                }

                // On channel 8661, subscription and purchase go through the risk warning first.
                // Every other value of businessType goes straight to the tip dialog. All other
                // channels skip both and open the confirm dialog.
                if (AppConfig.getChannelId()==8661){
                    if (businessType==0 || businessType==1){
                        showRiskWarning();
                    }else {
                        showTipDialog();
                    }
                }else {
                    //其余所有券商
                    showConfirmDialog();
                }
            }
        });
        // Must run after submitButton is found, since it writes the button text as well as the
        // title and business codes.
        initTitleByType();
        // Setting the passed code fires the text watcher, so a six-character code starts its
        // lookup during init.
        if (!TextUtils.isEmpty(codes)) {
            fundCodeEdit.setText(codes);
        }
        // Replaces the system keyboard on the code field with KeyboardPopup;
        // onConfigurationChanged runs it again.
        bindFundCodeInput();
        // Resets the shared flag for this screen and asks the server for the appropriateness
        // status; the reply may show a warning with risk evaluation or finish.
        if (AppConfig.getChannelId() == 8647) {
            entrustFlag = 0;
            queryAppropriateness();
        }
    }

    /**
     * 标题根据认购、申购改变
     */
    private void initTitleByType() {
        // 认购
        if (businessType == 0) {
            // Entrust type 1 goes into 1395 of the 12692 lookup, and 65/100 select the balance
            // query and the confirm for subscription; the else branch uses 2, 66 and 101 for
            // purchase.
            header.setTitle("基金认购");
            entrustType = "1";
            queryBizCode = "65";
            confirmBizCode = "100";
            submitButton.setText("认购");
        } else {
            header.setTitle("基金申购");
            entrustType = "2";
            queryBizCode = "66";
            confirmBizCode = "101";
            submitButton.setText("申购");
        }
    }

    /**
     * 申购、认购前的风险提示
     * */
    private void showTipDialog(){
        // Reads a stored JSON tip. If none is stored the method returns and the confirm dialog is
        // not shown from this path.
        String tipJson = PreferenceStore.getInstance(this).getString("TIP_JSON");
        if (TextUtils.isEmpty(tipJson)) {
            return;
        }
        try {
            // Expects an array whose first object has data.jjts as an array; the first element
            // supplies flag_id as the title and info as the text. Any missing key or bad JSON is
            // only logged, and no dialog appears.
            JSONObject json = (new JSONArray(tipJson)).getJSONObject(0);
            JSONObject dataStr = json.getJSONObject("data").getJSONArray("jjts").getJSONObject(0);
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(dataStr.getString("flag_id"));
            dialog.setContentText(dataStr.getString("info"));
            dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    showConfirmDialog();
                }
            });
            dialog.setLeftButton(getResources().getString(R.string.cancel),null);
            // Not cancelable, so the user must press confirm (go on to the confirm dialog) or
            // cancel (stop).
            dialog.setCancelable(false);
            dialog.showInActivity(this);
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    /**
     * Shows a fixed pre-purchase notice. Its confirm button tests the same channel and business
     * type as the submit button, so from that path it always continues to showTipDialog.
     */
    private void showRiskWarning(){
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getResources().getString(R.string.tishixinxi));
        dialog.setContentText("购买产品前，请您通过示例券商官网阅读基金合同、招募说明书、风险揭示书、产品公告等文件，并确认知悉产品的资料概要及存在的风险。");
        dialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                if (AppConfig.getChannelId()==8661&&(businessType==0||businessType==1)){
                    showTipDialog();
                }else {
                    showConfirmDialog();
                }

            }
        });
        dialog.showInActivity(this);
    }

    /**
     * Called after the open-account check passes; bizCode is "1" when the risk dialog ran first
     * and null otherwise.
     */
    private void submitAfterRisk(String bizCode) {
        if (AppConfig.isAppropriatenessEnabled()) { // 适当性管理
            // Channel 8675 shows the agreement texts before the check, but only when at least a
            // title and a content are returned; otherwise nothing further happens.
            if (AppConfig.getChannelId() == 8675) {
                String[] str = AppropriatenessManager.getInstance().getAgreementTexts(FundEntrustNew.this);
                if (str != null && str.length >= 2) {
                    showAgreementDialog(str, bizCode);
                }
            } else {
                // Passes the code with "2" as the sixth argument, which is one of the codes
                // onCheckPassed sends into submitEntrust or submitEntrustConfirm.
                AppropriatenessManager.getInstance().startCheck(FundEntrustNew.this, this, fundCodeEdit.getText().toString(), null, null,
                        "2", businessType == 0 ? "4" : "3", "0");
                AppropriatenessManager.getInstance().setBizCode(bizCode);
            }
        } else {
            // Without appropriateness management the entrust is sent at once with no 6225 field;
            // the bizCode argument is not used on this branch.
            submitEntrust(null);
        }
    }

    /**
     * str[0] is the title and str[1] the text. Confirming starts the same check as
     * submitAfterRisk; cancelling clears the whole form.
     */
    private void showAgreementDialog(final String[] str, final String bizCode) {
        AgreementDialog dialog = new AgreementDialog();
        dialog.setTitle(str[0]);
        dialog.setContentText(str[1]);
        dialog.setRightButton("确定", new BaseDialog.DialogListener() {
            @Override public void onListener() {
                AppropriatenessManager.getInstance().startCheck(FundEntrustNew.this, FundEntrustNew.this,
                        fundCodeEdit.getText().toString(), null, null, "2",
                        businessType == 0 ? "4" : "3", "0");
                AppropriatenessManager.getInstance().setBizCode(bizCode);
            }
        });
        dialog.setLeftButton("取消", new BaseDialog.DialogListener() {
            @Override public void onListener() {
                resetForm();
            }
        });
        dialog.showInActivity(this);
    }

    /**
     *展示确认Dialog，认购或申购
     */
    private void showConfirmDialog() {
        // Every row is read from the screen at this moment, so it shows whatever the last lookup
        // reply wrote, even if a reply is still pending.
        DialogModel model = DialogModel.create();
        model.add("基金名称", fundNameText.getText().toString());
        model.add("基金代码", fundCodeEdit.getText().toString());
        String title="";
        String message="";

        if (businessType==0){
            model.add("认购金额", amountEdit.getText().toString()); //认购金额
            message="是否认购?";
            title="认购提示";
        }else {
            model.add("申购金额", amountEdit.getText().toString()); //申购金额
            message="是否申购?";
            title="申购提示";
        }
        model.add("风险等级", riskLevelText.getText().toString());
        model.add("当前净值", netValueText.getText().toString());
        // The charge-type row only exists when the view was set up, that is, when showChargeType
        // is true.
        if (chargeTypeText != null) {
            model.add("收费方式", chargeTypeText.getText().toString());
        }

        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(title);
        dialog.setTableData(model.getTableList());
        dialog.setContentText(message);
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Confirming starts the fund-company account check (12898 or 11924), and the
                // submission goes on from that reply in handleResponse.
                if (AppConfig.useNewFunctionIds()){
                    checkCompanyAccount();
                }else {
                    queryOpenAccount();  //开户接口判断
                }
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), null);

        dialog.showInActivity(this);
    }

    /**
     * 清空金额
     */
    private void clearAmount( ) {
        amountEdit.setText("");
    }

    /**
     * 清空表单
     */
    private void resetForm() {
        // Emptying the code field fires the text watcher, which also resets entrustSeq,
        // secondaryCode, confirmStep and the appropriateness state. The charge-type label keeps
        // its text.
        fundCodeEdit.setText("");
        amountEdit.setText("");
        availableText.setText("");
        fundNameText.setText("");
        netValueText.setText("");
        riskLevelText.setText("");
        holdNumText.setText("");
        detailLayout.setVisibility(View.GONE);
        chargeTypeList.clear();
        if (showChargeType){
            selectedChargeType = null;
            chargeTypeText.setEnabled(false);
        }
    }

    /**
     * Drops the snapshot that re-sends use; called after a final result or a failed check, so a
     * later confirm cannot re-send an old order.
     */
    private void resetCodes() {
        fundCode = "";
        amountValue = "";
    }

    /**
     * 查询适当性
     */
    public void queryAppropriateness() {
        // Sends 12796 with 1026 set to "3"; the reply branch stores 1863 in
        // FundMenu.lastResultCode and warns when it is "0".
        TradeResult req = TradeManager.createRequest(String.valueOf(12796));
        req.put("1026", String.valueOf("3"));
        TradePacket requestPacket = new TradePacket(req.toBytes());
        appropriatenessRequest = new TradeRequest2(new TradePacket[]{requestPacket});
        registRequestListener(appropriatenessRequest);
        sendRequest((Request) appropriatenessRequest, true);
    }

    /**
     * 查询风险等级
     */
    private void queryRiskLevel() {
        // Every request method returns without sending when no trade session is logged in, leaving
        // pendingCode untouched.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Set before sending so a timeout on this lookup shows the network message.
        pendingCode = 11916;
        TradeResult db = TradeManager.createRequest("11916").put("1090", queryCode)//代码
                .put("1206", "0").put("1277", "1");
        TradePacket packet = new TradePacket(db.toBytes());
        riskLevelRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(riskLevelRequest);
        sendRequest((Request) riskLevelRequest, true);
    }

    /**
     * 查询基金名称及收费方式
     */
    private void queryFundName() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        pendingCode = 12692;
        // Sends the typed code, the entrust type from initTitleByType and 2315 "2"; the reply
        // fills name, secondary code, company code and charge types, then triggers the 12124
        // balance query.
        TradeResult db = TradeManager.createRequest(String.valueOf(12692)).put("1206", 0).put("1277", 1)
                .put("6002", queryCode).put("1395", entrustType).put("2315", "2");
        TradePacket packet = new TradePacket(db.toBytes());
        fundInfoRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(fundInfoRequest);
        sendRequest((Request) fundInfoRequest, true);
    }

    /**
     * 查询可用资金
     */
    private void queryAssessStatus() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Available-funds query for the old request family; its reply picks a row by the 1415
        // flag.
        pendingCode = 11104;
        TradeResult db = TradeManager.createRequest("11104").put("1028", "0").put("1234", "0");
        TradePacket packet = new TradePacket(db.toBytes());
        assessQueryRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(assessQueryRequest);
        sendRequest((Request) assessQueryRequest, false);
    }

    /**
     * 查询可用余额 12124
     */
    private void queryAssessDate() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        pendingCode = 12124;
        // Uses queryBizCode (65 or 66) and the looked-up code; the reply's 1078 becomes the
        // available balance.
        TradeResult db = TradeManager.createRequest(String.valueOf(12124))
                .put("1026", queryBizCode)
                .put("1021", "").
                        put("1019", "").
                        put("1036","").put("1041","").put("6002",queryCode).put("2315", "2");
        TradePacket packet = new TradePacket(db.toBytes());
        assessDateRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(assessDateRequest);
        sendRequest((Request) assessDateRequest, false);
    }


    /**
     * 提交委托
     */
    private void submitEntrust( String bizCode) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // pendingCode 11900 makes the back key and any timeout treat this as an entrust in flight.
        pendingCode = 11900;
        TradeResult db;
        // confirmStep "1" means this is the re-send after the user accepted the server's notice:
        // it reuses the stored code and amount, sends 1515 "1", and omits 1396 and 6225.
        if (!"0".equals(confirmStep)){//确认后的
            db = TradeManager.createRequest("11900").put("1088", businessType)// 委托类别
                    .put("1090", fundCode)// 证券代码
                    .put("1093", amountValue)// 委托金额
                    .put("1515", "1")
                    .put("1092", "")
                    .put("1097", "");
            // 1255 is only sent once a lookup reply has enabled the charge-type view; without a
            // selection it is an empty string.
            if (showChargeType && chargeTypeText.isEnabled()) {
                db.put("1255", selectedChargeType != null ? selectedChargeType.getId() : "");// 收费参数
            }
        }else {//确认前的
            // First send: take the snapshot from the inputs so the re-send still has them after
            // resetForm below empties the fields.
            fundCode = fundCodeEdit.getText().toString();
            amountValue = amountEdit.getText().toString();
            db = TradeManager.createRequest("11900").put("1088", businessType)// 委托类别
                    .put("1090", fundCode)// 证券代码
                    .put("1093", amountValue)// 委托金额
                    .put("1396", "1")
                    .put("1515", confirmStep)
                    .put("1092", "")
                    .put("1097", "");
            if (showChargeType && chargeTypeText.isEnabled()) {
                db.put("1255", selectedChargeType != null ? selectedChargeType.getId() : "");// 收费参数
            }
            // bizCode comes from onCheckPassed when appropriateness management passed; the direct
            // path passes null and sends no 6225.
            if (bizCode != null) {
                db.put("6225", bizCode);
            }
        }

        TradePacket packet = new TradePacket(db.toBytes());
        entrustRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(entrustRequest);
        sendRequest((Request) entrustRequest, true);
        // The form is cleared right after sending, before the reply arrives; the reply handling
        // and re-sends work only from the stored values.
        resetForm();
    }

    // 提交确认委托
    private void submitEntrustConfirm( String bizCode) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        pendingCode = 12694;
        // As in submitEntrust, code and amount are copied from the inputs on the first send
        // (entrustSeq 1), and the re-send reuses the stored copies.
        if (entrustSeq == 1) {
            fundCode = fundCodeEdit.getText().toString();
            amountValue = amountEdit.getText().toString();
        }
        // Confirm request for the new family. confirmBizCode tells subscription from purchase, and
        // 1396 carries entrustSeq: 1 on the first send, 2 or more on each re-send after a server
        // notice.
        TradeResult db = TradeManager.createRequest(String.valueOf(12694))
                .put("6002", fundCode)
                .put("1040", amountValue)
                .put("1026", confirmBizCode)
                .put("1021", "").
                        put("1019", "").
                        put("1041", secondaryCode).put("1396", entrustSeq).put("2315", "2");
        // Same rule for 1255 as in submitEntrust: only after a lookup enabled the charge-type
        // view, empty when nothing was chosen.
        if (showChargeType && chargeTypeText.isEnabled()) {
            db.put("1255", selectedChargeType != null ? selectedChargeType.getId() : "");// 收费参数
        }
        if (bizCode != null) {
            db.put("6225", bizCode);
        }
        TradePacket packet = new TradePacket(db.toBytes());
        entrustConfirmRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(entrustConfirmRequest);
        // resetForm below fires the text watcher, which empties secondaryCode. Saving and
        // restoring it keeps the value for a re-send with a higher entrustSeq.
        String sentSecondaryCode = secondaryCode;
        sendRequest((Request) entrustConfirmRequest, true);
        resetForm();
        secondaryCode = sentSecondaryCode;
    }

    /**
     * 份额查询
     */
    private void queryHoldNum() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Old-family hold lookup; the reply shows field 1092, or "0.00" when the reply fails or
        // has no rows.
        pendingCode = 11906;
        TradeResult db = TradeManager.createRequest("11906")
                .put("1090", queryCode).put("1206", "0").put("1277", "1");
        TradePacket packet = new TradePacket(db.toBytes());
        holdNumRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(holdNumRequest);
        sendRequest((Request) holdNumRequest, true);
    }

    /**
     * Each call builds a new KeyboardPopup for the code field, so onConfigurationChanged can
     * rebuild it after a configuration change.
     */
    private void bindFundCodeInput() {
        disableSoftInput(fundCodeEdit);
        keyboardPopup = new KeyboardPopup(this, this, fundCodeEdit, null);
        keyboardPopup.hide();
        // Returning true consumes the touch, so the field never handles it itself; the popup is
        // shown and told where the finger landed instead.
        fundCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                keyboardPopup.show();
                keyboardPopup.setEditText(fundCodeEdit);
                fundCodeEdit.requestFocus();
                keyboardPopup.setTouchX(event.getX());
                return true;
            }
        });
        // Gaining focus shows the popup and sets a hide listener; losing focus hides it.
        fundCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardPopup.setEditText(fundCodeEdit);
                    keyboardPopup.show();
                    keyboardPopup.setKeyboardHideListener(new KeyboardPopup.KeyboardHideListener() {
                        @Override
                        public void onKeyboardHide() {
                            keyboardPopup.hide();
                        }
                    });

                } else {
                    keyboardPopup.hide();
                }
            }
        });
    }

    /**
     * At SDK 10 or below, input type TYPE_NULL stops the system keyboard. Later versions hide it through
     * the window and a reflective call; if the call fails, it is only logged and the window
     * setting still applies.
     */
    private void disableSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
    }

    /**
     * Null-safe so onBackPressed works even before bindFundCodeInput has run.
     */
    public boolean isKeyboardShowing() {
        return keyboardPopup != null && keyboardPopup.isShowing();
    }

    public void hideKeyboard() {
        keyboardPopup.hide();
    }

    // 控制键盘的返回
    @Override
    public void onBackPressed() {
        // The back key first closes the keypad; only a second press reaches the normal back
        // handling.
        if (isKeyboardShowing()) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends 12898 for fundCompanyCode. Its reply either offers to open a fund-company account
     * (1944 equals "0") or continues to the appropriateness check or the confirm entrust.
     */
    public void checkCompanyAccount() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(fundCompanyCode)) {
            promptTrade("未获取到基金公司代码！");
            return;
        }
        // Marked 11900 although the request is 12898, so while it is pending the back key is held
        // and a timeout shows the entrust warning.
        pendingCode = 11900;
        TradeResult db = TradeManager.createRequest("12898").
                        put("1011", "").put("6110", fundCompanyCode).put("2315", "2");
        TradePacket packet = new TradePacket(db.toBytes());
        companyCodeRequest = new TradeRequest2(new TradePacket[]{packet});
        registRequestListener(companyCodeRequest);
        sendRequest((Request) companyCodeRequest, true);
    }


    /**
     * Old-family account check with 11924. Its reply either offers account opening or continues to
     * the risk dialog and submitAfterRisk.
     */
    private void queryOpenAccount() {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(fundCompanyCode)) {
            promptTrade("未获取到基金公司代码！");
            return;
        }
        // Also marked 11900, with the same back-key and timeout handling as an entrust.
        pendingCode = 11900;
        TradeResult req = TradeManager.createRequest("11924").
                        put("1011", "0").put("1115", fundCompanyCode);//基金公司代码
        TradePacket requestPacket = new TradePacket(req.toBytes());
        openAccountRequest = new TradeRequest2(new TradePacket[]{requestPacket});
        registRequestListener(openAccountRequest);
        sendRequest((Request) openAccountRequest, true);
    }


    @Override
    public void handleResponse(Request request, Response response) {
        // The superclass handles the reply first; pendingCode is then cleared whatever the reply
        // holds.
        super.handleResponse(request, response);
        pendingCode = -1;
        PacketResponse2 packetResponse = (PacketResponse2) response;
        TradePacket p = packetResponse.getPacket();
        // A reply without a packet ends here. Only the entrust request gets a message telling the
        // user to check today's entrusts; for all others the screen simply stays as it is.
        if (p == null) {
            if (request == entrustRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }

        // Reply to queryAppropriateness: "0" in 1863 shows the 1208 text in the warning dialog,
        // whose confirm starts risk evaluation and whose cancel closes the screen; a failed reply
        // shows its message as a centred toast.
        if (request == appropriatenessRequest) {
            if (TradePacket.checkResponse(p, this)) {
                TradeResult result = TradeResult.parse(p.getPayload());
                if (result.isSuccess()) {
                    FundMenu.lastResultCode = result.getString(0, "1863");
                    if (FundMenu.lastResultCode != null && FundMenu.lastResultCode.equals("0")) {
                        showWarnDialog(Functions.toSafeString(result.getString(0, "1208")));
                    }
                } else {
                    Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER , 0, 0);
                    toast.show();
                }
            }
        } else if (request == riskLevelRequest) {
            // 查询风险等级后
            TradeResult db = TradeResult.parse(p.getPayload());
            // Old-family lookup reply. Name, net value, risk level, company code and charge types
            // are only written when the reply succeeds with rows, but the hold and balance queries
            // below are sent either way.
            if (db.isSuccess() && db.getRowCount() > 0) {
                fundNameText.setText(db.getString(0, "1091"));
                //显示收费方式、风险等级等
                detailLayout.setVisibility(View.VISIBLE);
                // 当前净值
                netValueText.setText(Functions.toSafeString(db.getString(0, "1094")));
                String riskLevelFlag = Functions.toSafeString(db.getString(0, "1323")); // 风险等级 1-6
                String riskLevelText_ = Functions.toSafeString(db.getString(0, "1336")); // 风险等级名称
                // For these channels field 1323 (1 to 6) picks the colour and 1336 is shown as is,
                // or the view is hidden when 1336 is empty; 1 and 2 get one colour, 3 and 4 a
                // second, 5 and 6 a third.
                if (AppConfig.getChannelId() == 8646 || AppConfig.getChannelId() == 8661 || AppConfig.getChannelId() == 8642 ||AppConfig.getChannelId() == 8628||AppConfig.getChannelId() == 8624||AppConfig.getChannelId() == 8635
                        ||AppConfig.getChannelId() == 8650||AppConfig.getChannelId()==8657||AppConfig.getChannelId()== 8606) {
                    if (TextUtils.isEmpty(riskLevelText_)) {
                        riskLevelText.setVisibility(View.GONE);
                        riskLevelText.setText("");
                    } else {
                        if (riskLevelFlag.equals("1")) {
                            riskLevelText.setTextColor(0xff62d2b3);
                        } else if (riskLevelFlag.equals("2")) {
                            riskLevelText.setTextColor(0xff62d2b3);
                        } else if (riskLevelFlag.equals("3")) {
                            riskLevelText.setTextColor(0xfff88e32);
                        } else if (riskLevelFlag.equals("4")) {
                            riskLevelText.setTextColor(0xfff88e32);
                        } else if (riskLevelFlag.equals("5")) {
                            riskLevelText.setTextColor(0xffff0000);
                        } else if (riskLevelFlag.equals("6")) {
                            riskLevelText.setTextColor(0xffff0000);
                        }

                        riskLevelText.setVisibility(View.VISIBLE);
                        riskLevelText.setText(riskLevelText_);
                    }

                } else {
                    // Other channels read the colour from the first two characters of 1336 and
                    // show the text between the fourth and last characters. For "R3(ab)", typeName
                    // is "R3" and "ab" is shown; texts of three characters or fewer show nothing.
                    if (riskLevelText_.length() > 3) {
                        String typeName = riskLevelText_.substring(0, 2);
                        if (typeName.equals("R1")) {
                            riskLevelText.setTextColor(0xff62d2b3);
                        } else if (typeName.equals("R2")) {
                            riskLevelText.setTextColor(0xff62d2b3);
                        } else if (typeName.equals("R3")) {
                            riskLevelText.setTextColor(0xfff88e32);
                        } else if (typeName.equals("R4")) {
                            riskLevelText.setTextColor(0xfff88e32);
                        } else if (typeName.equals("R5")) {
                            riskLevelText.setTextColor(0xffff0000);
                        }
                        riskLevelText.setText(riskLevelText_.substring(3, riskLevelText_.length() - 1));
                    } else {
                        riskLevelText.setText("");
                    }
                }

                // riskLevelValue only changes when the flag is present; an empty flag leaves the
                // earlier value.
                if (riskLevelFlag != null && !riskLevelFlag.equals("")) {
                    riskLevelValue = Integer.parseInt(riskLevelFlag);
                }
                // When the looked-up code differs from the code passed in at launch, field 1338
                // decides the mode: "01" gives subscription, "10" and "11" give purchase, and any
                // other value keeps the current mode before the title is refreshed.
                String qryCodes=db.getString(0,"1090");
                if (!TextUtils.equals(codes, qryCodes)){
                    String busClass=Functions.toSafeString(db.getString(0, "1338")); //业务分类
                    if (busClass.equals("01")) { //认购
                        businessType=0;
                    }else if (busClass.equals("10")){
                        businessType=1;
                    }else if (busClass.equals("11")){
                        businessType=1;
                    }
                    initTitleByType();
                }
                fundCompanyCode = Functions.toSafeString(db.getString(0, "1115"));
                if (showChargeType) {
                    String chargeTypes = db.getString(0, "1255");
                    String chargeNames = db.getString(0, "1256");
                    // Empty or null lists give empty arrays, so the loop adds nothing but the
                    // charge-type view is still enabled.
                    chargeTypeIds = !TextUtils.isEmpty(chargeTypes) ? chargeTypes.split(",") : new String[0];
                    chargeTypeNames = !TextUtils.isEmpty(chargeNames) ? chargeNames.split(",") : new String[0];
                    // 解析结果
                    for (int i = 0; i < chargeTypeIds.length; i++) {
                        FundChargeType chargeType = new FundChargeType();
                        chargeType.setName(chargeTypeNames[i]);
                        chargeType.setId(chargeTypeIds[i]);
                        chargeTypeList.add(chargeType);
                    }
                    chargeTypeText.setEnabled(true);
                }
            }
            // Both are sent back to back, so pendingCode ends at 11104 and the first of the two
            // replies resets it to -1.
            queryHoldNum();
            queryAssessStatus();
        } else if (request == assessQueryRequest) {
            TradeResult db = TradeResult.parse(p.getPayload());
            if (db.isSuccess() && db.getRowCount() > 0) {
                // 取标识为1的那一行的可用资金，没有则取第一行
                int rowNumIndex = 0;
                // Takes the first row whose 1415 is "1", else row 0. With flags ["0", "1", "1"] it
                // picks row 1.
                for (int i = 0; i < db.getRowCount(); i++) {
                    String fl = db.getString(i, "1415");
                    if (fl != null && fl.equals("1")) {
                        rowNumIndex = i;
                        break;
                    }

                }
                availableText.setText(db.getString(rowNumIndex, "1078"));
                return;
            }
        } else if (request == companyCodeRequest) {
            final TradeResult db = TradeResult.parse(p.getPayload());
            // Any failed reply only shows its message; a success with no rows does nothing.
            if (db.isSuccess()) {
                if (db.isSuccess() && db.getRowCount() > 0) {

                    // "0" in 1944 means no fund-company account yet: the prompt stops the entrust,
                    // and its "开户" button leads to account opening instead.
                    if ("0".equals(db.getString(0,"1944"))){
                        promptTrade(getResources().getString(R.string.warn),
                                "您购买的基金尚未开通基金公司账号，是否开通？",
                                "开户", getString(R.string.cancel),
                                new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        // The company name and code are refreshed from this reply
                                        // before any account-opening route uses them.
                                        fundCompanyName=Functions.toSafeString(db.getString(0,"1089"));
                                        fundCompanyCode = Functions.toSafeString(db.getString(0, "1115"));
                                        // With appropriateness management on channel 8606, or on
                                        // 8635 in evaluation mode 1, a check with "25" runs first,
                                        // and onCheckPassed opens the account screen. Channel 8634
                                        // goes through TradeManager.openFundAccount, and all
                                        // others open TipActivity straight away.
                                        if (AppConfig.isAppropriatenessEnabled() && (AppConfig.getChannelId() == 8606|| (AppConfig.getChannelId()==8635 && RiskEvaluationNew.evaluationMode ==1))) {
                                            AppropriatenessManager.getInstance().startCheck(FundEntrustNew.this, FundEntrustNew.this, null, null, null,
                                                    "25", "18", "0");
                                        }else  if (AppConfig.getChannelId() == 8634) {
                                            TradeManager.openFundAccount(FundEntrustNew.this,"2");
                                        }else{
                                            Bundle b1 = new Bundle();
                                            b1.putInt("type", 6);
                                            b1.putBoolean("directopen", true);
                                            b1.putString("fundcompanycode", fundCompanyCode);
                                            b1.putString("fundcompanyname", fundCompanyName == null ? "": fundCompanyName);
                                            startActivity(TipActivity.class, b1);
                                        }

                                    }
                                },
                                null, null);
                        return;
                    }
                    // With an account in place the entrust proceeds. Channel 8675 shows the
                    // agreement texts first, other channels start the check with "4", and without
                    // appropriateness management the confirm request goes out at once.
                    if (AppConfig.isAppropriatenessEnabled()) {// 适当性管理
                        if (AppConfig.getChannelId() == 8675) {
                            String[] str = AppropriatenessManager.getInstance().getAgreementTexts(this);
                            if (str != null && str.length >= 2) {
                                showAgreementDialog(str, null);
                            }
                        } else {
                            AppropriatenessManager.getInstance().startCheck(FundEntrustNew.this, FundEntrustNew.this, fundCodeEdit.getText().toString(), null, null,
                                    "4", businessType == 0?"4":"3", "0");
                        }
                    } else {
                        submitEntrustConfirm(null);
                    }
                }

            } else {
                promptTrade(db.getMessage());
                return;
            }
        } else if (request == openAccountRequest) {
            final TradeResult db = TradeResult.parse(p.getPayload());
            if (db.isSuccess()) {
                if (db.isSuccess() && db.getRowCount() > 0) {

                    // Same account-opening prompt as the 12898 branch, but channel 8634 has no
                    // separate route here.
                    if ("0".equals(db.getString(0,"1944"))){
                        promptTrade(getResources().getString(R.string.warn),
                                "您购买的基金尚未开通基金公司账号，是否开通？",
                                "开户", getString(R.string.cancel),
                                new BaseDialog.DialogListener() {
                                    @Override
                                    public void onListener() {
                                        fundCompanyName=Functions.toSafeString(db.getString(0,"1089"));
                                        fundCompanyCode = Functions.toSafeString(db.getString(0, "1115"));
                                        if (AppConfig.isAppropriatenessEnabled()) { // 适当性管理
                                            if (AppConfig.getChannelId() == 8606|| (AppConfig.getChannelId()==8635 && RiskEvaluationNew.evaluationMode ==1)) {
                                                AppropriatenessManager.getInstance().startCheck(FundEntrustNew.this, FundEntrustNew.this, null, null, null,
                                                        "25", "18", "0");
                                            }else{
                                                Bundle b1 = new Bundle();
                                                b1.putInt("type", 6);
                                                b1.putBoolean("directopen", true);
                                                b1.putString("fundcompanycode", fundCompanyCode);
                                                b1.putString("fundcompanyname", fundCompanyName == null ? "": fundCompanyName);
                                                startActivity(TipActivity.class, b1);
                                            }
                                        }else {
                                            Bundle b1 = new Bundle();
                                            b1.putInt("type", 6);
                                            b1.putBoolean("directopen", true);
                                            b1.putString("fundcompanycode", fundCompanyCode);
                                            b1.putString("fundcompanyname", fundCompanyName == null ? "": fundCompanyName);
                                            startActivity(TipActivity.class, b1);
                                        }

                                    }
                                },
                                null, null);
                        return;
                    }
                    //用户信息评估
                    if (AppConfig.isRiskWarningEnabled()) {
                        // This local copy from the reply shadows the field; the lambda passes this
                        // value to setProductInfo and leaves the field unchanged.
                        String fundCompanyCode = Functions.toSafeString(db.getString(0, "1115"));
                        if (riskCheckHelper == null) {
                            riskCheckHelper = new RiskCheckHelper(this);
                        }
                        // The entrust only continues when the risk dialog invokes the callback:
                        // product info is handed to the appropriateness manager, then
                        // submitAfterRisk runs with "1".
                        riskCheckHelper.showRiskDialog(fundNameText.getText().toString(),
                                fundCodeEdit.getText().toString(), () -> {
                                    //评估后调用适当性
                                    AppropriatenessManager.getInstance().setProductInfo(fundCodeEdit.getText()
                                                    .toString(),
                                            fundNameText.getText().toString(),
                                            "2",
                                            businessType == 0 ? "4" : "3",
                                            fundCompanyCode, RiskAbilityQuery.riskLevel,
                                            TradeConstants.investTerm);
                                    submitAfterRisk("1");
                                });

                    } else {
                        submitAfterRisk(null); //风险评估为否的情况则直接调用交易
                    }

                }

            } else {
                promptTrade(db.getMessage());
                return;
            }
        } else if (request == entrustRequest) {
            TradeResult db = TradeResult.parse(p.getPayload());
            // A successful first send may carry a server notice in 1208. Accepting it re-sends
            // with confirmStep "1", or on channel 8623 shows the risk acknowledgement first.
            // Cancelling sets the step back to "0".
            if (db.isSuccess()) {
                try {
                    String msg = db.getString(0, "1208");
                    // With no notice, or if reading it throws, control falls through to the
                    // success message with the contract number from 1042.
                    if (msg != null) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle(getString(R.string.tishixinxi));
                        dialog.setContentText(msg);
                        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getChannelId() == 8623) {
                                    showRiskAcknowledge();
                                } else {
                                    confirmStep = "1";
                                    submitEntrust(null);
                                    clearAmount();
                                }

                            }
                        });
                        dialog.setLeftButton(getString(R.string.cancel),new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                confirmStep = "0";
                            }
                        });
                        dialog.showInActivity(this);
                        return;
                    }
                } catch (Exception e) {
                }
                resetCodes();
                showMessage("委托请求提交成功。"
                        + "合同号为："
                        + Functions.toSafeString(db.getString(0, "1042")), true);
                resetCodes();
            } else {
                // On failure both the snapshot and the form are cleared, so the user starts over.
                resetCodes();
                resetForm();
                promptTrade(db.getMessage());
            }
        } else if (request == fundInfoRequest) {
            TradeResult db = TradeResult.parse(p.getPayload());
            // New-family lookup reply. The balance query below is sent whether or not this reply
            // succeeded.
            if (db.isSuccess() && db.getRowCount() > 0) {
                fundNameText.setText(Functions.toSafeString(db.getString(0, "2363")));
                secondaryCode = Functions.toSafeString(db.getString(0, "1250"));
                fundCompanyCode = Functions.toSafeString(db.getString(0, "6003"));
                if (showChargeType) {
                    String chargeTypes = db.getString(0, "1255");  //收费方式
                    String chargeNames = db.getString(0, "1256");  //收费方式名称
                    // Null lists become empty arrays; ids and names are paired by index, so "A,B"
                    // with "front,back" gives two charge types, A/front and B/back.
                    if (chargeTypes != null) {
                        chargeTypeIds = chargeTypes.split(",");
                    } else {
                        chargeTypeIds = new String[]{};
                    }
                    if (chargeNames != null) {
                        chargeTypeNames = chargeNames.split(",");
                    } else {
                        chargeTypeNames = new String[]{};
                    }
                    for (int i = 0; i < chargeTypeIds.length; i++) {
                        FundChargeType chargeType = new FundChargeType();
                        chargeType.setName(chargeTypeNames[i]);
                        chargeType.setId(chargeTypeIds[i]);
                        chargeTypeList.add(chargeType);
                    }
                    chargeTypeText.setEnabled(true);
                }
            }
            // 查询可用余额 12124
            queryAssessDate();
        } else if (request == assessDateRequest) {
            TradeResult db = TradeResult.parse(p.getPayload());
            if (db.isSuccess() && db.getRowCount() > 0) {
                // Shows the 1078 balance; a failed or empty reply leaves the earlier text in
                // place.
                availableText.setText(Functions.toSafeString(db.getString(0, "1078")));
            }
        } else if (request == entrustConfirmRequest) {
            TradeResult db = TradeResult.parse(p.getPayload());
            // A server notice in 1208 leads to a re-send with entrustSeq raised by one, or to the
            // risk acknowledgement on channel 8623. Without a notice the contract number is shown.
            if (db.isSuccess()) {
                try {
                    String msg = db.getString(0, "1208");
                    String contractNo = Functions.toSafeString(db.getString(0, "1042"));
                    if (msg != null) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle(getString(R.string.tishixinxi));
                        dialog.setContentText(msg);
                        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getChannelId() == 8623) {
                                    showRiskAcknowledge();
                                } else {
                                    entrustSeq++;
                                    submitEntrustConfirm(null);
                                    clearAmount();
                                }
                            }
                        });
                        // Cancelling leaves entrustSeq and the stored values as they are; the next
                        // code change resets them through the text watcher.
                        dialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {}
                        });
                        dialog.showInActivity(this);
                        return;
                    }
                    promptTrade("委托请求提交成功。"
                            + "合同号为：" + contractNo);
                } catch (Exception e) {
                }
            } else {
                // A failed confirm clears the snapshot and the form, like a failed 11900 entrust.
                resetCodes();
                resetForm();
                promptTrade(db.getMessage());
            }
        } else if (request == holdNumRequest) {
            TradeResult db = TradeResult.parse(p.getPayload());
            // Field 1092 of the first row is the shown holding; any failure or empty reply shows
            // "0.00".
            if (db.isSuccess() && db.getRowCount() > 0) {
                holdNumText.setText(db.getString(0, "1092"));
            }else {
                holdNumText.setText("0.00");
            }
        }

    }



    /**
     * The acknowledgement stands between the server's notice and the re-send on channel 8623.
     * Confirm re-sends in whichever family is in use; cancel only resets confirmStep.
     */
    private void showRiskAcknowledge() {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.tishixinxi));
        dialog.setContentText("本投资者， 认真阅读了产品或服务合同的相关提示后，已充分了解 该产品或服务的特征和风险，经审慎考虑，仍坚持投资 该产品，并愿意承担该项投资可能引起的损失和其他后 果。");
        dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // New family: raising entrustSeq makes submitEntrustConfirm reuse the stored code
                // and amount. Old family: confirmStep "1" does the same for submitEntrust.
                if (AppConfig.useNewFunctionIds()) {
                    entrustSeq++;
                    submitEntrustConfirm(null);
                } else {
                    confirmStep = "1";
                    submitEntrust(null);
                }
                clearAmount();
            }
        });
        dialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                confirmStep = "0";
            }
        });
        dialog.showInActivity(this);
    }

    /**
     * 一般警示信息
     * */
    public void showWarnDialog(String msg) {
        // Shown for the 12796 reply: confirm starts risk evaluation with argument 2, and cancel
        // closes this screen.
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeManager.startRiskEvaluation((Activity) FundEntrustNew.this,2);
            }
        });
        dialog.setLeftButton(getResources().getString(R.string.cancel), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                finish();
            }
        });
        // Not cancelable, so the user must pick evaluation or leaving.
        dialog.setCancelable(false);
        dialog.showInActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On channel 8647 a flag of 1 closes the screen on return. Otherwise an appropriateness
        // check left pending is resumed, but only when this activity is the manager's current
        // callback.
        if (AppConfig.getChannelId() == 8647 && entrustFlag == 1) {
            finish();
        } else if (AppConfig.isAppropriatenessEnabled()
                && AppropriatenessManager.getInstance().isCurrentCallback((AppropriatenessManager.AppropriatenessCallback) this)
                && AppropriatenessManager.getInstance().hasPendingCheck()) {
            AppropriatenessManager.getInstance().resumeCheck();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close, so the next opening of this screen starts with the flag at 0.
        entrustFlag = 0;
    }

    @Override
    public void netException(Request request, Exception e) {
        getLoadingDialog().dismiss();
        // Only entrust and confirm requests get a message on a network exception, since their
        // outcome is unknown; lookups fail silently.
        if (this.pendingCode == 11900 || this.pendingCode == 12694) { // 委托提交
            promptOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
        }
        pendingCode = -1;
    }

    @Override
    public void handleTimeout(Request request) {
        getLoadingDialog().dismiss();
        // A timeout on an entrust warns that the order may already be in; on the balance and
        // lookup queries it reports a network break; other codes, such as 11906, get no message.
        if (this.pendingCode == 11900 || this.pendingCode == 12694) { // 委托提交
            promptOnUi("请求超时，请查看委托查询，确认是否成功提交 ");
        } else if (pendingCode == 11104) {
            promptOnUi("网络中断，请设置网络连接");
        } else if (pendingCode == 11916 || pendingCode == 12692 || pendingCode == 12124) { // 查询代码信息
            promptOnUi("网络中断，请设置网络连接");
        }
        pendingCode = -1;
    }

    private void promptOnUi(final String msg) {
        // Posts promptTrade to the UI thread, so the network callbacks above can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(msg);
            }
        });
    }

    // 有委托提交时，当前页拦截返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Not passing the back key to super keeps the page open while an entrust
        // or confirm request is marked pending.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.pendingCode == 11900 || this.pendingCode == 12694)) {
            showMessage("委托请求已发送，请查看委托查询，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode,msg);
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 is the header's back item, which closes the screen; other tags are ignored.
        int i = (Integer) view.getTag();
        if (i == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context,DzhHeader.TitleConfig titleConfig) {
        // The title set here is only the starting text; initTitleByType overwrites it for
        // purchase.
        titleConfig.style = 40;
        titleConfig.title = "基金认购";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Keeps the header the base class builds, so later title and theme changes reach it.
        this.header=dzhHeader;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // The header is restyled together with the screen when the theme changes.
        header.changeLookFace();
    }

    @Override
    public void onCheckMessage(String str) {

    }

    //传入数据不为空时提示后跳出适当性管理
    @Override
    public void onCheckFailed(String info) {
        // A null info skips the prompt, but the snapshot and form are always cleared, so a failed
        // check never leaves a half-finished order.
        if (info != null) {
            promptTrade(info);
        }
        resetCodes();
        resetForm();
    }

    @Override
    public void onCheckError() {
        // Only a prompt is shown; the inputs are kept so the user can try again.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    // 适当性检查通过后的回调
    @Override
    public void onCheckPassed(String data, String bizCode) {

        // "2" and "4" are the codes given to startCheck on the entrust paths; the check's data
        // goes into 6225 of the entrust or confirm request. "25" comes from the account-opening
        // path and opens TipActivity with the company code and name.
        if ("2".equals(bizCode) || "4".equals(bizCode)) {
            if (AppConfig.useNewFunctionIds()){
                submitEntrustConfirm(data);
            }else {
                submitEntrust(data);
            }

        } else if ("25".equals(bizCode)) {
            Bundle b1 = new Bundle();
            b1.putInt("type", 6);
            b1.putBoolean("directopen", true);
            b1.putString("fundcompanycode", fundCompanyCode);
            b1.putString("fundcompanyname", fundCompanyName == null ? "" : fundCompanyName);
            startActivity(TipActivity.class, b1);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product list returns result code 2 with the fund code and mode. The mode is applied
        // before the code is set, so the lookup started by the text watcher uses the new entrust
        // type.
        if (resultCode==2 && requestCode==1){
            String code=data.getStringExtra("fund_code");
            businessType=data.getIntExtra("screenId",0);
            initTitleByType();
            resetForm();
            // Setting the code after resetForm fires the watcher again, which starts a lookup when
            // the code has six characters.
            fundCodeEdit.setText(code);
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // bindFundCodeInput builds a new popup, so a showing one is hidden first and the new one
        // shown again; otherwise the popup is rebuilt and stays hidden.
        if (keyboardPopup.isShowing()) {
            keyboardPopup.hide();
            bindFundCodeInput();
            keyboardPopup.show();
        } else {
            bindFundCodeInput();
        }
    }

}

/*
 * Shows the fund trading menu and sends each chosen item to a screen, a web page, a risk check or
 * a server query. Menu titles come from a string array and are numbered in place. A click strips
 * the number, and onMenuSelected matches the remaining text against string resources, with
 * branches that vary by channel id and by AppConfig.useNewFunctionIds(). For channel 8654, three
 * items first send request 12796 and store the item in pendingAction, and handleResponse then
 * either opens that item or offers a new risk evaluation. The 12282 risk level query fills the
 * public static risk fields and shows a summary, while AppropriatenessManager checks report back
 * through the three onCheck callbacks.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class FundMenu extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessCallback, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    public static String defaultFlag = "0";
    /**
     * These risk fields are written from the 12282 response in handleResponse. Being public and
     * static, they stay readable by other classes after this activity ends, and the next
     * successful query overwrites them.
     */
    public static String riskAssessType;
    public static String riskLevelCode;
    public static String riskLevelText;
    public static String assessExpiryDate;
    public static String riskAssessDate;
    public static String extraValue;
    /** The last fund order screen's appropriateness flag (12796 field 1863): "0" asks for a new risk evaluation. */
    public static String lastResultCode;
    private int pendingAction; // 待风险校验后执行的菜单: 0=HZ_JJRG, 1=HZ_JJSG, 6=HZ_JJZH
    private DzhHeader header;
    /**
     * handleResponse compares replies against these two fields by reference to tell which query
     * answered. Each new query replaces its field, so a reply to an earlier request no longer
     * matches.
     */
    private TradeRequest2 riskQueryRequest = null;
    private TradeRequest2 riskCheckRequest = null;
    /**
     * Lazily loaded resource array. initMenuView rewrites its entries in place with number
     * prefixes, so after that the cached copy holds numbered titles.
     */
    private String[] menuItems;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        // The shared manager is reset once when the screen is built, before any check this menu
        // can start.
        AppropriatenessManager.getInstance().reset();
        initMenuView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending check is resumed only when the feature is enabled and this activity is the
        // manager's current callback, so a check registered by another callback is not continued
        // here.
        if (AppConfig.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isCurrentCallback((AppropriatenessManager.AppropriatenessCallback) this) && AppropriatenessManager.getInstance().hasPendingCheck()) {
            AppropriatenessManager.getInstance().resumeCheck();
        }
    }

    private String[] getMenuItems() {
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.OpenFundMenu);
        }
        return menuItems;
    }

    public void initMenuView() {
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(FundMenu.this, FundMenu.this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);

        menuItems = getMenuItems();
        // Prefixes each title with its 1-based position, so the third entry becomes "3.<title>".
        // MenuItemClickListener cuts this prefix off again before matching.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }

        listView.setAdapter(new StringListAdapter(this, menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public void onCheckFailed(String str) {
        // A null message ends the failed check silently, with no prompt.
        if (str != null) {
            promptTrade(str);
        }
    }

    @Override
    public void onCheckError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onCheckPassed(String riskTest) {
        // Opens the same tip screen type 6 that the HZ_JJKH fallback uses, and also passes the
        // check result under "str6225".
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putString("str6225", riskTest);
        startActivity(TipActivity.class, bundle);
    }

    /**
     * action must equal a string resource exactly, without its number prefix. Text that matches no
     * branch does nothing.
     */
    public void onMenuSelected(String action) {
        Resources res = getResources();
        if (action.equals(res.getString(R.string.HZ_JJXX))) {
            Bundle bundle = new Bundle();
            // Each FundFragmentActivity branch chooses id_Mark by useNewFunctionIds() and adds a
            // mark_type and the item's title as name_Mark.
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12692);
            } else {
                bundle.putInt("id_Mark", 11916);
            }
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_JJXX));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_JJRG))) {
            // Channel 8631 opens a browser page. Channel 8654 defers to the 12796 check, and
            // handleResponse opens the same screenId 0 screen once the check passes.
            if (AppConfig.getChannelId() == 8631) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", BytesEncoder.getUrl());
                bundle.putString("names", "示例财富");
                startActivity(BrowserActivity.class, bundle);
            } else if (AppConfig.getChannelId() == 8654) {
                // pendingAction must be set before the query is sent, because handleResponse reads
                // it to decide which screen to open.
                pendingAction = 0;
                queryRiskCheck();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("screenId", 0);
                startActivity(FundEntrustNew.class, bundle);
            }
        } else if (action.equals(res.getString(R.string.HZ_JJSG))) {
            if (AppConfig.getChannelId() == 8631) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", BytesEncoder.getUrl());
                bundle.putString("names", "示例财富");
                startActivity(BrowserActivity.class, bundle);
            } else if (AppConfig.getChannelId() == 8654) {
                pendingAction = 1;
                queryRiskCheck();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("screenId", 1);
                startActivity(FundEntrustNew.class, bundle);
            }
        } else if (action.equals(res.getString(R.string.HZ_JJSH))) {
            // HZ_JJSH, HZ_FGMX, HZ_FHFS and HZ_JJZH all send id_Mark 12696 or 11906 and differ
            // only in mark_type: 3, 1, 5 and 6.
            Bundle bundle = new Bundle();
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12696);
            } else {
                bundle.putInt("id_Mark", 11906);
            }
            bundle.putInt("mark_type", 3);
            bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJSH));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_JJDT))) {
            startActivity(FundAutoInvestmentMain.class);
        } else if (action.equals(res.getString(R.string.HZ_JJCD))) {
            Bundle bundle = new Bundle();
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12698);
            } else {
                bundle.putInt("id_Mark", 11908);
            }
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_JJCD));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_WTCX))) {
            Bundle bundle = new Bundle();
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12702);
            } else {
                bundle.putInt("id_Mark", 1);
            }
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_WTCX));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_LSCJ))) {
            Bundle bundle = new Bundle();
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12708);
            } else {
                bundle.putInt("id_Mark", 11912);
            }
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_LSCJ));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_FGMX))) {
            Bundle bundle = new Bundle();
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12696);
            } else {
                bundle.putInt("id_Mark", 11906);
            }
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_FGMX));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_FHFS))) {
            if (AppConfig.getChannelId() == 8631) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", BytesEncoder.getUrl());
                bundle.putString("names", "示例财富");
                startActivity(BrowserActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                if (AppConfig.useNewFunctionIds()) {
                    bundle.putInt("id_Mark", 12696);
                } else {
                    bundle.putInt("id_Mark", 11906);
                }
                bundle.putInt("mark_type", 5);
                bundle.putString("name_Mark", getResources().getString(R.string.HZ_FHFS));
                startActivity(FundFragmentActivity.class, bundle);
            }
        } else if (action.equals(res.getString(R.string.HZ_JJZH))) {
            if (AppConfig.getChannelId() == 8631) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", BytesEncoder.getUrl());
                bundle.putString("names", "示例财富");
                startActivity(BrowserActivity.class, bundle);
            } else if (AppConfig.getChannelId() == 8654) {
                // The value 6 is the mark_type this item uses. After a passed check,
                // handleResponse rebuilds the same bundle as the else branch below.
                pendingAction = 6;
                queryRiskCheck();
            } else {
                Bundle bundle = new Bundle();
                if (AppConfig.useNewFunctionIds()) {
                    bundle.putInt("id_Mark", 12696);
                } else {
                    bundle.putInt("id_Mark", 11906);
                }
                bundle.putInt("mark_type", 6);
                bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
                startActivity(FundFragmentActivity.class, bundle);
            }
        } else if (action.equals(res.getString(R.string.HZ_JJFC)) || action.equals(res.getString(R.string.HZ_JJHB))) {
            // HZ_JJFC 与 HZ_JJHB 不做处理
        } else if (action.equals(res.getString(R.string.HZ_JJKH))) {
            if (AppConfig.getChannelId() == 8631) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", BytesEncoder.getUrl());
                bundle.putString("names", "示例财富");
                startActivity(BrowserActivity.class, bundle);
            } else if ((AppConfig.getChannelId() == 8606 || (AppConfig.getChannelId() == 8635 && RiskEvaluationNew.evaluationMode == 1)) && AppConfig.isAppropriatenessEnabled()) {
                // This activity is passed in both as the context and as the
                // AppropriatenessCallback implementation.
                AppropriatenessManager.getInstance().startCheck(this, this, null, null, null, "25", "18", "0");
            } else if (AppConfig.getChannelId() == 8634) {
                TradeManager.openFundAccount(this, "2");
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                startActivity(TipActivity.class, bundle);
            }
        } else if (action.equals(res.getString(R.string.HZ_JJZHCX))) {
            Bundle bundle = new Bundle();
            if (AppConfig.useNewFunctionIds()) {
                bundle.putInt("id_Mark", 12898);
            } else {
                bundle.putInt("id_Mark", 11926);
            }
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_JJZHCX));
            startActivity(FundFragmentActivity.class, bundle);
        } else if (action.equals(res.getString(R.string.HZ_JJFXCF))) {
            TradeManager.startRiskEvaluation((Activity) this, 2);
        } else if (action.equals(res.getString(R.string.HZ_JJJBCX))) {
            // With appropriateness enabled, a separate query screen is opened. Otherwise the 12282
            // request is sent here and its reply is shown by handleResponse.
            if (AppConfig.isAppropriatenessEnabled()) {
                startActivity(RiskAbilityQuery.class);
            } else {
                queryRiskAbility();
            }
        } else if (action.equals(res.getString(R.string.HZ_CNJJ))) {
            startActivity(IFundMenu.class);
        } else if (action.equals(res.getString(R.string.HZ_DQLCCPFE))) {
            Bundle bundle = new Bundle();
            // Uses 12374 whatever useNewFunctionIds() returns.
            bundle.putInt("id_Mark", 12374);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", res.getString(R.string.HZ_DQLCCPFE));
            startActivity(FundFragmentActivity.class, bundle);
        }
    }

    /**
     * Builds a single-packet 12282 request with field 1671 set to "2". The request is stored
     * before it is registered and sent, so handleResponse can recognise the reply.
     */
    public void queryRiskAbility() {
        TradeResult req = TradeManager.createRequest("12282");
        req.put("1671", "2");
        TradePacket pack = new TradePacket(req.toBytes());
        riskQueryRequest = new TradeRequest2(new TradePacket[]{pack});
        registRequestListener(riskQueryRequest);
        sendRequest(riskQueryRequest, true);
    }

    /**
     * Sends the 12796 request with fields 1026="3" and 2315="0". Its reply is matched through
     * riskCheckRequest and acted on according to pendingAction.
     */
    public void queryRiskCheck() {
        TradeResult req = TradeManager.createRequest("12796");
        req.put("1026", "3");
        req.put("2315", "0");
        TradePacket pack = new TradePacket(req.toBytes());
        riskCheckRequest = new TradeRequest2(new TradePacket[]{pack});
        registRequestListener(riskCheckRequest);
        sendRequest(riskCheckRequest, true);
    }

    /**
     * Confirming starts risk evaluation with mode 2, the same call the HZ_JJFXCF menu item makes.
     * The text shown comes from the caller, here field 1208 of the 12796 reply.
     */
    public void showRetestDialog(String info) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(info);
        dialog.setRightButton(getResources().getString(R.string.confirm),
                new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        TradeManager.startRiskEvaluation((Activity) FundMenu.this, 2);
                    }
                });
        // Cancel has no listener, so the pending menu action is simply not carried out.
        dialog.setLeftButton(getResources().getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showInActivity(this);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the response first. This method then only reacts to its own two
        // requests.
        super.handleResponse(request, response);
        if (response == null)
            return;
        // The check is reference equality against the stored request objects, so responses to any
        // other request fall through unchanged.
        if (request == riskQueryRequest) {
            // 风险等级查询结果处理
            TradePacket responsePack = ((PacketResponse2) response).getPacket();
            // Nothing is parsed unless checkResponse accepts the packet.
            if (TradePacket.checkResponse(responsePack, this)) {
                TradeResult res = TradeResult.parse(responsePack.getPayload());
                // On a failed result only a centred toast is shown, and the static risk fields
                // keep their earlier values.
                if (!res.isSuccess()) {
                    Toast toast = Toast.makeText(this, res.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // 解析返回字段
                riskAssessType = res.getString(0, "1393");
                riskLevelCode = res.getString(0, "1336");
                riskLevelText = res.getString(0, "1322");
                riskAssessDate = res.getString(0, "1351");
                assessExpiryDate = res.getString(0, "1337");
                // Both the level code and its text are required. If either is empty, the user sees
                // a "not found" prompt instead of a summary.
                if (TextUtils.isEmpty(riskLevelCode) || TextUtils.isEmpty(riskLevelText)) {
                    promptTrade("未查询到您的风险等级");
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("当前用户风险等级：" + riskLevelText + "," + riskLevelCode + "。");
                    // A null expiry date leaves out both the expiry line and the advice that
                    // follows it.
                    if (assessExpiryDate != null) {
                        sb.append("\n风险测评到期日为：" + assessExpiryDate + ",");
                    }
                    // The two strings are compared as parsed integers, so this matches date order
                    // only when both use the same digit layout. For example, an expiry of 100
                    // against a current value of 105 takes the expired branch, while 105 against
                    // 105 asks to retest before that date.
                    if (assessExpiryDate != null && Functions.parseInt(assessExpiryDate) < Functions.parseInt(TradeManager.getDate(0))) {
                        sb.append("您的风险测评已过期，请再次参加测评。");
                    } else if (assessExpiryDate != null) {
                        sb.append("请于此日期前再次参加测评。");
                    }
                    promptTrade(sb.toString());
                }
            }
        } else if (request == riskCheckRequest) {
            // 风险等级校验结果处理
            TradePacket responsePack = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(responsePack, this)) {
                TradeResult res = TradeResult.parse(responsePack.getPayload());
                if (!res.isSuccess()) {
                    Toast toast = Toast.makeText(this, res.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Only a flag of exactly "0" leads to the retest dialog. An empty or missing flag,
                // or any other value, lets the deferred action go ahead.
                String validityFlag = res.getString(0, "6040");
                if (!TextUtils.isEmpty(validityFlag) && validityFlag.equals("0")) {
                    showRetestDialog(res.getString(0, "1208"));
                } else {
                    // Dispatches on the item stored by onMenuSelected. Values other than 0, 1 and
                    // 6 open nothing.
                    Bundle bundle = new Bundle();
                    if (pendingAction == 0) {
                        bundle.putInt("screenId", 0);
                        startActivity(FundEntrustNew.class, bundle);
                    } else if (pendingAction == 1) {
                        bundle.putInt("screenId", 1);
                        startActivity(FundEntrustNew.class, bundle);
                    } else if (pendingAction == 6) {
                        if (AppConfig.useNewFunctionIds()) {
                            bundle.putInt("id_Mark", 12696);
                        } else {
                            bundle.putInt("id_Mark", 11906);
                        }
                        bundle.putInt("mark_type", 6);
                        bundle.putString("name_Mark", getResources().getString(R.string.HZ_JJZH));
                        startActivity(FundFragmentActivity.class, bundle);
                    }
                }
            }
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // The header child's tag is unboxed to an int. Tag 0 closes this screen, and other tags
        // are ignored here.
        int id = (int) view.getTag();
        if (id == 0) {
            finish();
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Style 40 and this activity as listener are applied when the header builds its title bar.
        config.style = 40;
        config.title = "基金交易";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        // Replaces the header reference with the one the header itself reports, which is the one
        // changeLookFace restyles.
        header = title;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // header must already be set by initMenuView or getTitle before a theme change arrives.
        header.changeLookFace();
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The title is read back from the row's view rather than from menuItems, so the
            // matched text is exactly what the adapter displays.
            TextView textTitle = (TextView) view.findViewById(R.id.child_tv);
            String menuStr = textTitle.getText().toString();
            // 去掉序号前缀
            String actionStr = menuStr.substring(menuStr.indexOf(".") + 1);
            onMenuSelected(actionStr);
        }

    }
}

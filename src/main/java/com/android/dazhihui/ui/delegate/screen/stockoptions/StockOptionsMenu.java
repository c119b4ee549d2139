/*
 * Shows the stock-options trading menu: a capital summary, shortcut buttons and grouped lists of
 * entries, each opening a query, order or settings screen with its parameters in a Bundle. Entries
 * act only when the trade session is logged in with accountMode 2; otherwise they call
 * TradeManager.requestLogin(2). One position request from requestQuery feeds both the CapitalView
 * and a detail popup built on first use, with queryResult and resultIndex shared between
 * handleResponse and fillPopupValues. onResume also drives a stepwise LoginFlow over
 * TradeLoginInfoScreen.loginInfo, and refreshCallback moves currentStep forward as each step
 * completes.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.LoginManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockSubPresenter;
import com.android.dazhihui.ui.delegate.screen.otc.OtcState;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LoginFlow;

import java.util.Comparator;

public class StockOptionsMenu extends DelegateBaseFragment implements LoginManager.LoginListener,CapitalView.CapitalViewClickListener{
  /**
   * Static, so it is shared by all instances; showUpdatePrompt stores the dialog here and
   * onLoginDismissed dismisses it.
   */
  private static BaseDialog mydialog;

  // 按第二列数值从大到小排序
  public static final Comparator<String[]> VALUE_COMPARATOR = new Comparator<String[]>() {
    @Override
    public int compare(String[] first, String[] second) {
      // An array that is null or shorter than two makes this return -1, so it sorts ahead of the
      // other one.
      if (first != null && first.length >= 2) {
        if (second != null && second.length >= 2) {
          // Arguments are swapped to get descending order: {"a","3"} vs {"b","5"} gives
          // Double.compare(5,3)=1, so the "5" row comes first.
          return Double.compare(Double.valueOf(second[1]), Double.valueOf(first[1]));
        }
        // First is valid but second is not, so first sorts after second.
        return 1;
      }
      return -1;
    }
  };

  private RelativeLayout contentLayout;

  /**
   * Reset to -1 by reset() on every show and on creation.
   */
  private int index=-1;
  private Double totalValue=0d;
  private int selection = -1;
  private LinearLayout linear_login,linear_zyk, linear_buy, linear_sell, linear_withdrawn, linear_inquiry;
  private LinearLayout linear_me;

  /**
   * Set at the end of onCreateView, which already sent a query, so the first onResume skips a
   * second one; onResume clears it.
   */
  private boolean needRefresh = false;

  private AccountLayout layAccountView;

  private LinearLayout ll_listview;
  private CapitalView capitalView;

  /**
   * These four arrays run in parallel, one entry per group named in
   * R.array.StockOptionsMenuMainIds, and are filled by initMenuLists.
   */
  private NoScrollListView [] listViews;
  private String[][] lists;
  private LayoutInflater inflater;
  private LinearLayout.LayoutParams [] params;
  private MenuAdapter[] adapters;

  /**
   * Column labels and matching field ids for the detail popup; fieldCount is set only when the
   * popup is built.
   */
  private String[] labels,fieldIds;
  private int fieldCount;
  private SelfPopwindow popWindow;
  /**
   * Created together with the popup and reused on later calls to refresh its values.
   */
  private TextView[] valueViews;
  /**
   * Latest successful query result and the row chosen from it; fillPopupValues reads both.
   */
  private TradeResult queryResult;
  private int resultIndex;
  private Button exitButton;
  private View rootView;

  /**
   * Null in this class; when set, handleResponse passes every response on to it.
   */
  private NewStockSubPresenter delegateListener = null;
  private LoginFlow tradeLoginFlow;

  /**
   * Moves tradeLoginFlow to its next step, but on success only while still logged in and not
   * hidden.
   */
  private LoginFlow.LoginCallback refreshCallback = new LoginFlow.LoginCallback() {

    @Override
    public void onSuccess() {
      if (TradeManager.isLoggedIn() && !hiddenFlag) {
        nextLoginStep();
      }
    }

    @Override
    public void onFailure(String info) {
      // The first listener passed moves to the next step at once; the second does so only when
      // still logged in and visible.
      promptTrade("", info, "", null, new BaseDialog.DialogListener() {
        @Override
        public void onListener() {
          nextLoginStep();
        }
      }, null, new BaseDialog.DialogListener() {
        @Override
        public void onListener() {
          if (TradeManager.isLoggedIn() && !hiddenFlag) {
            nextLoginStep();
          }
        }
      });
    }
  };
  /**
   * Mirrors onHiddenChanged; login steps and refreshes are skipped while the fragment is hidden.
   */
  private boolean hiddenFlag = false;
  /**
   * Kept so handleResponse can tell its own response apart by reference.
   */
  private TradeRequest2 queryRequest = null;

  // 收到任意消息时重绘内容区域
  Handler invalidateHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      contentLayout.invalidate();
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Order matters: bindViews finds the views that initMenuLists and bindListeners use, and
    // initMenuLists creates tradeLoginFlow, which onResume needs.
    rootView = inflater.inflate(R.layout.stockoptions_menu_main_gp, container, false);

    bindViews();
    loadFieldIds();
    initMenuLists();
    bindListeners();
    refreshAccountView();
    reset();
    // Only a mode-2 login loads data here; in any other state the login prompt stays visible.
    if (TradeManager.isLoggedIn() && TradeSession.accountMode == 2) {
      requestQuery(false);
    }
    needRefresh = true;
    return rootView;
  }

  /**
   * Dropping popWindow makes the next detail request rebuild the popup from the current column
   * config; OtcState.status is cleared as well.
   */
  public void reset() {
    capitalView.reset();
    index=-1;
    popWindow=null;
    OtcState.status=null;
  }

  @Override
  public void onLoginDismissed() {
    // Rewinds any login steps in progress and closes the forced password-change dialog if it is
    // open.
    if(tradeLoginFlow!=null){
      tradeLoginFlow.reset();
    }
    if(mydialog!=null){
      mydialog.dismiss();
    }
  }

  @Override
  public void onDestroy() {
    // Balances the addListener call made in onResume.
    LoginManager.getInstance(getActivity()).removeListener(this);
    super.onDestroy();
  }

  /**
   * Called after logout; it swaps the capital panel back to the login panel.
   */
  @Override
  public void hasLoginOut() {
    refreshAccountView();
    capitalView.setVisibility(View.GONE);
    linear_login.setVisibility(View.VISIBLE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returns early outside a mode-2 login, so listener registration, login-step handling and the
    // auto-open prompt run only in that state.
    if (!TradeManager.isLoggedIn() || TradeSession.accountMode != 2) {
      return;
    }
    // Refreshes only on a resume that is not the first after creation and while the fragment is
    // visible and no login step is running.
    if (!isHidden() && !hiddenFlag && !needRefresh) {
      if (!tradeLoginFlow.isBusy() && TradeManager.isLoggedIn() && TradeSession.accountMode == 2) {
        refreshAccountView();
        linear_login.setVisibility(View.GONE);
        capitalView.setVisibility(View.VISIBLE);
        requestQuery(false);
      }
    }

    LoginManager.getInstance(getActivity()).addListener(this);

    // The justLoggedIn flag is cleared only when the fragment is visible in mode 2.
    if (TradeLoginJz.justLoggedIn) {

      if (!isHidden() && !hiddenFlag) {
        if (TradeSession.accountMode == 2) {

          TradeLoginJz.justLoggedIn = false;
        }
      }
    }
    needRefresh = false;
    if (TradeSession.accountMode == 2) {
      // Continues the login steps if login info exists or a login name was stored.
      if (TradeLoginInfoScreen.hasLoginInfo() || !TextUtils.isEmpty(TradeLoginInfoScreen.loginName)) {
      //判断是否登录验证完，没有完成做下一步操作
      if (!tradeLoginFlow.isBusy() && !hiddenFlag) {
        // currentStep -1 means the flow has not begun: stepCount is taken from the number of
        // loginInfo rows and the flow starts at step 0.
        if (TradeManager.isLoggedIn() && tradeLoginFlow.currentStep == -1) {
          tradeLoginFlow.stepCount = TradeLoginInfoScreen.loginInfo.length;
          tradeLoginFlow.currentStep = 0;
          tradeLoginFlow.start(getActivity(), tradeLoginFlow.currentStep, this);
        } else if (tradeLoginFlow.currentStep < tradeLoginFlow.stepCount) {
          // Each loginInfo row holds its fields in [0], separated by char 0x02, and a step type in
          // [1].
          String field_type = TradeLoginInfoScreen.loginInfo[tradeLoginFlow.currentStep][1];
          char c = 0x02;
          String split = String.valueOf(c);
          String[] second_array = TradeLoginInfoScreen.loginInfo[tradeLoginFlow.currentStep][0].split("\\" + split, -1);
          // Type "2" with requireLoginSecondStep set leaves currentStep unchanged, so the same
          // step runs again; any other type moves it forward.
          if (!field_type.equals("2") || !TradeLoginInfoScreen.requireLoginSecondStep) {
            // A type "8" step whose third field is "1" logs out, clears data and reopens login,
            // returning before checkAutoOpenPrompt.
            if (field_type.equals("8") && (second_array.length > 2)) {
              if (second_array[2].trim().equals("1")) {
                TradeManager.logout();
                DelegateManager.getInstance().clearData();
                TradeManager.openLogin(getActivity());
                return;
              }
            }
            // skipNextStep cancels one move forward, so the current step runs once more, and the
            // flag is consumed.
            if (tradeLoginFlow.skipNextStep) {
              tradeLoginFlow.skipNextStep = false;
            } else {
              tradeLoginFlow.currentStep++;
            }
          }
          tradeLoginFlow.start(getActivity(), tradeLoginFlow.currentStep, this);
        }
      }
    }
    }
    checkAutoOpenPrompt();
  }

  /**
   * Only for app code 8617, and only when the password type differs from the default, a dialog
   * that cannot be cancelled asks for a password change.
   */
  private void checkAutoOpenPrompt() {
    if (AppConfig.getAppCode() == 8617) {
      if (AuthenticationPass.passwordType != AuthenticationPass.defaultPasswordType) {
        String info = " 您已经自动开通网上交易,请立即修改通讯密码,通讯密码原密码统一为888888 ";
        showUpdatePrompt(info);
      }
    }
  }

  /**
   * Used by refreshCallback; it always moves forward one step before starting the flow again.
   */
  private void nextLoginStep() {
    tradeLoginFlow.currentStep++;
    tradeLoginFlow.start(getActivity(), tradeLoginFlow.currentStep, this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 2 resumes the paused login flow; other results leave it waiting.
    if (resultCode == 2) {
      tradeLoginFlow.resume();
    }
  }

  /**
   * The dialog has only a right button and cannot be cancelled; that button opens
   * AuthenticationPass with UPDATE_FORCE true.
   */
  private void showUpdatePrompt(String content) {
    mydialog = new BaseDialog();
    mydialog.setContentText(content);
    mydialog.setTitle("");
    mydialog.setCancelable(false);
    // 转到修改密码界面
    mydialog.setRightButton("", new BaseDialog.DialogListener() {
      @Override
      public void onListener() {
        Bundle bundle3 = new Bundle();
        bundle3.putBoolean("UPDATE_FORCE", true);
        startActivity(AuthenticationPass.class, bundle3);

      }
    });
    mydialog.showInActivity(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Keeps the popup from staying on screen while the fragment is paused.
    if (popWindow != null && popWindow.isShowing()) {
      popWindow.dismiss();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    hiddenFlag = hidden;
  }

  /**
   * With a null or empty result it only shows a message, and only when showPopup is true.
   */
  private void fillPopupValues(TradeResult result, boolean showPopup) {
    if (result == null || result.getRowCount()==0) {
      if (showPopup) {
        showMessage("", null);
      }
      return;
    }
    // The table is built once, with one TableRow per column from ColumnConfig; each row holds a
    // label and a value view that starts as "--".
    if (popWindow == null) {
      String[][] ids = ColumnConfig.getColumns("");
      labels = ids[0];
      fieldIds = ids[1];
      fieldCount = fieldIds.length;
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.fund_detail_popwin, null);
      TableLayout table = (TableLayout) linear.findViewById(R.id.auto_table);
      TableRow[] rows = new TableRow[fieldCount];
      TextView[] labelViews = new TextView[fieldCount];
      valueViews = new TextView[fieldCount];
      for (int i = 0; i < fieldCount; i++) {
        rows[i] = new TableRow(getActivity());
        rows[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelViews[i] = new TextView(getActivity());
        labelViews[i].setTextColor(getResources().getColor(R.color.black));
        labelViews[i].setGravity(Gravity.LEFT);
        labelViews[i].setPadding(10, 5, 10, 5);
        rows[i].addView(labelViews[i]);
        labelViews[i].setText(labels[i]);

        valueViews[i] = new TextView(getActivity());
        valueViews[i].setTextColor(getResources().getColor(R.color.black));
        valueViews[i].setGravity(Gravity.LEFT);
        valueViews[i].setPadding(70, 5, 10, 5);
        rows[i].addView(valueViews[i]);
        valueViews[i].setText("--");
        table.addView(rows[i]);
      }
      popWindow = new SelfPopwindow(getActivity());
      popWindow.setContent(linear);
      popWindow.setTitle("");
    }

    // Each call fills the value views from row resultIndex of the given result, in column order.
    for (int i = 0; i < fieldCount; i++) {
      String value = Functions.toSafeString(result.getString(resultIndex, fieldIds[i]));
      // This column's code is shown through TradeManager.getCurrencyName.
      if (fieldIds[i].equals("1028")) {
        value = TradeManager.getCurrencyName(value);
      }
      // These three columns are colored by sign; coloring runs before the "--" substitution, so an
      // empty value is colored black.
      if (fieldIds[i].equals("1064") || fieldIds[i].equals("2223") || fieldIds[i].equals("6099")) {
        setChangeColor(value, valueViews[i]);
      }
      if (value.equals("")) {
        value = "--";
      }
      valueViews[i].setText(value);
    }
    // Values are refreshed even when hidden; the popup opens only when the user asked for details.
    if (showPopup) {
      popWindow.showAtView(rootView);
    }
  }

  /**
   * The null check covers show() being called before onCreateView has bound the views.
   */
  private void refreshAccountView() {
    if (layAccountView == null) {
      return;
    }
    if (TradeManager.isLoggedIn() && TradeSession.accountMode == 2) {
      layAccountView.setVisibility(View.VISIBLE);
      exitButton.setVisibility(View.VISIBLE);
      // Posted so the height is measured after layout; moving up by its own height places the view
      // just above its slot.
      layAccountView.post(new Runnable() {
        @Override
        public void run() {
          layAccountView.setTranslationY(-layAccountView.getHeight());
        }
      });
      // Builds the account tabs for mode 2 when supported, otherwise reloads the account list.
      if (AppConfig.supportsAccountTabs()) {
        layAccountView.setData(TradeSession.accountMode);
      } else {
        layAccountView.reloadAccounts();
      }
      capitalView.setAmountHidden(false);
    } else {
      // getHeight may still be 0 here if the view was never laid out.
      layAccountView.setTranslationY(-layAccountView.getHeight());
      layAccountView.setVisibility(View.GONE);
      exitButton.setVisibility(View.GONE);
    }
  }


  @Override
  public void show() {
    super.show();
    refreshLoginView();
    refreshAccountView();
    if (!TradeManager.isLoggedIn()) {
      return;
    }
    if (rootView != null && TradeSession.accountMode == 2) {
      reset();
      requestQuery(false);
    }
  }

  /**
   * Mode-2 login shows the capital panel; otherwise the login panel shows and amounts are
   * unhidden.
   */
  private void refreshLoginView() {
    if(linear_login==null){
      return;
    }
    if (TradeManager.isLoggedIn() && TradeSession.accountMode == 2) {
      linear_login.setVisibility(View.GONE);
      capitalView.setVisibility(View.VISIBLE);
    } else {
      linear_login.setVisibility(View.VISIBLE);
      capitalView.setVisibility(View.GONE);
      capitalView.setAmountHidden(false);
    }
  }

  //得到控件
  private void bindViews(){
    layAccountView = (AccountLayout) rootView.findViewById(R.id.layAccountView);
    capitalView = (CapitalView) rootView.findViewById(R.id.capitalView);

    linear_login = (LinearLayout)rootView.findViewById(R.id.layLogin);
    linear_zyk = (LinearLayout)rootView.findViewById(R.id.ll_zyk);
    linear_buy = (LinearLayout)rootView.findViewById(R.id.ll_buy);
    linear_sell = (LinearLayout)rootView.findViewById(R.id.ll_sell);
    linear_withdrawn = (LinearLayout)rootView.findViewById(R.id.ll_cancel);
    linear_inquiry = (LinearLayout)rootView.findViewById(R.id.ll_search);
    contentLayout=(RelativeLayout)rootView.findViewById(R.id.rl);
    linear_me = (LinearLayout)rootView.findViewById(R.id.ll_holding);
    ll_listview=(LinearLayout)rootView.findViewById(R.id.ll_listview);

    exitButton = (Button) rootView.findViewById(R.id.btnExit);

    // This must come after linear_login and capitalView are found, since refreshLoginView uses
    // both.
    refreshLoginView();
    View loginButton=rootView.findViewById(R.id.btnLogin);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TradeManager.requestLogin(2);
      }
    });

    capitalView.setMode(2);
    layAccountView.setMode(2);
    // The parent fragment must be a DelegateMainFragment or this cast throws ClassCastException.
    layAccountView.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
  }

  /**
   * If either column list is null, both fall back to one empty entry so the lengths still match.
   */
  private void loadFieldIds() {
    String[][] ids = ColumnConfig.getColumns("");
    labels = ids[0];
    fieldIds = ids[1];
    if(labels==null||fieldIds==null){
      labels = new String[]{""};
      fieldIds = new String[]{""};
    }

  }

  /**
   * Each name in R.array.StockOptionsMenuMainIds is resolved to another string array that lists
   * one group's entries; getStringArray throws Resources.NotFoundException if the name does not
   * resolve.
   */
  private void initMenuLists() {
    inflater = LayoutInflater.from(getActivity());

    String[] array = getResources().getStringArray(R.array.StockOptionsMenuMainIds);
    int length = array.length;
    listViews = new NoScrollListView[length];
    lists = new String[length][];
    adapters = new MenuAdapter[length];
    params = new LinearLayout.LayoutParams[length];
    // Created here, so the LoginFlow exists before any onResume reads it.
    tradeLoginFlow = new LoginFlow(refreshCallback);
    for (int i = 0; i < length; i++) {
      int id = getResources().getIdentifier(
          array[i],
          "array",
          getActivity().getPackageName());
      //加载相对应的二级列表数据
      lists[i] = getResources().getStringArray(id);
      adapters[i] = new MenuAdapter();
      adapters[i].setItems(lists[i]);
      // The value view in every row starts INVISIBLE; only titles show.
      int[] vs = new int[lists[i].length];
      for (int j = 0; j < lists[i].length; j++) {
        vs[j] = View.INVISIBLE;
      }
      adapters[i].setVisibilities(vs);

      listViews[i] = new NoScrollListView(getActivity());
      listViews[i].setAdapter(adapters[i]);
      listViews[i].setBackgroundColor(Color.WHITE);
      // 分割线
      listViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
      listViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
      // 分割线左边距
      listViews[i].setPadding((int) getResources().getDimension(R.dimen.dip15), 0, 0, 0);

      params[i] = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      // Every group except the first gets a top margin, leaving a gap between groups.
      if (i != 0) {
        // 模块间隔
        params[i].setMargins(0, (int) getResources().getDimension(R.dimen.dip10), 0, 0);
      }
      ll_listview.addView(listViews[i], params[i]);
    }
  }

  /**
   * One ButtonClickListener instance serves all five shortcut layouts and one
   * MenuItemClickListener serves every group list.
   */
  private void bindListeners(){
    capitalView.setCapitalViewClickListener(this);
    StockOptionsMenu.ButtonClickListener bl=new StockOptionsMenu.ButtonClickListener();
    linear_buy.setOnClickListener(bl);
    linear_sell.setOnClickListener(bl);
    linear_withdrawn.setOnClickListener(bl);
    linear_inquiry.setOnClickListener(bl);
    linear_me.setOnClickListener(bl);

    StockOptionsMenu.MenuItemClickListener il=new StockOptionsMenu.MenuItemClickListener();
    for (int i = 0; i < listViews.length; i++) {
      listViews[i].setOnItemClickListener(il);
    }

    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmLogout();
      }
    });

    // Switching to an account without capital hides the amounts in the capital panel.
    layAccountView.setSwitchListener(new AccountLayout.SwitchListener() {
      @Override
      public void onAccountSwitch(boolean hasCapital) {
        capitalView.setAmountHidden(!hasCapital);
      }
    });
  }

  /**
   * The wording depends on the app code; confirming logs out, clears delegate data and switches to
   * the login panel, while cancel only closes the dialog.
   */
  public void confirmLogout() {
    BaseDialog dialog = new BaseDialog();
    dialog.setTitle("");
    if(AppConfig.getAppCode() == 8686) {
      dialog.setContentText("您确定要退出账户吗？");
    }else {
      dialog.setContentText("你确定退出？");
    }
    dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
      @Override
      public void onListener() {
        TradeManager.logout();
        DelegateManager.getInstance().clearData();
        hasLoginOut();
      }
    });
    dialog.setLeftButton(getString(R.string.cancel), null);
    dialog.showInActivity(getActivity());
  }

  /**
   * showPopup rides along as extra data and is read back in handleResponse; registering the
   * request routes its response to this fragment.
   */
  public void requestQuery(boolean showPopup){
    if (!TradeManager.isLoggedIn() || TradeSession.accountMode != 2) {
      return;
    }
    TradeResult posttion = TradeManager.createRequest("12578").put("1028", "0");
    TradePacket posttionp = new TradePacket(posttion.toBytes());
    queryRequest = new TradeRequest2(new TradePacket[]{posttionp});
    queryRequest.setExtraData(showPopup);
    registRequestListener(queryRequest);
    sendRequest(queryRequest, true);
  }

  @Override
  public void handleResponse(Request request, Response response) {
    super.handleResponse(request, response);
    // A detached fragment must not touch its views, so late responses are dropped.
    if(response == null || !isAdded()) {
      return;
    }
    if (request == queryRequest) {
      TradePacket packet = ((PacketResponse2) response).getPacket();
      if (TradePacket.checkResponse(packet, getActivity())) {
        TradeResult result = TradeResult.parse(packet.getPayload());
        // A failed result shows its message in a centered toast and leaves the earlier queryResult
        // in place.
        if (!result.isSuccess()) {
          Toast toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return;
        }
        // Picks the first row whose field "1415" is "1", else row 0; e.g. rows with values
        // "0","1","1" give index 1.
        int dataNum = result.getRowCount();
        int defaultIndex = 0;
        // With zero rows, queryResult and resultIndex keep their previous values and the popup is
        // filled from those.
        if (dataNum > 0) {
          for (int i = 0; i < dataNum; i ++) {
            String sign = result.getString(i, "1415");
            if (sign != null && sign.equals("1")) {
              defaultIndex = i;
              break;
            }
          }
          capitalView.setData(result, defaultIndex);
          queryResult = result;
          resultIndex = defaultIndex;
        }
        // requestQuery always sets this extra, so the unboxing cast gets a Boolean.
        boolean showPopup = (Boolean) request.getExtraData();
        fillPopupValues(queryResult, showPopup);
      }
    }
    // Every response reaches the listener, not only the position query.
    if (delegateListener != null) {
      delegateListener.handleResponse(request, response);
    }
  }

  /**
   * CapitalView callback: the transfer icon opens TransferMenuNew and the detail link queries
   * again with the popup shown.
   */
  @Override
  public void onClick(int actionId) {
    if (actionId == R.id.imgYzzz) {
      ((BaseActivity) getActivity()).startActivity(TransferMenuNew.class);
    } else if (actionId == R.id.tvDetail) {
      requestQuery(true);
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

  @Override
  public void changeLookFace(ThemeMode mode) {
    if (capitalView != null) {
      capitalView.setLookFace(mode);
    }
  }

  /**
   * Caches the two text views of a recycled row so getView skips findViewById.
   */
  class ViewHolder {
    TextView title;
    TextView value;
  }

  /**
   * items and visibilities must be the same length, since getView indexes both with one position.
   */
  class MenuAdapter extends BaseAdapter
  {

    public String[] items;
    private int[] visibilities;

    public void setItems(String[] newItems) {
      items = newItems;
    }

    public void setVisibilities(int[] newVisibilities) {
      visibilities = newVisibilities;
    }

    @Override
    public int getCount() {

      return items.length;
    }

    @Override
    public Object getItem(int i) {

      return items[i];
    }

    @Override
    public long getItemId(int i) {

      return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      StockOptionsMenu.ViewHolder viewHolder;
      if (view == null) {
        // Rows are inflated with no parent; their layout parameters come from the list when they
        // are added.
        view = inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
        viewHolder = new StockOptionsMenu.ViewHolder();
        viewHolder.title = (TextView) view.findViewById(R.id.tv);

        viewHolder.value = (TextView) view.findViewById(R.id.tv1);
        view.setTag(viewHolder);
      } else {
        viewHolder = (StockOptionsMenu.ViewHolder) view.getTag();
      }
      viewHolder.title.setText(items[i]);
      // Recycled rows get their visibility reset here, so a stale state never carries over.
      viewHolder.value.setVisibility(visibilities[i]);
      return view;
    }
  }

  /**
   * Positive values turn red, negative ones bule_color, and empty or zero values black; e.g.
   * "-1.5" is negative, and non-numeric text makes parseDouble throw.
   */
  private void setChangeColor(String str, TextView tView) {
    if (!TextUtils.isEmpty(str) && Double.parseDouble(str) > 0) {
      tView.setTextColor(Color.RED);
    } else if (!TextUtils.isEmpty(str) && Double.parseDouble(str) < 0) {
      tView.setTextColor(getResources().getColor(R.color.bule_color));
    } else {
      tView.setTextColor(Color.BLACK);
    }
  }

  /**
   * Outside a mode-2 login every click asks for login; inside, the view id picks the screen and
   * its Bundle.
   */
  class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      if (TradeManager.isLoggedIn() && TradeSession.accountMode == 2) {
        Bundle bundle = new Bundle();
        int id = view.getId();
        getResources();
        if (id == R.id.btn_yzzz2 || id == R.id.btn_yzzz) {
          ((BaseActivity)getActivity()).startActivity(TransferMenuNew.class);
          return;
        } else if (id == R.id.img_refresh) {
          requestQuery(false);
        } else if (id == R.id.ll_buy) {
          // Buy and sell open the same screen and differ only in postype, 0 versus 1.
          bundle.putInt("type", 0);
          bundle.putInt("postype", 0);
          ((BaseActivity)getActivity()).startActivity(StockOptionsPosActivity.class, bundle);
        } else if (id == R.id.ll_sell) {
          bundle.putInt("type", 0);
          bundle.putInt("postype", 1);
          ((BaseActivity)getActivity()).startActivity(StockOptionsPosActivity.class, bundle);
        } else if (id == R.id.ll_cancel) {
          bundle.putInt("id_Mark", 12574);
          bundle.putString("name_Mark", "");
          bundle.putInt("mark_type", 4097);
          ((BaseActivity)getActivity()).startActivity(StockOptionsQuiryNew.class, bundle);
        } else if (id == R.id.ll_search) {
          // Search and holdings share id_Mark 12580 and differ only in mark_type, 4098 versus
          // 4100.
          bundle.putInt("id_Mark", 12580);
          bundle.putString("name_Mark", "");
          bundle.putInt("mark_type", 4098);
          ((BaseActivity)getActivity()).startActivity(StockOptionsQuiryNew.class, bundle);
        } else if (id == R.id.ll_more) {
          bundle.putInt("type", 0);
          ((BaseActivity)getActivity()).startActivity(TradeChecklistMenu.class, bundle);

        } else if (id == R.id.ll_holding) {
          bundle.putInt("id_Mark", 12580);
          bundle.putString("name_Mark", "");
          bundle.putInt("mark_type",4100);
          ((BaseActivity)getActivity()).startActivity(StockOptionsQuiryNew.class, bundle);
        }
      } else {
        TradeManager.requestLogin(2);
      }
    }
  }

  /**
   * Matches a row by its visible title against string resources, so the item arrays must hold
   * exactly those strings; a title that matches none does nothing.
   */
  class MenuItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      if (TradeManager.isLoggedIn() && TradeSession.accountMode == 2) {
        TextView temp = (TextView) view.findViewById(R.id.tv);
        Bundle bundle;
        String chars = temp.getText().toString();
        bundle = new Bundle();
        // The four query entries all pass mark_type 4097 and differ in id_Mark and the title
        // shown.
        if ((chars).equals(getString(R.string.StockOptionsMenu_DRWT))) {
          bundle.putInt("id_Mark", 12572);
          bundle.putInt("mark_type", 4097);
          bundle.putString("name_Mark", getString(R.string.StockOptionsMenu_DRWT));
          startActivity(StockOptionsQuiryNew.class, bundle);
        } else if ((chars).equals(getString(R.string.StockOptionsMenu_DRCJ))) {
          bundle.putInt("id_Mark", 12576);
          bundle.putInt("mark_type", 4097);
          bundle.putString("name_Mark", getString(R.string.StockOptionsMenu_DRCJ));
          startActivity(StockOptionsQuiryNew.class, bundle);
        } else if ((chars).equals(getString(R.string.StockOptionsMenu_LSWT))) {
          bundle.putInt("id_Mark", 12588);
          bundle.putInt("mark_type", 4097);
          bundle.putString("name_Mark", getString(R.string.StockOptionsMenu_LSWT));
          startActivity(StockOptionsQuiryNew.class, bundle);
        } else if ((chars).equals(getString(R.string.StockOptionsMenu_LSCJ))) {
          bundle.putInt("id_Mark", 12590);
          bundle.putInt("mark_type", 4097);
          bundle.putString("name_Mark",(getString(R.string.StockOptionsMenu_LSCJ)));
          startActivity(StockOptionsQuiryNew.class, bundle);
        } else if ((chars).equals(getString(R.string.StockOptionsMenu_ZQSD))) {
          // Both this entry and the next open the second-verify screen when
          // StockOptionsColumns.needSecondVerify is set, and the lock screen otherwise.
          Bundle bun = new Bundle();
          bun.putString("category", "");
          if (StockOptionsColumns.needSecondVerify) {
            startActivity(StockOptionsSecondVerify.class, bun);
          } else {
            startActivity(StockOptionsLockActivity.class, bun);
          }
        }
        else if ((chars).equals(getString(R.string.StockOptionsMenu_ZQJS))) {
          Bundle bun = new Bundle();
          bun.putString("category", "");

          if (StockOptionsColumns.needSecondVerify) {
            startActivity(StockOptionsSecondVerify.class, bun);
          } else {
            startActivity(StockOptionsLockActivity.class, bun);
          }
        } else if ((chars).equals(getString(R.string.StockOptionsMenu_XGMM))) {
          bundle.putInt("type", 0);
          startActivity(AccountPass.class, bundle);
        }
      } else {
        //如果未登录，执行登录操作
        TradeManager.requestLogin(2);
      }

    }
  }
}

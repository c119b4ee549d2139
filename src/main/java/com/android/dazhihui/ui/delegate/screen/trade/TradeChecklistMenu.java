/*
 * Shows a numbered list of trade menu entries picked by the "type" extra (0, 1 or 2). Tapping an
 * entry opens the matching screen, shows a logout dialog or sends a risk-level query. loadMenu
 * reads the type, loads the labels from a string array resource and prefixes each with its 1-based
 * position. The click listener strips that prefix and compares the bare label with string
 * resources to choose an action. The risk-level reply comes back through handleResponse, which
 * stores the fields in static members of AppropriatenessMenu and shows a summary prompt.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ProtectorForm;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteShareholderMeeting;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

/**
 * 交易-＞更多、其他、设置菜单总类
 *
 */
public class TradeChecklistMenu extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	private StringListAdapter adapter;
	/**
	 * Filled on the first getMenuItems call and then returned for any type, so the type passed on
	 * that first call decides the list.
	 */
	private String[] menuItems;
	/**
	 * Stays -1 until loadMenu reads the "type" extra; -1 or any value other than 0, 1 or 2 gives
	 * an empty list and an empty title.
	 */
	private int menuType = -1;
	/**
	 * Static, so it is shared across instances; confirming logout finishes it, but only when it is
	 * non-null.
	 */
	private static BaseActivity parentActivity;
	private DzhHeader header;
	/**
	 * Kept so handleResponse can recognise the risk-level reply by identity; each requestRiskLevel
	 * call replaces it, so a reply to an earlier request no longer matches.
	 */
	private TradeRequest2 riskRequest = null;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		loadMenu();
	}

	public void loadMenu() {
		// Without extras menuType keeps -1 and the menu comes out empty.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			menuType = b.getInt("type", -1);
		}
		setContentView(R.layout.trademenu_layout);
		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		header = (DzhHeader) findViewById(R.id.addTitle);
		// This activity acts as both header listeners; menuType is already read at this point, so
		// the title lookup in createTitleObj can use it.
		header.setup(this, this);
		// This local is the same array object as the cached field, so the numbering below writes
		// into the cached labels.
		String[] menuItems = getMenuItems(menuType);
		int len=menuItems.length;
		for (int index = 0; index < len; ++index) {
			// Example: label "Transfer" at index 0 becomes "1.Transfer"; the click listener later
			// cuts everything up to the first '.' to get "Transfer" back.
			menuItems[index] =  (index + 1) + "." + menuItems[index];
		}
		adapter = new StringListAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener());
	}

	/**
	 * Picks the string array resource for the type; an unknown type caches an empty array, which
	 * gives a list with no rows.
	 */
	private String[] getMenuItems(int type) {
		Resources res = this.getResources();
		if (menuItems == null) {
			switch (type) {
			case 0:// 交易-更多菜单
				menuItems = res.getStringArray(R.array.TradeStockMoreMenu);
				break;
			case 1:
				menuItems = res.getStringArray(R.array.TradeOtherMenu);
				break;
			case 2:
				menuItems = res.getStringArray(R.array.MarginSettingsMenu);
				break;
			default:
				menuItems = new String[0];
			}
		}
		return menuItems;
	}

	/**
	 * Unknown types fall through with head still "", so the header gets an empty title.
	 */
	private String getMenuTitle(int type) {
		Resources res = this.getResources();
		String head = "";
		switch (type) {
		case 0:
			head = res.getString(R.string.TradeMenu_More);
			break;
		case 1:
			head = res.getString(R.string.TradeMenu_Other);
			break;
		case 2:
			head = res.getString(R.string.MarginMenuMain_SETTINGS);
			break;
		}
		return head;
	}

	/**
	 * Resolves a tap by comparing the tapped row's visible text with string resources, not by
	 * position, so reordering the resource arrays does not change which action runs.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The row text still carries the number prefix added in loadMenu.
			TextView tv = (TextView) v.findViewById(R.id.child_tv);
			String str = tv.getText().toString();
			// Example: "12.Exit" has its first '.' at index 2, so substring(3) gives "Exit"; a
			// label that contains a '.' of its own keeps it, because only the prefix dot is cut.
			str = str.substring(str.indexOf(".") + 1);
			// Hook for subclasses; returning true skips all built-in handling below.
			if(interceptMenuClick(str,menuType)){
				return;
			}
			Resources res = TradeChecklistMenu.this.getResources();
			// Branches that pass this bundle without replacing it hand an empty Bundle to the next
			// screen.
			Bundle bundle = new Bundle();
			switch (menuType) {
			// Types 0 and 2 share one chain of label checks; a label that matches no branch does
			// nothing.
			case 0:
			case 2:
				if (str.equals(res
						.getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
					bundle = new Bundle();
					// The "type" extra of 0 to 3 selects which password AccountPass handles;
					// request code 0 lets onActivityResult close this menu when the child returns
					// result 1.
					bundle.putInt("type", 0);
					Intent intent = new Intent(TradeChecklistMenu.this,
							AccountPass.class);
					intent.putExtras(bundle);
					TradeChecklistMenu.this.startActivityForResult(intent, 0);
				} else if (str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
					bundle = new Bundle();
					bundle.putInt("type", 1);
					Intent intent = new Intent(TradeChecklistMenu.this,
							AccountPass.class);
					intent.putExtras(bundle);
					TradeChecklistMenu.this.startActivityForResult(intent, 0);
				} else if (str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword))) {
					bundle = new Bundle();
					bundle.putInt("type", 2);
					Intent intent = new Intent(TradeChecklistMenu.this,
							AccountPass.class);
					intent.putExtras(bundle);
					TradeChecklistMenu.this.startActivityForResult(intent, 0);
				} else if (str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_ChangeCommunicationPassword))) {
					bundle = new Bundle();
					bundle.putInt("type", 3);
					Intent intent = new Intent(TradeChecklistMenu.this,
							AccountPass.class);
					intent.putExtras(bundle);
					TradeChecklistMenu.this.startActivityForResult(intent, 0);
				}else if(str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_Transfer))) {
					// transferType 0 and 1 both open TransferMenuNew; any other value opens
					// nothing.
					if(TradeManager.transferType == 1){
						startActivity(TransferMenuNew.class);
					}else if(TradeManager.transferType == 0){
						startActivity(TransferMenuNew.class);
					}
				} else if(str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_ExitTrade))){
					showExitDialog();
				} else if (str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_ProtectorForm))) {
					startActivity(ProtectorForm.class);
				} else if (str
						.equals(res
								.getString(R.string.TradeStockMoreMenu_ChangeAccount))) {
					// Changing account goes through the same logout dialog as exiting.
					showExitDialog();
				} else if(str.equals(res
								.getString(R.string.TradeMenu_Warrant))) {
					startActivity(Warrant.class);
				} else if(str.equals(res
								.getString(R.string.TradeMenu_Independent))) {
					bundle = new Bundle();
	                // The key here is upper-case "TYPE" with value 2, while the plain Warrant
	                // entry above passes no bundle.
	                bundle.putInt("TYPE", 2);
					startActivity(Warrant.class,bundle);
				} else if(str.equals(res
								.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
					// The feature flag is checked first, then a fixed set of channel ids, and only
					// then the default VoteShareholderMeeting screen.
					if(AppConfig.isVoteMenuEnabled()){
						startActivity(VoteMenu.class);
					}else if(AppConfig.getChannelId()==8661 || 
							AppConfig.getChannelId()==8606 ||
							AppConfig.getChannelId()==8659 ||
							AppConfig.getChannelId()==8660 ||
							AppConfig.getChannelId()==8624 ){
						startActivity(VoteListMenu.class);
					}else{
						startActivity(VoteShareholderMeeting.class);
					}
				} else if (str.equals(res
								.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
					// Channel-specific: one channel opens the configured board-open URL in a
					// browser, another opens DelistOrRiskOpen with "riskopen", and all others sign
					// protocol 1; the delisting entry below mirrors this with "delistopen" and
					// protocol 0.
					if(AppConfig.getChannelId()==8627){
						bundle = new Bundle();
						bundle.putString("nexturl", AppConfig.getBoardOpenUrl());
						startActivity(BrowserActivity.class,bundle);
					}else if(AppConfig.getChannelId()==8646){
						bundle = new Bundle();
						bundle.putString("type", "riskopen");
						startActivity(DelistOrRiskOpen.class,bundle);
					}else{
						bundle = new Bundle();
						bundle.putInt("Protocol", 1);
						startActivity(SignProtocol.class, bundle);
					}
				} else if (str.equals(res
								.getString(R.string.TradeMenu_DelistingBoardOpen))) {
					if(AppConfig.getChannelId()==8627){
						bundle = new Bundle();
						bundle.putString("nexturl", AppConfig.getBoardOpenUrl());
						startActivity(BrowserActivity.class,bundle);
					}else if(AppConfig.getChannelId()==8646){
						bundle = new Bundle();
						bundle.putString("type", "delistopen");
						startActivity(DelistOrRiskOpen.class,bundle);
					}else{
						bundle = new Bundle();
						bundle.putInt("Protocol", 0);
						startActivity(SignProtocol.class,bundle);
					}
				// 我要开通
				}else if(str
						.equals(res
								.getString(R.string.TradeMenu_TechnologyOpen))){
					startActivity(TechnologyAuthorityActivity.class,bundle);
				//电子合同签订查询
				}else if(str.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))){
					bundle = new Bundle();
					bundle.putInt("id_Mark", 12436);
					// name_Mark carries the tapped label text, with its number prefix already
					// removed.
					bundle.putString("name_Mark", str);
					startActivity(ElectronContractQuiry.class,bundle);
				//电子合同签订
				}else if(str.equals(getString(R.string.TradeMenu_ElectronContract))){
					startActivity(ElectronContractMenu.class);
				}else if (str.equals(getString(R.string.TradeStockMoreMenu_SecuritySetting))) {
					// Two channel ids get the Security screen; every other channel gets
					// EarmarkedEitor.
					if(AppConfig.getChannelId()==8654 || AppConfig.getChannelId()==8628){
						startActivity(Security.class);
					}else{
						startActivity(EarmarkedEitor.class);
					}
					// 交易权限服务开通
				}else if(str.equals(getString(R.string.TradeRightSet))) {
					startActivity(TradeSignProtocolScreen.class, bundle);
				} else if(str.equals(getString(R.string.TradeAuthenticationPass))){
                   startActivity(AuthenticationPass.class);
                } else if (str.equals(getString(R.string.TradeMenu_Appropriateness))) {
					startActivity(AppropriatenessMenu.class);
				} else if (str.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
					// When the query screen is enabled it is opened; otherwise the level is
					// fetched in place and shown as a prompt through handleResponse.
					if (AppConfig.isRiskAbilityQueryEnabled()) {
						startActivity(RiskAbilityQuery.class);
					} else {
						requestRiskLevel();
					}
                }else if (str.equals(getString(R.string.CashBaoMenu_DZQMHDS))) {//定增签名回单上传
					bundle = new Bundle();
					bundle.putInt("id_Mark", 12376);
					bundle.putString("name_Mark", getString(R.string.CashBaoMenu_DZQMHDS));
					startActivity(CashBaoQuirys.class,bundle);
					//电子签名
				}else if(str.equals(res
						.getString(R.string.TradeMenu_ElectronSign))){
				bundle = new Bundle();
				bundle.putInt("mark_id", 12376);
				bundle.putString("mark_name", str);
				startActivity(ElectronSginMenu.class,bundle);
				}else if (str
						.equals(res
								.getString(R.string.TradeMenu_FinancialAgreement))) {//理财协议
					bundle = new Bundle();
					bundle.putInt("id_Mark", 12382);
					bundle.putString("str1026","0");
					bundle.putString("name_Mark", str);
					startActivity(CashBaoQuirys.class,bundle);
					//天府金
				}else if(str.equals(res
						.getString(R.string.TradeMenu_MoneyFund))){
					startActivity(TianfuFundMenu.class);
					//基金风险测评
				}else if (str.equals(getString(R.string.HZ_JJFXCF))) {
					TradeManager.startRiskEvaluation((Activity) TradeChecklistMenu.this, 2);
					// 合格投资者信息
				}else if (str.equals(getString(R.string.HZ_JJJBCX))) {
					// Handled the same way as the risk-information query entry above.
					if (AppConfig.isRiskAbilityQueryEnabled()) {
						startActivity(RiskAbilityQuery.class);
					} else {
						requestRiskLevel();
					}
					//计划账户资金分配承诺书
				}else if (str.equals(getString(R.string.TradeStockMoreMenu_BookOfFunds))) {
					bundle = new Bundle();
					bundle.putString("str1026","6");
					bundle.putString("title",getString(R.string.TradeStockMoreMenu_BookOfFunds));
					startActivity(FundsCommitment.class,bundle);
				}else if (str.equals(res
						.getString(R.string.TradeStockMoreMenu_ModifyPhoneNum))) {
					bundle = new Bundle();
					bundle.putString("name_Mark", str);
					startActivity(MobileModifyScreen.class,bundle);
				}
				break;
			// Type 1 has a shorter chain: the vote and board-open entries open fixed screens with
			// no channel checks, and the electronic contract label opens the query screen rather
			// than ElectronContractMenu.
			case 1:
				if (str.equals(res
						.getString(R.string.TradeMenu_ThreeTrade))) {
					startActivity(ThreeTradeMenu.class);
				} else if (str.equals(res
						.getString(R.string.TradeMenu_ElectronSign))) {
					bundle = new Bundle();
					bundle.putInt("mark_id", 12376);
					bundle.putString("mark_name", str);
					startActivity(ElectronSginMenu.class,bundle);
					//天府金
				}else if(str.equals(res
						.getString(R.string.TradeMenu_MoneyFund))){
					startActivity(TianfuFundMenu.class);
				}else if (str.equals(getString(R.string.TradeMenu_Appropriateness))) {
					startActivity(AppropriatenessMenu.class);
				} else if (str.equals(getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
					if (AppConfig.isRiskAbilityQueryEnabled()) {
						startActivity(RiskAbilityQuery.class);
					} else {
						requestRiskLevel();
					}

				} else if (str.equals(res
						.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
					startActivity(VoteShareholderMeeting.class);
				} else if (str.equals(res
						.getString(R.string.TradeMenu_Warrant))) {
					startActivity(Warrant.class);
				}else if (str.equals(res
						.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
					bundle = new Bundle();
					bundle.putInt("Protocol", 1);
					startActivity(SignProtocol.class, bundle);
				} else if (str.equals(res
						.getString(R.string.TradeMenu_DelistingBoardOpen))) {
					bundle = new Bundle();
					bundle.putInt("Protocol", 0);
					startActivity(SignProtocol.class,bundle);
					//电子合同签订查询
				}else if (str.equals(getString(R.string.TradeMenu_ElectronContract))) {
					bundle = new Bundle();
					bundle.putInt("id_Mark", 12436);
					bundle.putString("name_Mark", str);
					startActivity(ElectronContractQuiry.class,bundle);
				}
				break;
			}
		}
	}

	/**
	 * Confirming logs out, clears delegate data, then finishes this screen and the stored parent;
	 * the cancel button gets no listener.
	 */
	public void showExitDialog() {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("提示");
		// One channel id gets its own confirmation wording.
		if(AppConfig.getChannelId()==8686){
			dialog.setContentText("您确定要退出账户吗？");
		}else{
			dialog.setContentText("你确定退出？");
		}
		dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				// Logout and data clearing run before the screens finish, so nothing is left
				// logged in behind a closed screen.
				TradeManager.logout();
				com.android.dazhihui.ui.delegate.DelegateManager.getInstance().clearData();
				// 关闭此Activity
				finish();
				// 关闭上个Activity
				if (parentActivity != null) {
					parentActivity.finish();
				}
			}
		});
		dialog.setLeftButton(getString(R.string.cancel), null);
		dialog.showInActivity(this);
	}

	/**
	 * 请求风险等级
	 */
	public void requestRiskLevel(){
		// Builds the query from a function code plus one field, wraps its bytes in a single
		// TradePacket, and keeps the request in riskRequest for matching.
		TradeResult tradeResult = TradeManager.createRequest("12282");
		tradeResult.put("1671", "2");
		TradePacket tp = new TradePacket(tradeResult.toBytes());
		riskRequest = new TradeRequest2(new TradePacket[] { tp });
		// The listener is registered before sending so the reply is routed to handleResponse.
		registRequestListener(riskRequest);
		sendRequest(riskRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// The base class sees every reply first; null replies stop here.
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}
		if (request == riskRequest) {
			// The cast relies on a TradeRequest2 reply arriving as a PacketResponse2.
			PacketResponse2 response2 = (PacketResponse2) response;
			TradePacket tp = response2.getPacket();
			// When checkResponse rejects the packet, nothing further happens here.
			if (TradePacket.checkResponse(tp, this)) {
				TradeResult tradeResult = TradeResult.parse(tp.getPayload());
				if (tradeResult.isSuccess()) {
					// Row 0 fields are stored in static members of AppropriatenessMenu, so the
					// values outlive this activity.
					AppropriatenessMenu.riskLevelNo = tradeResult.getString(0,
							"1393");
					AppropriatenessMenu.riskLevelDesc = tradeResult.getString(0,
							"1336");
					AppropriatenessMenu.riskLevel = tradeResult.getString(0,
							"1322");
					AppropriatenessMenu.riskTestTime = tradeResult.getString(0,
							"1351");
					AppropriatenessMenu.riskExpireDate = tradeResult.getString(0,
							"1337");
				} else {
					// On failure the server message is shown centred and the method returns,
					// leaving the earlier static values untouched.
					Toast toast = Toast.makeText(TradeChecklistMenu.this,
							tradeResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// A missing level or description gives the "not found" prompt instead of a
				// summary.
				if (TextUtils.isEmpty(AppropriatenessMenu.riskLevelDesc)
						|| TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
					promptTrade("未查询到您的风险等级");
				}else{
					StringBuilder sb = new StringBuilder();
					sb.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel + ","
							+ AppropriatenessMenu.riskLevelDesc + "。");
					if (AppropriatenessMenu.riskExpireDate != null) {
						sb.append("\n" + "风险测评到期日为：" + AppropriatenessMenu.riskExpireDate + ",");
					}
					// Both values go through Functions.parseInt and are compared as numbers, so
					// they need the same digit layout for the order to be meaningful; a lower
					// expiry value adds the expired note, while an equal or higher one asks for a
					// retest before that date.
					if (AppropriatenessMenu.riskExpireDate != null
							&& Functions.parseInt(AppropriatenessMenu.riskExpireDate) < Functions
							.parseInt(TradeManager.getDate(0))) {
						sb.append("您的风险测评已过期，请再次参加测评。");
					}else if (AppropriatenessMenu.riskExpireDate != null){
						sb.append("请于此日期前再次参加测评。");
					}
					promptTrade(sb.toString());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning result 1, such as AccountPass started above, closes this menu
		// as well.
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search opens stock search and Back finishes; false is returned for every key, including
		// these two.
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
			startActivity(SearchStockScreen.class);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

/**
 * Default lets every click through; a subclass overrides it to take over chosen labels.
 */
protected boolean interceptMenuClick(String str, int tmeuType2) {
		return false;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Header child views are told apart by an Integer tag; tag 0 closes the screen and other
		// tags do nothing.
		Integer tag = (Integer) view.getTag();
		switch (tag) {
			case 0:
				finish();
				break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context activity, DzhHeader.TitleConfig config) {
		// The title follows menuType, so an unknown type shows an empty title.
		String title = getMenuTitle(menuType);
		config.style = 40;
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader titleHeader) {
		// Replaces the header found in loadMenu with the one the header hands back.
		header = titleHeader;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		// The header is restyled after the base class applies the new theme.
		header.changeLookFace();
	}

}

/*
 * Builds and drives a side drawer menu: it inflates the layout, fills a ListView from a
 * string-array resource, and handles a tap by comparing the tapped row's label text against string
 * resources. Taps open screens or URLs, start the dialer, or toggle three settings: theme, font
 * size and the short-wizard flag. The theme and font-size settings can also be toggled from
 * checkboxes inside the rows. The hotline number is fetched over HTTP on the first tap, cached in
 * phoneNumber and reused after that. A theme change clears the icon cache and rebinds the rows.
 * Page-state events are sent only after setPendingRequest arms them.
 */
package com.android.dazhihui.ui.screen.stock;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppInfo;
import com.android.dazhihui.AppSession;
import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.controller.StateController;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.model.stock.UserDataStorageManager;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ChannelConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.VersionSettings;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click target, the app-state listener and the response listener for its own hotline
 * request; handleResponse checks which request arrived before acting.
 */
public class SettingFragment extends AdvertBaseFragment implements View.OnClickListener, StateController.AppStateListener, ResponseListener {

	/**
	 * Called by the short-wizard checkbox after every check change made outside row binding.
	 */
	public interface OnStateChangeListener {
		public void onStateChanged();
	}

	/**
	 * The inflated layout; changeLookFace recolors its background.
	 */
	private View rootView;

	/**
	 * Each pair serves one of the two title layouts. The "1" variants belong to titleLayout1,
	 * which setupMenu shows only for channel code 8624.
	 */
	private TextView versionText, versionText1, phoneText, phoneText1;
	private ImageView menuImage;
	private ListView menuList;
	private View deliverView1, deliverView2;
	private LinearLayout titleLayout, titleLayout1;

	private LayoutInflater inflater;

	// 菜单
	private String[] menuNames;
	/**
	 * Parallel to menuNames and built lazily by getMenuIcon. changeLookFace sets it back to null
	 * so the next bind rebuilds it with the icon set for the new theme.
	 */
	private int[] menuIcons;

	/**
	 * Its getView reads mLookFace and the settings singletons on every bind, so
	 * notifyDataSetChanged is enough to restyle all rows.
	 */
	private MenuAdapter menuAdapter;

	/**
	 * Notified after a theme, font-size or short-wizard change. Each may be null, and every call
	 * site checks for that.
	 */
	private SystemSetingScreen.ThemeListener themeListener;
	private SystemSetingScreen.TypeFaceListener typeFaceListener;
	private OnStateChangeListener shortWizardListener;

	/**
	 * -1 means no page event is waiting. Any value of 0 or more arms exactly one trackPageState
	 * call in sendPageEvent, which then resets it to -1.
	 */
	private int pendingRequest = -1;
	private AppConfig config = AppConfig.getInstance();
	/**
	 * Kept so handleResponse can match the arriving request by identity.
	 */
	HttpRequest phoneRequest;
	/**
	 * Null until the first hotline response parses. Later hotline taps reuse it and send no new
	 * request.
	 */
	private String phoneNumber = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored for MenuAdapter.getView, which inflates row layouts with it.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.home_menu, null);
		menuImage = (ImageView) rootView.findViewById(R.id.imgText);
		versionText = (TextView) rootView.findViewById(R.id.tv_version);
		versionText1 = (TextView) rootView.findViewById(R.id.tv_version1);
		menuList = (ListView) rootView.findViewById(R.id.listview_func);
		phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
		phoneText1 = (TextView) rootView.findViewById(R.id.tv_phone1);
		deliverView1 = rootView.findViewById(R.id.deliver1);
		deliverView2 = rootView.findViewById(R.id.deliver2);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.layTitle);
		titleLayout1 = (LinearLayout) rootView.findViewById(R.id.layTitle1);
		// Must run after every findViewById above, because it touches the title layouts, the
		// version texts and menuList.
		setupMenu();
		this.refresh();
		return rootView;
	}

	@Override
	public void refresh() {
		// Only channel code 8646 updates the phone text. That code is not 8624, so updatePhoneText
		// then takes its else branch and writes only phoneText.
		if (ChannelConfig.getChannelCode() == 8646) updatePhoneText();
	}

	// 显示脱敏后的手机号
	private void updatePhoneText() {
		// Picks the phone view that belongs to the title layout setupMenu made visible. The masked
		// number comes from the first entry of TradeSettings.mobileAccount.
		if (ChannelConfig.getChannelCode() == 8624) {
			if (phoneText1 == null || TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length <= 0 || TextUtils.isEmpty(TradeSettings.mobileAccount[0])) {
				phoneText1.setVisibility(View.INVISIBLE);
			} else {
				String num = TradeSettings.mobileAccount[0];
				// Keeps the first three and the last four characters. For example, the
				// 11-character "13812345678" becomes "138****5678".
				num = num.substring(0, 3) + "****" + num.substring(num.length() - 4, num.length());
				phoneText1.setText("手机号  " + num);
				phoneText1.setVisibility(View.VISIBLE);
			}
		} else {
			// Same masking for the default layout; a missing or empty account hides the view but
			// keeps its space.
			if (phoneText == null || TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length <= 0 || TextUtils.isEmpty(TradeSettings.mobileAccount[0])) {
				phoneText.setVisibility(View.INVISIBLE);
			} else {
				String num = TradeSettings.mobileAccount[0];
				num = num.substring(0, 3) + "****" + num.substring(num.length() - 4, num.length());
				phoneText.setText("手机号  " + num);
				phoneText.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setupMenu() {
		// Exactly one of the two title layouts is visible, and the 8624 check here matches the one
		// in updatePhoneText.
		if (ChannelConfig.getChannelCode() == 8624) {
			titleLayout.setVisibility(View.GONE);
			titleLayout1.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			titleLayout1.setVisibility(View.GONE);
		}
		// Disarms page tracking until setPendingRequest is called.
		pendingRequest = -1;
		versionText.setText("V" + AppInfo.getInstance().getVersion());
		versionText1.setText("V" + AppInfo.getInstance().getVersion());
		menuAdapter = new MenuAdapter();
		menuList.setDivider(null);
		menuList.setSelector(R.drawable.main_left_item_bg_white);
		menuList.setAdapter(menuAdapter);
		// Dispatches on the row's label text, not its position, so the order of entries in the
		// string array can change without touching these branches. A label that matches no branch
		// does nothing, apart from the tab switch at the end.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// R.id.tv is filled by getView from getMenuNames, so this text always equals one
				// of the array entries.
				String menu = ((TextView) arg1.findViewById(R.id.tv)).getText().toString();
				final Resources res = getResources();
				if (menu.equals(res.getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
					// 客服热线
					if (phoneNumber == null) {
						requestPhoneNumber(ChannelConfig.getCustomerServiceId());
					} else {
						// Channel codes 8647 and 8627 get a confirmation dialog whose button
						// places the call through callPhone with ACTION_CALL, which needs
						// CALL_PHONE. The others open the dialer with ACTION_DIAL, which needs no
						// permission.
						if (ChannelConfig.getChannelCode() == 8647 || ChannelConfig.getChannelCode() == 8627) {
							BaseDialog dialog = new BaseDialog();
							dialog.setTitle(res.getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
							dialog.setContentText("欢迎拨打" + ChannelConfig.getCompanyName() + "客服热线 电话:" + phoneNumber);
							dialog.setRightButton("拨打电话", new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									callPhone(phoneNumber);
								}
							});
							dialog.setLeftButton("取消", null);
							dialog.showInActivity(getActivity());
						} else {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
							startActivity(intent);
						}
					}
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
					// 预警设置
					Intent intent = new Intent(getActivity(), MessageCenterList.class);
					// Both message entries share this target selection. The "type" byte tells them
					// apart: 1 here and 2 for My Message.
					if (VersionSettings.useMessageListScreen()) {
						intent.setClass(getActivity(), MessageListScreen.class);
					}
					Bundle bundle = new Bundle();
					bundle.putByte("type", (byte) 1);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_OpenAccount))) {
					// 在线开户
					Intent intent = ActivityLauncher.launch(new DelegateRequest(getActivity(), null, 5000));
					getActivity().startActivity(intent);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_MyMessage))) {
					// 我的消息
					Intent intent = new Intent(getActivity(), MessageCenterList.class);
					if (VersionSettings.useMessageListScreen()) {
						intent.setClass(getActivity(), MessageListScreen.class);
					}
					Bundle bundle = new Bundle();
					bundle.putByte("type", (byte) 2);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
					// 营业网点
					if (ChannelConfig.getChannelCode() == 8615) {
						// Channel code 8615 asks for both location permissions before launching
						// request 5002. The requester is held in permissionUtil so the denial
						// callback can reach it; other channels open the outlets URL resource
						// instead.
						permissionUtil = new PermissionRequester(SettingFragment.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionRequester.Callback() {
							@Override
							public void onGranted(boolean granted, int requestCode) {
								ActivityLauncher.launch(new DelegateRequest(getActivity(), 5002));
							}

							@Override
							public void onDenied(List<String> deniedPermissions) {
								permissionUtil.showRationale(deniedPermissions, true);
							}
						});
						permissionUtil.request();
					} else {
						StockNavigator.openUrl(res.getString(R.string.BusinessOutletsUrl), getActivity(), menu, null);
					}

				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_ChangeLook))) {// 外观风格
					// Tap-driven theme toggle. It flips mLookFace, stores dzh_look_face (1 for
					// WHITE, 0 for BLACK), closes the database, then runs setLookFace,
					// themeListener and changeLookFace in that order.
					DatabaseManager db = DatabaseManager.getInstance();
					if (mLookFace == ThemeMode.BLACK) {
						AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
						db.putInt("dzh_look_face", 1);
						db.closeDatabase();
						// mLookFace must be updated before changeLookFace, because getView and
						// getMenuIcon read it when the adapter rebinds.
						mLookFace = ThemeMode.WHITE;
					} else {
						AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
						db.putInt("dzh_look_face", 0);
						db.closeDatabase();
						mLookFace = ThemeMode.BLACK;
					}

					setLookFace();
					if (themeListener != null) {
						themeListener.onThemeChanged();
					}
					// Clears the icon cache and notifies the adapter, so the ChangeLook checkbox
					// is rebound to the new theme while its listener is detached.
					changeLookFace(mLookFace);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_SystemSetting))) {// 系统设置
					Intent intent = new Intent(getActivity(), SystemSetingScreen.class);
					startActivity(intent);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_CompanyProfile))) {// 公司简介
					StockNavigator.openUrl(res.getString(R.string.CompanyProfileUrl), getActivity(), menu, null);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_ImportantNotice))) {// 重要告知
					StockNavigator.openUrl(res.getString(R.string.ImportantNoticeUrl), getActivity(), menu, null);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_CommonProblem))) {// 常见问题
					StockNavigator.openUrl(res.getString(R.string.CommonProblemUrl), getActivity(), menu, null);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_RiskWarning))) {// 风险提示
					// Channel code 8646 opens the risk-warning URL. Every other channel opens the
					// same SettingThirdScreen with screenType 3 that the Disclaimer entry uses.
					if (ChannelConfig.getChannelCode() == 8646) {
						StockNavigator.openUrl(res.getString(R.string.RiskWarningUrl), getActivity(), menu, null);
					} else {
						Intent intent = new Intent(getActivity(), SettingThirdScreen.class);
						intent.putExtra("screenType", 3);
						startActivity(intent);
					}
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_OnlineService))) {// 在线服务
					StockNavigator.openUrl(res.getString(R.string.OnlineServiceUrl), getActivity(), menu, null);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {// 附近营业部
					ActivityLauncher.launch(new DelegateRequest(getActivity(), 5002));
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_Disclaimer))) {// 免责声明
					Intent intent = new Intent(getActivity(), SettingThirdScreen.class);
					intent.putExtra("screenType", 3);
					startActivity(intent);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {// 在线营业厅
					TradeManager.startTrade(getActivity(), 1, null, null, 0x21);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_AccountManagement))) { // 账户管理
					ActivityLauncher.launch(new DelegateRequest(getActivity(), 5005));
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_Shopping_Mall))) {// 商城
					// Opens a fixed address with an empty title.
					StockNavigator.openUrl("http://114.80.158.16:8081/mpay-trader/jsp/pay/product/index.jsp", getActivity(), "", null);
				} else if (menu.equals(res.getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {// 意見反饋
					String url = DispatchManager.getInstance().getFeedbackUrl();
					// A null or empty feedback URL makes this tap do nothing apart from the tab
					// switch.
					if (!TextUtils.isEmpty(url)) {
						StockNavigator.openUrl(url, getActivity(), "", null);
					}
				}else if (menu.equals(res.getString(R.string.DrawerSettingMenu_LargeSwitch))) {
					// Font-size toggle that mirrors the theme branch. dzh_type_face is stored as 1
					// for LARGE and 0 for NORMAL, and mDzhTypeFace is updated before
					// changeDzhTypeFace runs.
					DatabaseManager db = DatabaseManager.getInstance();
					if (mDzhTypeFace == FontSizeMode.NORMAL) {
						AppConfig.getInstance().setFontSizeMode(FontSizeMode.LARGE);
						db.putInt("dzh_type_face", 1);
						db.closeDatabase();
						mDzhTypeFace = FontSizeMode.LARGE;
					} else {
						AppConfig.getInstance().setFontSizeMode(FontSizeMode.NORMAL);
						db.putInt("dzh_type_face", 0);
						db.closeDatabase();
						mDzhTypeFace = FontSizeMode.NORMAL;
					}
					setDzhTypeFace();
					if (null != typeFaceListener) {
						typeFaceListener.onTypeFaceChanged();
					}
					changeDzhTypeFace(mDzhTypeFace);
				}else if (menu.equals(res.getString(R.string.DrawerSettingMenu_ShortWizard))) {// 短期精灵
					// Row-tap toggle of the short-wizard flag. It records a different statistics
					// counter for on (20378) and off (20374), stores the new state and pushes user
					// data. This path does not call shortWizardListener.
					boolean newState = !AppSession.getInstance().isShortWizardEnabled();
					if (newState) Functions.statisticsCount("", 20378);
					else Functions.statisticsCount("", 20374);

					AppSession.getInstance().setShortWizardEnabled(newState);
					UserDataStorageManager.getInstance().dataStoragePush();
				}else if (menu.equals(res.getString(R.string.DrawerSettingMenu_CostPrice))) {// 成本价计算器
					// Only channel code 8635 opens a page for this entry; on other channels the
					// tap only switches the tab.
					if (ChannelConfig.getChannelCode() == 8635) {
						StockNavigator.openUrl("http://dzh-sj.oss-cn-beijing.aliyuncs.com/news/20200323/19.shtml", getActivity(), menu, null);
					}

				}

				// Every tap except the theme toggle moves a hosting MainScreen to tab 1. Hosts of
				// any other activity type skip the switch.
				if (getActivity() instanceof MainScreen) {
					if (!menu.equals(res.getString(R.string.DrawerSettingMenu_ChangeLook))){
						((MainScreen) getActivity()).selectTab(1);
					}
				}
			}
		});
	}

	/**
	 * Requests CALL_PHONE and places the call on grant; on denial it shows the rationale. The
	 * permissionUtil field is overwritten, so it always refers to the latest permission request.
	 */
	private void callPhone(final String phone) {
		permissionUtil = new PermissionRequester(SettingFragment.this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionRequester.Callback() {
			@Override
			public void onGranted(boolean granted, int requestCode) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				permissionUtil.showRationale(deniedPermissions, true);
			}
		});
		permissionUtil.request();
	}

	/**
	 * A new request object is built on every call and stored in phoneRequest, so only the latest
	 * one is matched in handleResponse. The key comes from ChannelConfig's customer-service id.
	 */
	private void requestPhoneNumber(String requestKey) {
		phoneRequest = new HttpRequest();
		phoneRequest.setRequestKey(requestKey);
		registRequestListener(phoneRequest);
		sendRequest(phoneRequest);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// Requests other than phoneRequest are ignored.
		if (request == phoneRequest) {
			BinaryResponse response2 = (BinaryResponse) response;
			if (response2 == null) {
				return;
			}
			try {
				byte[] result = response2.getData();
				// Expects a JSON array whose first object holds a "phone" array and uses that
				// array's first string; for example [{"phone":["A","B"]}] yields "A". phoneNumber
				// is assigned only after every lookup succeeds, so a parse error leaves it
				// unchanged and is just logged.
				String s = new String(result, "UTF-8");
				JSONArray scroll = new JSONArray(s);
				JSONObject phone = scroll.getJSONObject(0);
				JSONArray array = phone.getJSONArray("phone");
				phoneNumber = array.getString(0);
				// Same channel split as the click handler, so the first tap ends the same way as
				// later taps that use the cached number.
				if (ChannelConfig.getChannelCode() == 8647 || ChannelConfig.getChannelCode() == 8627) {
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
					dialog.setContentText("欢迎拨打" + ChannelConfig.getCompanyName() + "客服热线 电话:" + phoneNumber);
					dialog.setRightButton("拨打电话", new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							callPhone(phoneNumber);
						}
					});
					dialog.setLeftButton("取消", null);
					dialog.showInActivity(getActivity());
				} else startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
			} catch (UnsupportedEncodingException e) {
				Functions.printException(e);
			} catch (JSONException e) {
				Functions.printException(e);
			}
		}
	}

	/**
	 * Network errors and timeouts are ignored. phoneNumber stays null, so the next hotline tap
	 * sends a new request.
	 */
	@Override
	public void netException(Request request, Exception e) {

	}

	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	@Override
	public void onClick(View view) {
			// Switches the host to tab 1 after a 300 ms delay. The message carries no data, and
			// handleMessage casts the activity to MainScreen without checking its type.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					((MainScreen)getActivity()).selectTab(1);
				}
			};
			Message message = Message.obtain();

			handler.sendMessageDelayed(message,300);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onRequestStart(byte activedType) {
	}

	@Override
	public void onRequestEnd(byte activedType) {
	}

	/**
	 * Arms the next sendPageEvent call; any value of 0 or more works.
	 */
	public void setPendingRequest(int pendingRequest) {
		this.pendingRequest = pendingRequest;
	}

	/**
	 * Sends at most one event per arming, and only while the fragment is user-visible and resumed.
	 * For example, setPendingRequest(0) followed by onResume sends trackPageState(1001, 1) and
	 * resets the flag, so later show or hide calls send nothing until it is armed again.
	 */
	public void sendPageEvent(int pageStatus) {
		if (this.getUserVisibleHint() && isResumed()) {
			if (pendingRequest >= 0) {
				pendingRequest = -1;
				DzhApplication.getInstance().trackPageState(1001, pageStatus);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status 1 marks the page as shown: it is sent from onResume and show, and status 2 from
		// onPause and beforeHidden.
		sendPageEvent(1);
	}

	@Override
	public void onPause() {
		super.onPause();
		sendPageEvent(2);
	}

	@Override
	public void show() {
		super.show();
		sendPageEvent(1);
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		sendPageEvent(2);
	}

	/**
	 * One row per menu label, with the position used as the item id. Row styling, icon and
	 * checkbox are decided again on every bind.
	 */
	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getMenuNames().length;
		}

		@Override
		public Object getItem(int arg0) {
			return getMenuNames()[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets its children looked up once and stored in the
			// tag, and a reused view gets them back from the tag.
			ViewHolder holder;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.homemenu_func_layout, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv);
				holder.iconImage = (ImageView) convertView.findViewById(R.id.img);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.img_arrow);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.dividerView = convertView.findViewById(R.id.deliver3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(getMenuNames()[position]);
			holder.iconImage.setImageResource(getMenuIcon(position));
			holder.arrowImage.setVisibility(View.GONE);
			// Detaches the listener a recycled row may still carry before the setChecked calls
			// below, so rebinding cannot fire the previous row's listener or persist a setting.
			holder.checkBox.setOnCheckedChangeListener(null);
			// Divider, text color and row background follow mLookFace; any other value leaves the
			// recycled styling as it was.
			switch (mLookFace) {
				case BLACK:
					holder.dividerView.setBackgroundColor(0xFF243348);
					holder.nameText.setTextColor(0xFF989798);
					convertView.setBackgroundResource(R.drawable.left_selector_black);
					break;
				case WHITE:
					holder.dividerView.setBackgroundColor(0xFF345580);
					holder.nameText.setTextColor(0xFF333333);
					convertView.setBackgroundResource(R.drawable.bg_white);

					break;
				default:
					break;
			}

			// The theme checkbox is checked when the current theme is BLACK.
			if (getMenuNames()[position].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						DatabaseManager db = DatabaseManager.getInstance();
						// isPressed separates a user touch from a change made in code, and only a
						// touch persists a new theme. The second condition in each branch skips
						// the write when mLookFace already matches the checked state.
						if (buttonView.isPressed()) {
							if (isChecked && mLookFace == ThemeMode.WHITE) {
								AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
								db.putInt("dzh_look_face", 0);
								db.closeDatabase();
								mLookFace = ThemeMode.BLACK;
							} else if (!isChecked && mLookFace == ThemeMode.BLACK) {
								AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
								db.putInt("dzh_look_face", 1);
								db.closeDatabase();
								mLookFace = ThemeMode.WHITE;
							}
						}

						// Runs even for callbacks that were not pressed, so listeners and
						// changeLookFace also fire for check changes made in code after binding.
						setLookFace();
						if (themeListener != null) {
							themeListener.onThemeChanged();
						}
						changeLookFace(mLookFace);


					}
				});
			} else if (getMenuNames()[position].equals(getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (AppConfig.getInstance().getFontSizeMode() == FontSizeMode.NORMAL) {
					holder.checkBox.setChecked(false);
				} else {
					holder.checkBox.setChecked(true);
				}
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						DatabaseManager db = DatabaseManager.getInstance();
						// Same touch-only persistence as the theme checkbox; dzh_type_face is
						// stored as 1 for LARGE and 0 for NORMAL.
						if (buttonView.isPressed()) {
							if (isChecked && mDzhTypeFace == FontSizeMode.NORMAL) {
								AppConfig.getInstance().setFontSizeMode(FontSizeMode.LARGE);
								db.putInt("dzh_type_face", 1);
								db.closeDatabase();
								mDzhTypeFace = FontSizeMode.LARGE;
							} else if (!isChecked && mDzhTypeFace == FontSizeMode.LARGE) {
								AppConfig.getInstance().setFontSizeMode(FontSizeMode.NORMAL);
								db.putInt("dzh_type_face", 0);
								db.closeDatabase();
								mDzhTypeFace = FontSizeMode.NORMAL;
							}
						}
						setDzhTypeFace();
						if (null != typeFaceListener) {
							typeFaceListener.onTypeFaceChanged();
						}
						changeDzhTypeFace(mDzhTypeFace);
					}
				});
			} else if (getMenuNames()[position].equals(getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (AppSession.getInstance().isShortWizardEnabled())
					holder.checkBox.setChecked(true);
				else
					holder.checkBox.setChecked(false);
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only a touch writes the flag. The data push runs on every touch, even
						// when the stored state already matched.
						if (buttonView.isPressed()) {
							boolean oldState = AppSession.getInstance().isShortWizardEnabled();
							if (isChecked && !oldState) {
								AppSession.getInstance().setShortWizardEnabled(true);
							} else if (!isChecked && oldState) {
								AppSession.getInstance().setShortWizardEnabled(false);
							}
							UserDataStorageManager.getInstance().dataStoragePush();
						}
						if (shortWizardListener != null) shortWizardListener.onStateChanged();
					}
				});
			} else {
				// Hiding the checkbox here matters because a recycled view may come from a
				// checkbox row where it was visible.
				holder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so rebinding does not repeat findViewById.
	 */
	class ViewHolder {
		TextView nameText;
		ImageView iconImage;
		ImageView arrowImage;
		CheckBox checkBox;
		View dividerView;

	}

	/**
	 * Loaded once from the DrawerSettingMenu array. Its order sets the row positions that
	 * menuIcons and the adapter index by.
	 */
	private String[] getMenuNames() {
		if (null == menuNames) {
			menuNames = getResources().getStringArray(R.array.DrawerSettingMenu);
		}
		return menuNames;
	}

	/**
	 * Builds the icon array on first use by matching each label against the menu string resources.
	 * It picks the _white drawables when mLookFace is WHITE and the default set otherwise,
	 * including when mLookFace is null. A label that matches none keeps 0 in its slot.
	 */
	private int getMenuIcon(int position) {
		if (null == menuIcons) {
			// Makes sure menuNames is loaded before its length sizes the array.
			getMenuNames();
			menuIcons = new int[menuNames.length];
			if (mLookFace != null && mLookFace == ThemeMode.WHITE) {
				for (int i = 0; i < menuNames.length; i++) {
					if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
						// 客服热线
						menuIcons[i] = R.drawable.kfrx_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
						// 预警设置
						menuIcons[i] = R.drawable.yjsz_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage))) {
						// 我的消息
						menuIcons[i] = R.drawable.wdxx_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
						// 营业网点
						menuIcons[i] = R.drawable.yywd_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) {
						// 系统设置
						menuIcons[i] = R.drawable.xtsz_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
						// 外观风格
						menuIcons[i] = R.drawable.hf_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) {
						// 在线开户
						menuIcons[i] = R.drawable.open_account_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) {
						// 在线服务
						menuIcons[i] = R.drawable.zxkf_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) {
						// 公司简介
						menuIcons[i] = R.drawable.ow_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
						// 附近营业部
						menuIcons[i] = R.drawable.fjyyb_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) {
						// 重要告知
						menuIcons[i] = R.drawable.zygg_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) {
						// 常见问题
						menuIcons[i] = R.drawable.cjwt_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) {
						// 风险提示
						menuIcons[i] = R.drawable.fxts_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) {
						// 免责声明
						menuIcons[i] = R.drawable.mzsm_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
						// 在线营业厅
						menuIcons[i] = R.drawable.wt_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) {
						// 账户管理
						menuIcons[i] = R.drawable.am_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
						// market
						menuIcons[i] = R.drawable.sc_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
						// 意见反馈
						menuIcons[i] = R.drawable.yjfk_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
						// dazi
						menuIcons[i] = R.drawable.dazi_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
						// 短期精灵
						menuIcons[i] = R.drawable.dxjl_white;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CostPrice))) {
						// 成本价
						menuIcons[i] = R.drawable.costprice_white;
					}
				}
			} else {
				// Default icon set, used for BLACK or an unset theme; a few entries use explicit
				// _black drawables.
				for (int i = 0; i < menuNames.length; i++) {
					if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
						// 客服热线
						menuIcons[i] = R.drawable.kfrx;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
						// 预警设置
						menuIcons[i] = R.drawable.yjsz;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage))) {
						// 我的消息
						menuIcons[i] = R.drawable.wdxx;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
						// 营业网点
						menuIcons[i] = R.drawable.yywd;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) {
						// 系统设置
						menuIcons[i] = R.drawable.xtsz;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
						// 外观风格
						menuIcons[i] = R.drawable.hf;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) {
						// 在线开户
						menuIcons[i] = R.drawable.open_account;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) {
						// 在线服务
						menuIcons[i] = R.drawable.zxkf;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) {
						// 公司简介
						menuIcons[i] = R.drawable.ow_black;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
						// 附近营业部
						menuIcons[i] = R.drawable.fjyyb;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) {
						// 重要告知
						menuIcons[i] = R.drawable.zygg;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) {
						// 常见问题
						menuIcons[i] = R.drawable.cjwt;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) {
						// 风险提示
						menuIcons[i] = R.drawable.fxts;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) {
						// 免责声明
						menuIcons[i] = R.drawable.mzsm;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
						// 在线营业厅
						menuIcons[i] = R.drawable.wt;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) {
						// 账户管理
						menuIcons[i] = R.drawable.am;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
						// market
						menuIcons[i] = R.drawable.sc;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
						// 意见反馈
						menuIcons[i] = R.drawable.yjfk_black;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
						// dazi
						menuIcons[i] = R.drawable.dazi_black;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
						// 短期精灵
						menuIcons[i] = R.drawable.dxjl_black;
					} else if (menuNames[i].equals(getResources().getString(R.string.DrawerSettingMenu_CostPrice))) {
						// 成本价
						menuIcons[i] = R.drawable.costprice_black;
					}
				}
			}
		}

		// A position outside the array falls back to R.drawable.icon.
		int icon = R.drawable.icon;
		if (position >= 0 && position < menuIcons.length) {
			icon = menuIcons[position];
		}

		return icon;
	}

	/**
	 * The three setters replace any earlier listener, and passing null stops the notifications.
	 */
	public void setThemeListener(SystemSetingScreen.ThemeListener themeListener) {
		this.themeListener = themeListener;
	}

	public void setTypeFaceListener(SystemSetingScreen.TypeFaceListener typeFaceListener) {
		this.typeFaceListener = typeFaceListener;
	}

	public void setShortWizardListener(OnStateChangeListener shortWizardListener) {
		this.shortWizardListener = shortWizardListener;
	}

	/**
	 * Restyles the header, background, separators and version text colors for the given theme. It
	 * then sets menuIcons to null before notifyDataSetChanged, so getView rebuilds the icons from
	 * the current mLookFace. It needs the views from onCreateView, and any theme other than BLACK
	 * or WHITE changes nothing.
	 */
	@Override
	public void changeLookFace(ThemeMode themeMode) {
		switch (themeMode) {
			case BLACK:
				titleLayout.setBackgroundResource(R.drawable.menu_bg_black);
				titleLayout1.setBackgroundResource(R.drawable.menu_bg_black);
				rootView.setBackgroundColor(0xFF1A2430);
				menuImage.setImageResource(R.drawable.left_menu_black);
				menuList.setSelector(R.drawable.main_left_item_bg_white);
				deliverView1.setBackgroundResource(R.color.theme_black_main_screen_left_deliver1);
				deliverView2.setBackgroundResource(R.color.theme_black_main_screen_left_deliver2);
				versionText.setTextColor(Color.parseColor("#a4a4a4"));
				versionText1.setTextColor(Color.parseColor("#a4a4a4"));
				menuIcons = null;
				menuAdapter.notifyDataSetChanged();
				break;

			case WHITE:
				titleLayout.setBackgroundResource(R.drawable.menu_bg);
				titleLayout1.setBackgroundResource(R.drawable.menu_bg);
				rootView.setBackgroundColor(getResources().getColor(R.color.white));
				menuImage.setImageResource(R.drawable.left_menu_white);
				menuList.setSelector(R.drawable.main_left_item_bg_white);
				deliverView1.setBackgroundResource(R.color.theme_white_main_screen_left_deliver1);
				deliverView2.setBackgroundResource(R.color.theme_white_main_screen_left_deliver2);
				versionText.setTextColor(Color.parseColor("#f9f9f9"));
				versionText1.setTextColor(Color.parseColor("#f9f9f9"));
				menuIcons = null;
				menuAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
}

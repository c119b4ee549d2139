/*
 * Builds the margin-account menu screen. It has a grid of common actions, stacked lists of more
 * menu entries, a capital panel, a fund-detail popup and new-stock reminders. The lifecycle hooks
 * onCreateView, show and onResume check for a login with accountType 1, then send trade requests.
 * Every reply comes back through handleResponse, which matches it against the request field that
 * holds it. A fund-detail reply fills the capital view, and on a background refresh it also sends
 * the new-stock list and bond-notice requests, whose results set badge flags that the list
 * adapters read on redraw. The post-login step sequence runs on static LoginFlow state and the
 * accountReady flag, and most click handlers wait on that flag while an open check is pending.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.adapter.TradeMenuAdapter;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.model.LoginManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotChecker;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockSubPresenter;
import com.android.dazhihui.ui.delegate.screen.newstock.RobotView;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockLauncher;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.ChuangPanhouCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.Warrant;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.delegate.view.AccountLayout;
import com.android.dazhihui.ui.delegate.view.CapitalView;
import com.android.dazhihui.ui.delegate.view.CapitalViewLarge;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LoginFlow;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarginMenuMainFragmentNew extends DelegateBaseFragment implements
		LoginManager.LoginListener, AppropriatenessManager.AppropriatenessCallback, RobotView, CapitalView.CapitalViewClickListener {
	/**
	 * Receives the result of each LoginFlow step. On success it moves to the next step, but only
	 * while still logged in and not hidden. On failure it shows a prompt with two listeners: the
	 * first continues the sequence unconditionally, and the second continues only under the same
	 * logged-in and visible guard.
	 */
	private LoginFlow.LoginCallback loginCallback = new LoginFlow.LoginCallback() {
		@Override
		public void onSuccess() {
			if (!TradeManager.isLoggedIn() || MarginMenuMainFragmentNew.this.hiddenState)
				return;
			MarginMenuMainFragmentNew.this.nextLoginStep();
		}

		@Override
		public void onFailure(String message) {
			promptTrade("", message, "", null, new BaseDialog.DialogListener() {
						public void onListener() {
			MarginMenuMainFragmentNew.this.nextLoginStep();
						}
					}, null,
					new BaseDialog.DialogListener() {
						public void onListener() {
			if (!TradeManager.isLoggedIn() || MarginMenuMainFragmentNew.this.hiddenState)
								return;
			MarginMenuMainFragmentNew.this.nextLoginStep();
						}
					});
		}
	};
	/**
	 * Mirrors the last value passed to onHiddenChanged. While it is true, login steps and the
	 * resume-time capital refresh are skipped.
	 */
	private boolean hiddenState=false;
	private TradeRequest2 accountRequest;
	/**
	 * Set to true by the account-info reply, or by a network exception or timeout on that request.
	 * It is reset to false by onResume's refresh and by logout. When AppConfig.needsOpenCheck() is
	 * on, menu clicks, logout and account switches return early until it is true.
	 */
	private boolean accountReady;
	/**
	 * Keeps the last fund-detail request so that handleResponse, netException and handleTimeout
	 * can recognise its reply by identity. Its tag is a Boolean that says whether the detail popup
	 * should be shown.
	 */
	private TradeRequest2 fundDetailRequest = null;
	private AccountLayout accountLayout;
	/**
	 * Both are read from the host activity's intent extras and used once by gotoPendingScreen,
	 * which then clears them.
	 */
	private String gotoFlag;
	private String dynaMenu;
	private TradeMenuAdapter commonMenuAdapter;
	private LinearLayout listLayout;
	private LinearLayout loginLayout;
	private LinearLayout tipLayout;
	private TextView xgsgMsgView;
	private TextView xgsgPayView;
	private LinearLayout remindLayout;
	private ImageView remindClose;
	private Button exitButton;
	/**
	 * Holds the TradeConstants.custId seen on the last show(). When a different value arrives,
	 * show() resets the capital panel before refreshing.
	 */
	private String lastTradeDate = "";
	/**
	 * Badge flags read by MenuListAdapter.getView. hasNewStock is set by the new-stock list reply
	 * and hasConvertibleBond by the notice reply.
	 */
	private boolean hasNewStock = false;
	private boolean hasConvertibleBond = false;
	private boolean hasThreeTradeStock = false;
	/**
	 * Fund-detail popups for the normal and large font modes, each built on first use. resetPanel
	 * and onConfigurationChanged set detailPopwin to null so that the next call rebuilds its
	 * table.
	 */
	private SelfPopwindow detailPopwin, detailPopwinLarge;
	private TextView[] detailValueViews;
	private CustomTextView[] detailValueViewsLarge;
	/**
	 * Parallel arrays from loadDetailTitles: entry i of detailTitles labels the value read from
	 * the fund result under the field id in detailIds[i].
	 */
	private String[] detailTitles;
	private String[] detailIds;
	/**
	 * Fixed to detailIds.length when a popup table is built. The fill loops use it, so it must
	 * match the row count of the popup being filled.
	 */
	private int detailCount;
	/**
	 * Last fund-detail result that had at least one row. It is kept so the popup can show it again
	 * after a failed or timed-out refresh.
	 */
	private TradeResult fundData;
	private View rootView;
	private LoginFlow loginFlow;
	public BaseDialog tipDialog;
	private CapitalView capitalView;
	private CapitalViewLarge capitalViewLarge;
	private BaseDialog dialog;
	/**
	 * Row of fundData shown in the panel and popup. It is the first row whose field 1415 is "1",
	 * or 0 when no row matches.
	 */
	private int rowIndex;
	private TradeRequest2 newStockListRequest = null;
	private HttpRequest noticeRequest;
	private TradeRequest2 newStockWinRequest = null;
	private TradeRequest2 newStockQuotaRequest = null;
	private NewStockSubPresenter newStockSubPresenter = null;
	private TradeRequest2 riskAbilityRequest = null;
	/**
	 * Set at the end of onCreateView so that the first onResume skips the capital refresh that
	 * onCreateView has just requested. onResume clears it.
	 */
	private boolean pendingFirstResume;
	/**
	 * One entry per id in R.array.MarginMenuMainIds, all filled by the same index in initMenus.
	 */
	private MarginMenuMainFragmentNew.MenuListAdapter[] menuAdapters;
	private LayoutInflater inflater;
	private String[][] menuItemNames;
	private NoScrollListView[] menuListViews;
	private LinearLayout.LayoutParams[] itemLayoutParams;
	private RecyclerView menuRecyclerView;
	/**
	 * Inflates the layout and wires the screen. The order matters: views are found before
	 * initMenus adds lists to listLayout, the detail titles are loaded before any popup can be
	 * built, and listeners are bound only after the list views exist.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.margin_menu_main_test, container,
				false);

		// initMenus also creates loginFlow and reads mDzhTypeFace, both of which onResume and
		// resetPanel depend on.
		initViews();
		initMenus();
		resetPanel();
		loadDetailTitles();
		updateAccountLayout();
		bindListeners();

		// Only a logged-in accountType 1 gets a refresh. false means no popup, so the reply goes
		// on to request the new-stock list and the bond notice.
		if (TradeManager.isLoggedIn()&&TradeManager.accountType==1) { // after login
			requestFundDetail(false);
		}

		// Stops the first onResume from sending a second fund-detail request right behind the one
		// above.
		pendingFirstResume = true;
		return rootView;
	}

	/**
	 * Only for channels 8654 and 8628. It builds a dialog from Security.noticeText, warningText
	 * and adviceText, one per line.
	 */
	private void showSecurityInfo() {
		if (AppConfig.getChannelId() == 8654
				|| AppConfig.getChannelId()  == 8628) {
		
			StringBuffer buffer = new StringBuffer();
			buffer.append(""+Security.noticeText+"\n");
			buffer.append(""+Security.warningText+"\n");
			buffer.append(""+Security.adviceText+"\n");

			this.tipDialog = new BaseDialog();
			this.tipDialog.setTitle("");
			this.tipDialog.setContentText(buffer.toString());
		

			// Channel 8654 shows the dialog on every call. Channel 8628 shows it only while a
			// stored preference flag is true and noticeText is not empty; pressing the right
			// button writes false to that flag, so the dialog stops appearing.
			if(AppConfig.getChannelId() ==8654 ) {
				tipDialog.setRightButton("", null);
				this.tipDialog.showInActivity(getActivity());
			}else{
				final PreferenceStore ps = PreferenceStore
						.getInstance(getActivity());
				boolean show = ps.getBoolean("", true);
				if (show && !TextUtils.isEmpty(Security.noticeText)) {
					this.tipDialog.setRightButton("",
							new BaseDialog.DialogListener() {
								public void onListener() {
									ps.setBoolean("", false);
								}
							});
					this.tipDialog.setLeftButton("",
							null);
					this.tipDialog.showInActivity(getActivity());
				}
			}
		}
	}

	/**
	 * Clears the capital view for the current font mode and drops the normal popup so its table is
	 * rebuilt. It also hides the reminder banner and empties its payment text.
	 */
	public void resetPanel() {
		if (mDzhTypeFace == com.android.dazhihui.ui.screen.FontSizeMode.NORMAL) {
			this.capitalView.reset();
		} else {
			this.capitalViewLarge.reset();
		}

		detailPopwin = null;
		remindLayout.setVisibility(View.GONE);
		xgsgPayView.setText("");
	}

	/**
	 * gotoFlag and dynaMenu stay as they were when the activity has no extras.
	 */
	private void readIntentExtras() {
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			gotoFlag = b.getString("gotoFlag");
			dynaMenu = b.getString("DynaMenu");
		}

	}

	/**
	 * Called when the login screen is dismissed. It resets the step sequence and closes any dialog
	 * this fragment is holding, such as the new-stock reminder.
	 */
	@Override
	public void onLoginDismissed() {
		if (loginFlow != null) {
			loginFlow.reset();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the addListener call in initMenus, so the LoginManager no longer calls back
		// into a destroyed fragment.
		LoginManager.getInstance(getActivity()).removeListener(this);
		super.onDestroy();
	}

	/**
	 * Brings the screen to its logged-out state: it refreshes the parent header in
	 * trade-login-first mode, hides the capital view for the current font mode and shows the login
	 * layout.
	 */
	public void hasLoginOut() {
		if(AppConfig.isTradeLoginFirst()) {
			if (getParentFragment() != null) {
				((DelegateMainFragment) getParentFragment()).refreshHeader();
			}
		}
		updateAccountLayout();

		if (mDzhTypeFace == FontSizeMode.NORMAL) {
			if (capitalView != null) {
				capitalView.setVisibility(View.GONE);
			}
		} else {
			if (capitalViewLarge != null) {
				capitalViewLarge.setVisibility(View.GONE);
			}
		}

		if (loginLayout != null) {
			loginLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The whole resume work applies only to a logged-in accountType 1. Other states leave the
		// screen as show() or hasLoginOut set it.
		if(TradeManager.isLoggedIn()&&TradeManager.accountType==1) {
			// Refreshes only when visible, not on the first resume (onCreateView already asked),
			// and not while a login step is running.
			if (!isHidden() && !this.hiddenState && !this.pendingFirstResume
					&& !loginFlow.isBusy()
					&& TradeManager.isLoggedIn()&&TradeManager.accountType==1) {
				// Clearing accountReady here makes the open-check branch below send
				// requestAccountInfo again. Clicks stay gated until that reply, exception or
				// timeout sets it back.
				accountReady = false;
				updateAccountLayout();
				// update capital info
				loginLayout.setVisibility(View.GONE);
				if (mDzhTypeFace == FontSizeMode.NORMAL) {
					capitalView.setVisibility(View.VISIBLE);
					capitalViewLarge.setVisibility(View.GONE);
				} else {
					capitalView.setVisibility(View.GONE);
					capitalViewLarge.setVisibility(View.VISIBLE);
				}

				loadDetailTitles();
				requestFundDetail(false);
			}

			// justLoggedIn is a static one-shot flag. Clearing it here makes showSecurityInfo run
			// once per login, and only while this screen is visible.
			if (TradeLoginJz.justLoggedIn) {
				if (!isHidden() && !this.hiddenState&&TradeManager.accountType==1) {
					TradeLoginJz.justLoggedIn = false;
					showSecurityInfo();
				}
			}

			this.pendingFirstResume = false;

			// With the open check on and no account info yet, the step sequence waits for the
			// 22036 reply, which fills loginInfo and calls advanceLoginFlow itself. Otherwise the
			// sequence advances now.
			if (TradeManager.accountType ==1) {
				if (AppConfig.needsOpenCheck()) {
					if (accountReady) {
						advanceLoginFlow();
					} else {
						requestAccountInfo();
					}
				} else {
					advanceLoginFlow();
				}
			}

			// gotoHandled is static. After one jump has been taken, later resumes no longer pick
			// up the intent's goto extras.
			if (!TradeManager.gotoHandled) {
				readIntentExtras();
			}

			gotoPendingScreen();

			//适当性管理入口判断
			if (AppConfig.isAppropriatenessEnabled()) {
				// Resumes a pending appropriateness check only when this fragment is the manager's
				// current callback, so checks started by other screens are left alone.
				if (AppropriatenessManager.getInstance().isCurrentCallback(this)) {
					if (AppropriatenessManager.getInstance().hasPendingCheck()) {
						AppropriatenessManager.getInstance().resumeCheck();
					}
				}
			}
		}
	}

	/**
	 * Advances the static post-login step sequence over TradeLoginInfoScreen.loginInfo rows. It
	 * does nothing when there is no login info and no login name, when a step is busy, or when the
	 * fragment is hidden.
	 */
	private void advanceLoginFlow() {
		if ((!TradeLoginInfoScreen.hasLoginInfo()
				&& TextUtils.isEmpty(TradeLoginInfoScreen.loginName)) ||
						this.loginFlow.isBusy() || this.hiddenState) {
			return;
		}

		// A currentStep of -1 means no sequence has started. For example, with three loginInfo
		// rows, stepCount becomes 3 and step 0 starts.
		if (TradeManager.isLoggedIn() &&LoginFlow.currentStep == -1) {
			LoginFlow.stepCount = TradeLoginInfoScreen.loginInfo.length;
			LoginFlow.currentStep= 0;
			loginFlow.start(this.getActivity(),LoginFlow.currentStep, this);
		} else {
			// Once currentStep reaches stepCount, every row has been handled and nothing more is
			// started.
			if (LoginFlow.currentStep >= LoginFlow.stepCount)
				return;

			// Column 1 of a row holds its login type and column 0 holds its account fields.
			String loginType = TradeLoginInfoScreen.loginInfo[LoginFlow.currentStep][1];
			// account fields are separated by '\002'
			String separator = String.valueOf('\002');
			// The control character is escaped for the regex. A limit of -1 keeps trailing empty
			// fields, so infos.length counts every field; three fields with the third equal to "1"
			// reach the logout branch below for type "8".
			String[] infos = TradeLoginInfoScreen.loginInfo[LoginFlow.currentStep][0]
					.split("\\" + separator, -1);
			// A type "2" row with requireLoginSecondStep keeps the same index, so the same row's
			// step starts again.
			if ((loginType.equals("2")) && (TradeLoginInfoScreen.requireLoginSecondStep)) {
				// the index is not advanced for this account
			} else {
				// A type "8" row whose third field is "1" ends the session: the user is logged
				// out, delegate data is cleared and the login screen opens instead of the next
				// step.
				if (loginType.equals("8") && infos.length > 2
						&& infos[2].trim().equals("1")) {
					TradeManager.logout();
					DelegateManager.getInstance()
							.clearData();
					TradeManager.openLogin(this.getActivity());
					return;
				}
				// skipNextStep absorbs exactly one increment and is then cleared, so that call
				// restarts the current index.
				if (LoginFlow.skipNextStep) {
					LoginFlow.skipNextStep= false;
				} else {
					LoginFlow.currentStep++;
				}
			}
			this.loginFlow.start(this.getActivity(),LoginFlow.currentStep, this);
		}
	}

	/**
	 * Unlike advanceLoginFlow, this always moves one step forward without checking stepCount. It
	 * then tries the pending jump, which may now be allowed because the flow is idle or past its
	 * end.
	 */
	private void nextLoginStep() {
		LoginFlow.currentStep++;
		this.loginFlow.start(getActivity(), LoginFlow.currentStep, this);
		gotoPendingScreen();
	}

	/**
	 * Opens the dynamic menu named by the intent once. It needs a non-empty gotoFlag and no
	 * earlier jump, and the step sequence must be past its end or idle. Clearing the fields and
	 * setting gotoHandled stops it from repeating.
	 */
	private void gotoPendingScreen() {
		if ((!TextUtils.isEmpty(gotoFlag)) && (!TradeManager.gotoHandled)
				&& ((LoginFlow.currentStep > LoginFlow.stepCount) || (!loginFlow.isBusy()))) {
			TradeManager.openDynaMenu(this.getActivity(),gotoFlag, dynaMenu);
			gotoFlag = null;
			dynaMenu = "";
			TradeManager.gotoHandled = true;
		}
	}

	/**
	 * A result code of 2 from a launched screen resumes the paused login step.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2)
			loginFlow.resume();
	}

	/**
	 * Kept separately from isHidden() because the login callback and advanceLoginFlow read this
	 * field.
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hiddenState = hidden;
	}

	/**
	 * Fills and optionally shows the normal-font fund-detail popup. With no data or no rows it
	 * prompts only when show is true, and the popup is left untouched.
	 */
	private void showFundPopwin(TradeResult data, boolean show) {
		if (data == null || data.getRowCount() == 0) {
			if (show)
				promptTrade("");
			return;
		}

		// Builds the table only once per popup instance. Each row has a title view and a value
		// view that starts as "--" until the fill loop below sets it.
		if (detailPopwin == null) {
			detailCount = detailIds.length;
			LinearLayout layoutPopup = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.fund_detail_popwin, null);
			TableLayout ll_popup = (TableLayout) layoutPopup
					.findViewById(R.id.auto_table);

			TableRow[] tableRows = new TableRow[detailCount];
			TextView[] textViews = new TextView[detailCount];
			detailValueViews = new TextView[detailCount];
			for (int ii = 0; ii < detailCount; ii++) {
				tableRows[ii] = new TableRow(getActivity());
				tableRows[ii].setGravity(Gravity.CENTER);

				textViews[ii] = new TextView(getActivity());
				textViews[ii].setTextColor(getResources().getColor(R.color.black));
				// 位置
				textViews[ii].setGravity(Gravity.LEFT);
				// 设置间距
				textViews[ii].setPadding(10, 5, 10, 5);
				tableRows[ii].addView(textViews[ii]);
				textViews[ii].setText(detailTitles[ii]);

				detailValueViews[ii] = new TextView(getActivity());
				detailValueViews[ii].setTextColor(getResources().getColor(R.color.black));
				detailValueViews[ii].setGravity(Gravity.LEFT);
				detailValueViews[ii].setPadding(70, 5, 10, 5);
				tableRows[ii].addView(detailValueViews[ii]);

				detailValueViews[ii].setText("--");

				ll_popup.addView(tableRows[ii]);
			}

			detailPopwin = new SelfPopwindow(getActivity());
			detailPopwin.setContent(layoutPopup);
			detailPopwin
					.setTitle("");
		}

		// Reads each detail field from row rowIndex. Field 1028 becomes a currency name through
		// TradeManager.getCurrencyName.
		for (int ii = 0; ii < detailCount; ii++) {
			String value = Functions.toSafeString(data.getString(rowIndex,
					detailIds[ii]));
			if (detailIds[ii].equals("1028")) {
				value = TradeManager.getCurrencyName(value);
			}
			if (detailIds[ii].equals("1064") || detailIds[ii].equals("2223")|| detailIds[ii].equals("6099")) {
				// Colouring runs on the raw value before empty text becomes "--", so
				// setProfitColor never parses "--" and empty values fall to black.
				setProfitColor(value, detailValueViews[ii]);
			}
			if (value.equals(""))
				value = "--";
			detailValueViews[ii].setText(value);
		}

		// When show is false the table is refreshed silently, so the next manual open already
		// shows current values.
		if (show) {
			detailPopwin.showAtView(rootView);
		}
	}

	/**
	 * Large-font version of showFundPopwin. It follows the same build-once and fill steps but uses
	 * 16sp text, CustomTextView value cells and a smaller left padding on the values.
	 */
	private void showFundPopwinLarge(TradeResult data, boolean show) {
		if (data == null || data.getRowCount() == 0) {
			if (show)
				promptTrade("");
			return;
		}

		if (detailPopwinLarge == null) {
			detailCount = detailIds.length;
			LinearLayout layoutPopup = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.fund_detail_popwin, null);
			TableLayout ll_popup = (TableLayout) layoutPopup
					.findViewById(R.id.auto_table);

			TableRow[] tableRows = new TableRow[detailCount];
			TextView[] textViews = new TextView[detailCount];
			detailValueViewsLarge = new CustomTextView[detailCount];
			for (int ii = 0; ii < detailCount; ii++) {
				tableRows[ii] = new TableRow(getActivity());
				tableRows[ii].setGravity(Gravity.CENTER);

				textViews[ii] = new TextView(getActivity());
				textViews[ii].setTextSize(16);
				textViews[ii].setTextColor(getResources().getColor(R.color.black));
				// 位置
				textViews[ii].setGravity(Gravity.LEFT);
				// 设置间距
				textViews[ii].setPadding(10, 5, 10, 5);
				tableRows[ii].addView(textViews[ii]);
				textViews[ii].setText(detailTitles[ii]);

				detailValueViewsLarge[ii] = new CustomTextView(getActivity());
				detailValueViewsLarge[ii].setTextSize(16);
				detailValueViewsLarge[ii].setTextColor(getResources().getColor(R.color.black));
				detailValueViewsLarge[ii].setGravity(Gravity.LEFT);
				detailValueViewsLarge[ii].setPadding(50, 5, 10, 5);
				tableRows[ii].addView(detailValueViewsLarge[ii]);

				detailValueViewsLarge[ii].setText("--");

				ll_popup.addView(tableRows[ii]);
			}

			detailPopwinLarge = new SelfPopwindow(getActivity());
			detailPopwinLarge.setContent(layoutPopup);
			detailPopwinLarge
					.setTitle("");
			detailPopwinLarge.setTextSize(16);
		}

		for (int ii = 0; ii < detailCount; ii++) {
			String value = Functions.toSafeString(data.getString(rowIndex,
					detailIds[ii]));
			if (detailIds[ii].equals("1028")) {
				value = TradeManager.getCurrencyName(value);
			}
			if (detailIds[ii].equals("1064") || detailIds[ii].equals("2223")|| detailIds[ii].equals("6099")) {
				setProfitColor(value, detailValueViewsLarge[ii]);
			}
			if (value.equals(""))
				value = "--";
			detailValueViewsLarge[ii].setText(value);
		}

		if (show) {
			detailPopwinLarge.showAtView(rootView);
		}
	}

	/**
	 * Runs when the fragment is shown again. It updates the login and account views, refreshes the
	 * parent header when logged out in trade-login-first mode, and otherwise reloads the detail
	 * titles and sends a silent fund-detail request.
	 */
	public void show() {
		super.show();
		updateLoginViews();
		updateAccountLayout();
		if (!TradeManager.isLoggedIn()){
			if(AppConfig.isTradeLoginFirst()) {
				if (getParentFragment() != null) {
					((DelegateMainFragment) getParentFragment()).refreshHeader();
				}
			}
		}else if (rootView != null&&TradeManager.accountType==1) {
			// A change in custId since the last show means a different customer, so the old
			// figures are cleared before the refresh fills them in again.
			if (!lastTradeDate.equals(TradeConstants.custId)) {
				lastTradeDate = TradeConstants.custId;
				resetPanel();
			}

			loadDetailTitles();
			requestFundDetail(false);
		}
	}

	/**
	 * Shows the account strip and the exit button for a logged-in accountType 1, and hides both
	 * otherwise. In trade-login-first mode the strip stays hidden and amounts are shown; otherwise
	 * accounts are reloaded and amounts start hidden on the current font's capital view.
	 */
	private void updateAccountLayout() {
		if (accountLayout == null) {
			return;
		}

		if (TradeManager.isLoggedIn() &&TradeManager.accountType == 1) {
			accountLayout.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			if (AppConfig.isTradeLoginFirst()){
				accountLayout.setVisibility(View.GONE);
				capitalView.setAmountHidden(false);
				capitalViewLarge.setAmountHidden(false);
			}else{
				accountLayout.reloadAccounts();
				if (mDzhTypeFace == FontSizeMode.NORMAL) {
					capitalView.setAmountHidden(true);
				} else {
					capitalViewLarge.setAmountHidden(true);
				}
			}
			// Posted because getHeight() is 0 until the layout pass has measured the strip.
			// Running after layout moves it up by its full height so it starts collapsed.
			accountLayout.post(new Runnable() {
				@Override
				public void run() {
					accountLayout.setTranslationY(-accountLayout.getHeight());
				}
			});

		} else {
			// On the logged-out path the height from the last layout is used directly before the
			// strip is hidden.
			accountLayout.setTranslationY(-accountLayout.getHeight());
			accountLayout.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Switches between the login prompt and the capital view for the current font mode. It does
	 * nothing before initViews has found loginLayout.
	 */
	private void updateLoginViews() {
		if (loginLayout == null) {
			return;
		}

		if (TradeManager.isLoggedIn() &&TradeManager.accountType == 1) {
			loginLayout.setVisibility(View.GONE);
			if (mDzhTypeFace == FontSizeMode.NORMAL) {
				capitalView.setVisibility(View.VISIBLE);
				capitalViewLarge.setVisibility(View.GONE);
			} else {
				capitalView.setVisibility(View.GONE);
				capitalViewLarge.setVisibility(View.VISIBLE);
			}
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			capitalView.setVisibility(View.GONE);
			capitalViewLarge.setVisibility(View.GONE);
			capitalView.setAmountHidden(true);
		}
	}

	/**
	 * Non-empty values are parsed with Double.parseDouble, so callers pass numeric text or an
	 * empty string. For example, "12.5" turns red, "-3" turns bule_color, and "0" or "" turn
	 * black.
	 */
	private void setProfitColor(String value, TextView textView) {
		if (!TextUtils.isEmpty(value) && (Double.parseDouble(value) > 0)) {
			textView.setTextColor(Color.RED);
		} else if (!TextUtils.isEmpty(value) && (Double.parseDouble(value) < 0)) {
			textView.setTextColor(getResources().getColor(R.color.bule_color));
		} else {
			textView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Finds every view used elsewhere. It must run before initMenus and bindListeners, which use
	 * menuRecyclerView, listLayout and the reminder views.
	 */
	private void initViews() {
		accountLayout = (AccountLayout) rootView
				.findViewById(R.id.layAccountView);

		capitalView = (CapitalView) rootView.findViewById(R.id.capitalView);
		capitalViewLarge = (CapitalViewLarge) rootView
				.findViewById(R.id.capitalViewLarge);

		menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.margin_menu_recyclerview);

		loginLayout = (LinearLayout) rootView.findViewById(R.id.layLogin);
		listLayout = (LinearLayout) rootView.findViewById(R.id.ll_listview);
		tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
		xgsgMsgView = (TextView) rootView.findViewById(R.id.xgsgMsg);
		xgsgPayView = (TextView) rootView.findViewById(R.id.xgsgPay);
		remindLayout = (LinearLayout) rootView.findViewById(R.id.remind);
		remindClose = (ImageView) rootView.findViewById(R.id.close);

		exitButton = (Button) rootView.findViewById(R.id.btnExit);

		// Runs only after both capital views are found, because it sets their visibility.
		updateLoginViews();

		rootView.findViewById(R.id.btnLogin).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						TradeManager.openLogin(getActivity(), 1);
					}
				});

		// All three widgets are set to mode 1, the same account type this screen checks before
		// showing figures.
		capitalView.setMode(1);
		capitalViewLarge.setMode(1);
		accountLayout.setMode(1);
		accountLayout
				.setDelegateMainFragment((DelegateMainFragment) getParentFragment());
	}
	/**
	 * Shows the reminder banner with the given text. The winning-query reply uses it when its tag
	 * asks for no dialog.
	 */
	public void showRemind(String value) {
		remindLayout.setVisibility(View.VISIBLE);
		xgsgPayView.setText(value);
	}

	/**
	 * Builds the common-action grid and the stacked menu lists, creates loginFlow and registers
	 * for login events. mDzhTypeFace is read first because the list adapters and resetPanel branch
	 * on it.
	 */
	private void initMenus() {
		mDzhTypeFace = AppConfig.getInstance().getFontSizeMode();
		this.inflater = LayoutInflater.from(this.getActivity());
		final String[] arrayOfString1 = getResources().getStringArray(
				R.array.MarginMenuCommon);
		this.commonMenuAdapter = new TradeMenuAdapter(this.getActivity(), arrayOfString1, 1);
		// Channel 8606 gets four grid columns with 16sp labels, and every other channel gets five.
		// changeDzhTypeFace also skips redrawing the 8606 grid.
		if (AppConfig.getChannelId() == 8606) {
			menuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
			commonMenuAdapter.setTextSize(16);
		} else {
			menuRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		}
		menuRecyclerView.setAdapter(commonMenuAdapter);
		commonMenuAdapter.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int pos, long id) {
				// Every grid action needs a logged-in accountType 1. Otherwise the login screen
				// opens, and with the open check on the click waits for accountReady.
				if(!TradeManager.isLoggedIn() ||TradeManager.accountType !=1) {
					TradeManager.openLogin(getActivity(), 1);
					return;
				}
				if(AppConfig.needsOpenCheck() && !accountReady) {
					return;
				}
				// The target is chosen by matching the tapped label against string resources. The
				// Bundle keys "type" and "mode" select the variant a screen opens in; for example,
				// a margin buy opens MarginCommonScreen2 with mode 0 and type 0.
				Bundle b = new Bundle();
				if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_Buy))) {
					b.putInt("type", 0);
					((BaseActivity) getActivity()).startActivity(
							MarginCommonScreen.class, b);
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_Sell))) {
					b.putInt("type", 1);
					((BaseActivity) getActivity()).startActivity(
							MarginCommonScreen.class, b);
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_RZBuy))) {
					b.putInt("mode", 0);
					b.putInt("type", 0);
					((BaseActivity) getActivity()).startActivity(
							MarginCommonScreen2.class, b);
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_RQSell))) {
					b.putInt("mode", 1);
					b.putInt("type", 0);
					((BaseActivity) getActivity()).startActivity(
							MarginCommonScreen2.class, b);
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_Cancel))) {
					b.putInt("type", 2);
					((BaseActivity) getActivity()).startActivity(
							MarginCommonScreen.class, b);
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_DRWT))) {
					b.putString("name_Mark",
							arrayOfString1[pos]);
					// Query mode 0 opens MarginQueryActivity with id_Mark and mark_type 1. Any
					// other mode opens MarginQuery with the same function number under "category".
					if (AppConfig.getQueryMode() == 0) {
						b.putInt("id_Mark", 12138);
						b.putInt("mark_type", 1);
						startActivity(MarginQueryActivity.class, b);
					} else {
						b.putInt("category", 12138);
						startActivity(MarginQuery.class, b);
					}
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_DRCJ))) {
					b.putString("name_Mark",
							arrayOfString1[pos]);
					if (AppConfig.getQueryMode() == 0) {
						b.putInt("id_Mark", 12142);
						b.putInt("mark_type", 1);
						startActivity(MarginQueryActivity.class, b);
					} else {
						b.putInt("category", 12142);
						startActivity(MarginQuery.class, b);
					}
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_ZJLS))) {
					b.putString("name_Mark",
							arrayOfString1[pos]);
					b.putInt("id_Mark", 12148);
					b.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, b);
				}else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_NewStockBond))) {
					// The SUPPORT_NEW_NEWSTOCK resource flag chooses between NewStockLauncher and
					// the older NewStockFragmentActivity, which gets mark_type 0x1234.
					if (getResources().getBoolean(
							R.bool.SUPPORT_NEW_NEWSTOCK)) {
						NewStockLauncher.launch(getActivity(), b);
					} else {
						b.putString("name_Mark",
								getString(R.string.MarginMenuMain_XG));
						b.putInt("mark_type", 0x1234);
						((BaseActivity) getActivity()).startActivity(
								NewStockFragmentActivity.class, b);
					}
				} else if (arrayOfString1[pos].equals(getResources().getString(
						R.string.MarginMenuCommon_TechnologyTrade))) {
					((BaseActivity) getActivity()).startActivity(
							TechnologyCommonStock.class);
				}
				}
		});

		// 数据部分
		String[] items = getResources().getStringArray(R.array.MarginMenuMainIds);
		// All four arrays share one index, one per id in MarginMenuMainIds. notifyMenuAdapters and
		// bindListeners loop over them by that index.
		menuListViews = new NoScrollListView[items.length];
		menuItemNames = new String[items.length][];
		menuAdapters = new MarginMenuMainFragmentNew.MenuListAdapter[items.length];
		itemLayoutParams = new LinearLayout.LayoutParams[items.length];
		// loginFlow exists only from here on. onResume calls loginFlow.isBusy(), so onCreateView
		// must have run first.
		loginFlow = new LoginFlow(loginCallback);
		// Registration is undone in onDestroy.
		LoginManager.getInstance(this.getActivity()).addListener(this);

		for (int i = 0; i < items.length; i++) {
			// Each id names another string-array resource, looked up by name at run time. Every
			// entry in MarginMenuMainIds must therefore match an array resource in the package.
			this.menuItemNames[i] = getResources().getStringArray(
					getResources().getIdentifier(items[i], "array",
							getActivity().getPackageName()));
			this.menuAdapters[i] = new MarginMenuMainFragmentNew.MenuListAdapter();
			this.menuAdapters[i].setItemNames(menuItemNames[i]);
			int[] arrayOfInt = new int[menuItemNames[i].length];
			for (int j = 0; j < menuItemNames[i].length; j++)
				arrayOfInt[j] = 4;
			this.menuAdapters[i].setItemFlags(arrayOfInt);
			this.menuListViews[i] = new NoScrollListView(getActivity());
			this.menuListViews[i].setAdapter(this.menuAdapters[i]);
			this.menuListViews[i].setBackgroundColor(Color.WHITE);
			this.menuListViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
			menuListViews[i].setDividerHeight((int) getResources().getDimension(R.dimen.dip1));
			menuListViews[i].setPadding((int)getResources().getDimension(R.dimen.dip15), 0, 0, 0);
			this.itemLayoutParams[i] = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Only lists after the first get a top margin, which leaves a gap between neighbouring
			// groups.
			if (i != 0) // 不是第1个，要和前面一个有间隔
				this.itemLayoutParams[i].setMargins(0,
						(int) getResources().getDimension(R.dimen.dip10),
						0, 0);
			this.listLayout.addView(this.menuListViews[i],
					this.itemLayoutParams[i]);
		}

	}

	/**
	 * Loads the popup's labels and field ids from ColumnConfig. Index 0 holds the titles and index
	 * 1 the ids.
	 */
	private void loadDetailTitles() {
		String[][] obj = ColumnConfig.getColumns("");
		detailTitles = obj[0];
		detailIds = obj[1];

		// The fallback keeps both arrays at length one, so a popup table can still be built when
		// the configuration is missing.
		if (detailTitles == null || detailIds == null) {
			detailTitles = new String[] { "" };
			detailIds = new String[] { "" };
		}
	}

	/**
	 * Attaches click handlers to the capital views, the reminder views, the menu lists, the exit
	 * button and the account strip. It must run after initViews and initMenus have created these
	 * views.
	 */
	private void bindListeners() {
		capitalView
				.setCapitalViewClickListener(new CapitalView.CapitalViewClickListener() {
					@Override
					public void onClick(int id) {
						if (id == R.id.imgYzzz) {
							((BaseActivity) getActivity())
									.startActivity(TransferMenuNew.class); // 银转证
						} else if (id == R.id.tvDetail) { // 查看资产详情
							requestFundDetail(true);
						}

					}
				});

		capitalViewLarge
				.setCapitalViewClickListener(new CapitalViewLarge.CapitalLargeClickListener() {
					@Override
					public void onClick(int id) {
						if(AppConfig.needsOpenCheck() && !accountReady) {
							return;
						}

						if (id == R.id.imgYzzz) {
							((BaseActivity) getActivity())
									.startActivity(TransferMenuNew.class); // 银转证
						} else if (id == R.id.tv_Zjxq) { // 查看资产详情
							requestFundDetail(true);
						}
					}
				});

		// One listener serves the close icon and both reminder texts; it dispatches on the tapped
		// view's id.
		RemindClickListener l = new RemindClickListener();
		remindClose.setOnClickListener(l);
		// One listener serves every menu list because it dispatches by the tapped row's label, not
		// by list or position.
		MarginMenuMainFragmentNew.MenuItemClickListener itemClickListener = new MarginMenuMainFragmentNew.MenuItemClickListener();
		for (int i = 0; i < menuListViews.length; i++) {
			this.menuListViews[i].setOnItemClickListener(itemClickListener);
		}
		xgsgMsgView.setOnClickListener(l);
		xgsgPayView.setOnClickListener(l);

		// logout
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(AppConfig.needsOpenCheck() && !accountReady) {
					return;
				}
				confirmLogout();
			}
		});

		// Collapsing the account strip hides amounts on the normal-font capital view, and
		// expanding shows them, once accountReady allows it.
		accountLayout
				.setSwitchListener(new AccountLayout.SwitchListener() {

					@Override
					public void onAccountSwitch(boolean collapse) {
						if(AppConfig.needsOpenCheck() && !accountReady) {
							return;
						}
						capitalView.setAmountHidden(collapse);
					}
				});

	}

	/**
	 * Asks before logging out, with a different message on channel 8686. Confirming clears
	 * accountReady, resets the panel, logs out, clears delegate data and moves the views to the
	 * logged-out state; cancelling does nothing.
	 */
	public void confirmLogout() {
		BaseDialog logoutDialog = new BaseDialog();
		logoutDialog.setTitle("");
		if (AppConfig.getChannelId() == 8686)
			logoutDialog.setContentText("您确定要退出账户吗？");
		else
			logoutDialog.setContentText("你确定退出？");
		logoutDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
			public void onListener() {
				accountReady = false;
				resetPanel();
				TradeManager.logout();
				DelegateManager.getInstance().clearData();
				hasLoginOut();
			}
		});
		logoutDialog.setLeftButton(getString(R.string.cancel),
				null);
		logoutDialog.showInActivity(this.getActivity());
	}

	/**
	 * Sends function 12132 for a logged-in accountType 1 and does nothing otherwise. showPanel
	 * travels in the request tag, and handleResponse and the error handlers read it to decide
	 * whether the popup opens.
	 */
	public void requestFundDetail(boolean showPanel) {
		if(!TradeManager.isLoggedIn() ||TradeManager.accountType !=1) {
			return;
		} else {
			TradeResult dataResult = TradeManager.createRequest(
					String.valueOf("12132"))
					.put("1028", "0")
					.put("1234", "1");
			TradePacket[] arrayOfTradePacket = new TradePacket[1];
			arrayOfTradePacket[0] = new TradePacket(
					dataResult.toBytes());

			this.fundDetailRequest = new TradeRequest2(arrayOfTradePacket);
			this.fundDetailRequest.setTag(
					Boolean.valueOf(showPanel));
			// Registering the request routes its reply, exception or timeout back to this
			// fragment's handlers.
			registRequestListener(this.fundDetailRequest);
			sendRequest(this.fundDetailRequest, true);
		}
	}

	// 新股列表
	public void requestNewStockList() {
		// Requests the new-stock list (function 12938) for any logged-in account type. The reply
		// sets hasNewStock and, depending on channel, may start the winning query or a reminder
		// dialog.
		if (!TradeManager.isLoggedIn()) {
			return;
		}

		TradeResult date = TradeManager.createRequest(
				String.valueOf("12938")).put("1206", 0)
				.put("1022", "")
				.put("1023", "")
				.put("1277", 20)
				.put("1026", "")
				.put("2315", "4")
				.put("1972", "");

		TradePacket[] arrayOfTradePacket = new TradePacket[1];

		arrayOfTradePacket[0] = new TradePacket(
				date.toBytes());

		newStockListRequest = new TradeRequest2(
				arrayOfTradePacket);
		registRequestListener(newStockListRequest);

		sendRequest(newStockListRequest, true);

	}

	/**
	 * Fetches the bond configuration URL over HTTP. The JSON reply sets hasConvertibleBond and
	 * redraws the list badges.
	 */
	private void requestNotice() {
		this.noticeRequest = new HttpRequest();
		this.noticeRequest.setUrl(AppConfig.getBondConfigUrl());
		this.noticeRequest.setResponseListener(this);
		sendRequest(this.noticeRequest);
	}

	// 新股中签查询
	public void requestNewStockWinning(boolean showPanel) {
		// Queries function 12522 with both date fields set to TradeManager.getDate(0). The tag
		// decides whether a win is shown as a dialog (true) or as the reminder banner (false).
		if (!TradeManager.isLoggedIn()) {
			return;
		}

		TradeResult result = TradeManager.createRequest(
				String.valueOf("12522")).put("1206", 0)
				.put("1277", 20)
				.put("1022", TradeManager.getDate(0))
				.put("1023", TradeManager.getDate(0));

		TradePacket[] arrayOfTradePacket = new TradePacket[1];

		arrayOfTradePacket[0] = new TradePacket(
				result.toBytes());

		newStockWinRequest = new TradeRequest2(
				arrayOfTradePacket);
		registRequestListener(newStockWinRequest);
		newStockWinRequest.setTag(
				Boolean.valueOf(showPanel));
		sendRequest(newStockWinRequest, true);

	}
	//查询用户新股新债额度
	public void requestNewStockQuota(){
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		// accountType 1 uses function 18418 with field 1552 set to "1". Any other type uses 18416,
		// and only type 0 also sets 1552 to "0", so type 2 sends 18416 without that field.
		TradeResult dataResult = TradeManager.createRequest(TradeManager.accountType==1?"18418":"18416");
		if (TradeManager.accountType==0) {
			dataResult.put("1552", "0");
		} else if (TradeManager.accountType ==1) {
				dataResult.put("1552", "1");
		}
		TradePacket[] arrayOfTradePacket = new TradePacket[1];

		arrayOfTradePacket[0] = new TradePacket(
				dataResult.toBytes());

		this.newStockQuotaRequest = new TradeRequest2(
				arrayOfTradePacket);
		registRequestListener(this.newStockQuotaRequest);
		sendRequest(this.newStockQuotaRequest, false);
	}
	/**
	 * Sends function 12282 without checking login. The reply is stored in AppropriatenessMenu's
	 * static risk fields and shown in a prompt.
	 */
	public void requestRiskAbility() {
		TradeResult dataResult = TradeManager.createRequest("12282")
				.put("1671", "1");
		TradePacket[] arrayOfTradePacket = new TradePacket[1];
		arrayOfTradePacket[0] = new TradePacket(
				dataResult.toBytes());
		this.riskAbilityRequest = new TradeRequest2(
				arrayOfTradePacket);
		registRequestListener(this.riskAbilityRequest);
		sendRequest(this.riskAbilityRequest, true);
	}

	/**
	 * Adapter for one menu list whose items are label strings. setItemNames must be called before
	 * it is attached, because getCount and getView read itemNames directly.
	 */
	class MenuListAdapter extends BaseAdapter {
		private int[] itemFlags;
		private String[] itemNames;


		public void setItemNames(String[] paramArrayOfString) {
			this.itemNames = paramArrayOfString;
		}
		public void setItemFlags(int[] paramArrayOfInt) {
			this.itemFlags = paramArrayOfInt;
		}
		public int getCount() {
			return this.itemNames.length;
		}
		public Object getItem(int position) {
			return this.itemNames[position];
		}
		public View getView(int position, View paramView, ViewGroup paramViewGroup) {
			MarginMenuMainFragmentNew.ItemViewHolder viewHolder;
			// A recycled row keeps its holder in the view tag, so the four child views are looked
			// up only when a row is first inflated.
			if (paramView == null) {
				paramView = MarginMenuMainFragmentNew.this.inflater.inflate(R.layout.margin_main_listitem_layout_test, null);

				viewHolder = new MarginMenuMainFragmentNew.ItemViewHolder();
				viewHolder.titleView = (TextView) paramView.findViewById(R.id.tv);
				viewHolder.valueView = (TextView) paramView.findViewById(R.id.tv1);
				viewHolder.explainView = (TextView) paramView.findViewById(R.id.tvExplain);

				viewHolder.largeView = (TextView) paramView.findViewById(R.id.tv_large);
				paramView.setTag(viewHolder);
			} else {
				viewHolder = (MarginMenuMainFragmentNew.ItemViewHolder) paramView.getTag();
			}

			// In large mode only largeView carries the label. In normal mode titleView carries it
			// and explainView shows TradeManager's description, hidden when that text is empty.
			if (MarginMenuMainFragmentNew.this.mDzhTypeFace == FontSizeMode.LARGE) {
				viewHolder.titleView.setVisibility(View.GONE);
				viewHolder.explainView.setVisibility(View.GONE);

				viewHolder.largeView.setVisibility(View.VISIBLE);
				viewHolder.largeView.setText(this.itemNames[position]);
			} else {
				viewHolder.titleView.setVisibility(View.VISIBLE);
				viewHolder.explainView.setVisibility(View.VISIBLE);
				viewHolder.largeView.setVisibility(View.GONE);

				viewHolder.titleView.setText(this.itemNames[position]);
				String explain = TradeManager.getDescription(getActivity(),itemNames[position]);
				if (TextUtils.isEmpty(explain)) {
					viewHolder.explainView.setVisibility(View.GONE);
				} else {
					viewHolder.explainView.setVisibility(View.VISIBLE);
					viewHolder.explainView.setText(explain);
				}
			}



			// The new-stock entry shows the combined message only when both flags are set and
			// shouldShowHint(…, 0) agrees. If both flags are set but the hint is off, the
			// hasNewStock branch wins; a bond alone needs the hint, and no flag hides the badge.
			if(itemNames[position].equals(getResources().getString(
					R.string.NewStockMenu_XGSG)) ||
					itemNames[position].equals(getResources().getString(
							R.string.MarginMenuMain_XGSG))){
				if (hasNewStock && hasConvertibleBond && TradeManager.shouldShowHint(
						getActivity(), 0)) {
					viewHolder.valueView.setVisibility(View.VISIBLE);
					viewHolder.valueView.setText("今日有新股新债");
				} else if (hasNewStock) {
					viewHolder.valueView.setVisibility(View.VISIBLE);
					viewHolder.valueView.setText("");
				} else if (hasConvertibleBond && TradeManager.shouldShowHint(
						getActivity(), 0)) {
					viewHolder.valueView.setVisibility(View.VISIBLE);
					viewHolder.valueView.setText("");
				} else {
					viewHolder.valueView.setVisibility(View.GONE);
				}
			} else if (itemNames[position]
					.equals(getResources().getString(
							R.string.ConvertibleBondMenu_KZZSG))
					|| itemNames[position].equals(getResources()
					.getString(R.string.TradeMenu_ConvertibleBond))) {

				// The convertible-bond entries show their badge whenever hasConvertibleBond is
				// set, without the hint check.
				if (hasConvertibleBond) {
					viewHolder.valueView.setVisibility(View.VISIBLE);
					viewHolder.valueView.setText("今日有可转债");
				} else {
					viewHolder.valueView.setVisibility(View.GONE);
				}

			} else if (itemNames[position]
					.equals(getResources().getString(
							R.string.TradeMenu_ThreeTrade))
					&& AppConfig.supportsThreeTradeNewStock() ){
				// The three-trade badge applies only when AppConfig.supportsThreeTradeNewStock()
				// is on. Otherwise the row falls through to the final branch and its badge is
				// hidden.
				if (hasThreeTradeStock) {
					viewHolder.valueView.setVisibility(View.VISIBLE);
					viewHolder.valueView.setText("");
				} else {
					viewHolder.valueView.setVisibility(View.GONE);
				}

			} else {
				viewHolder.valueView.setVisibility(View.GONE);
			}
			return paramView;
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}
	}

	/**
	 * Holds one row's child views so getView can skip findViewById on recycled rows.
	 */
	class ItemViewHolder {
		TextView titleView;
		TextView valueView;
		TextView explainView;
		TextView largeView;
	}

	/**
	 * Opens the screen that matches a menu row's label. It has the same login and accountReady
	 * guards as the grid.
	 */
	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		MenuItemClickListener() {
		}

		public void onItemClick(AdapterView<?> paramAdapterView,
								View paramView, int paramInt, long paramLong) {
			if(!TradeManager.isLoggedIn() ||TradeManager.accountType !=1) {
				TradeManager.openLogin(getActivity(), 1);
				return;
			}
			if(AppConfig.needsOpenCheck() && !accountReady) {
				return;
			}

			// The label is read from the view that getView fills for the current font mode. In
			// large mode tv is hidden and not updated, so it would not hold the tapped label.
			String str = (mDzhTypeFace == FontSizeMode.NORMAL ? (TextView) paramView
					.findViewById(R.id.tv)
					: (TextView) paramView.findViewById(R.id.tv_large))
					.getText().toString();
			Bundle b = new Bundle();
			if (str
					.equals(getString(R.string.MarginMenuMain_XGSG))) {
				if (getResources().getBoolean(
						R.bool.SUPPORT_NEW_NEWSTOCK)) {
					NewStockLauncher.launch(getActivity(), b);
				} else {
					b.putString("name_Mark",
							getString(R.string.MarginMenuMain_XG));
					b.putInt("mark_type", 0x1234);
					((BaseActivity) getActivity()).startActivity(
							NewStockFragmentActivity.class, b);
				}
			} else if (str.equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {
				b.putString("name_Mark",str);
				b.putInt("mark_type", 0x1235);
				((BaseActivity) getActivity()).startActivity(
						NewStockFragmentActivity.class, b);
			} else if (str.equals(getString(R.string.TradeMenu_ConvertibleBond))) {
				b.putString("name_Mark",str);
				b.putInt("mark_type", 0x1235);
				((BaseActivity) getActivity()).startActivity(
						NewStockFragmentActivity.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_ZJGF))) {
				b.putInt("type", 3);
				((BaseActivity) getActivity())
						.startActivity(MarginCommonScreen.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_ZHCX))) {
				b.putInt("type", 4);
				((BaseActivity) getActivity())
						.startActivity(MarginCommonScreen.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_ZCFZCX))) {
				((BaseActivity) getActivity())
						.startActivity(MarginCaptialDebtQuiry.class);
			} else if (str.equals(getString(R.string.MarginMenuMain_XJHK))
					|| str.equals(getString(R.string.MarginMenuMain_HK))) {
				b.putInt("mode", 2);
				b.putInt("type", 0);
				((BaseActivity) getActivity()).startActivity(
						MarginCommonScreen2.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_MQHK))) {
				b.putInt("mode", 2);
				b.putInt("type", 1);
				((BaseActivity) getActivity()).startActivity(
						MarginCommonScreen2.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_XQHH))
					|| str.equals(getString(R.string.MarginMenuMain_HQ))) {
				b.putInt("mode", 3);
				b.putInt("type", 0);
				((BaseActivity) getActivity()).startActivity(
						MarginCommonScreen2.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_MQHQ))) {
				b.putInt("mode", 3);
				b.putInt("type", 1);
				((BaseActivity) getActivity()).startActivity(
						MarginCommonScreen2.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_DBPHZ))) {
				// MarColVerify.verified is static. Once set, the collateral screen opens directly
				// without the verification step.
				if (MarColVerify.verified) {
					startActivity(MarginColScreen.class);
				} else {
					startActivity(MarColVerify.class);
				}
			} else if (str.equals(getString(R.string.MarginMenuMain_SXBG))) {
				// On channel 8660 with appropriateness on, a fresh check starts and the result
				// arrives in onCheckPassed. That method routes oldNu "24" and "9" to the same
				// screens these else branches open directly.
				if (AppConfig.isAppropriatenessEnabled() && (AppConfig.getChannelId()==8660)) {
					AppropriatenessManager.getInstance().reset();
					AppropriatenessManager.getInstance().startCheck(getActivity(),
							MarginMenuMainFragmentNew.this,
							null, null, null, "24", "16", "0");
				}else {
					((BaseActivity) getActivity())
							.startActivity(MarginCreditChangeMain.class);
				}
			} else if (str.equals(getString(R.string.MarginMenuMain_HYZQ))) {
				if (AppConfig.isAppropriatenessEnabled() && (AppConfig.getChannelId()==8660)) {
					AppropriatenessManager.getInstance().reset();
					AppropriatenessManager.getInstance().startCheck(getActivity(),
							MarginMenuMainFragmentNew.this,
							null, null, null, "9", "7", "0");
				}else {
					if(AppConfig.getChannelId()==8660){
						((BaseActivity) getActivity()).startActivity(MarginContractExtensionRuleScreen.class);
					}else {
						((BaseActivity) getActivity()).startActivity(MarginContractExtensionMain.class, b);
					}
				}
			} else if (str.equals(getString(R.string.TradeMenu_TechnologyTrade))) {
				((BaseActivity) getActivity()).startActivity(
						TechnologyCommonStock.class);
			} else if (str.equals(getString(R.string.TradeMenu_TechnologyOpen))) {
				// Channel 8657 shows a message and does not open the authority screen.
				if (AppConfig.getChannelId() == 8657) {
					MarginMenuMainFragmentNew.this.showMsg("尊敬的用户，您可前往网厅开通科创板");
					return;
				}

				startActivity(TechnologyAuthorityActivity.class, b);
			} else if (str.equals(getString(R.string
					.TradeMenu_ChuangBoard))) {
				((BaseActivity) getContext()).startActivity(
						ChuangPanhouCommonStock.class);
			} else if (str.equals(getString(R.string
					.TradeMenu_VoteShareholderMeeting))) {
				if (AppConfig.isVoteMenuEnabled())
					startActivity(VoteMenu.class);
				else
				startActivity(VoteListMenu.class);
			} else if (str.equals(getString(R.string.MarginMenuMain_XGJYMM))) {
				b.putInt("type", 0);
				startActivity(AccountPass.class, b);
			} else if (str.equals(getString(R.string.MarginMenuMain_XGZJMM))) {
				b.putInt("type", 1);
				startActivity(AccountPass.class, b);
			} else if (str
					.equals(getString(R.string.TradeMenu_NewRobot))) {
				// The presenter is created on first use with this fragment as both its context and
				// its RobotView. It receives every reply from the tail of handleResponse and
				// reports through onRobotEvent.
				if (MarginMenuMainFragmentNew.this.newStockSubPresenter == null) {
					MarginMenuMainFragmentNew.this.newStockSubPresenter = new NewRobotChecker(
							MarginMenuMainFragmentNew.this,
							MarginMenuMainFragmentNew.this);
				}
				MarginMenuMainFragmentNew.this.newStockSubPresenter.start();
			} else if (str.equals(getString(R.string.TradeStockMoreMenu_Transfer))) {
				((BaseActivity) getActivity())
						.startActivity(TransferMenuNew.class);
			} else if (str.equals(getString(R.string.MarginMenuMain_SETTINGS))) {
				b.putInt("type", 2);
				((BaseActivity) getContext()).startActivity(
						TradeChecklistMenu.class, b);
			} else if (str.equals(getString(R.string
					.TradeMenu_Warrant))) {
				startActivity(Warrant.class);
			} else if (str.equals(getString(R.string.Trade_Common))) {
				((DelegateMainFragment) getParentFragment()).switchEntrustMode(0);
			} else if (str.equals(getString(R.string
					.TradeMenu_Appropriateness))) {
				((BaseActivity) getContext()).startActivity(AppropriatenessMenu.class);
			} else if (str.equals(getString(R.string
					.TradeAppropriatenessMenu_FXXXCX))) {
				// With appropriateness on, the risk query has its own screen. Otherwise function
				// 12282 is sent and the result is shown as a prompt from handleResponse.
				if (AppConfig.isAppropriatenessEnabled()) {
					startActivity(RiskAbilityQuery.class);
				}else {
					MarginMenuMainFragmentNew.this.requestRiskAbility();
				}
			} else if(str.equals(getResources().getString(
					R.string.MarginMenuMain_ZXRZRQ))) {
				((BaseActivity)getContext()).startActivity(MarginSpecialMenu.class);
			} else if(str.equals(getString(R.string.MarginMenuMain_GHRQLX))) {
				((BaseActivity)getContext()).startActivity(PayMarginInterest.class);
			} else if(str.equals(getString(R.string.MarginMenuMain_ZJHLXFY))) {
				((BaseActivity)getActivity()).startActivity(MarginAlsoInterest.class, b);
			} else if(str.equals(getString(
					R.string.TradeStockMoreMenu_SecuritySetting))) {
				if(AppConfig.getChannelId() ==8654
						|| AppConfig.getChannelId()  == 8628) {
					startActivity(Security.class);
				}else {
					startActivity(EarmarkedEitor.class);
				}
			} else if(str.equals(getString(R.string.MarginMenuMain_HKHQ))){
				b.putString("name_Mark",str);
				startActivity(MarginHKHQMenu.class, b);
			}
		}
	}

	/**
	 * Handles taps on the reminder area. It has the same login and accountReady guards as the menu
	 * lists, then dispatches on the view id.
	 */
	class RemindClickListener implements
			View.OnClickListener {
		RemindClickListener() {
		}

		public void onClick(View paramView) {
			if(!TradeManager.isLoggedIn() ||TradeManager.accountType !=1) {
				TradeManager.openLogin(getActivity(), 1);
				return;
			}
			if(AppConfig.needsOpenCheck() && !accountReady) {
				return;
			}

			Bundle b = new Bundle();
			int id = paramView.getId();
			if ((id == R.id.btn_yzzz2) || (id == R.id.btn_yzzz)) {
				((BaseActivity) getActivity())
						.startActivity(TransferMenuNew.class);
				return;
			}

			// The new-stock page is set to its first tab before the screen opens.
			if (id == R.id.xgsgMsg) {
				com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentMain.setDefaultPage(0);
				b.putString("name_Mark", getResources()
						.getString(R.string.MarginMenuMain_XG));
				b.putInt("mark_type", 0x1234);
				((BaseActivity) getActivity()).startActivity(
						NewStockFragmentActivity.class, b);
			} else if (id == R.id.xgsgPay) {
				b.putInt("id_Mark", 12522);// 新股中签查询
				b.putInt("mark_type", 1);
				b.putString("name_Mark",
						getResources().getString(R.string.NewStockMenu_ZQCX));
				startActivity(NewStockFragmentActivity.class, b);
			} else if (id == R.id.close) {
				// Closing the banner hides it and saves "0" through TradeManager.saveFlag, keyed
				// by account type and custId.
				remindLayout.setVisibility(View.GONE);
				TradeManager.saveFlag(
						TradeManager.accountType + "",
						TradeConstants.custId, "0");
			}
		}

	}

	/**
	 * Sends function 22036. Its reply rebuilds TradeLoginInfoScreen.loginInfo and
	 * LoginFlow.extraFlags before the step sequence advances. The listener is set directly on the
	 * request.
	 */
	private void requestAccountInfo() {
		TradeResult dataResult = TradeManager.createRequest("22036")
				.put("1026", 0);
		TradePacket[] arrayOfTradePacket = new TradePacket[1];
		arrayOfTradePacket[0] = new TradePacket(
				dataResult.toBytes());
		this.accountRequest = new TradeRequest2(
				arrayOfTradePacket);
		this.accountRequest.setResponseListener(this);
		sendRequest(this.accountRequest);
	}

	/**
	 * Routes each reply by comparing the request with the stored request fields. A null response
	 * is ignored, and any reply also reaches the new-robot presenter at the end.
	 */
	public void handleResponse(Request baseRequest, Response response) {
		super.handleResponse(baseRequest, response);
		if (response == null) {
			return;
		}

		if ((baseRequest == this.fundDetailRequest)) {
			TradePacket localTradePacket = ((PacketResponse2) response).getPacket();
			// A packet that fails checkResponse is dropped, so fundData, the panel and
			// accountReady keep their previous values.
			if (TradePacket.checkResponse(localTradePacket, getActivity())) {
				TradeResult tradeResult = TradeResult.parse(localTradePacket
						.getPayload());
				if (!tradeResult.isSuccess()) {
					Toast localToast = Toast.makeText(getActivity(),
							tradeResult.getMessage(), Toast.LENGTH_SHORT);
					localToast.setGravity(Gravity.CENTER, 0, 0);
					localToast.show();
					return;
				}
				int count = tradeResult.getRowCount();

				if (count > 0) {
					// Picks the first row whose field 1415 is "1", else row 0. For example, with
					// rows "0", "1", "1" the index becomes 1.
					int index = 0;
					for (int i = 0; i < count; i++) {
						String zdbj = tradeResult.getString(i, "1415");
						if (zdbj != null && zdbj.equals("1")) {
							index = i;
							break;
						}
					}
					if (mDzhTypeFace == FontSizeMode.NORMAL) {
						capitalView.setData(tradeResult, index);
					} else {
						capitalViewLarge.setData(tradeResult, index);
					}

					// Replaced only when rows exist, so an empty reply leaves the previous figures
					// in fundData for the popup.
					this.fundData = tradeResult;
					rowIndex = index;
				}

				// The Boolean tag from requestFundDetail decides between opening the popup and
				// refreshing it silently.
				boolean needPopup = ((Boolean) baseRequest.getTag())
						.booleanValue();
				if (this.mDzhTypeFace == FontSizeMode.NORMAL) {
					showFundPopwin(this.fundData, needPopup);
				} else {
					showFundPopwinLarge(this.fundData, needPopup);
				}
				// Only silent refreshes trigger the follow-up requests, so each such refresh also
				// sends requestNewStockList and requestNotice.
				if (!needPopup) {
					// a background refresh also loads the new stock list and the bond notice
					requestNewStockList();
					requestNotice();
				}

			}
		} else if (baseRequest == noticeRequest) {
			// The body is decoded with the platform charset and parsed as a JSON object whose
			// "data" object holds the array.
			BinaryResponse noticeResponse = (BinaryResponse) response;

			try {
				String noticeJson = new String(noticeResponse.getData());
				JSONObject dataObject = new JSONObject(noticeJson)
						.optJSONObject("data");
				JSONArray data = dataObject == null ? null : dataObject.optJSONArray("");
				// A non-empty array sets the flag and redraws the badges. A missing or empty array
				// clears the flag without a redraw, so badges change on the next redraw. A
				// JSONException is logged and the flag is left unchanged.
				if (data != null && data.length() > 0) {
					hasConvertibleBond = true;

					notifyMenuAdapters();
				} else {
					hasConvertibleBond = false;
				}
			} catch (JSONException e) {
				Functions.printException(e);
			}

		} else if (baseRequest == newStockListRequest) {
			// The winning query is chosen by channel before the list is parsed. Channel 8621
			// decides after parsing, below.
			if (AppConfig.getChannelId() == 8621) {
				// checked after the list is parsed
			} else if(AppConfig.getChannelId() ==  8635){
				// Channel 8635 queries wins once per customer: TradeManager.lastDate stores the
				// last custId handled, and the query runs only when it differs.
				String currentTime = Functions.toSafeString(TradeManager.lastDate);
				if (!currentTime.equals(TradeConstants.custId)) {
					TradeManager.lastDate = TradeConstants.custId;
					requestNewStockWinning(true);
				}
			} else {
				// Other channels query wins with a dialog whenever the stored status flag for this
				// account type and custId is 1.
				if (TradeManager.getStatusFlag(TradeManager.accountType +"",
						TradeConstants.custId) == 1) {
					requestNewStockWinning(true);
				}
			}

			TradePacket localTradePacket = ((PacketResponse2) response).getPacket();
			if (TradePacket.checkResponse(localTradePacket, getActivity())) {
				TradeResult localTradeResult = TradeResult.parse(localTradePacket.getPayload());
				if (!localTradeResult.isSuccess())
					return;
				int count = localTradeResult.getRowCount();
				// Channel 8621 with no rows may still query wins or quota when the status flag is
				// 1. It then returns before the hasNewStock update, so the flag keeps its previous
				// value.
				if (AppConfig.getChannelId() == 8621) {
					if (count == 0) {
						if (TradeManager.getStatusFlag(TradeManager.accountType +"",
								TradeConstants.custId) == 1) {
							if (getActivity().getResources().getBoolean(
									R.bool.SUPPORT_NEW_NEWSTOCK)) {
								requestNewStockQuota();
							} else {
								requestNewStockWinning(false);
							}
						}
						return;
					} else {
						// When getStatus(…, "0") is 1, today's rows become a reminder dialog;
						// otherwise only the flag-driven wins or quota query runs.
						if (TradeManager.getStatus(TradeManager.accountType +"",
								TradeConstants.custId, "0") == 1) {
							String[][] obj = ColumnConfig.getColumns("");
							String[] strArrayTitle = obj[0];
							String[] strArrayId = obj[1];
							String[] dialogTitle2 = { "" };
							List<String> listNeedToDisplay = new ArrayList<String>();
							for (int i = 0; i < count; i++) {
								// At most three configured columns per row. For example, five ids
								// give three columns and two ids give two.
								int size = 3;
								if (strArrayId.length < 3) {
									size = strArrayId.length;
								}
								dialogTitle2 = new String[size];
								String dialogValue = "";
								for (int j = 0; j < size; j++) {
									dialogTitle2[j] = strArrayTitle[j];

									String value = localTradeResult.getString(i,
											strArrayId[j]);
									if (value == null) {
										value = "";
									}
									if (strArrayId[j].equals("1026")) {
										value = TradeManager.formatValue("1026", value);
									} else if (strArrayId[j].equals("1028")) {
										value = TradeManager.getCurrencyName(value);
									} else if (strArrayId[j].equals("1214")) {
										value = TradeManager.formatValue("1214", value);
									} else if (strArrayId[j].equals("1193")) {
										value = TradeManager.formatValue("1193", value);
									} else if (strArrayId[j].equals("1021")) {
										value = TradeManager.getMarketName(value);
									}
									// Each value follows its formatting by id (1026, 1214, 1193
									// through formatValue, 1028 as a currency name, 1021 as a
									// market name). Four spaces then separate it from the next
									// value.
									value = value + "    ";
									dialogValue = dialogValue + value;
								}
								listNeedToDisplay.add(dialogValue);
							}
							StringBuffer dialogTitle = new StringBuffer();

							// The header comes from the last row's column titles. Every row uses
							// the same titles, so this is the same for any row.
							for (int i = 0; i < dialogTitle2.length; i++) {
								dialogTitle
										.append(dialogTitle2[i] + "  ");
							}
							dialogTitle.append("\n");
							for (String s : listNeedToDisplay) {
								dialogTitle.append(s + "\n");
							}
							dialogTitle.append("");

							this.dialog = new BaseDialog();
							this.dialog.setTitle("今日新股信息提醒");
							this.dialog.setContentText(dialogTitle.toString());
							// Both buttons run the flag-driven quota or winning query and call
							// updateFlag(…, "0", "0"). Only the right button also opens the
							// new-stock launcher.
							this.dialog.setRightButton("",
									new BaseDialog.DialogListener() {
										public void onListener() {
											if (TradeManager.getStatusFlag(TradeManager.accountType+"",
													TradeConstants.custId) == 1) {
												if (getActivity()
														.getResources()
														.getBoolean(
																R.bool.SUPPORT_NEW_NEWSTOCK)) {
													requestNewStockQuota();
												} else {
													requestNewStockWinning(false);
												}
											}
											NewStockLauncher.launch(getActivity(),
													null);
											TradeManager.updateFlag(
													TradeManager.accountType+"",
													TradeConstants.custId, "0", "0");
										}
									});
							this.dialog.setLeftButton("",
									new BaseDialog.DialogListener() {
										public void onListener() {
											if (TradeManager.getStatusFlag(TradeManager.accountType+"",
													TradeConstants.custId) == 1) {
												if (getActivity()
														.getResources()
														.getBoolean(
																R.bool.SUPPORT_NEW_NEWSTOCK)) {
													requestNewStockQuota();
												} else {
													requestNewStockWinning(false);
												}
											}
											TradeManager.updateFlag(
													TradeManager.accountType+"",
													TradeConstants.custId, "0", "0");
										}
									});
							// Not cancelable, so the dialog closes only through one of its two
							// buttons and their flag updates always run.
							this.dialog.setCancelable(false);
							this.dialog.showInActivity(getActivity());
						} else {
							if (TradeManager.getStatusFlag(TradeManager.accountType +"",
									TradeConstants.custId) == 1) {
								if (getActivity().getResources().getBoolean(
										R.bool.SUPPORT_NEW_NEWSTOCK)) {
									requestNewStockQuota();
								} else {
									requestNewStockWinning(false);
								}
							}
						}
					}
				}

				// The flag only changes for replies that reach this point; the channel 8621 empty
				// case returned above.
				if (count > 0) {
					hasNewStock = true;

					notifyMenuAdapters();
				} else {
					hasNewStock = false;
				}
			}
		} else if (baseRequest == newStockWinRequest) {
			// Builds two texts from the winning rows, a detailed one for a dialog and a short one
			// for the banner, each with code, name and quantity.
			TradePacket localTradePacket = ((PacketResponse2) response).getPacket();
			if (TradePacket.checkResponse(localTradePacket, getActivity())) {
				TradeResult localTradeResult = TradeResult.parse(localTradePacket.getPayload());
				if (!localTradeResult.isSuccess())
					return;
				int count = localTradeResult.getRowCount();
				if (count > 0) {
					String strWinStockInfo1 = "恭喜！您本次新股申购已中签,中签情况如下：\n";
					String strWinStockInfo2 = "恭喜您中签啦！";

					for (int i = 0; i < count; i++) {

						String stockName = Functions.toSafeString(localTradeResult.getString(i,"1036"));
						String stockCode = Functions.toSafeString(localTradeResult.getString(i,"1037"));
						String num = Functions.toSafeString(localTradeResult.getString(i,"1219"));
						// Quantity comes from field 1219 and falls back to field 1047 when that is
						// empty.
						if (TextUtils.isEmpty(num)) {
							num = Functions.toSafeString(localTradeResult.getString(i,"1047"));
						}

						strWinStockInfo2 = strWinStockInfo2 + stockCode + " ("
								+ stockName + " )" + num + "";
						strWinStockInfo1 = strWinStockInfo1 + stockCode + " ("
								+ stockName + "" + num + "";
					}
					strWinStockInfo2 = strWinStockInfo2 + "";

					// Channel 8635 shows the dialog whenever rows exist. Other channels act only
					// when the status flag is 1: a true tag opens the dialog and saves "0", and a
					// false tag shows the banner instead.
					if (AppConfig.getChannelId() == 8635) {
						BaseDialog winDialog = new BaseDialog();
						winDialog.setTitle("");
						winDialog.setContentText(strWinStockInfo1);
						winDialog.setRightButton("恩，我知道了", null);
						winDialog.setCancelable(false);
						winDialog.showInActivity(getActivity());
					} else {
						if (TradeManager.getStatusFlag(TradeManager.accountType +"",
								TradeConstants.custId) == 1) {
							if (((Boolean) newStockWinRequest.getTag()).booleanValue()) {

								BaseDialog winDialog = new BaseDialog();
								winDialog.setTitle("");
								winDialog.setContentText(strWinStockInfo1);
								winDialog.setRightButton("恩，我知道了", null);
								winDialog.setCancelable(false);
								winDialog.showInActivity(getActivity());
								TradeManager.saveFlag(
										TradeManager.accountType+"",TradeConstants.custId, "0");

							} else {
								showRemind(strWinStockInfo2);
							}
						}
					}

				}
			}
		} else if (baseRequest == newStockQuotaRequest) {
			// Turns the quota reply into a reminder that lists only rows with a positive win
			// count, with each amount coloured red.
			TradePacket localTradePacket = ((PacketResponse2) response).getPacket();
			TradeResult tradeResult = TradeResult.parse(localTradePacket.getPayload());
			if (tradeResult.isSuccess()) {
				int count = tradeResult.getRowCount();
				if (count <= 0){
					return ;
				}

				String displayMessage = "恭喜！您本次新股申购已中签,中签情况如下：\n";
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						displayMessage);

				int displayCount = 0;
				int lastIndex = 0;
				for (int i = 0; i < count; i++) {

					String stockName = Functions.toSafeString(tradeResult.getString(i,"1036"));
					String stockCode = Functions.toSafeString(tradeResult.getString(i, "1037"));
					String winNumber = Functions.toSafeString(tradeResult.getString(i,"1060"));
					// Round-tripping through toLongValue normalises the count, for example
					// stripping leading zeros or a fraction, before the positive check.
					winNumber = ""+NumberUtils.toLongValue(winNumber);
					String amount = Functions.toSafeString(tradeResult.getString(i,"6134"));

					if (Functions.parseFloat(winNumber) > 0) {
						displayCount = displayCount + 1;

						String str = stockCode + "\t" + stockName + "" + winNumber+"" +amount+"";
						displayMessage = displayMessage + str;
						ssb.append(str);

						// Finds the amount text in displayMessage from just after the previous
						// match and colours amount.length() characters red, starting two
						// characters after that match.
						int start = displayMessage.indexOf(""+amount,lastIndex);
						int spanStart = start+2;
						ssb.setSpan(new ForegroundColorSpan(Color.RED), spanStart, amount.length()+spanStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						lastIndex = start+1;
					}
				}
				ssb.append("请于今日16点前确保您的可用资金。\n");

				// The notice and the saved "0" flag follow only when at least one row had a
				// positive count.
				if (displayCount > 0) {
					showNewStockNotice(ssb);
					TradeManager.saveFlag(
							TradeManager.accountType+"",
							TradeConstants.custId, "0");
				}
			}
		}else if (baseRequest == riskAbilityRequest) {
	        // Stores the risk fields in AppropriatenessMenu's statics, then prompts with the level
	        // and description and, when an expiry exists, whether it has passed.
	        TradePacket localTradePacket = ((PacketResponse2) response).getPacket();
	        if (TradePacket.checkResponse(localTradePacket, getActivity())) {
	            TradeResult localTradeResult = TradeResult.parse(localTradePacket.getPayload());
	            if (!localTradeResult.isSuccess()) {
	                Toast localToast = Toast.makeText(getActivity(), localTradeResult.getMessage(), Toast.LENGTH_SHORT);
	                localToast.setGravity(Gravity.CENTER, 0, 0);
	                localToast.show();
	                return;
	            }
	            AppropriatenessMenu.riskLevelNo = localTradeResult.getString(0, "1393");
	            AppropriatenessMenu.riskLevelDesc = localTradeResult.getString(0, "1336");
	            AppropriatenessMenu.riskLevel = localTradeResult.getString(0, "1322");
	            AppropriatenessMenu.riskTestTime = localTradeResult.getString(0, "1351");
	            AppropriatenessMenu.riskExpireDate = localTradeResult.getString(0, "1337");
	            // A missing description or level ends with a not-found prompt. The five static
	            // fields keep the values just read.
	            if (TextUtils.isEmpty(AppropriatenessMenu.riskLevelDesc) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
	                promptTrade("未查询到您的风险等级");
	                return;
	            }
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("当前用户风险等级："
								+ AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskLevelDesc
								+ "");
				if(AppropriatenessMenu.riskExpireDate != null){
					stringBuilder.append("\n风险测评到期日为："+AppropriatenessMenu.riskExpireDate+",");
				}
	            // The expiry and today's getDate(0) are compared as longs. A smaller expiry adds
	            // the expired message; otherwise the retest-before message follows the date.
	            if(AppropriatenessMenu.riskExpireDate != null && NumberUtils.toLongValue(AppropriatenessMenu.riskExpireDate) <
						NumberUtils.toLongValue(TradeManager.getDate(0))){
	            	stringBuilder.append("您的风险测评已过期，请再次参加测评。");
				}else if(AppropriatenessMenu.riskExpireDate != null){
	            	stringBuilder.append("请于此日期前再次参加测评。");
				}
	            promptTrade(stringBuilder.toString());
	        }
	    } else if ((baseRequest == this.accountRequest)) {
			// Rebuilds the static login step table from the account-info reply and releases the
			// accountReady gate.
			TradePacket localTradePacket = ((PacketResponse2) response).getPacket();
			if (TradePacket.checkResponse(localTradePacket, getActivity())) {
				TradeResult localTradeResult = TradeResult.parse(localTradePacket.getPayload());
				if (localTradeResult.isSuccess()) {
					int count = localTradeResult.getRowCount();
					// No rows means no extra steps. The gate opens but advanceLoginFlow is not
					// called.
					if (count <= 0) {
						this.accountReady = true;
						return;
					}
					// Each row gives loginInfo entries from fields 1292 and 1799, defaulting to
					// "", and an extra flag from 6249, defaulting to "0". advanceLoginFlow splits
					// and inspects these rows.
					TradeLoginInfoScreen.loginInfo = new String[count][2];
					LoginFlow.extraFlags = new String[count];
					for (int i = 0; i < count; i++) {
						TradeLoginInfoScreen.loginInfo[i][0] = localTradeResult.getString(i, "1292","");
						TradeLoginInfoScreen.loginInfo[i][1] = localTradeResult.getString(i, "1799","");
						LoginFlow.extraFlags[i] = localTradeResult.getString(i, "6249", "0");
					}
					accountReady = true;
					advanceLoginFlow();
				} else {
					// A failed reply still opens the gate, so clicks are not blocked forever; the
					// step table is left as it was.
					accountReady = true;
				}
			}
		}
		// The presenter sees every reply, including ones handled above, and filters for its own
		// requests.
		if (newStockSubPresenter != null) {
			newStockSubPresenter.handleResponse(baseRequest, response);
		}
	}


	/**
	 * Shows the quota reminder as a dialog that cannot be cancelled. The right button opens the
	 * bank transfer screen, and the colour is applied only while attached, because getResources
	 * needs an attached fragment.
	 */
	private void showNewStockNotice(SpannableStringBuilder ssb) {
		this.dialog = new BaseDialog();
		this.dialog.setTitle("");
		this.dialog.setContentSpannable(ssb);
		this.dialog.setRightButton("", new BaseDialog.DialogListener() {
					public void onListener() {
						startActivity(TransferMenuNew.class);
					}
				});
		this.dialog.setLeftButton("", null);
		this.dialog.setCancelable(false);
		if (isAdded()) {
			this.dialog.setContentColor(getResources().getColor(R.color.gray));
		}
		this.dialog.showInActivity(getActivity());
	}

	/**
	 * Null messages from the appropriateness check are ignored; any other message becomes a
	 * prompt.
	 */
	@Override
	public void onCheckMessage(String message) {
		if (message != null)
			promptTrade(message);
	}

	/**
	 * The manager is reset so that a later startCheck from the menu begins from a clean state.
	 */
	@Override
	public void onCheckError() {
		// 弹出框
		promptTrade("网络或接口异常，适当性检查中断");
		AppropriatenessManager.getInstance().reset();
	}

	/**
	 * Opens the screen matching the check code in oldNu, passing className in the bundle. "24"
	 * leads to the credit-change flow and "9" to contract extension, with channel 8660 using its
	 * own variants.
	 */
	@Override
	public void onCheckPassed(String className, String oldNu) {

		Bundle bundle = new Bundle();
		bundle.putString("", className);

		if("24".equals(oldNu)){//信用信息变更
			if (AppConfig.getChannelId() == 8660) {
				if(MarColVerify.verified){
					((BaseActivity) getActivity()).startActivity(MarginCreditChangeMain.class,bundle);
				}else{
					// An unverified channel 8660 user first goes to MarColVerify, with the check
					// code passed as "str1738".
					bundle.putString("str1738",oldNu);
					startActivity(MarColVerify.class,bundle);//信用信息变更
				}
			}
			else {
				((BaseActivity) getActivity()).startActivity(MarginCreditChangeMain.class,bundle);
			}
		}else if("9".equals(oldNu)){//合约展期
			if (AppConfig.getChannelId() == 8660) {
				((BaseActivity) getActivity()).startActivity(MarginContractExtensionRuleScreen.class,bundle);
			} else {
			((BaseActivity) getActivity()).startActivity(MarginContractExtensionMain.class,bundle);
			}
		}
	}

	/**
	 * Same dispatch as the listener bound in bindListeners. Transfer opens the bank screen and the
	 * detail tap requests fund detail with the popup.
	 */
	@Override
	public void onClick(int id) {
		if (id == R.id.imgYzzz) {
			((BaseActivity) getActivity())
					.startActivity(TransferMenuNew.class); // 银转证
		} else if (id == R.id.tvDetail) { // 查看资产详情
			requestFundDetail(true);
		}
	}

	public void netException(Request request, Exception e) {
		super.netException(request, e);
		// If a popup-requested fund refresh fails, the popup still opens with the last fundData.
		// If no popup has been built yet, showFundPopwin builds it, or prompts when there is no
		// data.
		if (request == fundDetailRequest && ((Boolean) request.getTag())){
	 		if (this.mDzhTypeFace == FontSizeMode.NORMAL) {
				if (this.detailPopwin == null)
					showFundPopwin(this.fundData, true);
				else
					this.detailPopwin.showAtView(this.rootView);
			} else {
				if (this.detailPopwinLarge == null)
					showFundPopwinLarge(this.fundData, true);
				else
					this.detailPopwinLarge.showAtView(this.rootView);
			}
		} else if (request == accountRequest) {
			// A failed account-info request still opens the accountReady gate, so the screen does
			// not stay locked.
			this.accountReady = true;
		}
	}
	/**
	 * Handles a timeout the same way netException handles a failure: the popup opens with the
	 * previous data, and a timed-out account request releases the gate.
	 */
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if (request == fundDetailRequest && ((Boolean) request.getTag())){
			if (this.mDzhTypeFace == FontSizeMode.NORMAL) {
				if (this.detailPopwin == null)
					showFundPopwin(this.fundData, true);
				else
					this.detailPopwin.showAtView(this.rootView);
			} else {
				if (this.detailPopwinLarge == null)
					showFundPopwinLarge(this.fundData, true);
				else
					this.detailPopwinLarge.showAtView(this.rootView);
			}
		} else if (request == accountRequest) {
			this.accountReady = true;
		}
	}
	/**
	 * A signed robot agreement opens the robot tabs. Otherwise the agreement screen opens with the
	 * event's content text.
	 */
	@Override
		public void onRobotEvent(NewRobotChecker.RobotEvent robotEvent) {
			if(robotEvent.signed){
				((BaseActivity)getActivity()).startActivity(NewRobotTabActivity.class);
			}else {
				Bundle bundle=new Bundle();
				bundle.putString("content",robotEvent.content);
				((BaseActivity)getActivity()).startActivity(NewRobotRiskAgreementActivity.class,bundle);
			}
	}

	@Override
	public void changeDzhTypeFace(FontSizeMode typeFace) {
		super.changeDzhTypeFace(typeFace);
		if (commonMenuAdapter != null) {
			// The channel 8606 grid is not redrawn; every menu list is, so getView switches
			// between the large and normal row layouts.
			if(AppConfig.getChannelId() !=8606){
				commonMenuAdapter.notifyDataSetChanged();
			}
		}
		if (menuAdapters != null) {
			for (MarginMenuMainFragmentNew.MenuListAdapter menuAdapter : this.menuAdapters) {
				menuAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Redraws every list so getView reads the latest badge flags.
	 */
	private void notifyMenuAdapters() {
		for (int i = 0; i < menuAdapters.length; i++) {
			menuAdapters[i].notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckFailed(String s) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A showing normal popup is rebuilt and shown again for the new configuration; a hidden
		// one is dropped and rebuilt on next use. The large popup is not touched.
		if (detailPopwin != null) {
			if (detailPopwin.isShowing()) {
				detailPopwin.dismiss();
				detailPopwin = null;
				showFundPopwin(this.fundData, true);
			} else {
				detailPopwin = null;
			}
		}
	}

}

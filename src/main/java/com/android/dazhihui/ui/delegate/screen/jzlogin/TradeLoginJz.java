/*
 * Runs the trade login screen for a customer number (normal mode) or a fund account (credit mode),
 * using a custom keyboard and a keep-online time picker. init builds the views, listeners and
 * keyboard and reads one-shot arguments from BusinessRouter, then shows the loading dialog and
 * calls checkFundLogin, first waiting for the session if there is no user info. onSuccess sends
 * the 13118 query; handleResponse stores the returned IDs in BusinessRouter and either locks the
 * account field to a masked number or fills a saved account. login builds an AccountInfo for
 * TradeManager.login, and onLoginSuccess launches follow-up screens and finishes. The keep-online
 * minutes move between the popup's seek bar, onlineMinutes and the static
 * TradeSettings.onlineMinutes.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.SessionManager;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.query.AccountInfo;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.model.fund.FundCache;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardPopup;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives login results through onLoginSuccess and onLoginFailed, and the post-check callback
 * through onSuccess and onFailure; the activity-level onSessionReady and onSessionError are empty
 * because init registers its own anonymous session listener.
 */
public class TradeLoginJz extends DelegateBaseActivity implements OnClickListener, BusinessRouter.SessionListener,
		TradeManager.TradeListener, TradeManager.TradeCallback {
	/**
	 * initViews reads this from the intent's "type" extra, but loadBundleArgs overwrites it with
	 * "entrust_mode" (default 0) whenever a router bundle exists, so the bundle wins.
	 */
	protected int entrustType = 0;// 0表示普通交易，1表示信用交易
	/**
	 * Read from the router bundle's "clearaccount" key and reset to false when there is no bundle.
	 */
	protected boolean clearAccount = false;
	private RelativeLayout rootLayout;
	private ImageView closeImage, accountDeleteImage, pwdDeleteImage,
			hideImage;// 删除输入框内容的叉或隐藏密码的图标
	private TextView titleText;// 登录title，资金 or 客户
	private TextView forgetPwdText;// 忘记密码
	private LinearLayout changeLayout;// 账号切换
	private EditText accountEdit, pwdEdit;// 输入账号和输入密码
	private Button loginButton;// 登录 button
	/**
	 * onLoginSuccess opens the trade tab only while this is 0; it comes from the intent's
	 * "sh_sz_type" extra unless the router bundle overrides it.
	 */
	protected int shSzType = 0;
	/**
	 * Kept so handleResponse can pick out the reply to this request among all the responses it
	 * receives.
	 */
	private TradeRequest2 queryRequest = null;
	private KeyboardPopup keyboard;
	/**
	 * Forwarded in the trade tab bundle after login, then cleared by clearGotoState.
	 */
	private String gotoFlag, dynaMenu;
	/**
	 * When set, a direct-jump request 5028 is launched: gotoMobileFlag after the query reply,
	 * gotoLoginFlag after a successful login.
	 */
	private boolean gotoMobileFlag, gotoLoginFlag;
	private String redirectParam;
	/**
	 * Tracks the eye toggle; true means the password field uses PasswordTransformationMethod.
	 */
	private boolean passwordHidden = true;

	// pop
	private final int maxMinuteLimit = AppConfig.getMaxOnlineMinutes();
	/**
	 * The seek bar cannot start at a non-zero value, so its max is the range size and the shown
	 * value is this minimum plus the progress.
	 */
	private final int minMinuteLimit = 5;
	private int maxDayLimit = 365;
	private int minDayLimit = 1;
	/**
	 * Keep-online duration in minutes, always stored in minutes even when shown in days; 0 means
	 * unset, and refreshOnlineTime then resets it to the maximum.
	 */
	protected int onlineMinutes = 0;
	/**
	 * Minute-mode progress remembered while day mode is shown; 175 shows 5 + 175 = 180 minutes
	 * when the user first switches back.
	 */
	private int savedMinuteProgress = 175;
	/**
	 * Day-mode progress remembered while minute mode is shown; 2 shows 1 + 2 = 3 days.
	 */
	private int savedDayProgress = 2;
	private PopupWindow onlinePopup;
	private LinearLayout todayLayout, daysLayout;
	private TextView todayText, daysText, unitText, minText, maxText,
			timeText;
	private ImageView todayImage, daysImage;
	private Button confirmButton;
	private View onlineTimeLayout;
	private TextView onlineTimeText;
	private SeekBar onlineSeekBar;
	/**
	 * Chooses the slider's unit: the confirm button multiplies by 24 * 60 when false, and
	 * onProgressChanged picks the minimum from it.
	 */
	private boolean minuteMode;

	private final String departKey = "depart";
	private final String departHzKey = "depart_hz";

	/**
	 * Unmasked number from the query reply; login and the forgot-password jump prefer it because
	 * the account field then shows only the masked form.
	 */
	private String fullAccount;// 完整的客户号或资金号

	protected String departCode;
	protected String departHzCode;
	protected String extraCode;
	protected String accountNo;

	/**
	 * The order matters: views must exist before listeners attach, and loadBundleArgs must run
	 * before initTitle because it can change entrustType, which picks the title and hint.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_login_jz);

		initViews();
		initListeners();
		loadBundleArgs();
		initKeyboards();
		initTitle();

		// With no user info, the session is initialised first and checkFundLogin runs only from
		// onSessionReady; a session error leaves the screen with no check.
		if (SessionManager.getInstance().getUserInfo() == null) {
			SessionManager.getInstance().init(AppConfig.getDefaultServer(), null, null);
			BusinessRouter.getInstance().setSessionListener(
					new BusinessRouter.SessionListener() {
						@Override
						public void onSessionReady() {
							getLoadingDialog().show();
							TradeManager.getInstance().checkFundLogin(
									TradeLoginJz.this,
									false);
						}

						@Override
						public void onSessionError() {
						}
					});
		} else {
			getLoadingDialog().show();
			TradeManager.getInstance().checkFundLogin(this, false);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Uses the current field value as the default, so a missing "type" extra keeps 0.
		entrustType = getIntent().getExtras().getInt("type", entrustType);
		shSzType = getIntent().getExtras().getInt("sh_sz_type", 0);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
		closeImage = (ImageView) findViewById(R.id.img_close);
		titleText = (TextView) findViewById(R.id.tv_title);
		accountDeleteImage = (ImageView) findViewById(R.id.img_account_delete);
		pwdDeleteImage = (ImageView) findViewById(R.id.img_pwd_delete);
		accountEdit = (EditText) findViewById(R.id.edit_account);
		pwdEdit = (EditText) findViewById(R.id.edit_pwd);
		hideImage = (ImageView) findViewById(R.id.img_hide);
		forgetPwdText = (TextView) findViewById(R.id.tv_forgetPwd);
		changeLayout = (LinearLayout) findViewById(R.id.linear_change);

		onlineTimeLayout = (View) findViewById(R.id.online_time_text_layout);
		onlineTimeText = (TextView) findViewById(R.id.online_time_text);

		loginButton = (Button) findViewById(R.id.btn_login);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		closeImage.setOnClickListener(this);
		accountDeleteImage.setOnClickListener(this);
		pwdDeleteImage.setOnClickListener(this);
		hideImage.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		onlineTimeLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The login button is enabled only when both fields are non-empty; clearing either
				// one disables it at once.
				if (s.length() > 0) {
					accountDeleteImage.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
						loginButton.setEnabled(true);
					}
				} else {
					accountDeleteImage.setVisibility(View.GONE);
					loginButton.setEnabled(false);
				}
			}
		});

		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					pwdDeleteImage.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
						loginButton.setEnabled(true);
					}
				} else {
					pwdDeleteImage.setVisibility(View.GONE);
					loginButton.setEnabled(false);
				}
			}
		});

	}

	/**
	 * 获取传入的登录参数
	 */
	private void loadBundleArgs() {
		// The router bundle is a one-shot hand-off: it is read once and set to null so a later
		// login screen does not reuse these arguments.
		if (BusinessRouter.getInstance().getBundle() != null) {
			Bundle bundle = BusinessRouter.getInstance().getBundle();
			if (bundle != null) {
				departCode = bundle.getString(departKey);
				// Missing branch codes become "" here, while the no-bundle branch sets them to
				// null, so callers see null only when no bundle was passed.
				if (departCode == null) {
					departCode = "";
				}
				departHzCode = bundle.getString(departHzKey);
				if (departHzCode == null) {
					departHzCode = "";
				}
				accountNo = bundle.getString("account");

				gotoFlag = bundle.getString("gotoFlag");
				entrustType = bundle.getInt("entrust_mode", 0);
				shSzType = bundle.getInt("sh_sz_type", shSzType);
				dynaMenu = bundle.getString("DynaMenu");
				clearAccount = bundle.getBoolean("clearaccount", false);
				gotoMobileFlag = bundle.getBoolean("is_goto_func_mobile", false);
				gotoLoginFlag = bundle.getBoolean("is_goto_func_login", false);
				redirectParam = bundle.getString("RedirectParam");
			}
			BusinessRouter.getInstance().setBundle(null);
		} else {
			// gotoFlag, the two jump flags and redirectParam keep their field defaults on this
			// path.
			departCode = null;
			departHzCode = null;
			clearAccount = false;
		}
	}

	/**
	 * 设置title为客户or信用
	 */
	private void initTitle() {
		// Any entrustType other than 0 or 1 keeps the layout's default title and hint.
		if (entrustType == 0) {
			titleText.setText("登录客户号");
			accountEdit.setHint("请输入客户号");
		} else if (entrustType == 1) {
			titleText.setText("登录信用账户");
			accountEdit.setHint("请输入资金账号");
		}
		// Starts from the stored setting; refreshOnlineTime then shows it, or resets it to the
		// maximum if it is 0.
		onlineMinutes = TradeSettings.onlineMinutes;
		refreshOnlineTime();
	}

	/**
	 * 填充缓存中保存的账号
	 */
	protected void fillSavedAccount() {
		// Each saved row is matched on column 0 against entrustType as text and supplies column 2
		// as the account; only the first match is used.
		if (TradeSettings.savedAccounts == null || TradeSettings.savedAccounts.length <= 0) {
			return;
		}
		for (int i = 0; i < TradeSettings.savedAccounts.length; i++) {
			if (TradeSettings.savedAccounts[i][0]
					.equals(entrustType + "")) {
				accountEdit
						.setText(TradeSettings.savedAccounts[i][2]);
				// Moving focus to the password field makes its focus listener attach the keyboard
				// there.
				accountEdit.clearFocus();
				pwdEdit.requestFocus();
				break;
			}
		}
	}

	/**
	 * 初始化键盘
	 */
	private void initKeyboards() {
		// The custom KeyboardPopup replaces the system keyboard for both fields, so the system one
		// is suppressed first.
		disableSoftInput(accountEdit);
		keyboard = new KeyboardPopup(this, this, accountEdit, null);
		keyboard.hide();
		accountEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText also handle the touch, so the cursor still
				// moves; the password field's listener returns true and takes the whole event.
				keyboard.show();
				keyboard.setEditText(accountEdit);
				accountEdit.requestFocus();

				// The touch X is passed on to the keyboard, which uses it internally.
				keyboard.setTouchX(event.getX());
				return false;
			}
		});
		accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each focus gain replaces the keyboard's hide listener, so closing the keyboard
				// acts on whichever field last gained focus.
				if (hasFocus) {
					keyboard.setEditText(accountEdit);
					keyboard.show();
					// 点击账号输入框
					keyboard.setKeyboardHideListener(new KeyboardPopup.KeyboardHideListener() {
						@Override
						public void onKeyboardHide() {
							// 切换到密码输入框
							keyboard.setEditText(pwdEdit);
							pwdEdit.requestFocus();
						}
					});
				} else {
					// Losing focus hides the keyboard, so it never stays open for a field that
					// lost focus.
					keyboard.hide();
				}
			}
		});

		disableSoftInput(pwdEdit);
		pwdEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboard.show();
				keyboard.setEditText(pwdEdit);
				pwdEdit.requestFocus();

				keyboard.setTouchX(event.getX());
				return true;
			}
		});
		pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboard.setEditText(pwdEdit);
					keyboard.show();
					// 点击密码输入框

					keyboard.setKeyboardHideListener(new KeyboardPopup.KeyboardHideListener() {
						@Override
						public void onKeyboardHide() {
							// 登录
							if (!TextUtils.isEmpty(accountEdit.getText()
									.toString())) {
								// Closing the keyboard from the password field acts as submit when
								// an account is present; otherwise focus goes back to the account
								// field.
								login();
							} else {
								// 切换到账号输入框
								accountEdit.requestFocus();
							}
						}
					});
				} else {
					keyboard.hide();
				}
			}
		});
	}

	@Override
	public void onDataRefresh(boolean refreshRightNow) {
		super.onDataRefresh(refreshRightNow);
		if (refreshRightNow) {
			// Re-runs the fund-login check on a forced refresh only when the trade packet session
			// key or the fund list is still missing, and only if AppConfig requires that piece.
			if (AppConfig.isTradePacketRequired() && TradePacket.getSessionKey() == null) {
				TradeManager.getInstance().checkFundLogin(this, false);
			} else if (AppConfig.isFundCacheRequired() && FundCache.getFundList() == null) {
				TradeManager.getInstance().checkFundLogin(this, false);
			}
		}
	}

	private void sendQueryRequest() {
		// Builds a 13118 request from the first brokerInfo entry, the session id and the customer
		// code; the reply is handled in handleResponse.
		TradeResult result = new TradeResult("13118")
				.put("2002", TradeSettings.brokerInfo[0]).put("1205", "13")
				.put("3904", com.android.dazhihui.ui.delegate.model.TradeManager.getSessionId())
				.put("1750", TradeSession.getCustomerCode());
		// The payload is wrapped as a type 172 TradePacket; registering the request first routes
		// its reply to this activity's handleResponse.
		TradePacket[] requests = { new TradePacket(172,
				result.toBytes()) };
		queryRequest = new TradeRequest2(requests);
		registRequestListener(queryRequest);
		sendRequest(queryRequest);
	}

	/**
	 * 不启用系统软键盘
	 */
	private void disableSoftInput(EditText editText) {
		// Picks the EditText method name by API level and calls it through reflection with false;
		// below API 14 the field gets TYPE_NULL input instead.
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentVersion >= 16) {
			methodName = "setShowSoftInputOnFocus";// API 16
		} else if (currentVersion >= 14) {
			methodName = "setSoftInputShownOnFocus";// API 14
		} else {
			editText.setInputType(InputType.TYPE_NULL);
		}
		if (methodName != null) {
			// The window-wide always-hidden mode is set only on the reflection path, together with
			// the per-field call.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod(
						methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				Functions.printException(e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from every view registered in initListeners come here; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.img_close:
			// 关闭页面
			finish();
			break;
		case R.id.img_account_delete:
			// 删除输入框内容
			accountEdit.setText("");
			break;
		case R.id.img_pwd_delete:
			// 删除输入框内容
			pwdEdit.setText("");
			break;
		case R.id.img_hide:
			// 切换密码显示或隐藏
			if (passwordHidden) {
				passwordHidden = false;
				// Changing the transformation method moves the cursor to the start, so the
				// selection is moved back to the end afterwards.
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
					pwdEdit.setSelection(pwdEdit.getText().toString().length());
				}
				hideImage.setImageResource(R.drawable.login_account_eye);
			} else {
				passwordHidden = true;
				pwdEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				if (!TextUtils.isEmpty(pwdEdit.getText().toString())) {
					pwdEdit.setSelection(pwdEdit.getText().toString().length());
				}
				hideImage.setImageResource(R.drawable.login_account_hide);
			}
			break;
		case R.id.tv_forgetPwd:
			// 跳转重置密码
			Bundle forgetBundle = new Bundle();
			// The reset-password screen is launched as request 5027 with type 5 for normal and 8
			// for credit accounts.
			if (entrustType == 0) {
				forgetBundle.putInt("type", 5);
			} else if (entrustType == 1) {
				forgetBundle.putInt("type", 8);
			}

			// Sends the unmasked fullAccount when known, because the field may show only the
			// masked form.
			forgetBundle.putString("data",
					TextUtils.isEmpty(fullAccount) ? accountEdit.getText()
							.toString() : fullAccount);
			ActivityLauncher.launch(new DelegateRequest(this,
					null, forgetBundle, 0, 5027));
			break;
		case R.id.linear_change:
			// 切换到手机号界面
			startActivity(MobileLoginJz.class);
			break;
		case R.id.online_time_text_layout:
			// Opens the picker at the current value; once built, the popup keeps its own slider
			// state.
			showOnlineTimePopup(onlineMinutes);
			break;
		case R.id.btn_login:
			// 登录
			login();
			break;
		}
	}

	/**
	 * Falls back to the maximum online time, stores it, and drops the popup so the next
	 * showOnlineTimePopup rebuilds it and picks the mode again from the new value.
	 */
	private void resetOnlineTime() {
		onlineMinutes = AppConfig.getMaxOnlineMinutes();
		saveOnlineTime();
		onlinePopup = null;

		if (onlineMinutes >= 1440) {
			// 1440 minutes or more are shown in whole days, e.g. 2880 becomes "2天"; extra minutes
			// are truncated.
			onlineTimeText.setText(String.valueOf(onlineMinutes / 24 /60)
					+ "天");
		} else {
			onlineTimeText
					.setText(String.valueOf(onlineMinutes) + "分钟");
		}
		onlineTimeLayout.setVisibility(View.VISIBLE);
	}

	private void showOnlineTimePopup(int minutes) {
		// A view is inflated on every call but used only when the popup is built.
		View popView = getLayoutInflater().inflate(
				R.layout.online_time_set_layout, null);
		// When first built, the popup opens in minute mode below one day and in day mode from 1440 minutes.
		if (onlinePopup == null) {
			minuteMode = minutes < 1440;
		}
		if (onlinePopup == null) {
			// Built once and reused; the widgets found below stay bound to this popup until
			// resetOnlineTime drops it.
			onlinePopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			todayLayout = (LinearLayout) popView.findViewById(R.id.ll_today);
			todayText = (TextView) popView.findViewById(R.id.tv_today);
			todayImage = (ImageView) popView.findViewById(R.id.img_today);

			daysLayout = (LinearLayout) popView.findViewById(R.id.ll_days);
			daysText = (TextView) popView.findViewById(R.id.tv_days);
			daysImage = (ImageView) popView.findViewById(R.id.img_days);

			unitText = (TextView) popView.findViewById(R.id.tv_dw);
			minText = (TextView) popView.findViewById(R.id.mintext);
			maxText = (TextView) popView.findViewById(R.id.maxtext);

			onlineSeekBar = (SeekBar) popView
					.findViewById(R.id.online_set_Seekbar);

			timeText = (TextView) popView.findViewById(R.id.timetext);

			confirmButton = (Button) popView.findViewById(R.id.online_confirm_bt);
			confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// In day mode the slider value is in days, so 3 is stored as 3 * 24 * 60 =
					// 4320 minutes; refreshOnlineTime then saves and shows it.
					if(minuteMode)
					onlineMinutes = Integer.parseInt(timeText.getText()
							.toString());
					else
						onlineMinutes = Integer.parseInt(timeText.getText().toString()) * 24 * 60;
					refreshOnlineTime();
					onlinePopup.dismiss();
				}
			});

			onlinePopup.setFocusable(true);
			onlinePopup.setTouchable(true);
			onlinePopup.setOutsideTouchable(true);
			onlinePopup.setBackgroundDrawable(new ColorDrawable(0xb2000000));

			onlineSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Maps the progress back to the shown value, e.g. progress 175 in
							// minute mode shows 180 and progress 2 in day mode shows 3.
							int min = minuteMode ? minMinuteLimit : minDayLimit;
							int offline = min + progress;
							timeText.setText(String.valueOf(offline));
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

			todayLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching only happens from the other mode; the day progress is saved and
					// the last minute progress restored, so each unit keeps its own position.
					if (!minuteMode) {
						minuteMode = true;
						savedDayProgress = onlineSeekBar.getProgress();
						unitText.setText("分钟");
						minText.setText(minMinuteLimit + "");
						maxText.setText(maxMinuteLimit + "");

						todayText.setTextColor(0xFF000000);
						todayImage.setImageResource(R.drawable.keeplogining_selected);
						daysText.setTextColor(getResources().getColor(
								R.color.keeplogining_textcolor_unselected));
						daysImage.setImageResource(R.drawable.keeplogining_unselected);
						onlineSeekBar.setMax(maxMinuteLimit - minMinuteLimit);
						onlineSeekBar.setProgress(savedMinuteProgress);
					}
				}
			});

			daysLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mirror of the today click: saves the minute progress, switches the
					// labels and range to days, and restores the saved day progress.
					if (minuteMode) {
						minuteMode = false;
						savedMinuteProgress = onlineSeekBar.getProgress();
						unitText.setText("天");
						minText.setText(minDayLimit + "");
						maxText.setText(maxDayLimit + "");

						daysText.setTextColor(0xFF000000);
						daysImage.setImageResource(R.drawable.keeplogining_selected);
						todayText.setTextColor(getResources().getColor(
								R.color.keeplogining_textcolor_unselected));
						todayImage.setImageResource(R.drawable.keeplogining_unselected);
						onlineSeekBar.setMax(maxDayLimit - minDayLimit);
						onlineSeekBar.setProgress(savedDayProgress);
					}
				}
			});
			if (minuteMode) {
				unitText.setText("分钟");
				minText.setText(minMinuteLimit + "");
				maxText.setText(maxMinuteLimit + "");

				todayText.setTextColor(0xFF000000);
				todayImage.setImageResource(R.drawable.keeplogining_selected);
				daysText.setTextColor(getResources().getColor(
						R.color.keeplogining_textcolor_unselected));
				daysImage.setImageResource(R.drawable.keeplogining_unselected);
				onlineSeekBar.setMax(maxMinuteLimit - minMinuteLimit);
				// The start value is offset by the minimum, e.g. 180 minutes gives progress 175 of
				// a range maxMinuteLimit - 5.
				onlineSeekBar.setProgress(minutes - minMinuteLimit);
			} else {
				unitText.setText("天");
				minText.setText(minDayLimit + "");
				maxText.setText(maxDayLimit + "");

				daysText.setTextColor(0xFF000000);
				daysImage.setImageResource(R.drawable.keeplogining_selected);
				todayText.setTextColor(getResources().getColor(
						R.color.keeplogining_textcolor_unselected));
				todayImage.setImageResource(R.drawable.keeplogining_unselected);
				onlineSeekBar.setMax(maxDayLimit - minDayLimit);
				// Minutes are converted to whole days first, e.g. 4320 gives 3 - 1 = progress 2 of
				// 364.
				onlineSeekBar.setProgress(minutes / 24 / 60 - minDayLimit);
			}

		}
		// The popup is centred over the whole screen and takes focus; outside touches can dismiss
		// it.
		onlinePopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * 刷新保持登陆时间
	 */
	protected void refreshOnlineTime() {
		// The settings file is written only when the value differs from the stored static copy.
		if (onlineMinutes != TradeSettings.onlineMinutes) {
			saveOnlineTime();
		}

		// 0 means no time is set, so it is replaced by the maximum instead of being shown.
		if (onlineMinutes != 0) {
			if (onlineMinutes >= 1440) {
				onlineTimeText.setText(String.valueOf(onlineMinutes / 24 / 60)
						+ "天");
			} else {
				onlineTimeText.setText(String.valueOf(onlineMinutes) + "分钟");
			}
			onlineTimeLayout.setVisibility(View.VISIBLE);
		} else {
			resetOnlineTime();
		}
	}

	/**
	 * 保存在线保持时间
	 */
	private void saveOnlineTime() {
		// The static field is set before save, so the save call writes the new value; the settings
		// object is closed straight afterwards.
		TradeSettings settings = TradeSettings
				.getInstance();
		TradeSettings.onlineMinutes = onlineMinutes;
		settings.save(0x2f);
		settings.close();
	}

	@Override
	public void onLoginSuccess() {
		getLoadingDialog().dismiss();
		accountSwitched = true;
		justLoggedIn = true;
		DzhApplication.getInstance().cancelNotification(6001);
		// "-1" is the customer id that handleResponse stores when no fund customer applies, and it
		// skips the request 5027 follow-up here as it does there.
		if (!"-1".equals(BusinessRouter.getInstance().getFundCustId())) {
			Bundle data = new Bundle();
			if (TradeSession.accountMode == 0) {
				data.putInt("type", 3);
				JSONObject object = new JSONObject();
				JSONArray array;
				// A JSON error is swallowed, so the object is sent with whatever fields were put
				// before the failure, possibly empty.
				try {
					array = new JSONArray(TradeSession.fundsJson);
					object.put("cust_id", TradeConstants.custId);
					object.put("fund_id", TradeConstants.fundId);
					object.put("funds", array);
				} catch (Exception e) {
				}
				data.putString("data", object.toString());
			} else if (TradeSession.accountMode == 1) {
				data.putInt("type", 6);
				JSONObject object = new JSONObject();
				JSONObject data2 = new JSONObject();
				try {
					data2.put("credit_id", TradeConstants.fundId);
					object.put("data", data2);
				} catch (Exception e) {
				}
				data.putString("data", object.toString());
			}
			ActivityLauncher.launch(new DelegateRequest(this,
					null, data, 0, 5027));
		}
		if (shSzType == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("TAB_ID", 805306368);
			bundle.putString("gotoFlag", gotoFlag);
			bundle.putString("DynaMenu", dynaMenu);
			intent.putExtras(bundle);
			// Launching with an intent returns the intent to start, which is why its result is
			// cast and started here.
			startActivity((Intent) ActivityLauncher.launch(new DelegateRequest(this,
					intent, 2)));
		}
		if (gotoLoginFlag) {
			Bundle data = new Bundle();
			data.putBoolean("direct_jump", true);
			data.putString("RedirectParam", redirectParam);
			ActivityLauncher.launch(new DelegateRequest(this,
					null, data, 0, 5028));
		}
		clearGotoState();
		// The password is cleared before finishing, so it does not stay in the field.
		pwdEdit.setText("");
		finish();
	}

	@Override
	public void onLoginFailed(TradeManager.TradeError error) {
		getLoadingDialog().dismiss();
		// Only the password is cleared, so the user can retry with the same account.
		pwdEdit.setText("");
	}

	@Override
	public void onSuccess() {
		getLoadingDialog().dismiss();
		// The query runs after the loading dialog is closed, so its reply is handled without the
		// dialog.
		sendQueryRequest();
	}

	@Override
	public void onFailure() {
		getLoadingDialog().dismiss();
		// Shows error prompt 1, the same prompt used for timeouts and network errors.
		promptError(1);
	}

	@Override
	public void onSessionReady() {
	}

	@Override
	public void onSessionError() {
	}

	private void clearGotoState() {
		gotoFlag = null;
		// dynaMenu becomes "" rather than null, unlike gotoFlag.
		dynaMenu = "";
	}

	@Override
	public void onCancel() {
	}

	protected void login() {
		// Earlier login state is reset before the new attempt is built.
		TradeSession.resetLogin();
		// When the query reply locked the field to a masked number, the full number in fullAccount
		// is sent instead of the visible text.
		String account = TextUtils.isEmpty(fullAccount) ? accountEdit.getText().toString() : fullAccount;
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setBrokerId(TradeSettings.brokerInfo[0]);
		accountInfo.setBrokerName(TradeSettings.brokerInfo[1]);

		accountInfo.setAccount(account);
		accountInfo.setPassword(pwdEdit.getText().toString());
		accountInfo.setExtraCode(extraCode == null ? "" : extraCode);
		accountInfo.setServerName("证券交易中心");

		// A customer-number login uses account type "1"; any other entrustType uses type "0" (fund
		// number).
		if (entrustType == 0) {
			accountInfo.setAccountType("1");
			accountInfo.setAccountTypeName("客户号");
		} else {
			accountInfo.setAccountType("0");
			accountInfo.setAccountTypeName("资金号");
		}
		accountInfo.setEntrustMode(entrustType);
		accountInfo.setDeviceId(com.android.dazhihui.ui.delegate.model.TradeManager.getDeviceId());
		accountInfo.setVerifyCode("");
		accountInfo.setSmsCode("");
		// A missing router mobile number is sent as "" rather than null.
		accountInfo.setMobile(BusinessRouter.getInstance().getMobile() == null ? "" : BusinessRouter.getInstance().getMobile());

		// The dialog is shown only while this screen is on top, not finishing and not already
		// showing, so a login started after leaving the screen opens no dialog.
		if (!isFinishing() && !getLoadingDialog().isShowing()
				&& this == ActivityTracker.getInstance().getTopActivity()) {
			getLoadingDialog().show();
		}
		TradeManager.getInstance().login(this,
				accountInfo);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Only the reply to the 13118 query is handled here; the base class sees every response
		// first.
		if (request == queryRequest) {
			TradePacket tradePack = ((PacketResponse2) response).getPacket();
			if (TradePacket.checkResponse(tradePack, this)) {
				TradeResult tradeResult = TradeResult.parse(tradePack.getPayload());
				// On failure the stored result is set to null and the server message is shown; the
				// account field stays as it was.
				if (!tradeResult.isSuccess()) {
					com.android.dazhihui.ui.delegate.model.TradeManager.setResult(null);
					Toast.makeText(this, tradeResult.getMessage(), Toast.LENGTH_LONG)
							.show();
					return;
				}
				String close_flag = Functions.toSafeString(tradeResult.get("1208"));
				String SXType = Functions.toSafeString(tradeResult.get("6274")).trim();
				// When field 6274, after trimming, equals "3", a non-cancelable dialog shows field
				// 1208 as its text. Its only button clears the login and switches to the mobile
				// login screen, and the rest of the reply is ignored.
				if (SXType.equals("3")) {
					BaseDialog baseDialog = new BaseDialog();
					baseDialog.setTitle("温馨提示");
					baseDialog.setContentText(close_flag);
					baseDialog.setCancelable(false);
					baseDialog.setRightButton("确定", new BaseDialog.DialogListener() {

						@Override
						public void onListener() {
							TradeSession.clearLogin();
							TradeLoginJz.this.startActivity(MobileLoginJz.class);
							TradeLoginJz.this.finish();
						}
					});
					
					baseDialog.showInActivity(this);
					return;
				}
				// Each value comes from row 0 of the reply and is turned into a non-null string
				// before it is stored in BusinessRouter.
				String cusID = Functions.toSafeString(tradeResult.getString(0, "9030"));
				String custNo = Functions.toSafeString(tradeResult.getString(0, "1016"));
				String fundAccount = Functions.toSafeString(tradeResult.getString(0, "9032"));
				String session = Functions.toSafeString(tradeResult.getString(0, "9033"));
				String ordertime2 = Functions.toSafeString(tradeResult.getString(0, "9034"));
				String ordertime = Functions.toSafeString(tradeResult.getString(0, "6257"));

				BusinessRouter.getInstance().setFundCustId(cusID);
				BusinessRouter.getInstance().setCustNo(custNo);
				BusinessRouter.getInstance().setFundAccount(fundAccount);
				BusinessRouter.getInstance().setSession(session);
				BusinessRouter.getInstance().setOrderTime(ordertime);
				BusinessRouter.getInstance().setOrderTime2(ordertime2);
				// A "-1" customer id skips the 5027 hand-off of the session value.
				if (!cusID.equals("-1")) {
					Bundle data = new Bundle();
					data.putInt("type", 1);
					data.putString("data", session);
					ActivityLauncher.launch(new DelegateRequest(this,
							null, data, 0, 5027));
				}
				// The number that matches the login mode is kept whole in fullAccount, shown
				// masked and locked so it cannot be edited; the delete icon is hidden because the
				// field can no longer change.
				if (entrustType == 0
						&& !TextUtils.isEmpty(custNo)) {
					fullAccount = custNo;
					changeLayout.setVisibility(View.VISIBLE);
					accountEdit.setText(maskAccount(custNo));
					accountEdit.setEnabled(false);
					accountEdit.clearFocus();
					pwdEdit.requestFocus();
					accountDeleteImage.setVisibility(View.GONE);
				} else if (entrustType == 1
						&& !TextUtils.isEmpty(fundAccount)) {
					fullAccount = fundAccount;
					changeLayout.setVisibility(View.VISIBLE);
					accountEdit.setText(maskAccount(fundAccount));
					accountEdit.setEnabled(false);
					accountEdit.clearFocus();
					pwdEdit.requestFocus();
					pwdEdit.requestFocus();
					accountDeleteImage.setVisibility(View.GONE);
				} else {
					// With no number in the reply for this mode, the first saved account for the
					// mode is filled in instead.
					fillSavedAccount();
				}
				if (gotoMobileFlag) {
					Bundle data = new Bundle();
					data.putBoolean("direct_jump", true);
					data.putString("RedirectParam", redirectParam);
					ActivityLauncher.launch(new DelegateRequest(this,
							null, data, 0, 5028));
				}
			}
		}
	}

	/**
	 * 脱敏处理
	 */
	public String maskAccount(String account) {
		// Stars the middle four characters. For "1234567890": start = 6 / 2 = 3, end = 14 / 2 = 7,
		// giving "123****890". For 9 characters: start 2, end 6, so one more digit stays visible
		// at the end. null, empty or at most 4 characters are returned unchanged.
		if (TextUtils.isEmpty(account) || account.length() <= 4) {
			return account;
		}
		char[] chars = account.toCharArray();
		int start = (chars.length - 4) / 2;
		int end = (chars.length + 4) / 2;
		for (int i = start; i < end; i++) {
			chars[i] = '*';
		}
		return String.valueOf(chars);
	}

	@Override
	public void handleTimeout(Request request) {
		// The dialog is dismissed even if this screen is no longer on top, but the error prompt
		// appears only while it is on top.
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().dismiss();
		}
		if (this == ActivityTracker.getInstance().getTopActivity()) {
			promptError(1);
		}
	}

	@Override
	public void netException(Request request, Exception e) {
		// Handled like a timeout: close the dialog, then prompt only while this screen is on top.
		if (getLoadingDialog().isShowing()) {
			getLoadingDialog().dismiss();
		}
		if (this == ActivityTracker.getInstance().getTopActivity()) {
			promptError(1);
		}

	}

	/** Set while the phone must be bound before a trade login; cleared once a phone login succeeds. */
	public static boolean mobileLoginRequired;

	/** Left without a login: the trade menus drop their open post-login step. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check runs after the base cleanup, using the logged-in state of the model-layer
		// TradeManager.
		if (!com.android.dazhihui.ui.delegate.model.TradeManager.isLoggedIn()) {
			com.android.dazhihui.ui.delegate.model.LoginManager.getInstance(this).notifyLoginDismissed();
		}
	}
	/** A login here succeeded: the trade tab shows the other account's page and the switch hint. */
	public static boolean accountSwitched;
	/** A login here succeeded and the trade menus' post-login steps (22036) are still to run. */
	public static boolean justLoggedIn;
}

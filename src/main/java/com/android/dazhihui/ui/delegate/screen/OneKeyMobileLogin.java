/*
 * Runs a one-tap trading registration over SMS. A button press sends a register request, and the
 * reply gives an account id and a list of SMS numbers, one per operator; the user picks an
 * operator when there is more than one. A text holding the account id and a fresh random key is
 * then sent through SmsManager, and broadcast receivers watch its send and delivery results. A
 * successful send schedules a status query 3 seconds later, with one retry. A successful reply is
 * XOR-decoded with the random key and saved as login info; repeated failures fall back to the
 * manual mobile login screen.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class OneKeyMobileLogin extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	/**
	 * Intent actions for the SMS sent and delivered callbacks; each receiver is registered for
	 * exactly one of them in initViews.
	 */
	private static String sendAction = "com.haitongzq.send";
	private static String deliveryAction = "com.haitongzq.delivery";
	private static final String EXTRA_BROADCAST_ID = "broadcast_id";

	/**
	 * 130 random bits written in base 32, put on both SMS callback intents so the receivers ignore
	 * broadcasts not created by this instance.
	 */
	private final String broadcastId = new BigInteger(130, new SecureRandom()).toString(32);

	private Button loginButton = null;
	private String accountId = "";
	private String randomKey = "";
	private String[][] operators = null;
	private Handler handler = new Handler();
	/**
	 * queryState holds stateQuerying only while a status query is in flight; error and timeout
	 * handlers use it to tell a failed query from a failed register request.
	 */
	private int stateIdle = -1;
	private int stateQuerying = 1;
	private int queryState;
	/**
	 * Counts SMS send attempts, including attempts that never send; fallbackToMobileLogin gives up
	 * once it reaches 2.
	 */
	private int failCount;
	private int selectedOperator;
	/**
	 * 0 before any SMS is confirmed, 1 after the send succeeds and the first query is scheduled, 2
	 * once the single retry is scheduled.
	 */
	private int queryStep;
	private TradeRequest2 registerRequest;
	private TradeRequest2 queryRequest;
	private SmsResultReceiver sendReceiver;
	private SmsResultReceiver deliveryReceiver;
	private int shShType;
	private DzhHeader header;
	private Dialog loadingDialog;

	/**
	 * Posted to handler with a delay, so the status query runs on the main thread after the SMS
	 * has had time to reach the server.
	 */
	private Runnable queryRunnable = new Runnable() {
		@Override
		public void run() {
			requestRegisterStatus();
		}
	};

	public OneKeyMobileLogin() {
		super();
		this.queryState = stateIdle;
		this.failCount = 0;
		this.selectedOperator = 0;
		this.queryStep = 0;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_one_key_mobile_login);
		initViews();
	}

	/**
	 * The sh_sz_type extra is kept in shShType and forwarded to later screens; it defaults to 0
	 * when absent.
	 */
	private void initViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.shShType = extras.getInt("sh_sz_type", 0);
		}

		this.header = (DzhHeader) findViewById(R.id.addTitle);
		this.header.setup(this, this);

		this.loginButton = (Button) findViewById(R.id.btn_one_key);
		this.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLoadingDialog().show();
				requestRegister();
			}
		});

		// Both receivers stay registered for the activity's whole life and are unregistered in
		// onDestroy.
		this.sendReceiver = new SmsResultReceiver();
		IntentFilter sendFilter = new IntentFilter(sendAction);
		registerReceiver(this.sendReceiver, sendFilter);

		this.deliveryReceiver = new SmsResultReceiver();
		IntentFilter deliveryFilter = new IntentFilter(deliveryAction);
		registerReceiver(this.deliveryReceiver, deliveryFilter);
	}

	/**
	 * Asks the server to start a registration for the current session; the reply arrives in
	 * handleResponse, where it is matched against registerRequest.
	 */
	private void requestRegister() {
		TradeResult data = new TradeResult("13048");
		data.put("1750", TradeManager.getSessionId());
		TradePacket packet = new TradePacket(15, data.toBytes());
		this.registerRequest = new TradeRequest2(new TradePacket[]{packet});
		registRequestListener(this.registerRequest);
		sendRequest(this.registerRequest);
	}

	/**
	 * Responses are told apart by comparing the request object with registerRequest and
	 * queryRequest, so each send must store its request in the field before the reply comes back.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if (packet == null) {
			return;
		}
		TradeResult result = TradeResult.parse(packet.getPayload());

		if (request == this.registerRequest) {
			if (!result.isSuccess()) {
				getLoadingDialog().dismiss();
				TradeManager.setResult(null);
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}

			// accountId must be set before buildSmsContent runs, because it is embedded in the SMS
			// text.
			this.accountId = Functions.toSafeString(result.get("1208"));
			String providerStr = Functions.toSafeString(result.get("2007"));
			ArrayList<String> parts = Functions.split(providerStr, ",");

			// The list holds pairs of operator name and SMS number; a single entry is only the number
			int count = parts.size() / 2;
			// For example, parts ["A","1","B","2"] give count 2, and a lone ["106"] gives count 1;
			// three parts also give count 1, but they go down the dialog branch.
			if (count == 0 && parts.size() == 1) {
				count = 1;
			}
			this.operators = new String[count][2];

			// With a single number there is nothing to choose, so the SMS is sent at once and the
			// loading dialog stays up.
			if (this.operators.length == 1 && parts.size() == 1) {
				this.operators[0][0] = parts.get(0);
				this.operators[0][1] = parts.get(0);
				String content = buildSmsContent();
				sendSmsMessage(this.operators[0][1], content);
				incrementFailCount();
			} else {
				// Each dialog item is the operator name with a suffix, and its index matches the
				// row in operators.
				String[] items = new String[parts.size() / 2];
				for (int i = 0; i < this.operators.length; i++) {
					this.operators[i][0] = parts.get(i * 2);
					this.operators[i][1] = parts.get(i * 2 + 1);
					items[i] = parts.get(i * 2) + "用户";
				}
				getLoadingDialog().dismiss();
				this.selectedOperator = 0;
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("请确认你的运营商");
				// Only the highlighted choice is recorded here; nothing is sent until the positive
				// button is pressed.
				dialog.setSingleChoiceItems(items, this.selectedOperator,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								OneKeyMobileLogin.this.selectedOperator = which;
							}
						});
				// Each confirm builds a new SMS body, which replaces randomKey, so the status
				// reply must be decoded with the key from the last SMS sent.
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						getLoadingDialog().show();
						String phone = operators[OneKeyMobileLogin.this.selectedOperator][1];
						String smsBody = buildSmsContent();
						sendSmsMessage(phone, smsBody);
						incrementFailCount();
					}
				});
				dialog.create().show();
			}
		} else if (request == this.queryRequest) {
			// Reset first, so a later network error is no longer treated as a query failure.
			this.queryState = stateIdle;
			if (!result.isSuccess()) {
				// A failed first query schedules one retry after 3 seconds; a failed retry opens
				// the manual mobile login screen and passes sh_sz_type along.
				if (this.queryStep == 1) {
					this.handler.removeCallbacks(this.queryRunnable);
					this.handler.postDelayed(this.queryRunnable, 3000L);
					this.queryStep = 2;
				} else if (this.queryStep == 2) {
					getLoadingDialog().dismiss();
					TradeManager.setResult(null);
					Bundle bundle = new Bundle();
					bundle.putInt("sh_sz_type", this.shShType);
					startActivity(MobileLoginJz.class, bundle);
					finish();
				}
				return;
			}

			String account = Functions.toSafeString(result.get("2007"));
			String userPwd = result.get("2002");
			// The token is the returned value decoded with the key this instance sent by SMS, so
			// the server reply and the SMS must come from the same attempt.
			String token = xorDecode(account.trim(), this.randomKey);
			TradeSettings settings = TradeSettings.getInstance();
			// Stores password and token together, then persists them through the settings save
			// with code 19.
			TradeSettings.loginInfo = new String[]{userPwd, token};
			settings.save(19);
			// Only the dialog's confirm action starts trading, and it closes this screen after
			// clearing the pending mobile-login flags.
			promptTrade("注册成功", "恭喜您，注册成功！快登录" + getResources().getString(R.string.app_name) + "，进行交易吧！",
					"立即登录", null, new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							TradeLoginJz.mobileLoginRequired = false;
							Bundle bundle = new Bundle();
							bundle.putInt("sh_sz_type", OneKeyMobileLogin.this.shShType);
							BusinessRouter.getInstance().setBundle(bundle);
							TradeManager.startTrade(OneKeyMobileLogin.this, 0, null, null, 0);
							SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
							MobileLoginJz.isLoginPending = false;
							finish();
						}
					}, null, null);
		}
	}

	private void incrementFailCount() {
		this.failCount++;
	}

	/**
	 * Returns true when it has left for the manual login screen, so callers know whether this
	 * screen is still shown; below 2 attempts it does nothing.
	 */
	private boolean fallbackToMobileLogin() {
		if (this.failCount >= 2) {
			getLoadingDialog().dismiss();
			TradeManager.setResult(null);
			startActivity(MobileLoginJz.class);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Same retry policy as a failed query reply: step 1 retries once after 3 seconds and step 2
	 * falls back. Any other request only gets a toast and the dialog closed.
	 */
	@Override
	public void netException(Request request, Exception error) {
		if (this.queryState == stateQuerying) {
			if (this.queryStep == 1) {
				this.handler.removeCallbacks(this.queryRunnable);
				this.handler.postDelayed(this.queryRunnable, 3000L);
				this.queryStep = 2;
			} else if (this.queryStep == 2) {
				getLoadingDialog().dismiss();
				TradeManager.setResult(null);
				startActivity(MobileLoginJz.class);
				finish();
			}
		} else {
			showToast("网络请求异常！");
			getLoadingDialog().dismiss();
		}
	}

	/**
	 * Mirrors netException for timeouts, including the single 3-second retry while a status query
	 * is in flight.
	 */
	@Override
	public void handleTimeout(Request request) {
		if (this.queryState == stateQuerying) {
			if (this.queryStep == 1) {
				this.handler.removeCallbacks(this.queryRunnable);
				this.handler.postDelayed(this.queryRunnable, 3000L);
				this.queryStep = 2;
			} else if (this.queryStep == 2) {
				getLoadingDialog().dismiss();
				TradeManager.setResult(null);
				startActivity(MobileLoginJz.class);
				finish();
			}
		} else {
			showToast("网络请求超时！");
			getLoadingDialog().dismiss();
		}
	}

	// Each hex byte of the input is XORed with the matching digit of the repeated key
	private String xorDecode(String encoded, String key) {
		// An empty input or empty key yields an empty string rather than an exception.
		if (TextUtils.isEmpty(encoded) || TextUtils.isEmpty(key)) {
			return "";
		}

		String decoded = "";
		try {
			// Each two-character slice is parsed as hex and stored as decimal text; a slice that
			// fails to parse becomes 0.
			String[] bytes = new String[encoded.length() / 2];
			for (int i = 0; i < encoded.length(); i += 2) {
				bytes[i / 2] = "" + parseLong(encoded.substring(i, i + 2), 16);
			}

			String keySequence;
			// Repeats the key until it is at least as long as the byte count, and the next line
			// trims it to exactly that length.
			for (keySequence = key; keySequence.length() < bytes.length; keySequence += key) {
			}

			keySequence = keySequence.substring(0, bytes.length);

			for (int i = 0; i < bytes.length; i++) {
				// For example, the hex pair 3A is 58, and with key character 5 the result is 5 XOR
				// 58 = 63, which appends "63". A key character that is not a digit counts as 0.
				long result = parseLong(keySequence.substring(i, i + 1), 0)
						^ parseLong(bytes[i], 0);
				decoded += result;
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
		return decoded;
	}

	// A radix of 0 means decimal
	private long parseLong(String value, int radix) {
		// Any parse failure is logged and turned into 0, so callers never see an exception from
		// this method.
		try {
			if (radix == 0) {
				return Long.parseLong(value);
			}
			return Long.parseLong(value, radix);
		} catch (Exception e) {
			Functions.printException(e);
			return 0L;
		}
	}

	/**
	 * The body is five parts joined by hyphens: a fixed prefix, the channel id, a constant 0, the
	 * account id and a new 6-character random key.
	 */
	private String buildSmsContent() {
		StringBuffer sb = new StringBuffer("dzh");
		sb.append("-");
		sb.append(AppConfig.getChannelId());
		sb.append("-");
		sb.append("0");
		sb.append("-");
		sb.append(this.accountId);
		sb.append("-");
		// Side effect: overwrites randomKey, which xorDecode later uses for the status reply.
		this.randomKey = TradePacket.randomString(6, 1);
		sb.append(this.randomKey);
		return sb.toString();
	}

	/**
	 * Sending waits on the runtime SEND_SMS permission, and the PermissionRequester is kept in a
	 * field so onDenied can show the rationale.
	 */
	private void sendSmsMessage(final String to, final String body) {
		this.permissionUtil = new PermissionRequester(this,
				new String[]{"android.permission.SEND_SMS"},
				new PermissionRequester.Callback() {
					@Override
					public void onGranted(boolean allAuthorized, int authorizedCount) {
						SmsManager smsManager = SmsManager.getDefault();
						Intent sentIntent = new Intent(sendAction);
						sentIntent.setPackage(getPackageName());
						sentIntent.putExtra(EXTRA_BROADCAST_ID, broadcastId);
						// Both PendingIntents use request code 0 with different actions, so they
						// stay distinct; a resend updates their extras in place.
						PendingIntent sentPending = PendingIntent.getBroadcast(
								OneKeyMobileLogin.this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						Intent backIntent = new Intent(deliveryAction);
						backIntent.setPackage(getPackageName());
						backIntent.putExtra(EXTRA_BROADCAST_ID, broadcastId);
						PendingIntent deliverPending = PendingIntent.getBroadcast(
								OneKeyMobileLogin.this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						try {
							// A thrown send error closes the dialog and may fall back; without
							// this catch, no broadcast would arrive and the dialog would stay
							// open.
							smsManager.sendTextMessage(to, null, body, sentPending, deliverPending);
						} catch (Exception e) {
							OneKeyMobileLogin.this.getLoadingDialog().dismiss();
							OneKeyMobileLogin.this.fallbackToMobileLogin();
						}
					}

					// On denial, the rationale is shown only if the fail count has not yet reached
					// the fallback limit.
					@Override
					public void onDenied(List<String> deniedPermissions) {
						OneKeyMobileLogin.this.getLoadingDialog().dismiss();
						if (!OneKeyMobileLogin.this.fallbackToMobileLogin()) {
							permissionUtil.showRationale(deniedPermissions, true);
						}
					}
				});
		this.permissionUtil.request();
	}

	/**
	 * Marks the query as in flight before sending, so error and timeout handlers take the retry
	 * path.
	 */
	private void requestRegisterStatus() {
		this.queryState = stateQuerying;
		TradeResult data = new TradeResult("13050").put("1208", this.accountId)
				.put("1750", TradeManager.getSessionId());
		TradePacket packet = new TradePacket(15, data.toBytes());
		this.queryRequest = new TradeRequest2(new TradePacket[]{packet});
		// The 7-second timeout routes a stalled query into handleTimeout's retry logic.
		this.queryRequest.setTimeout(7000L);
		registRequestListener(this.queryRequest);
		sendRequest(this.queryRequest);
	}

	public void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Created lazily and reused, so every show and dismiss across the flow acts on the same
	 * dialog.
	 */
	@Override
	public Dialog getLoadingDialog() {
		if (this.loadingDialog == null) {
			this.loadingDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.COMMON);
			this.loadingDialog.setTitle("正在注册，请稍等...");
		}
		return this.loadingDialog;
	}

	/**
	 * Unregistering can throw IllegalArgumentException if a receiver is not registered; it is
	 * caught so the queued query is still removed.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(this.sendReceiver);
			unregisterReceiver(this.deliveryReceiver);
		} catch (IllegalArgumentException e) {
			Functions.printException(e);
		}
		this.handler.removeCallbacks(this.queryRunnable);
		super.onDestroy();
	}

	/**
	 * Only the header child tagged 0 closes the screen.
	 */
	@Override
	public boolean OnChildClick(View view) {
		int id = ((Integer) view.getTag()).intValue();
		if (id == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Sets this activity as the header listener, so header clicks reach OnChildClick.
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "手机注册";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		if (this.header != null) {
			this.header.changeLookFace();
		}
	}

	/**
	 * One class serves both receivers; the action decides whether a result is for the send or the
	 * delivery step.
	 */
	class SmsResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Drops intents that carry another broadcast id, so stale or foreign callbacks cannot
			// move the flow forward.
			if (action == null || !OneKeyMobileLogin.this.broadcastId.equals(intent.getStringExtra(EXTRA_BROADCAST_ID))) {
				return;
			}
			int resultCode = getResultCode();
			if (action.equals(OneKeyMobileLogin.sendAction)) {
				switch (resultCode) {
					// -1 is Activity.RESULT_OK: the SMS left the device, so the first status query
					// is scheduled after 3 seconds.
					case -1:
						OneKeyMobileLogin.this.handler.removeCallbacks(OneKeyMobileLogin.this.queryRunnable);
						OneKeyMobileLogin.this.handler.postDelayed(OneKeyMobileLogin.this.queryRunnable, 3000L);
						OneKeyMobileLogin.this.queryStep = 1;
						break;
					// 1 to 4 are SmsManager's generic-failure, radio-off, null-PDU and no-service
					// errors.
					case 1:
					case 2:
					case 3:
					case 4:
						OneKeyMobileLogin.this.getLoadingDialog().dismiss();
						OneKeyMobileLogin.this.showToast("短信发送失败!");
						OneKeyMobileLogin.this.fallbackToMobileLogin();
						break;
				}
			} else if (action.equals(OneKeyMobileLogin.deliveryAction)) {
				switch (resultCode) {
					// A successful delivery needs no action, because polling already started when
					// the send result arrived.
					case -1:
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						OneKeyMobileLogin.this.getLoadingDialog().dismiss();
						OneKeyMobileLogin.this.showToast("短信发送失败，请稍候再试。");
						OneKeyMobileLogin.this.fallbackToMobileLogin();
						break;
				}
			}
		}
	}
}

/*
 * Runs a phone-number login screen for trading, where the user enters an 11-digit phone number, a
 * picture captcha and a password sent by SMS. Once the captcha matches, the get-code button sends
 * an SMS request and starts a 30-second Handler countdown that keeps the button disabled. Login
 * sends a binary packet holding a 16-byte client nonce. The reply is checked by hashing the
 * returned bytes, the typed password and that nonce, and a match installs the session key, saves
 * the credentials and starts trading. Replies and failures all arrive through handleResponse,
 * netException and handleTimeout, which tell the two requests apart by comparing them with the
 * stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.delegate.model.CipherUtil;
import com.android.dazhihui.ui.delegate.model.CipherUtil2;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.jzlogin.MobileLoginJz;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.RandomCodeView;
import com.android.dazhihui.util.AppConfig;

public class MobileLoginNew extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener
{
	/**
	 * Kept so handleResponse can match the SMS reply by reference; each get-code click replaces
	 * it.
	 */
	private TradeRequest2 smsRequest = null;
	private Handler handler;
	private Runnable countdownRunnable;
	/**
	 * Remaining countdown in milliseconds; resetCountdown restores this same starting value of 30
	 * seconds.
	 */
	private int countdown = 1000 * 30;
	/**
	 * Both the repost delay and the amount taken off countdown on each tick, so one tick is one
	 * second.
	 */
	private int countdownStep = 1000;
	private DzhHeader header;
	/**
	 * Kept so handleResponse, netException and handleTimeout can tell the login reply apart from
	 * the SMS reply.
	 */
	private TradeRequest2 loginRequest = null;
	private EditText phoneEdit;
	private EditText randomCodeEdit;
	private RandomCodeView randomCodeView;
	private EditText passwordEdit;
	private Button getCodeButton;
	private String title;
	private TextView hintText;
	/**
	 * Read from the launching intent's extras (default 0) and passed on in the bundle handed to
	 * BusinessRouter after a successful login.
	 */
	private int shSzType;
	/**
	 * The button's original label, captured in init before the countdown overwrites it, so
	 * resetCountdown can put it back.
	 */
	private String getCodeText;
	private Object[] savedLoginInfo;
	private TextView tipText;
	private Button loginButton;
	/**
	 * Set by sendLoginRequest and needed again in handleResponse to rebuild the hash input, so a
	 * login reply must follow a send on this same instance.
	 */
	private byte[] clientNonce;

	protected void changeLookFace(ThemeMode paramThemeMode)
	{
		super.changeLookFace(paramThemeMode);
		header.changeLookFace();
	}

	/**
	 * Splits the int into little-endian bytes, lowest byte first. For example 0x01020304 gives
	 * {0x04, 0x03, 0x02, 0x01}.
	 */
	public byte[] intToBytes(int paramInt)
	{
		byte[] arrayOfByte = new byte[4];
		arrayOfByte[0] = ((byte)(paramInt & 0xFF));
		arrayOfByte[1] = ((byte)((paramInt & 0xFF00) >> 8));
		arrayOfByte[2] = ((byte)((paramInt & 0xFF0000) >> 16));
		arrayOfByte[3] = ((byte)((paramInt & 0xFF000000) >> 24));
		return arrayOfByte;
	}

	/**
	 * Inverse of intToBytes: reads four little-endian bytes back into an int, masking each byte so
	 * sign extension cannot leak into the higher bytes.
	 */
	public static int bytesToInt(byte[] paramArrayOfByte)
	{
		return paramArrayOfByte[0] & 0xFF | (paramArrayOfByte[1] << 8 & 0xFF00) | (paramArrayOfByte[2] << 16 & 0xFF0000) | (paramArrayOfByte[3] << 24 & 0xFF000000);
	}

	public void startCountdown()
	{
		// A zero delay makes the first tick run right away, so the button shows the full 30
		// seconds at once.
		this.handler.postDelayed(this.countdownRunnable, 0L);
	}

	/**
	 * Stops any pending tick, then restores the starting value, style and label and re-enables the
	 * button. The text colour depends on whether the captcha currently matches.
	 */
	public void resetCountdown()
	{
		this.handler.removeCallbacks(this.countdownRunnable);
		this.countdown = (1000 * 30);
		this.getCodeButton.setBackgroundResource(R.drawable.frame_style);
		if (isRandomCodeValid())
			this.getCodeButton.setTextColor(-491696);
		else
			this.getCodeButton.setTextColor(-5658199);
		this.getCodeButton.setText(this.getCodeText);
		this.getCodeButton.setEnabled(true);
	}

	/**
	 * Compares the typed captcha with the view's code after upper-casing both, so "aB3x" matches
	 * "AB3X". Empty input never matches.
	 */
	private boolean isRandomCodeValid()
	{
		String str1 = this.randomCodeEdit.getText().toString();
		String str2 = this.randomCodeView.getRandomCode();
		if (str1.length() == 0)
			return false;
		if (str1.toUpperCase().equals(str2.toUpperCase()))
			return true;
		return false;
	}

	protected void onFinish()
	{
	}

	protected void onDestroy()
	{
		if (this.handler != null)
			this.handler.removeCallbacks(this.countdownRunnable);
		super.onDestroy();
	}

	public void createTitleObj(Context paramContext, DzhHeader.TitleConfig paramTitleConfig)
	{
		this.title = getString(R.string.app_name);
		paramTitleConfig.style = 40;
		paramTitleConfig.title = this.title;
		paramTitleConfig.listener = this;
	}

	public void getTitle(DzhHeader paramDzhHeader)
	{
	}

	/**
	 * Expects the clicked view's tag to be an Integer. Tag 0 closes the screen.
	 */
	public boolean OnChildClick(View paramView)
	{
		if (((Integer)paramView.getTag()).intValue() == 0)
			finish();
		return false;
	}

	public void init(Bundle paramBundle)
	{
		setContentView(R.layout.mobilelogin_layout_new);
		this.header = ((DzhHeader)findViewById(R.id.addTitle));
		this.phoneEdit = ((EditText)findViewById(R.id.et_phone_num));
		this.randomCodeEdit = ((EditText)findViewById(R.id.et_randomcode));
		this.randomCodeView = ((RandomCodeView)findViewById(R.id.randomcodeview));
		this.passwordEdit = ((EditText)findViewById(R.id.et_password));
		this.getCodeButton = ((Button)findViewById(R.id.btn_getyzm));
		this.tipText = ((TextView)findViewById(R.id.tv_tip));
		this.loginButton = ((Button)findViewById(R.id.btn));
		this.hintText = ((TextView)findViewById(R.id.tv_hint));
		// Called before the fields below read TradeSettings.mobileAccount to pre-fill the form.
		TradeSettings.getInstance().close();
		Bundle localBundle = getIntent().getExtras();
		if (localBundle != null)
			this.shSzType = localBundle.getInt("sh_sz_type", 0);
		this.header.setup(this, this);
		// Caps the phone field at 11 characters, which is the only length that login and
		// onGetCodeClick accept.
		this.phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		this.savedLoginInfo = new Object[2];
		// A saved phone number is pre-filled only when it is exactly 11 characters.
		if ((TradeSettings.mobileAccount != null) && (TradeSettings.mobileAccount.length > 0) && (TradeSettings.mobileAccount[0].length() == 11))
		{
			this.savedLoginInfo[0] = TradeSettings.mobileAccount[0];
			this.phoneEdit.setText((String)this.savedLoginInfo[0]);
			this.phoneEdit.setFocusable(true);
		}
		if ((TradeSettings.mobileAccount != null) && (TradeSettings.mobileAccount.length > 0) && (TradeSettings.mobileAccount[1].length() > 0))
		{
			this.savedLoginInfo[1] = TradeSettings.mobileAccount[1];
			this.passwordEdit.setText((String)this.savedLoginInfo[1]);
		}
		this.getCodeText = this.getCodeButton.getText().toString();
		this.handler = new Handler();
		// Each tick shows the whole seconds left, reposts itself and then subtracts one step.
		// Starting at 30000 it shows 30, 29 … 1, then finds 0 on the 31st run and calls
		// resetCountdown.
		this.countdownRunnable = new Runnable()
		{
			public void run()
			{
				if (MobileLoginNew.this.countdown > 0)
				{
					MobileLoginNew.this.getCodeButton.setBackgroundResource(R.drawable.frame_dark_style);
					MobileLoginNew.this.getCodeButton.setTextColor(-5658199);
					MobileLoginNew.this.getCodeButton.setText("请稍候" + MobileLoginNew.this.countdown / 1000 + "秒");
					MobileLoginNew.this.getCodeButton.setEnabled(false);
					MobileLoginNew.this.handler.postDelayed(this, MobileLoginNew.this.countdownStep);
					MobileLoginNew.this.countdown -= MobileLoginNew.this.countdownStep;
					return;
				}
				MobileLoginNew.this.resetCountdown();
			}
		};
		if (AppConfig.getChannelId() == 8662)
			this.tipText.setVisibility(View.VISIBLE);
		if (AppConfig.getChannelId() == 8624)
			this.hintText.setVisibility(View.VISIBLE);
		this.phoneEdit.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
				// With the 11-character filter, length 11 is the only case that switches the login
				// button to its active style.
				if (paramCharSequence.length() < 11)
				{
					MobileLoginNew.this.loginButton.setBackgroundResource(R.drawable.btn_gray_1);
					MobileLoginNew.this.loginButton.setTextColor(Color.BLACK);
					return;
				}
				MobileLoginNew.this.loginButton.setBackgroundResource(R.drawable.btn_blue_blue);
				MobileLoginNew.this.loginButton.setTextColor(Color.WHITE);
			}

			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
			}

			public void afterTextChanged(Editable paramEditable)
			{
			}
		});
		// Recolours the get-code button on every captcha keystroke to hint whether a click will be
		// accepted.
		this.randomCodeEdit.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
				if (MobileLoginNew.this.isRandomCodeValid())
				{
					MobileLoginNew.this.getCodeButton.setTextColor(-491696);
					return;
				}
				MobileLoginNew.this.getCodeButton.setTextColor(-5658199);
			}

			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
			}

			public void afterTextChanged(Editable paramEditable)
			{
			}
		});
		this.getCodeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				// Without a network it shows a toast and skips the request, so the countdown does
				// not start.
				if (!MobileLoginNew.this.hasConnection())
				{
					MobileLoginNew.this.showShortToast("网络不给力请重试！");
					return;
				}
				MobileLoginNew.this.onGetCodeClick();
			}
		});
		this.loginButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				((InputMethodManager)MobileLoginNew.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(MobileLoginNew.this.passwordEdit.getWindowToken(), 0);
				if (!MobileLoginNew.this.hasConnection())
				{
					MobileLoginNew.this.showShortToast("网络不给力请重试！");
					return;
				}
				MobileLoginNew.this.login();
			}
		});
		// A new captcha image can make already-typed text stop matching, so the button colour is
		// checked again here.
		this.randomCodeView.setRandomCodeChanged(new RandomCodeView.OnRandomCodeChangedListener()
		{
			public void onRandomCodeChanged()
			{
				if (MobileLoginNew.this.isRandomCodeValid())
				{
					MobileLoginNew.this.getCodeButton.setTextColor(-491696);
					return;
				}
				MobileLoginNew.this.getCodeButton.setTextColor(-5658199);
			}
		});
	}

	private boolean hasConnection()
	{
		return NetworkManager.getInstance().isNetworkAvailable();
	}

	/**
	 * Returns without any message unless the phone has 11 characters and the captcha matches. The
	 * countdown starts before the request is sent.
	 */
	public void onGetCodeClick()
	{
		String str = this.phoneEdit.getText().toString();
		if (str.length() == 0)
			return;
		if (str.length() != 11)
			return;
		if (this.randomCodeEdit.getText().toString().length() == 0)
			return;
		if (!isRandomCodeValid())
			return;
		startCountdown();
		requestSms();
	}

	private void requestSms()
	{
		String str = this.phoneEdit.getText().toString();
		TradePacket[] arrayOfTradePacket = new TradePacket[1];
		// Packs the phone number and the current session id from TradeManager into a TradeResult,
		// serialized as the payload of a type-15 packet.
		arrayOfTradePacket[0] = new TradePacket(15, new TradeResult("13028").put("2002", str).put("1205", "13").put("1750", TradeManager.getSessionId()).toBytes());
		this.smsRequest = new TradeRequest2(arrayOfTradePacket);
		// Registering first makes the reply come back to handleResponse, netException or
		// handleTimeout.
		registRequestListener(this.smsRequest);
		sendRequest(this.smsRequest);
		// The dialog is dismissed in handleResponse, and on failure only while it is still
		// showing.
		getLoadingDialog().show();
	}

	/**
	 * Checks run in order: both fields filled, phone length 11, then captcha. A captcha mismatch
	 * also loads a new image, so the user must type the new code.
	 */
	public void login()
	{
		String str1 = this.phoneEdit.getText().toString();
		String str2 = this.passwordEdit.getText().toString();
		if ((str1.length() == 0) || (str2.length() == 0))
		{
			showShortToast("　　手机号码、通信密码都必须填写。");
			return;
		}
		if (str1.length() != 11)
		{
			showShortToast("　　手机号码须为 11 位。");
			return;
		}
		if (!isRandomCodeValid())
		{
			showShortToast("　　图形验证码填写不正确。");
			this.randomCodeView.refresh();
			return;
		}
		showShortToast("　　正在验证，请稍候……");
		sendLoginRequest();
	}

	/**
	 * Request layout: model name padded to 20 bytes, an int 0, phone padded to 20 bytes, the
	 * 16-byte client nonce, then a random int. Trade state is cleared before building.
	 */
	private void sendLoginRequest()
	{
		TradeManager.clear();
		this.clientNonce = TradePacket.createRandomBytes(16);
		PacketBuilder localPacketBuilder = new PacketBuilder();
		byte[] arrayOfByte1 = TradePacket.toFixedBytes(TradeManager.getModel(), 20);
		localPacketBuilder.writeBytes(arrayOfByte1);
		localPacketBuilder.writeInt(0);
		byte[] arrayOfByte2 = TradePacket.toFixedBytes(this.phoneEdit.getText().toString(), 20);
		localPacketBuilder.writeBytes(arrayOfByte2);
		byte[] arrayOfByte3 = this.clientNonce;
		localPacketBuilder.writeBytes(arrayOfByte3);
		int i2 = TradePacket.getRandomInt();
		// Fallback value, sent only if the conversion below throws.
		int i1 = 2139062143;
		try
		{
			// no byte of the value may be zero
			byte[] arrayOfByte4 = intToBytes(i2);
			for (int i3 = 0; i3 < arrayOfByte4.length; i3++)
				if (arrayOfByte4[i3] == 0)
					arrayOfByte4[i3] = 1;
			// For example 0x12003400 gives bytes {00,34,00,12}, which become {01,34,01,12}, so
			// 0x12013401 is written.
			i1 = bytesToInt(arrayOfByte4);
		}
		catch (Exception localException)
		{
		}
		localPacketBuilder.writeInt(i1);
		TradePacket[] arrayOfTradePacket = new TradePacket[1];
		// The finished buffer goes out as a packet of type 13.
		arrayOfTradePacket[0] = new TradePacket(13, localPacketBuilder.toByteArray());
		this.loginRequest = new TradeRequest2(arrayOfTradePacket);
		registRequestListener(this.loginRequest);
		sendRequest(this.loginRequest);
		getLoadingDialog().show();
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		// Back closes the screen, but false is still returned to the caller.
		if (paramInt == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}

	public void handleResponse(Request paramRequest, Response paramResponse)
	{
		// Dismissed before the request is identified, so any reply, whether handled or not, ends
		// the loading state.
		getLoadingDialog().dismiss();
		if (paramRequest == this.smsRequest)
		{
			TradePacket localTradePacket = ((PacketResponse2)paramResponse).getPacket();
			if (TradePacket.checkResponse(localTradePacket, this))
			{
				TradeResult localTradeResult = TradeResult.parse(localTradePacket.getPayload());
				if (!localTradeResult.isSuccess())
				{
					// A failed SMS request clears TradeManager's result and shows the server's
					// message.
					TradeManager.setResult(null);
					Toast.makeText(this, localTradeResult.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				TradeSettings localTradeSettings = TradeSettings.getInstance();
				String str1 = this.phoneEdit.getText().toString();
				if ((TradeSettings.mobileAccount == null) || (TradeSettings.mobileAccount.length < 2))
					TradeSettings.mobileAccount = new String[2];
				TradeSettings.mobileAccount[0] = str1;
				// Stores the phone number with an empty password, so an earlier saved password is
				// dropped once a new SMS is sent.
				TradeSettings.mobileAccount[1] = "";
				localTradeSettings.save(43);
				Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (paramRequest == this.loginRequest)
		{
			TradePacket localTradePacket2 = ((PacketResponse2)paramResponse).getPacket();
			if (TradePacket.checkResponse(localTradePacket2, this))
			{
				PacketBuilder localPacketBuilder = new PacketBuilder(localTradePacket2.getPayload());
				// Reply layout: success flag, two 16-byte blocks, then an int that is later handed
				// to setSessionKey.
				boolean bool = localPacketBuilder.readBoolean();
				byte[] arrayOfByte1 = localPacketBuilder.readBytes(16);
				byte[] arrayOfByte2 = localPacketBuilder.readBytes(16);
				int i1 = localPacketBuilder.readInt();
				if (bool)
				{
					// server nonce + password + client nonce
					byte[] arrayOfByte3 = this.passwordEdit.getText().toString().getBytes();
					byte[] arrayOfByte4 = new byte[arrayOfByte1.length + arrayOfByte3.length + this.clientNonce.length];
					System.arraycopy(arrayOfByte1, 0, arrayOfByte4, 0, arrayOfByte1.length);
					System.arraycopy(arrayOfByte3, 0, arrayOfByte4, arrayOfByte1.length, arrayOfByte3.length);
					System.arraycopy(this.clientNonce, 0, arrayOfByte4, arrayOfByte1.length + arrayOfByte3.length, this.clientNonce.length);
					byte[] arrayOfByte5 = CipherUtil2.hash(arrayOfByte4);
					// The hash acts as the key for the second block. The login is accepted only if
					// decrypting it gives back the first block, which can happen only when the
					// typed password matches.
					if (!TradePacket.bytesEqual(arrayOfByte1, CipherUtil.decrypt(arrayOfByte2, arrayOfByte5)))
					{
						Toast localToast2 = Toast.makeText(this, "　　验证码错误。", Toast.LENGTH_SHORT);
						localToast2.setGravity(Gravity.CENTER, 0, 0);
						localToast2.show();
					}
					else
					{
						// The same hash becomes the session key, together with the int read from
						// the reply.
						TradePacket.setSessionKey(arrayOfByte5, i1);
						String str1 = this.phoneEdit.getText().toString();
						String str2 = this.passwordEdit.getText().toString();
						TradeSettings localTradeSettings = TradeSettings.getInstance();
						if ((TradeSettings.mobileAccount == null) || (TradeSettings.mobileAccount.length < 2))
							TradeSettings.mobileAccount = new String[2];
						TradeSettings.mobileAccount[0] = str1;
						TradeSettings.mobileAccount[1] = str2;
						localTradeSettings.save(43);
						// Clears the pending-login flags in TradeLoginJz and MobileLoginJz so
						// those screens no longer ask for a mobile login.
						TradeLoginJz.mobileLoginRequired = false;
						Bundle localBundle = new Bundle();
						localBundle.putInt("sh_sz_type", this.shSzType);
						BusinessRouter.getInstance().setBundle(localBundle);
						// The router bundle carrying shSzType is set before trading starts so the
						// trade flow can read it.
						TradeManager.startTrade(this, 0, null, null, 0);
						if (AppConfig.isCloudSyncEnabled())
							SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
						else
							SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
						MobileLoginJz.isLoginPending = false;
						finish();
					}
				}
				else
				{
					// A false flag from the server means the account failed; this is a different
					// case from a wrong SMS code above.
					Toast localToast1 = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
					localToast1.setGravity(Gravity.CENTER, 0, 0);
					localToast1.show();
				}
			}
		}
	}

	/**
	 * A failed login request also resets the trade connection through BusinessRouter, so the next
	 * attempt starts fresh.
	 */
	public void netException(Request paramRequest, Exception paramException)
	{
		if (paramRequest == this.loginRequest)
			BusinessRouter.getInstance().resetTradeConnection();
		// The error is shown only while the loading dialog is still open, so a failure arriving
		// after it closed stays silent.
		if (getLoadingDialog().isShowing())
		{
			showErrorByCode(2);
			getLoadingDialog().dismiss();
		}
	}

	/**
	 * Mirrors netException, but uses error code 1 for the timeout message.
	 */
	public void handleTimeout(Request paramRequest)
	{
		if (paramRequest == this.loginRequest)
			BusinessRouter.getInstance().resetTradeConnection();
		if (getLoadingDialog().isShowing())
		{
			showErrorByCode(1);
			getLoadingDialog().dismiss();
		}
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		// A touch with any focused view hides the keyboard and returns that result, so the event
		// is not passed to super.
		if (getCurrentFocus() != null)
			return ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		return super.onTouchEvent(paramMotionEvent);
	}

	/**
	 * Code 0 means no data, 1 means timeout, and 2 breaks out of the switch to the
	 * connection-error toast below. Any other code shows nothing.
	 */
	public void showErrorByCode(int paramInt)
	{
		switch (paramInt)
		{
		default:
			return;
		case 0:
			Toast localToast3 = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
			localToast3.setGravity(Gravity.CENTER, 0, 0);
			localToast3.show();
			return;
		case 1:
			Toast localToast2 = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
			localToast2.setGravity(Gravity.CENTER, 0, 0);
			localToast2.show();
			return;
		case 2:
		}
		Toast localToast1 = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
		localToast1.setGravity(Gravity.CENTER, 0, 0);
		localToast1.show();
	}
}

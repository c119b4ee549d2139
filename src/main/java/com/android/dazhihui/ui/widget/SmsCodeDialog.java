/*
 * Dialog fragment that asks the trade server to send a voice code to a phone number, then locks
 * its send button for a 60-step countdown. A click on send first runs canRequestCode, which reads
 * a per-number record "phone,count,yyyyMMddHHmmss" from PreferenceStore. If the click is allowed,
 * recordRequest writes the record, requestSmsCode sends the packet, and startCountdown runs
 * countdownTask on handler. handleResponse accepts only the reply to the last request, then saves
 * the number in TradeSettings or shows the server message. setPhoneNumber must be called before
 * send is pressed, since the number is both the request field and the preference key.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 根据手机号获得验证码的小弹框
 * 
 */
public class SmsCodeDialog extends DialogFragment implements ResponseListener {
	private ImageView closeView;
	private TextView titleView;
	private TextView contentView;
	private Button sendButton;
	private Handler handler;
	private Runnable countdownTask;
	/**
	 * Countdown budget in milliseconds; countdownTask lowers it and resetSendButton puts it back
	 * to 60000.
	 */
	private int remainingMillis = 1000 * 60;
	private int intervalMillis = 1000;
	private String phoneNumber;
	private String buttonText;
	/**
	 * The last request sent; handleResponse ignores replies to any other request.
	 */
	private TradeRequest2 request = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 去掉标题部分
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Views are bound before listeners and the countdown, because both dereference sendButton.
		View parentView = createContentView(inflater);
		bindViews(parentView);
		bindListeners();
		initCountdown();
		return parentView;
	}

	/**
	 * 子类复写这个方法时，写的view必须符合本界面view的层级结构
	 * 
	 * @param inflater
	 *            传进来的inflater对象
	 */
	protected View createContentView(LayoutInflater inflater) {
		// Overrides must still provide tv_title, img_close, tv_content and btn_get; bindListeners
		// and initCountdown fail on a missing close image or send button.
		return inflater.inflate(R.layout.jz_custom_dialog, null);
	}

	private void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tv_title);
		closeView = (ImageView) view.findViewById(R.id.img_close);
		contentView = (TextView) view.findViewById(R.id.tv_content);
		sendButton = (Button) view.findViewById(R.id.btn_get);
	}

	private void bindListeners() {
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SmsCodeDialog.this.dismiss();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click that is refused neither sends nor starts the countdown.
				if (canRequestCode()) {
					requestSmsCode();
					startCountdown();
				}
			}
		});
	}

	public void setPhoneNumber(String number) {
		this.phoneNumber = number;
	}

	private void initCountdown() {
		// Saves the button's label before any countdown text replaces it, so resetSendButton can
		// restore it.
		buttonText = sendButton.getText().toString();
		handler = new Handler();
		countdownTask = new Runnable() {

			@Override
			public void run() {
				// Each tick shows the remaining seconds, schedules the next tick, and then
				// subtracts one interval. Trace: 60000 shows 60, and so on down to 1000 showing 1.
				// After that the value is 0, and the next run restores the button: 60 ticks in
				// all.
				if (remainingMillis > 0) {
					sendButton
							.setBackgroundResource(R.drawable.dialog_shape_jz);
					sendButton.setTextColor(0xff666666);
					sendButton.setText("等待接通（" + (remainingMillis / 1000)
							+ "）秒");
					sendButton.setEnabled(false);

					handler.postDelayed(this, intervalMillis);

					remainingMillis -= intervalMillis;
				} else {
					resetSendButton();
				}
			}
		};
	}
	
	/**
	 * Needs the handler and task from initCountdown; after onDetach both are null.
	 */
	public void startCountdown(){
		handler.postDelayed(countdownTask, 0);
	}

	public void resetSendButton() {
		// Removes any pending tick first, so a tick already queued cannot disable the button
		// again.
		handler.removeCallbacks(countdownTask);
		remainingMillis = 1000 * 60;
		sendButton.setBackgroundResource(R.drawable.btn_mobile_jz);
		sendButton.setTextColor(getResources().getColor(R.color.white));
		sendButton.setText(buttonText);
		sendButton.setEnabled(true);
	}

	public void showSafely(Activity a) {
		if (a != null && !a.isFinishing()) {
			// Does nothing for a null or finishing activity; the dialog is added with an empty
			// tag.
			show(a.getFragmentManager(), "");
		}
	}
	
	@Override
	public void show(FragmentManager manager, String tag){
		try {
			// If the activity's state is already saved, the fragment is added with
			// commitAllowingStateLoss instead.
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			Functions.printException(e);
			// 状态已保存时无法直接显示，所以使用commitAllowingStateLoss方式
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(this, tag);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops pending ticks so none touch views after detach; startCountdown and resetSendButton
		// cannot be used afterwards.
		handler.removeCallbacks(countdownTask);
		handler = null;
		countdownTask = null;
	}

	private void requestSmsCode() {
		// Recorded before sending, so the count grows whether or not the request succeeds.
		recordRequest();
		TradeResult result = new TradeResult("13028").put("2002", phoneNumber)
				.put("1026", "2").put("1205", "13")
				.put("1750", TradeManager.getSessionId());
		// A single packet carries the encoded fields: the phone number, the current session id and
		// fixed field values.
		TradePacket[] packets = { new TradePacket(172, result.toBytes()) };
		request = new TradeRequest2(packets);
		request.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * 同一号码短时间内第5次请求时提示操作过于频繁
	 */
	private boolean canRequestCode() {
		SimpleDateFormat format = 
				new SimpleDateFormat("yyyyMMddHHmmss");
		// 获取当前时间
		final String curString = format.format(new Date(System
				.currentTimeMillis()));
		String infoString = PreferenceStore
				.getInstance(ActivityTracker.getInstance().getTopActivity()).getString(phoneNumber);
		// infos[0] is the number, infos[1] the stored count and infos[2] the time of the last
		// recorded request.
		if (!TextUtils.isEmpty(infoString)) {
			String[] infos = infoString.split(",");
			long rangeTime = Functions.getTimeDiff(curString, infos[2])
					.longValue();
			String countString = infos[1];
			// Blocks when the last request is recent and this one would be the fifth. Blocked
			// clicks are never recorded, so the stored count stays at 4 and clicks keep being
			// refused while the last recorded time is recent. After that the check passes and
			// recordRequest resets the count to "1".
			if (rangeTime < 2000L
					&& Functions.parseInt(countString)+1 == 5) {
				showFrequentWarning();
				return false;
			}
		}
		return true;
	}
	
	private void showFrequentWarning() {
		BaseDialog dialog = new BaseDialog();
		dialog.setContentText("您的操作太频繁，如需帮助，请拨打客服电话： 400-000-0000 .");
		dialog.setRightButton("确定", null);
		dialog.showInActivity(ActivityTracker.getInstance().getTopActivity());
	}

	private void recordRequest() {
		SimpleDateFormat format = 
				new SimpleDateFormat("yyyyMMddHHmmss");
		// 获取当前时间
		final String curString = format.format(new Date(System
				.currentTimeMillis()));
		String infoString = PreferenceStore
				.getInstance(ActivityTracker.getInstance().getTopActivity()).getString(phoneNumber);
		// A new record starts at 1; the count grows only when the previous request is recent and
		// for the same number.
		String countString = "1";
		if (!TextUtils.isEmpty(infoString)) {
			String[] infos = infoString.split(",");
			long rangeTime = Functions.getTimeDiff(curString, infos[2])
					.longValue();
			// 短时间内重复获取验证码,次数累加
			if (rangeTime < 2000L
					&& phoneNumber.equals(infos[0])) {
				int count = Functions.parseInt(infos[1]) + 1;
				countString = String.valueOf(count);
			}
		}
		// Overwrites the number's record with the new count and the current time.
		String requestInfoString = phoneNumber + "," + countString + ","
				+ curString;
		PreferenceStore
				.getInstance(ActivityTracker.getInstance().getTopActivity()).setString(phoneNumber,
						requestInfoString);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// The parameter hides the field: a reply to an older request, or one arriving after the
		// fragment left its activity, is dropped.
		if (request != this.request || getActivity()==null) {
			return;
		}
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if (TradePacket.checkResponse(packet, getActivity())) {
            TradeResult result = TradeResult.parse(packet.getPayload());
            if (result.isSuccess()) {
                TradeSettings settings = TradeSettings.getInstance();
                // Grows the saved account array to two slots when it is missing or too short, so
                // the two writes below stay in bounds.
                if (TradeSettings.mobileAccount == null || TradeSettings.mobileAccount.length < 2) {
                    TradeSettings.mobileAccount = new String[2];
                }
                TradeSettings.mobileAccount[0] = phoneNumber;
                // The number is saved with an empty second slot before persisting.
                TradeSettings.mobileAccount[1] = "";
                settings.save(43);
                Toast.makeText(getActivity(), "语音短信已发送,请查收密钥。",
                        Toast.LENGTH_LONG).show();
            } else {
                // On failure the shared trade result is cleared and the server's message is shown.
                TradeManager.setResult((TradeResult) null);
                Toast.makeText(getActivity(), result.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }		
	}

	@Override
	public void handleTimeout(Request request) {
		
	}

	@Override
	public void netException(Request request, Exception ex) {
		
	}
}

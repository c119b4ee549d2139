package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.dialog.DialogConfig;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PermissionRequester;

/**
 * The base of the app's screens. A screen builds its views in init; it redraws in changeLookFace
 * when the theme has changed while it was away; its requests answer in the ResponseListener methods.
 */
public class BaseActivity extends FragmentActivity implements ResponseListener {
	/** The theme this screen is drawn with. */
	protected ThemeMode mLookFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLookFace = AppConfig.getInstance().getThemeMode();
		init(savedInstanceState);
	}

	/** Builds the screen; called once from onCreate. */
	protected void init(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThemeMode current = AppConfig.getInstance().getThemeMode();
		if (current != mLookFace) {
			changeLookFace(current);
		}
	}

	/** Redraws the screen with the given theme; subclasses call super first. */
	protected void changeLookFace(ThemeMode mode) {
		mLookFace = mode;
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/** Makes this screen the one answered for the request. */
	public void registRequestListener(Request request) {
		request.setResponseListener(this);
	}

	public void sendRequest(Request request) {
		NetworkManager.getInstance().sendRequest(request);
	}

	@Override
	public void handleResponse(Request request, Response response) {
	}

	@Override
	public void netException(Request request, Exception ex) {
	}

	@Override
	public void handleTimeout(Request request) {
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The permission request a screen has running; its answer is passed on to it. */
	protected PermissionRequester permissionUtil;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionUtil != null) {
			permissionUtil.onResult(requestCode, permissions, grantResults);
		}
	}

	private Dialog loadingDialog;

	/** The spinner shown while a request runs. */
	public Dialog getLoadingDialog() {
		if (this.loadingDialog == null) {
			this.loadingDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.COMMON);
		}
		return this.loadingDialog;
	}

	@Override
	protected void onDestroy() {
		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * A notice with a confirm button (confirmText, "确定" when blank) and, when cancelText is given,
	 * a cancel button; dismissListener runs however the notice goes away.
	 */
	public void promptTrade(String title, String content, String confirmText, String cancelText,
			BaseDialog.DialogListener confirmListener, BaseDialog.DialogListener cancelListener,
			BaseDialog.DialogListener dismissListener) {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle(TextUtils.isEmpty(title) ? "提示信息" : title);
		dialog.setContentText(content);
		dialog.setRightButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText, confirmListener);
		if (cancelText != null) {
			dialog.setLeftButton(cancelText, cancelListener);
		}
		if (dismissListener != null) {
			dialog.setDismissListener(dismissListener);
		}
		dialog.showInActivity(this);
	}

	/** Shows a push that came while this screen is in front: 查看 runs the config's positive listener. */
	public void showPushDialog(final DialogConfig config) {
		promptTrade(config.title, config.message, "查看", "关闭", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				if (config.positiveListener != null) {
					config.positiveListener.onClick(null);
				}
			}
		}, null, null);
	}
}

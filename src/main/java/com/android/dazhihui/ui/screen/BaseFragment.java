package com.android.dazhihui.ui.screen;

import android.support.v4.app.Fragment;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.AppConfig;

/**
 * The base of the app's page fragments: it redraws in changeLookFace when the theme has changed
 * while it was away, and its requests answer in the ResponseListener methods.
 */
public class BaseFragment extends Fragment implements ResponseListener {
	/** The theme this page is drawn with. */
	protected ThemeMode mLookFace = AppConfig.getInstance().getThemeMode();

	@Override
	public void onResume() {
		super.onResume();
		ThemeMode current = AppConfig.getInstance().getThemeMode();
		if (current != mLookFace) {
			changeLookFace(current);
		}
	}

	/** Redraws the page with the given theme; subclasses call super first. */
	public void changeLookFace(ThemeMode mode) {
		mLookFace = mode;
	}

	/** Makes this page the one answered for the request. */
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
}

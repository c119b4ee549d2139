package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PermissionRequester;

/**
 * The base of the app's page fragments: it redraws in changeLookFace when the theme has changed
 * while it was away, and its requests answer in the ResponseListener methods.
 */
public class BaseFragment extends Fragment implements ResponseListener {
	/** The theme this page is drawn with. */
	protected ThemeMode mLookFace = AppConfig.getInstance().getThemeMode();
	/** True while the page is on screen: resumed and not hidden behind another page of its screen. */
	protected boolean fragmentShown;

	@Override
	public void onResume() {
		super.onResume();
		fragmentShown = !isHidden();
		ThemeMode current = AppConfig.getInstance().getThemeMode();
		if (current != mLookFace) {
			changeLookFace(current);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentShown = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		fragmentShown = !hidden && isResumed();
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

	/** The font size this page is drawn with. */
	protected FontSizeMode mDzhTypeFace = AppConfig.getInstance().getFontSizeMode();

	/** The permission request this page has open; its answer is passed on in onRequestPermissionsResult. */
	protected PermissionRequester permissionUtil;

	/** The page's place in its tab's chain of pages (FragmentSwitcher): its id and its neighbours. */
	private int fragmentId;
	private BaseFragment previous;
	private BaseFragment next;

	public void setFragmentId(int id) {
		fragmentId = id;
	}

	public int getFragmentId() {
		return fragmentId;
	}

	public void setPrevious(BaseFragment fragment) {
		previous = fragment;
	}

	public BaseFragment getPrevious() {
		return previous;
	}

	public void setNext(BaseFragment fragment) {
		next = fragment;
	}

	public BaseFragment getNext() {
		return next;
	}

	/** Called when the page is brought to the front of its tab. */
	public void show() {
	}

	/** Called just before the page is hidden behind another one. */
	public void beforeHidden() {
	}

	/** Called once the trade login has ended (logout); pages that show trade data clear it. */
	public void hasLoginOut() {
	}

	/** Loads the page's data again. */
	public void refresh() {
	}

	/** The back key while this page is shown; pages that handle it themselves override it. */
	public void onBackPressed() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/** Redraws the page with the given font size; subclasses call super first. */
	public void changeDzhTypeFace(FontSizeMode mode) {
		mDzhTypeFace = mode;
	}

	/** Stores this page's theme as the app's theme. */
	public void setLookFace() {
		AppConfig.getInstance().setThemeMode(mLookFace);
	}

	/** Stores this page's font size as the app's font size. */
	public void setDzhTypeFace() {
		AppConfig.getInstance().setFontSizeMode(mDzhTypeFace);
	}

	/** Selects a sub-page (a deep link); pages with sub-pages override it. */
	public void setSubFragmentIndex(int index) {
	}

	/** Selects a sub-page under a main sub-page; pages with sub-pages override it. */
	public void setSubFragmentIndex(int mainIndex, int index) {
	}

	private Bundle bundle;

	/** Gives the page its own extras, read by getBundle instead of the host screen's. */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/** The page's own extras (setBundle), else the extras the host screen was started with (for example "fragment_index"), or null. */
	public Bundle getBundle() {
		if (bundle != null) {
			return bundle;
		}
		if (getActivity() == null || getActivity().getIntent() == null) {
			return null;
		}
		return getActivity().getIntent().getExtras();
	}

	public void showShortToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showShortToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	/** Passes a permission answer to the request this page has open. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionUtil != null) {
			permissionUtil.onResult(requestCode, permissions, grantResults);
		}
	}

	/** Repeats this page's auto request on its period (a quote that refreshes); answers reach the page. */
	private final com.android.dazhihui.ui.model.RequestAdapter autoRequests = new com.android.dazhihui.ui.model.RequestAdapter() {
		@Override
		public void handleResponseEx(Request request, Response response) {
		}

		@Override
		public void netExceptionEx(Request request, Exception exception) {
		}

		@Override
		public void handleTimeoutEx(Request request) {
		}
	};

	/** The request repeated by startAutoRequestPeriod (registered with this page by the caller). */
	public void setAutoRequest(Request request) {
		autoRequests.setAutoRequest(request);
	}

	public void setAutoRequestPeriod(long period) {
		autoRequests.setAutoRequestPeriod(period);
	}

	/** Sends the auto request again each period, until the page is destroyed. */
	public void startAutoRequestPeriod() {
		autoRequests.startAutoRequestPeriod();
	}

	/** Forgets the request; when it is the auto request, the repetition sends nothing more. */
	public void removeRequest(Request request) {
		autoRequests.removeRequest(request);
	}

	/** Forgets every request of this page, the auto request too. */
	public void clearRequest() {
		autoRequests.clearRequest();
	}

	@Override
	public void onDestroy() {
		autoRequests.stop();
		super.onDestroy();
	}
}

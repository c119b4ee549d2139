package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.ui.delegate.model.TradeManager;

/**
 * Keeps the user's settings in the user-data storage server, so they follow the user to another
 * device: dataStoragePush sends the current ones.
 */
public class UserDataStorageManager {
	private static final String PUSH_URL = "http://userdata.example/storage/push";
	private static UserDataStorageManager instance;

	public static synchronized UserDataStorageManager getInstance() {
		if (instance == null) {
			instance = new UserDataStorageManager();
		}
		return instance;
	}

	/** Sends the stored settings (the short-wizard switch) under this device's id. */
	public void dataStoragePush() {
		HttpRequest request = new HttpRequest();
		request.setUrl(PUSH_URL + "?deviceid=" + TradeManager.getDeviceId()
				+ "&shortwizard=" + (AppSession.getInstance().isShortWizardEnabled() ? 1 : 0));
		NetworkManager.getInstance().sendRequest(request);
	}
}

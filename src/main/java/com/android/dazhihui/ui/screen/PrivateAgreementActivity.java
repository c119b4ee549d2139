/*
 * Decides at launch whether the user must accept the privacy agreement before the app's launcher
 * screen opens, and shows the matching dialogs. Startup either shows an update notice at once or
 * asks a version endpoint for the latest agreement version. That version is compared with the "vs"
 * header of the agreement JSON kept in the preference store under TIP_JSON, and a new JSON is
 * downloaded when they differ. All three HTTP requests report back to handleResponse, which tells
 * them apart by identity against the request fields. Accepting stores the agreed version as
 * YSXY_VERSION and calls enterMainScreen; declining exits the app. Network errors, timeouts and
 * exceptions caught while handling a response also end in enterMainScreen.
 */
package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateAgreementActivity extends Activity implements ResponseListener {
	/**
	 * Each of the three request fields holds the latest request of its kind. handleResponse routes
	 * by reference equality with them, so once a field is replaced, a reply to the older request
	 * matches no branch beyond dismissing the loading dialog.
	 */
	private HttpRequest tipJsonRequest;
	private HttpRequest versionRequest;
	private Dialog loadingDialog;
	/**
	 * Set by showAgreementDialog so that parseTipJson opens that dialog at most once per activity
	 * instance, even if parseTipJson runs again.
	 */
	private boolean agreementShown;
	/**
	 * First entries of the yshy1, mzsm1 and ysfwxy lists, filled by parseTipJson and read by
	 * showAgreementDialog; each stays null when its list is absent.
	 */
	private TipJson.Content yshyContent;
	private TipJson.Content mzsmContent;
	private TipJson.Content ysfwxyContent;
	private HttpRequest remoteMarkRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.private_agreement_layout);
		checkAgreementState();
	}

	private void checkAgreementState(){

		Bundle extras = getIntent().getExtras();
		// The isExsitContent extra skips the version check and shows the update notice over the
		// TIP_JSON already stored; a missing extra or missing bundle counts as false.
		boolean isExsitContent = extras != null ? extras.getBoolean("isExsitContent", false):false;

		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		String tipJson = preferenceStore.getString("TIP_JSON");
		if(isExsitContent){
			showUpdateNotice(tipJson);
		}else{
			// Seeding from the bundled asset gives the version comparison in handleResponse a
			// header to compare against on first launch. If reading the asset fails, TIP_JSON
			// stays empty and the version reply leads straight to a download.
			if (TextUtils.isEmpty(tipJson))
				try {
					preferenceStore.setString("TIP_JSON", Functions.readStream(getAssets().open("TIP_JSON.txt")));
				} catch (IOException e) {
					Functions.printException(e);
				}
			requestLastVersion();
		}
	}

	private void showUpdateNotice(String tipJson){
		BaseDialog baseDialog = new BaseDialog();
		baseDialog.setTitle("温馨提示");
		baseDialog.setContentText("隐私政策内容有更新，请重新阅读并接受协议！");
		// Confirming opens the agreement in the layout AppConfig selects: the kjxy-based
		// multi-item dialog or the Gson-parsed single dialog. The notice cannot be cancelled, so
		// the user must go on to the agreement.
		baseDialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				if (AppConfig.isMultiAgreementMode()) {
					showAgreementsFromJson(tipJson);
				} else {
					parseTipJson(tipJson);
				}
			}
		});
		baseDialog.setCancelable(false);
		baseDialog.showInActivity(this);
	}

	private void requestLastVersion(){

		versionRequest = new HttpRequest();
		// The reply is expected to hold data.<appCode>.json with "vs" and "downloadUrl" (see
		// parseVersionJson). The 3000 ms timeout routes to handleTimeout, which skips the check
		// and enters the main screen.
		String url = "http://agreement.example:8411/api/getLastVersionByName/" + AppConfig.getAppCode() + ".json";
		versionRequest.setUrl(url);
		versionRequest.setResponseListener(this);
		versionRequest.setTimeout(3000L);
		NetworkManager.getInstance().sendRequest(versionRequest);
		// The loading dialog is dismissed at the top of handleResponse, netException and
		// handleTimeout.
		getLoadingDialog().show();
	}

	/**
	 * Downloads the agreement JSON from the downloadUrl given by the version reply; handleResponse
	 * stores the body as TIP_JSON before showing anything.
	 */
	public void requestTipJson(String url) {

		tipJsonRequest = new HttpRequest();
		tipJsonRequest.setUrl(url);
		tipJsonRequest.setResponseListener(this);
		tipJsonRequest.setTimeout(3000L);
		NetworkManager.getInstance().sendRequest(tipJsonRequest);
		getLoadingDialog().show();
	}

	/**
	 * Created lazily and reused, so every show and dismiss in this class acts on the same dialog;
	 * cancelability is reset to true on each call.
	 */
	public Dialog getLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.COMMON);
		}
		loadingDialog.setCancelable(true);
		return loadingDialog;
	}

	/**
	 * Single-agreement dialog filled from the fields parseTipJson set. For app code 8636 only the
	 * ysfwxy entry is shown, with its flag_id as title. Otherwise the yshy and mzsm entries become
	 * list items, all initially unchecked, and ticking is not required.
	 */
	private void showAgreementDialog() {
		agreementShown = true;

		AgreementDialog agreementDialog = new AgreementDialog();
		if (AppConfig.getAppCode() == 8636) {
			agreementDialog.setTitle(ysfwxyContent.getFlag_id());
			agreementDialog.setContentText(ysfwxyContent.getInfo());
		} else {
			ArrayList<String> titles = new ArrayList<>();
			ArrayList<String> contents = new ArrayList<>();
			addContentTexts(titles, contents, yshyContent);
			addContentTexts(titles, contents, mzsmContent);
			String[] titleArray = titles.toArray(new String[titles.size()]);
			String[] contentArray = contents.toArray(new String[contents.size()]);
			boolean[] checkedArray = new boolean[titleArray.length];
			agreementDialog.setAgreementItems(this, titleArray, contentArray, checkedArray);
		}

		agreementDialog.setCancelable(false);
		agreementDialog.setCheckRequired(false);
		agreementDialog.setLeftButton("拒绝", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				DzhApplication.getInstance().exitApp();
				finish();
			}
		});
		agreementDialog.setRightButton("同意", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				DatabaseManager dm = DatabaseManager.getInstance();
				// Agreeing here always stores the fixed version "0.00", not one read from the
				// JSON; any non-empty value makes agreedVersion report consent on later launches.
				dm.putString("YSXY_VERSION", "0.00");
				dm.closeDatabase();

				enterMainScreen();
			}
		});
		agreementDialog.showInActivity(this);
	}

	/**
	 * Title and content are appended independently, each only when non-empty, and a null content
	 * adds nothing.
	 */
	private void addContentTexts(ArrayList<String> titles, ArrayList<String> contents, TipJson.Content content) {
		if (content != null) {
			if (!TextUtils.isEmpty(content.getFlag_id())) {
				titles.add(content.getFlag_id());
			}
			if (!TextUtils.isEmpty(content.getInfo())) {
				contents.add(content.getInfo());
			}
		}
	}

	private void enterMainScreen() {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		// When this preference flag is false, TradeManager may take over the launch (then this
		// activity only finishes); otherwise the application is initialised before leaving. When
		// the flag is true both steps are skipped.
		boolean isExitLogin = preferenceStore.getFunctionBoolean("KEY_SHAREDPREFERENCES_DTQXSM", false);
		if(!isExitLogin){
			if (TradeManager.interceptLaunch(this)) {
				finish();
				return;
			}
			DzhApplication.getInstance().initApp();
		}

		// Reuses the launching intent, or a new one if there is none, forces action MAIN and
		// category LAUNCHER and hands it to ActivityLauncher; this activity then finishes.
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		startActivity(ActivityLauncher.launch(new DelegateRequest(this, intent, 1)));
		finish();
	}

	/**
	 * Returns the entry named after the app code inside "data"; for example, app code 8601 looks
	 * up data["8601.json"]. A missing "data" is logged and, like a missing entry, gives null. Text
	 * that is not a JSON object throws, which the caller catches.
	 */
	private JSONObject parseVersionJson(String versionJson) throws JSONException, IOException{

		JSONObject root = new JSONObject(versionJson);

		JSONObject dataJson = null;
		try {
			dataJson = root.getJSONObject("data");
		} catch (Exception e) {
			Functions.printException(e);
		}
		JSONObject foundObj = null;
		String fileName = AppConfig.getAppCode() + ".json";
		if (dataJson != null) {
			foundObj = dataJson.optJSONObject(fileName);
		}

		return foundObj;
	}

	@Override
	public void handleResponse(Request request, Response responses) {

		// Every reply first closes the loading dialog, whichever request it belongs to.
		if(getLoadingDialog().isShowing()){
			getLoadingDialog().dismiss();
		}
		if (request == tipJsonRequest) {
			BinaryResponse response = (BinaryResponse)responses;
			// A null response returns without entering the main screen, so the activity stays on
			// its layout.
			if(response == null) return;
			try {
				byte[] datas = response.getData();
				String tipJson = new String(datas, "UTF-8");
				PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
				preferenceStore.setString("TIP_JSON", tipJson);
				// A download happens only when no text was stored or its vs differed. If an
				// earlier version was agreed, consent is cleared and the update notice is shown;
				// with no earlier consent the agreement is shown directly.
				if (agreedVersion() != null) {
					// the consent was given to the text before this one: it counts no more until 同意
					DatabaseManager.getInstance().putString("YSXY_VERSION", "");
					showUpdateNotice(tipJson);
				} else if (AppConfig.isMultiAgreementMode()) {
					showAgreementsFromJson(tipJson);
				} else {
					parseTipJson(tipJson);
				}
			} catch (Exception e) {
				Functions.printException(e);
				// Any failure while decoding or showing the downloaded text lets the user in
				// without an agreement.
				enterMainScreen();
			}
		}else if(request == versionRequest){

			BinaryResponse response = (BinaryResponse)responses;
			if(response == null) return;

			byte[] datas = response.getData();
			String data;
			try {
				data = new String(datas, "UTF-8");

				PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
				String tipJson = preferenceStore.getString("TIP_JSON");

				// A null result means the version endpoint lists nothing for this app code, so the
				// agreement check is skipped.
				JSONObject lastVersionJson = parseVersionJson(data);
				if (lastVersionJson == null) {
					enterMainScreen();
					return;
				}

				// getString throws when "vs" or "downloadUrl" is missing, and the catch below
				// turns that into enterMainScreen.
				String vsVersion = lastVersionJson.getString("vs");
				String downloadUrl = lastVersionJson.getString("downloadUrl");
				if(TextUtils.isEmpty(tipJson)){
					requestTipJson(downloadUrl);
				}else {
					// Only the first array element's header.vs is compared, as a string. For
					// example, stored "1.2" against served "1.3" triggers a download, while equal
					// versions plus an existing YSXY_VERSION let the user straight in.
					JSONArray tipJsonArray = new JSONArray(tipJson);
					JSONObject header = tipJsonArray.getJSONObject(0).getJSONObject("header");
					String vsHeader = header.getString("vs");
					if(!vsVersion.equals(vsHeader)){
						requestTipJson(downloadUrl);
					}else if (agreedVersion() != null) {
						enterMainScreen();
					}else{
						if (AppConfig.isMultiAgreementMode()) {
							showAgreementsFromJson(tipJson);
						} else {
							parseTipJson(tipJson);
						}
					}
				}
			} catch (Exception e) {
				Functions.printException(e);
				enterMainScreen();
			}
		}else if(request == remoteMarkRequest){
			BinaryResponse response = (BinaryResponse)responses;
			if(response == null) return;

			byte[] datas = response.getData();
			String data;
			try {
				data = new String(datas, "UTF-8");
				Log.e("privatemark", data);
				JSONObject rootJson = new JSONObject(data);
				String error = rootJson.optString("error");
				// optString yields an empty string for a missing key, so only an explicit "0"
				// counts as success; the version comes back from the tag set in requestRemoteMark.
				// Any other reply enters without storing consent.
				if(error != null && error.equals("0")){
					String version = (String) request.getTag();
					saveVersionAndEnter(version);
				}else{
					enterMainScreen();
				}
			}catch (Exception e){
				enterMainScreen();
			}
		}
	}

	@Override
	public void netException(Request request, Exception ex) {
		if(getLoadingDialog().isShowing()){
			getLoadingDialog().dismiss();
		}
		enterMainScreen();
	}

	@Override
	public void handleTimeout(Request request) {
		if(getLoadingDialog().isShowing()){
			getLoadingDialog().dismiss();
		}
		enterMainScreen();
	}

	/**
	 * Gson maps the stored array onto TipJson; only the first element and the first entry of each
	 * content list are used. The dialog opens even if no list was present, with the fields left as
	 * they were.
	 */
	private void parseTipJson(String tipJson) {

		Gson gson = new Gson();
		List<TipJson> list = gson.fromJson(tipJson, new TypeToken<List<TipJson>>() {}.getType());
		if (list != null && list.size() > 0) {
			if(list.get(0).getData().getYshy1() != null){
				yshyContent = list.get(0).getData().getYshy1().get(0);
			}
			if(list.get(0).getData().getMzsm1() != null){
				mzsmContent = list.get(0).getData().getMzsm1().get(0);
			}
			if(list.get(0).getData().getYsfwxy() != null){
				ysfwxyContent = list.get(0).getData().getYsfwxy().get(0);
			}
		}

		if (!agreementShown)
			showAgreementDialog();
	}

	/**
	 * Walks data.kjxy of the first array element. The item flagged "tysm" supplies the main title,
	 * text, lb and config, "tysm1" supplies the follow-up shown on refusal, and every other item
	 * becomes a checkbox entry. flagRbType maps each flag to its rb value, and a later item with
	 * the same flag overwrites it.
	 */
	private void showAgreementsFromJson(String tipJson){

		String firstItemValue = "";
		String firstItemFlag = "";
		String firstItemInfo = "";
		String secondItemValue = "";
		String secondItemFlag = "";
		String secondItemInfo = "";
		String firstItemLbType = "";
		String firstItemConfig = "";
		// These three lists grow together, so index i in each describes the same item.
		List<String> issueTitles = new ArrayList<>();
		List<String> issueContents = new ArrayList<>();
		List<String> isSuccessfulFlag = new ArrayList<>();
		Map<String, String> flagRbType = new HashMap<>();

			try {
				JSONArray root = new JSONArray(tipJson);
				JSONObject dataObj = root.getJSONObject(0).getJSONObject("data");
				JSONArray kjxyArray = dataObj.getJSONArray("kjxy");
				for(int i = 0; i < kjxyArray.length(); i++){
					JSONObject item = kjxyArray.getJSONObject(i);
					String itemValue = item.optString("value");
					String itemFlag = item.optString("flag");
					String itemInfo = item.optString("info");
					flagRbType.put(itemFlag, item.optString("rb"));
					// "tysm" is the main agreement, "tysm1" the one shown after declining it
					if(itemFlag.equals(("tysm"))){
						firstItemFlag = itemFlag;
						firstItemInfo = itemInfo;
						firstItemValue = itemValue;
						firstItemLbType = item.optString("lb");
						firstItemConfig = item.optString("config");
					}else if(itemFlag.equals("tysm1")){
						secondItemFlag = itemFlag;
						secondItemInfo = itemInfo;
						secondItemValue = itemValue;
					}else{
						issueTitles.add(itemValue);
						isSuccessfulFlag.add(itemFlag);
						Log.d("privateagreement", "" + itemValue.length());
						issueContents.add(itemInfo);
					}
				}
			} catch (Exception e) {
				// A parse error is only logged; the dialog is still shown with whatever was read
				// before the error, possibly all empty strings.
				Functions.printException(e);
			}

		String config = firstItemConfig;

		// The config of the tysm item becomes the version stored on agreement, defaulting to
		// "0.00" when absent.
		if(TextUtils.isEmpty(firstItemConfig)){
			config = "0.00";
		}
		showContentDialog(firstItemValue, firstItemInfo, firstItemFlag, secondItemFlag, secondItemValue, secondItemInfo,
				issueTitles, issueContents, isSuccessfulFlag, firstItemLbType, flagRbType, config);
	}

	/**
	 * Builds the first agreement dialog. When the main flag's rb is "1", the content is loaded as
	 * a URL in a web view and nothing must be ticked or read.
	 */
	private void showContentDialog(String firstItemTitle,
								   String firstItemContent,
								   String firstItemFlag,
								   String secondItemFlag,
								   String secondItemTitle,
								   String secondItemContent,
								   List<String> itemTitles,
								   List<String> itemContents,
								   List<String> isSuccessfulFlag,
								   String LBType,
								   Map<String, String> flagRbType,
								   String version) {

		final AgreementDialog agreementDialog = new AgreementDialog();
		agreementDialog.setShowClose(false);
		agreementDialog.setBackCancelable(false);
		agreementDialog.setCancelable(false);
		String isSuccessful = flagRbType.get(firstItemFlag);
		// rb "1" means the content is a URL shown in a web view
		if(isSuccessful != null && isSuccessful.equals("1")){
			LinearLayout webView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
			MyWebView myWebVeiw = (MyWebView) webView.findViewById(R.id.webview);
			// Only app code 8635 sets GBK as the web view's default text encoding.
			if(8635 == AppConfig.getAppCode()){
				myWebVeiw.getSettings().setDefaultTextEncodingName("GBK");
			}
			myWebVeiw.loadUrl(firstItemContent);
			agreementDialog.setCustomContentView(webView);
			agreementDialog.setCheckRequired(false);
			agreementDialog.setReadRequired(false);
		}else{
			agreementDialog.setTitle(firstItemTitle);
			// With extra items, the main text becomes the summary above them; an item starts
			// checked when its rb is present and not "0".
			if(itemTitles.size() > 0){
				agreementDialog.setSummary(firstItemContent);

				String[] titleArray = itemTitles.toArray(new String[itemTitles.size()]);
				String[] contentArray = itemContents.toArray(new String[itemContents.size()]);
				boolean[] checkedArray = new boolean[titleArray.length];
				for (int i = 0; i < checkedArray.length; i++) {
					checkedArray[i] = flagRbType.get(isSuccessfulFlag.get(i)) != null && !flagRbType.get(isSuccessfulFlag.get(i)).equals("0");
				}
				agreementDialog.setAgreementItems(this, titleArray, contentArray, checkedArray);

				// lb decides what the user must do before agreeing: "0" means nothing, "10" means
				// read only, and anything else, including a missing lb (empty string), means both
				// tick and read.
				if(LBType.equals("0")){
					agreementDialog.setCheckRequired(false);
					agreementDialog.setReadRequired(false);
				}else if(LBType.equals("10")){
					agreementDialog.setCheckRequired(false);
					agreementDialog.setReadRequired(true);
				}else{
					agreementDialog.setCheckRequired(true);
					agreementDialog.setReadRequired(true);
				}
			}else{
				agreementDialog.setContentText(firstItemContent);
				agreementDialog.setCheckRequired(false);
				agreementDialog.setReadRequired(false);
			}
		}
		// Button texts and behaviour vary by app code: 8657 drops the read requirement, and 8601
		// adds texts naming the agreements via getAgreementTitles.
		String leftText;
		String rightText;
		if(AppConfig.getAppCode() == 8657){
			agreementDialog.setReadRequired(false);
			leftText = "我不同意";
			rightText = "同意并继续";
		}else if(AppConfig.getAppCode() == 8601){
			agreementDialog.setSuppressDismiss(true);
			leftText = "不同意";
			rightText = "同意并继续";
			String titles = getAgreementTitles();
			agreementDialog.setAgreeText("我已阅读并同意" + titles + "中所有条款");
			agreementDialog.setUncheckedTip("请勾选\"我已阅读并同意" + titles + "中所有条款\"");
			agreementDialog.setUnreadTip("经检测您还未阅读相关协议，请点击打开" + titles +"完成阅读");
		}else{
			agreementDialog.setSuppressDismiss(true);
			leftText = "不同意";
			rightText = "同意";
		}

		agreementDialog.setLeftButton(leftText, new BaseDialog.DialogListener() {
			@Override
			public void onListener() {

				// Refusal path: 8657 shows a notice that exits; 8661 and 8601 show the tysm1 text
				// in a detail dialog. Other codes exit when there is no tysm1 item, and otherwise
				// open a second dialog built from tysm1 and the same items.
				if(AppConfig.getAppCode() == 8657){
					showNetworkSecurityNotice();
				}else if(AppConfig.getAppCode() == 8661 || AppConfig.getAppCode() == 8601){
					agreementDialog.setSuppressDismiss(true);
					showDetailDialog(agreementDialog, secondItemTitle, secondItemContent, flagRbType);
				}else{
					if(TextUtils.isEmpty(secondItemTitle)){
						DzhApplication.getInstance().exitApp();
						finish();
						return;
					}

					showMultiAgreementDialog(secondItemTitle, secondItemContent, secondItemFlag, itemTitles, itemContents,
							isSuccessfulFlag, LBType, flagRbType, version);
				}
			}
		});
		agreementDialog.setRightButton(rightText, new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				// The same version is stored whichever dialog leads to agreement.
				agreeVersion(version);
			}
		});
		if(AppConfig.getAppCode() == 8661){
			agreementDialog.setLeftTextColor(getResources().getColor(R.color.dialog_gray));
			agreementDialog.setRightTextColor(getResources().getColor(R.color.orangered));
		}
		agreementDialog.showInActivity(this);
	}

	private void showNetworkSecurityNotice(){
		BaseDialog baseDialog = new BaseDialog();
		baseDialog.setTitle("温馨提示");
		baseDialog.setContentText("根据《中华人民共和国网络安全法》相关规定，示例金融建议您同意签署《"+ getResources().getString(R.string.app_name) +
				"APP隐私协议》。如您不同意，可选择示例金融网上交易、营业部现场交易及电话委托等方式继续使用示例金融相关服务。");
		// The only button exits the app, so refusing on app code 8657 always ends the session.
		baseDialog.setRightButton("我知道了", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				DzhApplication.getInstance().exitApp();
				finish();
			}
		});
		baseDialog.setCancelable(false);
		baseDialog.showInActivity(this);
	}

	/**
	 * Shows the tysm1 text, as a web page when its rb is "1", and keeps the agreement dialog's
	 * reference so the button can act on it.
	 */
	private void showDetailDialog(final BaseDialog agreementDialog, String title, String content, Map<String, String> flagRbType){
		BaseDialog detailDialog = new BaseDialog();

		String isSuccessful = flagRbType.get("tysm1");
		if(isSuccessful != null && isSuccessful.equals("1")){
			LinearLayout webView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
			MyWebView myWebVeiw = (MyWebView) webView.findViewById(R.id.webview);
			if(8635 == AppConfig.getAppCode()){
				myWebVeiw.getSettings().setDefaultTextEncodingName("GBK");
			}
			myWebVeiw.loadUrl(content);
			detailDialog.setCustomContentView(webView);
		}else{
			detailDialog.setTitle(title);
			detailDialog.setContentText(content);
		}

		detailDialog.setRightButton("我知道了", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				agreementDialog.setSuppressDismiss(true);
			}
		});
		if(AppConfig.getAppCode() == 8661)
			detailDialog.setRightTextColor(getResources().getColor(R.color.orangered));

		detailDialog.showInActivity(this);
	}

	/**
	 * Second dialog opened after refusal: tysm1 supplies title and text, while the other items, rb
	 * flags and version are passed through from the first dialog. Unlike the first dialog, lb "10"
	 * falls into the else case and requires both ticking and reading, and refusing here exits.
	 */
	private void showMultiAgreementDialog(String firstItemTitle,
										  String firstItemContent,
										  String firstItemFlag,
										  List<String> itemTitles,
										  List<String> itemContents,
										  List<String> isSuccessfulFlag,
										  String LBType,
										  Map<String, String> flagRbType,
										  String version) {

		final AgreementDialog agreementDialog = new AgreementDialog();
		agreementDialog.setCancelable(false);
		agreementDialog.setShowClose(false);
		agreementDialog.setBackCancelable(false);

		String isSuccessful = flagRbType.get(firstItemFlag);
		if(isSuccessful != null && isSuccessful.equals("1")){
			LinearLayout webView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
			MyWebView myWebVeiw = (MyWebView) webView.findViewById(R.id.webview);
			if(8635 == AppConfig.getAppCode()){
				myWebVeiw.getSettings().setDefaultTextEncodingName("GBK");
			}
			myWebVeiw.loadUrl(firstItemContent);
			agreementDialog.setCustomContentView(webView);
			agreementDialog.setCheckRequired(false);
			agreementDialog.setReadRequired(false);
		}else{
			agreementDialog.setTitle(firstItemTitle);
			if(itemTitles.size() > 0){
				agreementDialog.setSummary(firstItemContent);

				String[] titleArray = itemTitles.toArray(new String[itemTitles.size()]);
				String[] contentArray = itemContents.toArray(new String[itemContents.size()]);
				boolean[] checkedArray = new boolean[titleArray.length];
				for (int i = 0; i < checkedArray.length; i++) {
					checkedArray[i] = flagRbType.get(isSuccessfulFlag.get(i)) != null && !flagRbType.get(isSuccessfulFlag.get(i)).equals("0");
				}
				agreementDialog.setAgreementItems(this, titleArray, contentArray, checkedArray);

				if(LBType.equals("0")){
					agreementDialog.setCheckRequired(false);
					agreementDialog.setReadRequired(false);
				}else{
					agreementDialog.setCheckRequired(true);
					agreementDialog.setReadRequired(true);
				}

				if(AppConfig.getAppCode() == 8601){
					String titles = getAgreementTitles();
					agreementDialog.setAgreeText("我已阅读并同意" + titles + "中所有条款");
					agreementDialog.setUncheckedTip("请勾选\"我已阅读并同意" + titles + "中所有条款\"");
					agreementDialog.setUnreadTip("经检测您还未阅读相关协议，请点击打开" + titles +"完成阅读");
				}
			}else{
				agreementDialog.setContentText(firstItemContent);
				agreementDialog.setCheckRequired(false);
				agreementDialog.setReadRequired(false);
			}
		}

		agreementDialog.setLeftButton("不同意并退出", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				DzhApplication.getInstance().exitApp();
				finish();
			}
		});
		agreementDialog.setRightButton("同意", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				agreeVersion(version);
			}
		});
		// The left button is always tinted gray here; only 8661 tints the right one.
		agreementDialog.setLeftTextColor(getResources().getColor(R.color.dialog_gray));
		if(AppConfig.getAppCode() == 8661)
			agreementDialog.setRightTextColor(getResources().getColor(R.color.orangered));

		agreementDialog.showInActivity(this);
	}

	/**
	 * Rebuilds the list of agreement names from the stored TIP_JSON for the 8601 texts. Example:
	 * items tysm "A", "B" and "C" with tysm rb 0 give "《B》《C》". With tysm rb 1 the result is just
	 * "《A》" as soon as tysm is reached. With only tysm and tysm1 it falls back to "《A》".
	 */
	private String getAgreementTitles(){

		PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
		String tipJson = preferenceStore.getString("TIP_JSON");
		String titles = "";
		String valueTitle = "";
		try {
			JSONArray root = new JSONArray(tipJson);
			JSONObject dataObj = root.getJSONObject(0).getJSONObject("data");
			JSONArray kjxyArray = dataObj.getJSONArray("kjxy");
			for(int i = 0; i < kjxyArray.length(); i++){
				AgreementItem agreementItem = new AgreementItem();
				JSONObject item = kjxyArray.getJSONObject(i);
				agreementItem.value = item.optString("value");
				agreementItem.flag = item.optString("flag");
				agreementItem.info = item.optString("info");
				agreementItem.rbType = item.optInt("rb", 0);
				agreementItem.lbType = item.optInt("lb");
				agreementItem.config = item.optString("config");

				if(agreementItem.flag.equals(("tysm"))){
					valueTitle = "《" + agreementItem.value + "》";
					if(agreementItem.rbType == 1)
						return valueTitle;
				}else if(!agreementItem.flag.equals("tysm1")){
					titles += "《" + agreementItem.value + "》";
				}
			}
			if(TextUtils.isEmpty(titles))
				titles = valueTitle;

		} catch (JSONException e) {
			// On malformed JSON, the titles gathered so far are returned, possibly empty.
			Functions.printException(e);
		}

		return titles;
	}

	/**
	 * For app code 8615, consent is first reported to a server and stored only after it confirms.
	 * Other codes pass the version in a bundle to ActivityLauncher through a DelegateRequest with
	 * code 5029, then store it and enter.
	 */
	private void agreeVersion(String version){
		if(AppConfig.getAppCode() == 8615) {
			requestRemoteMark(version);
		}else{
			Bundle privateBundle = new Bundle();
			privateBundle.putString("version", version);
			ActivityLauncher.launch(new DelegateRequest(null, null,
					privateBundle, 0, 5029));
			saveVersionAndEnter(version);
		}
	}

	/** The version 同意 stored (YSXY_VERSION), null while the agreement shown last was not agreed to. */
	private String agreedVersion() {
		DatabaseManager dm = DatabaseManager.getInstance();
		String version = dm.getString("YSXY_VERSION");
		dm.closeDatabase();
		// An empty value and a missing value both count as no consent, which is how the clearing
		// in handleResponse takes effect.
		return TextUtils.isEmpty(version) ? null : version;
	}

	/**
	 * Storing the version makes agreedVersion non-null, so the next launch with an unchanged vs
	 * goes straight to the main screen.
	 */
	private void saveVersionAndEnter(String version){

		DatabaseManager dm = DatabaseManager.getInstance();
		dm.putString("YSXY_VERSION", version);
		dm.closeDatabase();
		enterMainScreen();
	}

	/**
	 * Reports consent with device id, version, IP, model and brand as query parameters; only model
	 * and brand are URL-encoded. The version is kept as the request tag for handleResponse, and
	 * unlike the other two requests no loading dialog is shown.
	 */
	private void requestRemoteMark(String version) {
		remoteMarkRequest = new HttpRequest();
		String url = "http://10.15.88.61:808/dfysxy/index.php?deviceid=";
		String deviceId = Functions.toSafeString(TradeManager.getDeviceId()).trim();
		url = url + deviceId;
		url = url + "&version=";
		url = url + version;
		url = url + "&ip=";
		String ip = Functions.toSafeString(TradeManager.getIpAddress()).trim();
		url = url + ip;
		url = url + "&model=";
		String model = Functions.toSafeString(TradeManager.getModel()).trim();
		url = url + encodeParam(model);
		url = url + "&brand=";
		String brand = TradeManager.getBrand();
		url = url + encodeParam(brand);
		Log.d("privatemark", url);
		remoteMarkRequest.setUrl(url);
		remoteMarkRequest.setTag(version);
		remoteMarkRequest.setResponseListener(this);
		remoteMarkRequest.setTimeout(3000L);
		NetworkManager.getInstance().sendRequest(remoteMarkRequest);
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding; if the encoding is rejected,
	 * the raw text is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Holder for one kjxy entry while getAgreementTitles scans the list; rb defaults to 0 when
	 * absent.
	 */
	class AgreementItem{
		String value;
		String flag;
		String info;
		int rbType;
		int lbType;
		String config;
	}
}

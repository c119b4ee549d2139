/*
 * Fetches the server's dispatch configuration over HTTP, parses it with Gson and turns it into the
 * quote server address list, the upgrade flags, the notice, the feedback link and a start-screen
 * picture. When the fetch fails it falls back to a database copy or to resource defaults.
 * requestDispatch, requestNewStock and requestAdsPicture all register this singleton as their
 * listener, and handleResponse tells the replies apart by comparing the request object with the
 * stored fields. A fresh reply and the cached copy both go through applyDispatch, which runs
 * checkUpgrade, rebuilds the address arrays and picks the start image. A separate new-stock reply,
 * when it has data not yet dismissed today, shows a full-screen popup listing the stocks;
 * setContext must be called before that path or the popup check runs, since both read the stored
 * context.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.delegate.domain.NewStockInfo;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * One listener serves all three request kinds, and replies are routed by reference equality with
 * dispatchRequest, adsRequest and newStockRequest. Each new request replaces its field, so a late
 * reply to an older request matches no branch and is ignored.
 */
public class DispatchManager implements ResponseListener {
	private static DispatchManager instance;
	private String tag = "DispatchManager";
	public final int mode = 1;
	/**
	 * Stays null until a reply with a tip is applied; a cached bean is stored without a tip, so
	 * replaying it leaves this value as it was.
	 */
	public DispatchBean.UpdateAndroidMsg androidUpdate;//下发的更新数据
	private DispatchBean.Notice notice;
	private HttpRequest dispatchRequest;//调度地址
	private HttpRequest adsRequest;//开屏广告
	private HttpRequest newStockRequest;
	private Context context;
	private String feedbackUrl;
	private String downloadUrl;//更新地址
	/**
	 * Entries are "host:port", or "host/port" when the host has more than three colon-separated
	 * parts; index i lines up with dispatchNames[i] when both are built from a dispatch list.
	 */
	private String[] dispatchAddrs;//调度地址
	private String[] dispatchNames;


	private boolean forceUpgrade;//是否强制更新
	private boolean needUpgrade;//是否需要更新
	/**
	 * Set to true when a new dispatch reply differs from the addresses in use; nothing here clears
	 * it, so callers reset it through setNeedReconnect.
	 */
	private boolean needReconnect;//调度地址改变后需要重连

	private DispatchManager() {

	}

	/**
	 * Created on the first call and shared afterwards; the constructor is private, so this is the
	 * only way to get an instance.
	 */
	public static DispatchManager getInstance() {
		if(instance == null){
			instance = new DispatchManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isNeedReconnect() {
		return needReconnect;
	}

	public void setNeedReconnect(boolean needReconnect) {
		this.needReconnect = needReconnect;
	}

	private void updateDispatchAddrs(List<DispatchBean.DisPatchAdd> dddzList,
	                                 List<DispatchBean.DisPatchAdd> xdDdzList) {
		List<DispatchBean.DisPatchAdd> list = dddzList;
		// 开启xd调度且xdddz不为空时，使用xdddz地址
		if (AppConfig.isXdDispatchEnabled()) {
			if (xdDdzList != null && !xdDdzList.isEmpty()) {
				list = xdDdzList;
			}
		}
		// 获取调度地址列表
		dispatchAddrs = new String[list.size()];
		dispatchNames = new String[list.size()];
		for(int i = 0; i < list.size(); i++){
			dispatchAddrs[i] = list.get(i).getDspip() + getAddrSeparator(list.get(i).getDspip()) + list.get(i).getDspport();
			dispatchNames[i] = list.get(i).getDspname();
		}
	}

	/**
	 * 获取ip地址对应的分隔符
	 */
	public String getAddrSeparator(String dspip){
		// Splitting by colon counts the host's parts: a dotted host gives 1, while "a:b:c:d" gives
		// 4 and so gets "/", which keeps the port separator distinct from the colons inside the
		// host.
		if (!TextUtils.isEmpty(dspip) && dspip.split(":").length > 3){
			//地址本身含多个冒号（IPv6）时，端口用"/"分隔
			return "/";
		} else {
			return ":";
		}
	}

	public boolean isNeedUpgrade() {
		// True if either flag is set, so a forced upgrade counts as needed even when checkUpgrade
		// has cleared needUpgrade.
		return needUpgrade || forceUpgrade;
	}

	public void setNeedUpgrade(boolean needUpgrade) {
		this.needUpgrade = needUpgrade;
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isUpdateAllowed() {
		// With an upgrade block present, updates are allowed only when its ts value equals 1; the
		// double negation reduces to getTs() == 1.
		if (androidUpdate == null) {
			return true;// 如果updateMSG为null，说明本地没有缓存或未收到
		} else {
			//允许升级
			return !(androidUpdate.getTs() != 1);
		}
	}

	public String getDataVersion() {
		// Local upgrade data overrides the dispatch block when configured; otherwise an empty
		// string stands for no block received yet.
		if (AppConfig.useLocalUpgradeData()) {
			return AppInfo.getInstance().getLocalDataVersion();
		} else {
			if(androidUpdate == null){
				return "";
			}else{
				return androidUpdate.getSjbb();
			}
		}
	}

	public String getDataContent() {
		// 取出sjnr的值
		if (AppConfig.useLocalUpgradeData()) {
			return AppInfo.getInstance().getLocalDataContent();
		} else {
			if(androidUpdate == null){
				return "";
			}else{
				return androidUpdate.getSjnr();
			}
		}
	}

	public DispatchBean.Notice getNotice() {
		return notice;
	}

	public boolean isPopupNotice() {
		// A notice pops up only when all hold: popup flag 1, a non-empty url, type 1 or 2, and
		// isPopupDue. The null check comes first, so isPopupDue is reached only with a non-null
		// notice.
		return null != notice && (notice.getPopup() == 1)
				&& !TextUtils.isEmpty(notice.getUrl()) && isPopupDue()
				&& (notice.getType() == 1 || notice.getType() == 2);
	}

	public DispatchBean.UpdateAndroidMsg getUpdateMsg() {
		return androidUpdate;
	}

	private boolean isPopupDue() {
		// The "Time" preference holds "date,id". The popup is due when nothing is stored, when the
		// stored date is not today, or when the stored id differs from the current notice's id;
		// for example "<today>,12" with notice id 12 returns false.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(new Date());
		SharedPreferences preferences = context.getSharedPreferences("isToday",
				Context.MODE_PRIVATE);
		String temp = preferences.getString("Time", "");
		if (TextUtils.isEmpty(temp)) {
			return true;
		}
		String[] data = temp.split(",");
		String str1 = data[0];
		String str2 = "";
		if(data.length >= 2){
			str2 = data[1];
		}

		return !str1.equals(time) || Functions.parseInt(str2) != notice.getId();
	}

	/** The quote servers to use from now on (AppConfig.reloadDispatchAddress: the tip config's list). */
	public void setDispatchAddrs(String[] addrs) {
		// Only the addresses are replaced; dispatchNames is left as it was.
		dispatchAddrs = addrs;
		NetworkManager.getInstance().setDispatchChanged(true);
	}

	public String[] getDispatchAddrs() {
		// A missing or empty array triggers fallbackToCache, which refills dispatchAddrs from the
		// cached bean or from the resource defaults before the array is returned.
		if (dispatchAddrs == null || dispatchAddrs.length <= 0){
			Log.e(tag,"需要调度地址，未拿到，则先读取本地");
			fallbackToCache();
		}
		// The scan stops at the first empty entry because fallbackToCache has already replaced the
		// whole array.
		for (String addr : dispatchAddrs) {
			if (TextUtils.isEmpty(addr)) {
				fallbackToCache();
				break;
			}
		}
		return dispatchAddrs;
	}

	/**
	 * 验证调度是否合法
	 */
	private boolean isDispatchValid(List<DispatchBean> dispatchList){
		// Only the first bean is checked. It picks the same list updateDispatchAddrs would use and
		// rejects that list when it is empty or when any entry has an empty ip.
		if(dispatchList == null || dispatchList.size() <= 0){
			//防止因解析失败，导致dispatchList为null,如果是空则不合法
			return false;
		}
		List<DispatchBean.DisPatchAdd> addresses = null;
		if (AppConfig.isXdDispatchEnabled() && dispatchList.get(0).getXdddz() != null
				&& !dispatchList.get(0).getXdddz().isEmpty()) {
			addresses = dispatchList.get(0).getXdddz();
		} else {
			addresses = dispatchList.get(0).getDddz();
		}
		if (addresses != null && addresses.size() > 0) {
			for (DispatchBean.DisPatchAdd address : addresses) {
				if (TextUtils.isEmpty(address.getDspip())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 封装dispatchBean对象，用于本地缓存
	 */
	private DispatchBean buildCacheBean(List<DispatchBean> dispatchList){
		// Notice and tip are dropped, so replaying the cache through applyDispatch sets notice to
		// null and leaves androidUpdate untouched.
		DispatchBean dispatchBean = new DispatchBean();
		dispatchBean.setDddz(dispatchList.get(0).getDddz());
		dispatchBean.setXdddz(dispatchList.get(0).getXdddz());
		dispatchBean.setFeedbackurl(dispatchList.get(0).getFeedbackurl());
		dispatchBean.setStartimg(dispatchList.get(0).getStartimg());
		dispatchBean.setNotice(null);
		dispatchBean.setTip(null);
		return dispatchBean;
	}

	public String[] getDispatchNames() {
		return dispatchNames;
	}

	public void requestDispatch() {
		// Each call makes a new request object, and handleResponse acts only on the latest one.
		dispatchRequest = new HttpRequest();
		dispatchRequest.setUrl(AppConfig.getDispatchUrl());
		dispatchRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(dispatchRequest);
		return;
	}

	public void requestNewStock() {
		// No request is sent for channel 8663, so no new-stock popup appears for it.
		if (AppConfig.getChannelId() == 8663) {
			return;
		}
		newStockRequest = new HttpRequest();
		newStockRequest.setUrl(AppConfig.getNewStockUrl());
		newStockRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(newStockRequest);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (request == dispatchRequest) {
			// A null response leaves the current addresses and flags as they were, and no fallback
			// runs.
			BinaryResponse dispatchResponse = (BinaryResponse) response;
			if (dispatchResponse == null) {
				return;
			}
			try {
				final byte[] bytes = dispatchResponse.getData();
				String data = new String(bytes, "UTF-8");
				DatabaseManager db = DatabaseManager.getInstance();
				// Gson reads the body as a JSON array of DispatchBean; only element 0 is used
				// below.
				List<DispatchBean> dispatchList = new Gson().fromJson(data,
						new TypeToken<List<DispatchBean>>() {}.getType());

				// Only a reply that passes isDispatchValid overwrites the cached copy, so a
				// rejected reply leaves the last stored one in place.
				if(isDispatchValid(dispatchList)){
					db.putString("DISPATCH_JSON", new Gson().toJson(buildCacheBean(dispatchList)));
				}

				//是否需要重连调度
				boolean isNeedReconnect = isDispatchChanged(dispatchList.get(0).getDddz(),
						dispatchList.get(0).getXdddz());
				// The change test must run before applyDispatch, because applyDispatch rewrites
				// dispatchAddrs and a later comparison would see the new addresses on both sides.
				applyDispatch(dispatchList.get(0), db);
				Log.e(tag, "是否需要重连调度:" + isNeedReconnect);
				// On a change, both this manager's flag and NetworkManager's flag are raised;
				// neither is cleared here.
				if (isNeedReconnect){
					//用于判断是否需要HQ切换调度地址
					setNeedReconnect(true);
					NetworkManager.getInstance().setDispatchChanged(true);
				}
				db.closeDatabase();
			} catch (Exception e) {
				// Parse or database errors are only logged, and no fallback to the cache runs.
				Functions.printException(e);
			}
		} else if (request == adsRequest) {
			BinaryResponse response2 = (BinaryResponse) response;
			if (response2 == null) {
				return;
			}
			byte[] bytes = response2.getData();
			if (bytes != null) {
				DatabaseManager db = DatabaseManager.getInstance();
				// The image bytes are stored as received; selectStartImages checks this key to
				// decide whether to download again.
				db.putBytes("OPEN_ADS_PICTURE", bytes);
				db.closeDatabase();
			}

		} else if (request == newStockRequest) {
			BinaryResponse response2 = (BinaryResponse) response;
			if (response2 == null) {
				return;
			}
			byte[] bytes = response2.getData();
			try {
				String data = new String(bytes, "UTF-8");
				try {
					NewStockInfo newStockInfo = new Gson().fromJson(data,
							NewStockInfo.class);

					PreferenceStore store = PreferenceStore.getInstance(context);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String time = format.format(new Date());
					// xgsgTime holds the date on which the tvToday view in the popup was tapped,
					// so the popup is skipped for the rest of that day.
					if (time.equals(store.getString("xgsgTime"))){
						return;
					}

					// A missing or empty stock list shows nothing.
					if (newStockInfo.getData() == null
							|| newStockInfo.getData().size() == 0) {
						return;
					}

					showNewStockDialog(newStockInfo);


				} catch (Exception e) {
					Log.e("DisPatchManager", "新股申购信息解析异常:" + e.getMessage());
				}

			} catch (UnsupportedEncodingException e) {
				Functions.printException(e);
			}

		}
	}

	@Override
	public void netException(Request request, Exception ex) {
		// Only a failed dispatch request falls back; failures of the picture or new-stock requests
		// are ignored.
		if (request == dispatchRequest) {
			fallbackToCache();
		}
	}

	@Override
	public void handleTimeout(Request request) {
		if (request == dispatchRequest) {
			fallbackToCache();
		}
	}

	public String getFeedbackUrl() {
		return feedbackUrl;
	}

	private void fallbackToCache() {
		Log.e(tag, "Dispatch requestError");
		DatabaseManager db = DatabaseManager.getInstance();
		// The cached JSON is a single DispatchBean written from buildCacheBean, not a list.
		String data = db.getString("DISPATCH_JSON");
		if (!TextUtils.isEmpty(data)) {
			try {
				DispatchBean dispath = new Gson().fromJson(data,
						new TypeToken<DispatchBean>() {
						}
								.getType());

				applyDispatch(dispath, db);
			} catch (Exception e) {
				// A cached string that fails to parse or apply is handled the same way as having
				// no cache at all.
				useDefaultServers();
				Functions.printException(e);
			}

		} else {
			Log.e(tag, "Dispatch requestError获取本地资源MARKET_SERVER");
			useDefaultServers();
		}
		db.closeDatabase();
	}

	private void useDefaultServers() {
		// Both resource strings are comma-separated address lists. Names come from one resource
		// whichever list is used, so the two arrays match in length only if the resources agree.
		if (AppConfig.isTestServer()) {
			String[] addrs = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_TEST)
					.split(",");
			dispatchAddrs = addrs;
		} else {
			String[] addrs = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER).split(
					",");
			dispatchAddrs = addrs;
		}
		// 获取调度地址名称列表
		String[] addrs = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_NAME).split(
				",");
		dispatchNames = addrs;
	}

	private void applyDispatch(final DispatchBean dispatch, final DatabaseManager db) {
		// androidUpdate is replaced only when a tip is present, while notice and feedbackUrl take
		// whatever the bean holds, null included.
		if (dispatch.getTip() != null) {
			androidUpdate = dispatch.getTip().getAndroid();
		}
		notice = dispatch.getNotice();
		feedbackUrl = dispatch.getFeedbackurl();
		// checkUpgrade reads the androidUpdate just assigned, so it must follow that assignment.
		checkUpgrade();
		updateDispatchAddrs(dispatch.getDddz(), dispatch.getXdddz());

		// 获取开屏广告
		try {
			// selectStartImages runs before the picture config is rewritten, so it compares the
			// new images with the previously saved set.
			selectStartImages(dispatch.getStartimg(), db);
			if (dispatch.getStartimg() != null
					&& dispatch.getStartimg().getData() != null
					&& dispatch.getStartimg().getData().size() > 0) {
				// The saved config is the first data entry's image list, in the form
				// selectStartImages reads back on the next run.
				db.putString("OPEN_ADS_PICTURE_CONFIG",
						new Gson()
								.toJson(dispatch.getStartimg().getData().get(
										0).getQuanshang()));
			}

		} catch (JSONException e) {
			Functions.printException(e);
		} catch (IOException e) {
			Functions.printException(e);
		}
	}

	private void checkUpgrade() {
		if (androidUpdate == null) {
			return;
		}

		// The download url is copied from the block even when no upgrade applies.
		downloadUrl = androidUpdate.getXzdz();
		// A time that fails to parse becomes 0: a bad start time opens the window from the epoch,
		// and a bad end time closes it, since the current time is after 0.
		final long stime = parseTime(androidUpdate.getStime());
		final long etime = parseTime(androidUpdate.getEtime());
		final long currentTime = System.currentTimeMillis();
		// 是否在升级时间范围内
		if (currentTime < stime || currentTime > etime) {
			needUpgrade = false;
			return;
		}
		// 当前版本低于数据版本的才升级
		if (Functions.isLowerVersion(AppInfo.getInstance().getVersion(), androidUpdate.getSjbb())) {
			checkUpgradeVersions();
			if (androidUpdate.getQz() == 1) {
				forceUpgrade = true;
			} else {
				forceUpgrade = false;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				needUpgrade = false;
			}
			Log.e(tag, "是否需要升级咯=" + needUpgrade);
		} else {
			needUpgrade = false;
		}
	}

	/**
	 * 确定当前版本是否在升级范围内
	 */
	private void checkUpgradeVersions() {
		String xysjbb = androidUpdate.getXysjbb(); // 下发的需要升级的版本范围
		String curXw = AppInfo.getInstance().getVersion(); // 获取当前版本
		// The version string is parsed as a float, so "8.5" becomes 8.5 and is compared
		// numerically with the ranges below.
		float curXwf = Float.parseFloat(curXw); // 当前包版本

		try {
			if (TextUtils.isEmpty(xysjbb)) {
				// 没有设置更新版本，就认为都在升级范围内，且当前版本<服务器的数据版本
				if (Functions.isLowerVersion(curXw, androidUpdate.getSjbb())) {
					needUpgrade = true;
				}
			} else {
				// Entries are comma-separated, and each is either a range "lo-hi" or a single
				// version; for example "7.9,8.0-8.6" with current 8.5 matches the range. A match
				// only sets the flag to true, and with no match the flag keeps whatever value it
				// had.
				String[] versions = xysjbb.split(",");
				for (String temp : versions) {
					// 判断当前版本是否在升级范围内（区间"起-止"或单个版本）
					if (temp.contains("-")) {
						String[] data = temp.split("-");
						float front = Float.parseFloat(data[0]);
						float after = Float.parseFloat(data[1]);
						if (curXwf >= front && curXwf <= after) {
							needUpgrade = true;
						}
					} else {
						float number = Float.valueOf(temp);
						if (number == (curXwf)) {
							needUpgrade = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// A malformed entry clears the flag even if an earlier entry had matched.
			needUpgrade = false;
			Log.e(tag, "下发数据异常=" + e.getMessage());
		}

	}

	private long parseTime(String data) {
		// Parsed in the device's default time zone; 0 is the failure value that checkUpgrade
		// relies on.
		final SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(data).getTime();
		} catch (ParseException e) {
			Functions.printException(e);
		}
		return 0;
	}

	/**
	 * 根据设备的像素，选择适合的图片。
	 */
	private String selectStartImages(final DispatchBean.StartImg startImg,
	                                 final DatabaseManager db) throws JSONException, IOException {
		// Returns "" when there are no images to choose from.
		if (startImg == null || startImg.getData() == null|| startImg.getData().size()==0) {
			return "";
		}
		// 图片集合
		final List<DispatchBean.ImgBean> all_img = startImg.getData()
				.get(0).getQuanshang();
		List<DispatchBean.ImgBean> per_img1 = null;
		// With no saved config, the new list is compared with itself, so the chosen image counts
		// as already saved and is downloaded only if no picture bytes are cached.
		String per_str = db.getString("OPEN_ADS_PICTURE_CONFIG");

		if (per_str == null) {
			per_img1 = startImg.getData().get(0).getQuanshang();
		} else {
			per_img1 = new Gson()
					.fromJson(per_str, new TypeToken<List<DispatchBean.ImgBean>>() {
					}.getType());
		}

		// 当前设备的比例是
		final float ratio = ((float) AppInfo.getInstance().getScreenWidth()) / AppInfo.getInstance().getScreenHeight();
		int minIndex = -1;
		float minDistance = 0;
		int size = all_img.size();

		// Only images whose plat list contains 1 are candidates. The one whose w/h is closest to
		// the screen ratio wins, ties keep the earlier image, and an exact match ends the search;
		// for example "720*1280" against a 1080x1920 screen gives distance 0.
		for (int i = 0; i < size; i++) {
			DispatchBean.ImgBean imgBean = all_img.get(i);// 图片bean
			List<Integer> plat = imgBean.getPlat();
			boolean isChecked = false;
			for (int j = 0; j < plat.size(); j++) {
				if (plat.get(j) == 1) {
					isChecked = true;
					break;
				}
			}
			if (isChecked) {
				String widthStr = imgBean.getPi();
				// pi has the form "width*height"; the asterisk is escaped because split takes a
				// regex.
				String[] split = widthStr.split("\\*");

				float w = Float.parseFloat(split[0]);
				float h = Float.parseFloat(split[1]);

				float currRatio = w / h;// 广告图的比例

				float currDistance = Math.abs(currRatio - ratio);// 广告图比例与设备比例的绝对值
				if (minIndex != -1) {
					if (currDistance < minDistance) {
						if(currDistance == 0f){
							minIndex = i;
							break;
						}
						minDistance = currDistance;
						minIndex = i;
					}
				} else {
					minIndex = i;
					minDistance = currDistance;
				}
			}

		}

		// With no candidate for this platform, there is no picture request and no saved time and
		// link.
		if (minIndex == -1) {
			return "";
		}
		DispatchBean.ImgBean imgBean = all_img.get(minIndex);

		// 检查之前保存的图片是否在选择的范围内，如果不在，则替换
		boolean equal = true;
		// Each new image that has a saved entry with the same pi and vs is replaced by that saved
		// entry. For the chosen image, equal ends up true when no saved entry matched, marking it
		// as new and needing a fetch.
		for (int i = 0; i < all_img.size(); i++) {
			DispatchBean.ImgBean imgBean1 = all_img.get(i);
			boolean isEqual = false;
			for (int j = 0; j < per_img1.size(); j++) {
				DispatchBean.ImgBean imgBean2 = per_img1.get(j);
				if (imgBean1.getPi().equals(imgBean2.getPi())
						&& imgBean1.getVs().equals(imgBean2.getVs())) {
					isEqual = true;
					all_img.set(i, imgBean2);
				}
			}

			if (imgBean1 == imgBean) {
				equal = !isEqual;
			}
		}

		// A download also happens when the picture bytes are missing, even if the chosen image was
		// saved before.
		if (equal || db.getBytes("OPEN_ADS_PICTURE") == null) {
			requestAdsPicture(imgBean.getUrl());
		}

		// db 保存时间和广告连接地址
		DatabaseManager db2 = DatabaseManager.getInstance();
		// Showtime and adlink are joined with ",,," as the separator, so readers must split on
		// that exact string.
		db2.putString("OPEN_ADS_PICTURE_TIME_AND_LINK", imgBean.getShowtime()
				+ ",,," + imgBean.getAdlink());
		db2.closeDatabase();
		return new Gson().toJson(all_img);
	}

	private void requestAdsPicture(String url) {
		adsRequest = new HttpRequest();
		adsRequest.setUrl(url);
		adsRequest.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(adsRequest);
		return;
	}

	/**
	 * 判断缓存的调度地址和新获取的调度地址是否一致。
	 *
	 * @return true 如果地址有改变则true
	 */
	private boolean isDispatchChanged(
			List<DispatchBean.DisPatchAdd> addresses,
			List<DispatchBean.DisPatchAdd> xdAddresses) {

		// With no addresses in use, any reply counts as a change; an empty new list, checked
		// below, counts as no change.
		if (dispatchAddrs == null || dispatchAddrs.length == 0) {
			return true;
		}

		List<DispatchBean.DisPatchAdd> list = addresses;

		if (AppConfig.isXdDispatchEnabled()) {
			// 开启xd调度且xdddz不为空时，与xdddz地址比较
			if (xdAddresses != null && !xdAddresses.isEmpty()) {
				list = xdAddresses;
			}
		}

		if (list == null || list.size() == 0) {
			return false;
		}

		// The comparison is by position, so the same servers in another order count as changed;
		// each entry is rebuilt exactly as updateDispatchAddrs builds it.
		if (dispatchAddrs.length != list.size()) {
			return true;
		}

		for (int i = 0; i < dispatchAddrs.length; i++) {
			if (!dispatchAddrs[i].equals(list.get(i).getDspip() + getAddrSeparator(list.get(i).getDspip()) + list.get(i).getDspport())) {
				return true;
			}
		}
		return false;
	}

	private void showNewStockDialog(NewStockInfo newStockInfo) {

		// Needs the stored context and ActivityTracker's current activity; the popup fills the
		// window and is centred on that activity's decor view.
		LayoutInflater from = LayoutInflater.from(context);

		View contentView = from.inflate(R.layout.xgsg_info_dialog,null);


		TextView tv_wr = (TextView) contentView.findViewById(R.id.tvToday);
		Button btn_sg = (Button) contentView.findViewById(R.id.btn);
		RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.listView);
		listView.setLayoutManager(new LinearLayoutManager(context));
		listView.setAdapter(new DispatchAdapter(from, newStockInfo));

		final PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		View rootview = ActivityTracker.getInstance().getCurrentActivity().getWindow().getDecorView();
		popupWindow.showAtLocation(rootview, Gravity.CENTER,
				0, 0);

		// Cancel only dismisses the popup and stores no date, so the popup can appear again on the
		// next new-stock reply the same day.
		contentView.findViewById(R.id.btnCancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});

		// Storing today's date under xgsgTime makes handleResponse skip the popup until the date
		// changes.
		tv_wr.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				PreferenceStore store = PreferenceStore.getInstance(context);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date());
				store.setString("xgsgTime", date);

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		// The button dismisses the popup first, then hands off to TradeManager.startTrade; no date
		// is stored here either.
		btn_sg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				TradeManager.startTrade(context, 1, null, null, 9);

			}
		});
	}

	/**
	 * Shows one row for each entry of stockInfo.getData(), and the row position indexes that list
	 * directly.
	 */
	private class DispatchAdapter extends RecyclerView.Adapter {

		private LayoutInflater inflater;
		private NewStockInfo stockInfo;

		public DispatchAdapter(LayoutInflater inflater, NewStockInfo stockInfo) {
			this.inflater = inflater;
			this.stockInfo = stockInfo;
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
		                                      int position) {
			bindViewHolder((StockViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}

		public StockViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.xgsg_info_dialog_item, parent, false);
			StockViewHolder holder = new StockViewHolder(view);
			return holder;
		}

		public void bindViewHolder(StockViewHolder holder,
		                           int wz) {

			NewStockInfo.DataBean dataBean = stockInfo.getData().get(wz);

			holder.nameView.setText(dataBean.getName());
			holder.codeView.setText(dataBean.getCode());
			holder.priceView.setText(String.valueOf(dataBean.getFxj()));
			// The badge shows one marker when kcb is 1; otherwise the marker is chosen by the
			// symbol's first two letters, SH or SZ, and the badge is hidden for any other prefix.
			if (dataBean.getKcb() == 1) {
				holder.marketView.setVisibility(View.VISIBLE);
				holder.marketView.setText("科");
				holder.marketView.setBackgroundColor(Color.parseColor("#00b6cf"));
			} else {
				if (dataBean.getDSymbol().length() > 2) {
					String substring = dataBean.getDSymbol().substring(0, 2);
					if (substring.equals("SH")) {
						holder.marketView.setVisibility(View.VISIBLE);
						holder.marketView.setText("沪");
						holder.marketView.setBackgroundColor(Color.parseColor("#2786ff"));
					} else if (substring.equals("SZ")) {
						holder.marketView.setVisibility(View.VISIBLE);
						holder.marketView.setText("深");
						holder.marketView.setBackgroundColor(Color.parseColor("#fb7907"));
					} else {
						holder.marketView.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			return stockInfo.getData().size();
		}

		/**
		 * Looks up the four text views once per row, so binding does not search the layout again.
		 */
		public class StockViewHolder  extends RecyclerView.ViewHolder {
			private TextView marketView;
			private TextView nameView;
			private TextView codeView;
			private TextView priceView;

			public StockViewHolder(View itemView) {
				super(itemView);
				marketView = (TextView) itemView.findViewById(R.id.tvMarket);
				nameView = (TextView) itemView.findViewById(R.id.tvStockName);
				codeView = (TextView) itemView.findViewById(R.id.tvStockCode);
				priceView = (TextView) itemView.findViewById(R.id.tvStockPrice);
			}
		}
	}

}

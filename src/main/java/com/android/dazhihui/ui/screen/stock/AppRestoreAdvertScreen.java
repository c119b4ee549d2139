/*
 * Shows one advert image as a full-screen activity when the user comes back to the app after a set
 * wait, then closes itself on a timer. The static fields lastAdvertDate and intervalMillis are set
 * by refreshShowDate and setWaitMinutes, and showIfDue compares them to decide whether to start
 * this screen. onCreate calls loadAdvert, which picks an advert item and fetches its image bytes
 * from the ImageLoader cache or the network, then hands them to showAdvert. showAdvert draws the
 * image, wires the click and skip handlers, chooses the display time and sends statistics. Both
 * onResume and showAdvert post WeakFinishTask on adFlipper through scheduleFinish.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.NetworkManager.NetworkState;
import com.android.dazhihui.ui.advert.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertBitmap;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertData;
import com.android.dazhihui.ui.model.stock.AdvertVo.DisplayType;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.ui.widget.AutofitImageView;
import com.android.dazhihui.ui.widget.adv.AdvertHelper;
import com.android.dazhihui.ui.widget.adv.AdvertHelper.RtbCallback;
import com.android.dazhihui.ui.widget.adv.AdvertStat;
import com.android.dazhihui.ui.widget.adv.ssp.control.SSPManager;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.ui.widget.image.ImageLoader.LoadCallback;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

public class AppRestoreAdvertScreen extends Activity {

	/**
	 * Static, so it is shared by every instance and keeps the last value showAdvert set: 1000 with
	 * no image, 3000 normally, 5000 with a skip button, or intervals × 1000.
	 */
	private static int displayMillis = 3000;
	private static int intervalMillis = 30 * 60 * 1000; // 默认30分钟

	/**
	 * Null means no advert is pending; showIfDue clears it after starting the screen.
	 */
	public static Date lastAdvertDate;

	private AdvertManager advertManager = AdvertManager.getInstance();
	private ViewFlipper adFlipper;
	private AutofitImageView adImage;
	private View skipNextView;
	private TextView skipTimeView; // 跳过时间显示
	private int countdownSeconds; // 跳过剩余秒数

	/** 当前图片的URL */
	private String matchedImageUrl;

	/**
	 * Holds the screen only weakly, so a close still queued on adFlipper does not keep a finished
	 * activity alive.
	 */
	private WeakFinishTask finishTask = new WeakFinishTask(this);
	/**
	 * The RTB callback checks this flag so that a result arriving after onDestroy does not touch
	 * the views.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_layout);
		adFlipper = (ViewFlipper) findViewById(R.id.flipper);
		skipNextView = findViewById(R.id.skipNext);
		skipTimeView = (TextView) findViewById(R.id.skipTime);
		adImage = (AutofitImageView) findViewById(R.id.ads);
		destroyed = false;
		loadAdvert();
	}

	@Override
	public void onResume() {
		super.onResume();
		// scheduleFinish removes any pending close first, so each resume restarts the full display
		// period using the current static displayMillis.
		scheduleFinish();
	}

	@Override
	public void onBackPressed() {
		adFlipper.removeCallbacks(finishTask);
		closeScreen();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * 定时关闭画面
	 */
	private void scheduleFinish() {
		// Removing before posting keeps at most one close queued, so a reschedule restarts the
		// timer instead of adding a second one.
		adFlipper.removeCallbacks(finishTask);
		adFlipper.postDelayed(finishTask, displayMillis);
	}

	private void closeScreen() {
		finish();
	}

	/**
	 * 更新广告展示时间
	 */
	public static void refreshShowDate(Context context) {
		// Above API 14 the date is recorded unconditionally; on older versions only while the app
		// is not in the foreground. Clearing it to null when AppConfig declines disables
		// showIfDue.
		if (Build.VERSION.SDK_INT > 14) {
			SSPManager.getInstance().clearExpired();
			if (AppConfig.getInstance().needRecordAdvertDate()) {
				lastAdvertDate = new Date();
			} else {
				lastAdvertDate = null;
			}
		} else {
			if (!Functions.isAppOnForeground(context)) {
				SSPManager.getInstance().clearExpired();
				if (AppConfig.getInstance().needRecordAdvertDate()) {
					lastAdvertDate = new Date();
				} else {
					lastAdvertDate = null;
				}
			}
		}
	}

	public static void setWaitMinutes(int minute) {
		// Zero or negative values are ignored. For example, 5 gives 300000 ms. Values above 35791
		// overflow int.
		if (minute > 0) {
			intervalMillis = minute * 1000 * 60;
			Functions.logDebug("AppRestoreAdvertScreen", "newWaitTime=" + minute + "分钟");
		}
	}

	/**
	 * On return to the app: once the wait has passed since the app was left (lastAdvertDate),
	 * the advert screen opens over the current one.
	 */
	public static void showIfDue(Activity current) {
		// With the default 30 minutes, returning 31 minutes after the recorded date gives 1860000
		// ≥ 1800000, so the screen opens.
		if (lastAdvertDate != null && System.currentTimeMillis() - lastAdvertDate.getTime() >= intervalMillis) {
			// Cleared before starting, so repeated calls start only one screen until
			// refreshShowDate records a new date.
			lastAdvertDate = null;
			current.startActivity(new android.content.Intent(current, AppRestoreAdvertScreen.class));
		}
	}

	private void loadAdvert() {
		// Without advert data nothing is shown, but the close posted by onResume still ends the
		// screen after displayMillis.
		if (advertManager.getAdvertVo() == null) {
			return;
		}
		final AdvertData advertData = advertManager.getAdvertVo().getAdvert(109);
		if (advertData == null) {
			return;
		}
		if (advertData.displayType == DisplayType.HY_DSY) {
			AdvertHelper.loadRtbAdvert(this, 109, new RtbCallback() {
				@Override
				public void onResult(RTBAdvertResultVo rtbAdvert) {
					if (destroyed) {
						return;
					}
					// A null result or null list shows nothing.
					if (rtbAdvert != null && advertData.advList != null) {
						int advIndex = -1;
						int index = 0;
						String imageUrl = null;
						// The first item whose img contains curl wins and uses getMatchImg()[0].
						// Failing that, a match in img_ext uses entry [3]. With no match advIndex
						// stays -1 and nothing is shown.
						while (index < advertData.advList.size()) {
							int index0 = advertData.advList.get(index).img.indexOf(rtbAdvert.curl);
							String[] imges = advertData.advList.get(index).getMatchImg();
							if (index0 != -1) {
								if (imges != null) {
									imageUrl = imges[0];
								}
								advIndex = index;
								break;
							}
							if (advertData.advList.get(index).img_ext != null) {
								index0 = advertData.advList.get(index).img_ext.indexOf(rtbAdvert.curl);
								if (index0 != -1) {
									if (imges != null) {
										imageUrl = imges[3];
									}
									advIndex = index;
									break;
								}
							}
							index++;
						}
						// Stored even when null; the show and click statistics read it later.
						matchedImageUrl = imageUrl; // 保存当前广告项显示的图片
						if (advIndex > -1) {
							final AdvItem advItem = advertData.advList.get(advIndex);
							// A cache hit shows the image at once; otherwise the loader callback
							// shows it later. Passing rtbAdvert makes showAdvert skip
							// recordShowItem.
							byte[] bitmap = ImageLoader.getInstance(AppRestoreAdvertScreen.this).getCache(imageUrl);
							if (bitmap != null) {
								showAdvert(new AdvertBitmap(bitmap, advertData, advItem), rtbAdvert);
							} else {
								ImageLoader.getInstance(AppRestoreAdvertScreen.this).load(imageUrl, new LoadCallback() {
									@Override
									public void loadOver(String uri, byte[] bitmap) {
										showAdvert(new AdvertBitmap(bitmap, advertData, advItem), rtbAdvert);
									}
								});
							}
						}
					}
				}
			});
		} else if ((advertData.advList != null) && (advertData.advList.size() != 0)) {
			NetworkState ns = NetworkManager.getInstance().getNetworkType();
			// 得到需要显示的下标
			int index = SettingsStore.getInstance().nextShowItem(advertData.advList.size());
			final AdvItem advItem = advertData.advList.get(index);
			String imageUrl = null;
			String[] imgUrls = advItem.getMatchImg();
			// On Wi-Fi, entry [3] is preferred. Entry [0] is used when not on Wi-Fi or when [3] is
			// empty. A null getMatchImg leaves imageUrl null.
			if ((ns == NetworkState.NETWORK_WIFI) && (imgUrls != null)) {
				imageUrl = imgUrls[3];
			}
			if (TextUtils.isEmpty(imageUrl) && (imgUrls != null)) {
				imageUrl = imgUrls[0];
			}
			// Offline, this returns before the cache lookup, so even a cached image is not shown.
			if (!NetworkManager.getInstance().isNetworkAvailable()) {
				return;
			}
			matchedImageUrl = imageUrl; // 保存当前广告项显示的图片
			byte[] bitmap = ImageLoader.getInstance(this).getCache(imageUrl);
			if (bitmap != null) {
				showAdvert(new AdvertBitmap(bitmap, advertData, advItem), null);
			} else {
				ImageLoader.getInstance(this).load(imageUrl, new LoadCallback() {

					@Override
					public void loadOver(String uri, byte[] bitmap) {
						showAdvert(new AdvertBitmap(bitmap, advertData, advItem), null);
					}

				});
			}
		}
	}

	private void showAdvert(final AdvertBitmap bitmap, final RTBAdvertResultVo rtb) {
		// Six or fewer bytes count as missing, which also protects the six-byte header read below.
		// The display is cut to 1000 ms and any logging failure is swallowed.
		if (bitmap == null || bitmap.bytes == null || bitmap.bytes.length <= 6) {
			// 构造日志
			displayMillis = 1000;
			try {
				String now = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
				DzhApplication.getInstance().getLogManager()
						.addLog(now, "PushAd", "不存在109广告", 7);
			} catch (Exception e) {
			}
		} else {
			if (rtb == null) { // 非rtb广告时更新
				SettingsStore.getInstance().recordShowItem();
			}
			displayMillis = 3000;
			String tp = "";
			// The first six bytes are read as chars; a "GIF" prefix selects GifDrawable and
			// anything else goes to BitmapFactory.
			for (int i = 0; i < 6; i++) {
				tp += (char) (bitmap.bytes[i]);
			}
			if (tp.startsWith("GIF")) {
				try {
					GifDrawable drawable = new GifDrawable(bitmap.bytes);
					adImage.setImageDrawable(drawable);
				} catch (IOException e) {
					Functions.printException(e);
					// Returns before the scheduleFinish call at the end, so the close already
					// posted stays as it was.
					return;
				}
			} else {
				// decodeByteArray returns null for undecodable data, which leaves the image view
				// empty.
				Bitmap bitmap1 = BitmapFactory.decodeByteArray(bitmap.bytes, 0, bitmap.bytes.length);
				adImage.setImageBitmap(bitmap1);
			}
			adImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (bitmap != null) {
						String callurl = bitmap.advItem.callurl;
						String countid = bitmap.advItem.countid;
						// The tap does nothing unless callurl is non-empty and not "0".
						if (callurl != null && !callurl.isEmpty() && !callurl.equals("0")) {
							if ((bitmap.advData.displayType == DisplayType.HY_DSY) && (rtb != null)
									&& (rtb.clktracks != null)) {// 发送RTB广告点击串码
								for (String url : rtb.clktracks) {
									SSPManager.sendMonitorUrl(url, "rtb_click");
								}
							}
							// The pending close is cancelled before navigating; the handler
							// finishes the screen itself after sending the click statistic (type
							// byte 1).
							adFlipper.removeCallbacks(finishTask);
							StockNavigator.navigate(callurl, AppRestoreAdvertScreen.this, countid, null);
							AdvertStat stat = new AdvertStat(bitmap.advData.pcode, bitmap.advItem.countid,
									(byte) 1);
							if (bitmap.advData.displayType == DisplayType.HY_DSY) {
								stat.rtbFlag = 1;
							}
							stat.imageUrl = matchedImageUrl;
							Functions.sendAdvertStat(stat, true);
							finish();
						}
					}
				}
			});

			AdvertData advertData = bitmap.advData;
			// Any closetype other than "0" shows the skip button and lengthens the display to 5000
			// ms.
			if (!advertData.closetype.equals("0")) {
				// 显示跳过当前的广告按钮
				displayMillis = 5000;
				skipNextView.setVisibility(View.VISIBLE);
				skipNextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						adFlipper.removeCallbacks(finishTask);
						closeScreen();
					}
				});
			}

			// Overrides the earlier displayMillis. For example, "4" gives 4000 ms and the label
			// shows 4, 3, 2, 1, then stops at 1 when the count reaches 0. A non-numeric value
			// makes parseInt throw.
			if (!TextUtils.isEmpty(advertData.intervals) && !advertData.intervals.equals("0")) {
				countdownSeconds = Integer.parseInt(advertData.intervals);
				displayMillis = countdownSeconds * 1000;
				skipTimeView.setVisibility(View.VISIBLE);
				skipTimeView.setText(advertData.intervals);
				skipTimeView.postDelayed(new Runnable() {
					@Override
					public void run() {
						countdownSeconds -= 1;
						if (countdownSeconds != 0) {
							skipTimeView.setText(String.valueOf(countdownSeconds));
							skipTimeView.postDelayed(this, 1000);
						}
					}
				}, 1000);
			}

			// 发送广告统计
			if (!TextUtils.isEmpty(bitmap.advItem.countid)) {// 添加广告ID显示统计
				Functions.statisticsCount(String.valueOf(bitmap.advData.pcode), Integer.parseInt(bitmap.advItem.countid));

				// 发送DSY广告显示串码
				AdvertStat stat = new AdvertStat(bitmap.advData.pcode, bitmap.advItem.countid,
						(byte) 0);
				if (bitmap.advData.displayType == DisplayType.HY_DSY) {
					stat.rtbFlag = 1;
				}
				stat.imageUrl = matchedImageUrl;
				Functions.sendAdvertStat(stat, true);
			}

			// Advances the ViewFlipper to its next child, which happens only when an image was
			// drawn.
			adFlipper.showNext();
		}
		// 定时关闭画面
		scheduleFinish();
	}

	/**
	 * Static nested class with no implicit outer reference; if the activity has been collected,
	 * run does nothing.
	 */
	private static class WeakFinishTask implements Runnable {
		private WeakReference<AppRestoreAdvertScreen> screenRef;

		public WeakFinishTask(AppRestoreAdvertScreen screen) {
			screenRef = new WeakReference<AppRestoreAdvertScreen>(screen);
		}

		@Override
		public void run() {
			AppRestoreAdvertScreen ref = screenRef.get();
			if (ref != null) {
				ref.closeScreen();
			}
		}
	}
}

/*
 * Drives a stock app's home screen: a banner carousel, a scrolling notice marquee overlapping the
 * banner, a grid of function shortcuts, and a news area that is either a native list or an
 * embedded web page. The first resume calls loadHomeData, which builds the grid from a cached or
 * bundled config and then sends HTTP requests for the home config, notices and per-app settings
 * files. handleResponse tells responses apart by comparing the request against the stored request
 * fields and by their integer tag. A binary packet (type 3001 wrapping 521) fetches push messages
 * into the local database, which decides whether the header shows unread state. A weak-referenced
 * Handler runs UI steps in order: message 1 places the bulletin bar once both the banner height
 * and the notices are known, and message 2 parses the popup list. Much of the behaviour branches
 * on the app code from AppConfig.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppState;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.JpNewsCache;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NextHandle;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.delegate.model.CryptoUtil;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.query.RequestDispatcher;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.view.FunctionsView;
import com.android.dazhihui.ui.delegate.view.HomeNewsView;
import com.android.dazhihui.ui.model.stock.FinancialProducts;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.router.BusinessRouter;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomScrollView2;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CacheFileUtils;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.HttpClient2;
import com.android.dazhihui.ui.strategy.callback.HttpResultCallback;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.PriceUnitManager;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StrategyUtils;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends AdvertBaseFragment
		implements View.OnClickListener, ActivityTracker.AppStateListener, FunctionsView.ItemClickListener,
		DzhRefreshLayout.OnLoadListener {

	/**
	 * Kept from onCreateView so that financial product rows can be inflated later, outside the
	 * view-creation call.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Set true by loadHomeData and parseHomeConfig and never reset. onResume starts a load only
	 * while it is false, and checkAndReload only reloads once it is true.
	 */
	private boolean dataLoaded = false;
	private HomeFragment.MessageHandler uiHandler;

	private RelativeLayout adLayout;
	/**
	 * Its bottom margin is recomputed by message 1 so that the dots sit above the part of the
	 * bulletin bar that overlaps the banner.
	 */
	private CircleFlowIndicator flowIndicator = null;
	private HomeFragment.AdvertAdapter adAdapter;
	private ViewFlow adFlow;
	private VerticalMarqueeView noticeMarquee;
	private LinearLayout bulletinLayout, bulletinBar, adContainer, fixModuleLayout;
	private ImageView bulletinIcon, bulletinShadow;
	private LinearLayout moreNewsLayout;
	private FunctionsView functionsView;
	private HomeNewsView homeNewsView;
	private MyWebView webView;
	private DzhRefreshLayout refreshLayout;

	private TextView searchEdit;

	/**
	 * Replaced as a whole by updateAdvertList, and only when at least one news entry has an image
	 * URL. The adapter and the banner click listener both index into it by position.
	 */
	private List<AdvertItem> adItems = new ArrayList<>();

	/**
	 * X coordinate of the last ACTION_DOWN on the banner. A later ACTION_MOVE compares against it
	 * to find the drag direction.
	 */
	private int touchDownX = 0;

	/**
	 * Stays at -1 until a banner image has been decoded. It then holds the banner's display
	 * height, screenWidth * imgHeight / imgWidth. Example: a 1080-px screen and a 750x300 image
	 * give 1080*300/750 = 432.
	 */
	private int noticeHeight = -1;

	/**
	 * Set when notices or banners become available. Message 1 consumes it and clears it, so the
	 * bulletin bar is repositioned once for each time it is set.
	 */
	private boolean hasNoticeReady;
	private View rootView;
	private CustomScrollView2 scrollView;
	private DzhMainHeader mainHeader;
	/**
	 * True only for app code 8661. It pins the theme to white and enables the financial products
	 * block and the white web view handling.
	 */
	private boolean forceWhiteTheme;

	/**
	 * Held as fixed instances so the scroll listener and changeLookFace can compare by identity
	 * and skip setting a background that is already applied.
	 */
	private Drawable whiteHeadBg;
	private Drawable blackHeadBg;

	private View khztLine;

	/**
	 * Holds the fragment through a WeakReference, so messages still waiting in the queue do not
	 * keep the fragment reachable.
	 */
	private static class MessageHandler extends Handler {
		private WeakReference<HomeFragment> activityRef;

		private MessageHandler(HomeFragment f) {
			this.activityRef = new WeakReference<>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final HomeFragment f = activityRef.get();
			switch (msg.what) {
				// Acts only when notices are ready and a banner height exists. The bar's height is
				// read inside a one-shot global layout listener because the bar has just been made
				// visible and has not been measured yet; the listener removes itself so it runs
				// once.
				case 1:
					if (f.hasNoticeReady && f.noticeHeight != -1) {
						f.hasNoticeReady = false;
						f.bulletinLayout.setVisibility(View.VISIBLE);
						f.bulletinLayout.getViewTreeObserver()
								.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										f.bulletinLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
										// Makes the bulletin bar straddle the bottom edge of the
										// banner. Example: banner height 432 and bar height 80
										// give a top margin of 432 - 40 = 392.
										int marginTop = f.noticeHeight - f.bulletinBar.getHeight() / 2;
										NumberUtils.setMargins(f.bulletinLayout, 35, marginTop, 35, 0);
										// The indicator is lifted above the overlapping half of
										// the bar plus 5dp, and the function grid's top padding
										// clears the lower half of the bar plus 10dp.
										NumberUtils.setMargins(f.flowIndicator, 0, 0, 0,
												f.bulletinBar.getHeight() / 2 + Functions.dip2px(f.getActivity(), 5.0F));
										f.functionsView.setPadding(0,
												f.bulletinBar.getHeight() / 2 + Functions.dip2px(f.getActivity(), 10.0F),
												0,
												AppConfig.getAppCode() == 8635 ? 0 : 20);
									}
								});
					}
					break;
				// msg.obj is the response body from requestMsgList. It is parsed here so that
				// parsing and dialogs run on the handler's looper rather than the HTTP callback's
				// thread.
				case 2:
					String content = (String) msg.obj;
					f.parsePopupList(content);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Popup JSON objects from the message list. The last element is shown first, and each
	 * dismissal removes the item that was shown.
	 */
	private List<JSONObject> popupList;
	/**
	 * Static, so the lists are shared by every instance. todayNotices is rebuilt by
	 * filterTodayNotices, and the marquee click handler indexes into it by position.
	 */
	public static List<DispatchBean.Notice> topNotices, todayNotices;
	/**
	 * handleResponse matches responses by reference against these fields, so each field must hold
	 * the latest request of its kind; sending a new request of the same kind overwrites the field.
	 */
	private HttpRequest noticeRequest, lastVersionRequest, versionRequest, dataRequest, homeRequest, configRequest;
	private HttpRequest financialRequest = null;

	/**
	 * Set in onCreateView and cleared when onResume starts a load. For app code 8650 it is the
	 * only thing that lets onResume call loadHomeData.
	 */
	private boolean pendingLoad;

	private ArrayList<FunctionItemInfo> functionItems = new ArrayList<>();
	/**
	 * Maps the config header's "vs" value to the data JSON string. It is persisted to a cache
	 * file, and LinkedHashMap keeps entries in insertion order when they are replayed.
	 */
	private Map<String, String> defaultFunctionMap = new LinkedHashMap<>();
	/**
	 * 1 means a native news list loaded from adUrl. 2 means a web page, unless the URL ends in
	 * ".json".
	 */
	private int newsType;
	/**
	 * News URL taken from the config. The themeStyleVs query parameter is added or removed to
	 * match the theme before the page is loaded.
	 */
	private String adUrl;
	/**
	 * Set by each loadHomeData. Used as the single key of the financial products cache.
	 */
	private String todayDate = null;
	/**
	 * checkAndReload reloads the home data when any entry in this list is null or has an empty
	 * data list.
	 */
	private ArrayList<JpNewsVo> jpNewsList = new ArrayList<>();
	private boolean activityCreated = false;

	/**
	 * Taken from function 22007 for app code 8627 and passed to the launcher when that item is
	 * tapped.
	 */
	private String wisdomBaseUrl = "";
	private String wisdomBaseUrl2 = "";

	private LinearLayout productsLayout = null;

	/**
	 * Only inflates the layout, finds views and wires listeners; no data is loaded here. Setting
	 * pendingLoad lets the first onResume call loadHomeData.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.first_view_fragment, container, false);
		layoutInflater = inflater;

		mainHeader = (DzhMainHeader) rootView.findViewById(R.id.dzhMainHeader);

		forceWhiteTheme = AppConfig.getAppCode() == 8661;
		whiteHeadBg = getResources().getDrawable(R.color.theme_white_head_bg_color);
		blackHeadBg = getResources().getDrawable(R.color.theme_black_head_bg_color);

		scrollView = (CustomScrollView2) rootView.findViewById(R.id.home_scrollview);
		// At scroll position 0 the header is transparent over the banner. Once scrolled, it takes
		// the opaque drawable for the current theme.
		scrollView.setOnScrollChangeListener(new CustomScrollView2.OnScrollChangeListener() {
			@Override
			public void onScrollChanged(CustomScrollView2 customScrollView, int x, int y, int oldx, int oldy) {
				if (customScrollView.getScrollY() == 0) {
					mainHeader.setBackground(getResources().getDrawable(R.color.transparent));
				} else {
					if (mLookFace == ThemeMode.WHITE) {
						if (mainHeader.getBackground() != whiteHeadBg) {
							mainHeader.setBackground(whiteHeadBg);
						}
					} else if (mLookFace == ThemeMode.BLACK) {
						if (mainHeader.getBackground() != blackHeadBg) {
							mainHeader.setBackground(blackHeadBg);
						}
					}
				}
			}
		});

		fixModuleLayout = (LinearLayout) rootView.findViewById(R.id.linear_fixModule);
		khztLine = rootView.findViewById(R.id.lineKHZT);
		searchEdit = (TextView) rootView.findViewById(R.id.edit);
		searchEdit.setHintTextColor(getResources().getColor(R.color.white));
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View mesView) {
				Bundle bundle = new Bundle();
				bundle.putInt("searchType", 0);
				((BaseActivity) HomeFragment.this.getActivity()).startActivity(SearchStockScreen.class, bundle);
				// Records statistics event 2032 for opening search.
				Functions.statisticsCount("", 2032);
			}
		});
		this.adContainer = (LinearLayout) rootView.findViewById(R.id.myLinearLayout);
		this.noticeMarquee = (VerticalMarqueeView) rootView.findViewById(R.id.verticalMarquee);
		this.bulletinLayout = (LinearLayout) rootView.findViewById(R.id.LLbulletin);
		this.bulletinBar = (LinearLayout) rootView.findViewById(R.id.lay_bulletin);
		this.bulletinIcon = (ImageView) rootView.findViewById(R.id.ivBulletin);
		this.bulletinShadow = (ImageView) rootView.findViewById(R.id.gradientIV);
		this.moreNewsLayout = (LinearLayout) rootView.findViewById(R.id.layMore);
		this.moreNewsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(HomeFragment.this.getActivity(), MoreNewsListScreen.class);
				Bundle bundle = new Bundle();
				bundle.putInt("screenType", 1);
				bundle.putString("name", "");
				intent.putExtras(bundle);
				HomeFragment.this.startActivity(intent);
			}
		});
		// The banner layout is inflated on its own, inserted at index 0 of adContainer, and kept
		// hidden until updateAdvertList finds entries with images.
		this.adLayout = (RelativeLayout) LayoutInflater
				.from(this.getActivity()).inflate(R.layout.hj_ui_ads2, null);
		this.adAdapter = new HomeFragment.AdvertAdapter(this.getActivity());
		this.adFlow = (ViewFlow) this.adLayout.findViewById(R.id.vf_ad);
		// On a move, the parent may intercept only when the banner is on its first page and the
		// finger moves right (moveX > 0). Example: dragging right by 30 px on page 0 lets the
		// parent take the gesture; on page 2 it never can. Returning false lets ViewFlow still
		// handle the event.
		this.adFlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int currentX = (int) motionEvent.getX();
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						HomeFragment.this.touchDownX = currentX;
						break;
					case MotionEvent.ACTION_MOVE:
						int moveX = currentX - HomeFragment.this.touchDownX;
						if (HomeFragment.this.adFlow.getSelectedItemPosition() != 0 || moveX <= 0) {
							HomeFragment.this.rootView.getParent().requestDisallowInterceptTouchEvent(true);
						} else {
							HomeFragment.this.rootView.getParent().requestDisallowInterceptTouchEvent(false);
						}
				}
				return false;
			}
		});
		this.adFlow.setAdapter(this.adAdapter);
		this.flowIndicator = (CircleFlowIndicator) this.adLayout.findViewById(R.id.vf_indic_ad);
		this.adFlow.setFlowIndicator(this.flowIndicator);
		this.adFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Guards against clicks arriving before any banner data exists.
				if (HomeFragment.this.adItems.size() > 0 && position >= 0) {
					String linkUrl = HomeFragment.this.adItems.get(position).linkUrl;
					if (!TextUtils.isEmpty(linkUrl)) {
						StockNavigator.navigate(linkUrl, HomeFragment.this.getActivity(), null, null);
						// The statistics id is 2800 plus the position, so the third banner reports
						// 2802.
						Functions.statisticsCount("", position + 2800);
					}
				}
			}
		});
		this.adLayout.setVisibility(View.GONE);
		this.adContainer.addView(this.adLayout, 0);
		this.refreshLayout = (DzhRefreshLayout) rootView.findViewById(R.id.refresh_view);
		this.functionsView = (FunctionsView) rootView.findViewById(R.id.functionsView);
		this.functionsView.setItemClickListener(this);
		// For app 8706 and local-config apps the grid is marked static.
		if (AppConfig.getAppCode() == 8706 || AppConfig.usesLocalHomeConfig()) {
			this.functionsView.setStatic(true);
		}

		this.homeNewsView = (HomeNewsView) rootView.findViewById(R.id.home_news);
		this.homeNewsView.setHomeFragment(this);
		// Clears notice state so message 1 waits for fresh notices and a fresh banner height after
		// the view is recreated.
		this.hasNoticeReady = false;
		this.noticeHeight = -1;
		this.uiHandler = new HomeFragment.MessageHandler(this);
		this.pendingLoad = true;

		return rootView;
	}

	/**
	 * Enables pull-to-refresh with this fragment as the listener, then initialises the header with
	 * mode 11 once the activity exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activityCreated = true;
		if (refreshLayout != null) {
			refreshLayout.setOnLoadListener(this);
			refreshLayout.setEnablePullFromTop(true);
		}

		mainHeader.init(getActivity(), 11, null);
	}

	/**
	 * Startup load. It stamps today's date, builds the grid from the cached config file (or the
	 * bundled asset for local-config apps), fills the banner from cache, and then sends the
	 * network requests that each app code needs. Parsing the cached entries with isSave false
	 * leaves the stored user grid as it is.
	 */
	private void loadHomeData() {
		this.todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		this.dataLoaded = true;
		// The app codes listed here, and local-config apps, use the bundled asset instead of the
		// config cache file.
		if (AppConfig.getAppCode() != 8671 && AppConfig.getAppCode() != 8602 && AppConfig.getAppCode() != 8636
				&& AppConfig.getAppCode() != 8605 && AppConfig.getAppCode() != 8618 && AppConfig.getAppCode() != 8706
				&& !AppConfig.usesLocalHomeConfig()) {
			LinkedHashMap map = (LinkedHashMap) CacheFileUtils.readCache(this.getActivity(), "/defaultFunctionDate.txt");
			if (map != null) {
				this.defaultFunctionMap.clear();
				this.defaultFunctionMap.putAll(map);

				// Replays every cached version entry in insertion order. A failing entry is logged
				// and the loop moves on to the next one.
				for (String key : defaultFunctionMap.keySet()) {
					try {
						parseHomeConfig(new JSONObject(defaultFunctionMap.get(key)), false);
					} catch (Exception e) {
						Functions.printException(e);
					}
				}
			}
		} else {
			String json = NumberUtils.readAssetText("home_function_default.txt");
			try {
				this.parseHomeConfig(new JSONObject(json), false);
			} catch (Exception e1) {
				Functions.printException(e1);
			}
		}

		this.loadAdvertData();
		// Apps without a local config also fetch notices and the remote home config.
		// registerAdvertCallback makes the banner rebuild when the news cache later delivers data.
		if (AppConfig.getAppCode() != 8602 && AppConfig.getAppCode() != 8636 && AppConfig.getAppCode() != 8605
				&& AppConfig.getAppCode() != 8618 && AppConfig.getAppCode() != 8706 && !AppConfig.usesLocalHomeConfig()) {
			this.requestNotice();
			this.requestTopNotice();
			registerAdvertCallback();
		}

		PreferenceStore ps;
		String localData;
		// For apps 8635 and 8621, the stored copy is seeded from a bundled asset on first run,
		// then requestVersion asks the server whether a newer copy exists.
		if (AppConfig.getAppCode() == 8635 || AppConfig.getAppCode() == 8621) {
			ps = PreferenceStore.getInstance(this.getActivity());
			localData = ps.getString("");
			if (TextUtils.isEmpty(localData)) {
				try {
					localData = Functions
							.readStream(getActivity().getAssets().open(AppConfig.getAppCode() + ""));
					ps.setString("", localData);
				} catch (IOException e) {
					Functions.printException(e);
				}
			}

			this.requestVersion();
		}

		String localJson;
		// Tip-config branch. On first run the stored copy is seeded from TIP_JSON.txt and applied:
		// dispatch addresses, ads, price unit and trade settings. Later runs re-apply only ads,
		// price unit and trade settings from the stored copy. requestConfig then checks for a
		// newer file.
		if (AppConfig.getAppCode() == 8647
				|| AppConfig.getAppCode() == 8646
				|| AppConfig.getAppCode() == 8660
				|| AppConfig.getAppCode() == 8631
				|| AppConfig.getAppCode() == 8675
				|| forceWhiteTheme
				|| AppConfig.getAppCode() == 8706
				|| AppConfig.getAppCode() == 8663
				|| AppConfig.getAppCode() == 8626
				|| AppConfig.usesJsonDispatchAddress() || AppConfig.isTipConfigEnabled() || AppConfig.isTipConfigEnabledForBranch()
				|| AppConfig.loadsTipJson()) {
			ps = PreferenceStore.getInstance(this.getActivity());
			localData = ps.getString("");
			if (TextUtils.isEmpty(localData)) {
				try {
					localJson = Functions.readStream(getActivity().getAssets().open("TIP_JSON.txt"));
					ps.setString("", localJson);
					this.parseIpConfig(localJson);
					parseAdsInfo(localJson);
					applyNoticeInfo(localJson);
					TradeManager.refreshSettings(getActivity());
				} catch (IOException e) {
					Functions.printException(e);
				}
			} else {
				parseAdsInfo(localData);
				applyNoticeInfo(localData);
				TradeManager.refreshSettings(getActivity());
			}

			requestConfig();
		}

		// On first run the last-version data is seeded from an asset whose name depends on the app
		// code; requestLastVersion then compares it against the server.
		if (AppConfig.checksLastVersion()) {
			ps = PreferenceStore.getInstance(this.getActivity());
			localJson = ps.getString("");
			if (TextUtils.isEmpty(localJson)) {
				try {
					if (AppConfig.getAppCode() == 8621) {
						localJson = Functions.readStream(getActivity().getAssets()
								.open(AppConfig.getAppCode() + "huarong.txt"));
					} else {
						localJson = Functions.readStream(getActivity().getAssets()
								.open(AppConfig.getAppCode() + ""));
					}
				} catch (Exception e) {
					Functions.printException(e);
				}

				ps.setString("", localJson);
			}

			requestLastVersion();
		}

		NetworkManager.getInstance().clearPending();

		// The phone-state permission prompt is shown only for app code 8657.
		if (8657 == AppConfig.getAppCode()) {
			requestPhonePermission();
		}
	}

	/**
	 * Shows the dialog only when READ_PHONE_STATE is not granted and the first-open flag is still
	 * set. The dialog's text says trading needs device information. The flag is cleared right
	 * after showing, so the dialog appears at most once even if the button is never tapped; the
	 * dialog cannot be cancelled.
	 */
	private void requestPhonePermission() {
		if (!PermissionRequester
				.check(DzhApplication.getInstance().getApplicationContext(),
						new String[]{"android.permission.READ_PHONE_STATE"}) && PreferenceStore
				.getInstance(getActivity()).getBoolean("IS_FIRST_OPEN_FOR_PERMISSION", true)) {
			BaseDialog baseDialog = new BaseDialog();
			baseDialog.setTitle("");
			baseDialog.setContentText("根据中国证监会的相关规定，进入交易需获取您的手机设备信息并留痕；否则，会影响您交易功能的正常使用。");
			baseDialog.setRightButton("", new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					PermissionRequester requester = new PermissionRequester(HomeFragment.this.getActivity(),
							new String[]{"android.permission.READ_PHONE_STATE"}, null);
					requester.request();
				}
			});
			baseDialog.setCancelable(false);
			baseDialog.showInActivity(getActivity());
			PreferenceStore.getInstance(getActivity()).setBoolean("IS_FIRST_OPEN_FOR_PERMISSION", false);
		}
	}

	/**
	 * Tag 2 marks the app's .json config check. handleResponse uses the tag to choose the stored
	 * copy and the JSON key to compare.
	 */
	private void requestConfig() {
		this.configRequest = new HttpRequest();
		String url = "" + AppConfig.getAppCode() + ".json";
		this.configRequest.setUrl(url);
		this.configRequest.setTag(2);
		this.registRequestListener(this.configRequest);
		this.sendRequest(this.configRequest);
	}

	/**
	 * Tag 1 marks the version check. It follows the same compare-then-download path as tag 2.
	 */
	private void requestVersion() {
		this.versionRequest = new HttpRequest();
		String url = "" + AppConfig.getAppCode() + "";
		this.versionRequest.setUrl(url);
		this.versionRequest.setTag(1);
		this.registRequestListener(this.versionRequest);
		this.sendRequest(this.versionRequest);
	}

	/**
	 * Tag 0 marks the last-version check. App 8621 uses its own endpoint.
	 */
	private void requestLastVersion() {
		this.lastVersionRequest = new HttpRequest();
		String url = "" + AppConfig.getAppCode() + "";
		if (AppConfig.getAppCode() == 8621) {
			url = "http://update.example:8411/api/getLastVersion/8621";
		}

		this.lastVersionRequest.setUrl(url);
		this.lastVersionRequest.setTag(0);
		this.registRequestListener(this.lastVersionRequest);
		this.sendRequest(this.lastVersionRequest);
	}

	/**
	 * Follow-up download after a version check finds a newer key. The tag is carried over so the
	 * dataRequest branch knows which stored copy to overwrite and whether to apply the config.
	 */
	private void requestByType(int type, String url) {
		this.dataRequest = new HttpRequest();
		this.dataRequest.setUrl(url);
		this.dataRequest.setTag(type);
		this.registRequestListener(this.dataRequest);
		this.sendRequest(this.dataRequest);
	}

	/**
	 * Despite its name, this fetches the home JSON config through requestNewsList. The response is
	 * handled by the homeRequest branch of handleResponse.
	 */
	private void requestTopNotice() {
		this.requestNewsList(AppConfig.getHomeJsonUrl());
	}

	/**
	 * Skips the request when no notice URL is configured.
	 */
	private void requestNotice() {
		if (!TextUtils.isEmpty(com.android.dazhihui.network.ServerUrls.NOTICE_JSON_URL)) {
			this.requestNoticeByUrl(com.android.dazhihui.network.ServerUrls.NOTICE_JSON_URL);
		}

	}

	/**
	 * Runs only when the JSON dispatch address is enabled. It expects an array whose first element
	 * has data.IPaddress entries of {flag_id, info}; each info is split on '&' and stored as a
	 * string array, for example "a&b" becomes ["a","b"]. One flag selects the address list and
	 * "ipName" the name list. The dispatch addresses are reloaded only if the array was non-empty.
	 */
	private void parseIpConfig(String localDat) {
		if (AppConfig.usesJsonDispatchAddress()) {
			try {
				JSONArray addressArray = (new JSONArray(localDat)).getJSONObject(0).getJSONObject("data")
						.getJSONArray("IPaddress");
				DatabaseManager db = DatabaseManager.getInstance();

				for (int i = 0; i < addressArray.length(); ++i) {
					JSONObject obj = addressArray.getJSONObject(i);
					String flag = obj.getString("flag_id");
					String info = obj.getString("info");
					if (flag.equals("")) {
						db.putStringArray("dispach_address_from_json", info.split("&"));
					} else if (flag.equals("ipName")) {
						db.putStringArray("dispach_name_from_json", info.split("&"));
					}
				}

				db.closeDatabase();
				if (addressArray.length() > 0) {
					AppConfig.reloadDispatchAddress();
				}
			} catch (JSONException e) {
				Functions.printException(e);
			}

		}
	}

	/**
	 * Despite its name, this passes the info field of the first entry of an array under data to
	 * PriceUnitManager. If the array is missing or empty, the price-unit mode is left unchanged;
	 * parse errors are only logged.
	 */
	private void applyNoticeInfo(String localDat) {
		try {
			JSONArray array = new JSONArray(localDat).getJSONObject(0).getJSONObject("data").optJSONArray("");
			if (array != null && array.length() > 0) {
				String info = array.getJSONObject(0).optString("info", "");
				PriceUnitManager.getInstance().setModeFromString(info);
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
	}

	/**
	 * Only for apps 8706 and 8636: adUrl is set from the first info entry and the native news list
	 * is requested, with newsType set to 1.
	 */
	private void parseAdsInfo(String localDat) {
		if (AppConfig.getAppCode() == 8706 || AppConfig.getAppCode() == 8636) {
			try {
				this.adUrl = (new JSONArray(localDat)).getJSONObject(0).getJSONObject("data")
						.getJSONArray("").getJSONObject(0).getString("info");
				this.newsType = 1;
				this.homeNewsView.requestNews(this.adUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Merges the user's saved grid (USER_SELF_DATE) with the server-defined items held in
	 * AppState. A server item replaces the saved item with the same funid, or is appended if none
	 * matches. Each item is then marked removable unless its trimmed funid+funname key is in
	 * AppState, and the merged list is saved back. The first branch runs only when more than one
	 * item is saved.
	 */
	private void loadSelfFunctions() {
		this.functionItems.clear();
		this.functionItems = (ArrayList) PreferenceStore.getInstance(this.getActivity())
				.getList("USER_SELF_DATE", FunctionItemInfo.class);
		if (this.functionItems != null && this.functionItems.size() > 1) {
			if (AppState.getInstance().getFunctionItems().size() > 0) {
				for (String key : AppState.getInstance().getFunctionItems().keySet()) {
					FunctionItemInfo customItem = (FunctionItemInfo) AppState.getInstance()
							.getFunctionItems().get(key);
					// Server items are marked fixed before they are merged, so the user cannot
					// remove them.
					customItem.setRemovable(false);
					boolean isExist = false;

					for (int i = 0; i < this.functionItems.size(); ++i) {
						if (this.functionItems.get(i).getFunid().equals(customItem.getFunid())) {
							this.functionItems.set(i, customItem);
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						this.functionItems.add(customItem);
					}
				}

				// Removable flags are recomputed from the same trimmed funid+funname key that
				// updateFunctions uses to fill AppState.
				for (int i = 0; i < this.functionItems.size(); ++i) {
					String funcId = this.functionItems.get(i).getFunid().trim() + this.functionItems
							.get(i).getFunname().trim();
					if (AppState.getInstance().getFunctionItems().containsKey(funcId)) {
						this.functionItems.get(i).setRemovable(false);
					} else {
						this.functionItems.get(i).setRemovable(true);
					}
				}

				PreferenceStore.getInstance(this.getActivity())
						.putList("USER_SELF_DATE", this.functionItems);
			}
		} else if (AppState.getInstance().getFunctionItems().size() > 0) {
			for (String key : AppState.getInstance().getFunctionItems().keySet()) {
				FunctionItemInfo customItem = (FunctionItemInfo) AppState.getInstance()
						.getFunctionItems().get(key);
				boolean isExist = false;

				for (int i = 0; i < this.functionItems.size(); ++i) {
					if (this.functionItems.get(i).getFunid().equals(customItem.getFunid())) {
						this.functionItems.set(i, customItem);
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					this.functionItems.add(customItem);
				}
			}

			for (int i = 0; i < this.functionItems.size(); ++i) {
				String funcId = this.functionItems.get(i).getFunid().trim() + this.functionItems
						.get(i).getFunname().trim();
				if (AppState.getInstance().getFunctionItems().containsKey(funcId)) {
					this.functionItems.get(i).setRemovable(false);
				} else {
					this.functionItems.get(i).setRemovable(true);
				}
			}

			PreferenceStore.getInstance(this.getActivity())
					.putList("USER_SELF_DATE", this.functionItems);
		}

		// For app 8626, the first item with funid 20014 is dropped only from the displayed list;
		// the save above has already run. The return stops after the first match.
		if (AppConfig.getAppCode() == 8626) {
			for (int i = 0; i < functionItems.size(); i++) {
				if (functionItems.get(i).getFunid().equals("20014")) {
					functionItems.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Registers the config list in AppState under funid+funname keys. When writeCache is set and
	 * the list is non-empty, it reconciles the stored user grid with it. It then rebuilds the grid
	 * and applies the theme 500 ms later.
	 */
	private void updateFunctions(List<FunctionItemInfo> list, boolean writeCache) {
		AppState.getInstance().clearFunctionItems();

		List<FunctionItemInfo> selfFunctions;
		for (FunctionItemInfo itemInfo : list) {
			AppState.getInstance().putFunctionItem(itemInfo.getFunid().trim() + itemInfo.getFunname().trim(), itemInfo);
		}

		if (writeCache && list.size() > 0) {
			selfFunctions = PreferenceStore.getInstance(this.getActivity()).getList("USER_SELF_DATE", FunctionItemInfo.class);

			// The loop stops at the first removable item, so this ends up true exactly when any
			// stored item is removable. If none is removable, the stored grid is simply replaced
			// by the server list.
			boolean hasRemovable = false;

			Iterator<FunctionItemInfo> functionItemsIter = selfFunctions.iterator();
			FunctionItemInfo removableFunctionItemInfo;
			while (functionItemsIter.hasNext()) {
				removableFunctionItemInfo = functionItemsIter.next();
				hasRemovable = removableFunctionItemInfo.isRemovable();
				if (hasRemovable) {
					break;
				}
			}

			if (!hasRemovable) {
				PreferenceStore.getInstance(this.getActivity()).putList("USER_SELF_DATE", list);
			} else {
				// Walks backwards so remove(i) does not shift indices not yet visited. Fixed items
				// the server no longer lists are dropped; removable items the user added are kept.
				for (int i = selfFunctions.size() - 1; i >= 0; --i) {
					FunctionItemInfo selfItem = selfFunctions.get(i);
					if (!selfItem.isRemovable()) {
						Iterator<FunctionItemInfo> listIter = list.iterator();

						boolean found = false;
						while (listIter.hasNext()) {
							FunctionItemInfo listItem = listIter.next();
							if (listItem.getFunid().equals(selfItem.getFunid())) {
								found = true;
								break;
							}
						}

						if (!found) {
							selfFunctions.remove(i);
						}
					}
				}

				// Server items not yet in the stored grid are appended as fixed items.
				for (FunctionItemInfo newItem : list) {
					boolean found = false;

					for (FunctionItemInfo selfItem : selfFunctions) {
						if (newItem.getFunid().equals(selfItem.getFunid())) {
							found = true;
							break;
						}
					}

					if (!found) {
						newItem.setRemovable(false);
						selfFunctions.add(newItem);
					}
				}

				//删除重复元素
				List<Integer> needDeleteIndexs = new ArrayList<>();
				// Marks index i when an earlier item has the same funid. Indices are collected in
				// descending order, so removing them in turn never shifts a pending index.
				// Example: funids [A,B,A,A] mark 3 then 2, leaving [A,B].
				for (int i = selfFunctions.size() - 1; i > 0; i--) {
					FunctionItemInfo item1 = selfFunctions.get(i);
					for (int j = i - 1; j >= 0; j--) {
						FunctionItemInfo item2 = selfFunctions.get(j);
						if (item1.getFunid().equals(item2.getFunid())) {
							needDeleteIndexs.add(i);
							break;
						}
					}
				}
				for (int j = 0; j < needDeleteIndexs.size(); j++) {
					Integer index = needDeleteIndexs.get(j);
					selfFunctions.remove(index.intValue());
				}

				PreferenceStore.getInstance(this.getActivity()).putList("USER_SELF_DATE",
						selfFunctions);
			}
		}

		this.loadSelfFunctions();
		this.functionsView.setData(this.functionItems);
		(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (AppConfig.getAppCode() == 8661) {
					HomeFragment.this.functionsView.setTheme(ThemeMode.WHITE);
				} else {
					HomeFragment.this.functionsView.setTheme(AppConfig.getInstance().getThemeMode());
				}
			}

		}).sendEmptyMessageDelayed(0, 500L);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * While hidden the marquee stops. When shown it flips only if it has more than one notice,
	 * since a single notice stays still. The page state reports 1 when hidden and 0 when shown.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		int count = this.noticeMarquee.getNotices().size();
		if (count > 0) {
			if (hidden) {
				this.noticeMarquee.stopFlipping();
			} else if (count > 1) {
				this.noticeMarquee.startFlipping();
			} else {
				this.noticeMarquee.stopFlipping();
			}
		}

		if (hidden) {
			DzhApplication.getInstance().reportPageState("", 1);
		} else {
			DzhApplication.getInstance().reportPageState("", 0);
		}

	}

	/**
	 * Removes the refresh listener so the layout no longer calls back into a detached fragment.
	 */
	@Override
	public void onDetach() {
		if (this.refreshLayout != null) {
			this.refreshLayout.setOnLoadListener(null);
		}

		super.onDetach();
	}

	/**
	 * Loads the home data at most once, because dataLoaded stays true afterwards. Banner auto-flip
	 * restarts on every resume. The message-center requests and page tracking run only while the
	 * fragment is not hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!this.dataLoaded && (AppConfig.getAppCode() != 8650 || this.pendingLoad)) {
			this.pendingLoad = false;
			this.loadHomeData();
		}

		startAdFlipping();
		if (!this.isHidden()) {
			if (AppConfig.supportsMessageCenter()) {
				if (AppConfig.supportsPushStatus()) {
					this.updateHeaderVisibility();
					requestPushStatus();
				}

				requestMsgList();
			}

			DzhApplication.getInstance().reportPageState("", 0);
			DzhApplication.getInstance().trackPageState(1000, 1);
		}

		// Registered for app-state callbacks here and unregistered in onStop.
		ActivityTracker.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAdFlipping();
		if (!this.isHidden()) {
			DzhApplication.getInstance().reportPageState("", 1);
			// Page state 2 is tracked only when the fragment was actually resumed.
			if (this.isResumed()) {
				DzhApplication.getInstance().trackPageState(1000, 2);
			}
		}

	}

	/**
	 * Stops the banner and tracks page state 2 before the fragment is hidden.
	 */
	@Override
	public void beforeHidden() {
		super.beforeHidden();
		stopAdFlipping();
		DzhApplication.getInstance().trackPageState(1000, 2);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityTracker.getInstance().unregister(this);
	}

	/**
	 * Runs when the fragment is shown and from refresh(). It restarts the banner, may reload data,
	 * refreshes the watchlist part of the news view and repeats the message-center requests.
	 */
	@Override
	public void show() {
		super.show();
		startAdFlipping();
		checkAndReload();
		this.homeNewsView.refreshSelfStockData();
		if (AppConfig.supportsMessageCenter()) {
			if (AppConfig.supportsPushStatus()) {
				this.updateHeaderVisibility();
				requestPushStatus();
			}

			this.requestMsgList();
		}

		DzhApplication.getInstance().trackPageState(1000, 1);
	}

	/**
	 * Reloads the home data when any news entry is null or empty. It then rebuilds the grid if the
	 * activity exists, which picks up edits made on the more-functions screen (onActivityResult
	 * with result 222).
	 */
	public void checkAndReload() {
		if (this.dataLoaded && this.jpNewsList != null) {
			for (int i = 0; i < this.jpNewsList.size(); ++i) {
				if (this.jpNewsList.get(i) == null) {
					this.loadHomeData();
					break;
				}

				if (this.jpNewsList.get(i).getDataList().size() <= 0) {
					this.loadHomeData();
					break;
				}
			}
		}

		if (this.activityCreated) {
			this.loadSelfFunctions();
			this.functionsView.setData(this.functionItems);
		}
	}

	/**
	 * A stored isRead of 1 counts as unread, so the header turns transparent when at least one
	 * message is unread.
	 */
	private void updateHeaderVisibility() {
		if (mainHeader != null) {
			mainHeader.setTransparent(!allMessagesRead());
		}
	}

	/**
	 * Builds a 3001 packet that wraps a 521 sub-packet. The sub-packet holds the first saved
	 * account (or empty), device id, user type, session id, two shorts 0 and 100, a byte 1, and
	 * the codes of the enabled push types.
	 */
	private void requestPushStatus() {
		AppState appState = AppState.getInstance();
		RequestPacket packet = new RequestPacket(3001);
		packet.writeByte(2);
		RequestPacket subPacket = new RequestPacket(521);
		String[][] accounts = TradeSettings.savedAccounts;
		subPacket.writeString(accounts != null && TradeSettings.savedAccounts.length > 0 ?
				TradeSettings.savedAccounts[0][2] : "");
		subPacket.writeString(TradeManager.getDeviceId());
		subPacket.writeByte(appState.getUserType());
		subPacket.writeString(appState.getSessionId());
		subPacket.writeShort(0);
		subPacket.writeShort(100);
		subPacket.writeByte(1);
		// Keys run 0..n-1 in the order codes are appended, so reading get(i) keeps that order.
		// Example: with only stock warnings and system news enabled, the array is [0, 14].
		SparseIntArray types = new SparseIntArray();
		if (AppConfig.getInstance().isStockWarnPush()) {
			types.append(types.size(), 0);
		}

		if (AppConfig.getInstance().isZiXuanStockWarnPush()) {
			types.append(types.size(), 1);
		}

		if (AppConfig.getInstance().isNewStockPush()) {
			types.append(types.size(), 10);
		}

		if (AppConfig.getInstance().isInvestmentSecretaryPush()) {
			types.append(types.size(), 11);
		}

		if (AppConfig.getInstance().isTradingAssistantPush()) {
			types.append(types.size(), 12);
		}

		if (AppConfig.getInstance().isNewTipsPush()) {
			types.append(types.size(), 13);
		}

		if (AppConfig.getInstance().isSystemNewsPush()) {
			types.append(types.size(), 14);
		}

		int size = types.size();
		int[] typeArray = new int[size];

		for (int i = 0; i < size; ++i) {
			typeArray[i] = types.get(i);
		}

		subPacket.writeIntArray(typeArray);
		packet.addSubPacket(subPacket, 1, UserManager.getInstance().getSessionToken());
		// Sent in before-login mode with this fragment as the listener; the reply is parsed in the
		// PacketResponse branch of handleResponse.
		RequestTask task = new RequestTask(packet, RequestTask.RequestMode.BEFRORE_LOGIN);
		task.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(task);
	}

	/**
	 * Sends the base params plus the current trade account (or empty values), device id and
	 * platform. The params are sorted and signed, and the signature goes in the "sign" header. The
	 * response is posted to uiHandler as message 2.
	 */
	private void requestMsgList() {
		Map<String, String> params = StrategyUtils.createBaseParams();
		if (com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount() != null) {
			params.put("userAcct", Functions
					.encodeUrl(com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccount()));
			params.put("userType", Functions
					.encodeUrl(com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccountType()));
		} else {
			params.put("userAcct", "");
			params.put("userType", "");
		}

		params.put("deviceId", Functions.encodeUrl(TradeManager.getDeviceId()));
		params.put("platform", "android");
		List<Map.Entry<String, String>> paramList = StrategyUtils.sortEntries(params);
		Map<String, String> header = new HashMap<>();
		String sign = StrategyUtils.signParams(paramList);
		header.put("sign", sign);
		HttpClient2.post("http://203.0.113.10:5111/v1/msg/list", paramList, header, new HttpResultCallback() {
			@Override
			public void onResult(String response) {
				Log.d("HomeFragment", response);
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = response;
				uiHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * popupList is replaced only when code is "0" and the result array is non-empty; otherwise the
	 * earlier list is kept. showNextPopup runs in every case, so an older list still in popupList
	 * is shown again.
	 */
	private void parsePopupList(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.optString("code", "");
				if (code.equals("0")) {
					JSONArray ja = json.optJSONArray("result");
					if (ja != null) {
						int size = ja.length();
						if (size > 0) {
							popupList = new ArrayList<>(size);

							for (int i = 0; i < size; ++i) {
								popupList.add(ja.getJSONObject(i));
							}
						}
					}
				} else {
					Log.e("HomeFragment", result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		showNextPopup();
	}

	/**
	 * Shows the last element. Example: for [a,b,c], c is shown, and closing it removes c and then
	 * shows b.
	 */
	private void showNextPopup() {
		if (popupList != null && popupList.size() > 0) {
			showPopupDialog(popupList.get(popupList.size() - 1));
		}
	}

	/**
	 * Builds a non-cancellable dialog, so only its own controls can close it. Each button entry is
	 * {text, type, linkType, linkValue, color}, and type defaults to 2 (outlined). A button click
	 * removes the item, runs its link and closes the dialog. The next popup follows only from the
	 * close icon or from handleLinkAction's default case.
	 */
	private void showPopupDialog(final JSONObject item) {
		String title = item.optString("title", "");
		String content = item.optString("context", "");
		String popupShowDismiss = item.optString("popupShowDismiss", "");
		final JSONObject leftBtnItem = item.optJSONObject("popupLeftBtn");
		final JSONObject rightBtnItem = item.optJSONObject("popupRightBtn");
		final Dialog dialog = new Dialog(this.getActivity(),
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(this.getActivity())
				.inflate(R.layout.home_dialog_layout, null);
		dialog.setContentView(dialogView);
		if (!TextUtils.isEmpty(title)) {
			TextView tvTitle = (TextView) dialogView.findViewById(R.id.title_tv);
			tvTitle.setText(title);
		}

		TextView tvContent = (TextView) dialogView.findViewById(R.id.content_tv);
		tvContent.setText(content);
		if (leftBtnItem != null || rightBtnItem != null) {
			LinearLayout btnLayout = (LinearLayout) dialogView.findViewById(R.id.btn_ll);
			btnLayout.setVisibility(View.VISIBLE);
		}

		if (leftBtnItem != null) {
			String text = leftBtnItem.optString("text");
			int type = leftBtnItem.optInt("type", 2);
			final int linkType = leftBtnItem.optInt("linkType");
			final String linkValue = leftBtnItem.optString("linkValue");
			String colorStr = leftBtnItem.optString("color");
			leftBtnItem.optString("extra");
			int color = this.parseColor(colorStr);
			Button btn = (Button) dialogView.findViewById(R.id.left_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setText(text);
			this.styleButton(btn, type, color);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeFragment.this.popupList.remove(item);
					HomeFragment.this.handleLinkAction(linkType, linkValue);
					dialog.cancel();
				}
			});
			// With only one button, the divider between the buttons is hidden.
			if (rightBtnItem == null) {
				View divider = dialogView.findViewById(R.id.view1);
				divider.setVisibility(View.GONE);
			}
		}

		if (rightBtnItem != null) {
			String text = rightBtnItem.optString("text");
			int type = rightBtnItem.optInt("type", 2);
			final int linkType = rightBtnItem.optInt("linkType");
			final String linkValue = rightBtnItem.optString("linkValue");
			String colorStr = rightBtnItem.optString("color");
			rightBtnItem.optString("extra");
			int color = this.parseColor(colorStr);
			Button btn = (Button) dialogView.findViewById(R.id.right_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setText(text);
			this.styleButton(btn, type, color);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HomeFragment.this.popupList.remove(item);
					HomeFragment.this.handleLinkAction(linkType, linkValue);
					dialog.cancel();
				}
			});
			if (leftBtnItem == null) {
				View divider = dialogView.findViewById(R.id.view1);
				divider.setVisibility(View.GONE);
			}
		}

		View closeView = dialogView.findViewById(R.id.close_iv);
		// popupShowDismiss decides whether the close icon is shown.
		if (popupShowDismiss.equals("")) {
			closeView.setVisibility(View.VISIBLE);
		} else {
			closeView.setVisibility(View.GONE);
		}

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeFragment.this.popupList.remove(item);
				dialog.cancel();
				HomeFragment.this.showNextPopup();
			}
		});
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Expects a leading character such as '#', which is stripped. Six hex digits give opaque RGB.
	 * Eight digits are read as RRGGBBAA, with alpha last, unlike Android's AARRGGBB. Example:
	 * "#FF000080" gives r=255, g=0, b=0, a=128. Any other length falls back to black.
	 */
	private int parseColor(String rgbStr) {
		// missing color falls back to black
		if (TextUtils.isEmpty(rgbStr)) {
			return Color.BLACK;
		}
		String colorStr = rgbStr.substring(1);
		int r, g, b, a;
		if (colorStr.length() == 6) {
			r = this.parseHexPart(colorStr, 0, 2);
			g = this.parseHexPart(colorStr, 2, 4);
			b = this.parseHexPart(colorStr, 4, 6);
			return Color.rgb(r, g, b);
		} else if (colorStr.length() == 8) {
			r = this.parseHexPart(colorStr, 0, 2);
			g = this.parseHexPart(colorStr, 2, 4);
			b = this.parseHexPart(colorStr, 4, 6);
			a = this.parseHexPart(colorStr, 6, 8);
			return Color.argb(a, r, g, b);
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * Parses the substring [start, end) as base 16; text that is not hex throws
	 * NumberFormatException.
	 */
	private int parseHexPart(String hex, int start, int end) {
		String part = hex.substring(start, end);
		return Integer.valueOf(part, 16);
	}

	/**
	 * Type 1 fills the button with the colour and uses white text. Type 2 is transparent with a
	 * 1-px stroke and text in the colour. Any other type gets an uncoloured shape. The corner
	 * radius is 10 px.
	 */
	private void styleButton(Button button, int type, int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadius(10.0F);
		if (type == 1) {
			shape.setColor(color);
			button.setTextColor(Color.WHITE);
		} else if (type == 2) {
			shape.setColor(this.getResources().getColor(R.color.transparent));
			shape.setStroke(1, color);
			button.setTextColor(color);
		}

		button.setBackground(shape);
	}

	/**
	 * Type 1 opens the link in the in-app browser, and types 2 and 3 open a message group parsed
	 * from linkValue. Any other type only advances the popup queue; this is the only button path
	 * that does.
	 */
	private void handleLinkAction(int type, String linkValue) {
		switch (type) {
			case 1:
				Intent i = new Intent(this.getActivity(), BrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", linkValue);
				i.putExtras(bundle);
				this.getActivity().startActivity(i);
				break;
			case 2:
			case 3:
				MessageUtils.openGroup(ActivityTracker.MessageContent.parse(linkValue));
				break;
			default:
				this.showNextPopup();
				break;
		}

	}

	/**
	 * Fills the banner from the cached news. For local-config apps with an empty cache, it loads
	 * the cache and calls itself again to use the result.
	 */
	private void loadAdvertData() {
		JpNewsVo jpNews = JpNewsCache.getInstance().getJpNews();
		if (jpNews != null) {
			this.adAdapter.updateAdvertList(jpNews.getDataList());
		} else if (jpNews == null && (AppConfig.getAppCode() == 8602 || AppConfig.getAppCode() == 8636
				|| AppConfig.getAppCode() == 8605 || AppConfig.getAppCode() == 8618 || AppConfig.getAppCode() == 8706
				|| AppConfig.usesLocalHomeConfig())) {
			JpNewsCache.getInstance().load(this.getActivity());
			this.loadAdvertData();
		}

	}

	/**
	 * Assigns homeRequest, so the response is routed to the home-config branch.
	 */
	private void requestNewsList(String url) {
		this.homeRequest = new HttpRequest();
		this.homeRequest.setUrl(url);
		this.registRequestListener(this.homeRequest);
		this.sendRequest(this.homeRequest);
	}

	private void requestNoticeByUrl(String url) {
		Functions.log("");
		this.noticeRequest = new HttpRequest();
		this.noticeRequest.setUrl(url);
		this.registRequestListener(this.noticeRequest);
		this.sendRequest(this.noticeRequest);
	}

	@Override
	public void refresh() {
		this.show();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 222) {
			this.checkAndReload();
		}
	}

	/**
	 * "More" opens the full function list with request code 1. Items in the first linktype branch
	 * are URL links. Other items are treated as native function ids: StockNavigator.openFunction
	 * is tried first, then openScreen.
	 */
	@Override
	public void onItemClick(FunctionItemInfo info) {
		if (info.isMore()) {
			this.startActivityForResult(new Intent(this.getActivity(), MoreFunctionFragment.class), 1);
		} else if (info.getLinktype().equals("")) {
			// Per-app special cases come before the generic URL handling and return early.
			if (info.getFunid().equals("30001") && AppConfig.getAppCode() == 8704) {
				ActivityLauncher.launch(new DelegateRequest(this.getActivity(), null, 5000));
				return;
			}

			if (info.getFunid().equals("22007") && AppConfig.getAppCode() == 8627) {
				Bundle bundle = new Bundle();
				bundle.putString("wisdomBaseUrl", wisdomBaseUrl);
				bundle.putString("wisdomBaseUrl2", wisdomBaseUrl2);
				ActivityLauncher.launch(new DelegateRequest(getActivity(), null, bundle, -1, 5013));
				return;
			}

			String linkUrl;
			// For app 8662, an installed app's launch intent is tried. Any exception falls back to
			// opening linkurl with a VIEW intent. The finally block counts statistics event 2018
			// on both paths.
			if (info.getFunid().equals("30001") && AppConfig.getAppCode() == 8662) {
				try {
					Intent launchIntent = this.getActivity().getPackageManager().getLaunchIntentForPackage(
							"com.thinkive.mobile.account_gk");
					this.startActivity(launchIntent);
				} catch (Exception e) {
					linkUrl = info.getLinkurl();
					Uri uri = Uri.parse(linkUrl);
					Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
					this.startActivity(viewIntent);
					return;
				} finally {
					Functions.statisticsCount("", 2018);
				}
				return;
			}

			linkUrl = info.getLinkurl();
			if (linkUrl.indexOf("//") == -1) {
				linkUrl = "http://" + linkUrl;
			}

			// Function 31001 gets the account-type and account tracking parameters appended.
			if (31001 == Functions.parseInt(info.getFunid())) {
				linkUrl = buildTrackingUrl(linkUrl);
			}

			if (info.getFunid().equals(
					this.getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_30004))
					&& AppConfig.getAppCode() == 8628) {
				// For app 8628 this item needs a trade login. The item is stored as
				// pendingFunction and login is opened, so the item can be resumed afterwards. When
				// logged in, the DZHSPECIAL=274 placeholder is replaced.
				if (!TradeManager.isLoggedIn()) {
					TradeManager.pendingFunction = info;
					Bundle bundle = new Bundle();
					bundle.putString("gotoFlag", "service_center_for_datong");
					BusinessRouter.getInstance().setBundle(bundle);
					TradeManager.openLogin(this.getActivity());
					return;
				}

				linkUrl = linkUrl.replace("DZHSPECIAL=274", TradeConstants.specialParam);
			}

			if (info.getFunid().equals("40021") && AppConfig.getAppCode() == 8642) {
				Bundle bundle = new Bundle();
				// Uses "&" when the URL already has a query string and "?" otherwise.
				linkUrl = linkUrl.contains("?") ? linkUrl + "&value=" + this.buildEncryptedParams()
						: linkUrl + "?value=" + this.buildEncryptedParams();
				bundle.putString("nexturl", linkUrl);
				bundle.putString("names", info.getFunname());
				bundle.putBoolean("addThemeStyleVs", false);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this.getActivity(), BrowserActivity.class);
				this.getActivity().startActivity(intent);
			} else {
				StockNavigator.openUrl(linkUrl, this.getActivity(), info.getFunname(), null);
			}
		} else {
			boolean ret = StockNavigator.openFunction(this.getActivity(),
					Integer.parseInt(info.getFunid()), info);
			if (!ret) {
				StockNavigator.openScreen(this.getActivity(), null,
						Integer.parseInt(info.getFunid()));
			}
		}

	}

	/**
	 * Reads the PEM public key from the top activity's assets, joining its lines without newlines.
	 * It builds a JSON object of account and device fields and removes backslashes, so escaped
	 * slashes such as \/ become /. The UTF-8 bytes are encrypted with CryptoUtil and hex-encoded.
	 * Any failure in encryption returns an empty string.
	 */
	private String buildEncryptedParams() {
		String publicKey = "";

		try {
			InputStream stream = ActivityTracker.getInstance().getTopActivity().getAssets()
					.open("public_2048KeyMark.pem");
			StringBuilder sb = new StringBuilder();
			BufferedReader keyReader = new BufferedReader(new InputStreamReader(stream));

			String line;
			while ((line = keyReader.readLine()) != null) {
				sb.append(line);
			}

			publicKey = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String account = TradeSettings.savedAccounts != null && TradeSettings.savedAccounts.length > 0
				? TradeSettings.savedAccounts[0][2] : "";

		String token = AppState.getInstance().getSessionId();
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("", account);
			jsonObj.put("UMPN", TradeManager.getUmpn());
			jsonObj.put("", "");
			jsonObj.put("", TradeManager.getOsInfo());
			jsonObj.put("MAC", TradeManager.getMacAddress());
			jsonObj.put("UUID", Functions.encodeUrl(TradeManager.getUuid()));
			jsonObj.put("IMSI", TradeManager.getImsi());
			jsonObj.put("IMEI", TradeManager.getImei());
			jsonObj.put("", "android");
			jsonObj.put("", "");
			jsonObj.put("ICCID", TradeManager.getIccid());
			jsonObj.put("", token);
			jsonObj.put("CHANNEL", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String valueParam1 = jsonObj.toString().replace("\\", "");
		String valueParam;

		try {
			valueParam = com.android.dazhihui.util.StringUtils.bytesToHex(CryptoUtil.encrypt(valueParam1.getBytes("UTF-8"), publicKey, true));
		} catch (Exception e) {
			e.printStackTrace();
			valueParam = "";
		}

		return valueParam;
	}

	/**
	 * Any message change marks the header transparent, whatever the state byte is.
	 */
	@Override
	public void onMessageChanged(byte state) {
		mainHeader.setTransparent(true);
	}

	/**
	 * Every response first sets refresh state 1. Packet replies are decoded first. HTTP replies
	 * are then matched by request identity; within the settings checks they are told apart by tag.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		if (this.refreshLayout != null) {
			this.refreshLayout.setRefreshState(1);
		}

		if (response instanceof PacketResponse) {
			PacketResponse.ResponseData responseData = ((PacketResponse) response).getResponseData();
			if (responseData != null && responseData.data != null
					&& responseData.type == 3001) {
				PacketReader reader = new PacketReader(responseData.data);
				int type;
				try {
					// If the type cannot be read, the reader is closed and the method returns
					// before the HTTP branches and clearPending.
					type = reader.readType();
				} catch (Exception e) {
					e.printStackTrace();
					reader.close();
					return;
				}
				// The reply holds the function id, two ints that are skipped, and a new session
				// token. For 521, a positive status int is followed by a string array of messages;
				// otherwise an error code and message follow.
				if (type == 2) {
					int funcId = reader.readInt();
					reader.readInt();
					reader.readInt();
					UserManager.getInstance().setSessionToken(reader.readBytes());
					if (funcId == 521) {
						if (reader.readInt() > 0) {
							this.saveSystemMessages(reader.readStringArray());
						} else {
							Functions.logDebug("HomeFragment", "521 error code:   " + reader.readString()
									+ "     message:    " + reader.readString());
						}
					}
				}
			}
		}

		if (request == this.homeRequest) {
			BinaryResponse binaryResponse = (BinaryResponse) response;
			if (binaryResponse == null) {
				return;
			}

			try {
				byte[] bytes = binaryResponse.getData();
				String str = new String(bytes, "UTF-8");
				// Anything before the first '[' is dropped before the JSON array is parsed. The
				// header's "vs" value becomes the only key in the config cache.
				str = str.substring(str.indexOf("["));
				JSONObject obj = new JSONArray(str).getJSONObject(0);
				JSONObject data = obj.getJSONObject("data");
				String key = obj.getJSONObject("header").getString("vs");
				// isSave is true here, so updateFunctions reconciles the stored user grid with the
				// new config.
				this.parseHomeConfig(data, true);
				this.defaultFunctionMap.clear();
				this.defaultFunctionMap.put(key, data.toString());
				CacheFileUtils.saveCache(this.getActivity(),
						"/defaultFunctionDate.txt", (LinkedHashMap) this.defaultFunctionMap);
			} catch (Exception e) {
				Functions.printException(e);
			}
		} else if (request == this.noticeRequest) {
			BinaryResponse binaryResponse = (BinaryResponse) response;
			if (binaryResponse == null) {
				return;
			}

			try {
				byte[] bytes = binaryResponse.getData();
				String str = new String(bytes, "UTF-8");
				Functions.log("" + str);
				str = str.substring(str.indexOf("["));
				this.parseNotices(new JSONArray(str).getJSONObject(0));
			} catch (Exception e) {
				Functions.printException(e);
			}
		} else if (request != this.configRequest && request != this.versionRequest
				&& request != this.lastVersionRequest) {
			if (request == this.dataRequest) {
				BinaryResponse binaryResponse = (BinaryResponse) response;
				if (binaryResponse == null) {
					return;
				}

				byte[] bytes = binaryResponse.getData();
				try {
					String str = new String(bytes, "UTF-8");
					// Tags 0 and 1 only store the new copy. Tag 2 also applies dispatch addresses,
					// ads, price unit and trade settings, and clears HAS_READ for app 8663.
					int tag = (Integer) request.getTag();
					if (tag == 0) {
						PreferenceStore.getInstance(this.getActivity()).setString("", str);
					} else if (tag == 1) {
						PreferenceStore.getInstance(this.getActivity()).setString("", str);
					} else if (tag == 2) {
						this.parseIpConfig(str);
						this.parseAdsInfo(str);
						PreferenceStore.getInstance(this.getActivity()).setString("", str);
						this.applyNoticeInfo(str);
						TradeManager.refreshSettings(this.getActivity());
						if (AppConfig.getAppCode() == 8663) {
							PreferenceStore.getInstance(this.getActivity()).setBoolean("HAS_READ", false);
						}
					}
				} catch (Exception e) {
					Functions.printException(e);
				}
			} else if (this.financialRequest == request) {
				BinaryResponse binaryResponse = (BinaryResponse) response;
				if (binaryResponse == null) {
					return;
				}

				byte[] bytes = binaryResponse.getData();
				try {
					String str = new String(bytes, "UTF-8");
					this.parseFinancialProducts(str);
					// The cache holds one entry keyed by todayDate and is overwritten on each
					// response.
					LinkedHashMap<String, String> cache = new LinkedHashMap<>();
					cache.put(this.todayDate, str);
					CacheFileUtils.saveCache(this.getActivity(), "/homeFinancialProducts.txt", cache);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			BinaryResponse binaryResponse = (BinaryResponse) response;
			if (binaryResponse == null) {
				return;
			}

			byte[] bytes = binaryResponse.getData();

			try {
				int tag = (Integer) request.getTag();
				String str = new String(bytes, "UTF-8");
				PreferenceStore ps = PreferenceStore.getInstance(this.getActivity());
				String localDat = "";
				if (tag == 0) {
					localDat = ps.getString("");
				} else if (tag == 1) {
					localDat = ps.getString("");
				} else if (tag == 2) {
					localDat = ps.getString("");
				}

				String localKey = new JSONArray(localDat).getJSONObject(0).getJSONObject("header").getString("");
				JSONObject netData = this.getDataByType(str, tag);
				String netKey = netData.getString("");
				String url = netData.getString("downloadUrl");
				if (!netKey.equals(localKey)) {
					this.requestByType(tag, url);
				}
			} catch (Exception e) {
				Functions.printException(e);
			}
		}

		// Reached after every handled response except the early returns above.
		NetworkManager.getInstance().clearPending();
	}

	/**
	 * Each string is a JSON message. messageId keeps only the low 24 bits (0x12345678 becomes
	 * 0x345678), and pushTime is converted from seconds to milliseconds. A message is inserted
	 * with isRead 1 (unread) only if its id is not already stored. The list is re-read for each
	 * message, so a repeated id later in the same batch is also skipped. A JSONException stops the
	 * rest of the batch.
	 */
	private void saveSystemMessages(String[] systemMessages) {
		try {
			DatabaseManager db = DatabaseManager.getInstance();

			for (String msg : systemMessages) {
				Functions.logDebug("HomeFragment", "521 str: " + msg);
				JSONObject json = new JSONObject(msg);
				ActivityTracker.MessageItem item = new ActivityTracker.MessageItem();
				item.messageId = (int) (json.optLong("") & 0xffffffL);
				item.messageType = json.optInt("");
				item.messageSonType = json.optInt("");
				item.res = json.optString("res");
				item.ct = json.optString("");
				item.pushTime = json.optLong("") * 1000L;
				item.des = json.optString("des");
				item.exp = json.optString("exp");
				item.title = json.optString("title", "");
				List<ActivityTracker.MessageItem> dbMsgs = db.getPushAllList();
				boolean isNew = true;

				for (int j = 0; j < dbMsgs.size(); ++j) {
					if (dbMsgs.get(j).messageId == item.messageId) {
						isNew = false;
						break;
					}
				}

				if (isNew) {
					item.isRead = 1;
					db.insertPushByType(item);
				}
			}

			db.closeDatabase();
			this.updateHeaderVisibility();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when the database has no messages.
	 */
	private boolean allMessagesRead() {
		List<ActivityTracker.MessageItem> messages = DatabaseManager.getInstance().getPushAllList();
		DatabaseManager.getInstance().closeDatabase();

		for (ActivityTracker.MessageItem item : messages) {
			if (item.isRead == 1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Chooses the sub-object of data for this app: type 0 uses the app code (8621 has its own
	 * key); type 1 uses the app code for 8635 and the app code plus ".json" otherwise; type 2 uses
	 * the app code plus ".json". Other types return null. Example: app 8647 with type 2 reads
	 * "8647.json".
	 */
	private JSONObject getDataByType(String localDat, int type) throws JSONException, IOException {
		JSONObject json = new JSONObject(localDat);
		JSONObject data = json.getJSONObject("data");
		if (type == 0) {
			return AppConfig.getAppCode() == 8621 ? data.getJSONObject("") : data
					.getJSONObject(AppConfig.getAppCode() + "");
		} else {
			return type == 1 ? (AppConfig.getAppCode() == 8635 ? data.getJSONObject(AppConfig.getAppCode() + "")
					: data.getJSONObject(AppConfig.getAppCode() + ".json"))
					: (type == 2 ? data.getJSONObject(AppConfig.getAppCode() + ".json") : null);
		}
	}

	@Override
	public void netException(Request request, Exception e) {
		if (this.refreshLayout != null) {
			this.refreshLayout.setRefreshState(2);
		}

		// The toast is shown only while the fragment is visible and a trade session is logged in.
		if (this.isVisible() && TradeManager.isLoggedIn()) {
			this.showShortToast(R.string.request_data_exception);
		}

	}

	@Override
	public void handleTimeout(Request request) {
		if (this.refreshLayout != null) {
			this.refreshLayout.setRefreshState(2);
		}

		if (this.isVisible() && TradeManager.isLoggedIn()) {
			this.showShortToast(R.string.request_data_timeout);
		}

		// A timed-out notice request is sent again.
		if (request == this.noticeRequest) {
			this.requestNotice();
		}

	}

	/**
	 * Parses the data array into notices with Gson. An empty result returns and leaves the marquee
	 * as it was. The marquee shows today's notices, or the first notice when none is dated today.
	 * It then flags notices ready and sends message 1 to place the bulletin bar.
	 */
	private void parseNotices(JSONObject json) {
		try {
			topNotices = new Gson().fromJson(json.getJSONArray("data").toString(),
					new TypeToken<List<DispatchBean.Notice>>() {
					}.getType());
			if (topNotices == null || topNotices.size() == 0) {
				return;
			}
			filterTodayNotices();
			List<String> titles = new ArrayList<>();
			if (todayNotices != null && todayNotices.size() != 0) {
				for (DispatchBean.Notice notice : todayNotices) {
					titles.add(notice.getTitle());
				}
			} else {
				todayNotices.add(topNotices.get(0));
				titles.add(topNotices.get(0).getTitle());
			}

			this.noticeMarquee.setNotices(titles);
			this.noticeMarquee.startFlipping();
			this.noticeMarquee.setOnItemClick(new VerticalMarqueeView.OnItemClickListener() {
				@Override
				public void onItemClick(int position, TextView view) {
					if (!TextUtils.isEmpty(HomeFragment.todayNotices.get(position).getUrl())) {
						Intent intent = new Intent(HomeFragment.this.getActivity(), BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", HomeFragment.todayNotices.get(position).getUrl());
						intent.putExtras(bundle);
						HomeFragment.this.startActivity(intent);
					}
				}
			});
			this.hasNoticeReady = true;
			this.uiHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			Functions.printException(e);
		}

	}

	/**
	 * Keeps notices whose otime, cut to its first ten characters (the yyyy-MM-dd part), equals
	 * today's date. A shorter otime is compared whole, and an empty otime is skipped.
	 */
	private void filterTodayNotices() {
		todayNotices = new ArrayList<>();
		if (topNotices != null && topNotices.size() > 0) {
			String currentDate = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());

			for (DispatchBean.Notice item : topNotices) {
				if (!TextUtils.isEmpty(item.getOtime())) {
					String noticeDate = item.getOtime();
					if (!TextUtils.isEmpty(item.getOtime()) && item.getOtime().length() >= 10) {
						noticeDate = item.getOtime().substring(0, 10);
					}

					if (currentDate.equals(noticeDate)) {
						todayNotices.add(item);
					}
				}
			}
		}

	}

	/**
	 * Each columnMap entry must have all of its string fields, since getString throws and aborts
	 * the whole parse. Items are kept only if supported and if funid, name and imgurl are
	 * non-empty. After updateFunctions, newsMap picks the news mode: type 1 is native, and type 2
	 * with a non-.json URL is a web page.
	 */
	private void parseHomeConfig(JSONObject data, boolean isSave) throws JSONException {
		JSONArray columnMap = data.getJSONArray("columnMap");
		List<FunctionItemInfo> list = new ArrayList<>();
		String acctFundUrl = "";

		for (int i = 0; i < columnMap.length(); ++i) {
			JSONObject column = columnMap.getJSONObject(i);
			String funid = column.getString("funid");
			String name = column.getString("funname");
			FunctionItemInfo item = new FunctionItemInfo();
			item.setCompversion(column.getString("compversion"));
			item.setSgamer(column.getString("sgamer"));
			item.setFunname(name);
			item.setLinkurl(column.getString("linkurl"));
			item.setImgurl(column.getString("imgurl"));
			item.setLinktype(column.getString("linktype"));
			item.setFunid(funid);
			if (Functions.isSupportedFunction(funid) && !TextUtils.isEmpty(funid)
					&& !TextUtils.isEmpty(name)
					&& !TextUtils.isEmpty(column.getString("imgurl"))) {
				list.add(item);
			}

			// For forced-white apps, the 22005 link becomes the financial products URL.
			if (forceWhiteTheme && "22005".equals(item.getFunid())) {
				acctFundUrl = item.getLinkurl();
			}

			if (AppConfig.getAppCode() == 8627 && "22007".equals(item.getFunid())) {
				wisdomBaseUrl = item.getLinkurl();
				wisdomBaseUrl2 = item.getSgamer();
			}

			// The 20019 link is stored in TradeManager for later use by the trade side.
			if ("20019".equals(item.getFunid())) {
				TradeManager.pendingServiceLink = item.getLinkurl();
			}
		}

		this.updateFunctions(list, isSave);
		JSONObject newsMap = data.getJSONObject("newsMap");
		this.newsType = newsMap.getInt("type");
		newsMap.getString("name");
		this.adUrl = newsMap.getString("url");
		if (this.newsType == 1) {
			this.homeNewsView.requestNews(this.adUrl);
		} else if (this.newsType == 2 && !this.adUrl.endsWith(".json")) {
			this.homeNewsView.removeAllViews();
			if (this.forceWhiteTheme) {
				this.addFinancialContainer();
				LinkedHashMap cache = (LinkedHashMap) CacheFileUtils.readCache(this.getActivity(),
						"/homeFinancialProducts.txt");
				if (cache != null) {
					for (Object key : cache.keySet()) {
						try {
							this.parseFinancialProducts((String) cache.get(key));
						} catch (Exception e) {
							Functions.printException(e);
						}
					}
				}

				this.requestFinancialProducts(acctFundUrl);
			}

			// The web view is created once and reused on later parses.
			if (this.webView == null) {
				this.webView = new MyWebView(this.getActivity());
				if (this.forceWhiteTheme) {
					this.webView.setVisibility(View.GONE);
					this.webView.setBackgroundColor(this.getResources().getColor(R.color.white));
					this.homeNewsView
							.setBackgroundColor(this.getResources().getColor(R.color.white));
				}

				this.webView.setWebViewLoadListener(new MyWebView.WebViewLoadListener() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// When loading reaches 100%, the view is detached and re-added at the end
						// of homeNewsView with wrap-content height. In forced-white mode this is
						// the first point at which the view is added.
						if (newProgress == 100) {
							HomeFragment.this.homeNewsView.removeView(HomeFragment.this.webView);
							HomeFragment.this.homeNewsView
									.addView(HomeFragment.this.webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.e("HomeFragment", "onPageFinished");
						if (HomeFragment.this.refreshLayout != null) {
							HomeFragment.this.refreshLayout.setRefreshState(1);
						}
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler,
							SslError error) {
						Log.e("HomeFragment", "onReceivedSslError");
						if (HomeFragment.this.refreshLayout != null) {
							HomeFragment.this.refreshLayout.setRefreshState(2);
						}

					}

					@Override
					public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
						super.onReceivedError(view, request, error);
						Log.e("HomeFragment", "onReceivedError");
						// On a load error an empty page is loaded so the view shows blank.
						view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String uri) {
						if (uri == null) {
							uri = "";
						}

						Intent intent = new Intent(HomeFragment.this.getActivity(),
								BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", uri);
						intent.putExtras(bundle);
						HomeFragment.this.startActivity(intent);
						return true;
					}
				});
			}

			this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
			if (this.forceWhiteTheme) {
				this.webView.setVisibility(View.VISIBLE);
				this.webView.setBackgroundColor(this.getResources().getColor(R.color.white));
				this.homeNewsView.setBackgroundColor(this.getResources().getColor(R.color.white));
				// The parameter is removed and then appended, so it appears exactly once:
				// "x?themeStyleVs=1" becomes "x" and then "x?themeStyleVs=1" again.
				this.adUrl = this.adUrl.replace("?themeStyleVs=1", "");
				this.adUrl = this.adUrl + "?themeStyleVs=1";
				this.webView.loadUrl(this.adUrl);
			} else {
				// Outside forced-white mode the view is added at once, and the theme parameter
				// follows the current look.
				this.homeNewsView.addView(this.webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				this.webView.setBackgroundColor(Color.TRANSPARENT);
				this.updateAdsUrlTheme();
				this.webView.loadUrl(this.adUrl);
			}
		}

		this.dataLoaded = true;
	}

	/**
	 * Clears the container and shows at most the first two results, passing a 1-based index and
	 * whether that result is the last one. Example: with three results, neither shown item is
	 * last, so only item 1 is followed by a divider.
	 */
	private void parseFinancialProducts(String jsonStr) {
		try {
			FinancialProducts products = new Gson().fromJson(jsonStr, FinancialProducts.class);
			if (this.productsLayout != null) {
				this.productsLayout.removeAllViews();
			}

			if (products.getResults() != null) {
				int i = 0;
				// at most two products are shown
				while (i < products.getResults().size() && i != 2) {
					FinancialProducts.ProductItem item = (FinancialProducts.ProductItem) products
							.getResults().get(i);
					i++;
					this.addProductItem(item, i, i == products.getResults().size());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addFinancialContainer() {
		View container = this.layoutInflater
				.inflate(R.layout.home_financial_product_guoyuan, null);
		this.productsLayout = (LinearLayout) container.findViewById(R.id.llContent);
		this.homeNewsView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Chooses one of three layouts. If both sub-type and fund type are "0", the current price is
	 * shown. If only the sub-type is "0", the annual profit is shown to two decimals. Otherwise
	 * incomeunit times 100 is shown, so 0.0425 becomes "4.25%". The minimum amount is truncated to
	 * a long. A 2-px vertical divider follows odd-numbered items that are not last.
	 */
	private void addProductItem(final FinancialProducts.ProductItem item, int curNumber,
			boolean isLast) {
		if (this.productsLayout == null) {
			return;
		}

		boolean isShortProduct = item.getProduct_sub_type().equals("0");
		boolean isRisk = item.getFund_type().equals("0");
		View view = this.layoutInflater.inflate(R.layout.home_financial_product_item_guoyuan, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(item.getProduct_name());
		String dealLine;
		String yslName;
		String rate;
		if (isShortProduct && !isRisk) {
			dealLine = item.getTags();
			yslName = "";
			TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
			tvRate.setText(item.getCurrent_price());
		} else if (isShortProduct) {
			dealLine = item.getTags();
			yslName = "";
			rate = ColorUtil.formatDecimal(NumberUtils.parseDouble(item.getAnnual_profit()), 2) + "%";
			TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
			tvRate.setText(rate);
		} else {
			dealLine = "" + item.getInvestment_horizon() + "";
			yslName = "";
			rate = ColorUtil.formatDecimal(NumberUtils.parseDouble(item.getIncomeunit()) * 100.0D, 2) + "%";
			TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
			tvRate.setText(rate);
		}

		TextView tvDealLine = (TextView) view.findViewById(R.id.tvDealLine);
		tvDealLine.setText(dealLine);
		// An empty deadline line is made invisible rather than gone, so the row keeps its height.
		if (dealLine.length() == 0) {
			tvDealLine = (TextView) view.findViewById(R.id.tvDealLine);
			tvDealLine.setVisibility(View.INVISIBLE);
		}

		TextView tvSylName = (TextView) view.findViewById(R.id.tv_syl_name);
		tvSylName.setText(yslName);
		long minAmount = (long) NumberUtils.parseDouble(item.getPer_buy_limit());
		TextView tvMinAmount = (TextView) view.findViewById(R.id.tvMinAmount);
		tvMinAmount.setText(Functions.formatAmount(minAmount) + "");
		if (isShortProduct) {
			view.findViewById(R.id.ll_qgsj).setVisibility(View.GONE);
			TextView tvRiskLevel = (TextView) view.findViewById(R.id.tv_risk_level);
			tvRiskLevel.setVisibility(View.VISIBLE);
			tvRiskLevel = (TextView) view.findViewById(R.id.tv_risk_level);
			String riskLevel = this.getRiskLevelName(item.getRisk_level());
			tvRiskLevel.setText(riskLevel);
		} else {
			view.findViewById(R.id.ll_qgsj).setVisibility(View.VISIBLE);
			TextView tvRiskLevel = (TextView) view.findViewById(R.id.tv_risk_level);
			tvRiskLevel.setVisibility(View.GONE);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			tvTime.setText("" + NumberUtils.formatDate(item.getSubscribe_start_time()));
		}

		// When logged in, the detail URL opens through delegate screen 5001. Otherwise the URL is
		// stored as pending and login is opened with a routing flag so it can continue afterwards.
		View.OnClickListener buyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TradeManager.isLoggedIn()) {
					Bundle bundle = new Bundle();
					bundle.putString("url", item.getH5_detail_url());
					DelegateRequest request = new DelegateRequest(HomeFragment.this.getActivity(), null, bundle, 0, 5001);
					Intent intent = ActivityLauncher.launch(request);
					HomeFragment.this.startActivity(intent);
				} else {
					TradeManager.pendingUrl = item.getH5_detail_url();
					Bundle bundle = new Bundle();
					bundle.putString("gotoFlag", "bussiness_mall_for_guoyuan");
					BusinessRouter.getInstance().setBundle(bundle);
					TradeManager.openLogin(ActivityTracker.getInstance().getTopActivity());
				}
			}
		};
		View btnBuy = view.findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(buyListener);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.weight = 1.0F;
		itemParams.setMargins(this.getResources().getDimensionPixelOffset(R.dimen.dip10), 0,
				this.getResources().getDimensionPixelOffset(R.dimen.dip10), 0);
		this.productsLayout.addView(view, itemParams);
		if (curNumber % 2 == 1 && !isLast) {
			View divider = new View(this.getActivity());
			divider.setBackgroundColor(this.getResources().getColor(R.color.divider_black));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, this.getResources().getDimensionPixelOffset(R.dimen.dip10), 0,
					this.getResources().getDimensionPixelOffset(R.dimen.dip10));
			this.productsLayout.addView(divider, params);
		}

	}

	/**
	 * Maps risk codes "0" to "4" to display labels, and handles null without throwing.
	 */
	private String getRiskLevelName(String type) {
		if (type == null) {
			return "";
		} else if (type.equals("0")) {
			return "";
		} else if (type.equals("1")) {
			return "";
		} else if (type.equals("2")) {
			return "";
		} else if (type.equals("3")) {
			return "";
		} else {
			return type.equals("4") ? "" : "";
		}
	}

	private void requestFinancialProducts(String url) {
		this.financialRequest = new HttpRequest();
		this.financialRequest.setUrl(url);
		this.registRequestListener(this.financialRequest);
		this.sendRequest(this.financialRequest);
	}

	/**
	 * With no network the refresh fails at once (state 2). Apps 8706 and 8636 re-request the
	 * native news and end the refresh. Apps 8602, 8605 and 8618 only end the refresh. All others
	 * reload the banner, home config and notices, and handleResponse sets the final state.
	 */
	@Override
	public void onPullRefresh(int mode) {
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			if (this.refreshLayout != null) {
				this.refreshLayout.setRefreshState(2);
			}

		} else if (AppConfig.getAppCode() != 8706 && AppConfig.getAppCode() != 8636) {
			if (AppConfig.getAppCode() != 8602
					&& AppConfig.getAppCode() != 8636
					&& AppConfig.getAppCode() != 8605
					&& AppConfig.getAppCode() != 8618) {
				this.loadAdvertData();
				this.registerAdvertCallback();
				this.requestTopNotice();
				this.requestNotice();
			} else if (this.refreshLayout != null) {
				this.refreshLayout.setRefreshState(0);
			}
		} else {
			if (this.adUrl != null) {
				this.homeNewsView.requestNews(this.adUrl);
			}

			if (this.refreshLayout != null) {
				this.refreshLayout.setRefreshState(0);
			}
		}

	}

	/**
	 * The black theme drops the themeStyleVs parameter. Any other theme ends up with exactly one
	 * copy of it appended.
	 */
	private void updateAdsUrlTheme() {
		if (this.mLookFace == ThemeMode.BLACK) {
			this.adUrl = this.adUrl.replace("?themeStyleVs=1", "");
		} else {
			this.adUrl = this.adUrl.replace("?themeStyleVs=1", "");
			this.adUrl = this.adUrl + "?themeStyleVs=1";
		}

	}

	/**
	 * Registers a callback so the banner is rebuilt when the news cache delivers new data.
	 */
	private void registerAdvertCallback() {
		JpNewsCache.getInstance().addCallback(new NextHandle(this) {
			@Override
			public void invokeNextHandle(Object param) {
				HomeFragment.this.loadAdvertData();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		JpNewsCache.getInstance().release();
	}

	/**
	 * Does nothing until the adapter is set. The flip interval is 5000 ms for app 8662 and 4000 ms
	 * otherwise.
	 */
	private void startAdFlipping() {
		if (this.adFlow != null && this.adFlow.getAdapter() != null) {
			if (AppConfig.getAppCode() == 8662) {
				this.adFlow.startAutoFlow(5000);
			} else {
				this.adFlow.startAutoFlow(4000);
			}

		}
	}

	public void stopAdFlipping() {
		if (this.adFlow != null) {
			this.adFlow.stopFlipping();
		}

	}

	/**
	 * Appends an account type and an account, each Base64-encoded and then URL-encoded. With a
	 * trade login the type is "3" and the current account is used; otherwise the type is "1" with
	 * the first saved account, if there is one. An empty linkUrl gives an empty result.
	 */
	public static String buildTrackingUrl(String linkUrl) {
		String type = "1";
		String tradeAccount = "";
		if (TradeManager.isLoggedIn()) {
			type = "3";
			tradeAccount = com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccount();
		} else if (TradeSettings.savedAccounts != null && TradeSettings.savedAccounts.length > 0
				&& !TextUtils.isEmpty(TradeSettings.savedAccounts[0][2])) {
			tradeAccount = TradeSettings.savedAccounts[0][2];
		}

		return TextUtils.isEmpty(linkUrl) ?
				"" : linkUrl + "" + encodeUrlParam(type) + "" + encodeUrlParam(tradeAccount);
	}

	/**
	 * Base64 (NO_WRAP) of the platform-default bytes, then URL-encoded. Null gives an empty
	 * string, and if URL encoding throws, the unencoded Base64 text is returned.
	 */
	public static String encodeUrlParam(String param) {
		String value = "";
		if (param != null) {
			value = android.util.Base64.encodeToString(param.getBytes(), android.util.Base64.NO_WRAP);

			try {
				value = URLEncoder.encode(value, "");
			} catch (UnsupportedEncodingException e) {
				Functions.printException(e);
			}
		}

		return value;
	}

	/**
	 * Forced-white apps always use white. The theme is pushed to the subviews and the web page.
	 * Each theme sets the status bar, header, background and bulletin resources; the header is
	 * left transparent when the view is at the top. Finally, the grid padding is recomputed from
	 * banner visibility.
	 */
	@Override
	public void changeLookFace(ThemeMode lookFace) {
		super.changeLookFace(lookFace);
		if (this.getActivity() != null && lookFace != null) {
			if (forceWhiteTheme) {
				lookFace = ThemeMode.WHITE;
			}

			this.functionsView.setTheme(lookFace);
			this.refreshLayout.setTheme(lookFace);
			this.homeNewsView.setTheme(lookFace);
			this.setTheme(lookFace);
			this.noticeMarquee.startFlipping();
			switch (lookFace) {
				case BLACK:
					mLookFace = ThemeMode.BLACK;
					StatusBarUtil.setStatusBarColor(getActivity(), -13750218);
					if (scrollView.getScrollY() == 0) {
						mainHeader.setBackground(getResources().getDrawable(R.color.transparent));
					} else {
						if (mainHeader.getBackground() != blackHeadBg) {
							mainHeader.setBackground(blackHeadBg);
						}
					}

					refreshLayout.setBackgroundColor(-15195603);
					bulletinIcon.setImageResource(R.drawable.bulletinimg);
					fixModuleLayout.setBackgroundColor(-14275272);
					khztLine.setBackgroundColor(-15523028);
					rootView.setBackgroundColor(getResources().getColor(R.color.color_1a1f24));
					bulletinBar.setBackgroundResource(R.drawable.shape_rectangle_corner_translucent_black2);
					bulletinShadow.setImageResource(R.drawable.bulletinshadowblack);
					break;
				case WHITE:
					mLookFace = ThemeMode.WHITE;
					StatusBarUtil.setStatusBarColor(getActivity(), -14793036);
					if (scrollView.getScrollY() == 0) {
						mainHeader.setBackground(getResources().getDrawable(R.color.transparent));
					} else {
						if (mainHeader.getBackground() != whiteHeadBg) {
							mainHeader.setBackground(whiteHeadBg);
						}
					}

					rootView.setBackgroundColor(getResources().getColor(R.color.layout_click_color));
					refreshLayout.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
					bulletinIcon.setImageResource(R.drawable.bulletinimg);
					fixModuleLayout.setBackgroundColor(getResources().getColor(R.color.white));
					khztLine.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
					bulletinBar.setBackgroundResource(R.drawable.shape_rectangle_corner_translucent2);
					bulletinShadow.setImageResource(R.drawable.bulletinshadow);
					break;
				default:
					break;
			}
		}

		if (this.adLayout == null) {
			return;
		}

		if (this.adLayout.getVisibility() == View.VISIBLE) {
			this.functionsView.setPadding(0,
					this.bulletinBar.getHeight() / 2 + Functions.dip2px(this.getActivity(), 10.0F), 0,
					AppConfig.getAppCode() == 8635 ? 0 : 20);
		} else {
			// Without a banner the grid gets a fixed 70-px top padding.
			this.functionsView.setPadding(0, 70, 0, 0);
		}

	}

	/**
	 * Reloads the page with the theme parameter, but only for web-page news (type 2) with an
	 * existing view and URL, and never in forced-white mode.
	 */
	private void setTheme(ThemeMode theme) {
		if (!forceWhiteTheme) {
			if (this.newsType == 2 && this.webView != null && !TextUtils.isEmpty(this.adUrl)) {
				if (theme == ThemeMode.BLACK) {
					this.adUrl = this.adUrl.replace("?themeStyleVs=1", "");
				} else {
					this.adUrl = this.adUrl.replace("?themeStyleVs=1", "");
					this.adUrl = this.adUrl + "?themeStyleVs=1";
				}

				this.webView.loadUrl(this.adUrl);
			}
		}
	}

	@Override
	public void onMessageRead(byte state) {
	}

	/**
	 * Feeds the banner ViewFlow from the fragment's adItems, and on updates also controls banner
	 * visibility and the spacing around it.
	 */
	private class AdvertAdapter extends BaseAdapter {
		private Context context;
		private ImageLoader bitmapLoader;
		private LayoutInflater inflater;

		public AdvertAdapter(Context context) {
			this.bitmapLoader = ImageLoader.getInstance(HomeFragment.this.getContext().getApplicationContext());
			this.inflater = null;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps only entries that have an image URL. If any remain, the banner is shown and
		 * adItems replaced. If none remain, the banner is hidden, adItems is left unchanged and
		 * the bulletin gets fixed margins. The method then refreshes padding and the indicator,
		 * restarts flipping, and sends message 1 if notices are already loaded.
		 */
		public void updateAdvertList(List<NewsVo> advertDatas) {
			List<AdvertItem> items = new ArrayList<>();

			for (NewsVo vo : advertDatas) {
				if (!TextUtils.isEmpty(vo.getImgUrl())) {
					items.add(new HomeFragment.AdvertItem(vo.getImgUrl(), vo.getTitle(), vo.getUrl(),
							vo.getOrigins()));

				}
			}

			if (items.size() > 0) {
				HomeFragment.this.adLayout.setVisibility(View.VISIBLE);
				HomeFragment.this.adItems = items;
				NumberUtils.setMargins(HomeFragment.this.functionsView, 0, 0, 0, 0);
			} else {
				HomeFragment.this.adLayout.setVisibility(View.GONE);
				NumberUtils.setMargins(HomeFragment.this.bulletinLayout, 35, 130, 35, 0);
			}

			if (HomeFragment.this.adLayout.getVisibility() == View.VISIBLE) {
				HomeFragment.this.functionsView.setPadding(0, HomeFragment.this.bulletinBar
						.getHeight() / 2 + Functions.dip2px(HomeFragment.this.getActivity(), 10.0F), 0,
						AppConfig.getAppCode() == 8635 ? 0 : 20);
			} else {
				HomeFragment.this.functionsView.setPadding(0, 70, 0, 0);
			}

			this.notifyDataSetChanged();
			HomeFragment.this.flowIndicator.requestLayout();
			HomeFragment.this.startAdFlipping();
			if (HomeFragment.topNotices != null && HomeFragment.topNotices
					.size() != 0) {
				HomeFragment.this.hasNoticeReady = true;
				HomeFragment.this.uiHandler.sendEmptyMessage(1);
			}

		}

		@Override
		public int getCount() {
			return HomeFragment.this.adItems == null ? 0 : HomeFragment.this.adItems.size();
		}

		@Override
		public Object getItem(int position) {
			return HomeFragment.this.adItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern, and the image view is tagged with its URL. An origin of
		 * "-1" means imgUrl is a drawable resource name, decoded synchronously. Otherwise the
		 * image loads asynchronously and is set only if the recycled view still shows that URL.
		 * Each decoded image recomputes noticeHeight from the screen width and aspect ratio,
		 * resizes adFlow and sends message 1.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HomeFragment.AdvertAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = this.new ViewHolder();
				convertView = this.inflater.inflate(R.layout.dzh_home_adv_item, null);
				holder.setImageView((ImageView) convertView.findViewById(R.id.iv_adv));
				convertView.setTag(holder);
			} else {
				holder = (HomeFragment.AdvertAdapter.ViewHolder) convertView.getTag();
			}

			if (HomeFragment.this.adItems != null && HomeFragment.this.adItems.size() > 0) {
				holder.getImageView().setTag(HomeFragment.this.adItems.get(position).imgUrl);
				int id;
				Bitmap bitmap;
				if ("-1".equals(HomeFragment.this.adItems.get(position).origin)) {
					id = HomeFragment.this.getResources()
							.getIdentifier(HomeFragment.this.adItems.get(position).imgUrl,
									"drawable",
									HomeFragment.this.getActivity().getPackageName());
					if (id != 0) {
						bitmap = BitmapFactory.decodeResource(HomeFragment.this.getResources(), id);
						if (bitmap != null) {
							int imgHeight = bitmap.getHeight();
							int imgWidth = bitmap.getWidth();
							Functions.log("imgHeight = " + imgHeight + ",imgWidth = " + imgWidth);
							int showHeight = AppConfig.getInstance().getScreenWidth()
									* imgHeight / imgWidth;
							HomeFragment.this.noticeHeight = showHeight;
							HomeFragment.this.uiHandler.sendEmptyMessage(1);
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
									showHeight);
							HomeFragment.this.adFlow.setLayoutParams(lp);
							holder.getImageView().setImageBitmap(bitmap);
						}
					}
				} else {
					this.bitmapLoader
							.load(HomeFragment.this.adItems.get(position).imgUrl,
									new ImageLoader.LoadCallback() {
										@Override
										public void loadOver(String url, byte[] data) {
											Bitmap bitmap = AdvertAdapter.this.decodeBitmap(data);
											if (bitmap != null) {
												int imgHeight = bitmap.getHeight();
												int imgWidth = bitmap.getWidth();
												Functions.log("imgHeight = " + imgHeight + ",imgWidth = " + imgWidth);
												int showHeight = AppConfig.getInstance().getScreenWidth()
														* imgHeight / imgWidth;
												HomeFragment.this.noticeHeight = showHeight;
												HomeFragment.this.uiHandler.sendEmptyMessage(1);
												RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
														-1, showHeight);
												HomeFragment.this.adFlow.setLayoutParams(lp);
												if (url
														.equals(holder.getImageView().getTag())) {
													holder.getImageView().setImageBitmap(bitmap);
												}

											}
										}
									});
				}
			}

			return convertView;
		}

		/**
		 * Returns null for null input; BitmapFactory also returns null for bytes it cannot decode.
		 */
		private Bitmap decodeBitmap(byte[] bytes) {
			if (bytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				return BitmapFactory.decodeStream(bais);
			} else {
				return null;
			}
		}

		class ViewHolder {
			private ImageView imageView;

			public ImageView getImageView() {
				return this.imageView;
			}

			public void setImageView(ImageView imageView) {
				this.imageView = imageView;
			}
		}
	}

	/**
	 * One banner entry. An origin of "-1" marks imgUrl as a local drawable name instead of a
	 * remote URL.
	 */
	private class AdvertItem {
		public String imgUrl;
		public String title;
		public String linkUrl;
		public String origin;

		public AdvertItem(String url, String title, String linkUrl, String origin) {
			this.imgUrl = url;
			this.title = title;
			this.linkUrl = linkUrl;
			this.origin = origin;
		}
	}
}

/*
 * Runs a stock search screen in which a custom on-screen keyboard or voice dictation fills the
 * search box. A 300 ms debounced message to SearchHandler then calls processSearch, which either
 * reloads the browsed or self-selected list (command 2955) or sends a keyword search (command
 * 2943) through NetworkManager. Replies come back through handleResponse: packet replies go to
 * handlePacket and the JSON reply goes to parseSearchJson. Both fill the shared searchResult and
 * post a message so SearchHandler binds or refreshes SearchResultAdapter on its looper. The ready
 * flag blocks row and add-button clicks from the start of parsing until that message is handled,
 * and a first result that exactly matches the typed text can open its screen directly and close
 * the activity.
 */
package com.android.dazhihui.ui.screen.stock;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SearchStockVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.ui.widget.LabelMenu;
import com.android.dazhihui.ui.widget.StockKeyboard;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.ui.widget.adv.AdvertView;
import com.android.dazhihui.util.DrawableUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StockNavigator;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.sunflower.FlowerCollector;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that registers itself as the response listener of every request it sends, and as the
 * click listener for the clear button and the keyboard tab buttons.
 */
public class SearchStockScreenNewFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated in onCreateView; findViews and changeLookFace do nothing to the views while this is
	 * null.
	 */
	private View rootView;// 根视图

	//搜索类型：0为自选股,1为预警
	private int  searchType;
	//跳转类型
	private int  type;
	/** 输入框右边的关闭按钮 */
	private ImageView cancelButton;
	/**
	 * Shows searchResult.docs through the adapter; row clicks index searchResult.docs directly, so
	 * the adapter and searchResult must share the same list.
	 */
	private ListView listView;
	
	/** 最后点击添加或删除的搜索结果项 */
	private int selectedPosition = -1;

	/**
	 * Created in setupListeners on the current thread's looper; parsing and scroll threads post
	 * here. Messages 1 and 572671044 bind the adapter, 4369 counts a loaded page, 286335522 runs
	 * processSearch, and every message sets ready.
	 */
	private SearchHandler handler;

	/**
	 * Created on the first binding message; after that updateData only points it at
	 * searchResult.docs again.
	 */
	private SearchResultAdapter adapter;
	/**
	 * Written into every 2955 request and never changed in this class, so it stays 0.
	 */
	private int requestIndex = 0;
	private String logTag = "SEARCH";

	/**
	 * Replaces the system soft keyboard, which disableSoftInput suppresses;
	 * show(keyboard.currentMode) reopens the last tab the user picked.
	 */
	private StockKeyboard keyboard;

	private boolean suppressSearch = false;
	private String lastKeyword = "";
	/**
	 * Latest text from onTextChanged; processSearch decides between search and list on its length,
	 * and the auto-open checks compare items with its trimmed value.
	 */
	private CharSequence keyword = "";

	private EditText editText;

	/**
	 * Cleared by handlePacket before parsing and set again at the end of every SearchHandler
	 * message, so clicks on half-filled results are ignored.
	 */
	private boolean ready;
	/**
	 * Set from the label menu (tab 0 means self stocks); when the keyword is emptied,
	 * processSearch reloads whichever list this names.
	 */
	private boolean showSelfStock = false;
	/**
	 * Only the WHITE theme in the adapter tints the add, delete and source icons with this colour.
	 */
	private int themeColor;		//图标着色
	
	//自选股
	private SelfSelectedStockManager selfStockManager;
	
	/**
	 * This view and inputViewGroup below only get their backgrounds switched in changeLookFace.
	 */
	private View searchInputView;
	private View inputViewGroup;
	
	private View labelGroup;
	/**
	 * Shown when searchType is 0, while labelMenu is shown otherwise; processSearch hides both
	 * while a keyword is present.
	 */
	private TextView recentStockLabel;
	private TextView searchResultLabel;
	/**
	 * Tab 0 loads self-selected stocks and any other tab loads browsed stocks, through the
	 * listener set in setupListeners.
	 */
	private LabelMenu labelMenu;
	
	/**
	 * These three tabs are highlighted by selectKeyboardTab, and clicking one calls keyboard.show
	 * with 0, 1 or 2; keyboardChinese also anchors the one-time tip popup.
	 */
	private TextView keyboardChinese;
	private TextView keyboardLetter;
	private TextView keyboardNumeral;
	private ImageView keyboardClose;
	/**
	 * Hidden when the keyboard reports mode -1 and made invisible when its bottom comes within 400
	 * px of the screen height.
	 */
	private View keyboardTitle;
	// 讯飞语音 - 开始
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	/**
	 * A single toast reused by showTip, so a new message replaces the old text instead of queuing
	 * another toast.
	 */
	private Toast mToast;
	// 引擎类型
	private String mEngineType = "cloud";
	/**
	 * Pressing it asks for the audio permission, and voice input starts once that is granted.
	 */
	private TextView keyboardSpeech;
	/**
	 * Damped screen density used to size the speech icon: 1 + (density - 1) / 3, so density 2
	 * gives about 1.33 and density 3 about 1.67.
	 */
	private float scale;
	// 讯飞语音 - 结束

	private int screenHeight;
	// Whether music playback is currently muted for dictation
	private boolean musicMuted = false;


	/**
	 * Inflates the layout without a parent and wires everything through init before handing the
	 * root view back.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_stock_screen_new_fragment, null);
		init();
		return rootView;
	}

	/**
	 * Set-up order matters: extras must be read before findViews, because searchType picks which
	 * label is visible, and findViews must run before setupListeners, which uses the views it
	 * finds.
	 */
	public void init() {
		// Registered here and unregistered in onDestroy; it refreshes a row after an add or delete
		// made from the list.
		getActivity().registerReceiver(receiver,
				new IntentFilter(SelfSelectedStockManager.ACTION_SELF_STOCK_ADD_OR_DEL));
		// Local self stocks are loaded only when the in-memory vector is empty, so the add/delete
		// marks can be computed.
		if (SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
			SelfSelectedStockManager.getInstance().loadDataFromLocal();
		}
		// Without extras, searchType and type keep their default 0, which means self-stock search
		// with direct opening of an exact match.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {// 取出参数，设置搜索类型
			searchType = bundle.getInt("searchType");
			type = bundle.getInt("type");
		}
		themeColor = getResources().getColor(R.color.theme_white_self_stock_label_name);
		selfStockManager = AppConfig.getInstance().getSelfStockManager();
		scale = getResources().getDisplayMetrics().density;
		// For example, density 3 gives 1 + 2/3, about 1.67 instead of 3.
		scale = 1 + (scale - 1) / 3;	// 按比例减小按钮的尺寸
		findViews();
		setupListeners();
		// This Handler uses the looper of the calling thread; 500 ms after set-up it opens the
		// keyboard in its current mode.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				keyboard.show(keyboard.currentMode);
			}
		}, 500);
		// The theme is applied only now, because changeLookFace needs the views found above.
		changeLookFace(mLookFace);
	}

	/**
	 * Looks up every view, sets up the advert and speech icon, and creates StockKeyboard with its
	 * mode and search callbacks.
	 */
	protected void findViews() {
		if (rootView == null) {
			return;
		}
		labelGroup = rootView.findViewById(R.id.label_group);
		labelMenu = (LabelMenu)rootView.findViewById(R.id.label_menu_view);
		searchResultLabel = (TextView)rootView.findViewById(R.id.label_search_result);
        // 广告
        AdvertView adv = (AdvertView) rootView.findViewById(R.id.myAdvView);
        // The advert is only handed to the host when the host is an AdvertBaseActivity; otherwise
        // it is left as configured here.
        adv.setColorResources(R.color.theme_advert_yellow,R.color.theme_advert_yellow,0);
        adv.setAdvCode(104);
        if (getActivity() != null && getActivity() instanceof AdvertBaseActivity) {
        	 ((AdvertBaseActivity) getActivity()).addAdvertView(adv);
        } 
		editText = (EditText) (rootView.findViewById(R.id.edit));
		searchInputView = rootView.findViewById(R.id.searchstock_input);
		inputViewGroup = rootView.findViewById(R.id.input_viewgroup);
		recentStockLabel = (TextView)rootView.findViewById(R.id.label_recent_stock);
		// searchType 0 shows the recent-stock label; any other type shows the self/browse tab menu
		// instead.
		if(searchType != 0){
			recentStockLabel.setVisibility(View.GONE);
			labelMenu.setVisibility(View.VISIBLE);
		}else{
			recentStockLabel.setVisibility(View.VISIBLE);
			labelMenu.setVisibility(View.GONE);
		}
		keyboardTitle = rootView.findViewById(R.id.keyboard_title);
		keyboardNumeral = (TextView)rootView.findViewById(R.id.keyboard_numeral);
		keyboardLetter = (TextView)rootView.findViewById(R.id.keyboard_letter);
		keyboardChinese = (TextView)rootView.findViewById(R.id.keyboard_chinese);
		keyboardClose = (ImageView)rootView.findViewById(R.id.keyboard_close);
		keyboardSpeech = (TextView)rootView.findViewById(R.id.keyboard_speech);
		
		Drawable speech_drawable = getResources().getDrawable(R.drawable.speech_img);
		// Bounds run from x 5 to 20*scale and from y 0 to 32*scale; with scale 1.33 that is (5, 0,
		// 26, 42), an icon 21 px wide.
		speech_drawable.setBounds(5, 0,
				(int) (4 * 5 * scale), (int) (8 * 4 * scale));
		keyboardSpeech.setCompoundDrawables(speech_drawable, null, null, null);
		
		// The system IME is suppressed before StockKeyboard attaches to editText, so only the
		// custom keyboard appears.
		disableSoftInput();
		keyboard = new StockKeyboard(getActivity(), getActivity(),
				editText, rootView);

		// A tab of -1 hides the tab title row; tabs 0 to 2 highlight the matching button and may
		// schedule the one-time tip.
		keyboard.setOnKeyboardListener(new StockKeyboard.OnKeyboardListener() {
			@Override
			public void onModeChanged(int tab) {
				if (tab == -1) {
					keyboardTitle.setVisibility(View.GONE);
				} else {
					keyboardTitle.setVisibility(View.VISIBLE);
					selectKeyboardTab(tab);
					scheduleTipPopup();
				}
			}

			@Override
			public void onSearch() {
				// 点了大键盘的搜索
				processSearch();
			}
		});
		listView = (ListView) rootView.findViewById(R.id.searchstock_listview);
		cancelButton = (ImageView) rootView
				.findViewById(R.id.searchstock_cancel);
		// Stays hidden until processSearch sees a non-empty keyword.
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Values other than 0, 1 and 2 leave the highlight unchanged.
	 */
	private void selectKeyboardTab(int tab) {
		if (tab == 0) {
			keyboardNumeral.setSelected(true);
			keyboardLetter.setSelected(false);
			keyboardChinese.setSelected(false);
		} else if (tab == 1) {
			keyboardNumeral.setSelected(false);
			keyboardLetter.setSelected(true);
			keyboardChinese.setSelected(false);
		} else if (tab == 2) {
			keyboardNumeral.setSelected(false);
			keyboardLetter.setSelected(false);
			keyboardChinese.setSelected(true);
		}
	}

	/**
	 * 绑定事件监听器
	 */
	@SuppressWarnings("deprecation")
	protected void setupListeners() {
		// screenHeight is used only by the title layout listener below.
		WindowManager manger = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenHeight=manger.getDefaultDisplay().getHeight();
		// The touch is consumed (true is returned), so the edit box gains focus and shows the
		// custom keyboard without the system cursor or IME handling the event.
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				editText.findFocus();
				keyboard.show(keyboard.currentMode);
				return true;
			}
		});
		cancelButton.setOnClickListener(this);
		// Debounce: each edit drops the pending search message and posts a new one 300 ms later,
		// so typing three digits quickly gives a single search 300 ms after the last one.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				Log.w(logTag, "afterTextChanged");
				suppressSearch = true;
				handler.removeMessages(286335522);
				handler.sendEmptyMessageDelayed(286335522, 300L);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.w(logTag, "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.w(logTag, "onTextChanged");
				suppressSearch = false;
				keyword = s;
			}
		});
		// Behaviour depends on searchType: 0 opens the item, 1 opens the warning set-up screen,
		// and both close this activity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows clicked before SearchHandler has handled the latest result are ignored.
				if (!ready) {
					return;
				}
				if(searchType == 0){
					if (position < searchResult.docs.size()) {
						// Codes starting with "BI" open PlateListScreen with a MarketVo named
						// after the row.
						if(searchResult.docs.get(position).ucode.startsWith("BI")){//板块
							MarketVo vo = new MarketVo(searchResult.docs.get(position).name,false,false,-1);
							Bundle bundle = new Bundle();
							bundle.putString("code", searchResult.docs.get(position).ucode);
							bundle.putParcelable("market_vo", vo);
							
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(getActivity(), PlateListScreen.class);
							startActivity(intent);
							getActivity().finish();
						}else if(searchResult.docs.get(position).isHttpItem ){
							if(!TextUtils.isEmpty(searchResult.docs.get(position).ucode)
									&& !TextUtils.isEmpty(searchResult.docs.get(position).name)){
								SettingsStore.getInstance().putString("keyboard_selfstock_name", searchResult.docs.get(position).ucode,searchResult.docs.get(position).name);
							}
							StockNavigator.openUrl(searchResult.docs.get(position).url, getActivity(), null, null);
							getActivity().finish();
						}else{
							openStockAt(position);
						}
					}
				}else if(searchType == 1){
					Bundle bundle = new Bundle();
					if(Functions.getIndexCodePosition(searchResult.docs.get(position).ucode)>=0){
						bundle.putInt("screenId",8002);
					}else{
						bundle.putInt("screenId",8001);
					}
					bundle.putString("name",searchResult.docs.get(position).name);
			    	bundle.putString("code",searchResult.docs.get(position).ucode);
					((BaseActivity)getActivity()).startActivity(AddWarningActivity.class,bundle);
					getActivity().finish();
				}
			}
		});
		// Any touch on the list hides the keyboard; returning false lets scrolling and clicks go
		// on as usual.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/*退出键盘*/
				keyboard.hide();
				return false;
			}
		});
		// The initial list is the browsed stocks, asked for as soon as the listeners are set.
		listView.setOnScrollListener(new ScrollLoadListener());
		// 向服务器提交请求
		requestBrowseStocks();
		Functions.statisticsCount("",1178);
		handler = new SearchHandler(Looper.myLooper());
		
		// Switching tabs reloads the list and records the choice in showSelfStock, so clearing the
		// keyword later shows the same list.
		labelMenu.setOnChangeListener(new LabelMenu.OnChangeListener() {
			
			@Override
			public void onChange(int index) {
				if(index == 0 ){
					showSelfStock = true;
					requestSelfStocks();
				}else{
					showSelfStock = false;
					requestBrowseStocks();
				}
			}
		});
		
		keyboardNumeral.setOnClickListener(this);
		keyboardLetter.setOnClickListener(this);
		keyboardChinese.setOnClickListener(this);
		keyboardClose.setOnClickListener(this);
		// For example, with screenHeight 1920 a bottom of 1600 gives 2000 > 1920 and the title is
		// made invisible, while a bottom of 1400 shows it and may schedule the tip.
		keyboardTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if(bottom + 400>screenHeight){
					keyboardTitle.setVisibility(View.INVISIBLE);
				}else{
					keyboardTitle.setVisibility(View.VISIBLE);
					scheduleTipPopup();
				}
			}
		});
		
		// 讯飞语音 - 开始
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
		// 初始化听写Dialog
		mIatDialog = new RecognizerDialog(getActivity(), mInitListener);
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		
		// 语音
		permissionUtil = new PermissionRequester(this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionRequester.Callback(){

					@Override
					public void onGranted(boolean hasPermission, int requestCode) {
						startVoiceInput();
					}

					@Override
					public void onDenied(List<String> deniedList) {
						permissionUtil.showRationale(deniedList, true);
					}
				});
		// Only ACTION_DOWN triggers the request; returning false leaves the rest of the touch to
		// the view.
		keyboardSpeech.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					permissionUtil.request();
				}
				return false;
			}
		});
		
		// 讯飞语音 - 结束
	}
	// 讯飞语音回调 开始
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d("Speech", "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败，错误码：" + code +"");
			}
		}
	};
	
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			
			printResult(results);
			if (isLast) {
				unmuteMusic();
			}

		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			unmuteMusic();
			showTip(error.getPlainDescription(true));

		}

	};
	/**
	 * 开始语音听写
	 */
	private void startVoiceInput(){
		AudioManager mAudioManager=(AudioManager)getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if (!musicMuted) {
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			musicMuted = true;
		}
		// 移动数据统计分析
		FlowerCollector.onEvent(getActivity(), "iat_recognize");
		
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.findFocus();
		// Clearing the text also fires the text watcher, so an empty-keyword processSearch follows
		// 300 ms later.
		editText.setText("");
		mIatResults.clear();
		// 设置参数
		setRecognizerParams();
		// 显示听写对话框
		mIatDialog.setListener(mRecognizerDialogListener);
		try {
			mIatDialog.show();
		} catch (Exception e) {
			Functions.printException(e);
			unmuteMusic();
		}
		showTip(getString(R.string.text_begin));
		Functions.statisticsCount("",20303);
	}
	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}
	/**
	 * Does nothing when nothing was muted or the fragment is detached; the flag is cleared first,
	 * so repeated calls unmute only once.
	 */
	private void unmuteMusic() {
		if (!musicMuted || getActivity() == null) {
			return;
		}
		musicMuted = false;
		AudioManager am = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}
	/**
	 * Clearing the box goes through setText, so the text watcher runs the empty-keyword path of
	 * processSearch and restores the default list.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.searchstock_cancel) {
			keyword = "";
			editText.setText(keyword);
		} else if (id == R.id.keyboard_numeral) {
			Functions.statisticsCount("",20364);
			keyboard.show(0);
		} else if (id == R.id.keyboard_letter) {
			Functions.statisticsCount("",20365);
			keyboard.show(1);
		} else if (id == R.id.keyboard_chinese) {
			Functions.statisticsCount("",20366);
			keyboard.show(2);
		} else if (id == R.id.keyboard_close) {
			keyboard.hide();
		}
	}

	/**
	 * The one result object for the whole screen: clearResults empties its docs in place, and the
	 * adapter reads that same docs list.
	 */
	private SearchStockVo searchResult = new SearchStockVo();

	/**
	 * On API 10 and lower the input type is set to TYPE_NULL; on newer versions the window keeps
	 * the soft input hidden, and the EditText method named setSoftInputShownOnFocus is called by
	 * reflection with false. Any failure of that lookup or call is only printed.
	 */
	private void disableSoftInput() {
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				Functions.printException(e);
			}
		}
	}

	/**
	 * Incremented by message 4369 and reset to 0 by clearResults.
	 */
	private int loadedPages = 0;
	/**
	 * True while a request or a scroll load is pending; handleResponse, netException and
	 * handleTimeout clear it, and the scroll listener will not start another load while it is set.
	 */
	private boolean loading = false;

	/**
	 * When the last row becomes visible, no load is pending and more results exist, it sets
	 * loading and posts message 4369 from a worker thread after 500 ms.
	 */
	private final class ScrollLoadListener implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// getLastVisiblePosition is zero-based, so with 20 rows and the last visible position
			// at 19 this gives 20, which equals totalItemCount.
			int lastVisibleItem = (listView.getLastVisiblePosition() + 1);
			if (lastVisibleItem == totalItemCount) {
				if (loading) { // 数据加载中...
					return;
				}

				// 没有更多数据
				if (searchResult == null) {
					return;
				}
				// All results count as loaded when the rows beyond the first block equal numFound;
				// for example 25 docs, firstNumFound 5 and numFound 20 stop here.
				if ((searchResult.docs.size() - searchResult.firstNumFound) == searchResult.numFound) {
					return;
				}

				loading = true;
				// 到了最底部
				if (totalItemCount > 0) {
					// Handler.sendEmptyMessage can be called from this worker thread; the message
					// is handled on the handler's looper.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500L);
							} catch (InterruptedException e) {
								Functions.printException(e);
							}

							handler.sendEmptyMessage(4369);
						}
					}).start();
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Set by the receiver after an add or delete from a row; once true, emptying the keyword no
	 * longer reloads the default list.
	 */
	private boolean selfStockChanged = false;

	/**
	 * Every message, including 2 after a failed parse and any unknown code, ends by setting ready
	 * to true.
	 */
	class SearchHandler extends Handler {
		public SearchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages 1 and 572671044 do the same thing: create the adapter once, or refresh it
			// with searchResult.
			if (msg.what == 1) {
				if (adapter == null) {
					adapter = new SearchResultAdapter(searchResult);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(searchResult);
				}
			} else if (msg.what == 4369) {
				++loadedPages;
			} else if (msg.what == 286335522) {
				processSearch();
			} else if (msg.what == 572671044) {
				if (adapter == null) {
					adapter = new SearchResultAdapter(searchResult);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(searchResult);
				}
			}
			ready = true;
		}
	}

	/**
	 * Empties the shared docs in place, refreshes the adapter and resets the page count; runs at
	 * the start of each processSearch and each handlePacket, so every packet reply replaces the
	 * earlier list.
	 */
	private void clearResults() {
		searchResult.cleanList();
		if (adapter != null) {
			adapter.updateData(searchResult);
		}
		loadedPages = 0;
	}

	/**
	 * 输入关键字 请求网络 请求历史搜索股
	 */
	public void processSearch() {
		Log.w(logTag, "process");
		clearResults(); // 清空搜索结果
		
		if(keyword.length() > 0){
			labelMenu.setVisibility(View.GONE);
			recentStockLabel.setVisibility(View.GONE);
			searchResultLabel.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			if (keyword.toString().toLowerCase().equals("max911")) {
				((BaseActivity)getActivity()).startActivity(ScrectScreen.class);
			} else if(keyword.toString().toLowerCase().equals("shsj66")){
				((BaseActivity)getActivity()).startActivity(ScrectScreen3.class);
			}else {
				requestSearch(keyword.toString().trim());
			}
		}else{
			// The default list is reloaded only when no row was added or deleted since, and at
			// least one of the two labels is not showing.
			if(!selfStockChanged && (!labelMenu.isShown() || !recentStockLabel.isShown())){
				if(searchType == 0){
					recentStockLabel.setVisibility(View.VISIBLE);
				}else{
					labelMenu.setVisibility(View.VISIBLE);
				}
				searchResultLabel.setVisibility(View.GONE);
				if (showSelfStock) {
					requestSelfStocks();
				} else {
					requestBrowseStocks();
				}
			}
			if(cancelButton.getVisibility()==View.VISIBLE){
				cancelButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 请求浏览过的股票列表
	 */
	public void requestBrowseStocks() {
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(106);
		packet.writeShort(requestIndex);
		packet.writeStringVector(selfStockManager.getBrowseStockCodeVector());
		RequestTask task = new RequestTask(packet);
		task.setResponseListener(this);
		// 异步发送请求
		NetworkManager.getInstance().sendRequest(task);
	}

	private HttpRequest httpRequest;

	/**
	 * Marks a load as pending and sends command 2943 with the upper-cased pattern, so "abc" is
	 * sent as "ABC".
	 */
	public void requestSearch(String pattern) {
		loading = true;
		RequestPacket packet = new RequestPacket(2943);
		lastKeyword = pattern.toUpperCase();
		packet.writeString(lastKeyword);
		RequestTask task = new RequestTask(packet);
		task.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(task);
	}

	/**
	 * The keyboard is hidden on any configuration change, such as rotation, and is opened again by
	 * the next touch on the box.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		keyboard.hide();
	}

	/**
	 * Clears the results, then parses one binary reply by command and posts a SearchHandler
	 * message. Null data returns with the list already cleared and ready unchanged, and an
	 * exception or an unknown command ends in message 2.
	 */
	public void handlePacket(PacketResponse.ResponseData response) {
		clearResults();
		byte[] packetData = response.data;
		int command = response.type;
		if (packetData == null) {
			return;
		}
		// An empty 2939 reply shows an empty list; empty replies to other commands carry on to the
		// parsing below.
		if (packetData.length == 0) {
			if (command == 2939) {
				ready = false;
				Message msg = Message.obtain(handler, 572671044);
				handler.sendMessage(msg);
				return;
			}
		}
		// Stays false until SearchHandler handles the message posted below, so clicks are ignored
		// while docs are being refilled.
		ready = false;
		PacketReader reader = new PacketReader(packetData);
		try {
			// Each 2955 record is ucode, name, a skipped byte, a type byte and six skipped ints,
			// after three skipped shorts and a count short.
			if (command == 2955) {
				reader.readShort();
				reader.readShort();
				reader.readShort();
				int firstNumFound = reader.readShort();
				searchResult.firstNumFound = firstNumFound;
				for (int i = 0; i < firstNumFound; i++) {
					SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
					item.ucode = reader.readString(); // ucode
					item.name = reader.readString();
					reader.readByte();
					item.tag = typeTag(reader.readByte(), item.ucode);
					reader.readInt();
					reader.readInt();
					reader.readInt();
					reader.readInt();
					reader.readInt();
					reader.readInt();
					item.isMineStock = AppConfig.getInstance()
							.getSelfStockManager()
							.containsSelfStock(item.ucode);
					item.code = Functions.getDisplayCode(item.ucode);
					searchResult.docs.add(item);
				}
				Message message = Message.obtain(handler, 1);
				handler.sendMessage(message);
				reader.close();
				return;
			} else if (command == 2943) {
				// A 2943 reply is a count short followed by ucode, name and a type byte for each
				// record.
				int firstNumFound = reader.readShort(); // 结果条数
				searchResult.firstNumFound = firstNumFound;
				for (int i = 0; i < firstNumFound; i++) {
					SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
					String ucode = reader.readString(); // ucode
					String name = reader.readString();
					int stockType = reader.readByte(); // 股票类型
					item.ucode = ucode;
					item.name = name;
					item.code = Functions.getDisplayCode(item.ucode);
					item.isMineStock = AppConfig.getInstance()
							.getSelfStockManager().containsSelfStock(item.ucode);
					item.tag = typeTag(stockType, item.ucode);
					searchResult.docs.add(item);
				}
				// With type 0, a single result whose ucode, display code or name equals the
				// trimmed keyword is opened straight away, without showing the list.
				if (type == 0) {
					if (searchResult.docs.size() == 1
							&& !TextUtils.isEmpty(searchResult.docs.get(0).ucode)
							&& !TextUtils.isEmpty(searchResult.docs.get(0).name)) {
						if (searchResult.docs.get(0).ucode
								.equals(keyword.toString().trim())
								|| searchResult.docs.get(0).code
										.equals(keyword.toString().trim())
								|| searchResult.docs.get(0).name
										.equals(keyword.toString().trim())) {
							// Only the self-stock search (searchType 0) opens the match; the
							// warning search just shows it in the list.
							if(searchType == 0){
								if(searchResult.docs.get(0).ucode.contains("BI")){//打开板块
									MarketVo vo = new MarketVo(searchResult.docs.get(0).name,false,false,-1);
									Bundle bundle = new Bundle();
									bundle.putString("code", searchResult.docs.get(0).ucode);
									bundle.putParcelable("market_vo", vo);
									
									Intent intent = new Intent();
									intent.putExtras(bundle);
									intent.setClass(getActivity(), PlateListScreen.class);
									startActivity(intent);
									getActivity().finish();
								}else{
									openStockAt(0);
								}
							} else {
								handler.sendMessage(Message.obtain(handler, 572671044));
							}
						} else {
							Message message = Message.obtain(handler, 572671044);
							handler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain(handler, 572671044);
						handler.sendMessage(message);
					}
				} else {
					handler.sendMessage(Message.obtain(handler, 572671044));
				}
				reader.close();
				return;
			} else if (command == 2939) {
				SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
				String ucode = reader.readString(); // ucode
				String name = reader.readString();
				int stockType = reader.readByte();// 股票类型
				reader.readByte();
				reader.readShort();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				reader.readInt();
				int isLong = reader.readByte();
				item.ucode = ucode;
				item.name = name;
				item.code = Functions.getDisplayCode(item.ucode);
				item.tag = typeTag(stockType, item.ucode);
				item.isMineStock = AppConfig.getInstance()
						.getSelfStockManager().containsSelfStock(item.ucode);
				item.isLong = (isLong == 1);
				searchResult.docs.add(item);
				searchResult.firstNumFound = 1;
				Message msg = Message.obtain(handler, 1);
				handler.sendMessage(msg);
				// Message 1 is already posted, so the single row shows even when the match below
				// opens another screen.
				if (type == 0) {
					if (!TextUtils.isEmpty(searchResult.docs.get(0).ucode)
							&& !TextUtils.isEmpty(searchResult.docs.get(0).name)) {
						if (searchResult.docs.get(0).ucode
								.equals(keyword.toString().trim())
								|| searchResult.docs.get(0).code
										.equals(keyword.toString().trim())
								|| searchResult.docs.get(0).name
										.equals(keyword.toString().trim())) {
							if(searchType == 0){
								if(searchResult.docs.get(0).ucode.contains("BI")){//打开板块
									MarketVo vo = new MarketVo(searchResult.docs.get(0).name,false,false,-1);
									Bundle bundle = new Bundle();
									bundle.putString("code", searchResult.docs.get(0).ucode);
									bundle.putParcelable("market_vo", vo);
									
									Intent intent = new Intent();
									intent.putExtras(bundle);
									intent.setClass(getActivity(), PlateListScreen.class);
									startActivity(intent);
									getActivity().finish();
								}else{
									openStockAt(0);
								}
							}
						} else {
							Message message = Message.obtain(handler, 572671044);
							handler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain(handler, 572671044);
						handler.sendMessage(message);
					}
				}
				reader.close();
				return;
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
		
		// Reached only after an exception or an unknown command; message 2 lets SearchHandler set
		// ready again.
		reader.close();
		Message msg2 = Message.obtain(handler, 2);
		handler.sendMessage(msg2);
	}

	/**
	 * Holds searchResult.docs itself, so clearing that list also empties the adapter until
	 * notifyDataSetChanged runs.
	 */
	class SearchResultAdapter extends BaseAdapter {
		private List<SearchStockVo.SearchItem> items;

		class ViewHolder {
			TextView code;
			TextView name;
			TextView added;
			ImageView addIcon;
			ImageView delIcon;
			ImageView sourceIcon;
			TextView typeLabel;
			LinearLayout rightAddLayout;

		}

		public SearchResultAdapter(SearchStockVo stockVo) {
			this.items = stockVo.docs;
		}

		/**
		 * A null list counts as zero rows.
		 */
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public List<SearchStockVo.SearchItem> getItems() {
			return items;
		}

		/**
		 * Used by the receiver to flip one row's mark after a self-stock change.
		 */
		public void setMineStock(int position, boolean isMine) {
			this.items.get(position).isMineStock = isMine;
		}

		public void updateData(SearchStockVo stockVo) {
			this.items = stockVo.docs;
			notifyDataSetChanged();
		}

		
		/**
		 * Reuses rows through ViewHolder and re-applies theme colours on each call. The tag label
		 * is hidden when empty, the source icon shows only for the tag "搜", and the add/delete
		 * controls are hidden for rows without ucode and for the warning search.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.search_stock_list_item, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView
						.findViewById(R.id.searchListStockCode);
				holder.name = (TextView) convertView
						.findViewById(R.id.searchListStockName);
				holder.added = (TextView) convertView
						.findViewById(R.id.searchListAdded);
				holder.addIcon = (ImageView) convertView
						.findViewById(R.id.searchListAddIcon);
				holder.delIcon = (ImageView) convertView
						.findViewById(R.id.searchListDelIcon);
				holder.sourceIcon = (ImageView) convertView
						.findViewById(R.id.searchSouRightIcon);
				holder.typeLabel = (TextView) convertView
						.findViewById(R.id.stockType);
				holder.rightAddLayout = (LinearLayout) convertView.findViewById(R.id.right_add_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (mLookFace == ThemeMode.WHITE) {
				convertView.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
				holder.code
						.setTextColor(getResources()
										.getColor(
												R.color.theme_white_market_list_item_stock_name));
				holder.name
				.setTextColor(getResources()
								.getColor(
										R.color.theme_white_market_list_item_stock_name));
				holder.typeLabel
						.setTextColor(0xff666666);
				holder.typeLabel.setBackgroundColor(0xffEDEDF1);
				holder.addIcon.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.drawable.search_add_stock, themeColor));
				holder.delIcon.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.drawable.search_delete_stock, themeColor));
				holder.sourceIcon.setImageDrawable(DrawableUtils.getTintedDrawable(getContext(), R.drawable.search_right_sou, themeColor));
				
			} else {
				convertView.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
				holder.code
						.setTextColor(getResources()
										.getColor(
												R.color.theme_black_market_list_item_stock_name));
				holder.name
				.setTextColor(getResources()
								.getColor(
										R.color.theme_black_market_list_item_stock_name));
				holder.typeLabel.setTextColor(0xffffffff);
				holder.typeLabel.setBackgroundColor(0xff303940);
				holder.addIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.search_add_stock));
				holder.delIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.search_delete_stock));
				holder.sourceIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), R.drawable.search_right_sou));
			}
			holder.code.setText(items.get(position).code);
			holder.name.setText(items.get(position).name);
			if(TextUtils.isEmpty(items.get(position).tag)){
				holder.typeLabel.setVisibility(View.INVISIBLE);
			}else{
				holder.typeLabel.setVisibility(View.VISIBLE);
				holder.typeLabel.setText(items.get(position).tag);
			}
			if(!TextUtils.isEmpty(items.get(position).tag) && items.get(position).tag.equals("搜")){
				holder.sourceIcon.setVisibility(View.VISIBLE);
			}else{
				holder.sourceIcon.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(items.get(position).ucode)){
				holder.addIcon.setVisibility(View.GONE);
				holder.delIcon.setVisibility(View.GONE);
				holder.added.setVisibility(View.GONE);
			}else{
				if(searchType == 1){
					
					holder.addIcon.setVisibility(View.GONE);
					holder.delIcon.setVisibility(View.GONE);
					holder.added.setVisibility(View.GONE);
					
				}else{
					
					// A row already in the self list shows the delete icon and the "already added"
					// text; other rows show only the add icon.
					if (items.get(position).isMineStock) {
						holder.addIcon.setVisibility(View.GONE);
						holder.delIcon.setVisibility(View.VISIBLE);
						holder.added.setVisibility(View.VISIBLE);
						holder.added.setText(getString(R.string.alreadyadd));
					} else {
						holder.addIcon.setVisibility(View.VISIBLE);
						holder.delIcon.setVisibility(View.GONE);
						holder.added.setVisibility(View.GONE);
					}
					holder.addIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The click is dropped while results are being refilled, or when the
							// row position no longer exists in the list.
							if (!ready) {
								return;
							}
							if(position >= items.size()){
								return;
							}
							if (!TextUtils.isEmpty(items.get(position).ucode)) {
								if (items.get(position).isHttpItem ) {
									if(!TextUtils.isEmpty(items.get(position).ucode)
											&& !TextUtils.isEmpty(items.get(position).name)){
										SettingsStore.getInstance().putString("keyboard_selfstock_name", items.get(position).ucode,items.get(position).name);
									}
								}
								// The position is recorded before the broadcast, so the receiver
								// knows which row to re-check.
								selectedPosition = position;
								
								// With self groups enabled, a single group adds directly unless it
								// is full, and several groups open SelfGroupStockManage for the
								// user to choose. Otherwise addSelfStock must return true before
								// the toast and broadcast are sent.
								if(AppConfig.isSelfGroupEnabled()){
									if(SelfGroupManager.getInstance().isSingleGroup()){
										if(SelfGroupManager.getInstance().isGroupFull()){
											showShortToast(R.string.self_group_first_max_tip);
										}else{
											SelfGroupManager.getInstance().addStock(items.get(position).ucode, items.get(position).name);
											AppConfig.getInstance().getSelfStockManager().sendSelfStockAddOrDelBroadCast();
											ToastMaker.showToast(getContext(), "添加自选股成功!");
										}
									}else{
										SelfGroupStockManage.start(getContext(), items.get(position).ucode, items.get(position).name);
									}
								}else if (AppConfig.getInstance()
										.getSelfStockManager()
										.addSelfStock(items.get(position).ucode,
												items.get(position).name)) {
									ToastMaker.showToast(getContext(), "添加自选股成功!");
									AppConfig.getInstance().getSelfStockManager().sendSelfStockAddOrDelBroadCast();
								}
							} else {
								// 自选股最大存放100条数据
								int selfStockVectorSize = selfStockManager.getSelfStockVectorSize();
								if (selfStockVectorSize >= 100) {
									Bundle bundle = new Bundle();
									bundle.putInt("type", TipActivity.TYPE_SELF_STOCK_FULL);
									Intent intent = new Intent();
									intent.putExtras(bundle);
									intent.setClass(getContext(), TipActivity.class);
									startActivity(intent);
								}
							}
						}
					});
					
					// Mirrors the add flow: a single group or the plain self list removes the code
					// and broadcasts, while several groups open the group manager.
					holder.delIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(AppConfig.isSelfGroupEnabled()){
								if(SelfGroupManager.getInstance().isSingleGroup()){
									SelfGroupManager.getInstance().removeStock(items.get(position).ucode);
									AppConfig.getInstance().getSelfStockManager().sendSelfStockAddOrDelBroadCast();
									ToastMaker.showToast(getContext(), "删除自选股成功!");
								}else{
									SelfGroupStockManage.start(getContext(), items.get(position).ucode, items.get(position).name);
								}
							}else{
								AppConfig.getInstance().getSelfStockManager()
								.removeSelfStock(items.get(position).ucode);
								AppConfig.getInstance().getSelfStockManager().sendSelfStockAddOrDelBroadCast();
								ToastMaker.showToast(getContext(), "删除自选股成功!");
							}
							selectedPosition = position;
						}
					});
				}
			}
			return convertView;
		}
	}

	/**
	 * Opens the item at index, and does nothing when index is past the end or the ucode is empty.
	 * The item is wrapped in a one-element StockVo vector at position 0 for StockNavigator.
	 */
	public void openStockAt(int index) {
		if(searchResult.docs.size() > index){
			if(!TextUtils.isEmpty(searchResult.docs.get(index).ucode)){
				int pos = 0;
				Vector<StockVo> stockVector = new Vector<StockVo>();
				StockVo summary = new StockVo(searchResult.docs.get(index).name, searchResult.docs.get(index).ucode, 1, searchResult.docs.get(index).isLong);
				stockVector.add(summary);
				Bundle bundle = new Bundle();
				StockVo stockVo = stockVector.get(pos);
				String code = stockVo.getCode();
				// Codes containing "BI" go to PlateListScreen and codes starting "OF" go to
				// FundStockChartScreen; everything else goes to StockNavigator.openStock.
				if(code != null && code.contains("BI")){//打开板块
					MarketVo vo = new MarketVo( stockVo.getName(), false,false,-1);
					bundle.putString("code", stockVo.getCode());
					bundle.putParcelable("market_vo", vo);
					
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(getActivity(), PlateListScreen.class);
					startActivity(intent);
				} else if (code != null && code.startsWith("OF")) { // 基金
						Intent intent = new Intent(getActivity(),FundStockChartScreen.class);
						bundle.putString("code", code);
						bundle.putString("name", stockVo.getName());
						// typeTag returns the MONEYFUND string for type 23, so those items open
						// the fund chart with is_currency set.
						if (searchResult.docs.get(index).tag.equals(getResources().getString(R.string.MONEYFUND))) {
							bundle.putBoolean("is_currency", true);
						}
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
				}else{
					bundle.putParcelable("stock_vo", stockVector.get(0));
					StockNavigator.openStock(getActivity(), stockVector, pos,bundle);
				}
				// The activity is closed after opening, except when AppConfig.getAppCode() is
				// 8650.
				if(AppConfig.getAppCode()!=8650){
					getActivity().finish();
				}
			}else{
				return ;
			}
		}else {
			return ;
		}
	}

	/**
	 * The first back press hides a visible keyboard and a later one closes the activity; false is
	 * returned in every case.
	 */
	public boolean handleKeyCode(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboard != null && keyboard.isShowing()) {
				keyboard.hide();
			} else {
				getActivity().finish();
			}
		}
		return false;
	}

	/**
	 * 向服务器请求自选股列表
	 */
	public void requestSelfStocks() {
		// 发送2955获取数据
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(107);
		packet.writeShort(requestIndex);
		packet.writeStringVector(selfStockManager.getSelfStockCodeVector());
		RequestTask task = new RequestTask(packet);
		task.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(task);
	}

	/**
	 * Maps the server type byte to a label string. Types 0 and 1 use the code prefix and type 16
	 * uses SH/SZ, while 10 and 11 return fixed text. For example type 1 with an "SZ" code gives
	 * R.string.shenA; unknown types and unmatched prefixes give "".
	 */
	private String typeTag(int type, String code) {
		int resId = 0;
		switch (type) {
		case 17:
			resId = R.string.shangpin;
			break;
		case 0:
		case 1:
			if (TextUtils.isEmpty(code)) {
				return "";
			}
			if (code.startsWith("SH")) {
				resId = R.string.huA;
			} else if (code.startsWith("SZ")) {
				resId = R.string.shenA;
			} else if (code.startsWith("ZH")) {
				resId = R.string.shenH;
			} else if (code.startsWith("HK")) {
				resId = R.string.ganggu;
			} else if (code.startsWith("HH")) {
				resId = R.string.hugangtong;
			} else if (code.startsWith("NS") || code.startsWith("NY")) {
				resId = R.string.meigu;
			} else if (code.startsWith("HZ")) {
				resId = R.string.shengangtong;
			} else if (code.startsWith("SO")) {
				resId = R.string.xinsanban;
			} else if (code.startsWith("BI")) {
				resId = R.string.bankuai;
			} else if (code.startsWith("LS")) {
				resId = R.string.yinggu;
			} else if (code.startsWith("LT")) {
				resId = R.string.gdr;
			} else if (code.startsWith("IX")) {
				resId = R.string.zhishu;
			}
			break;

		case 2:
			resId = R.string.jijin;
			break;
		case 5:
			resId = R.string.xzq;
			break;
		case 3:
			resId = R.string.zhaiquan;
			break;
		case 9:
			resId = R.string.rgz;
			break;
		case 7:
			resId = R.string.qihuo;
			break;
		case 6:
			resId = R.string.waihui;
			break;
		case 10:
			return "ETF";
		case 11:
			return "LOF";
		case 8:
			resId = R.string.qizhi;
			break;
		case 12:
			resId = R.string.zhuanzhai;
			break;
		case 13:
			resId = R.string.xintuo;
			break;
		case 14:
			resId = R.string.quanzheng;
			break;
		case 15:
			resId = R.string.huigou;
			break;
		case 16:
			if (TextUtils.isEmpty(code)) {
				return "";
			}
			if (code.startsWith("SH")) {
				resId = R.string.huB;
			} else if (code.startsWith("SZ")) {
				resId = R.string.shenB;
			}
			break;
		case 19:
			resId = R.string.STOCKFUND;
			break;
		case 20:
			resId = R.string.BONDFUND;
			break;
		case 21:
			resId = R.string.HYBRIDFUND;
			break;
		case 22:
			resId = R.string.CPTPSVFUND;
			break;
		case 23:
			resId = R.string.MONEYFUND;
			break;
		}
		// resId 0 means no label was chosen, so "" is returned and the row hides its tag.
		String typeStr = "";
		if (resId != 0) {
			typeStr = getResources().getString(resId);
		}
		return typeStr;
	}

	/**
	 * Every reply clears loading first. The JSON reply is told apart by identity with httpRequest,
	 * and packet replies go to handlePacket.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		loading = false;
		if (request == httpRequest) {
			try {
				BinaryResponse resp = (BinaryResponse) response;
				// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
				// Android.
				String json = new String(resp.getData());
				parseSearchJson(json);
				
			} catch (Exception e) {
				Functions.printException(e);
			}
		} else if (response instanceof PacketResponse) {
			handlePacket(((PacketResponse) response).getResponseData());
		}
	}
	/**
	 * Parses the JSON with Gson into SearchStockVo and appends its items, marked isHttpItem and
	 * with their self-stock state, to the existing docs without clearing them first. It then posts
	 * message 1, and when there are one or two results and the first exactly matches the keyword,
	 * it opens that item and closes the activity.
	 */
	public void parseSearchJson(String json){
		try{
			if(TextUtils.isEmpty(json)){
				return ;
			}
			SearchStockVo vo = new com.google.gson.Gson().fromJson(json, SearchStockVo.class);
			if (vo != null && vo.docs != null) {
				searchResult.numFound = vo.numFound;
				searchResult.query = vo.query;
				for (SearchStockVo.SearchItem item : vo.docs){
					item.isMineStock = AppConfig.getInstance()
							.getSelfStockManager().containsSelfStock(item.ucode);
					item.isHttpItem = true;
					searchResult.docs.add(item);
				}
				Message msg = Message.obtain(handler, 1);
				handler.sendMessage(msg);
				// Unlike the packet paths, this check ignores type and searchType and accepts one
				// or two results, looking only at the first.
				if (searchResult.docs.size() == 1 || searchResult.docs.size() == 2) {
					if (!TextUtils.isEmpty(searchResult.docs.get(0).ucode)
							&& !TextUtils.isEmpty(searchResult.docs.get(0).name)) {
						if (searchResult.docs.get(0).ucode
								.equals(keyword.toString().trim())
								|| searchResult.docs.get(0).code
										.equals(keyword.toString().trim())
								|| searchResult.docs.get(0).name
										.equals(keyword.toString().trim())) {
							if(searchResult.docs.get(0).ucode.contains("BI")){//打开板块
								MarketVo vo2 = new MarketVo(searchResult.docs.get(0).name,false,false,-1);
								Bundle bundle = new Bundle();
								bundle.putString("code", searchResult.docs.get(0).ucode);
								bundle.putParcelable("market_vo", vo2);
								
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(getActivity(), PlateListScreen.class);
								startActivity(intent);
							}else{
								if(searchResult.docs.get(0).isHttpItem ){
									if(!TextUtils.isEmpty(searchResult.docs.get(0).ucode)
											&& !TextUtils.isEmpty(searchResult.docs.get(0).name)){
										SettingsStore.getInstance().putString("keyboard_selfstock_name", searchResult.docs.get(0).ucode,searchResult.docs.get(0).name);
									}
								}
								openStockAt(0);
							}
							getActivity().finish();
						} 
					} 
				} 
			}
		}catch(Exception e)
		{
			Functions.printException(e);
		}
	}
	/**
	 * Clearing loading lets the scroll listener try again after a network failure.
	 */
	@Override
	public void netException(Request request, Exception why) {
		loading = false;
	}

	@Override
	public void handleTimeout(Request request) {
		loading = false;
	}


	/**
	 * Reopens the keyboard in its last mode each time the fragment is shown again.
	 */
	@Override
	public void show() {
		super.show();
		if (keyboard != null) {
			keyboard.show(keyboard.currentMode);
		}
	}
	/**
	 * The keyboard is hidden before the base class hides the fragment.
	 */
	@Override
	public void beforeHidden() {
		keyboard.hide();
		super.beforeHidden();
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Undoes init's registerReceiver, and unmutes music in case dictation ended without a result
	 * or error callback.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		unmuteMusic();
		super.onDestroy();
	}

	/** 关于自选股的广播接收者(添加自选股,删除自选股) */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					SelfSelectedStockManager.ACTION_SELF_STOCK_ADD_OR_DEL)) {
				if (getActivity() == null) {
					return;
				}
				// 点击列表中某item的添加和删除自选股按钮后,根据是否更新成功刷新该列表项
				if (selectedPosition < 0) {
					return;
				}
				if (adapter == null || adapter.getItems() == null
						|| selectedPosition >= adapter.getItems().size()) {
					return;
				}
				boolean isMineStock = AppConfig
						.getInstance()
						.getSelfStockManager()
						.containsSelfStock(
								adapter.getItems().get(selectedPosition).ucode);
				adapter.setMineStock(selectedPosition, isMineStock);
				adapter.notifyDataSetChanged();
				// From now on emptying the keyword keeps the current list instead of reloading it.
				selfStockChanged = true;
			}
		}
	};
	/**
	 * Parameters are cleared and then set on every start, so each dictation uses the same Mandarin
	 * JSON settings with no punctuation.
	 */
	public void setRecognizerParams() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// Sets the recognizer's speech timeout to 60000 ms, which is 60 seconds.
		mIat.setParameter(SpeechConstant.SPEECH_TIMEOUT, "60000");
	}

	/**
	 * Each fragment is stored under its "sn" in a LinkedHashMap, and all fragments are joined in
	 * insertion order; sn "1" with "AB" and sn "2" with "C" give "ABC". Setting the text fires the
	 * debounced search, and the cursor is moved to the end.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			Functions.printException(e);
		}

		// If "sn" could not be read, the key is null; a fragment with an sn seen before replaces
		// its text without changing its place in the order.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		editText.setText(resultBuffer.toString());
		editText.setSelection(editText.getText().length());
	}
//------------------------------------------------------ 讯飞语音回调 结束

	private void scheduleTipPopup() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		SharedPreferences sp = getActivity()
				.getSharedPreferences("SearchStockScreenNewFragment_MB",
						getActivity().MODE_PRIVATE);
		int count = sp.getInt("showCount", 0);
		if (count >= 1) {
			return;
		} else if (count == 0) {
			keyboardChinese.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTipPopup();
				}
			}, 300);
		} else {
			sp.edit().putInt("showCount", ++count).commit();
		}
	}

	/**
	 * Raises showCount before showing, so later scheduling calls return early. It builds a
	 * RelativeLayout with the text bubble and a down arrow centred below it, measures it to size
	 * the popup, and shows it above keyboardChinese.
	 */
	private void showTipPopup() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (getActivity().getWindow().getDecorView() == null) {
			return;
		}
		SharedPreferences sp = getActivity()
				.getSharedPreferences("SearchStockScreenNewFragment_MB",
						getActivity().MODE_PRIVATE);
		int count = sp.getInt("showCount", 0);
		sp.edit().putInt("showCount", ++count).commit();

		RelativeLayout root = new RelativeLayout(getActivity());
		if (tipPopup == null) {
			createTipPopup();
		}

		int paddingLeftRight = getResources().getDimensionPixelOffset(R.dimen.dip10);
		int paddingTopBottom = getResources().getDimensionPixelOffset(R.dimen.dip8);
		TextView tipTv;
		tipTv = new TextView(getActivity());
		// Ids are taken from hashCode so the arrow's RelativeLayout rules can refer to tipTv.
		tipTv.setId(tipTv.hashCode());
		tipTv.setTextColor(Color.WHITE);
		tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tipTv.setText("想搜什么搜什么");
		tipTv.setSingleLine();
		tipTv.setGravity(Gravity.CENTER);
		tipTv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		tipTv.setBackgroundResource(R.drawable.tip_popuwindow_bg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.addView(tipTv, lp);

		ImageView arrowIv = new ImageView(getActivity());
		arrowIv.setId(arrowIv.hashCode());
		Drawable arrowDrawable = getResources().getDrawable(R.drawable.icon_tip_arrow_down);
		arrowIv.setImageDrawable(arrowDrawable);
		lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip19),
				getResources().getDimensionPixelOffset(R.dimen.dip9));
		lp.addRule(RelativeLayout.BELOW, tipTv.getId());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, tipTv.getId());
		// The negative top margin of 1 dip makes the arrow overlap the bubble's bottom edge.
		lp.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
		root.addView(arrowIv, lp);

		ViewGroup.LayoutParams mlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(mlp);
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		tipPopup.setHeight(root.getMeasuredHeight());
		tipPopup.setWidth(root.getMeasuredWidth());
		tipPopup.setContentView(root);

		// showAsDropDown places the popup below the anchor, so these offsets move it up and left.
		// With a 120x60 px anchor and an 80 px tall bubble, x is -60 and y is -(60 + 80) = -140.
		int xOffset = -(keyboardChinese.getWidth() / 2);
		int yOffset = -(keyboardChinese.getHeight() + root.getMeasuredHeight());

		tipPopup.showAsDropDown(keyboardChinese, xOffset, yOffset);
		tipPopup.update();
	}

	private PopupWindow tipPopup = null;

	/**
	 * A transparent background drawable plus outside touch lets a tap outside the popup dismiss
	 * it, while focusable lets it take key events.
	 */
	private void createTipPopup() {
		tipPopup = new PopupWindow();
		tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tipPopup.setFocusable(true);
		tipPopup.setOutsideTouchable(true);
	}
	/**
	 * Only the BLACK and WHITE modes restyle the views, and only once rootView exists; list rows
	 * pick up the theme from mLookFace the next time getView runs.
	 */
	@Override
	public void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		if (mode != null) {
			switch (mode) {
			case BLACK:
				if (rootView != null) {
					rootView.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
					labelGroup.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_bg));
					recentStockLabel.setTextColor(getResources().getColor(R.color.theme_black_market_list_label_name));
					searchResultLabel.setTextColor(getResources().getColor(R.color.theme_black_market_list_label_name));
					labelMenu.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_bg));
					editText.setTextColor(getResources().getColor(R.color.theme_black_market_list_item_stock_name));
					labelMenu.changeLookFace(mode);
					searchInputView.setBackgroundColor(Color.TRANSPARENT);
					inputViewGroup.setBackgroundResource(R.drawable.theme_black_search_input_bg);
				}
				break;
			case WHITE:
				if (rootView != null) {
					rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
					labelGroup.setBackgroundResource(R.drawable.theme_white_market_label_bg);
					recentStockLabel.setTextColor(getResources().getColor(R.color.theme_white_market_list_label_name));
					searchResultLabel.setTextColor(getResources().getColor(R.color.theme_white_market_list_label_name));
					labelMenu.setBackgroundResource(R.drawable.theme_white_market_label_bg);
					editText.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
					labelMenu.changeLookFace(mode);
					searchInputView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_label_bg));
					inputViewGroup.setBackgroundResource(R.drawable.theme_white_search_input_bg);
				}
				break;

			default:
				break;
			}
		}
	}
}

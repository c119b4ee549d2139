/*
 * Builds a home screen with a grid of function shortcuts, an image carousel of news adverts, a
 * notice marquee and a header that tints as the page scrolls, and swaps colours between light and
 * dark themes. onCreateView inflates the layout and wires the views first, then loads the bundled
 * function list, the cached tip configuration and the cached news, so the views must exist before
 * any data arrives. The tip configuration is kept in PreferenceStore and checked against a remote
 * version file through two chained HTTP requests whose replies meet in handleResponse. Tapping a
 * shortcut or an advert routes through StockNavigator or ActivityLauncher.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppState;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.JpNewsCache;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.delegate.view.FunctionsView;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.CustomScrollView2;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.PriceUnitManager;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StockNavigator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener of the function grid, so taps on shortcuts come back to
 * onItemClick.
 */
public class StaticHomeFragment extends AdvertBaseFragment implements FunctionsView.ItemClickListener {

    // 广告内容
    private List<AdItem> adItems = new ArrayList<>();
    /**
     * Its scroll position decides whether the header is transparent (at the top) or filled with
     * the theme colour.
     */
    private CustomScrollView2 scrollView;
    /**
     * Both header drawables are fetched once so the scroll listener and changeLookFace can compare
     * by identity and skip setting a background that is already in place.
     */
    private Drawable whiteHeaderBg;
    private Drawable blackHeaderBg;
    private View khztLine;
    private TextView searchEdit;
    private RelativeLayout adLayout;
    private LinearLayout contentLayout;
    private DzhRefreshLayout refreshLayout;
    private LinearLayout fixModuleLayout;
    /**
     * Dot indicator linked to the advert ViewFlow; it is re-laid out whenever the advert list
     * changes.
     */
    private CircleFlowIndicator adIndicator = null;
    /**
     * Ordered list shown by functionsView; rebuildFunctionList clears and refills it from the
     * AppState function map.
     */
    private ArrayList<FunctionItemInfo> functionItems = new ArrayList<>();
    private ViewFlow adViewFlow;
    private NewsAdapter adAdapter;
    private DzhMainHeader header;
    /**
     * X position of the last ACTION_DOWN on the advert carousel, kept so ACTION_MOVE can tell the
     * swipe direction.
     */
    private int touchX = 0;
    /**
     * Both requests are matched by reference in handleResponse, so creating a new request replaces
     * the field and any reply to an older one no longer matches either branch.
     */
    private HttpRequest homeRequest, tipRequest;
    private VerticalMarqueeView marqueeView;
    private FunctionsView functionsView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is stored in a field because initViews and the touch and theme handlers all
        // look views up through it.
        rootView = inflater.inflate(R.layout.first_view_fragment, container, false);
        // Views must be wired before loadLocalData, which pushes data straight into functionsView
        // and adAdapter.
        initViews();
        loadLocalData();
        return rootView;
    }

    /**
     * Runs once per view creation in a fixed order: default shortcuts from assets, then the tip
     * configuration (from preferences, seeded from assets on first run) and its version check,
     * then the news cache and finally the advert carousel fed from it.
     */
    private void loadLocalData() {
        //加载功能列表
        String homedata = NumberUtils.readAssetText("home_function_default.txt");
        // Any parse failure, including a missing key in one item, aborts the whole default list
        // and is only logged, leaving the grid as it was.
        try {
            JSONObject jsonObject = new JSONObject(homedata);
            parseFunctions(jsonObject, false);
        } catch (Exception e) {
            Functions.printException(e);
        }
        // Tip handling and the remote version check run only when one of the two tip configuration
        // flags is on.
        if (AppConfig.isTipConfigEnabled() || AppConfig.isTipConfigEnabledForBranch()) {

            PreferenceStore store = PreferenceStore.getInstance(getActivity());

            String localFile = store.getString("TIP_JSON");
            // First run, or nothing stored: the bundled TIP_JSON.txt asset is copied into
            // preferences so later launches and the version comparison in handleResponse have a
            // baseline.
            if (TextUtils.isEmpty(localFile)) {
                try {
                    InputStream bufferedInputStream = getActivity().getAssets().open("TIP_JSON.txt");
                    localFile = Functions.readStream(bufferedInputStream);
                    store.setString("TIP_JSON", localFile);
                    // Applies the price unit mode right away, so it is in effect before any
                    // network reply.
                    saveTipJson(localFile);
                } catch (IOException e) {
                    Functions.printException(e);
                }
            } else {
                saveTipJson(localFile);
            }
            // Started after a baseline is stored, because the reply is compared against the stored
            // TIP_JSON version.
            requestLatestVersion();
        }
        // The news cache must be loaded before loadNewsAds reads from it.
        JpNewsCache.getInstance().load(getActivity());
        //广告内容初始化
        loadNewsAds();
    }

    /**
     * First step of the tip update chain: fetches the version description for this app code; the
     * reply is handled by the homeRequest branch of handleResponse.
     */
    private void requestLatestVersion() {
        homeRequest = new HttpRequest();
        String url = "http://version.example:8411/api/getLastVersionByName/" + AppConfig.getAppCode() + ".json";
        homeRequest.setUrl(url);
        // The tag carries the function id read back in handleResponse; 2 selects the TIP_JSON
        // entry.
        homeRequest.setTag(2);
        registRequestListener(homeRequest);
        sendRequest(homeRequest);
    }

    /**
     * Reads the price unit mode from the path [0].data.kcbshougu[0].info of a tip JSON array and
     * passes that string to PriceUnitManager.
     */
    private void saveTipJson(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray costData = data.getJSONArray("kcbshougu");
            JSONObject costJson = costData.getJSONObject(0);
            String costMode = costJson.getString("info");
            PriceUnitManager.getInstance().setModeFromString(costMode);
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    /**
     * Chooses the per-app entry in the version file's data object by function id: 0 and 1 use
     * suffixed file names, with the app code deciding which, and 2 uses the plain "<appCode>.json"
     * key. Any other id returns null, so the caller's getString throws and is caught there.
     */
    private JSONObject extractVersionData(String json, int funcId) throws JSONException, IOException {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject data = jsonObject.getJSONObject("data");
        if (funcId == 0) {
            if (AppConfig.getAppCode() == 8621) {
                return data.getJSONObject("8621huarong.json");
            } else {
                return data.getJSONObject(AppConfig.getAppCode() + "_HGTKT.json");
            }
        } else if (funcId == 1) {
            if (AppConfig.getAppCode() == 8635) {
                return data.getJSONObject(AppConfig.getAppCode() + "_JJKH.json");
            } else {
                return data.getJSONObject(AppConfig.getAppCode() + ".json");
            }
        } else if (funcId == 2) {
            return data.getJSONObject(AppConfig.getAppCode() + ".json");
        }
        return null;
    }

    /**
     * Second step of the chain: downloads the new configuration from the URL the version file gave
     * and keeps the function id as tag so the reply is stored under the right preference key.
     */
    private void requestUpdate(int funcId, String url) {
        tipRequest = new HttpRequest();
        tipRequest.setUrl(url);
        tipRequest.setTag(funcId);
        registRequestListener(tipRequest);
        sendRequest(tipRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // homeRequest is only created by requestLatestVersion with tag 2, so this branch compares
        // against the stored TIP_JSON version.
        if (request == homeRequest) {
            BinaryResponse binaryResponse = (BinaryResponse) response;
            // A missing or failed reply ends the chain silently; the cached configuration remains
            // in use.
            if (binaryResponse == null) {
                return;
            }
            byte[] result = binaryResponse.getData();
            try {
                //获取功能识别码
                int funcId = (int) request.getTag();
                String json = new String(result, "UTF-8");
                String last = "";
                PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
                if (funcId == 0) {
                    last = preferenceStore.getString("RISK_TIP");
                } else if (funcId == 1) {
                    last = preferenceStore.getString("JJKH_JSON");
                } else if (funcId == 2) {
                    last = preferenceStore.getString("TIP_JSON");
                }
                // The stored value must be a JSON array whose first element has header.vs; if it
                // is absent or not in that shape, parsing throws, the exception is logged and no
                // download is requested.
                JSONArray lastDataJA = new JSONArray(last);
                JSONObject lastDataJO = lastDataJA.getJSONObject(0);
                String lastVersion = lastDataJO.getJSONObject("header").getString("vs");
                JSONObject jsonObject = extractVersionData(json, funcId);
                String version = jsonObject.getString("vs");
                String downloadUrl = jsonObject.getString("downloadUrl");
                // Downloads only when the remote vs string differs from the stored one; for
                // example "1.2" against "1.3" triggers requestUpdate, while equal strings do
                // nothing. Any difference counts, including an older remote version.
                if (!version.equals(lastVersion)) {
                    requestUpdate(funcId, downloadUrl);
                }

            } catch (Exception e) {
                Functions.printException(e);
            }

        } else if (request == tipRequest) {
            BinaryResponse binaryResponse = (BinaryResponse) response;
            if (binaryResponse == null) {
                return;
            }
            byte[] result = binaryResponse.getData();
            try {
                // Stored as the raw text before any parsing, so a malformed download still
                // overwrites the previous copy and saveTipJson then just logs its error.
                String json = new String(result, "UTF-8");
                int RESPONSE_RISKTIP = (int) request.getTag();
                if (RESPONSE_RISKTIP == 0) {
                    PreferenceStore.getInstance(getActivity()).setString("RISK_TIP", json);
                } else if (RESPONSE_RISKTIP == 1) {
                    PreferenceStore.getInstance(getActivity()).setString("JJKH_JSON", json);
                } else if (RESPONSE_RISKTIP == 2) {
                    PreferenceStore.getInstance(getActivity()).setString("TIP_JSON", json);
                    saveTipJson(json);
                }
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
    }

    /**
     * Fills the carousel from the cached news; when the cache holds nothing, the adverts stay
     * hidden, as initViews left them.
     */
    private void loadNewsAds() {
        JpNewsVo jpNewsVo = JpNewsCache.getInstance().getJpNews();
        if (null != jpNewsVo) {
            adAdapter.setNews(jpNewsVo.getDataList());
        }
    }

    /**
     * Turns each element of columnMap into a FunctionItemInfo and keeps it only when
     * Functions.isSupportedFunction accepts its funid and funid, funname and imgurl are all
     * non-empty. Each element must have all six keys, because getString throws on a missing one
     * and ends the whole parse.
     */
    private void parseFunctions(JSONObject jsonObject, boolean dn) throws JSONException {
        JSONArray columnArray = jsonObject.getJSONArray("columnMap");
        List<FunctionItemInfo> functionItemInfos = new ArrayList<>();
        for (int i = 0; i < columnArray.length(); i++) {
            JSONObject itemO = columnArray.getJSONObject(i);
            String funid = itemO.getString("funid");
            String funname = itemO.getString("funname");
            String sgamer = itemO.getString("sgamer");
            String linkurl = itemO.getString("linkurl");
            String imgurl = itemO.getString("imgurl");
            String linktype = itemO.getString("linktype");
            FunctionItemInfo functionItemInfo = new FunctionItemInfo();
            functionItemInfo.setSgamer(sgamer);
            functionItemInfo.setFunname(funname);
            functionItemInfo.setLinkurl(linkurl);
            functionItemInfo.setImgurl(imgurl);
            functionItemInfo.setLinktype(linktype);
            functionItemInfo.setFunid(funid);

            // The support check runs before the emptiness check, so isSupportedFunction may be
            // called with an empty funid.
            if (Functions.isSupportedFunction(funid)) {
                if (TextUtils.isEmpty(funid)
                        || TextUtils.isEmpty(funname)
                        || TextUtils.isEmpty(itemO.getString("imgurl"))) {
                    continue;
                }
                functionItemInfos.add(functionItemInfo);
            }
        }
        saveFunctions(functionItemInfos, dn);
    }

    /**
     * Replaces the AppState map with the given items, keyed by trimmed funid followed by trimmed
     * funname, then rebuilds the displayed list and hands it to the grid.
     */
    private void saveFunctions(List<FunctionItemInfo> items, boolean dn) {
        AppState.getInstance().clearFunctionItems();
        //组合数据
        for (FunctionItemInfo info : items) {
            // Items sharing both funid and funname (after trimming) map to one key, so only the
            // last of them survives; for example "101"+"Quotes" twice leaves one entry.
            AppState.getInstance().putFunctionItem(info.getFunid().trim() + info.getFunname().trim(), info);
        }
        rebuildFunctionList();
        functionsView.setData(functionItems);
    }

    /**
     * Rebuilds functionItems from the AppState map in the map's key order, with one entry per
     * funid: an item whose funid is already listed replaces that entry in place, so with keys "1A"
     * and "1B" the list ends with one item, the one met later, at the position of the first.
     */
    private void rebuildFunctionList() {
        functionItems.clear();
        // With an empty map the list stays cleared and the grid shows nothing.
        if (AppState.getInstance().getFunctionItems().size() > 0) {
            //遍历本地数据更新显示列表
            for (String str : AppState.getInstance().getFunctionItems().keySet()) {
                boolean isNew = true;
                //构建新的数据
                FunctionItemInfo functionItemInfo = AppState.getInstance().getFunctionItems().get(str);
                functionItemInfo.setRemovable(false);
                //加列表中去
                for (int i = 0; i < functionItems.size(); i++) {
                    //覆盖已有数据
                    if (functionItems.get(i).getFunid().equals(functionItemInfo.getFunid())) {
                        isNew = false;
                        functionItems.set(i, functionItemInfo);
                        break;
                    }
                }
                if (isNew) {
                    functionItems.add(functionItemInfo);
                }
            }
            //重新处理所有 移除标记
            for (int i = 0; i < functionItems.size(); i++) {
                String keyStr = functionItems.get(i).getFunid().trim() + functionItems.get(i).getFunname().trim();
                if (AppState.getInstance().getFunctionItems().containsKey(keyStr)) {
                    functionItems.get(i).setRemovable(false);
                } else {
                    functionItems.get(i).setRemovable(true);
                }
            }
        }
    }

    /**
     * Looks up and wires every view; must run before loadLocalData and before any theme change,
     * which use these fields.
     */
    private void initViews() {
        header = rootView.findViewById(R.id.dzhMainHeader);
        whiteHeaderBg = getResources().getDrawable(R.color.theme_white_head_bg_color);
        blackHeaderBg = getResources().getDrawable(R.color.theme_black_head_bg_color);
        scrollView = rootView.findViewById(R.id.home_scrollview);
        scrollView.setOnScrollChangeListener((CustomScrollView2.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // At the very top the header is transparent over the content; once scrolled it takes
            // the current theme's background.
            if (v.getScrollY() == 0) {
                header.setBackground(getResources().getDrawable(R.color.transparent));
            } else {
                if (mLookFace == ThemeMode.WHITE) {
                    if (header.getBackground() != whiteHeaderBg) {
                        header.setBackground(whiteHeaderBg);
                    }
                } else if (mLookFace == ThemeMode.BLACK) {
                    if (header.getBackground() != blackHeaderBg) {
                        header.setBackground(blackHeaderBg);
                    }
                }
            }
        });
        fixModuleLayout = rootView.findViewById(R.id.linear_fixModule);
        // The fixed module row is shown by default; the app code checks below can hide it or swap
        // which entry it offers.
        fixModuleLayout.setVisibility(View.VISIBLE);
        View tvOpenAccount = rootView.findViewById(R.id.tvOpenAccount);
        tvOpenAccount.setVisibility(View.GONE);
        LinearLayout openAccountLayout = rootView.findViewById(R.id.linear_openAccount);
        openAccountLayout.setOnClickListener(view -> {
            ActivityLauncher.launch(new DelegateRequest(getActivity(), 0x1388));
        });
        LinearLayout linear_myPalmRoom = rootView.findViewById(R.id.linear_myPalmRoom);
        linear_myPalmRoom.setOnClickListener(view -> {
            ActivityLauncher.launch(new DelegateRequest(getActivity(), 0x138b));
        });
        if (AppConfig.getAppCode() == 8671) {
            openAccountLayout.setVisibility(View.VISIBLE);
            linear_myPalmRoom.setVisibility(View.GONE);
        } else if (AppConfig.getAppCode() == 8663) {
            fixModuleLayout.setVisibility(View.GONE);
        }
        khztLine = rootView.findViewById(R.id.lineKHZT);
        khztLine.setVisibility(View.GONE);
        searchEdit = rootView.findViewById(R.id.edit);
        searchEdit.setHintTextColor(getResources().getColor(R.color.white));
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("searchType", 0);
                ((BaseActivity) getActivity()).startActivity(SearchStockScreen.class, bundle);
            }
        });
        // The advert block is inflated separately and inserted at index 0 of the content layout,
        // so it sits above the other home modules.
        adLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hj_ui_ads2, null);
        adAdapter = new NewsAdapter(getActivity());
        adViewFlow = adLayout.findViewById(R.id.vf_ad);
        // Lets the parent take over a rightward swipe made on the first advert, and otherwise
        // stops the parent from intercepting so the carousel keeps horizontal swipes. For example,
        // down at x=100 and move to x=130 on item 0 gives dr=30, so the parent may intercept; the
        // same move on item 2 keeps the gesture in the carousel.
        adViewFlow.setOnTouchListener((v, event) -> {
            int x = (int) event.getX();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dr = x - touchX;
                    if (adViewFlow.getSelectedItemPosition() == 0 && dr > 0) {
                        rootView.getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        rootView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            // Returning false leaves the ViewFlow's own touch handling in place; this listener
            // only adjusts parent interception.
            return false;
        });
        adViewFlow.setAdapter(adAdapter);
        adIndicator = adLayout.findViewById(R.id.vf_indic_ad);
        adViewFlow.setFlowIndicator(adIndicator);
        adViewFlow.setOnItemClickListener((parent, view, position, id) -> {
            // No advert data yet means nothing to open.
            if (adItems.size() <= 0) {
                return;
            }
            String linkUrl = adItems.get(position).linkUrl;
            if (!TextUtils.isEmpty(linkUrl)) {
                StockNavigator.navigate(linkUrl, getActivity(), null, null);
            }
        });
        // Hidden until setNews finds at least one advert with an image.
        adLayout.setVisibility(View.GONE);
        contentLayout = rootView.findViewById(R.id.myLinearLayout);
        contentLayout.addView(adLayout, 0);
        refreshLayout = rootView.findViewById(R.id.refresh_view);
        functionsView = rootView.findViewById(R.id.functionsView);
        functionsView.setStatic(true);
        // The grid is static here and reports taps back to onItemClick.
        functionsView.setItemClickListener(this::onItemClick);
        marqueeView = rootView.findViewById(R.id.verticalMarquee);
        // 11 is the header mode value passed to DzhMainHeader.init as it stands.
        header.init(getActivity(), 11, null);
    }

    @Override
    public void changeLookFace(ThemeMode lookFace) {
        super.changeLookFace(lookFace);
        // Views are touched only while attached to an activity and given a theme; the padding step
        // below still runs in any case once adLayout exists.
        if (getActivity() != null && lookFace != null) {
            functionsView.setTheme(lookFace);
            refreshLayout.setTheme(lookFace);
            marqueeView.updateLookFace();
            switch (lookFace) {
                case BLACK:
                    mLookFace = ThemeMode.BLACK;
                    StatusBarUtil.setStatusBarColor(getActivity(), 0xff2e3036);
                    // Same rule as the scroll listener: transparent at the top, otherwise the
                    // theme header background, so switching themes while scrolled does not leave
                    // the old colour behind.
                    if (scrollView.getScrollY() == 0) {
                        header.setBackground(getResources().getDrawable(R.color.transparent));
                    } else {
                        if (header.getBackground() != blackHeaderBg) {
                            header.setBackground(blackHeaderBg);
                        }
                    }
                    refreshLayout.setBackgroundColor(0xff18222d);
                    fixModuleLayout.setBackgroundColor(0xff262d38);
                    khztLine.setBackgroundColor(0xff13232c);
                    rootView.setBackgroundColor(getResources().getColor(R.color.color_1a1f24));
                    break;
                case WHITE:
                    mLookFace = ThemeMode.WHITE;
                    StatusBarUtil.setStatusBarColor(getActivity(), 0xff1e46b4);
                    if (scrollView.getScrollY() == 0) {
                        header.setBackground(getResources().getDrawable(R.color.transparent));
                    } else {
                        if (header.getBackground() != whiteHeaderBg) {
                            header.setBackground(whiteHeaderBg);
                        }
                    }
                    rootView.setBackgroundColor(getResources().getColor(R.color.layout_click_color));
                    refreshLayout.setBackgroundColor(getResources().getColor(R.color.browser_item_selected));
                    fixModuleLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    khztLine.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
                    break;
            }
        }
        // Guards a call that arrives before initViews has created the advert layout.
        if (adLayout == null) {
            return;
        }
        int visibility = adLayout.getVisibility();
        // With adverts showing, the grid gets a small top gap (10dp) and 20px at the bottom;
        // without them it gets 70px of top padding instead, apparently to clear the header. The
        // same rule is repeated in NewsAdapter.setNews.
        if (visibility == View.VISIBLE) {
            functionsView.setPadding(0, Functions.dip2px(getActivity(), 10.0f), 0, 20);
        } else {
            functionsView.setPadding(0, 70, 0, 0);
        }
    }

    @Override
    public void onItemClick(FunctionItemInfo functionItemInfo) {
        if (functionItemInfo.getLinktype().equals("BS")) {
            // For one app code this single funid goes to the launcher instead of a web page.
            if (functionItemInfo.getFunid().equals("30001") && AppConfig.getAppCode() == 8704) {
                ActivityLauncher.launch(new DelegateRequest(getActivity(), null, 0x1388));
                return;
            }
            String url = functionItemInfo.getLinkurl();
            if (url.indexOf("//") == -1) url = "http://" + url;
            StockNavigator.openUrl(url, getActivity(), functionItemInfo.getFunname(), null);
        } else {
            // Non-"BS" items need a decimal funid, since Integer.parseInt throws on anything else
            // and nothing here catches it. When openFunction does not know the id, openScreen is
            // tried with the same id.
            boolean konwn = StockNavigator.openFunction(getActivity(), Integer.parseInt(functionItemInfo.getFunid()), functionItemInfo);
            if (!konwn) {
                StockNavigator.openScreen(getActivity(), null, Integer.parseInt(functionItemInfo.getFunid()));
            }
        }
    }

    @Override
    public void onDetach() {
        if (refreshLayout != null) {
            refreshLayout.setOnLoadListener(null);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAdFlipping();
        if (!isHidden()) {
            DzhApplication.getInstance().reportPageState("首页", 0);
        }
    }

    /**
     * Flipping starts only once the carousel has an adapter; the interval is 5000 ms for one app
     * code and 4000 ms for all others. setNews calls this again after new data arrives.
     */
    private void startAdFlipping() {
        if (adViewFlow != null && adViewFlow.getAdapter() != null) {
            if (AppConfig.getAppCode() == 8662) {
                adViewFlow.startAutoFlow(5000);
            } else {
                adViewFlow.startAutoFlow(4000);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        int size = marqueeView.getNotices().size();
        if (size > 0) {
            if (hidden) {
                marqueeView.stopFlipping();
            } else {
                if (size > 1) {
                    marqueeView.startFlipping();
                } else {
                    marqueeView.stopFlipping();
                }
            }
        }
        if (hidden) {
            DzhApplication.getInstance().reportPageState("首页", 1);
        } else {
            DzhApplication.getInstance().reportPageState("首页", 0);
        }
    }

    /**
     * 新闻适配器。
     */
    private class NewsAdapter extends BaseAdapter {
        /**
         * Inflater for advert pages, taken from the context given to the constructor.
         */
        private LayoutInflater inflater = null;
        /**
         * Image loader bound to the application context, used for remote advert images.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance(getContext().getApplicationContext());

        public NewsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        class ViewHolder {
            private ImageView imageView;

            public ImageView getImageView() {
                return imageView;
            }

            public void setImageView(ImageView imageView) {
                this.imageView = imageView;
            }
        }

        /**
         * Keeps only news with a non-empty image URL as adverts. A non-empty result replaces
         * adItems and shows the carousel; an empty one hides it but leaves the previous adItems in
         * place. The grid padding is then reset and the indicator and auto-flip are refreshed.
         */
        public void setNews(List<NewsVo> news) {
            List<AdItem> tempItems = new ArrayList<>();
            for (NewsVo info : news) {
                if (!TextUtils.isEmpty(info.getImgUrl())) {
                    tempItems.add(new AdItem(info.getImgUrl(), info.getTitle(), info.getUrl(), info.getOrigins()));
                }
            }
            if (tempItems.size() > 0) {
                adLayout.setVisibility(View.VISIBLE);
                adItems = tempItems;
                // Clears the grid's margins when adverts are present, so the grid sits directly
                // below the carousel.
                NumberUtils.setMargins(functionsView, 0, 0, 0, 0);
            } else {
                adLayout.setVisibility(View.GONE);
            }
            int visibility = adLayout.getVisibility();
            if (visibility == View.VISIBLE) {
                functionsView.setPadding(0, Functions.dip2px(getActivity(), 10.0f), 0, 20);
            } else {
                functionsView.setPadding(0, 70, 0, 0);
            }
            notifyDataSetChanged();
            adIndicator.requestLayout();
            startAdFlipping();
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return adItems == null ? 0 : adItems.size();
        }

        @Override
        public Object getItem(int position) {
            return adItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.dzh_home_adv_item, null);
                viewHolder.setImageView((ImageView) convertView.findViewById(R.id.iv_adv));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (adItems != null && adItems.size() > 0) {
                // Tagging the ImageView with the requested URL lets the async callback check that
                // a recycled view still wants this image.
                viewHolder.getImageView().setTag(adItems.get(position).imageUrl);

                //这个是本地图片，为了便于本地区分，origins赋值为-1
                if ("-1".equals(adItems.get(position).origins)) {//本地图片
                    // For local adverts imageUrl is a drawable resource name; a lookup result of 0
                    // means no such drawable, and the page is left blank.
                    int resId = getResources().getIdentifier(adItems.get(position).imageUrl, "drawable", getActivity().getPackageName());
                    if (resId != 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        if (bitmap != null) {
                            int imgHeight = bitmap.getHeight();
                            int imgWidth = bitmap.getWidth();
                            Functions.log("imgHeight = " + imgHeight + ",imgWidth = " + imgWidth);
                            // Scales the carousel height to the screen width while keeping the
                            // image's aspect ratio, with integer division: a 750x300 image on a
                            // 1080 px wide screen gives 1080*300/750 = 432 px.
                            int iv_height = AppConfig.getInstance().getScreenWidth() * imgHeight / imgWidth;
                            adViewFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iv_height));
                            viewHolder.getImageView().setImageBitmap(bitmap);
                        }
                    }
                } else {
                    final ViewHolder holder = viewHolder;
                    // The callback may arrive after the view was recycled for another position;
                    // the carousel is still resized, but the bitmap is set only when the view's
                    // tag still equals this URL.
                    imageLoader.load(adItems.get(position).imageUrl, (url, data) -> {
                        Bitmap bitmap = decodeBytes(data);
                        if (bitmap != null) {
                            int imgHeight = bitmap.getHeight();
                            int imgWidth = bitmap.getWidth();
                            Functions.log("imgHeight = " + imgHeight + ",imgWidth = " + imgWidth);
                            int iv_height = AppConfig.getInstance().getScreenWidth() * imgHeight / imgWidth;
                            // Each loaded image resizes the whole carousel, so the height follows
                            // whichever image finished loading last.
                            adViewFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iv_height));

                            if (url.equals(holder.getImageView().getTag())) {
                                holder.getImageView().setImageBitmap(bitmap);
                            }
                        }
                    });
                }

            }
            return convertView;
        }

        /**
         * 二进制数据转位图对象。
         */
        private Bitmap decodeBytes(byte[] data) {
            // Null input gives null, and a stream BitmapFactory cannot decode also yields null, so
            // callers check for null only.
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
            }
            return bitmap;
        }
    }

    /**
     * 广告类。
     *
     */
    private class AdItem {
        /**
         * 图片URL。
         */
        public String imageUrl;
        /**
         * 标题。
         */
        public String title;
        /**
         * 链接地址。
         */
        public String linkUrl;
        /**
         * "-1" marks an advert whose imageUrl is the name of a drawable resource rather than a
         * remote URL; getView checks for it.
         */
        public String origins;

        public AdItem(String imageUrl, String title, String linkUrl, String origins) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.linkUrl = linkUrl;
            this.origins = origins;
        }
    }
}

/*
 * Shows a screen of app functions: a user-chosen grid at the top and one grid per category below,
 * built first from cached JSON and then refreshed from a server request. The view setup loads the
 * saved user list from PreferenceStore under "USER_SELF_DATE", shows a loading dialog and posts
 * handler message 2, so loadLocalData runs 200 ms later. loadLocalData reads two cache files,
 * builds the categories and sends the HTTP request; its response rebuilds the categories and
 * rewrites the cache. The header's right button toggles edit mode. In edit mode, taps on category
 * items add them to or remove them from myFunctions, and taps on top items remove them; long-press
 * drag reorders the top grid, with a delayed save through the handler. Outside edit mode, taps go
 * to openFunction, which opens a web URL or a native screen depending on the link type.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FullyGridLayoutManager;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CacheFileUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StockNavigator;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that receives its own header callbacks. Leaving through header tag 0 or the back key
 * sets result code 222 before finishing.
 */
public class MoreFunctionFragment extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private RelativeLayout rootLayout;
    private DzhHeader header;

    private LinearLayout categoryContainer;
    /**
     * Parallel by index to categoryAdapters and categoryRecyclers. loadCategories replaces all
     * three arrays with arrays sized to the number of non-empty categories.
     */
    private TextView[] categoryTitles = new TextView[3];
    /**
     * Stays null until the first loadCategories call, which is why setEditMode checks it before
     * looping.
     */
    private CategoryAdapter[] categoryAdapters;
    private RecyclerView[] categoryRecyclers;
    private TextView myDataTitle;
    private RecyclerView myGrid;
    private MyFunctionAdapter myAdapter;

    private Context context;
    /**
     * Functions from the default cache. In edit mode, any item whose funid matches one of these is
     * marked uncheckable, so it cannot be added or removed. Stays null if that cache file is
     * missing.
     */
    private List<FunctionItemInfo> defaultFunctions;
    /**
     * One list per non-empty category, in JSON key order. The inner lists are handed directly to
     * the adapters, and loadCategories refills lists that already exist instead of replacing them.
     */
    private List<List<FunctionItemInfo>> categoryLists = new ArrayList<>();
    /**
     * Maps a version string to the JSON text of a "data" object. After a server response it holds
     * exactly one entry and is written to the "/moreFunctionDate.txt" cache.
     */
    private Map<String, String> moreFunctionMap = new LinkedHashMap<>();
    /**
     * Holds the most recent request. handleResponse compares against it by identity, so responses
     * to other requests on this listener are ignored.
     */
    private HttpRequest functionRequest;
    /**
     * The user's chosen functions, in top-grid order, persisted under "USER_SELF_DATE".
     * CategoryAdapter.reloadMyFunctions replaces this reference with a freshly read list;
     * MyFunctionAdapter always reads the field, so it follows the swap.
     */
    private List<FunctionItemInfo> myFunctions = new ArrayList<>();
    private ItemTouchHelper dragHelper;
    /**
     * Read by both adapters when binding and when handling clicks, so changing it needs a rebind,
     * which setEditMode performs.
     */
    private boolean editMode;
    /**
     * Set in changeLookFace. applyCategoryTheme and both bind methods read it; binding treats
     * anything but WHITE as the dark style.
     */
    private ThemeMode lookFace;

    @Override
    protected void init(Bundle bundle) {
        // Only lays out views here. Data loading is deferred through the handler so the loading
        // dialog can appear first.
        setContentView(R.layout.more_function);
        context = this;
        initViews();
    }

    private void loadLocalData() {
        // Each value in this cache is a JSON string holding a "columnMap" array. Every key
        // rebuilds defaultFunctions from scratch, so with several keys only the entries from the
        // last key in iteration order remain.
        LinkedHashMap defaultFunctionMap = (LinkedHashMap) CacheFileUtils.readCache(this, "/defaultFunctionDate.txt");
        if (defaultFunctionMap != null) {
            Set set = defaultFunctionMap.keySet();
            for (Object aSet : set) {
                String key = (String) aSet;
                try {
                    JSONObject obj = new JSONObject((String) defaultFunctionMap.get(key));
                    JSONArray array = obj.getJSONArray("columnMap");
                    defaultFunctions = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String compversion, name, funid, linkurl, sgamer, image, linkType;
                        JSONObject object = array.getJSONObject(i);
                        // getString throws when a field is missing. The catch below then abandons
                        // the rest of this key's array, keeping any items already added.
                        name = object.getString("funname");
                        compversion = object.getString("compversion");
                        sgamer = object.getString("sgamer");
                        linkurl = object.getString("linkurl");
                        image = object.getString("imgurl");
                        linkType = object.getString("linktype");
                        funid = object.getString("funid");

                        FunctionItemInfo functionItemInfo = new FunctionItemInfo();
                        functionItemInfo.setCompversion(compversion);
                        functionItemInfo.setSgamer(sgamer);
                        functionItemInfo.setFunname(name);
                        functionItemInfo.setLinkurl(linkurl);
                        functionItemInfo.setImgurl(image);
                        functionItemInfo.setLinktype(linkType);
                        functionItemInfo.setFunid(funid);
                        // Items whose funid Functions rejects are parsed but not kept, so they
                        // never block checking in edit mode.
                        if (Functions.isSupportedFunction(funid)) {
                            defaultFunctions.add(functionItemInfo);
                        }
                    }
                } catch (Exception e) {
                    Functions.printException(e);
                }
            }
        }

        // The cached category data is copied into the field, so a later server response can clear
        // and replace it. Each entry is passed to loadCategories, which rebuilds the whole
        // category area, so the last entry is the one shown.
        LinkedHashMap moreFunctionMap = (LinkedHashMap) CacheFileUtils.readCache(this, "/moreFunctionDate.txt");
        if (moreFunctionMap != null) {
            this.moreFunctionMap.clear();
            this.moreFunctionMap.putAll(moreFunctionMap);
            Set set = this.moreFunctionMap.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    JSONObject jsonObject = new JSONObject(this.moreFunctionMap.get(key));
                    loadCategories(jsonObject);
                } catch (JSONException e) {
                    Functions.printException(e);
                }

            }
        }

        // The request is sent even when the cache was read. Extra data 0 is the marker
        // handleResponse checks before parsing.
        sendFunctionRequest(AppConfig.getMoreFunctionUrl(), 0);
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.more_function_layout);
        header = (DzhHeader) findViewById(R.id.function_more_header);
        header.setup(this, this);
        myDataTitle = (TextView) findViewById(R.id.tvMyDataTitle);
        categoryContainer = (LinearLayout) findViewById(R.id.more_function_LinearLayout);
        myGrid = (RecyclerView) findViewById(R.id.myDataRecyclerView);
        myAdapter = new MyFunctionAdapter();

        // Four columns, the same as each category grid built in loadCategories.
        myGrid.setLayoutManager(new FullyGridLayoutManager(this, 4));
        myGrid.setAdapter(myAdapter);
        // Runs before the delayed load so the top grid can appear immediately. It also attaches
        // the drag helper, which happens once because initViews is called only from init.
        loadMyFunctions();
        getLoadingDialog().show();
        // The dialog stays visible until loadCategories finishes, or until the request times out
        // or fails.
        handler.sendEmptyMessageDelayed(2, 200);
    }

    /**
     * Registering this activity routes the result to handleResponse, handleTimeout or
     * netException. funId travels as extra data so handleResponse can tell what was asked for.
     */
    private void sendFunctionRequest(String url, int funId) {
        functionRequest = new HttpRequest();
        functionRequest.setUrl(url);
        functionRequest.setExtraData(funId);
        registRequestListener(functionRequest);
        sendRequest(functionRequest);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag is set by DzhHeader. Tag 0 leaves with result 222 and returns true; tag 3
        // toggles edit mode and swaps the right-hand text; all other tags return false.
        int i = (int) view.getTag();
        switch (i) {
            case 0:
                setResult(222);
                finish();
                return true;
            case 3:
                setEditMode(!editMode);
                if (editMode) {
                    header.setRightText("完成");
                } else {
                    header.setRightText("编辑");
                }
                break;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 16424;
        // The initial right-hand label. OnChildClick swaps it each time edit mode flips.
        titleConfig.rightText = "编辑";
        titleConfig.title = "更多";
        titleConfig.listener = this;

    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        // Keeps the header instance handed back by DzhHeader, so later setRightText calls reach
        // the header that is shown.
        this.header = dzhHeader;
    }

    /**
     * Rebinds the top grid, then makes each category adapter reload myFunctions from the store and
     * rebind, so check marks match the current edit state. Before the first category load, only
     * the top grid changes.
     */
    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        myAdapter.notifyDataSetChanged();
        if (categoryAdapters == null) {
            return;
        }
        for (int i = 0; i < categoryAdapters.length; i++) {
            categoryAdapters[i].reloadMyFunctions();
        }
    }

    @Override
    public void handleTimeout(Request request) {
        // Only hides the dialog. Any categories already built from the cache stay on screen.
        getLoadingDialog().dismiss();
    }

    @Override
    public void netException(Request request, Exception e) {
        // Same handling as a timeout: the dialog is dismissed and cached content is kept.
        getLoadingDialog().dismiss();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (request == functionRequest) {
            BinaryResponse binaryResponse = (BinaryResponse) response;
            if (binaryResponse == null) {
                return;
            }
            try {
                // Only requests tagged 0 are parsed; any other extra data is ignored silently.
                if ((int) request.getExtraData() == 0) {
                    byte[] buffer = binaryResponse.getData();
                    String resultStr = new String(buffer, "utf-8");
                    // The body may carry text before the JSON array, so parsing starts at the
                    // first '['. If there is no '[', indexOf returns -1, substring throws, and the
                    // catch below leaves the screen unchanged.
                    String str = resultStr.substring(resultStr.indexOf("["));

                    JSONArray rootArray = new JSONArray(str);
                    JSONObject jsonObj = rootArray.getJSONObject(0);
                    JSONObject jsonHeader = jsonObj.getJSONObject("header");
                    jsonHeader.getString("error");
                    String version = jsonHeader.getString("vs");
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    // The categories are rebuilt before caching. If parsing throws here, the old
                    // cache file is kept.
                    loadCategories(jsonData);

                    moreFunctionMap.clear();
                    moreFunctionMap.put(version, jsonData.toString());
                    // The cast holds because the field is created as a LinkedHashMap. The cache
                    // then holds a single version-to-data entry.
                    CacheFileUtils.saveCache(this, "/moreFunctionDate.txt", (LinkedHashMap) moreFunctionMap);
                }
            } catch (UnsupportedEncodingException e) {
                Functions.printException(e);
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
    }

    private void loadCategories(JSONObject jsonObject) {

        try {
            // Walks the category names in JSON key order. The counter i advances only for
            // non-empty arrays. Example: keys A with 3 items, B empty, C with 2 items give titles
            // [A, C], categoryLists [A's items, C's items] and i = 2.
            Iterator iterator = jsonObject.keys();
            List<String> titles = new ArrayList<String>();

            int i = 0;
            while (iterator.hasNext()) {
                String category = (String) iterator.next();
                JSONArray array = jsonObject.getJSONArray(category);
                // An empty category gets no title, list or view, and does not use up an index.
                if (array == null || array.length() == 0) {
                    continue;
                }
                titles.add(category);
                List<FunctionItemInfo> items = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    FunctionItemInfo itemInfo = new FunctionItemInfo();
                    itemInfo.setCompversion(object.getString("compversion"));
                    itemInfo.setSgamer(object.getString("sgamer"));
                    itemInfo.setFunname(object.getString("funname"));
                    itemInfo.setLinkurl(object.getString("linkurl"));
                    itemInfo.setImgurl(object.getString("imgurl"));
                    itemInfo.setLinktype(object.getString("linktype"));
                    itemInfo.setFunid(object.getString("funid"));
                    if (Functions.isSupportedFunction(itemInfo.getFunid())) {
                        items.add(itemInfo);
                    }
                }
                // An existing list at this index is refilled in place, so an adapter still holding
                // that list sees the new items.
                if (categoryLists.size() > i) {
                    categoryLists.get(i).clear();
                    categoryLists.get(i).addAll(items);
                } else {
                    categoryLists.add(items);
                }
                i++;
            }
            // Drops lists left over from a previous load that had more categories. Example: 4
            // lists before and i = 2 now removes the last two, leaving exactly i lists.
            while (categoryLists.size() > i) {
                categoryLists.remove(categoryLists.size() - 1);
            }
            // The arrays are resized to the category count and the container is emptied, so every
            // section is inflated again on each call.
            categoryTitles = new TextView[categoryLists.size()];
            categoryAdapters = new CategoryAdapter[categoryLists.size()];
            categoryRecyclers = new RecyclerView[categoryLists.size()];
            categoryContainer.removeAllViews();

            for (int j = 0; j < i; j++) {
                // Each section is inflated from a layout holding a title and a grid. Its views are
                // stored at index j so applyCategoryTheme can recolor them.
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_function_f, null);
                TextView title = (TextView) relativeLayout.findViewById(R.id.more_function_title);
                title.setText(titles.get(j));
                categoryTitles[j] = title;
                RecyclerView recyclerView = (RecyclerView) relativeLayout.findViewById(R.id.home_function_item_grid);
                categoryRecyclers[j] = recyclerView;
                recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
                CategoryAdapter adapter = new CategoryAdapter();
                categoryAdapters[j] = adapter;
                recyclerView.setAdapter(adapter);
                // setItems also reloads myFunctions from the store before notifying, so the check
                // marks reflect saved choices.
                adapter.setItems(categoryLists.get(j));
                categoryContainer.addView(relativeLayout, j);
            }
            // Theming runs after every index has been filled. The dialog is dismissed only if
            // nothing above threw; otherwise the exception is printed and the dialog stays.
            applyCategoryTheme();
            getLoadingDialog().dismiss();
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    private void loadMyFunctions() {
        // The stored list is copied into the existing myFunctions list rather than replacing the
        // reference.
        ArrayList<FunctionItemInfo> functionItemInfos = (ArrayList<FunctionItemInfo>) PreferenceStore.getInstance(this).getList("USER_SELF_DATE",
                FunctionItemInfo.class);
        myFunctions.clear();
        myFunctions.addAll(functionItemInfos);
        myAdapter.notifyDataSetChanged();
        // Attaches drag-to-reorder to the top grid. The callback writes into myFunctions and the
        // top adapter.
        initDragSort();
    }

    /**
     * A null theme is ignored after super runs. BLACK and WHITE recolor the root, the top grid and
     * its title; other values only update the header and store lookFace.
     */
    @Override
    public void changeLookFace(ThemeMode lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace == null) {
            return;
        }
        if (header != null) {
            header.changeLookFace();
        }
        this.lookFace = lookFace;
        switch (lookFace) {
            case BLACK:
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                }
                myGrid.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                myDataTitle.setBackgroundColor(getResources().getColor(R.color.function_icon_selected));
                myDataTitle.setTextColor(getResources().getColor(R.color.theme_black_fun_more_title_text));
                break;
            case WHITE:
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                }

                myGrid.setBackgroundColor(getResources().getColor(R.color.white));
                myDataTitle.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                myDataTitle.setTextColor(getResources().getColor(R.color.theme_white_fun_more_title_text));
                break;
        }
    }

    /**
     * Recolors the category views created by the last loadCategories call. Every array slot is
     * filled there, so the loops meet no empty entries.
     */
    private void applyCategoryTheme() {
        switch (lookFace) {
            case BLACK:
                for (RecyclerView recyclerView : categoryRecyclers) {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                }
                for (TextView title : categoryTitles) {
                    title.setBackgroundColor(getResources().getColor(R.color.function_icon_selected));
                    title.setTextColor(getResources().getColor(R.color.theme_black_fun_more_title_text));
                }
                break;
            case WHITE:
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                }
                for (RecyclerView recyclerView : categoryRecyclers) {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                for (TextView title : categoryTitles) {
                    title.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                    title.setTextColor(getResources().getColor(R.color.theme_white_fun_more_title_text));
                }
                break;
        }
    }

    /**
     * The back key leaves with result 222, the same as header tag 0, and the event is still passed
     * to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(222);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs on the main thread. Message 1 saves myFunctions; message 2 loads cached and server
     * data; message 3 carries a funid whose category grid must refresh its check marks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // This is the delayed save scheduled by drag moves; reloadMyFunctions may
                    // cancel it and save early.
                    PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                    break;
                case 2:
                    loadLocalData();
                    break;
                case 3:
                    String funid = (String) msg.obj;
                    boolean isBreak = false;
                    // 加载所有列表刷新自选
                    for (int i = 0; i < categoryLists.size(); i++) {
                        for (int j = 0; j < categoryLists.get(i).size(); j++) {
                            if (funid.equals(categoryLists.get(i).get(j).getFunid())) {
                                isBreak = true;
                                break;
                            }
                        }
                        // Only the first category containing the id is reloaded. It re-reads
                        // myFunctions from the store, which the top-grid click saved before
                        // sending this message.
                        if (isBreak) {
                            categoryAdapters[i].reloadMyFunctions();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initDragSort() {
        // 拖拽排序
        dragHelper = new ItemTouchHelper(
                new ItemTouchHelper.Callback() {
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        // Grid layouts allow dragging in all four directions, other layouts only
                        // up and down. Swipe flags are 0, so onSwiped is never needed.
                        if (recyclerView.getLayoutManager()
                                instanceof GridLayoutManager) {
                            final int dragFlags = ItemTouchHelper.UP
                                    | ItemTouchHelper.DOWN
                                    | ItemTouchHelper.LEFT
                                    | ItemTouchHelper.RIGHT;
                            final int swipeFlags = 0;
                            return makeMovementFlags(dragFlags, swipeFlags);
                        } else {
                            final int dragFlags = ItemTouchHelper.UP
                                    | ItemTouchHelper.DOWN;
                            final int swipeFlags = 0;
                            return makeMovementFlags(dragFlags, swipeFlags);
                        }
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Moves the item by adjacent swaps so every item in between shifts by one.
                        // Example: from 1 to 3 swaps (1,2) then (2,3); the item ends at 3 and the
                        // items at 2 and 3 move to 1 and 2.
                        int fromPosition = viewHolder.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(myFunctions, i, i + 1);
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(myFunctions, i, i - 1);
                            }
                        }
                        myAdapter.notifyItemMoved(fromPosition, toPosition);
                        // Each move cancels the pending save and schedules a new one 500 ms later,
                        // so a drag of many steps writes to the store once, after movement stops.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 500);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    }

                    @Override
                    public boolean isLongPressDragEnabled() {
                        // Long-press dragging is on whether or not edit mode is active.
                        return true;
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        // Highlights the held item while dragging. clearView resets it to
                        // transparent when the drag ends.
                        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                        }
                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
        dragHelper.attachToRecyclerView(myGrid);
    }

    /**
     * Grid for one category. Check marks come from comparing each item's funid against myFunctions
     * and defaultFunctions.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private List<FunctionItemInfo> items;

        public void setItems(List<FunctionItemInfo> items) {
            this.items = items;
            // Refreshes myFunctions before the rebind that reloadMyFunctions triggers, so the
            // first bind already sees saved choices.
            reloadMyFunctions();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position, List payloads) {
            bindHolder(holder, position, payloads);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
            return new CategoryViewHolder(view);
        }

        public void bindHolder(final CategoryViewHolder holder, final int position, List payloads) {
            // Partial binds with a payload change nothing; only payload-free binds redraw the
            // item.
            if (payloads.isEmpty()) {
                bindHolder(holder, position);
            }
        }

        public void bindHolder(final CategoryViewHolder holder, final int position) {
            // The white theme hides the divider lines and uses a plain background; any other theme
            // shows the dividers and the selector background.
            if (lookFace == ThemeMode.WHITE) {
                holder.bottomLine.setVisibility(View.GONE);
                holder.rightLine.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_white);
                holder.nameView.setTextColor(getResources().getColor(R.color.light_black_text_color));
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.function_icon_selector);
                holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
            }

            // A placeholder icon is set first, so a recycled view does not keep its previous icon
            // while the real one loads.
            holder.imageView.setImage(getResources().getDrawable(R.drawable.icon));

            holder.imageView.setSelfSelect(items.get(position).getSelfSelect());
            holder.nameView.setText(items.get(position).getFunname());
            holder.nameView.setVisibility(View.VISIBLE);
            int res = 0;
            int funID;
            try {
                // A funid that is not numeric falls back to 0 for the icon lookup. When the lookup
                // gives 0, the image is loaded from imgurl instead.
                funID = Integer.parseInt(items.get(position).getFunid());
            } catch (Exception ex) {
                Functions.printException(ex);
                funID = 0;
            }
            res = Functions.getFunctionIconRes(funID);
            if (res != 0) {
                holder.imageView.setImage(context.getResources().getDrawable(res));
            } else {
                ImageLoader.getInstance(MoreFunctionFragment.this).loadImage(items.get(position).getImgurl(), holder.imageView.getImageView());
            }
            holder.imageView.showNewFlag(false);
            if (items.get(position).isNew()) {
                holder.imageView.showNewFlag(true);
            } else {
                holder.imageView.showNewFlag(false);
            }
            if (editMode) {
                holder.imageView.setCheckImageVisibility(View.VISIBLE);
                // The flag starts true and is set false only when the funid is already in
                // myFunctions. So true means "not yet in my list", and a tap then adds the item.
                holder.imageView.setIsAdded(true);
                for (FunctionItemInfo itemInfo : myFunctions) {
                    if (TextUtils.isEmpty(itemInfo.getFunid())) {
                        continue;
                    }
                    if (itemInfo.getFunid().equals(items.get(position).getFunid())) {
                        holder.imageView.setIsAdded(false);
                        break;
                    }
                }
                holder.imageView.refreshCheckImage();
                // Items in the default set are marked uncheckable; the click listener then ignores
                // them in edit mode.
                if (defaultFunctions != null) {
                    for (FunctionItemInfo itemInfo : defaultFunctions) {
                        if (TextUtils.isEmpty(itemInfo.getFunid())) {
                            continue;
                        }
                        if (itemInfo.getFunid().equals(items.get(position).getFunid())) {
                            holder.imageView.setCanCheck(false);
                            break;
                        }
                    }
                }
            } else {
                holder.imageView.setCheckImageVisibility(View.GONE);
            }
            // The holder keeps the bound item for its click listener, which uses it to add, remove
            // or open.
            holder.setItem(items.get(position));
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private View itemLayout;
            private TextView nameView;
            private CheckImageView imageView;
            private View bottomLine;
            private View rightLine;
            private FunctionItemInfo item;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                nameView = (TextView) itemView.findViewById(R.id.text);
                imageView = (CheckImageView) itemView.findViewById(R.id.image);
                imageView.setCheckImageVisibility(View.GONE);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                rightLine = itemView.findViewById(R.id.right_line);

                itemView.setOnClickListener(clickListener);
            }

            public void setItem(FunctionItemInfo item) {
                this.item = item;
            }

            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode, uncheckable items are ignored. An item already in the list is
                    // removed by its first funid match; otherwise a copy is appended. Either way
                    // the top grid rebinds and the list is saved at once.
                    if (editMode) {
                        if (!imageView.getCanCheck()) {
                            return;
                        }
                        if (!imageView.getIsAdded()) {
                            //删除
                            imageView.setIsAdded(true);
                            for (int i = 0; i < myFunctions.size(); i++) {
                                FunctionItemInfo itemInfo = myFunctions.get(i);
                                // Compares by funid, so a list entry with a null funid would throw
                                // here. Entries are only built from server data or from this copy.
                                if (itemInfo.getFunid().equals(item.getFunid())) {
                                    myFunctions.remove(itemInfo);
                                    myAdapter.notifyDataSetChanged();
                                    PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                                    break;
                                }
                            }
                        } else {
                            // 添加
                            FunctionItemInfo tempInfo = new FunctionItemInfo();
                            // Copies only these seven fields into a new object, so the list entry
                            // does not share the category item instance.
                            tempInfo.setCompversion(item.getCompversion());
                            tempInfo.setSgamer(item.getSgamer());
                            tempInfo.setFunname(item.getFunname());
                            tempInfo.setLinkurl(item.getLinkurl());
                            tempInfo.setImgurl(item.getImgurl());
                            tempInfo.setLinktype(item.getLinktype());
                            tempInfo.setFunid(item.getFunid());
                            imageView.setIsAdded(false);
                            myFunctions.add(tempInfo);
                            myAdapter.notifyDataSetChanged();
                            PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                        }

                    } else {
                        //非编辑
                        openFunction(item);
                    }
                }
            };
        }

        /**
         * Saves any pending drag reorder first, so re-reading the store does not lose it. Then it
         * replaces the myFunctions reference with the stored list and rebinds this category.
         */
        public void reloadMyFunctions() {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
                PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
            }
            myFunctions = (List<FunctionItemInfo>) PreferenceStore.getInstance(context).getList("USER_SELF_DATE",
                    FunctionItemInfo.class);
            notifyDataSetChanged();
        }
    }

    /**
     * Top grid bound directly to the myFunctions field, so it follows a reference swap made by
     * reloadMyFunctions.
     */
    class MyFunctionAdapter extends RecyclerView.Adapter<MyFunctionAdapter.MyFunctionViewHolder> {

        @Override
        public MyFunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MyFunctionViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(MyFunctionViewHolder holder, int position, List payloads) {
            bindHolder(holder, position, payloads);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            if (myFunctions == null) {
                return 0;
            }
            return myFunctions.size();
        }

        public MyFunctionViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
            return new MyFunctionViewHolder(view);
        }

        public void bindHolder(final MyFunctionViewHolder holder, final int position, List payloads) {
            if (payloads.isEmpty()) {
                bindHolder(holder, position);
            }
        }

        public void bindHolder(final MyFunctionViewHolder holder, final int position) {
            if (lookFace == ThemeMode.WHITE) {
                holder.bottomLine.setVisibility(View.GONE);
                holder.rightLine.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_white);
                holder.nameView.setTextColor(getResources().getColor(R.color.light_black_text_color));
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.function_icon_selector);
                holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
            }

            FunctionItemInfo item = myFunctions.get(position);

            holder.imageView.setImage(getResources().getDrawable(R.drawable.icon));

            holder.imageView.setSelfSelect(item.getSelfSelect());
            holder.nameView.setText(item.getFunname());
            holder.nameView.setVisibility(View.VISIBLE);
            int res = 0;
            int funID;
            try {
                funID = Integer.parseInt(item.getFunid());
            } catch (Exception ex) {
                Functions.printException(ex);
                funID = 0;
            }
            res = Functions.getFunctionIconRes(funID);
            if (res != 0) {
                holder.imageView.setImage(context.getResources().getDrawable(res));
            } else {
                ImageLoader.getInstance(MoreFunctionFragment.this).loadImage(item.getImgurl(), holder.imageView.getImageView());
            }
            holder.imageView.showNewFlag(false);
            if (item.isNew()) {
                holder.imageView.showNewFlag(true);
            } else {
                holder.imageView.showNewFlag(false);
            }
            if (editMode) {
                holder.imageView.setCheckImageVisibility(View.VISIBLE);
                // The check state is reset on each bind, then default functions are marked
                // uncheckable, so tapping them in edit mode does nothing.
                holder.imageView.resetCheck();
                if (defaultFunctions != null) {
                    for (FunctionItemInfo itemInfo : defaultFunctions) {
                        if (TextUtils.isEmpty(itemInfo.getFunid())) {
                            continue;
                        }
                        if (itemInfo.getFunid().equals(item.getFunid())) {
                            holder.imageView.setCanCheck(false);
                            break;
                        }
                    }
                }
            } else {
                holder.imageView.setCheckImageVisibility(View.GONE);
            }
            holder.setPosition(position);
        }

        class MyFunctionViewHolder extends RecyclerView.ViewHolder {
            private View itemLayout;
            private TextView nameView;
            private CheckImageView imageView;
            private View bottomLine;
            private View rightLine;

            private int position;

            public MyFunctionViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                nameView = (TextView) itemView.findViewById(R.id.text);
                imageView = (CheckImageView) itemView.findViewById(R.id.image);
                imageView.setCheckImageVisibility(View.GONE);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                rightLine = itemView.findViewById(R.id.right_line);

                itemView.setOnClickListener(clickListener);
            }

            public void setPosition(int position) {
                this.position = position;
            }

            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the live adapter position, which stays correct after drag moves.
                    // NO_POSITION, seen during layout changes, is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (editMode) {
                        if (!imageView.getCanCheck()) {
                            return;
                        }
                        // The item is removed by position, saved at once and the grid rebinds.
                        // Message 3 with its funid then lets the category that lists it clear the
                        // check.
                        FunctionItemInfo info = myFunctions.get(position);
                        myFunctions.remove(position);
                        PreferenceStore.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                        notifyDataSetChanged();
                        Message message = Message.obtain();
                        message.what = 3;
                        message.obj = info.getFunid();
                        handler.sendMessage(message);
                    } else {
                        //非编辑
                        openFunction(myFunctions.get(position));
                    }
                }
            };
        }
    }


    private void openFunction(FunctionItemInfo item) {
        // Link type "BS" opens a web page; any other type opens a native screen chosen by the
        // numeric funid.
        if (item.getLinktype().equals("BS")) {
            // For certain pairs of function id and channel id, the item launches a delegate
            // request or another app instead of the generic URL path below, and returns early.
            if (item.getFunid().equals("30001") && AppConfig.getChannelId() == 8704) {
                ActivityLauncher.launch(new DelegateRequest(this, null, 5000));
                return;
            }
            if (item.getFunid().equals("22007") && AppConfig.getChannelId() == 8627) {
                Bundle bundle = new Bundle();
                bundle.putString("wisdomBaseUrl", item.getLinkurl());
                bundle.putString("wisdomBaseUrl2", item.getSgamer());
                ActivityLauncher.launch(new DelegateRequest(this, null, bundle , -1, 5013));
                return;
            }
            if (item.getFunid().equals("30001") && AppConfig.getChannelId() == 8662) {
                try {
                    // Launches another app by its fixed package name. Any exception while
                    // launching falls back to opening linkurl with an ACTION_VIEW intent.
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.thinkive.mobile.account_gk"));
                } catch (Exception e) {
                    Uri uri = Uri.parse(item.getLinkurl());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return;
            }
            String url = item.getLinkurl();
            if (url.indexOf("//") == -1) {
                url = "http://" + url;
            }
            // Only function 31001 gets the user parameters appended by buildLinkUrl.
            if (31001 == Functions.parseInt(item.getFunid())) {
                url = buildLinkUrl(url);
            }
            StockNavigator.openUrl(url, this, item.getFunname(), null);
        } else {
            // StockNavigator.openFunction is tried first; only when it returns false does
            // openScreen run with the same numeric id.
            if (!StockNavigator.openFunction(this, Integer.parseInt(item.getFunid()), item)) {
                StockNavigator.openScreen(this, null, Integer.parseInt(item.getFunid()));
            }

        }
    }


    /**
     * 处理当前登录用户<br>
     * 添加当前登录用户
     */
    public static String buildLinkUrl(String url) {
        // LX starts as "1" with an empty ZBZ. A logged-in trade session sets LX to "3" and ZBZ to
        // the customer code; otherwise ZBZ takes column 2 of the first saved account when that is
        // not empty. Both values are appended with "&", so the url must already have a query part.
        // An empty url returns "".
        String lx = "1";
        String zbz = "";
        if (TradeManager.isLoggedIn()) {
            lx = "3";
            zbz = TradeSession.getCustomerCode();
        } else {
            if (TradeSettings.savedAccounts != null && TradeSettings.savedAccounts.length > 0) {
                if (!TextUtils.isEmpty(TradeSettings.savedAccounts[0][2])) {
                    zbz = TradeSettings.savedAccounts[0][2];
                }
            }
        }
        return TextUtils.isEmpty(url) ? "" : url + "&LX=" + encodeParam(lx) + "&ZBZ=" + encodeParam(zbz);
    }


    /**
     * A null input returns "". Otherwise the bytes, in the default charset, are Base64-encoded
     * without line breaks and then URL-encoded as GBK, so '+', '/' and '=' become percent escapes.
     * If GBK is unsupported, the plain Base64 text is returned.
     */
    public static String encodeParam(String param) {
        String result = "";
        if (param != null) {
            result = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
            try {
                result = URLEncoder.encode(result, "GBK");
            } catch (UnsupportedEncodingException e) {
                Functions.printException(e);
            }
        }
        return result;
    }
}

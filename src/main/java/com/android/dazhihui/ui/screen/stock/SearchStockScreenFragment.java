/*
 * Stock search screen. Text typed into the edit field goes through a custom on-screen keypad
 * popup, because the system keyboard is suppressed. Each edit sends a network query. Replies are
 * parsed into parallel per-row arrays, and a Handler bound to the creating looper then pushes
 * those arrays into the list adapter. When the text is empty, the list instead shows either the
 * browse-history list or the self-selected list, chosen by the label menu. The searchType extra
 * from the launching intent decides what a row tap does. Add and delete icons edit the
 * self-selected list, and a broadcast receiver, registered only between onResume and onPause,
 * refreshes the tapped row afterwards.
 */
package com.android.dazhihui.ui.screen.stock;

import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.util.Functions;

/**
 * Passes itself as the response listener on every request it sends, so all server replies come
 * back through handleResponse and then handleQueryResponse.
 */
public class SearchStockScreenFragment extends com.android.dazhihui.ui.screen.BaseFragment {

    /**
     * Row index of the last add or delete icon tap, or -1 before any tap. The receiver reads it to
     * know which row's self-selected flag to recheck.
     */
    private int selectedPosition = -1;
    private android.content.BroadcastReceiver selfStockReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Proceeds only when the action matches, the fragment is still attached, and
            // selectedPosition is a valid index into the adapter's codes. Membership is re-read
            // from the manager rather than assumed from which icon was tapped.
            if (!(!intent.getAction().equals(com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.ACTION_SELF_STOCK_ADD_OR_DEL) || getActivity() == null || selectedPosition < 0 || selectedPosition >= resultAdapter.getCodes().length)) {
                boolean added = com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager().containsSelfStock(resultAdapter.getCodes()[selectedPosition]);
                resultAdapter.setSelfFlag(selectedPosition, added);
                resultAdapter.notifyDataSetChanged();
                // Set before the text is cleared. Clearing fires the TextWatcher, and with this
                // flag set refreshSearch only hides the cancel icon instead of reloading a list.
                // The flag is cleared right after, so later empty text reloads the list again.
                selfStockChanged = true;
                searchText = "";
                searchEdit.setText(searchText);
                selfStockChanged = false;
            }
        }
    };
    /**
     * From the "searchType" extra, default 0. Value 0 shows the recent-stock label and opens
     * detail screens. Value 1 opens the warning screen, 2 returns the pick as an activity result,
     * and 3 stores a left or right index choice.
     */
    private int searchType = 0;
    /**
     * stockCodes, stockNames, stockAbbrCodes, stockTypes, selfSelectedFlags and stockFlags are
     * rebuilt together on each parsed reply with one common length. Index i in each describes list
     * row i.
     */
    private String[] stockCodes;
    /**
     * From the "type" extra. Any nonzero value makes a single-match reply always list the row
     * instead of auto-opening it.
     */
    private int type;
    private android.widget.ListView resultListView;
    private String[] stockNames;
    /**
     * Filled only by the 2943 and 2939 reply branches. The item-click handler checks it for null
     * and length before reading the "BI" prefix.
     */
    private String[] responseCodes;
    private String[] stockAbbrCodes;
    private int[] stockTypes;
    private android.widget.EditText searchEdit;
    /**
     * Written into both list requests after the sub-id. Nothing shown here changes it from 0.
     */
    private int sortMode = 0;
    private boolean[] stockFlags;

    private com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultAdapter resultAdapter;
    /**
     * Codes sent in place of the literal texts "03" and "04". refreshSearch is the only reader.
     */
    private static java.lang.String shIndexCode = "SH000001";
    private static java.lang.String szIndexCode = "SZ399001";
    private java.lang.String logTag = "SEARCH";
    private android.widget.TextView recentStockLabel;
    private android.widget.TextView searchResultLabel;
    /**
     * Upper-cased text of the last query sent. Its length decides whether a single-match reply is
     * opened automatically.
     */
    private java.lang.String lastSearchCode = "";
    private boolean searchPending = false;
    private long lastSearchTime;
    private android.widget.ImageView cancelIcon;
    private com.android.dazhihui.ui.widget.SearchPopup inputHelper;
    /**
     * Cleared while a reply is being parsed and set again by ResultHandler. Row taps and icon
     * clicks are ignored while it is false, so they never index arrays that are being replaced.
     */
    private boolean dataReady;
    private com.android.dazhihui.data.cache.DatabaseManager prefStore;
    /**
     * Created in initListeners on that call's looper, so adapter creation and updates run on that
     * looper's thread.
     */
    private com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultHandler resultHandler;
    private com.android.dazhihui.ui.widget.LabelMenu labelMenu;
    private android.view.View labelGroup;
    /**
     * True after label-menu index 0 is picked. When the text becomes empty, it decides whether the
     * self-selected list or the browse list is reloaded.
     */
    private boolean selfStockMode = false;
    /**
     * From the "index_type" extra. Value 1 writes the LEFT_INDEX_* keys, 2 writes the
     * RIGHT_INDEX_* keys, and any other value stores nothing.
     */
    private int indexType = 0;
    private android.view.View inputViewGroup;
    private android.view.View searchInputView;
    private android.view.View rootView;
    private int labelNameColor;
    /**
     * The adapter keeps this same array reference, so setSelfFlag writes land here too until the
     * next reply replaces it.
     */
    private boolean[] selfSelectedFlags;
    private boolean selfStockChanged = false;
    private com.android.dazhihui.ui.model.stock.SelfSelectedStockManager selfStockManager;
    /**
     * Latest edit-field text, set by onTextChanged, the cancel icon or the receiver. refreshSearch
     * depends on onTextChanged having set it before afterTextChanged calls refreshSearch.
     */
    private java.lang.CharSequence searchText;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // rootView must be assigned before initData, because initViews looks up every child view
        // through it.
        rootView = inflater.inflate(com.android.dazhihui.R.layout.search_stock_screen_fragment, null);
        initData();
        return rootView;
    }

    /**
     * Order matters. Extras are read before initViews, which branches on searchType. initViews
     * runs before initListeners, which attaches to the views it found, and the theme is applied
     * last once all views exist.
     */
    public void initData() {
        // Loads the self-selected list from local storage when it is empty, so the
        // containsSelfStock checks made while parsing replies see the saved stocks.
        if (com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
            com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().loadDataFromLocal();
        }
        android.os.Bundle bundle = getActivity().getIntent().getExtras();
        // Without extras, searchType, type and indexType keep their default 0.
        if (bundle != null) {
            searchType = bundle.getInt("searchType");
            type = bundle.getInt("type");
            indexType = bundle.getInt("index_type");
        }
        labelNameColor = getResources().getColor(com.android.dazhihui.R.color.theme_white_self_stock_label_name);
        selfStockManager = com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager();
        initViews();
        initListeners();
        changeLookFace(mLookFace);
    }

    protected void initViews() {
        if (rootView != null) {
            labelGroup = rootView.findViewById(com.android.dazhihui.R.id.label_group);
            labelMenu = (com.android.dazhihui.ui.widget.LabelMenu) rootView.findViewById(com.android.dazhihui.R.id.label_menu_view);
            searchResultLabel = (android.widget.TextView) rootView.findViewById(com.android.dazhihui.R.id.label_search_result);
            com.android.dazhihui.ui.widget.adv.AdvertView advView = (com.android.dazhihui.ui.widget.adv.AdvertView) rootView.findViewById(com.android.dazhihui.R.id.myAdvView);
            advView.setColorResources(com.android.dazhihui.R.color.theme_advert_yellow, com.android.dazhihui.R.color.theme_advert_yellow, 0);
            advView.setAdvCode(104);
            // Registers the advert view with the host only when the activity is an
            // AdvertBaseActivity. Any other host leaves it unregistered.
            if (!(getActivity() == null || !(getActivity() instanceof com.android.dazhihui.ui.screen.AdvertBaseActivity))) {
                ((com.android.dazhihui.ui.screen.AdvertBaseActivity) getActivity()).addAdvertView(advView);
            }
            searchEdit = (android.widget.EditText) rootView.findViewById(com.android.dazhihui.R.id.edit);
            searchInputView = rootView.findViewById(com.android.dazhihui.R.id.searchstock_input);
            inputViewGroup = rootView.findViewById(com.android.dazhihui.R.id.input_viewgroup);
            recentStockLabel = (android.widget.TextView) rootView.findViewById(com.android.dazhihui.R.id.label_recent_stock);
            // A nonzero searchType shows the label menu for switching between lists. Type 0 shows
            // only the recent-stock label.
            if (searchType != 0) {
                recentStockLabel.setVisibility(View.GONE);
                labelMenu.setVisibility(View.VISIBLE);
            } else {
                recentStockLabel.setVisibility(View.VISIBLE);
                labelMenu.setVisibility(View.GONE);
            }
            // The system keyboard is disabled before the SearchPopup is built, so the popup is the
            // only input surface.
            disableSoftInput();
            inputHelper = new com.android.dazhihui.ui.widget.SearchPopup(getActivity(), getActivity(), searchEdit, rootView);
            inputHelper.show();
            resultListView = (android.widget.ListView) rootView.findViewById(com.android.dazhihui.R.id.searchstock_listview);
            cancelIcon = (android.widget.ImageView) rootView.findViewById(com.android.dazhihui.R.id.searchstock_cancel);
            // The cancel icon starts hidden. refreshSearch shows it once the text is non-empty.
            cancelIcon.setVisibility(View.GONE);
        }
    }

    protected void initListeners() {
        prefStore = com.android.dazhihui.data.cache.DatabaseManager.getInstance();
        // Returning true consumes the touch, so the field does not process it further. The touch
        // only re-shows the popup.
        searchEdit.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                inputHelper.show();
                return true;
            }
        });
        cancelIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Setting empty text fires the TextWatcher, which runs refreshSearch's empty-text
                // branch to restore labels and reload a list.
                searchText = "";
                searchEdit.setText(searchText);
            }
        });
        searchEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
                android.util.Log.w(logTag, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
                android.util.Log.w(logTag, "onTextChanged");
                // Every change, including a programmatic setText, passes through here and then
                // afterTextChanged. So each edit sends exactly one request through refreshSearch.
                searchPending = false;
                searchText = s;
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                android.util.Log.w(logTag, "afterTextChanged");
                searchPending = true;
                lastSearchTime = java.lang.System.currentTimeMillis();
                android.util.Log.w(logTag, "mLastSearchTime = " + lastSearchTime);
                refreshSearch();
            }
        });
        resultListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Taps are ignored until ResultHandler has marked the data ready.
                if (dataReady) {
                    if (searchType == 0) {
                        // A "BI" prefix opens the plate list with a MarketVo built from the name.
                        // Anything else, or a null or too-short responseCodes, goes through
                        // openStockDetail.
                        if (responseCodes == null || position >= responseCodes.length || !responseCodes[position].startsWith("BI")) {
                            openStockDetail(position);
                        } else {
                            com.android.dazhihui.ui.model.stock.MarketVo vo = new com.android.dazhihui.ui.model.stock.MarketVo(stockNames[position], false, false, -1);
                            android.os.Bundle bundle = new android.os.Bundle();
                            bundle.putString("code", responseCodes[position]);
                            bundle.putParcelable("market_vo", vo);
                            android.content.Intent intent = new android.content.Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), PlateListScreen.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else if (searchType == 1) {
                        android.os.Bundle bundle2 = new android.os.Bundle();
                        // Picks screenId 8002 when the code is found by getIndexCodePosition
                        // (result >= 0), otherwise 8001. The warning screen receives it along with
                        // name and code.
                        if (com.android.dazhihui.util.Functions.getIndexCodePosition(stockCodes[position]) >= 0) {
                            bundle2.putInt("screenId", 8002);
                        } else {
                            bundle2.putInt("screenId", 8001);
                        }
                        bundle2.putString("name", stockNames[position]);
                        bundle2.putString("code", stockCodes[position]);
                        ((com.android.dazhihui.ui.screen.BaseActivity) getActivity()).startActivity(AddWarningActivity.class, bundle2);
                        getActivity().finish();
                    } else if (searchType == 2) {
                        android.os.Bundle bundle3 = new android.os.Bundle();
                        bundle3.putString("name", stockNames[position]);
                        bundle3.putString("code", stockCodes[position]);
                        // The market type is passed back as a String, not an int.
                        bundle3.putString("type", java.lang.String.valueOf(stockTypes[position]));
                        android.content.Intent resultIntent = new android.content.Intent();
                        resultIntent.putExtras(bundle3);
                        getActivity().setResult(android.app.Activity.RESULT_OK, resultIntent);
                        getActivity().finish();
                    } else if (searchType == 3) {
                        // closeDatabase follows each group of writes. For an indexType other than
                        // 1 or 2, nothing is saved but the activity still finishes.
                        if (indexType == 1) {
                            prefStore.putString("LEFT_INDEX_CODE", stockCodes[position]);
                            prefStore.putString("LEFT_INDEX_NAME", stockNames[position]);
                            prefStore.putInt("LEFT_INDEX_TYPE", stockTypes[position]);
                            prefStore.closeDatabase();
                        } else if (indexType == 2) {
                            prefStore.putString("RIGHT_INDEX_CODE", stockCodes[position]);
                            prefStore.putString("RIGHT_INDEX_NAME", stockNames[position]);
                            prefStore.putInt("RIGHT_INDEX_TYPE", stockTypes[position]);
                            prefStore.closeDatabase();
                        }
                        getActivity().finish();
                    }
                }
            }
        });
        // Returning false lets the list still scroll and click. The touch also dismisses and
        // resets the keypad popup.
        resultListView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                inputHelper.hide();
                inputHelper.reset();
                return false;
            }
        });
        // The first load always shows the browse list, whatever label the menu shows.
        requestBrowseList();
        com.android.dazhihui.util.Functions.statisticsCount("", 1178);
        resultHandler = new com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultHandler(android.os.Looper.myLooper());
        labelMenu.setOnChangeListener(new com.android.dazhihui.ui.widget.LabelMenu.OnChangeListener() {
            @Override
            public void onChange(int index) {
                // Menu index 0 selects the self-selected list. Every other index falls back to the
                // browse list.
                if (index == 0) {
                    selfStockMode = true;
                    requestSelfStockList();
                    return;
                }
                selfStockMode = false;
                requestBrowseList();
            }
        });
    }

    /**
     * On API 10 and below the field's input type is set to none. Newer versions hide the soft
     * input at window level and also call setSoftInputShownOnFocus(false) through reflection.
     */
    private void disableSoftInput() {
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            searchEdit.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                java.lang.reflect.Method method = android.widget.EditText.class.getMethod("setSoftInputShownOnFocus", new java.lang.Class[]{java.lang.Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(searchEdit, new java.lang.Object[]{java.lang.Boolean.valueOf(false)});
            } catch (java.lang.Exception e) {
                // If the reflective lookup or call fails, the exception is only logged and the
                // window-level hiding still applies.
                Functions.printException(e);
            }
        }
    }

    public void refreshSearch() {
        android.util.Log.w(logTag, "process");
        // Non-empty text hides both list labels, shows the result label and the cancel icon, then
        // sends one query.
        if (searchText.length() > 0) {
            labelMenu.setVisibility(View.GONE);
            recentStockLabel.setVisibility(View.GONE);
            searchResultLabel.setVisibility(View.VISIBLE);
            if (cancelIcon.getVisibility() == View.GONE) {
                cancelIcon.setVisibility(View.VISIBLE);
            }
            // "03" and "04" are shortcuts for the Shanghai and Shenzhen composite indexes
            if (searchText.toString().equals("03")) {
                searchStock(shIndexCode);
            } else if (searchText.toString().equals("04")) {
                searchStock(szIndexCode);
            } else if (searchText.toString().toLowerCase().equals("max911")) {
                ((com.android.dazhihui.ui.screen.BaseActivity) getActivity()).startActivity(ScrectScreen.class);
            } else {
                searchStock(searchText.toString());
            }
        } else {
            // For empty text, a list is reloaded only when selfStockChanged is false and the label
            // menu and recent label are not both showing. isShown also requires their ancestors to
            // be visible. After the receiver clears the text, only the cancel icon is hidden, so
            // the updated list stays.
            if (selfStockChanged || (labelMenu.isShown() && recentStockLabel.isShown())) {
                if (cancelIcon.getVisibility() == View.VISIBLE) {
                    cancelIcon.setVisibility(View.GONE);
                }
            } else {
                // Restores the label that fits the mode. Type 0 gets the recent label, the others
                // get the label menu.
                if (searchType == 0) {
                    recentStockLabel.setVisibility(View.VISIBLE);
                } else {
                    labelMenu.setVisibility(View.VISIBLE);
                }
                searchResultLabel.setVisibility(View.GONE);
                if (selfStockMode) {
                    requestSelfStockList();
                } else {
                    requestBrowseList();
                }
                if (cancelIcon.getVisibility() == View.VISIBLE) {
                    cancelIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Packet 2955 with sub-id 106, the sort mode and the browse-history codes. The reply is parsed
     * by the 2955 branch of handleQueryResponse.
     */
    public void requestBrowseList() {
        com.android.dazhihui.network.protocol.RequestPacket req = new com.android.dazhihui.network.protocol.RequestPacket(2955);
        req.writeShort(106);
        req.writeShort(sortMode);
        req.writeStringVector(selfStockManager.getBrowseStockCodeVector());
        com.android.dazhihui.network.protocol.RequestTask task = new com.android.dazhihui.network.protocol.RequestTask(req);
        task.setResponseListener(this);
        com.android.dazhihui.network.NetworkManager.getInstance().sendRequest(task);
    }

    /**
     * Sends packet 2939 with the upper-cased text. For example, "abc" is sent and stored as "ABC".
     * The reply is handled by the 2939 branch.
     */
    public void searchStock(java.lang.String searchStr) {
        com.android.dazhihui.network.protocol.RequestPacket req = new com.android.dazhihui.network.protocol.RequestPacket(2939);
        lastSearchCode = searchStr.toUpperCase();
        req.writeString(lastSearchCode);
        com.android.dazhihui.network.protocol.RequestTask task = new com.android.dazhihui.network.protocol.RequestTask(req);
        task.setResponseListener(this);
        com.android.dazhihui.network.NetworkManager.getInstance().sendRequest(task);
    }

    /**
     * Closes and resets the keypad popup on every configuration change.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        inputHelper.hide();
        inputHelper.reset();
    }

    /**
     * Parses a reply into fresh per-row arrays and tells ResultHandler what to do. Message 1
     * rebuilds the list. Message 2 only sets dataReady again. Replies with null data are ignored.
     */
    public void handleQueryResponse(com.android.dazhihui.network.protocol.PacketResponse.ResponseData resp) {
        byte[] bts = resp.data;
        int id = resp.type;
        if (bts != null) {
            // An empty search reply leaves the arrays and list untouched. Message 2 just
            // re-enables taps on the rows already shown.
            if (bts.length == 0 && id == 2939) {
                dataReady = false;
                resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 2));
                return;
            }
            // Blocks taps while the arrays below are swapped out.
            dataReady = false;
            com.android.dazhihui.network.protocol.PacketReader reader = new com.android.dazhihui.network.protocol.PacketReader(bts);
            try {
                if (id == 2955) {
                    // Layout of a 2955 reply: three skipped shorts, a row count, then per row a
                    // code, a name, a skipped byte, a type byte and six skipped ints. Each row's
                    // code is also checked against the self-selected list.
                    reader.readShort();
                    reader.readShort();
                    reader.readShort();
                    int attrCount = reader.readShort();
                    stockCodes = new java.lang.String[attrCount];
                    stockAbbrCodes = new java.lang.String[attrCount];
                    stockTypes = new int[attrCount];
                    stockNames = new java.lang.String[attrCount];
                    selfSelectedFlags = new boolean[attrCount];
                    // Rows from this reply get every stockFlags entry as false.
                    stockFlags = new boolean[attrCount];
                    for (int i = 0; i < attrCount; i++) {
                        stockCodes[i] = reader.readString();
                        stockNames[i] = reader.readString();
                        reader.readByte();
                        stockTypes[i] = reader.readByte();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        selfSelectedFlags[i] = com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager().containsSelfStock(stockCodes[i]);
                        stockAbbrCodes[i] = com.android.dazhihui.util.Functions.getDisplayCode(stockCodes[i]);
                    }
                    resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 1));
                } else if (id == 2943) {
                    // Layout of a 2943 reply: a count, then per row a code, a name and a type
                    // byte. k advances once per row, so it always ends equal to paraCount and the
                    // copies cover every row.
                    int paraCount = reader.readShort();
                    java.lang.String[] ncs = new java.lang.String[paraCount];
                    java.lang.String[] nns = new java.lang.String[paraCount];
                    responseCodes = new java.lang.String[paraCount];
                    int[] sts = new int[paraCount];
                    boolean[] added = new boolean[paraCount];
                    int k = 0;
                    for (int i = 0; i < paraCount; i++) {
                        java.lang.String code = reader.readString();
                        java.lang.String name = reader.readString();
                        int stockType = reader.readByte();
                        responseCodes[k] = code;
                        ncs[k] = name;
                        nns[k] = com.android.dazhihui.util.Functions.getDisplayCode(responseCodes[k]);
                        added[k] = com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager().containsSelfStock(responseCodes[k]);
                        sts[k] = stockType;
                        k++;
                    }
                    stockNames = new java.lang.String[k];
                    stockAbbrCodes = new java.lang.String[k];
                    stockTypes = new int[k];
                    stockCodes = new java.lang.String[k];
                    selfSelectedFlags = new boolean[k];
                    stockFlags = new boolean[k];
                    java.lang.System.arraycopy(ncs, 0, stockNames, 0, k);
                    java.lang.System.arraycopy(nns, 0, stockAbbrCodes, 0, k);
                    java.lang.System.arraycopy(sts, 0, stockTypes, 0, k);
                    java.lang.System.arraycopy(responseCodes, 0, stockCodes, 0, k);
                    java.lang.System.arraycopy(added, 0, selfSelectedFlags, 0, k);
                    resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 1));
                    // Returns straight after queuing message 1, skipping the close and the
                    // trailing message 2 further down.
                    return;
                } else if (id == 2939) {
                    // A 2939 reply holds one match: code, name, type byte, then skipped fields.
                    // Its final byte sets stockFlags[0] only when it equals 1.
                    java.lang.String code = reader.readString();
                    java.lang.String name = reader.readString();
                    int sourceId = reader.readByte();
                    responseCodes = new java.lang.String[1];
                    responseCodes[0] = code;
                    stockNames = new java.lang.String[1];
                    stockAbbrCodes = new java.lang.String[1];
                    stockTypes = new int[1];
                    stockCodes = new java.lang.String[1];
                    selfSelectedFlags = new boolean[1];
                    stockFlags = new boolean[1];
                    stockNames[0] = name;
                    stockCodes[0] = code;
                    stockTypes[0] = sourceId;
                    stockAbbrCodes[0] = com.android.dazhihui.util.Functions.getDisplayCode(code);
                    selfSelectedFlags[0] = com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager().containsSelfStock(code);
                    reader.readByte();
                    reader.readShort();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    stockFlags[0] = reader.readByte() == 1;
                    // A nonzero type extra always lists the match.
                    if (type != 0) {
                        resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 1));
                        return;
                    }
                    try {
                        // Queries of five or fewer characters list the match, for example "600".
                        // Longer ones such as "600000" auto-open it when searchType is 0: a "BI"
                        // code opens the plate list, anything else openStockDetail(0). Other
                        // search types list it.
                        if (lastSearchCode.length() <= 5) {
                            resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 1));
                        } else {
                            if (searchType == 0) {
                                resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 2));
                                if (responseCodes[0].contains("BI")) {
                                    com.android.dazhihui.ui.model.stock.MarketVo vo = new com.android.dazhihui.ui.model.stock.MarketVo(stockNames[0], false, false, -1);
                                    android.os.Bundle bundle = new android.os.Bundle();
                                    bundle.putString("code", responseCodes[0]);
                                    bundle.putParcelable("market_vo", vo);
                                    android.content.Intent intent = new android.content.Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(getActivity(), PlateListScreen.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    openStockDetail(0);
                                }
                            } else {
                                resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 1));
                            }
                            // a non-numeric search text ends up in the catch below and refreshes the list
                            java.lang.Integer.parseInt(lastSearchCode);
                        }
                    } catch (java.lang.Exception e) {
                        resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 1));
                    }
                }
            } catch (java.lang.Exception e) {
                // Parse failures are only logged. Flow still reaches close and message 2, so taps
                // become enabled again without the adapter being refreshed.
                Functions.printException(e);
            }
            reader.close();
            // Also queued after each handled 2955 and 2939 reply, following any message 1 queued
            // above. Its only effect is setting dataReady.
            resultHandler.sendMessage(android.os.Message.obtain(resultHandler, 2));
        }
    }

    /**
     * Builds one StockVo per row so the detail screen receives the whole list plus the chosen
     * index. A null stockCodes or an out-of-range index does nothing. A "BI" code opens the plate
     * list instead. The activity finishes after either launch.
     */
    public void openStockDetail(int currentIndex) {
        if (stockCodes != null) {
            int len = stockCodes.length;
            if (currentIndex >= 0 && currentIndex < len) {
                // Returns without navigating when the names array length differs from the codes
                // array length.
                if (stockNames.length != len || stockNames.length != len) {
                    return;
                }
                java.util.Vector<com.android.dazhihui.ui.model.stock.StockVo> vector = new java.util.Vector<>();
                for (int i = 0; i < len; i++) {
                    vector.add(new com.android.dazhihui.ui.model.stock.StockVo(stockNames[i], stockCodes[i], stockTypes[i], stockFlags[0]));
                }
                android.os.Bundle bundle = new android.os.Bundle();
                com.android.dazhihui.ui.model.stock.StockVo selectedStock = vector.get(currentIndex);
                java.lang.String code = selectedStock.getCode();
                if (code == null || !code.contains("BI")) {
                    bundle.putParcelable("stock_vo", vector.get(currentIndex));
                    com.android.dazhihui.util.StockNavigator.openStock(getActivity(), vector, currentIndex, bundle);
                } else {
                    com.android.dazhihui.ui.model.stock.MarketVo vo = new com.android.dazhihui.ui.model.stock.MarketVo(selectedStock.getName(), false, false, -1);
                    bundle.putString("code", selectedStock.getCode());
                    bundle.putParcelable("market_vo", vo);
                    android.content.Intent intent = new android.content.Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), PlateListScreen.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        }
    }

    /**
     * The back key first closes and resets a visible keypad popup. Only when no popup is showing
     * does it finish the activity. It always returns false.
     */
    public boolean onBackKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputHelper == null || !inputHelper.isShowing()) {
                getActivity().finish();
            } else {
                inputHelper.hide();
                inputHelper.reset();
            }
        }
        return false;
    }

    /**
     * Same packet 2955 as requestBrowseList but with sub-id 107 and the self-selected codes. The
     * reply goes through the same 2955 branch.
     */
    public void requestSelfStockList() {
        com.android.dazhihui.network.protocol.RequestPacket req = new com.android.dazhihui.network.protocol.RequestPacket(2955);
        req.writeShort(107);
        req.writeShort(sortMode);
        req.writeStringVector(selfStockManager.getSelfStockCodeVector());
        com.android.dazhihui.network.protocol.RequestTask task = new com.android.dazhihui.network.protocol.RequestTask(req);
        task.setResponseListener(this);
        com.android.dazhihui.network.NetworkManager.getInstance().sendRequest(task);
    }

    /**
     * Turns a market type and code prefix into a label. Types 0 and 1 depend on the prefix (SH,
     * SZ, ZH, HK, HH, NS/NY). Type 16 depends only on SH or SZ. Types 10 and 11 return fixed text.
     * For example, type 16 with "SZ200002" yields shenB, while type 4 or an unmatched prefix
     * yields "".
     */
    private java.lang.String getMarketLabel(int type, java.lang.String code) {
        int resID = 0;
        switch (type) {
            case 0:
            case 1:
                if (!android.text.TextUtils.isEmpty(code)) {
                    if (code.startsWith("SH")) {
                        resID = com.android.dazhihui.R.string.huA;
                        // Each break inside these if blocks leaves the switch at once, so later
                        // prefixes are not tested.
                        break;
                    } else if (code.startsWith("SZ")) {
                        resID = com.android.dazhihui.R.string.shenA;
                        break;
                    } else if (code.startsWith("ZH")) {
                        resID = com.android.dazhihui.R.string.shenH;
                        break;
                    } else if (code.startsWith("HK")) {
                        resID = com.android.dazhihui.R.string.ganggu;
                        break;
                    } else if (code.startsWith("HH")) {
                        resID = com.android.dazhihui.R.string.hugangtong;
                        break;
                    } else if (code.startsWith("NS") || code.startsWith("NY")) {
                        resID = com.android.dazhihui.R.string.meigu;
                        break;
                    }
                }
                break;
            case 2:
                resID = com.android.dazhihui.R.string.jijin;
                break;
            case 3:
                resID = com.android.dazhihui.R.string.zhaiquan;
                break;
            case 5:
                resID = com.android.dazhihui.R.string.xzq;
                break;
            case 6:
                resID = com.android.dazhihui.R.string.waihui;
                break;
            case 7:
                resID = com.android.dazhihui.R.string.qihuo;
                break;
            case 8:
                resID = com.android.dazhihui.R.string.qizhi;
                break;
            case 9:
                resID = com.android.dazhihui.R.string.rgz;
                break;
            case 10:
                return "ETF";
            case 11:
                return "LOF";
            case 12:
                resID = com.android.dazhihui.R.string.zhuanzhai;
                break;
            case 13:
                resID = com.android.dazhihui.R.string.xintuo;
                break;
            case 14:
                resID = com.android.dazhihui.R.string.quanzheng;
                break;
            case 15:
                resID = com.android.dazhihui.R.string.huigou;
                break;
            case 16:
                if (!android.text.TextUtils.isEmpty(code)) {
                    if (code.startsWith("SH")) {
                        resID = com.android.dazhihui.R.string.huB;
                        break;
                    } else if (code.startsWith("SZ")) {
                        resID = com.android.dazhihui.R.string.shenB;
                        break;
                    }
                }
                break;
            case 17:
                resID = com.android.dazhihui.R.string.shangpin;
                break;
        }
        // A zero resource id means no label matched. getView then hides the type view for that
        // row.
        if (resID == 0) {
            return "";
        }
        return getResources().getString(resID);
    }

    /**
     * Timeouts are ignored, so the shown list and dataReady stay as they were.
     */
    @Override
    public void handleTimeout(com.android.dazhihui.network.protocol.Request request) {
    }

    /**
     * Only PacketResponse replies are parsed. Any other Response type is dropped.
     */
    @Override
    public void handleResponse(com.android.dazhihui.network.protocol.Request request, com.android.dazhihui.network.protocol.Response response) {
        if (response instanceof com.android.dazhihui.network.protocol.PacketResponse) {
            handleQueryResponse(((com.android.dazhihui.network.protocol.PacketResponse) response).getResponseData());
        }
    }

    /**
     * Network errors are ignored in the same way as timeouts.
     */
    @Override
    public void netException(com.android.dazhihui.network.protocol.Request request, java.lang.Exception exception) {
    }

    /**
     * Binds rows by position from array references handed over by ResultHandler. It reads the
     * fragment's searchType and theme, and the icon listeners use the fragment's own stockCodes
     * and stockNames.
     */
    class ResultAdapter extends android.widget.BaseAdapter {
        private boolean[] selfFlags;
        private java.lang.String[] displayCodes;
        private java.lang.String[] displayNames;
        private java.lang.String[] codes;
        private int[] types;

        class ViewHolder {
            android.widget.ImageView addIcon;
            android.widget.TextView addedView;
            android.widget.ImageView deleteIcon;
            android.widget.TextView nameView;
            android.widget.LinearLayout rightLayout;
            android.widget.TextView codeView;
            android.widget.TextView typeView;

            ViewHolder() {
            }
        }

        public ResultAdapter(java.lang.String[] displayCodes, java.lang.String[] displayNames, boolean[] flags, java.lang.String[] codes, int[] types) {
            this.displayCodes = displayCodes;
            this.displayNames = displayNames;
            this.codes = codes;
            this.selfFlags = flags;
            this.types = types;
        }

        @Override
        public int getCount() {
            // The row count follows displayCodes, so every other array must be at least this long
            // for getView's unguarded reads.
            return displayCodes.length;
        }

        @Override
        public java.lang.Object getItem(int position) {
            return displayCodes[position];
        }

        /**
         * Writes through to the shared flags array, so the next bind of that row shows the new add
         * or delete state.
         */
        public void setSelfFlag(int i, boolean added) {
            selfFlags[i] = added;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public java.lang.String[] getCodes() {
            return codes;
        }

        /**
         * Swaps all array references at once, then fires both change notifications so the list
         * rebinds every row.
         */
        public void updateData(java.lang.String[] displayCodes, java.lang.String[] displayNames, boolean[] flags, java.lang.String[] codes, int[] types) {
            this.displayCodes = displayCodes;
            this.displayNames = displayNames;
            this.selfFlags = flags;
            this.codes = codes;
            this.types = types;
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }

        /**
         * Reuses row views through the ViewHolder stored as the view's tag. Theme colors and icons
         * are reapplied on every bind, because a recycled view may have been styled under the
         * other theme.
         */
        @Override
        public android.view.View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) {
            com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultAdapter.ViewHolder holder;
            android.view.View view = convertView;
            if (view == null) {
                view = android.view.LayoutInflater.from(getContext()).inflate(com.android.dazhihui.R.layout.search_stock_list_item, null);
                holder = new com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultAdapter.ViewHolder();
                holder.codeView = (android.widget.TextView) view.findViewById(com.android.dazhihui.R.id.searchListStockCode);
                holder.nameView = (android.widget.TextView) view.findViewById(com.android.dazhihui.R.id.searchListStockName);
                holder.addedView = (android.widget.TextView) view.findViewById(com.android.dazhihui.R.id.searchListAdded);
                holder.addIcon = (android.widget.ImageView) view.findViewById(com.android.dazhihui.R.id.searchListAddIcon);
                holder.deleteIcon = (android.widget.ImageView) view.findViewById(com.android.dazhihui.R.id.searchListDelIcon);
                holder.typeView = (android.widget.TextView) view.findViewById(com.android.dazhihui.R.id.stockType);
                holder.rightLayout = (android.widget.LinearLayout) view.findViewById(com.android.dazhihui.R.id.right_add_ll);
                view.setTag(holder);
            } else {
                holder = (com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultAdapter.ViewHolder) view.getTag();
            }
            if (mLookFace == com.android.dazhihui.ui.screen.ThemeMode.WHITE) {
                view.setBackgroundResource(com.android.dazhihui.R.drawable.theme_white_selfstock_item_bg);
                holder.codeView.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_item_stock_name));
                holder.nameView.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_item_stock_name));
                holder.typeView.setTextColor(-10066330);
                holder.typeView.setBackgroundColor(-1184271);
                holder.addIcon.setImageDrawable(com.android.dazhihui.util.DrawableUtils.getTintedDrawable(getContext(), com.android.dazhihui.R.drawable.search_add_stock, labelNameColor));
                holder.deleteIcon.setImageDrawable(com.android.dazhihui.util.DrawableUtils.getTintedDrawable(getContext(), com.android.dazhihui.R.drawable.search_delete_stock, labelNameColor));
            } else {
                view.setBackgroundResource(com.android.dazhihui.R.drawable.theme_black_selfstock_item_bg);
                holder.codeView.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_item_stock_name));
                holder.nameView.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_item_stock_name));
                holder.typeView.setTextColor(Color.WHITE);
                holder.typeView.setBackgroundColor(-13616832);
                holder.addIcon.setImageDrawable(com.android.dazhihui.util.DrawableUtils.getDrawable(getContext(), com.android.dazhihui.R.drawable.search_add_stock));
                holder.deleteIcon.setImageDrawable(com.android.dazhihui.util.DrawableUtils.getDrawable(getContext(), com.android.dazhihui.R.drawable.search_delete_stock));
            }
            holder.codeView.setText(displayCodes[position]);
            holder.nameView.setText(displayNames[position]);
            // The market label is hidden when the types or codes arrays are missing or shorter
            // than the position, or when getMarketLabel returns "".
            if (types == null || types.length <= position || codes == null || codes.length <= position) {
                holder.typeView.setVisibility(View.INVISIBLE);
            } else {
                java.lang.String marketLabel = getMarketLabel(types[position], codes[position]);
                if (android.text.TextUtils.isEmpty(marketLabel)) {
                    holder.typeView.setVisibility(View.INVISIBLE);
                } else {
                    holder.typeView.setVisibility(View.VISIBLE);
                    holder.typeView.setText(marketLabel);
                }
            }
            // The warning flow (searchType 1) shows neither add nor delete controls. Every other
            // type shows one of them, based on the row's self-selected flag.
            if (searchType == 1) {
                holder.addIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.addedView.setVisibility(View.GONE);
            } else {
                if (selfFlags[position]) {
                    holder.addIcon.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.addedView.setVisibility(View.VISIBLE);
                    holder.addedView.setText(getString(com.android.dazhihui.R.string.alreadyadd));
                } else {
                    holder.addIcon.setVisibility(View.VISIBLE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.addedView.setVisibility(View.GONE);
                }
                // Listeners are recreated on every bind so they capture this row's final position.
                holder.addIcon.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (dataReady && stockCodes != null && stockNames != null && position < stockCodes.length && position < stockNames.length) {
                            // Adding needs a non-empty code and fewer than 100 self-selected
                            // stocks. At 100 or more, TipActivity opens instead. An empty code
                            // under the limit does nothing.
                            if (!android.text.TextUtils.isEmpty(stockCodes[position]) && selfStockManager.getSelfStockVectorSize() < 100) {
                                // Recorded so the receiver can recheck and redraw this row after
                                // the add or delete broadcast.
                                selectedPosition = position;
                                com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager().addSelfStock(stockCodes[position], stockNames[position]);
                            } else if (selfStockManager.getSelfStockVectorSize() >= 100) {
                                android.os.Bundle bundle = new android.os.Bundle();
                                bundle.putInt("type", TipActivity.TYPE_SELF_STOCK_FULL);
                                android.content.Intent intent = new android.content.Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getContext(), TipActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
                holder.deleteIcon.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Delete checks only the codes array, since removal needs just the code.
                        if (dataReady && stockCodes != null && position < stockCodes.length) {
                            com.android.dazhihui.util.AppConfig.getInstance().getSelfStockManager().removeSelfStock(stockCodes[position]);
                            selectedPosition = position;
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Message 1 creates the adapter on first use and updates it afterwards. Any other message only
     * marks the data ready. Both paths set dataReady, so a failed or empty reply never blocks taps
     * for good.
     */
    class ResultHandler extends android.os.Handler {
        public ResultHandler(android.os.Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (resultAdapter == null) {
                    resultAdapter = new com.android.dazhihui.ui.screen.stock.SearchStockScreenFragment.ResultAdapter(stockAbbrCodes, stockNames, selfSelectedFlags, stockCodes, stockTypes);
                    resultListView.setAdapter(resultAdapter);
                } else {
                    resultAdapter.updateData(stockAbbrCodes, stockNames, selfSelectedFlags, stockCodes, stockTypes);
                }
                dataReady = true;
                return;
            }
            dataReady = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so add or delete broadcasts arriving while
        // the screen is paused are not received.
        getActivity().registerReceiver(selfStockReceiver, new android.content.IntentFilter(com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.ACTION_SELF_STOCK_ADD_OR_DEL));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(selfStockReceiver);
        super.onPause();
    }

    /**
     * Restyles the fixed views for WHITE or BLACK. When rootView is still null, no views exist
     * yet, so styling is skipped. List rows pick up the theme on their next getView call.
     */
    @Override
    public void changeLookFace(com.android.dazhihui.ui.screen.ThemeMode lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            switch (lookFace) {
                case WHITE:
                    if (rootView != null) {
                        rootView.setBackgroundColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_bg));
                        labelGroup.setBackgroundResource(com.android.dazhihui.R.drawable.theme_white_market_label_bg);
                        recentStockLabel.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_label_name));
                        searchResultLabel.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_label_name));
                        labelMenu.setBackgroundResource(com.android.dazhihui.R.drawable.theme_white_market_label_bg);
                        searchEdit.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_item_stock_name));
                        labelMenu.changeLookFace(lookFace);
                        searchInputView.setBackgroundColor(getResources().getColor(com.android.dazhihui.R.color.theme_white_market_list_label_bg));
                        inputViewGroup.setBackgroundResource(com.android.dazhihui.R.drawable.theme_white_search_input_bg);
                        return;
                    }
                    return;
                case BLACK:
                    if (rootView != null) {
                        rootView.setBackgroundColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_bg));
                        labelGroup.setBackgroundColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_label_bg));
                        recentStockLabel.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_label_name));
                        searchResultLabel.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_label_name));
                        labelMenu.setBackgroundColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_label_bg));
                        searchEdit.setTextColor(getResources().getColor(com.android.dazhihui.R.color.theme_black_market_list_item_stock_name));
                        labelMenu.changeLookFace(lookFace);
                        searchInputView.setBackgroundColor(Color.TRANSPARENT);
                        inputViewGroup.setBackgroundResource(com.android.dazhihui.R.drawable.theme_black_search_input_bg);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}

/*
 * Runs a buy-or-sell order entry screen for one of two markets, where the user types a 5-character
 * stock code and the screen fills in the name, price, price step and available quantity before
 * submitting the order. A code with exactly five characters starts a lookup (12670) whose reply
 * fills in the name and a default price, and may start quote polling through the 2939/2940
 * packets, which QuoteRefreshHandler repeats on a timer. A price-rule table (12678), cached in
 * static arrays on GgtTradeMenu, supplies the tick used by the price up/down buttons, and a quote
 * request (12124) returns the available quantity. Submitting copies the inputs into the submitted*
 * fields, optionally runs an appropriateness check, and sends 12650. Below the form, a holdings
 * list (12654) or a self-stock list lets the user pick a code.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.query.RequestDispatcher;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GhGgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustPanelCallback;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockPoller;
import com.android.dazhihui.ui.delegate.view.MarketPriceListWidget;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CountInputPanel;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.SearchPopup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GgtEntrustNew extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessCallback {
    private View llTradeEntrust;
    private EditText priceEdit;
    private EditText countEdit;
    private TextView availableNumText;
    private Button entrustButton;
    private ImageView priceUpImage;
    private ImageView priceDownImage;
    private ImageView numUpImage, numDownImage;
    private Button allButton, halfButton, threeButton, fourButton;
    private TextView amountText;
    private String stockName;
    private String stockMarketCode;
    private int precision;
    private int decimalDigits;
    private int prevClose;
    private String prevCloseText;
    private String currentPriceText;
    private int blueColor, textColor;
    RequestTask stockInfoRequest;
    private StockVo currentStock;
    private EntrustPanelCallback priceCallback;
    /**
     * 0 sets up the screen for buying and 1 for selling; readArguments sets it before the views
     * exist, and it chooses colours, hints, order types, which quote fields are read and the
     * request direction codes.
     */
    private int buySellType = 0;
    private Vector<Integer> colorList;
    private Vector<String[]> rowList;
    private Vector<String[]> detailList;
    private EntrustCcAdapter entrustAdapter;
    private RecyclerView holdingRecycler;
    private ImageView nothingImage;
    private String accountType;
    /**
     * Rows read by updateReferencePrice as [lower bound, upper bound, tick, extra]; the same array
     * object is stored in GgtTradeMenu's static cache, so other screens of the same market share
     * it.
     */
    private String[][] priceRuleTable;
    /**
     * Tick found for the current price, or "0" when no band matched; while it is "0" the price
     * up/down buttons do nothing.
     */
    private String referencePrice = "0";
    /**
     * Tick actually added or subtracted by the price buttons; it keeps its previous value when a
     * lookup finds nothing.
     */
    private String priceStep = "0";
    /**
     * One row per shareholder account, as [market type, account number, flag]; the order of rows
     * matches the account spinner's items, so a spinner position indexes this array directly.
     */
    private String[][] accountList;
    /**
     * Maximum quantity from the last quote reply, kept as the server's text; the fraction buttons,
     * the count panel and the over-limit warning read it, and resetInput sets it to null.
     */
    private String availableQty;
    /**
     * Copy of the inputs taken when the confirmation dialog opens; requestSubmit sends these
     * rather than the live fields, because clearCode may already have emptied the fields when an
     * asynchronous check finishes.
     */
    private String submittedPrice = "";
    private String submittedCount = "";
    private String submittedCode = "";
    private int submittedType = 0;
    /**
     * Sequence number sent with each submission; resetInput sets it to 0, so the callers that
     * clear the form after submitting save it first and restore it afterwards.
     */
    private int entrustSeq = 0;
    /**
     * True until the first price change for a stock; that first change requests the quote at once,
     * and later changes on the buy side go through refreshHandler's 2-second delay.
     */
    private boolean needsInitialQuote = true;
    private boolean hasStockInfo = false;
    private boolean autoRefresh = true;
    /**
     * Becomes true once the price text differs from defaultPrice; after that, server replies no
     * longer overwrite the price field.
     */
    private boolean priceEdited = false;
    private String defaultPrice = "";
    private String lastEnteredPrice = "";
    private String priceCache = "";
    private QuoteRefreshHandler quoteRefreshHandler;
    /**
     * Any message triggers requestQuote; the price watcher clears and re-posts message 0 with a
     * delay, so quick edits produce a single quote request about 2 seconds after the last one.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestQuote();
        }
    };
    private TradeRequest2 stockListRequest;
    private TradeRequest2 holdingRequest;
    private TradeRequest2 rateRequest;
    private TradeRequest2 quoteRequest;
    private TradeRequest2 tradeMenuRequest;
    private TradeRequest2 submitRequest;
    private RecyclerView selfRecycler;
    private ImageView selfNothingImage;
    private SelfStockAdapter selfAdapter;
    private SelfStockPoller selfStockLoader;
    private int currentTab = 0;
    /**
     * Counts successful rule-table replies; cacheTradeMenu ignores replies after the third, which
     * limits the fallback requests between the two markets.
     */
    private int queryCount;
    private LinearLayout capitalTab, selfTab;
    private LinearLayout selfMainLayout;
    private TextView capitalTabText, selfTabText;
    private TextView headerLabel1;
    private TextView headerLabel2;
    private TextView headerLabel3;
    private TextView headerLabel4;
    private View capitalIndicator, selfIndicator;
    /**
     * Column labels paired with quoteFields, which lists the reply keys for each displayed holding
     * column; initData may replace both arrays with server configuration, and the two must stay
     * the same length.
     */
    private String[] headerNames = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    private String[] quoteFields = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    /**
     * Keys read into each detailList row; the item click reads index 0 as the code and index 2 as
     * the account, and the sort reads index 1.
     */
    private String[] holdingFields = {"1036", "1065", "1019", "1021"};
    private String preselectAccount;
    private EditText codeEdit;
    private View lTab;
    private TextView stockNameText;
    private LinearLayout tableLayout;
    private View tradeContent;
    private LinearLayout codeLayout;
    private View contentLayout;
    private DropDownEditTextView accountSpinner;
    private MarketPriceListWidget priceListWidget;
    private DropDownEditTextView orderTypeSpinner;
    private int shType = 0;// 0是沪  1是深
    private String presetPrice;
    private String stockCode;
    private View rootView;
    private SearchPopup codePopup;
    private CountInputPanel countPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these calls matters: the views must exist before listeners are attached,
        // the listeners must be attached before initData clears the code so that the watcher runs,
        // and the popups from initWidgets are created last, which is why resetInput and the touch
        // handlers check them for null.
        rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
        findViews();
        bindListeners();
        initData();
        initWidgets();
        requestHoldings(true);
        return rootView;
    }

    private void initData() {
        if (AppConfig.getChannelId() == 8661 || AppConfig.getChannelId() == 8664) {
            autoRefresh = true;
        }
        // Must be created before clearCode below, because clearing the code fires the watcher,
        // which calls quoteRefreshHandler.removeMessages.
        quoteRefreshHandler = new QuoteRefreshHandler();
        clearCode();
        resetInput();
        // The hosting activity can hand over a code, account and price once; the values are copied
        // and then set to null in the activity, so a later show does not apply them again.
        if (((TradeCommonStock2) getActivity()).stockCode != null) {
            stockCode = ((TradeCommonStock2) getActivity()).stockCode;
            preselectAccount = ((TradeCommonStock2) getActivity()).stockAccount;
            presetPrice = ((TradeCommonStock2) getActivity()).price;
            ((TradeCommonStock2) getActivity()).stockCode = null;
            ((TradeCommonStock2) getActivity()).stockAccount = null;
            ((TradeCommonStock2) getActivity()).price = null;
            ((TradeCommonStock2) getActivity()).amount = null;
        }
        // Server-supplied column configuration overrides the defaults: element 0 holds the reply
        // keys and element 1 the matching labels.
        List<String[]> getData = RequestDispatcher.getInstance().getFieldKeys("12655");
        if (getData != null) {
            quoteFields = getData.get(0);
            headerNames = getData.get(1);
        }
        if (AppConfig.getChannelId() == 8657) {
            headerNames[1] = "参考市值";
            headerNames[2] = "参考盈亏";
            headerNames[6] = "参考成本";
        }
        // Only an eight-label set fills the four header cells, two labels each, for example
        // "名称/市值"; any other length leaves the layout's own header text in place.
        if (headerNames.length == 8) {
            headerLabel1.setText(headerNames[0] + "/" + headerNames[1]);
            headerLabel2.setText(headerNames[2] + "/" + headerNames[3]);
            headerLabel3.setText(headerNames[4] + "/" + headerNames[5]);
            headerLabel4.setText(headerNames[6] + "/" + headerNames[7]);
        }
        blueColor = getResources().getColor(R.color.bule_color);
        textColor = getResources().getColor(R.color.textColor);
        // Integer division runs before the multiplication, so a 1080-pixel screen gives 1080 / 7 =
        // 154, then 154 * 4 = 616 pixels for the content panel.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth() / 7 * 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        // Buy mode uses the red frames and buy button, sell mode the blue ones; the button text
        // colour is set only while the fragment is attached, because it needs resources.
        if (buySellType == 0) {
            orderTypeSpinner.getEditText().setTextColor(getResources().getColor(R.color.trade_buy_color));
            priceEdit.setHint("买入价");
            countEdit.setHint("买入量");
            entrustButton.setText("买入");
            codeEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            countEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            orderTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
            priceUpImage.setBackgroundResource(R.drawable.wt_count_up_red);
            priceDownImage.setBackgroundResource(R.drawable.wt_count_down_red);
            numDownImage.setBackgroundResource(R.drawable.wt_count_down_red);
            numUpImage.setBackgroundResource(R.drawable.wt_count_up_red);

            if (isAdded()) {
                entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
        } else {
            priceEdit.setHint("卖出价");
            countEdit.setHint("卖出量");
            entrustButton.setText("卖出");
            codeEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            orderTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            countEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
            priceUpImage.setBackgroundResource(R.drawable.wt_count_up_blue);
            priceDownImage.setBackgroundResource(R.drawable.wt_count_down_blue);
            numDownImage.setBackgroundResource(R.drawable.wt_count_down_blue);
            numUpImage.setBackgroundResource(R.drawable.wt_count_up_blue);
            if (isAdded()) {
                entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            orderTypeSpinner.getEditText().setTextColor(getResources().getColor(R.color.single_stock_diagosis_blue));
        }
        priceListWidget.setBuySellType(buySellType);
        // For one channel id the accounts come from request 11154, and its reply fills accountList
        // later; every other channel reads cached accounts and loads them once if the cache is
        // empty.
        if (AppConfig.getChannelId() == 8659) {
            requestTradeMenu();
        } else {
            accountList = getAccounts(shType);
            if (accountList == null) {
                GgtTradeMenu.loadAccounts();
                accountList = getAccounts(shType);
            }
            fillAccounts(accountList);
        }
        accountSpinner.setEditable(false);
        orderTypeSpinner.setEditable(false);
        // The sell side adds a third order type; the selected index is sent as index + 1 when
        // submitting, and on the buy side it chooses the appropriateness risk level, so reordering
        // the items changes what the server receives.
        String[] items;
        if (buySellType == 0) {
            items = new String[]{"竞价限价", "增强限价"};
        } else {
            items = new String[]{"竞价限价", "增强限价", "零股限价"};
        }
        ArrayList<String> orderTypeList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            orderTypeList.add(items[i]);
        }
        orderTypeSpinner.setData(orderTypeList, 1, true);
        // When cached rules exist, the preset code is applied at once, which starts the lookup;
        // otherwise the rules are requested first, and their reply applies stockCode to the code
        // field.
        priceRuleTable = queryRuleTable(shType);
        if (priceRuleTable == null) {
            requestRuleTable(shType);
        } else {
            if (stockCode != null) {
                codeEdit.setText(stockCode);
                codeEdit.setSelection(stockCode.length());
            }
            if (presetPrice != null) {
                priceEdit.setText(presetPrice);
            }
        }
        colorList = new Vector<>();
        rowList = new Vector<>();
        detailList = new Vector<>();
        entrustAdapter = new EntrustCcAdapter(getActivity());
        entrustAdapter.setData(rowList, colorList);
        holdingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        holdingRecycler.setAdapter(entrustAdapter);
        // Rows whose code is not exactly 5 characters are ignored; on the sell side the holding's
        // account is preselected, and setting the code text fires the watcher, which starts the
        // stock lookup.
        entrustAdapter.setOnItemClickListener((adapter, holder, position, id) -> {
            String code = detailList.get(position)[0];
            if (code != null && code.length() == 5) {
                quoteRefreshHandler.removeMessages(0);
                resetInput();
                if (buySellType == 1) {
                    preselectAccount = detailList.get(position)[2];
                    fillAccounts(accountList);
                }
                codeEdit.setText(code);
                codeEdit.setSelection(code.length());
            }
        });
        nothingImage.setVisibility(View.GONE);
        // The holdings/self-stock tab bar is shown only when buying; selling always starts on the
        // holdings tab chosen below.
        if (buySellType == 1) {
            lTab.setVisibility(View.GONE);
        } else {
            lTab.setVisibility(View.VISIBLE);
        }
        selectCapitalTab();
    }

    private void requestTradeMenu() {
        TradeResult req = TradeManager.createRequest("11154");
        final TradePacket tp = new TradePacket(req.toBytes());
        TradePacket[] funcs = new TradePacket[1];
        funcs[0] = tp;
        stockListRequest = new TradeRequest2(funcs);
        registRequestListener(stockListRequest);
        sendRequest(stockListRequest);
        getLoadingDialog().show();
    }

    /**
     * Fills the spinner with "market name + account" labels; a pending preselectAccount chooses
     * the first label that contains it as a substring, and otherwise index 0 is selected; a null
     * array leaves the spinner empty.
     */
    private void fillAccounts(String[][] acInfo) {
        int select = 0;
        if (acInfo != null) {
            ArrayList<String> dataList = new ArrayList<>();
            for (int i = 0; i < acInfo.length; i++) {
                dataList.add(TradeManager.getMarketName(acInfo[i][0]) + " " + acInfo[i][1]);
            }
            accountSpinner.setData(dataList, 0, true);
            if (preselectAccount != null) {
                box:
                {
                    for (int i = 0; i < acInfo.length; i++) {
                        if (dataList.get(i).contains(preselectAccount)) {
                            select = i;
                            break box;
                        }
                    }
                }
                accountSpinner.setData(accountSpinner.getDataList(), select, true);
            }
        } else {
            accountSpinner.setData(new ArrayList<String>(), 0, true);
        }
    }

    private void bindListeners() {
        // The code field uses SearchPopup's own keypad, so the system keyboard is suppressed for
        // it.
        disableSoftInput(codeEdit);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {
            @Override
            public void onItemChange(String text, int index) {
                if (text == null) {
                    return;
                }
            }
        });
        // The filter caps the code at 5 characters, and the watcher treats exactly 5 as complete:
        // any other length clears the stock state and stops quote polling, for example deleting
        // one digit of "00700".
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 5) {
                    stockCode = null;
                    resetInput();
                    quoteRefreshHandler.removeMessages(0);
                } else {
                    stockCode = s.toString();
                    // The keyboard is hidden once the code is complete so that it does not cover
                    // the quote panel while queryStockInfo's reply arrives.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    queryStockInfo(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Returning false lets the EditText still process the touch, for example to place the
        // cursor, after the popup opens.
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (priceCallback != null) {
                    priceCallback.collapseLayout();
                }
                if (codePopup != null) {
                    codePopup.show();
                }
                codeEdit.requestFocus();
                return false;
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (priceCallback != null) {
                        priceCallback.collapseLayout();
                    }
                } else if (codePopup != null) {
                    codePopup.hide();
                }
            }
        });

        // Handles every price change: a leading "." is cleared, and the work below runs only once
        // a full code and a stock name are shown, since the tick lookup and the quote need a
        // resolved stock.
        priceEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (priceEdit.getText().toString().length() == 0) {
                    refreshHandler.removeMessages(0);
                }
                if (priceEdit.getText().toString().length() > 0 && priceEdit.getText().toString().startsWith(".")) {
                    priceEdit.setText("");
                } else if (codeEdit.getText().toString().length() == 5 && !stockNameText.getText().equals("")) {
                    if (!priceEdited && !defaultPrice.equals(priceEdit.getText().toString())) {
                        priceEdited = true;
                    }
                    lastEnteredPrice = priceEdit.getText().toString();
                    // Mode 0 is used for typed input: when the price is a boundary shared by two
                    // bands, the band above supplies the tick shown in the widget.
                    updateReferencePrice(0);
                    if (referencePrice.equals("0")) {
                        priceListWidget.setmZxjc(" ");
                    } else {
                        priceListWidget.setmZxjc(referencePrice);
                    }
                    // The maximum quantity depends on the price only when buying, so later edits
                    // re-request it only on the buy side, after the 2-second delay.
                    if (needsInitialQuote) {
                        requestQuote();
                        needsInitialQuote = false;
                    } else if (buySellType == 0) {
                        refreshHandler.removeMessages(0);
                        refreshHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                    updateAmount();
                }
            }
        });
        countEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateAmount();
            }
        });
        // Returning true consumes the touch, so only CountInputPanel handles count entry and the
        // EditText gets no default touch handling.
        countEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (priceCallback != null) {
                    priceCallback.collapseLayout();
                }
                countPopup.show();
                countEdit.requestFocus();
                Functions.log("mEtCount.setOnTouchListener");
                return true;
            }
        });
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countPopup.show();
                } else {
                    countPopup.hide();
                }
            }
        });
        // On the sell side the quote reply reads a different quantity field when the third order
        // type is selected, so changing the type clears the shown amount and asks for a new quote.
        orderTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener() {
            @Override
            public void onItemChange(String text, int index) {
                if (text == null) {
                    return;
                }
                if (buySellType == 1) {
                    availableNumText.setText("可卖_股");
                    requestQuote();
                }
            }
        });
        ButtonClickListener clickListener = new ButtonClickListener();
        priceDownImage.setOnClickListener(clickListener);
        priceUpImage.setOnClickListener(clickListener);
        numDownImage.setOnClickListener(clickListener);
        numUpImage.setOnClickListener(clickListener);
        entrustButton.setOnClickListener(clickListener);
        capitalTab.setOnClickListener(clickListener);
        selfTab.setOnClickListener(clickListener);
        // On the sell side the full available amount is used; on the buy side it is rounded down
        // to a multiple of 100, for example 1250 becomes 1200; an available value that parses to 0
        // leaves the count unchanged.
        allButton.setOnClickListener((v) -> {
            int var = Functions.parseInt(availableQty);
            if (var != 0) {
                if (buySellType == 1) {
                    countEdit.setText("" + var);
                } else {
                    var = var / 100 * 100;
                    countEdit.setText("" + var);
                }
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        halfButton.setOnClickListener((v) -> {
            int var = Functions.parseInt(availableQty);
            if (var != 0) {
                // Dividing by 200 and then multiplying by 100 gives half, rounded down to a
                // multiple of 100: 1250 / 200 = 6, so the count becomes 600.
                var = var / 200 * 100;
                countEdit.setText("" + var);
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        threeButton.setOnClickListener((v) -> {
            int var = Functions.parseInt(availableQty);
            if (var != 0) {
                // A third, rounded down to a multiple of 100: 1250 / 300 = 4, so the count becomes
                // 400.
                var = var / 300 * 100;
                countEdit.setText("" + var);

                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
        fourButton.setOnClickListener((v) -> {
            int var = Functions.parseInt(availableQty);
            if (var != 0) {
                // A quarter, rounded down to a multiple of 100: 1250 / 400 = 3, so the count
                // becomes 300.
                var = var / 400 * 100;
                countEdit.setText("" + var);
                Selection.setSelection(countEdit.getText(), countEdit.getText().length());
            }
        });
    }

    /**
     * Requests the holdings for the current market (flag 4 when shType is 1, otherwise 1); the
     * reply fills rowList and detailList in the holdingRequest branch of handleResponse.
     */
    private void requestHoldings(boolean delayed) {
        TradeResult req = TradeManager.createRequest("12654");
        req.put("1206", "");
        req.put("1277", "");
        if (shType == 1) {
            req.put("1026", 4);
        } else {
            req.put("1026", 1);
        }
        req.put("2315", "3");
        final TradePacket tp = new TradePacket(req.toBytes());
        TradePacket[] funcs = new TradePacket[]{tp};
        holdingRequest = new TradeRequest2(funcs);
        registRequestListener(holdingRequest);
        sendRequest(holdingRequest);
    }

    private void submitEntrust() {
        // The length check comes first, so an empty code shows the 5-digit message rather than the
        // generic missing-input message.
        if (codeEdit.getText().length() < 5) {
            showErrorToast(1);
            return;
        }
        if (codeEdit.getText().toString().equals("") || priceEdit.getText().toString().equals("") || countEdit.getText().toString().equals("")) {
            showErrorToast(0);
            return;
        }
        if (accountList == null || accountList.length == 0) {
            showErrorToast(2);
            return;
        }
        String direction = buySellType == 0 ? "你确认买入吗？" : "你确认卖出吗？";
        DialogModel model = DialogModel.create();
        model.add("证券代码:", codeEdit.getText().toString());
        model.add("证券名称:", stockNameText.getText().toString());
        if (accountList != null) {
            model.add("股东账号:", accountList[accountSpinner.getSelectedItemPosition()][1]);
        }
        model.add("委托价格:", priceEdit.getText().toString() + "HKD");
        model.add("委托数量:", countEdit.getText().toString());
        // These snapshots are what requestSubmit sends; the dialog callback may run after the
        // fields have changed, and the appropriateness path clears the form before the order is
        // sent.
        submittedPrice = priceEdit.getText().toString();
        submittedCount = countEdit.getText().toString();
        submittedCode = stockCode;
        submittedType = buySellType;
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(direction);
        dialog.setTableData(model.getTableList());
        dialog.setContentText(buildWarningMessage());
        dialog.setRightButton("确认", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Only buy orders go through the appropriateness check, when it is enabled; the
                // risk level follows the order type index and the product type follows the market,
                // and the result returns through onCheckPassed, onCheckFailed or onCheckError.
                if (buySellType == 0 && AppConfig.isAppropriatenessEnabled()) {
                    AppropriatenessManager.getInstance().reset();
                    String riskLevel = "";
                    switch (orderTypeSpinner.getSelectedItemPosition()) {
                        case 0:
                            riskLevel = "25";
                            break;
                        case 1:
                            riskLevel = "26";
                            break;
                        case 2:
                            riskLevel = "27";
                            break;
                        default:
                            break;
                    }
                    String proType = "";
                    if (shType == 0) {
                        proType = "13";
                    } else if (shType == 1) {
                        proType = "14";
                    }
                    AppropriatenessManager.getInstance().startCheck(getActivity(), GgtEntrustNew.this, submittedCode, accountList[accountSpinner.getSelectedItemPosition()][0], accountList[accountSpinner.getSelectedItemPosition()][1], proType, riskLevel, "3");
                } else {
                    // requestSubmit pre-increments entrustSeq, and clearCode resets it to 0
                    // through the watcher; saving and restoring it keeps the numbering going, for
                    // example seq 0 sends 1, is reset to 0, is restored to 1, and the next order
                    // sends 2.
                    requestSubmit(null);
                    int seq = entrustSeq;
                    clearCode();
                    entrustSeq = seq;
                }
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.showInActivity(getActivity());
    }

    /**
     * Maps a validation error id to a toast: 0 is missing code, price or count, 1 is a code that
     * is not 5 digits, and 2 is no shareholder account; any other id shows nothing.
     */
    private void showErrorToast(int id) {
        switch (id) {
            case 0:
                Toast.makeText(getActivity(), "请输入股票代码、价格和数量。", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "请输入5位股票代码。", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "没有股东账号，无法完成委托。", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // When the screen is shown again, the form is cleared and the holdings list is emptied and
        // reloaded, but only once initData has created the lists.
        clearCode();
        if (colorList != null && rowList != null && detailList != null) {
            colorList.removeAllElements();
            rowList.removeAllElements();
            detailList.removeAllElements();
            entrustAdapter.setData(rowList, colorList);
            requestHoldings(true);
        }
        // The hand-off is read after clearCode, so the new stockCode survives; the holdings reply
        // then applies it to the code field, which starts the lookup.
        if (((TradeCommonStock2) getActivity()).stockCode != null) {
            stockCode = ((TradeCommonStock2) getActivity()).stockCode;
            preselectAccount = ((TradeCommonStock2) getActivity()).stockAccount;
            presetPrice = ((TradeCommonStock2) getActivity()).price;
            ((TradeCommonStock2) getActivity()).stockCode = null;
            ((TradeCommonStock2) getActivity()).stockAccount = null;
            ((TradeCommonStock2) getActivity()).price = null;
            ((TradeCommonStock2) getActivity()).amount = null;
        }
        if (codePopup != null) {
            codePopup.hide();
        }
    }

    /**
     * Returns a warning for the confirmation dialog when the entered count is above the last known
     * maximum, for example 1200 entered against 1000 available; with no known maximum there is no
     * warning. submitEntrust has already rejected an empty count, so the parse has input to read.
     */
    private String buildWarningMessage() {
        String maxqty = availableQty;
        String enterqty = countEdit.getText().toString();
        if (!TextUtils.isEmpty(maxqty)) {
            if (NumberUtils.parseDouble(maxqty) - Double.parseDouble(enterqty) < 0) {
                return "\n\t委托数量超过最大可委托数量，交易可能不成功。";
            }
        }
        return "";
    }

    // Looks up the price tick for the entered price in the rule table; the mode (0 input, 1 up, 2 down) decides which band wins at a boundary.
    private void updateReferencePrice(int isIncrement) {
        // Starts from "0" so the price buttons are disabled unless a band matches; an empty price
        // returns early and leaves priceStep as it was.
        referencePrice = "0";
        if (priceEdit.getText().toString().equals("")) {
            return;
        }
        String price = priceEdit.getText().toString();
        String step = "0";
        if (priceRuleTable != null) {
            // First pass: a price strictly inside one band takes that band's tick; for example,
            // with bands [0.01,0.25,0.001] and [0.25,0.5,0.005], a price of 0.3 gets 0.005.
            for (int i = 0; i < priceRuleTable.length; i++) {
                if (subtractDecimal(price, priceRuleTable[i][0]).doubleValue() > 0) {
                    if (subtractDecimal(price, priceRuleTable[i][1]).doubleValue() < 0) {
                        step = priceRuleTable[i][2];
                        break;
                    }
                }
            }
        }
        if (!step.equals("0")) {
            referencePrice = step;
            priceStep = referencePrice;
            return;
        }
        // Second pass: despite their names, maxPrice ends as the smallest lower bound in the table
        // and minPrice as the largest upper bound, and each index points to the row that holds it;
        // row 0 seeds both.
        String maxPrice = "";
        String minPrice = "";
        int maxPriceIndex = 0;
        int minPriceIndex = 0;
        if (priceRuleTable != null) {
            for (int i = 0; i < priceRuleTable.length; i++) {
                if (i == 0) {
                    maxPrice = priceRuleTable[i][0];
                    minPrice = priceRuleTable[i][1];
                }
                if (subtractDecimal(maxPrice, priceRuleTable[i][0]).doubleValue() > 0) {
                    maxPrice = priceRuleTable[i][0];
                    maxPriceIndex = i;
                }
                if (subtractDecimal(minPrice, priceRuleTable[i][1]).doubleValue() < 0) {
                    minPrice = priceRuleTable[i][1];
                    minPriceIndex = i;
                }
            }
        }
        // A price exactly at the lowest lower bound or the highest upper bound takes that outer
        // band's tick, for example 0.01 gets 0.001 in the table above.
        if (subtractDecimal(price, maxPrice).doubleValue() == 0.0d) {
            if (priceRuleTable != null && priceRuleTable.length > 0) {
                step = priceRuleTable[maxPriceIndex][2];
            }
        } else if (subtractDecimal(price, minPrice).doubleValue() == 0.0d && priceRuleTable != null && priceRuleTable.length > 0) {
            step = priceRuleTable[minPriceIndex][2];
        }
        if (!step.equals("0")) {
            referencePrice = step;
            priceStep = referencePrice;
            return;
        }
        // Third pass handles an inner boundary shared by two bands: the price matches [lower,
        // upper) of the band above and (lower, upper] of the band below. Modes 0 and 1 take the
        // upper band's tick, so 0.25 steps up by 0.005 to 0.255. Mode 2 keeps the lower band's
        // tick in step and the upper band's tick in referencePrice, so 0.25 steps down by 0.001 to
        // 0.249.
        boolean matchedUpper = false;
        boolean flag1 = false;
        if (priceRuleTable != null) {
            for (int i = 0; i < priceRuleTable.length; i++) {
                if (subtractDecimal(price, priceRuleTable[i][0]).doubleValue() >= 0.0d) {
                    if (subtractDecimal(price, priceRuleTable[i][1]).doubleValue() < 0.0d) {
                        if (isIncrement == 0) {
                            step = priceRuleTable[i][2];
                            referencePrice = step;
                            break;
                        }
                        if (isIncrement == 1) {
                            step = priceRuleTable[i][2];
                            referencePrice = step;
                            break;
                        }
                        referencePrice = priceRuleTable[i][2];
                        if (matchedUpper) {
                            break;
                        }
                        flag1 = true;
                    }
                }
                if (subtractDecimal(price, priceRuleTable[i][0]).doubleValue() > 0.0d) {
                    if (subtractDecimal(price, priceRuleTable[i][1]).doubleValue() <= 0.0d) {
                        step = priceRuleTable[i][2];
                        if (flag1) {
                            break;
                        }
                        matchedUpper = true;
                    }
                }
            }
        }
        // Only a found tick replaces priceStep; referencePrice was already set inside the loop
        // where that applies.
        if (!step.equals("0")) {
            priceStep = step;
            return;
        }
    }

    /**
     * Clears everything tied to the current stock, including the pending account choice, the edit
     * flags and the sequence number; the quantity label is reset to the buy or sell placeholder.
     */
    private void resetInput() {
        if (countPopup != null) {
            countPopup.setAvailable(0);
        }
        currentStock = null;
        availableQty = null;
        stockNameText.setText("");
        priceEdit.setText("");
        countEdit.setText("");
        availableNumText.setText("");
        amountText.setText("");
        amountText.setVisibility(View.INVISIBLE);
        priceListWidget.clearValues();
        stockCode = null;
        lastEnteredPrice = "";
        priceCache = "";
        defaultPrice = "";
        priceEdited = false;
        entrustSeq = 0;
        preselectAccount = null;
        needsInitialQuote = true;
        hasStockInfo = false;
        currentPriceText = null;
        decimalDigits = 0;
        prevClose = 0;
        prevCloseText = null;
        if (priceCallback != null) {
            priceCallback.hideTrendChart();
        }
        if (buySellType == 1) {
            availableNumText.setText("可卖_股");
        } else {
            availableNumText.setText("可买_股");
        }
        availableNumText.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the stock lookup, which needs a code and a logged-in session; the market type (17 or
     * 21 from shType) is the same value used to filter accounts and to choose the quote prefix.
     * The reply is handled in the rateRequest branch.
     */
    public void queryStockInfo(boolean delayed) {
        if (stockCode == null)
            return;
        if (!TradeManager.isLoggedIn())
            return;
        // Requests the rules alongside the lookup if none are cached, so the price buttons can
        // work once that reply arrives.
        if (priceRuleTable == null) {
            requestRuleTable(shType);
        }
        String type = "17";
        if (shType == 1)
            type = "21";
        TradeResult req = TradeManager.createRequest("12670");
        req.put("1036", stockCode);
        req.put("1021", type);
        req.put("2315", "3");
        putTypeParam(shType, req);
        final TradePacket tp = new TradePacket(req.toBytes());
        TradePacket[] funcs = new TradePacket[]{tp};
        rateRequest = new TradeRequest2(funcs);
        registRequestListener(rateRequest);
        sendRequest(rateRequest);
    }

    /**
     * Asks for the maximum tradable quantity at the current price text, using direction 54 for buy
     * and 55 for sell and the selected account; it does nothing without accounts or a complete
     * code.
     */
    private void requestQuote() {
        if (accountList == null || accountList.length == 0 || stockCode == null || stockCode.length() != 5) {
            return;
        }
        if (!TradeManager.isLoggedIn())
            return;
        TradeResult req = TradeManager.createRequest("12124");
        req.put("1026", buySellType == 0 ? "54" : "55");
        req.put("1021", accountList[accountSpinner.getSelectedItemPosition()][0]);
        req.put("1019", accountList[accountSpinner.getSelectedItemPosition()][1]);
        req.put("1036", stockCode);
        req.put("1041", priceEdit.getText().toString());
        req.put("2315", "3");
        final TradePacket tp = new TradePacket(req.toBytes());
        TradePacket[] funcs = new TradePacket[]{tp};
        quoteRequest = new TradeRequest2(funcs);
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest);
    }

    /**
     * Adds the market selector (0 or 1) under 6738; the lookup and the rule request both send it.
     */
    public void putTypeParam(int type, TradeResult req) {
        req.put("6738", type);
    }

    private void initWidgets() {

        // Both popups attach to views found in findViews, so this must run after it; until then
        // countPopup and codePopup are null.
        codePopup = new SearchPopup(rootView, getActivity(), codeEdit, null);

        countPopup = new CountInputPanel(rootView, getActivity(), countEdit, llTradeEntrust);

    }

    /**
     * Uses the shared entrust layout, hiding the generic code row and the rows this screen does
     * not use, and showing its own code row and third content row.
     */
    private void findViews() {
        tradeContent = rootView.findViewById(R.id.trade_content);
        llTradeEntrust = rootView.findViewById(R.id.ll_trade_entrust);
        contentLayout = rootView.findViewById(R.id.content1);
        priceListWidget = (MarketPriceListWidget) rootView.findViewById(R.id.mplw);

        LinearLayout line2 = (LinearLayout) rootView.findViewById(R.id.content2);
        line2.setVisibility(View.GONE);

        LinearLayout line3 = (LinearLayout) rootView.findViewById(R.id.content3);
        line3.setVisibility(View.VISIBLE);

        RelativeLayout layoutZdt = (RelativeLayout) rootView.findViewById(R.id.rl_zdt);
        layoutZdt.setVisibility(View.GONE);


        accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);

        LinearLayout llCode = (LinearLayout) rootView.findViewById(R.id.llCode);
        llCode.setVisibility(View.GONE);
        codeLayout = (LinearLayout) rootView.findViewById(R.id.ggt_code_layout);
        codeLayout.setVisibility(View.VISIBLE);
        codeEdit = (EditText) rootView.findViewById(R.id.ggt_et_code);
        stockNameText = (TextView) rootView.findViewById(R.id.ggt_tv_name);
        priceEdit = (EditText) rootView.findViewById(R.id.et_price);
        priceUpImage = (ImageView) rootView.findViewById(R.id.img_price_up);
        priceDownImage = (ImageView) rootView.findViewById(R.id.img_price_down);
        numUpImage = (ImageView) rootView.findViewById(R.id.iv_num_up);
        numDownImage = (ImageView) rootView.findViewById(R.id.iv_num_down);
        countEdit = (EditText) rootView.findViewById(R.id.et_num);
        availableNumText = (TextView) rootView.findViewById(R.id.tv_ava_num);
        entrustButton = (Button) rootView.findViewById(R.id.btn_entrust);
        orderTypeSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_ggt_wtsf);
        allButton = (Button) rootView.findViewById(R.id.btnAll);
        halfButton = (Button) rootView.findViewById(R.id.btnHalf);
        threeButton = (Button) rootView.findViewById(R.id.btnThree);
        fourButton = (Button) rootView.findViewById(R.id.btnFour);
        amountText = (TextView) rootView.findViewById(R.id.tv_tormb);
        allButton = (Button) rootView.findViewById(R.id.btnAll);
        halfButton = (Button) rootView.findViewById(R.id.btnHalf);
        threeButton = (Button) rootView.findViewById(R.id.btnThree);
        fourButton = (Button) rootView.findViewById(R.id.btnFour);
        nothingImage = (ImageView) rootView.findViewById(R.id.img_nothing);
        llTradeEntrust = rootView.findViewById(R.id.ll_trade_entrust);

        capitalTab = (LinearLayout) rootView.findViewById(R.id.llCapitalTab);
        selfTab = (LinearLayout) rootView.findViewById(R.id.llSelfTab);
        selfMainLayout = (LinearLayout) rootView.findViewById(R.id.llSelfMain);
        capitalTabText = (TextView) rootView.findViewById(R.id.tvCapital);
        selfTabText = (TextView) rootView.findViewById(R.id.tvSelf);
        headerLabel1 = (TextView) rootView.findViewById(R.id.tv_1);
        headerLabel2 = (TextView) rootView.findViewById(R.id.tv_2);
        headerLabel3 = (TextView) rootView.findViewById(R.id.tv_3);
        headerLabel4 = (TextView) rootView.findViewById(R.id.tv_4);
        capitalIndicator = (View) rootView.findViewById(R.id.vCapital);
        selfIndicator = (View) rootView.findViewById(R.id.vSelf);
        selfNothingImage = (ImageView) rootView.findViewById(R.id.ivSelfNothing);
        selfRecycler = (RecyclerView) rootView.findViewById(R.id.rv);
        holdingRecycler = (RecyclerView) rootView.findViewById(R.id.rvCc);
        tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
        lTab = rootView.findViewById(R.id.lTab);
    }

    /**
     * The market type travels as the request's extra data, so the reply can be cached under the
     * right market even when a fallback request was for the other market.
     */
    private void requestRuleTable(int type) {
        if (!TradeManager.isLoggedIn())
            return;
        // 价格系数规则查询
        TradeResult req = TradeManager.createRequest("12678");
        req.put("6028", "2");
        req.put("2315", "3");
        putTypeParam(type, req);
        final TradePacket tp = new TradePacket(req.toBytes());
        TradePacket[] funcs = new TradePacket[]{tp};
        tradeMenuRequest = new TradeRequest2(funcs);
        tradeMenuRequest.setExtraData(Integer.valueOf(type));
        registRequestListener(tradeMenuRequest);
        sendRequest(tradeMenuRequest);
    }

    /**
     * Sends the order from the submitted* snapshot; the account is still read from the live
     * spinner position, the order type is sent as index + 1, and the sequence is pre-incremented,
     * so the first order after a reset sends 1.
     */
    private void requestSubmit(String riskAcId) {
        if (accountList == null || accountList.length == 0) {
            return;
        }
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult req = TradeManager.createRequest("12650");
        req.put("1026", submittedType == 0 ? "0" : "1");
        req.put("1021", accountList[accountSpinner.getSelectedItemPosition()][0]);
        req.put("1019", accountList[accountSpinner.getSelectedItemPosition()][1]);
        req.put("1036", submittedCode);
        req.put("1041", submittedPrice);
        req.put("1040", submittedCount);
        req.put("6014", orderTypeSpinner.getSelectedItemPosition() + 1);
        req.put("6015", "1");
        req.put("1396", ++entrustSeq);
        req.put("2315", "3");
        // A risk id is added only when the appropriateness check returned one; the direct path and
        // the resubmit path pass null.
        if (riskAcId != null) {
            req.put("6225", riskAcId);
        }
        TradePacket tp = new TradePacket(req.toBytes());
        TradePacket[] funcs = new TradePacket[]{tp};
        submitRequest = new TradeRequest2(funcs);
        registRequestListener(submitRequest);
        sendRequest(submitRequest);
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The buy/sell type defaults to 0 (buy), and a missing market key gives 0 as well.
            buySellType = bundle.getInt("type", 0);
            shType = bundle.getInt("sh_sz_type");
        }

    }

    @Override
    public void onCheckFailed(String message) {
        if (message != null) {
            promptTrade(message);
        }
        clearCode();
    }

    @Override
    public void onCheckError() {
        // Unlike a failed check, an interrupted check leaves the form filled, so the user can
        // confirm again.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onCheckPassed(String riskAcId) {
        // Same clear-and-restore step as the direct path in submitEntrust, so the sequence keeps
        // counting after the form is cleared.
        requestSubmit(riskAcId);
        int seq = entrustSeq;
        clearCode();
        entrustSeq = seq;
    }

    /**
     * Handles the price and count step buttons, the submit button and the two tabs for this
     * screen.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.img_price_down) {
                // Stepping needs a tick; both values are "0" until updateReferencePrice has
                // matched a band for the typed price.
                if (referencePrice.equals("0") || priceStep.equals("0")) {
                    return;
                }
                String price = "0";
                if (!priceEdit.getText().toString().equals("") && !priceEdit.getText().toString().equals("--")) {
                    price = priceEdit.getText().toString();
                }
                // Mode 2 picks the smaller tick at a shared boundary before subtracting; a result
                // below zero is clamped to "0", for example 0.001 - 0.005 gives 0.
                updateReferencePrice(2);
                price = subtractDecimal(price, priceStep).toString();
                if (Float.parseFloat(price) < 0) {
                    price = "0";
                }
                priceEdit.setText(price);
                priceEdit.setSelection(price.length());
            } else if (id == R.id.img_price_up) {
                if (referencePrice.equals("0") || priceStep.equals("0")) {
                    return;
                }
                String price = "";
                if (priceEdit.getText().toString().equals("") || priceEdit.getText().toString().equals("--")) {
                    price = "0";
                } else {
                    price = priceEdit.getText().toString();
                }
                // Mode 1 picks the larger tick at a shared boundary before adding; BigDecimal
                // keeps the sum exact, so 0.25 + 0.005 is written as "0.255".
                updateReferencePrice(1);
                price = addDecimal(price, priceStep).toString();
                priceEdit.setText(price);
                priceEdit.setSelection(price.length());
            } else if (id == R.id.iv_num_down) {
                // The count buttons step by the lot size shown in the price widget and do nothing
                // while it is blank; for example, a count of 500 with a lot of 100 gives 400 or
                // 600, and going down never passes below 0.
                if (priceListWidget.getmMbgsTv().getText().toString().equals("")) {
                    return;
                }
                int mbgs = 0;
                if (countEdit.getText().toString().equals("")) {
                    mbgs = 0;
                } else {
                    mbgs = Integer.parseInt(countEdit.getText().toString());
                }
                mbgs -= Integer.parseInt(priceListWidget.getmMbgsTv().getText().toString());
                if (mbgs < 0) {
                    mbgs = 0;
                }
                countEdit.setText("" + mbgs);
                countEdit.setSelection(("" + mbgs).length());
            } else if (id == R.id.iv_num_up) {
                if (priceListWidget.getmMbgsTv().getText().toString().equals("")) {
                    return;
                }
                int mbgs = 0;
                if (!countEdit.getText().toString().equals("")) {
                    mbgs = Integer.parseInt(countEdit.getText().toString());
                }
                mbgs += Integer.parseInt(priceListWidget.getmMbgsTv().getText().toString());
                countEdit.setText("" + mbgs);
                countEdit.setSelection(("" + mbgs).length());
            } else if (id == R.id.btn_clear) {
                clearCode();
            } else if (id == R.id.btn_entrust) {
                // The count panel is closed before validation so that the confirmation dialog is
                // not covered.
                if (countPopup.isShowing()) {

                    countPopup.hide();
                }
                submitEntrust();
            } else if (id == R.id.llCapitalTab) {
                switchTab(0);
            } else if (id == R.id.llSelfTab) {
                switchTab(1);
            }
        }

    }

    /**
     * Polls the quote server: the first call for a stock asks for both the static info (2939) and
     * the live quote (2940), and later calls ask only for 2940, and only while autoRefresh is on.
     * Each call that sends a request schedules the next through quoteRefreshHandler; the loop
     * stops when the code changes or in onStop.
     */
    public void requestDetail(boolean delayed) {
        if (!TradeManager.isLoggedIn())
            return;
        String code = stockCode;
        if (code == null) {
            return;
        }
        // The quote server expects the market prefix: HH for the Shanghai channel, HZ for Shenzhen.
        if (accountType.trim().equals("17")) {
            code = "HH" + code;
        } else if (accountType.trim().equals("21")) {
            code = "HZ" + code;
        }
        RequestPacket[] funcs = null;
        // hasStockInfo becomes true only after a non-empty 2939 reply, so an empty reply means
        // both packets are requested again on the next poll.
        if (!hasStockInfo) {
            funcs = new RequestPacket[2];
            RequestPacket rp = new RequestPacket(2939);
            rp.writeString(code);
            funcs[0] = rp;
            rp = new RequestPacket(2940);
            rp.writeString(code);
            funcs[1] = rp;
        } else {
            if (!autoRefresh) {
                return;
            }
            funcs = new RequestPacket[]{new RequestPacket(2940)};
            funcs[0].writeString(code);
        }
        stockInfoRequest = new RequestTask(funcs);
        registRequestListener(stockInfoRequest);
        sendRequest(stockInfoRequest, delayed);

        // The interval is the app's refresh time in seconds; for example, a setting of 5 re-polls
        // 5000 ms later.
        quoteRefreshHandler.sendEmptyMessageDelayed(0, AppConfig.getInstance().getRefreshTime() * 1000);

    }

    private void clearCode() {
        // Emptying the text fires the code watcher, which runs resetInput and cancels polling, so
        // this one line resets the whole form.
        codeEdit.setText("");
    }

    /**
     * Converts the order to the other currency as price × count × rate, for example 2.5 × 400 ×
     * 0.5 gives "¥500". Grouping is off, and any empty or zero operand hides the label.
     */
    private void updateAmount() {
        if (countEdit.getText().length() == 0 || priceEdit.getText().length() == 0 || priceListWidget.getRateTv().getText().length() == 0 || Float.parseFloat(priceEdit.getText().toString()) == 0 || Float.parseFloat(countEdit.getText().toString()) == 0 || Float.parseFloat(priceListWidget.getRateTv().getText().toString()) == 0) {
            amountText.setText("");
            amountText.setVisibility(View.INVISIBLE);
            return;
        }
        float amount = Float.parseFloat(priceEdit.getText().toString()) * Float.parseFloat(countEdit.getText().toString()) * Float.parseFloat(priceListWidget.getRateTv().getText().toString());
        NumberFormat customFormat = NumberFormat.getInstance();
        customFormat.setGroupingUsed(false);
        amountText.setText("¥" + customFormat.format(amount));
        amountText.setVisibility(View.VISIBLE);
    }

    public void setPriceCallback(EntrustPanelCallback priceCallback) {
        this.priceCallback = priceCallback;
    }

    @Override
    public void onBackPressed() {
        // Back closes the count panel first, then the code popup, and closes the activity only
        // when neither is showing.
        if (countPopup != null && countPopup.isShowing()) {
            countPopup.hide();
        } else if (codePopup != null && codePopup.isShowing()) {
            codePopup.hide();
        } else {
            getActivity().finish();
        }
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the quote polling loop; removing message 0 is enough because requestDetail is the
        // only place that re-posts it.
        quoteRefreshHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quoteRefreshHandler.removeMessages(0);
    }

    /**
     * Stores a rule-table reply in the static market cache and makes it the active table. An empty
     * reply borrows the other market's cached rules, or requests them when that cache is empty.
     * The queryCount cap stops this at three processed replies even if both markets return empty.
     */
    private void cacheTradeMenu(TradeResult menu, int type) {
        int size = menu.getRowCount();
        if (queryCount > 2) {
            return;
        }
        if (size == 0) {
            if (type == 1) {
                if (GgtTradeMenu.shPriceRules != null && GgtTradeMenu.shPriceRules.length > 0) {
                    GgtTradeMenu.szPriceRules = GgtTradeMenu.shPriceRules;
                    priceRuleTable = GgtTradeMenu.shPriceRules;
                } else {
                    requestRuleTable(0);
                }
            } else if (type == 0) {
                if (GgtTradeMenu.szPriceRules != null && GgtTradeMenu.szPriceRules.length > 0) {
                    GgtTradeMenu.shPriceRules = GgtTradeMenu.szPriceRules;
                    priceRuleTable = GgtTradeMenu.szPriceRules;
                } else {
                    requestRuleTable(1);
                }
            }
        } else if (type == 0) {
            // Each row keeps four columns in the order updateReferencePrice reads them: lower
            // bound, upper bound, tick, then the extra column.
            GgtTradeMenu.shPriceRules = new String[size][];
            for (int i = 0; i < size; i++) {
                GgtTradeMenu.shPriceRules[i] = new String[4];
                GgtTradeMenu.shPriceRules[i][0] = menu.getString(i, "1175");
                GgtTradeMenu.shPriceRules[i][1] = menu.getString(i, "1174");
                GgtTradeMenu.shPriceRules[i][2] = menu.getString(i, "6027");
                GgtTradeMenu.shPriceRules[i][3] = menu.getString(i, "6028");
            }
            priceRuleTable = GgtTradeMenu.shPriceRules;
        } else if (type == 1) {
            GgtTradeMenu.szPriceRules = new String[size][];
            for (int i = 0; i < size; i++) {
                GgtTradeMenu.szPriceRules[i] = new String[4];
                GgtTradeMenu.szPriceRules[i][0] = menu.getString(i, "1175");
                GgtTradeMenu.szPriceRules[i][1] = menu.getString(i, "1174");
                GgtTradeMenu.szPriceRules[i][2] = menu.getString(i, "6027");
                GgtTradeMenu.szPriceRules[i][3] = menu.getString(i, "6028");
            }
            priceRuleTable = GgtTradeMenu.szPriceRules;
        }
    }

    /**
     * Message 0 runs requestDetail, which posts the next message 0, so the handler and that method
     * together form the polling loop.
     */
    class QuoteRefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                requestDetail(false);
            }
        }

    }

    /**
     * Tab 0 reloads the holdings only while the fragment is shown; tab 1 restarts the self-stock
     * poller, which exists because switchTab(1) creates it before currentTab can be 1.
     */
    @Override
    public void refresh() {
        switch (currentTab) {
            case 0:
                if (!fragmentShown) {
                    return;
                }
                colorList.removeAllElements();
                rowList.removeAllElements();
                detailList.removeAllElements();
                entrustAdapter.setData(rowList, colorList);
                requestHoldings(false);
                break;
            case 1:
                selfStockLoader.start();
                break;
        }
    }

    private void selectCapitalTab() {
        switchTab(0);
    }

    /**
     * Records the tab, restyles both headers and swaps the list shown; leaving the self-stock tab
     * stops its poller so it does not run in the background.
     */
    private void switchTab(int position) {
        currentTab = position;
        switch (position) {
            case 0:
                capitalTabText.setTextColor(blueColor);
                capitalIndicator.setBackgroundColor(blueColor);
                selfTabText.setTextColor(textColor);
                selfIndicator.setBackground(null);
                tableLayout.setVisibility(View.VISIBLE);
                selfMainLayout.setVisibility(View.GONE);
                if (selfStockLoader != null) {
                    selfStockLoader.stop();
                }
                break;
            case 1:
                capitalTabText.setTextColor(textColor);
                capitalIndicator.setBackground(null);
                selfTabText.setTextColor(blueColor);
                selfIndicator.setBackgroundColor(blueColor);
                tableLayout.setVisibility(View.GONE);
                selfMainLayout.setVisibility(View.VISIBLE);
                initSelfStock();
                break;
        }
    }

    /**
     * Creates the self-stock poller and adapter once, both filtered by market, and restarts
     * polling each time the tab opens; tapping a stock resets the form and sets the code, which
     * starts the lookup.
     */
    private void initSelfStock() {

        if (selfStockLoader == null) {
            selfStockLoader = new SelfStockPoller(new SelfStockPoller.Listener() {
                @Override
                public void onUpdate() {
                    selfRecycler.setBackground(null);
                    selfAdapter.reload();
                    selfNothingImage.setVisibility(View.GONE);
                }

                @Override
                public void onStop() {
                    selfNothingImage.setVisibility(View.VISIBLE);
                }
            });

            selfStockLoader.setFilter(shType);
        }

        if (selfAdapter == null) {
            selfAdapter = new SelfStockAdapter(getActivity(), true, shType);
            selfRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            selfRecycler.setAdapter(selfAdapter);
            selfAdapter.setOnItemClickListener((parent, v, position, id) -> {
                SelfStock stock = selfAdapter.getStock(position);
                resetInput();
                String code = Functions.getDisplayCode(stock.code);
                if (code != null) {
                    if (priceCallback != null) {
                        priceCallback.hideTrendChart();
                    }
                    codeEdit.setText(code);
                }
            });
        }
        selfStockLoader.start();
    }

    /**
     * On API 10 and below the field is simply made non-typeable. Later versions keep the window
     * keyboard hidden and call setShowSoftInputOnFocus(false), or its older name, through
     * reflection. If neither can be found or called, it falls back to TYPE_NULL.
     */
    private void disableSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus = null;
            try {
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            } catch (Exception e) {
                try {
                    setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                } catch (NoSuchMethodException e1) {
                    setShowSoftInputOnFocus = null;
                }
            }
            if (setShowSoftInputOnFocus != null) {
                setShowSoftInputOnFocus.setAccessible(false);
                try {
                    setShowSoftInputOnFocus.invoke(editText, false);
                } catch (Exception e) {
                    editText.setInputType(InputType.TYPE_NULL);
                }
            } else {
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
    }

    /**
     * Turns an integer price with implied decimals into text: 0 becomes "--", the sign is dropped,
     * and zeros are padded so at least one digit stays before the point; for example 12345 with 3
     * decimals gives "12.345" and 5 with 3 gives "0.005".
     */
    public String formatPrice(int value, int decimals) {
        if (value == 0) {
            return "--";
        }
        String str = String.valueOf(Math.abs(value));
        while (str.length() <= decimals) {
            str = "0" + str;
        }
        if (decimals == 0) {
            return str;
        }
        int lastIndex = str.length() - decimals;
        return str.substring(0, lastIndex) + "." + str.substring(lastIndex);
    }

    /**
     * Exact decimal addition, so ticks such as 0.001 add without binary rounding; non-numeric
     * input makes the BigDecimal constructor throw NumberFormatException.
     */
    public BigDecimal addDecimal(String left, String right) {
        BigDecimal b1 = new BigDecimal(left);
        BigDecimal b2 = new BigDecimal(right);
        return b1.add(b2);
    }

    /**
     * Exact decimal subtraction in which an empty or "--" operand counts as 1.00, for example ""
     * minus "0.25" gives 0.75; updateReferencePrice relies on this when its bound strings are
     * still empty.
     */
    public BigDecimal subtractDecimal(String left, String right) {
        BigDecimal b1 = TextUtils.isEmpty(left) || left.equals("--") ? new BigDecimal("1.00") : new BigDecimal(left);
        BigDecimal b2 = TextUtils.isEmpty(right) || right.equals("--") ? new BigDecimal("1.00") : new BigDecimal(right);
        return b1.subtract(b2);
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        // A timeout and a network exception both report through promptError, with codes 1 and 9.
        promptError(1);
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        promptError(9);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Each branch compares the request with the latest one stored in its field, so a late
        // reply to a request that has since been replaced matches no branch and is ignored.
        super.handleResponse(request, response);
        if (request == stockListRequest) {
            getLoadingDialog().dismiss();
            TradePacket tp = ((PacketResponse2) response).getPacket();
            TradeResult result = TradeResult.parse(tp.getPayload());
            if (!result.isSuccess()) {
                promptTrade(result.getMessage());
                return;
            }
            // Only accounts whose type matches the market (17 for shType 0, 21 for shType 1) are
            // counted; with none, the user can either open the permission screen or leave, and
            // both choices close this screen.
            int rows = result.getRowCount();
            int showSize = 0;
            for (int i = 0; i < rows; i++) {
                String type = Functions.toSafeString(result.getString(i, "1021"));
                if ((shType == 0 && type.equals("17")) || (shType == 1 && type.equals("21"))) {
                    showSize++;
                }
            }
            if (showSize == 0) {
                String message = "";
                if (shType == 0) {
                    message = "您还未开通沪港通权限！请先去开通权限。";
                } else if (shType == 1) {
                    message = "您还未开通深港通权限！请先去开通权限。";
                }
                this.showConfirmDialog(message, new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        GhGgtAuthorityActivity.start(getActivity(), shType);
                        getActivity().finish();
                    }
                }, new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        getActivity().finish();
                    }
                }, false);
            } else {
                // Second pass over the same rows, now copying type, account number and the flag
                // column into an exactly sized array.
                String[][] stockList = new String[showSize][3];
                int row = 0;
                for (int i = 0; i < rows; i++) {
                    String type = Functions.toSafeString(result.getString(i, "1021"));
                    if ((shType == 0 && type.equals("17")) || (shType == 1 && type.equals("21"))) {
                        stockList[row][0] = result.getString(i, "1021");
                        stockList[row][1] = result.getString(i, "1019");
                        stockList[row][2] = result.getString(i, "1394");
                        row++;
                    }
                }
                accountList = stockList;
                fillAccounts(accountList);
            }
        } else if (request == rateRequest) {
            TradePacket tp = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tp, getActivity())) {
                TradeResult result = TradeResult.parse(tp.getPayload());
                result.isSuccess();
                if (result.getRowCount() == 0)
                    return;
                // Kept for requestDetail, which chooses the quote code prefix from it.
                accountType = result.getString(0, "1021");
                // Without a preselected account, the first matching account whose flag column is
                // "1" is chosen. If no flag matches, the first loop has selected the last matching
                // account, and the second loop moves the selection to the first matching one.
                if (accountType != null && accountList != null && accountList.length != 0 && preselectAccount == null) {
                    int count = accountList.length;
                    boolean findByLongTime = false;
                    for (int i = 0; i < count; i++) {
                        if (accountList[i][0].equals(accountType)) {
                            if (accountList[i][2] != null && accountList[i][2].equals("1")) {
                                accountSpinner.setData(accountSpinner.getDataList(), i, true);
                                findByLongTime = true;
                                break;
                            }
                            accountSpinner.setData(accountSpinner.getDataList(), i, true);
                        }
                    }
                    if (!findByLongTime) {
                        for (int i = 0; i < count; i++) {
                            if (accountList[i][0].equals(accountType)) {
                                accountSpinner.setData(accountSpinner.getDataList(), i, true);
                                break;
                            }
                        }
                    }
                }
                priceListWidget.bindPriceData(result);
                stockNameText.setText(result.getString(0, "1037"));
                String sellPrice = result.getString(0, "1156");
                String buyPrice = result.getString(0, "1167");
                String newPrice = result.getString(0, "1181");
                String pcjg = result.getString(0, "1178");
                // The price is filled only while the user has not edited it and the field is
                // empty: buying takes the first nonzero of 1167 and 1181, and selling of 1156 and
                // 1181, otherwise 1178; "--" counts as empty.
                if (!priceEdited && priceEdit.getText().toString().length() == 0) {
                    if (buySellType == 0) {
                        if ((buyPrice != null && !buyPrice.equals("") && Functions.parseFloat(buyPrice) != 0) || (newPrice != null && !newPrice.equals("") && Functions.parseFloat(newPrice) != 0)) {
                            if (buyPrice != null && !buyPrice.equals("") && Float.parseFloat(buyPrice) != 0) {
                                defaultPrice = buyPrice;
                            } else {
                                defaultPrice = isEmptyPrice(newPrice) ? "" : newPrice;
                            }
                        } else {
                            defaultPrice = isEmptyPrice(pcjg) ? "" : pcjg;
                        }
                        priceEdit.setText(defaultPrice);
                    } else {
                        if ((sellPrice != null && !sellPrice.equals("") && Functions.parseFloat(sellPrice) != 0) || (newPrice != null && !newPrice.equals("") && Functions.parseFloat(newPrice) != 0)) {
                            if (sellPrice != null && !sellPrice.equals("") && Float.parseFloat(sellPrice) != 0) {
                                defaultPrice = sellPrice;
                            } else {
                                defaultPrice = isEmptyPrice(newPrice) ? "" : newPrice;
                            }
                        } else {
                            defaultPrice = isEmptyPrice(pcjg) ? "" : pcjg;
                        }
                        priceEdit.setText(defaultPrice);
                        // On the sell side, a nonzero default price with no known quantity
                        // triggers the quote request at once, since the price watcher does not
                        // debounce sells.
                        if (Functions.parseFloat(defaultPrice) != 0 && TextUtils.isEmpty(availableQty)) {
                            requestQuote();
                        }
                    }
                }
                priceListWidget.bindQuote(shType, result);
                // With autoRefresh, the 2939/2940 polling starts here; otherwise the amount is
                // refreshed once from this reply.
                if (autoRefresh) {
                    requestDetail(false);
                } else {
                    if (stockCode == null) {
                        resetInput();
                    }
                    updateAmount();
                }
            }
        }
        if (request == tradeMenuRequest) {
            TradePacket tp = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tp, getActivity())) {
                TradeResult result = TradeResult.parse(tp.getPayload());
                if (!result.isSuccess()) {
                    promptTrade(result.getMessage());
                } else {
                    // The market type set by requestRuleTable tells cacheTradeMenu which cache to
                    // fill; the code text is then set again so the lookup runs with rules in
                    // place.
                    int type = (Integer) request.getExtraData();
                    queryCount++;
                    cacheTradeMenu(result, type);
                    if (stockCode != null) {
                        codeEdit.setText(stockCode);
                        codeEdit.setSelection(stockCode.length());
                    }
                }
            }
        }
        if (request == quoteRequest) {
            TradePacket tp = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tp, getActivity())) {
                TradeResult result = TradeResult.parse(tp.getPayload());
                if (!result.isSuccess()) {
                    return;
                }
                // The third sell order type reads its quantity from 6066 and every other case from
                // 1462; the count panel is then given that quantity and told whether it is
                // selling.
                if (orderTypeSpinner.getSelectedItemPosition() == 2 && buySellType == 1) {
                    availableNumText.setText("可卖" + result.getString(0, "6066") + "股");
                    availableQty = result.getString(0, "6066");
                } else {
                    String des = buySellType == 0 ? "可买" : "可卖";
                    availableNumText.setText(des + result.getString(0, "1462") + "股");
                    availableQty = result.getString(0, "1462");
                }
                if (availableQty != null) {
                    countPopup.setAvailable(Functions.parseInt(availableQty));
                }
                countPopup.setSellMode(buySellType == 1);
            }
        }
        if (request == submitRequest) {
            TradePacket tp = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tp, getActivity())) {
                TradeResult result = TradeResult.parse(tp.getPayload());
                // A rejected order shows the server message and clears the form.
                if (!result.isSuccess()) {
                    promptTrade(result.getMessage());
                    clearCode();
                } else {
                    // A success without a contract number shows the server's message and lets the
                    // user resend the same snapshot with the next sequence number, or cancel and
                    // clear; with a number, the holdings are reloaded and the form cleared.
                    String reference = result.getString(0, "1042");
                    if (reference == null) {
                        String message = result.getString(0, "1208");
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("提示");
                        dialog.setContentText(message);
                        dialog.setRightButton("确定", new BaseDialog.DialogListener() {

                            @Override
                            public void onListener() {
                                requestSubmit(null);
                            }
                        });
                        dialog.setLeftButton("取消", new BaseDialog.DialogListener() {

                            @Override
                            public void onListener() {
                                clearCode();
                            }
                        });
                        dialog.showInActivity(getActivity());
                    } else {
                        promptTrade("委托请求提交成功。合同号为：" + reference);
                        requestHoldings(false);
                        clearCode();
                    }
                }
            }
        }
        if (request == stockInfoRequest && (response instanceof PacketResponse)) {
            PacketResponse paResponse = (PacketResponse) response;
            PacketResponse.ResponseData data = paResponse.getResponseData();
            if (data == null) {
                return;
            }
            // Static info: the fields are read in packet order (market code, name, two bytes, a
            // skipped short, previous close, two ints given to the stock object), so the read
            // sequence must follow the packet layout exactly. The result drives the minute chart
            // and sets hasStockInfo.
            if (data.type == 2939) {
                byte[] bytes = data.data;
                if (bytes != null && bytes.length > 0) {
                    PacketReader reader = new PacketReader(bytes);
                    stockMarketCode = reader.readString();
                    stockName = reader.readString();
                    precision = reader.readByte();
                    decimalDigits = reader.readByte();
                    reader.readShort();
                    prevClose = reader.readInt();
                    int ztTradeValue = reader.readInt();
                    int dtTradeValue = reader.readInt();
                    stockNameText.setText(stockName);
                    prevCloseText = this.formatPrice(prevClose, decimalDigits);
                    // formatPrice returns "--", not empty, for a zero close, so this fallback
                    // applies only to an empty result.
                    if (prevCloseText == null || prevCloseText.equals("")) {
                        prevCloseText = "0";
                    }
                    currentStock = new StockVo(stockName, stockMarketCode, 1, false);
                    currentStock.setCp(prevClose);
                    currentStock.setUnit(decimalDigits);
                    currentStock.setmDecimalLen(decimalDigits);
                    currentStock.setmUp(ztTradeValue);
                    currentStock.setmDp(dtTradeValue);
                    if (priceCallback != null) {
                        priceCallback.showMinChart(currentStock);
                    }
                    hasStockInfo = true;
                    reader.close();
                } else {
                    if (priceCallback != null) {
                        priceCallback.hideTrendChart();
                    }

                }

            } else if (data.type == 2940) {
                byte[] bytes = data.data;
                if (bytes != null && bytes.length > 0) {
                    // Live quotes are ignored until a 2939 reply has supplied the decimal count,
                    // which is needed to format every price below.
                    if (decimalDigits == 0) {
                        return;
                    }
                    PacketReader reader = new PacketReader(bytes);
                    int typeCode = reader.readByte();
                    int newPrice = reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    // A type byte of 1 adds three extra ints before the depth section, and the
                    // reader must skip them to stay aligned.
                    if (typeCode == 1) {
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                    }
                    reader.readShort();
                    int count = reader.readShort();

                    String[] depthPriceList = new String[count];
                    String[] depthVolList = new String[count];
                    int[] depthColorList = new int[count];
                    for (int i = 0; i < count; i++) {
                        int depthPrice = reader.readInt();
                        int depthVolume = reader.readInt();
                        depthPriceList[i] = formatPrice(depthPrice, decimalDigits);
                        depthVolList[i] = "" + depthVolume;
                        // Each depth level is coloured against the previous close: red above, gray
                        // equal, green below.
                        if (depthPrice > prevClose) {
                            depthColorList[i] = Color.RED;
                        } else if (depthPrice == prevClose) {
                            depthColorList[i] = Color.GRAY;
                        } else {
                            depthColorList[i] = getResources().getColor(R.color.dzh_green);
                        }
                    }

                    currentPriceText = formatPrice(newPrice, decimalDigits);
                    priceListWidget.bindDepth(currentPriceText, prevCloseText, count, depthPriceList, depthVolList, depthColorList);

                    // Same default-price rule as the lookup reply, but using the widget's depth
                    // prices: buying prefers the shown sell price, selling the shown buy price,
                    // then the current price, then the previous close.
                    if (!priceEdited && priceEdit.getText().toString().length() == 0) {
                        if (buySellType == 0) {
                            if ((priceListWidget.getmSellPriceTv().getText().toString() != null && !priceListWidget.getmSellPriceTv().getText()
                                    .toString().equals("") && !priceListWidget.getmSellPriceTv().getText().toString().equals("--")) || (currentPriceText != null && !currentPriceText.equals("") && Functions
                                    .parseFloat(currentPriceText) != 0)) {
                                if (priceListWidget.getmSellPriceTv().getText().toString() != null && !priceListWidget
                                        .getmSellPriceTv().getText().toString().equals("") && !priceListWidget.getmSellPriceTv().getText().toString()
                                        .equals("--")) {
                                    defaultPrice = priceListWidget.getmSellPriceTv().getText().toString();
                                } else {
                                    defaultPrice = isEmptyPrice(currentPriceText) ? "" : currentPriceText;
                                }
                            } else {
                                defaultPrice = isEmptyPrice(prevCloseText) ? "" : prevCloseText;
                            }
                            priceEdit.setText(defaultPrice);
                        } else {
                            if ((priceListWidget.getmBuyPriceTv().getText().toString() != null && !priceListWidget.getmBuyPriceTv().getText().toString()
                                    .equals("") && !priceListWidget.getmBuyPriceTv().getText().toString().equals("--")) || (currentPriceText != null && !currentPriceText.equals("") && Functions.parseFloat(currentPriceText) != 0)) {
                                if (priceListWidget.getmBuyPriceTv().getText().toString() != null && !priceListWidget.getmBuyPriceTv().getText()
                                        .toString().equals("") && !priceListWidget.getmBuyPriceTv().getText().toString().equals("--")) {
                                    defaultPrice = priceListWidget.getmBuyPriceTv().getText().toString();
                                } else {
                                    defaultPrice = isEmptyPrice(currentPriceText) ? "" : currentPriceText;
                                }
                            } else {
                                defaultPrice = isEmptyPrice(prevCloseText) ? "" : prevCloseText;
                            }
                            priceEdit.setText(defaultPrice);
                            if (Functions.parseFloat(defaultPrice) != 0 && TextUtils.isEmpty(availableQty)) {
                                requestQuote();
                            }
                        }
                    }
                    if (stockCode == null) {
                        resetInput();
                    }
                    updateAmount();
                    reader.close();
                }
            }
        }
        if (request == holdingRequest) {
            TradePacket tp = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(tp, getActivity())) {
                TradeResult result = TradeResult.parse(tp.getPayload());
                if (!result.isSuccess()) {
                    promptTrade(result.getMessage());
                    return;
                }
                int count = result.getRowCount();
                // An empty reply shows the empty-state image and applies any pending code, which
                // starts its lookup.
                if (count == 0) {
                    nothingImage.setVisibility(View.VISIBLE);
                    if (stockCode != null && stockCode.length() == 5) {
                        codeEdit.setText(stockCode);
                        codeEdit.setSelection(stockCode.length());
                    }
                    return;
                }
                nothingImage.setVisibility(View.GONE);
                detailList.clear();
                rowList.clear();
                colorList.clear();
                String[] names = null;
                String[] details = null;
                for (int i = 0; i < count; i++) {
                    names = new String[quoteFields.length];
                    details = new String[holdingFields.length];
                    for (int j = 0; j < quoteFields.length; j++) {
                        // Values under 1320 get a "%" suffix; a missing value becomes "" with no
                        // suffix.
                        if (quoteFields[j].equals("1320")) {
                            names[j] = result.getString(i, quoteFields[j]) == null ? "" : result.getString(i, quoteFields[j]) + "%";
                        } else {
                            names[j] = result.getString(i, quoteFields[j]) == null ? "" : result.getString(i, quoteFields[j]);
                        }
                    }
                    for (int k = 0; k < holdingFields.length; k++) {
                        details[k] = result.getString(i, holdingFields[k]) == null ? "" : result.getString(i, holdingFields[k]);
                    }
                    detailList.add(details);
                    rowList.add(names);
                }

                // Both lists are sorted descending by their own value column, and the row sort
                // uses the position of 1065 in quoteFields, or 1 if it is absent. The click
                // handler indexes detailList by displayed position, so the two orders line up only
                // while those columns hold the same values. Casting the difference to int makes
                // gaps below 1 compare as equal, for example 10.4 and 10.9.
                int k = 1;
                for (int i = 0; i < quoteFields.length; i++) {
                    if ("1065".equals(quoteFields[i])) {
                        k = i;
                        break;
                    }
                }
                Collections.sort(detailList, (lhs, rhs) -> {
                    if (lhs != null && lhs.length >= 2) {
                        if (rhs != null && rhs.length >= 2) {
                            return (int) (parseSortValue(rhs[1]) - parseSortValue(lhs[1]));
                        }
                        return 1;
                    }
                    return -1;
                });
                int finalK = k;
                Collections.sort(rowList, (lhs, rhs) -> {
                    if (lhs != null && lhs.length >= 2) {
                        if (rhs != null && rhs.length >= 2) {
                            return (int) (parseSortValue(rhs[finalK]) - parseSortValue(lhs[finalK]));
                        }
                        return 1;
                    }
                    return -1;
                });
                // The profit column is the position of 1064, or 2 if it is absent; a positive
                // value is red, a negative one uses the down colour, and zero, empty or "--" is
                // black, one colour per displayed row.
                k = 2;
                for (int i = 0; i < quoteFields.length; i++) {

                    if ("1064".equals(quoteFields[i])) {
                        k = i;
                        break;
                    }
                }
                for (int j = 0; j < rowList.size(); j++) {
                    String profit = rowList.get(j)[k];
                    if (TextUtils.isEmpty(profit) || profit.equals("--")) {
                        profit = "0";
                    }
                    double profitRate = NumberUtils.parseDouble(profit);
                    int color;
                    if (profitRate == 0) {
                        color = Color.BLACK;
                    } else if (profitRate > 0) {
                        color = Color.RED;
                    } else {
                        color = getResources().getColor(R.color.market_down_color);
                    }
                    colorList.add(new Integer(color));
                }
                entrustAdapter.setData(rowList, colorList);
                // Reapplying a pending code here makes the hand-off from the activity take effect
                // after the holdings have loaded.
                if (stockCode != null && stockCode.length() == 5) {
                    codeEdit.setText(stockCode);
                    codeEdit.setSelection(stockCode.length());
                }
            }
        }
    }

    private boolean isEmptyPrice(String price) {
        return TextUtils.isEmpty(price) || price.equals("--");
    }

    /**
     * Empty and "--" sort as 0; any other text must parse as a double, or Double.valueOf throws.
     */
    private double parseSortValue(String value) {
        return isEmptyPrice(value) ? 0d : Double.valueOf(value);
    }
}

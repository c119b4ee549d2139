/*
 * Runs a stock order-entry fragment. The user picks a stock and a shareholder account, enters a
 * price and a quantity, and confirms in a dialog. sendEntrustRequest then hands the order to the
 * presenter as 11116, or as 12014 while the order-type selector is visible. When a stock is
 * chosen, requestStockInfo and the onStockInfo callback pick the account and fill a default price.
 * requestQuoteData then sends packets 2939/2940, and handleResponse uses the replies to fill the
 * quote widgets, limit prices and price precision. PriceRefreshThread shares volatile counters and
 * flags with the UI code, re-querying the available quantity shortly after a price edit and
 * re-polling quotes every few seconds. buySellType (0 buy, 1 sell) is fixed from the arguments and
 * steers labels, colours, default prices and which presenter query runs.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.query.RequestDispatcher;
import com.android.dazhihui.ui.delegate.query.RiskCheckHelper;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.trade.FuzzyQueryItem;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.contract.OrderContract;
import com.android.dazhihui.ui.delegate.screen.trade.presenter.OrderPresenter;
import com.android.dazhihui.ui.delegate.security.SecurityPolicy;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CountInputPanel;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.ui.widget.SearchPopup;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.TextMeasure;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class GeneralEntrust
	extends DelegateBaseFragment<OrderContract.AbstractOrderPresenter>
	implements AppropriatenessManager.AppropriatenessCallback, OrderContract.OrderView,
	TradeStockFuzzyQueryView.QueryListener
{
	/**
	 * Marks whether an order submission is outstanding, so handleTimeout shows the "check your
	 * orders" message only for orders. sendEntrustRequest sets it to REQUEST_ENTRUST; the order
	 * reply handlers and handleTimeout set it back to REQUEST_NONE.
	 */
	private static final int REQUEST_NONE = -1;
	private static final int REQUEST_ENTRUST = 1;
	private int pendingRequest = REQUEST_NONE;
	/**
	 * The values 0 and 1 do double duty: they are bottom-tab indices for switchTab and also the
	 * buySellType values, where 0 means buy and 1 means sell. Tabs 2 and 3 exist only in the large
	 * layout, because their views are looked up only there.
	 */
	private static final int BUY_TAB = 0;
	private static final int SELL_TAB = 1;
	private static final int STOCK_TAB = 2;
	private static final int CHART_TAB = 3;

	private int currentTab = BUY_TAB;
	/**
	 * Read once in readArguments and never reassigned. It picks hints, colours, the default price
	 * side and which quantity query runs, and its string value is sent as the order direction.
	 */
	private int buySellType;

	/**
	 * Default holdings column titles. They are index-aligned with columnCodes below. initData
	 * swaps in the server's list for "11147" when one exists, and the header labels are filled
	 * only when there are exactly eight titles.
	 */
	private String[] columnTitles = {
		"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"
	};

	private String[] columnCodes = {
		"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"
	};

	/**
	 * Fields copied for each holding row into rowsRaw. A row click uses entry 0 as the stock code,
	 * entry 2 as the account and entry 3 as the market; sorting uses entry 1.
	 */
	private String[] quoteFieldCodes = {
		"1036", "1065", "1019", "1021" };

	private TableLayoutGroup oldTable;
	private TradeStockFuzzyQueryView stockCodeQuery;
	private LinearLayout llCode;
	private ImageView ivPriceUp;
	private EditText etPrice;
	private TextView tvAmount;
	private TextView tvOccupyDays;
	private LinearLayout llLimitDown;
	private LinearLayout llLimitUp;
	private TextView tvLimitDown;
	private TextView tvLimitUp;
	private TextView tvLimit;
	private ImageView ivPriceDown;
	private DropDownEditTextView orderTypeSelector;
	private EditText etCount;
	private ImageView ivNumUp;
	private ImageView ivNumDown;
	private TextView tvAvailable;
	private Button btnSubmit;

	private Button btnTradeType;
	private RelativeLayout rlPrice;
	private Button btnAll;
	private Button btnHalf;
	private Button btnThree;
	private Button btnFour;

	private DropDownEditTextView accountSelector;
	private View contentView;
	private View largeLayout;
	private View normalLayout;
	private View rootView;
	private LinearLayout llBuySellTab;
	private LinearLayout llMinChartTab;
	private LinearLayout llCapitalTab;
	private LinearLayout llSelfTab;
	private LinearLayout llSelfMain;
	private LinearLayout llTable;
	private FrameLayout flBuySell;
	private FrameLayout flMinChart;

	private TextView tvCapital;
	private TextView tvSelf;
	private TextView tvLabel1;
	private TextView tvLabel2;
	private TextView tvLabel3;
	private TextView tvLabel4;
	private TextView tvBuySell;
	private TextView tvMinChart;
	private View vCapital;
	private View vSelf;
	private View vBuySell;
	private View vMinChart;
	private View lTab;
	private Button btnClear;

	private RecyclerView rvSelfStock;
	private RecyclerView rvEntrust;
	private ImageView ivNothing;
	private ImageView ivSelfEmpty;
	private int sortColumnIndex;
	private SelfStockAdapter selfStockAdapter;
	private View tradeEntrustView;
	private SearchPopup codeInputPanel;
	private CountInputPanel orderPanel;
	private EntrustCcAdapter entrustAdapter;
	/**
	 * The holdings table is held in three parallel lists: rowsDisplay has the cell text, rowColors
	 * the text colour, and rowsRaw the fields behind each row. The adapter position of a clicked
	 * row indexes rowsRaw, so rowsDisplay and rowsRaw must stay in the same order.
	 */
	private Vector<Integer> rowColors;
	private Vector<String[]> rowsDisplay;
	private Vector<String[]> rowsRaw;
	/**
	 * True from each reset until the default price has been handled for the current stock, by a
	 * preset, by onStockInfo or, on the special board, by the 2940 reply. While it is true, every
	 * price edit queries the available quantity at once instead of after the thread's delay.
	 */
	private boolean priceAutoFill = true;
	/**
	 * Last available-quantity string from the server, or null while unknown. It feeds the
	 * quick-quantity buttons, the over-limit warning in confirmOrder and the count panel.
	 */
	private String availableCount;
	/**
	 * Unit text from onHistoryDetail. When it is "手", calcTotalAmount multiplies by 10 and
	 * calcLotAmount by 1000; an empty value makes the available text fall back to "股" or "张".
	 */
	private String unitLabel = "";
	private int stockCapacity;
	/**
	 * Bit flags read from the 2939 reply. Bits 16, 19 and 20 are tested in this class, and every
	 * reset sets the flags back to 0, which means none are set.
	 */
	private long stockFlags;
	/**
	 * An order handed over by the host activity. Each value is applied once and then set to null,
	 * so a later refresh does not apply it again.
	 */
	private String presetCode;
	private String presetAccount;
	private String presetPrice;
	private String presetCount;
	/**
	 * Code of the stock being traded, or null. Most requests return early unless it is exactly six
	 * characters long.
	 */
	public String stockCode;
	private String marketPrefix;
	private String boardType;
	private String quoteCode;
	private String quoteName;
	private String refPrice;
	private boolean isLargeLayout;
	/**
	 * Decimal places of the quote's integer prices, from the 2939 reply. It stays 0 until that
	 * reply arrives, and then the price-down button writes "0".
	 */
	private int priceScale;
	private int lastClosePrice;
	private String specialType;
	private String unitType;
	private String shareholderAccount;
	private String marketType;
	private String occupyDays;
	private SelfStockPoller selfStockRefresher;
	private EntrustPanelCallback minChartCallback;
	private PriceRefreshThread priceThread;
	private int blueColor;
	private int textColor;
	/**
	 * Shared with PriceRefreshThread. The thread loops while this is false, and initData starts a
	 * new thread only while it is true. onDestroy sets it back to true, so the loop ends after its
	 * current sleep.
	 */
	private volatile boolean threadNotStarted = true;
	/**
	 * Set by onHistoryDetail for buys. When it is true and both risk options are on, confirming an
	 * order first shows the risk dialog, which sends with flag "1".
	 */
	private boolean needRiskCheck = false;
	private boolean fromTechnologyMenu;
	private StockVo stockVo;
	private TradeMinChartTreadPrice minChart;
	private BuySellFiveWidget buySellWidget;
	private RiskCheckHelper loadingDialog;
	/**
	 * Becomes true once a 2939 reply has been parsed. After that, requestQuoteData asks only for
	 * 2940, and every reset clears it again.
	 */
	private boolean hasStockDetail = false;
	/**
	 * Last non-empty, non-"--" price typed while the order-type selector was hidden. Switching
	 * from market back to limit puts this value back into the price box.
	 */
	private String lastValidPrice = null;
	/**
	 * Maximum fraction digits that the channel-specific price input filter accepts. The 2939 and
	 * available-quantity replies set it to 2 or 3.
	 */
	private int priceDecimals = 3;
	/**
	 * True only for one channel id. It skips prepareSetCode and the stock query when a code is
	 * set, shows limit prices from the 2939 packet, and moves default-price filling from
	 * onStockInfo to the 2940 reply.
	 */
	private boolean isSpecialBoard = false;
	/**
	 * These two flags keep the same warning dialog from stacking up while one is already on
	 * screen; the dialog's own buttons or dismissal clear them.
	 */
	private boolean hasShownLimitWarn = false;
	private boolean hasShownListingWarn = false;

	// 按指定列从大到小排序
	public Comparator<TableLayoutGroup.CellHolder> rowComparator = new Comparator<TableLayoutGroup.CellHolder>()
	{
		@Override
		public int compare(TableLayoutGroup.CellHolder first, TableLayoutGroup.CellHolder second)
		{
			// Orders rows by the chosen column, larger value first. The double difference is cast
			// to int, so 5.7 and 5.2 compare as 0. A row whose values are null, or too short to
			// pass the length test, is placed before one that passes.
			if (first.values != null && first.values.length >= sortColumnIndex)
			{
				if (second.values != null && second.values.length >= sortColumnIndex)
				{
					return (int) (Double.valueOf(second.values[sortColumnIndex])
						- Double.valueOf(first.values[sortColumnIndex]));
				}
				return 1;
			}
			return -1;
		}
	};

	/**
	 * Background ticker that runs every 500 ms. The UI code arms it by zeroing a counter and
	 * setting the matching enabled flag.
	 */
	class PriceRefreshThread extends Thread
	{
		public volatile int priceTicks = 0;
		public volatile boolean priceRefreshEnabled = false;
		public volatile int detailTicks = 0;
		public volatile boolean detailRefreshEnabled = false;

		@Override
		public void run()
		{
			Thread.currentThread().setName("PriceheartThread");
			// Loops for as long as threadNotStarted stays false; the UI code reads and writes the
			// volatile fields below from its own thread.
			while (!threadNotStarted)
			{
				// The counter reaches 4 about 2 s after a reset. queryAvailableCount clears
				// priceRefreshEnabled, so each price edit leads to exactly one delayed query.
				if (priceRefreshEnabled && priceTicks == 4)
				{
					queryAvailableCount();
				}
				// The counter reaches 10 about 5 s after a reset. requestQuoteData sets it back to
				// 0, so while the flag is set the quote is re-polled about every 5 s.
				if (detailRefreshEnabled && detailTicks == 10)
				{
					requestQuoteData(false);
				}
				try
				{
					sleep(500);
				}
				catch (InterruptedException e)
				{
					Functions.logDebug("EntrustNew", e.toString());
				}
				// The counters keep growing past their trigger values. A query fires only when a
				// counter equals its trigger exactly, so nothing more runs until some code resets
				// the counter.
				priceTicks++;
				detailTicks++;
			}
		}
	}

	/**
	 * One listener serves the buttons of both layouts. Each branch tests both the normal view id
	 * and its "_large" id.
	 */
	class ButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_entrust || id == R.id.btn_entrust_large)
			{
				// Closes the count panel so that it does not stay over the confirmation dialog
				// opened next.
				if (orderPanel.isShowing())
				{
					orderPanel.hide();
				}
				confirmOrder();
				if (AppConfig.isSecurityMonitorEnabled())
				{
					SecurityPolicy.getInstance().dismissPending();
				}
				return;
			}
			if (id == R.id.img_price_down || id == R.id.img_price_down_large)
			{
				// The price-down button does nothing until a stock with a name is chosen and the
				// price box holds text.
				if (stockCode != null
					&& !stockCodeQuery.getStockName().equals("")
					&& etPrice.getText().toString() != null
					&& !etPrice.getText().toString().equals(""))
				{
					double priceValue = NumberUtils.parseDouble(etPrice.getText().toString());
					// For repo sells, where specialType is "1", the step is 0.005 on board type
					// "3" and 0.001 otherwise, and the result cannot go below 0. For example,
					// 0.003 on board "3" gives -0.002, which is shown as "0".
					if (AppConfig.isRepoEnabled()
						&& !(TextUtils.isEmpty(specialType))
						&& specialType.equals("1")
						&& buySellType == SELL_TAB)
					{
						if (priceValue > 0)
						{
							if (boardType != null && boardType.equals("3"))
							{
								float newPrice = Functions.parseFloat(TextMeasure.format(priceValue - 0.005, "0.000"));
								etPrice.setText((newPrice) <= 0 ? "0" : ("" + newPrice));
							}
							else
							{
								float newPrice = Functions.parseFloat(TextMeasure.format(priceValue - 0.001, "0.000"));
								etPrice.setText((newPrice) <= 0 ? "0" : ("" + newPrice));
							}
						}
						else
						{
							etPrice.setText("0");
						}
					}
					else if (priceValue > 0.001 && priceScale == 3)
					{
						etPrice.setText(TextMeasure.format(priceValue - 0.001, "0.000"));
					}
					else if (priceValue > 0.01 && priceScale == 2)
					{
						etPrice.setText(TextMeasure.format(priceValue - 0.01, "0.00"));
					}
					else
					{
						etPrice.setText("0");
					}
					return;
				}
				return;
			}
			if (id == R.id.img_price_up || id == R.id.img_price_up_large)
			{
				// The price-up button uses the same steps as the down button, except that any
				// priceScale other than 3 steps by 0.01. There is no upper bound; the limit-price
				// warning in confirmOrder is the only check.
				if (stockCode != null && !stockCodeQuery.getStockName().equals(""))
				{
					if (etPrice.getText().toString() != null && !etPrice.getText().toString().equals(""))
					{
						double priceValue = NumberUtils.parseDouble(etPrice.getText().toString());
						if (AppConfig.isRepoEnabled()
							&& !(TextUtils.isEmpty(specialType))
							&& specialType.equals("1")
							&& buySellType == SELL_TAB)
						{
							if (boardType != null && boardType.equals("3"))
								etPrice.setText(TextMeasure.format((priceValue + 0.005),
									"0.000"));
							else
								etPrice.setText(TextMeasure.format((priceValue + 0.001),
									"0.000"));
						}
						else if (priceScale == 3)
							etPrice.setText(TextMeasure.format((priceValue + 0.001),
								"0.000"));
						else
							etPrice.setText(TextMeasure.format((priceValue + 0.01),
								"0.00"));
						return;
					}
					// An empty price box is seeded with one step, for example "0.01" when
					// priceScale is 2.
					if (AppConfig.isRepoEnabled()
						&& !(TextUtils.isEmpty(specialType))
						&& specialType.equals("1")
						&& buySellType == SELL_TAB)
					{
						if (boardType != null && boardType.equals("3"))
							etPrice.setText("0.005");
						else
							etPrice.setText("0.001");
					}
					else if (priceScale == 3)
					{
						etPrice.setText("0.001");
					}
					else
					{
						etPrice.setText("0.01");
					}
					return;
				}
				return;
			}
			// Copies the displayed limit price into the price box. "--" is the placeholder that
			// resets write, so it is skipped.
			if (id == R.id.ll_zt || id == R.id.ll_zt_large)
			{
				if (!tvLimitUp.getText().toString().equals("--"))
				{
					etPrice.setText(tvLimitUp.getText().toString());
				}
			}
			else if (id == R.id.ll_dt || id == R.id.ll_dt_large)
			{
				if (!tvLimitDown.getText().toString().equals("--"))
				{
					etPrice.setText(tvLimitDown.getText().toString());
				}
			}
			else if (id == R.id.llCapitalTab)
			{
				switchTab(BUY_TAB);
			}
			else if (id == R.id.llSelfTab)
			{
				switchTab(SELL_TAB);
			}
			else if (id == R.id.iv_num_down || id == R.id.iv_num_down_large)
			{
				// Lowers the quantity by getPriceStep() and stops at 0: with a step of 100, 250
				// becomes 150 and 80 becomes 0. The cursor is moved to the end after each change.
				if (stockCode != null
					&& !stockCodeQuery.getStockName().equals("")
					&& etCount.getText().toString() != null
					&& !etCount.getText().toString().equals(""))
				{
					double count = NumberUtils.parseDouble(etCount.getText().toString());
					int step = getPriceStep();
					if (count > step)
					{
						etCount.setText(TextMeasure.format(count - step, "0"));
						etCount.setSelection(etCount.getText().toString().length());
					}
					else
					{
						etCount.setText("0");
						etCount.setSelection(etCount.getText().toString().length());
					}
				}
				return;
			}
			if (id == R.id.iv_num_up || id == R.id.iv_num_up_large)
			{
				// Raises the quantity by getPriceStep(). An empty box is seeded with one step, for
				// example "100".
				if (stockCode != null && !stockCodeQuery.getStockName().equals(""))
				{
					int step = getPriceStep();
					if (etCount.getText().toString() != null && !etCount.getText().toString().equals(""))
					{
						double count = NumberUtils.parseDouble(etCount.getText().toString());
						etCount.setText(TextMeasure.format((count + step), "0"));
						etCount.setSelection(etCount.getText().toString().length());
					}
					else
					{
						etCount.setText("" + step);
						etCount.setSelection(etCount.getText().toString().length());
					}
					return;
				}
				return;
			}
			// The quote and chart tabs are clickable only in the large layout, because
			// bindListeners registers them only there.
			if (id == R.id.llBuySellTab)
			{
				switchTab(STOCK_TAB);
				return;
			}
			if (id == R.id.llMinChartTab)
			{
				switchTab(CHART_TAB);
				return;
			}
			if (id == R.id.btnClear)
			{
				resetForm();
				return;
			}
		}
	}

	@Override
	public void readArguments()
	{
		// The "type" argument defaults to 0, which means buy, when it is missing.
		Bundle b = getArguments();
		if (b != null)
		{
			buySellType = b.getInt("type", 0);
			fromTechnologyMenu = b.getBoolean("isFromTechnologyMenu", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The call order matters: initViews assigns the view fields that everything else uses,
		// initData creates the presenter and starts the thread, initPanels needs etCount and the
		// code box, and refreshQuotes needs the presenter.
		rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
		isLargeLayout = AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE;
		initViews();
		initBaseView();
		bindListeners();
		initData();
		initPanels();
		refreshQuotes(true, true);

		return rootView;
	}

	/**
	 * Stops the system keyboard from opening for this field, so input goes through the app's own
	 * panels. On old SDKs it removes the input type. Newer ones try two method names by reflection
	 * and fall back to removing the input type if both fail.
	 */
	private void disableSoftKeyboard(EditText editText)
	{
		if (Build.VERSION.SDK_INT <= 10)
		{
			editText.setInputType(0);
		} else
		{
			getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class<EditText> cls = EditText.class;
			Method setSoftInputShownOnFocus;
			try
			{
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			} catch (Exception e)
			{
				try
				{
					setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				} catch (NoSuchMethodException e1)
				{
					setSoftInputShownOnFocus = null;
				}
			}
			if (setSoftInputShownOnFocus != null)
			{
				setSoftInputShownOnFocus.setAccessible(false);
				try
				{
					setSoftInputShownOnFocus.invoke(editText, false);
				} catch (Exception e)
				{
					editText.setInputType(0);
				}
			} else
			{
				editText.setInputType(0);
			}
		}
	}

	private void initPanels()
	{
		// The panels hold references to the current views, so onConfigurationChanged builds them
		// again after initData.
		codeInputPanel = new SearchPopup(rootView, getActivity(), stockCodeQuery.getmEtCode(), null);
		orderPanel = new CountInputPanel(rootView, getActivity(), etCount, tradeEntrustView);
	}

	private void initViews()
	{
		// The inflated layout contains both variants. The one not chosen is hidden, and the fields
		// used only by the large layout (the quote and chart tabs, the minute chart and btnClear)
		// stay null in the normal layout.
		largeLayout = rootView.findViewById(R.id.trade_large_layout);
		normalLayout = rootView.findViewById(R.id.trade_content);
		if (isLargeLayout)
		{
			largeLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
			accountSelector = (DropDownEditTextView) rootView.findViewById(R.id.sp_account_large);
			accountSelector.setLargeMode();
			stockCodeQuery = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.tradestock_fuzzyquery_large);
			stockCodeQuery.getmEtCode().setBackgroundColor(0);
			stockCodeQuery.setLargeMode();
			llCode = (LinearLayout) rootView.findViewById(R.id.llCode_large);
			stockCodeQuery.setAnchorView(llCode);
			llLimitDown = (LinearLayout) rootView.findViewById(R.id.ll_dt_large);
			llLimitUp = (LinearLayout) rootView.findViewById(R.id.ll_zt_large);
			tvLimitUp = (TextView) rootView.findViewById(R.id.tv_zt_large);
			tvLimitDown = (TextView) rootView.findViewById(R.id.tv_dt_large);
			tvLimit = (TextView) rootView.findViewById(R.id.tv_limit_large);
			etPrice = (EditText) rootView.findViewById(R.id.et_price_large);
			tvAmount = (TextView) rootView.findViewById(R.id.tv_tormb_large);
			tvOccupyDays = (TextView) rootView.findViewById(R.id.tv_Occupied_days_large);
			ivPriceUp = (ImageView) rootView.findViewById(R.id.img_price_up_large);
			ivPriceDown = (ImageView) rootView.findViewById(R.id.img_price_down_large);
			ivNumUp = (ImageView) rootView.findViewById(R.id.iv_num_up_large);
			ivNumDown = (ImageView) rootView.findViewById(R.id.iv_num_down_large);
			etCount = (EditText) rootView.findViewById(R.id.et_num_large);
			tvAvailable = (TextView) rootView.findViewById(R.id.tv_ava_num_large);
			btnSubmit = (Button) rootView.findViewById(R.id.btn_entrust_large);
			// In the large layout the five-level widget is created in code and added to its tab
			// later; the normal layout takes it from the XML.
			buySellWidget = new BuySellFiveWidget(getActivity(), true);
			minChart = new TradeMinChartTreadPrice(getActivity());
			orderTypeSelector = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf_large);
			orderTypeSelector.setLargeMode();
			btnTradeType = (Button) rootView.findViewById(R.id.btnTradeType_large);
			rlPrice = (RelativeLayout) rootView.findViewById(R.id.rlPrice_large);
			btnAll = (Button) rootView.findViewById(R.id.btnAll_large);
			btnHalf = (Button) rootView.findViewById(R.id.btnHalf_large);
			btnThree = (Button) rootView.findViewById(R.id.btnThree_large);
			btnFour = (Button) rootView.findViewById(R.id.btnFour_large);
			flBuySell = (FrameLayout) rootView.findViewById(R.id.flBuySellContent);
			flMinChart = (FrameLayout) rootView.findViewById(R.id.flMinChartContent);
			llBuySellTab = (LinearLayout) rootView.findViewById(R.id.llBuySellTab);
			llMinChartTab = (LinearLayout) rootView.findViewById(R.id.llMinChartTab);
			tvBuySell = (TextView) rootView.findViewById(R.id.tvBuySell);
			tvMinChart = (TextView) rootView.findViewById(R.id.tvMinChart);
			vBuySell = rootView.findViewById(R.id.vBuySell);
			vMinChart = rootView.findViewById(R.id.vMinChart);
			btnClear = (Button) rootView.findViewById(R.id.btnClear);
		}
		else
		{
			largeLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
			contentView = rootView.findViewById(R.id.content1);
			accountSelector = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
			stockCodeQuery = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.tradestock_fuzzyquery);
			llCode = (LinearLayout) rootView.findViewById(R.id.llCode);
			stockCodeQuery.setAnchorView(llCode);
			llLimitDown = (LinearLayout) rootView.findViewById(R.id.ll_dt);
			llLimitUp = (LinearLayout) rootView.findViewById(R.id.ll_zt);
			tvLimitUp = (TextView) rootView.findViewById(R.id.tv_zt);
			tvLimitDown = (TextView) rootView.findViewById(R.id.tv_dt);
			tvLimit = (TextView) rootView.findViewById(R.id.tv_limit);
			etPrice = (EditText) rootView.findViewById(R.id.et_price);
			tvAmount = (TextView) rootView.findViewById(R.id.tv_tormb);
			tvOccupyDays = (TextView) rootView.findViewById(R.id.tv_Occupied_days);
			ivPriceUp = (ImageView) rootView.findViewById(R.id.img_price_up);
			ivPriceDown = (ImageView) rootView.findViewById(R.id.img_price_down);
			ivNumUp = (ImageView) rootView.findViewById(R.id.iv_num_up);
			ivNumDown = (ImageView) rootView.findViewById(R.id.iv_num_down);
			etCount = (EditText) rootView.findViewById(R.id.et_num);
			tvAvailable = (TextView) rootView.findViewById(R.id.tv_ava_num);
			btnSubmit = (Button) rootView.findViewById(R.id.btn_entrust);
			buySellWidget = (BuySellFiveWidget) rootView.findViewById(R.id.bsfw);
			orderTypeSelector = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf);
			btnTradeType = (Button) rootView.findViewById(R.id.btnTradeType);
			rlPrice = (RelativeLayout) rootView.findViewById(R.id.rlPrice);
			btnAll = (Button) rootView.findViewById(R.id.btnAll);
			btnHalf = (Button) rootView.findViewById(R.id.btnHalf);
			btnThree = (Button) rootView.findViewById(R.id.btnThree);
			btnFour = (Button) rootView.findViewById(R.id.btnFour);
		}
		ivNothing = (ImageView) rootView.findViewById(R.id.img_nothing);
		tradeEntrustView = rootView.findViewById(R.id.ll_trade_entrust);
		llCapitalTab = (LinearLayout) rootView.findViewById(R.id.llCapitalTab);
		llSelfTab = (LinearLayout) rootView.findViewById(R.id.llSelfTab);
		llSelfMain = (LinearLayout) rootView.findViewById(R.id.llSelfMain);
		tvCapital = (TextView) rootView.findViewById(R.id.tvCapital);
		tvSelf = (TextView) rootView.findViewById(R.id.tvSelf);
		tvLabel1 = (TextView) rootView.findViewById(R.id.tv_1);
		tvLabel2 = (TextView) rootView.findViewById(R.id.tv_2);
		tvLabel3 = (TextView) rootView.findViewById(R.id.tv_3);
		tvLabel4 = (TextView) rootView.findViewById(R.id.tv_4);
		vCapital = rootView.findViewById(R.id.vCapital);
		vSelf = rootView.findViewById(R.id.vSelf);
		ivSelfEmpty = (ImageView) rootView.findViewById(R.id.ivSelfNothing);
		rvSelfStock = (RecyclerView) rootView.findViewById(R.id.rv);
		rvEntrust = (RecyclerView) rootView.findViewById(R.id.rvCc);
		llTable = (LinearLayout) rootView.findViewById(R.id.ll_table);
		lTab = rootView.findViewById(R.id.lTab);
		oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
	}

	private void initData()
	{
		this.presenter = new OrderPresenter();
		// A new presenter is created on each call, including the call from onConfigurationChanged.
		this.presenter.setModel(this);
		//接口返回列名和标题
		List list = RequestDispatcher.getInstance().getFieldKeys("11147");
		// The list holds codes at index 0 and titles at index 1, both replacing the defaults.
		if (list != null)
		{
			columnCodes = (String[]) list.get(0);
			columnTitles = (String[]) list.get(1);
		}
		// For one channel id, titles 1, 2 and 6 are relabelled. This assumes the list has at least
		// seven titles.
		if (AppConfig.getChannelId() == 8657)
		{
			columnTitles[1] = "参考市值";
			columnTitles[2] = "参考盈亏";
			columnTitles[6] = "参考成本";
		}
		if (columnTitles.length == 8)
		{
			tvLabel1.setText(columnTitles[0] + "/" + columnTitles[1]);
			tvLabel2.setText(columnTitles[2] + "/" + columnTitles[3]);
			tvLabel3.setText(columnTitles[4] + "/" + columnTitles[5]);
			tvLabel4.setText(columnTitles[6] + "/" + columnTitles[7]);
		}
		blueColor = getResources().getColor(R.color.bule_color);
		textColor = getResources().getColor(R.color.textColor);
		if (!isLargeLayout)
		{
			// The content area gets 4/7 of the screen width. For example, 1080 px gives (1080 / 7)
			// * 4 = 616 px, using integer division.
			RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(
				(getScreenWidth() / 7) * 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			contentView.setLayoutParams(pm);
		}
		// Keeps a second initData call, such as the one after a configuration change, from
		// starting another thread.
		if (threadNotStarted)
		{
			priceThread = new PriceRefreshThread();
			priceThread.start();
			threadNotStarted = false;
		}
		priceDecimals = 3;
		resetInputs();
		// Take the preset order passed in by the activity.
		if (((TradeCommonStock) getActivity()).stockCode != null)
		{
			presetCode = ((TradeCommonStock) getActivity()).stockCode;
			presetAccount = ((TradeCommonStock) getActivity()).stockAccount;
			presetPrice = ((TradeCommonStock) getActivity()).price;
			presetCount = ((TradeCommonStock) getActivity()).amount;
			((TradeCommonStock) getActivity()).stockCode = null;
			((TradeCommonStock) getActivity()).stockAccount = null;
			((TradeCommonStock) getActivity()).price = null;
			((TradeCommonStock) getActivity()).amount = null;
		}
		// Only the quantity is applied here. The preset code is applied once the holdings load,
		// and the price and account inside onStockInfo.
		if (presetCount != null)
		{
			etCount.setText(presetCount);
			presetCount = null;
		}

		orderTypeSelector.setEditable(false);
		btnTradeType.setVisibility(View.VISIBLE);
		accountSelector.setEditable(false);
		loadAccountList();
		buySellWidget.setBuySellType(buySellType);
		// Buy and sell use different colour sets. Only the normal layout changes the frames of the
		// fields; the large layout changes just the submit button.
		if (buySellType == BUY_TAB)
		{
			etPrice.setHint("买入价");
			etCount.setHint("买入量");
			btnSubmit.setText("买入");
			orderTypeSelector.getEditText().setTextColor(
				getResources().getColor(R.color.trade_buy_color));
			if (!isLargeLayout)
			{
				etPrice.setBackgroundResource(R.drawable.wt_et_frame_red);
				etCount.setBackgroundResource(R.drawable.wt_et_frame_red);
				orderTypeSelector.setBackgroundResource(R.drawable.wt_frame_red);
				stockCodeQuery.setEtFrame(R.drawable.wt_et_frame_red);
				btnSubmit.setBackgroundResource(R.drawable.wt_button_buy);
			}
			else
			{
				btnSubmit.setBackgroundResource(R.drawable.wt_button_buy_large);
			}
			ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_red);
			ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
			ivNumDown.setBackgroundResource(R.drawable.wt_count_down_red);
			ivNumUp.setBackgroundResource(R.drawable.wt_count_up_red);
			btnTradeType.setBackgroundColor(getResources().getColor(R.color.trade_buy_color));
			if (isAdded())
			{
				btnSubmit.setTextColor(getResources().getColorStateList(
					R.color.wt_button_buy_text_color));
			}
			llLimitDown.setBackgroundResource(R.drawable.xc_buy);
			llLimitUp.setBackgroundResource(R.drawable.xc_buy);
		}
		else
		{
			etPrice.setHint("卖出价");
			etCount.setHint("卖出量");
			btnSubmit.setText("卖出");
			if (!isLargeLayout)
			{
				orderTypeSelector.setBackgroundResource(R.drawable.wt_frame_blue);
				stockCodeQuery.setEtFrame(R.drawable.wt_et_frame_blue);
				etPrice.setBackgroundResource(R.drawable.wt_et_frame_blue);
				etCount.setBackgroundResource(R.drawable.wt_et_frame_blue);
				btnSubmit.setBackgroundResource(R.drawable.wt_button_sell);
			}
			else
			{
				btnSubmit.setBackgroundResource(R.drawable.wt_button_sell_large);
			}
			ivPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue);
			ivPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue
			);
			ivNumDown.setBackgroundResource(R.drawable.wt_count_down_blue);
			ivNumUp.setBackgroundResource(R.drawable.wt_count_up_blue);
			if (isAdded()) {
				btnSubmit.setTextColor(getResources().getColorStateList(
					R.color.wt_button_sell_text_color));
			}
			llLimitDown.setBackgroundResource(R.drawable.xc_sell);
			llLimitUp.setBackgroundResource(R.drawable.xc_sell);
			orderTypeSelector.getEditText().setTextColor(
				getResources().getColor(R.color.single_stock_diagosis_blue));
			btnTradeType.setBackgroundColor(getResources().getColor(R.color.single_stock_diagosis_blue));
		}
		if (AppConfig.getChannelId() == 8661) {
			isSpecialBoard = true;
		}
		llTable.setVisibility(View.VISIBLE);
		oldTable.setVisibility(View.GONE);
		rowColors = new Vector<>();
		rowsDisplay = new Vector<>();
		rowsRaw = new Vector<>();
		entrustAdapter = new EntrustCcAdapter(getActivity());
		entrustAdapter.setData(rowsDisplay, rowColors);
		rvEntrust.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvEntrust.setAdapter(entrustAdapter);
		entrustAdapter.setOnItemClickListener((parent, view, position, id) -> {
			String code = rowsRaw.get(position)[0];
			// Only a six-character code is used. resetInputs runs first because it clears
			// marketPrefix and presetAccount, which are then filled from raw fields 3 and 2. On a
			// sell, the row's account becomes presetAccount so that onStockInfo selects it.
			if (code != null && code.length() == 6) {
				resetInputs();
				marketPrefix = Functions.toMarketCode("", rowsRaw.get(position)[3]);
				if (buySellType == SELL_TAB)
				{
					presetAccount = rowsRaw.get(position)[2];
				}
				if (!isSpecialBoard)
				{
					stockCodeQuery.prepareSetCode();
				}
				stockCodeQuery.setStockCode(code);
				stockCodeQuery.setEtSelection(code.length());
			}
		});

		ivNothing.setVisibility(View.GONE);
		// The self-stock tab is hidden for sells in the large layout, and the whole tab strip is
		// hidden for sells in the normal layout.
		if (isLargeLayout)
		{
			llBuySellTab.setVisibility(View.VISIBLE);
			llMinChartTab.setVisibility(View.VISIBLE);
			if (buySellType == SELL_TAB)
			{
				llSelfTab.setVisibility(View.GONE);
			}
		}
		else
		{
			if (buySellType == SELL_TAB)
			{
				lTab.setVisibility(View.GONE);
			}
			else
			{
				lTab.setVisibility(View.VISIBLE);
			}
		}
		refreshTab();
	}

	//加载股东账号列表
	private void loadAccountList()
	{
		ArrayList<String> account = new ArrayList<String>();
		// Each entry is "market name + space + account". onStockInfo later finds an entry by
		// checking that it contains both parts, and a selector position indexes
		// TradeManager.accounts. When there are no accounts, the list is empty.
		if (TradeManager.accounts != null) {
			for (int i = 0; i < TradeManager.accounts.length; i++) {
				account.add(TradeManager.getMarketName(TradeManager.accounts[i][0])
					+ " " + TradeManager.accounts[i][1]);
			}
		}
		accountSelector.setData(account, 0, true);
	}

	//刷新Tab
	private void refreshTab()
	{
		// Selects the default bottom tab: the five-level quotes in the large layout, the holdings
		// table otherwise.
		if (isLargeLayout)
		{
			switchTab(2);
		}
		else
		{
			switchTab(0);
		}
	}

	//切换底部标签页
	private void switchTab(int tab)
	{
		// Tabs 2 and 3 touch views that exist only in the large layout, so only large-layout code
		// may select them. Leaving the self-stock tab via tab 0 stops its poller.
		currentTab = tab;
		switch (tab)
		{
			case BUY_TAB:
				tvCapital.setTextColor(blueColor);
				vCapital.setBackgroundColor(blueColor);
				tvSelf.setTextColor(textColor);
				vSelf.setBackground(null);
				if (isLargeLayout)
				{
					tvBuySell.setTextColor(textColor);
					vBuySell.setBackground(null);
					tvMinChart.setTextColor(textColor);
					vMinChart.setBackground(null);
					flBuySell.setVisibility(View.GONE);
					flMinChart.setVisibility(View.GONE);
				}
				llTable.setVisibility(View.VISIBLE);
				llSelfMain.setVisibility(View.GONE);
				if (selfStockRefresher != null)
				{
					selfStockRefresher.stop();
				}
				return;

			case SELL_TAB:
				tvCapital.setTextColor(textColor);
				vCapital.setBackground(null);
				tvSelf.setTextColor(blueColor);
				vSelf.setBackgroundColor(blueColor);
				if (isLargeLayout)
				{
					tvBuySell.setTextColor(textColor);
					vBuySell.setBackground(null);
					tvMinChart.setTextColor(textColor);
					vMinChart.setBackground(null);
					flBuySell.setVisibility(View.GONE);
					flMinChart.setVisibility(View.GONE);
				}
				llTable.setVisibility(View.GONE);
				llSelfMain.setVisibility(View.VISIBLE);
				initSelfStockTab();
				return;

			case STOCK_TAB:
				tvSelf.setTextColor(textColor);
				vSelf.setBackground(null);
				tvCapital.setTextColor(textColor);
				vCapital.setBackground(null);
				tvMinChart.setTextColor(textColor);
				vMinChart.setBackground(null);
				flMinChart.setVisibility(View.GONE);
				llTable.setVisibility(View.GONE);
				llSelfMain.setVisibility(View.GONE);
				tvBuySell.setTextColor(blueColor);
				vBuySell.setBackgroundColor(blueColor);
				flBuySell.setVisibility(View.VISIBLE);
				initBuySellTab();
				return;

			case CHART_TAB:
				tvSelf.setTextColor(textColor);
				vSelf.setBackground(null);
				tvCapital.setTextColor(textColor);
				vCapital.setBackground(null);
				tvBuySell.setTextColor(textColor);
				vBuySell.setBackground(null);
				llTable.setVisibility(View.GONE);
				llSelfMain.setVisibility(View.GONE);
				flBuySell.setVisibility(View.GONE);
				flMinChart.setVisibility(View.VISIBLE);
				tvMinChart.setTextColor(blueColor);
				vMinChart.setBackgroundColor(blueColor);
				initMinChartTab();
				return;
		}
	}

	private void initMinChartTab()
	{
		// The chart and its callback are set up only the first time this tab opens. A stock
		// already loaded is shown right away, and later stocks arrive through showMinChart.
		if (flMinChart.getChildCount() == 0)
		{
			fixHeightRatio(flMinChart);
			flMinChart.addView(minChart);
			setPriceCallback(new EntrustPanelCallback() {
				@Override
				public void showMinChart(StockVo stockVo) {
					minChart.loadStock(stockVo);
				}

				@Override
				public void hideTrendChart() {
					minChart.clearData();
				}

				@Override
				public void showTrendChart() {

				}

				@Override
				public void collapseLayout() {

				}
			});
			minChart.setOnGetMinChartData((b, vo) -> minChart.setStockVo(vo));
			if (stockVo != null)
			{
				minChart.loadStock(stockVo);
			}
		}
	}


	private void fixHeightRatio(final ViewGroup vg)
	{
		// Runs after layout so the real size is known, and caps the height at 10/17 of the width.
		// For example, 340 x 300 has a ratio of 0.88, which is over 0.588, so the height becomes
		// 200. A width of 0 leaves the size unchanged.
		vg.post(() -> {
			int w = vg.getWidth();
			int h = vg.getHeight();
			if (w > 0)
			{
				float ratio = ((float) h) / w;
				if (ratio > 0.5882353F)
				{
					ViewGroup.LayoutParams lp = vg.getLayoutParams();
					lp.height = (int) ((w / 17f) * 10);
					vg.setLayoutParams(lp);
				}
			}
		});
	}

	private void initBuySellTab()
	{
		if (flBuySell.getChildCount() == 0)
		{
			fixHeightRatio(flBuySell);
			flBuySell.addView(buySellWidget);
		}
	}

	private void initSelfStockTab()
	{
		// The poller and adapter are created once and reused, but the poller is started again each
		// time the tab is shown. Updates hide the empty image and stops show it.
		if (selfStockRefresher == null)
		{
			selfStockRefresher = new SelfStockPoller(new SelfStockPoller.Listener() {
				@Override
				public void onUpdate() {
					rvSelfStock.setBackground(null);
					selfStockAdapter.reload();
					ivSelfEmpty.setVisibility(View.GONE);
				}

				@Override
				public void onStop() {
					ivSelfEmpty.setVisibility(View.VISIBLE);
				}
			});
		}
		if (selfStockAdapter == null)
		{
			selfStockAdapter = new SelfStockAdapter(getActivity());
			if ((selfStockAdapter.getStocks() == null) || (selfStockAdapter.getStocks().isEmpty()))
			{
				ivSelfEmpty.setVisibility(View.VISIBLE);
			}
			else
			{
				ivSelfEmpty.setVisibility(View.GONE);
			}
			rvSelfStock.setLayoutManager(new LinearLayoutManager(getActivity()));
			rvSelfStock.setAdapter(selfStockAdapter);
			selfStockAdapter.setOnItemClickListener((parent, view, position, id) -> {
				// The first two characters of the stored code become the market prefix, and the
				// display code goes into the code box.
				SelfStock s = selfStockAdapter.getStock(position);
				resetInputs();
				String code = Functions.getDisplayCode(s.code);
				marketPrefix = s.code.substring(0, 2);
				if (code != null)
				{
					if (minChartCallback != null)
					{
						minChartCallback.hideTrendChart();
					}
					if (!isSpecialBoard)
					{
						stockCodeQuery.prepareSetCode();
					}
					stockCodeQuery.setStockCode(code);
				}
			});
		}
		selfStockRefresher.start();
	}

	private void bindListeners()
	{
		ButtonClickListener clickListener = new ButtonClickListener();
		btnSubmit.setOnClickListener(clickListener);
		ivPriceUp.setOnClickListener(clickListener);
		ivNumUp.setOnClickListener(clickListener);
		ivNumDown.setOnClickListener(clickListener);

		llCapitalTab.setOnClickListener(clickListener);
		llSelfTab.setOnClickListener(clickListener);
		if (isLargeLayout)
		{
			llBuySellTab.setOnClickListener(clickListener);
			llMinChartTab.setOnClickListener(clickListener);
			btnClear.setOnClickListener(clickListener);
		}
		ivPriceDown.setOnClickListener(clickListener);
		llLimitDown.setOnClickListener(clickListener);
		llLimitUp.setOnClickListener(clickListener);

		buySellWidget.setClickListener((view) -> {
			// The tapped view's tag holds the TextView with its price, and a "--" level is
			// ignored.
			TextView tv = (TextView) (view.getTag());
			if (!"--".equals(tv.getText())) {
				etPrice.setText(tv.getText().toString());
			}
		});

		stockCodeQuery.setTradeStockFuzzyQueryListener(this);
		btnTradeType.setOnClickListener((view) -> {
			// Toggles between limit ("限") and market ("市") orders. The market side is only entered
			// while a code is present. On isScienceBoard stocks the price stays editable as a
			// protection price; on other stocks the price box is hidden and disabled.
			if ("限".equals(btnTradeType.getText().toString())) {
				if (!TextUtils.isEmpty(stockCodeQuery.getmEtCode().getText().toString())) {
					btnTradeType.setText("市");
					if (isScienceBoard()) {
						etPrice.setEnabled(true);
						etPrice.setHint("保护限价");
						etPrice.setText("");
						rlPrice.setVisibility(View.VISIBLE);
						orderTypeSelector.setVisibility(View.VISIBLE);
						llLimitDown.setEnabled(true);
						llLimitUp.setEnabled(true);
						buySellWidget.setEnable(true);
						if (buySellType == SELL_TAB) {
							tvAvailable.setVisibility(View.VISIBLE);
						} else {
							// A market buy clears the known available quantity, because it
							// depended on the limit price.
							availableCount = null;
							orderPanel.setAvailable(0);
							if (AppConfig.isMarketOrderQueryEnabled()) {
								refreshAvailableText();
							} else {
								tvAvailable.setVisibility(View.INVISIBLE);
							}
						}
						etPrice.setFocusable(true);
						etPrice.setFocusableInTouchMode(true);
						etPrice.requestFocus();
						//弹出键盘
						getActivity().getWindow()
							.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(2, 1);
					} else {
						getActivity().getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						rlPrice.setVisibility(View.GONE);
						orderTypeSelector.setVisibility(View.VISIBLE);
						etPrice.setEnabled(false);
						if (buySellType == BUY_TAB) {
							availableCount = null;
							orderPanel.setAvailable(0);
							if (AppConfig.isMarketOrderQueryEnabled()) {
								tvAvailable.setText("可买_股");
								queryAvailableCount();
							} else {
								tvAvailable.setVisibility(View.INVISIBLE);
							}
						} else {
							tvAvailable.setVisibility(View.VISIBLE);
						}
						llLimitDown.setEnabled(false);
						llLimitUp.setEnabled(false);
						buySellWidget.setEnable(false);
					}
					tvAmount.setVisibility(View.INVISIBLE);
				}
			} else {
				getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				btnTradeType.setText("限");
				etPrice.setHint(buySellType == 0 ? "买入价" : "卖出价");
				rlPrice.setVisibility(View.VISIBLE);
				orderTypeSelector.setVisibility(View.GONE);
				tvAvailable.setVisibility(View.VISIBLE);
				tvAmount.setVisibility(View.VISIBLE);
				llLimitDown.setEnabled(true);
				llLimitUp.setEnabled(true);
				etPrice.setEnabled(true);
				buySellWidget.setEnable(true);
				if (buySellType != SELL_TAB) {
					availableCount = null;
					orderPanel.setAvailable(0);
					tvAvailable.setText("可买_股");
				}
				if (TextUtils.isEmpty(lastValidPrice)) {
					etPrice.setText("");
					if (AppConfig.getChannelId() != 8647) {
						queryAvailableCount();
					} else if (!priceAutoFill) {
						queryAvailableCount();
					}
				} else {
					etPrice.setText(lastValidPrice);
				}
			}
		});
		btnAll.setOnClickListener((view) -> {
			// All four quick buttons do nothing while availableCount is null or parses to 0. They
			// delegate the fraction to the panel's quick-count helper.
			int i = Functions.parseInt(availableCount);
			if (i != 0) {
				etCount.setText("" + this.orderPanel.getQuickCount().all(i));
				Selection.setSelection(etCount.getText(), etCount.getText().length());
			}
		});
		btnHalf.setOnClickListener((view) -> {
			int i = Functions.parseInt(availableCount);
			if (i != 0) {
				etCount.setText("" + orderPanel.getQuickCount().half(i));
				Selection.setSelection(etCount.getText(), etCount.getText().length());
			}
		});
		btnThree.setOnClickListener((view) -> {
			int i = Functions.parseInt(availableCount);
			if (i != 0) {
				etCount.setText("" + orderPanel.getQuickCount().third(i));
				Selection.setSelection(etCount.getText(), etCount.getText().length());
			}
		});
		btnFour.setOnClickListener((view) -> {
			int i = Functions.parseInt(availableCount);
			if (i != 0) {
				etCount.setText("" + orderPanel.getQuickCount().quarter(i));
				Selection.setSelection(etCount.getText(), etCount.getText().length());
			}
		});
		accountSelector
			.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener()
			{
				@Override
				public void onItemChange(String item, int position)
				{
					if (item == null)
					{
						return;
					}
					// A position in the selector indexes TradeManager.accounts, where [0] is the
					// market and [1] is the account. The holding query and the list of order types
					// both follow the chosen market.
					marketType = TradeManager.accounts[position][0];
					shareholderAccount = TradeManager.accounts[position][1];
					queryHolding();
					String[] orderTypeArray = TradeManager.getOrderTypeNames(marketType, boardType);
					ArrayList<String> orderType = new ArrayList<String>();
					for (int i = 0; i < orderTypeArray.length; i++)
					{
						orderType.add(orderTypeArray[i]);
					}
					orderTypeSelector.setData(orderType, 0, false);
				}
			});
		orderTypeSelector
			.setOnItemChangeListener(new DropDownEditTextView.ItemChangeListener()
			{
				@Override
				public void onItemChange(String item, int position)
				{
					if (item == null)
					{
						return;
					}
					// Only buys requery here, because the available buy quantity depends on the
					// order type.
					if (buySellType == BUY_TAB)
					{
						tvAvailable.setText("可买_股");
						queryAvailableCount();
					}
				}
			});
		// Code entry goes through the SearchPopup, so the system keyboard is disabled and the
		// popup is shown on touch.
		disableSoftKeyboard(stockCodeQuery.getmEtCode());
		stockCodeQuery.getmEtCode().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (minChartCallback != null)
				{
					minChartCallback.collapseLayout();
				}
				if (codeInputPanel != null)
				{
					codeInputPanel.show();
				}
				stockCodeQuery.getmEtCode().requestFocus();
				Functions
					.log("mTradeStockFuzzyQueryView.getmEtCode().setOnTouchListener");
				return false;
			}
		});
		stockCodeQuery.getmEtCode().setOnFocusChangeListener(
			new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						hideSoftKeyboard();
						if (minChartCallback != null)
						{
							minChartCallback.collapseLayout();
						}
						SearchPopup searchPopup = codeInputPanel;
						if (AppConfig.isSecurityMonitorEnabled())
						{
							SecurityPolicy.getInstance().setPendingField(
								SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_CODE_EDITTEXT);
						}
						return;
					}
					if (codeInputPanel != null)
					{
						codeInputPanel.hide();
					}
					if (AppConfig.isSecurityMonitorEnabled())
					{
						SecurityPolicy.getInstance().onEditTextFocusDismissed(
							SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_CODE_EDITTEXT);
					}
				}
			});

		if (AppConfig.getChannelId() == 8678)
		{
			etPrice.setFilters(new InputFilter[]{new InputFilter()
			{
				@Override
				public CharSequence filter(CharSequence source, int start, int end,
										   Spanned dest, int dstart, int dend)
				{
					// Keeps the integer part to five digits and the fraction to priceDecimals
					// digits. Returning "" rejects the typed text, and null accepts it. For
					// example, a sixth integer digit is rejected, and with priceDecimals 3, one
					// more digit after "12345.678" is rejected.
					String destString = dest.toString();
					int index = destString.indexOf(".");
					if (index >= 0)
					{
						if (dstart < 5)
						{
							if (index >= 5)
								return "";
						}
						else
						{
							if (dstart >= 5)
							{
								if (dest.length() - index >= priceDecimals + 1)
									return "";
							}
						}
					}
					else
					{
						if (dstart == 5 && !source.toString().equals("."))
							return "";
					}
					return null;
				}
			}});
		}
		etPrice.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Records the price only while the order-type selector is hidden, so a market
				// order does not overwrite the limit price to restore later.
				if (!isSpecialOrderVisible())
				{
					String content = etPrice.getText().toString();
					if (!TextUtils.isEmpty(content) && !(content.equals("--")))
					{
						lastValidPrice = content;
					}
				}
				if (TextUtils.isEmpty(specialType)
					|| !specialType.equals("1"))
				{
					// The amount is shown only for a usable price and a non-empty count. Price
					// 10.5 with count 200 gives ¥2100.00.
					if (s.length() != 0
						&& !s.toString().equals(".")
						&& etCount.length() != 0)
					{
						String totalAmount = calcTotalAmount(s.toString(),
							etCount.getText().toString()).toString();
						tvAmount.setVisibility(View.VISIBLE);
						tvAmount.setText("¥" + totalAmount);
					}
					else
					{
						tvAmount.setVisibility(View.INVISIBLE);
					}
				}
				if (isSpecialOrderVisible())
				{
					tvAmount.setVisibility(View.INVISIBLE);
				}
				if (AppConfig.isSecurityMonitorEnabled() && !TextUtils.isEmpty(s.toString())
					&& !(s.toString()).equals("--"))
				{
					SecurityPolicy.getInstance().onEditTextContentChanged(
						SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
				}
				// Before the first default price, the query runs at once. After that, a buy price
				// of 0 clears the available quantity, and any other buy price arms the thread to
				// query about 2 s later, so quick typing leads to one request.
				if (priceAutoFill)
				{
					queryAvailableCount();
				}
				else
				{
					if (buySellType == BUY_TAB
						&& NumberUtils.parseDouble(s.toString()) == 0)
					{
						availableCount = null;
						refreshAvailableText();
					}
					else
					{
						if (buySellType == BUY_TAB)
						{
							priceThread.priceTicks = 0;
							priceThread.priceRefreshEnabled = true;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		etPrice.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (AppConfig.isSecurityMonitorEnabled())
				{
					if (!hasFocus)
					{
						SecurityPolicy
							.getInstance()
							.onEditTextFocusDismissed(SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
					}
					else
					{
						SecurityPolicy
							.getInstance()
							.setPendingField(SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
					}
				}
			}
		});
		etCount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() != 0
					&& etPrice.length() != 0
					&& !etPrice.getText().toString().equals("."))
				{
					String totalAmount = "";
					if (TextUtils.isEmpty(specialType)
						|| !specialType.equals("1"))
					{
						totalAmount = calcTotalAmount(etPrice.getText().toString(),
							s.toString()).toString();
					}
					else
					{
						// When specialType is "1", the amount depends only on the quantity and the
						// unit, not on the price box.
						totalAmount = calcLotAmount(s.toString()).toString();
					}
					tvAmount.setVisibility(View.VISIBLE);
					tvAmount.setText("¥" + totalAmount);
				}
				else
				{
					tvAmount.setVisibility(View.INVISIBLE);
				}
				if (isSpecialOrderVisible())
				{
					tvAmount.setVisibility(View.INVISIBLE);
				}
				if (AppConfig.isSecurityMonitorEnabled() && !TextUtils.isEmpty(s.toString()))
				{
					SecurityPolicy.getInstance().onEditTextContentChanged(
						SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		if (AppConfig.getChannelId() == 8678)
		{
			disableSoftKeyboard(etCount);
			// For one channel id the keyboard is disabled and the touch is not consumed, so the
			// field still handles it. For other channels the touch is consumed and only the count
			// panel opens.
			etCount.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (minChartCallback != null)
					{
						minChartCallback.collapseLayout();
					}
					orderPanel.show();
					etCount.requestFocus();
					Functions.log("mEtCount.setOnTouchListener");
					return false;
				}
			});
		}
		else
		{
			etCount.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (minChartCallback != null)
					{
						minChartCallback.collapseLayout();
					}
					orderPanel.show();
					etCount.requestFocus();
					Functions.log("mEtCount.setOnTouchListener");
					return true;
				}
			});
		}

		etCount.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Focus on the count box swaps the system keyboard for the count panel, and losing
				// focus hides the panel.
				if (hasFocus)
				{
					hideSoftKeyboard();
					orderPanel.show();
					if (AppConfig.isSecurityMonitorEnabled())
					{
						SecurityPolicy.getInstance().setPendingField(
							SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
					}
				}
				else
				{
					orderPanel.hide();
					if (AppConfig.isSecurityMonitorEnabled())
					{
						SecurityPolicy.getInstance().onEditTextFocusDismissed(
							SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
					}
				}
			}
		});
	}

	private void hideSoftKeyboard()
	{
		getActivity().getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager m = (InputMethodManager) getActivity().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(etPrice.getWindowToken(), 0
		);
	}

	@Override
	public void show()
	{
		// Called when the fragment is shown again. It reloads holdings and takes any new preset
		// order from the activity, in the same way as initData.
		if (rowColors != null && rowsDisplay != null && rowsRaw != null)
		{
			rowColors.removeAllElements();
			rowsDisplay.removeAllElements();
			rowsRaw.removeAllElements();
			entrustAdapter.setData(rowsDisplay, rowColors);
			refreshQuotes(true, true);
		}
		// Take the preset order passed in by the activity.
		if (stockCodeQuery != null && ((TradeCommonStock) getActivity()).stockCode != null)
		{
			presetCode = ((TradeCommonStock) getActivity()).stockCode;
			presetAccount = ((TradeCommonStock) getActivity()).stockAccount;
			presetPrice = ((TradeCommonStock) getActivity()).price;
			presetCount = ((TradeCommonStock) getActivity()).amount;
			((TradeCommonStock) getActivity()).stockCode = null;
			((TradeCommonStock) getActivity()).stockAccount = null;
			((TradeCommonStock) getActivity()).price = null;
			((TradeCommonStock) getActivity()).amount = null;
		}
		if (presetCount != null)
		{
			etCount.setText(presetCount);
			presetCount = null;
		}
		if (codeInputPanel != null)
		{
			codeInputPanel.hide();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resumes an appropriateness check that was interrupted while the screen was away, but
		// only if this fragment is the registered callback.
		if (AppConfig.isAppropriatenessEnabled()
			&& AppropriatenessManager.getInstance().isCurrentCallback(this)
			&& AppropriatenessManager.getInstance().hasPendingCheck())
		{
			AppropriatenessManager.getInstance().resumeCheck();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open panel, and finishes the activity only when no panel is
		// showing.
		if (orderPanel != null && orderPanel.isShowing())
		{
			orderPanel.hide();
		}
		else if (codeInputPanel != null && codeInputPanel.isShowing())
		{
			codeInputPanel.hide();
		}
		else
		{
			getActivity().finish();
		}
	}

	public void resetForm()
	{
		stockCodeQuery.clearCode();
		refreshTab();
	}

	private void resetInputs()
	{
		// Clears all state for the current stock and restores limit-order mode. It needs
		// priceThread, so it must not run before initData or after onDestroy.
		lastValidPrice = null;
		availableCount = null;
		if (orderPanel != null)
		{
			orderPanel.setAvailable(0);
			orderPanel.setNormalMode();
		}
		presetPrice = null;
		presetCount = null;
		presetCode = null;
		presetCount = null;
		stockVo = null;
		presetAccount = null;
		stockCode = null;
		marketPrefix = null;
		lastValidPrice = null;
		refPrice = null;
		stockFlags = 0;
		priceAutoFill = true;
		priceScale = 0;
		lastClosePrice = 0;
		priceThread.detailRefreshEnabled = false;
		boardType = null;
		hasStockDetail = false;
		tvLimitUp.setText("--");
		tvLimitDown.setText("--");
		setLimitLayout(false);
		if (buySellType == SELL_TAB)
		{
			tvAvailable.setText("可卖_股");
		}
		else
		{
			tvAvailable.setText("可买_股");
		}
		tvAvailable.setVisibility(View.VISIBLE);
		tvAmount.setText("");
		tvAmount.setVisibility(View.INVISIBLE);
		etPrice.setText("");
		etCount.setText("");
		buySellWidget.clear();
		specialType = null;
		unitLabel = "";
		unitType = null;
		needRiskCheck = false;
		occupyDays = "";
		tvOccupyDays.setVisibility(View.GONE);
		btnTradeType.setVisibility(View.VISIBLE);
		btnTradeType.setText("限");
		rlPrice.setVisibility(View.VISIBLE);
		orderTypeSelector.setVisibility(View.GONE);
		llLimitDown.setEnabled(true);
		llLimitUp.setEnabled(true);
		etPrice.setEnabled(true);
		etPrice.setHint(buySellType == 0 ? "买入价" : "卖出价");
		buySellWidget.setEnable(true);
		if (minChartCallback != null)
		{
			minChartCallback.hideTrendChart();
		}
		loadAccountList();
	}

	private void resetInputsAfterOrder()
	{
		// Used when a stock is picked from search. Unlike resetInputs, it keeps the preset fields
		// and the limit layout, leaves btnTradeType's visibility alone and also hides the
		// keyboard.
		lastValidPrice = null;
		availableCount = null;
		if (orderPanel != null)
		{
			orderPanel.setAvailable(0);
			orderPanel.setNormalMode();
		}
		stockCode = null;
		stockVo = null;
		marketPrefix = null;
		lastValidPrice = null;
		refPrice = null;
		priceAutoFill = true;
		priceScale = 0;
		lastClosePrice = 0;
		stockFlags = 0;
		priceThread.detailRefreshEnabled = false;
		boardType = null;
		hasStockDetail = false;
		tvLimitUp.setText("--");
		tvLimitDown.setText("--");
		if (buySellType == SELL_TAB)
		{
			tvAvailable.setText("可卖_股");
		}
		else
		{
			tvAvailable.setText("可买_股");
		}
		tvAvailable.setVisibility(View.VISIBLE);
		tvAmount.setText("");
		tvAmount.setVisibility(View.INVISIBLE);
		etPrice.setText("");
		etCount.setText("");
		buySellWidget.clear();
		specialType = null;
		unitLabel = "";
		unitType = null;
		needRiskCheck = false;
		occupyDays = "";
		tvOccupyDays.setVisibility(View.GONE);
		btnTradeType.setText("限");
		rlPrice.setVisibility(View.VISIBLE);
		orderTypeSelector.setVisibility(View.GONE);
		llLimitDown.setEnabled(true);
		llLimitUp.setEnabled(true);
		etPrice.setEnabled(true);
		etPrice.setHint(buySellType == 0 ? "买入价" : "卖出价");
		buySellWidget.setEnable(true);
		if (minChartCallback != null)
		{
			minChartCallback.hideTrendChart();
		}
		hideSoftKeyboard();
		loadAccountList();
	}

	@Override
	public void onCheckFailed(String s)
	{
		// Shows the failure text if there is one. The code box is cleared for every channel except
		// one.
		if (s != null)
		{
			promptTrade(s);
		}
		if (AppConfig.getChannelId() != 8678)
		{
			stockCodeQuery.clearCode();
		}
	}

	@Override
	public void onCheckError()
	{
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onCheckPassed(String message)
	{
		// The check's message is sent as the order's tip string.
		sendEntrustRequest(null, message, null);
		if (AppConfig.getChannelId() != 8678)
		{
			stockCodeQuery.clearCode();
		}
	}

	@Override
	public void onStockSelected(FuzzyQueryItem stockInfo, boolean fromSearch)
	{
		if (fromSearch)
		{
			resetInputsAfterOrder();
		}
		// The first two characters of the full code become the market prefix used by
		// requestStockInfo.
		stockCode = Functions.getDisplayCode(stockInfo.getCode());
		if (stockInfo.getCode().length() > 2)
		{
			marketPrefix = stockInfo.getCode().substring(0, 2);
		}
		requestStockInfo();
		AppropriatenessManager.getInstance().reset();
	}

	@Override
	public void onStockCodeSet(String str)
	{
		stockCode = str;
		// On the special board the stock query is skipped here.
		if (!isSpecialBoard)
			requestStockInfo();
		AppropriatenessManager.getInstance().reset();
	}

	@Override
	public void onStockCleared()
	{
		resetInputs();
		AppropriatenessManager.getInstance().reset();
	}

	@Override
	public void onCodeTextChanged(CharSequence c)
	{
		if (AppConfig.isSecurityMonitorEnabled()
			&& !TextUtils.isEmpty(c.toString()))
		{
			SecurityPolicy.getInstance().onEditTextContentChanged(
				SecurityPolicy.EditTextKind.ACTION_KIND_PUTONG_CODE_EDITTEXT);
		}
	}

	private void confirmOrder()
	{
		// Validate
		if (isScienceBoard() && isSpecialOrderVisible() && etPrice.getText().length() == 0)
		{
			// A market order on an isScienceBoard stock needs a protection price first.
			showHintToast(5);
			return;
		}
		// The checks run in order, and each shows its own toast and stops. The first check applies
		// only while the price box is enabled.
		if (etPrice.isEnabled() && (stockCode == null
			|| (etPrice.getText().length() == 0) || etPrice.getText().toString().equals(".")
			|| (etCount.getText().length() == 0)))
		{
			showHintToast(0);
			return;
		}
		if (stockCode == null)
		{
			showHintToast(1);
			return;
		}
		if (shareholderAccount == null)
		{
			showHintToast(2);
			return;
		}
		if (etCount.getText().length() == 0)
		{
			showHintToast(4);
			return;
		}
		// Create info dialog.
		DialogModel model = DialogModel.create();
		model.add("股东账号:", shareholderAccount);
		model.add("证券代码:", stockCode);
		model.add("证券名称:", stockCodeQuery.getStockName());
		String warnings = "";
		// Market orders show the selector's item instead of a typed price. When specialType is
		// "1", the label becomes annualised yield.
		if (isSpecialOrderVisible())
		{
			if (!TextUtils.isEmpty(specialType)
				&& specialType.equals("1"))
			{
				model.add("年化收益率:", orderTypeSelector.getCurrentItem());
			}
			else
			{
				model.add("委托价格:", orderTypeSelector.getCurrentItem());
			}
		}
		else
		{
			if (!TextUtils.isEmpty(specialType)
				&& specialType.equals("1"))
			{
				model.add("年化收益率:", new BigDecimal(etPrice.getText().toString())
					.toString());
			}
			else
			{
				model.add("委托价格:", new BigDecimal(etPrice.getText().toString())
					.toString());
			}
		}

		model.add("委托数量:", new BigDecimal(etCount.getText().toString())
			.toString());
		if (isSpecialOrderVisible())
		{
			// On isScienceBoard market orders, a sell where fewer than 200 shares are available
			// warns unless the whole amount is sold. Any other order warns outside 200 to 50000;
			// for example, 100 warns.
			if (isScienceBoard())
			{
				model.add("保护限价:",
					new BigDecimal(etPrice.getText().toString()).toString());
				BigDecimal d = new BigDecimal(etCount.getText().toString());
				if (buySellType == SELL_TAB
					&& !TextUtils.isEmpty(availableCount)
					&& NumberUtils.parseDouble(availableCount) < 200)
				{
					if (d.compareTo(new BigDecimal(availableCount)) == -1)
					{
						warnings += "" + "低于200股，需一次性卖出!\n";
					}
				}
				else
				{
					// 委托数量小于200或大于50000
					if (d.compareTo(new BigDecimal(200)) == -1
						|| d.compareTo(new BigDecimal(50000)) == 1)
					{
						warnings += "" + "超出委托上限/下限!\n";
					}
				}
			}
		}
		else
		{
			// IF 委托价格>实际涨停板价格 THEN
			if (!tvLimitUp.getText().toString().equals("")
				&& !tvLimitUp.getText().toString().equals("--")
				&& !NumberUtils.isZero(NumberUtils.parseDouble(tvLimitUp.getText()
					.toString()))
				&& Functions.parseFloat(etPrice.getText().toString()) > Functions.parseFloat(tvLimitUp
				.getText().toString()))
			{
				warnings += (buySellType == BUY_TAB ? "买入" : "卖出")
					+ "的价格高于涨停价,交易可能不会成功!\n";
			}
			// IF 委托价格<实际跌停板价格 THEN
			if (!tvLimitDown.getText().toString().equals("")
				&& !tvLimitDown.getText().toString().equals("--")
				&& !NumberUtils.isZero(NumberUtils.parseDouble(tvLimitDown.getText()
					.toString()))
				&& Functions.parseFloat(etPrice.getText().toString()) < Functions.parseFloat(tvLimitDown
				.getText().toString()))
			{
				warnings = (buySellType == BUY_TAB ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!\n";
			}
			// IF 委托数量>最大可买 THEN
			if (availableCount != null
				&& !availableCount.equals("")
				&& (Functions.parseInt(etCount.getText()
				.toString()) > (int) Functions.parseFloat(availableCount)))
			{
				warnings += "\n"
					+ (buySellType == BUY_TAB ? "买入" : "卖出")
					+ "数量大于最大"
					+ (buySellType == BUY_TAB ? "可买" : "可卖")
					+ ",交易可能不会成功!\n";
			}
			if (buySellType == SELL_TAB
				&& !TextUtils.isEmpty(occupyDays))
			{
				model.add("实际占款天数:", occupyDays + "天");
			}
			// Limit orders on isScienceBoard stocks use the same rule with an upper bound of
			// 100000.
			if (isScienceBoard())
			{
				BigDecimal d = new BigDecimal(etCount.getText().toString());
				if (buySellType == SELL_TAB
					&& !TextUtils.isEmpty(availableCount)
					&& NumberUtils.parseDouble(availableCount) < 200)
				{
					if (d.compareTo(new BigDecimal(availableCount)) == -1)
					{
						warnings += "低于200股，需一次性卖出!\n";
					}
				}
				else
				{
					// 委托数量小于200或大于100000
					if (d.compareTo(new BigDecimal(200)) == -1
						|| d.compareTo(new BigDecimal(100000)) == 1)
					{
						warnings += "超出委托上限/下限!\n";
					}
				}
			}
		}
		// 科创板
		if (isScienceBoard())
		{
			String str = TradeManager.getScienceBoardTip(getActivity(), buySellType);
			if (!TextUtils.isEmpty(str))
			{
				warnings += str + "\n";
			}
		}
		// Bit 19 of the 2939 flags adds the special-stock tip.
		if (((stockFlags >>> 19) & 1) == 1)
		{
			String str = TradeManager.getSpecialStockTip(getActivity(), buySellType);
			if (!TextUtils.isEmpty(str))
			{
				warnings += str + "\n";
			}
		}
		BaseDialog infoDialog = new BaseDialog();
		if (buySellType == BUY_TAB)
		{
			if (isSpecialAccount())
			{
				// For buys on special accounts, the config is either a tip string appended to the
				// warnings or four strings that configure the dialog's protocol. Any other shape
				// is ignored.
				Object configArray = TradeManager.getAgreementConfig(getActivity());
				if (configArray instanceof String)
				{
					String str = (String) configArray;
					if (!TextUtils.isEmpty(str))
					{
						warnings += "\n" + str + "\n";
					}
				}
				else if (configArray instanceof String[])
				{
					String[] configs = (String[]) configArray;
					if (configs.length == 4)
					{
						infoDialog.setProtocol(configs[0], configs[1], configs[2]
							.equals("1"), configs[3].equals("1"));
					}
				}
			}
		}
		infoDialog.setTitle(confirmTitle());
		infoDialog.setTableData(model.getTableList());
		infoDialog.setContentText(warnings);
		infoDialog.setTableVisible(true);
		infoDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener()
		{
			@Override
			public void onListener()
			{
				// Confirmation is dropped if the security policy rejects the send interval.
				if (AppConfig.isSecurityMonitorEnabled())
				{
					if (!SecurityPolicy.getInstance().checkSendInterval())
					{
						return;
					}
				}
				// When the risk dialog is used, its confirmation records the product info and
				// sends with flag "1".
				if (AppConfig.isRiskWarningEnabled() && AppConfig.isRiskConfirmEnabled() && needRiskCheck)
				{
					if (loadingDialog == null)
					{
						loadingDialog = new RiskCheckHelper(getActivity());
					}
					loadingDialog.showRiskDialog(stockCodeQuery.getStockName(),
						stockCode, new BaseDialog.DialogListener()
						{
							@Override
							public void onListener()
							{
								AppropriatenessManager.getInstance().setProductInfo(stockCode, stockCodeQuery.getStockName(),
									"1", "1",
									TradeManager.accounts[accountSelector.getSelectedItemPosition()][0],
									RiskAbilityQuery.riskLevel, TradeConstants.investTerm);
								sendOrder("1");
							}
						});
				}
				else
				{
					sendOrder(null);
				}
			}
		});
		infoDialog.setLeftButton(getString(R.string.cancel), null);
		infoDialog.setCancelable(false);
		infoDialog.showInActivity(getActivity());
	}

	/** The title of the order's confirmation. */
	protected String confirmTitle()
	{
		return buySellType == BUY_TAB ? "您确认买入吗？" : "您确认卖出吗？";
	}

	private void sendOrder(String flag)
	{
		// Buys go through the appropriateness check when it is enabled, except on one channel id
		// that sends at once. Sells, and buys with the check disabled, send at once and empty the
		// code box on every channel but one.
		if (buySellType == BUY_TAB
			&& AppConfig.getChannelId() == 8677)
		{
			sendEntrustRequest(null, null, null);
			stockCodeQuery.clearCode();
		}
		else if (buySellType == BUY_TAB
			&& AppConfig.isAppropriatenessEnabled())
		{
			// Flag "1" from the risk dialog uses business type "12" on one channel. Otherwise the
			// type is "32" for special accounts and "1" for others.
			if ("1".equals(flag)
				&& AppConfig.getChannelId() == 8646)
			{
				AppropriatenessManager.getInstance().startCheck(getActivity(), this, stockCode,
					TradeManager.accounts[accountSelector.
						getSelectedItemPosition()][0],
					shareholderAccount, "12", "1", "0");
			}
			else
			{
				AppropriatenessManager.getInstance().startCheck(getActivity(), this, stockCode,
					TradeManager.accounts[accountSelector.
						getSelectedItemPosition()][0],
					shareholderAccount, isSpecialAccount() ? "32" : "1", "1",
					"0");
			}
			AppropriatenessManager.getInstance().setBizCode(flag);
		}
		else
		{
			sendEntrustRequest(null, null, null);
			if (AppConfig.getChannelId() != 8678)
			{
				stockCodeQuery.setStockCode("");
			}
		}
	}

	private boolean isSpecialOrderVisible()
	{
		// The selector's visibility is the one record of whether a market-type order is active.
		// Validation, the amount display and the request code all branch on it.
		return orderTypeSelector.getVisibility() == View.VISIBLE;
	}

	public int getScreenWidth()
	{
		return ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	public String formatScaled(int z, int decimalLen)
	{
		// Inserts the decimal point into a scaled integer and drops the sign; 0 becomes "--". For
		// example, (12345, 2) gives "123.45", and (5, 3) is padded to "0005" and gives "0.005".
		if (z == 0)
		{
			return "--";
		}
		String value = String.valueOf(Math.abs(z));
		while (value.length() <= decimalLen)
		{
			value = "0" + value;
		}
		if (decimalLen == 0)
		{
			return value;
		}
		return value.substring(0, value.length() - decimalLen)
			+ "." + value.substring(value.length() - decimalLen);
	}

	private BigDecimal calcTotalAmount(String price, String count)
	{
		// Price times count, rounded half-up to two places. With unitLabel "手" the product is also
		// multiplied by 10: 10.5 × 3 gives 315.00. Text that is not a number throws
		// NumberFormatException.
		BigDecimal p = new BigDecimal(price);
		BigDecimal c = new BigDecimal(count);
		if (unitLabel != null && unitLabel.equals("手"))
		{
			return p.multiply(c).multiply(new BigDecimal("10"))
				.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		return p.multiply(c).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal calcLotAmount(String count)
	{
		// The face value comes from the quantity alone: 3 with "手" gives 3000.00, and any other
		// unit gives 300.00.
		BigDecimal c = new BigDecimal(count);
		if (unitLabel.equals("手"))
		{
			return c.multiply(new BigDecimal("1000")).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		}
		else if (unitLabel.equals("张"))
		{
			return c.multiply(new BigDecimal("100")).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		}
		else
		{
			return c.multiply(new BigDecimal("100")).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		}
	}

	public void showHintToast(int stringResId)
	{
		// Codes 0 to 5 pick the messages used by confirmOrder; any other code shows the
		// "submitting" text.
		if (stringResId == 0)
		{
			Toast toast = Toast.makeText(getActivity(), "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (stringResId == 1)
		{
			Toast toast = Toast.makeText(getActivity(), "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (stringResId == 2)
		{
			Toast toast = Toast.makeText(getActivity(), "　　没有匹配的股东账号，无法交易。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (stringResId == 3)
		{
			Toast toast = Toast.makeText(getActivity(), "　　正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (stringResId == 4)
		{
			Toast toast = Toast.makeText(getActivity(), "　　请输入委托数量", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (stringResId == 5)
		{
			Toast toast = Toast.makeText(getActivity(), "请先填写保护限价， 价格区间大于0小于1万", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(getActivity(), "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private void requestStockInfo()
	{
		// Does nothing unless the code has exactly six characters and a trade session is logged
		// in.
		if (stockCode == null || (stockCode.length() != 6))
		{
			return;
		}
		if (!TradeManager.isLoggedIn())
		{
			return;
		}
		presenter.queryStock(Functions.toSafeString(marketPrefix), stockCode);
	}

	@Override
	public void onStockInfo(Bean11102 bean) {
		// An empty 1036 field means no usable stock data, so the reply is ignored.
		if (bean.getStr1036().equals(""))
		{
			return;
		}
		String str1 = bean.getStr1037();
		if (str1 != null)
		{
			stockCodeQuery.setStockName(str1);
		}
		boardType = bean.getStr1021();
		//判断是否是科创板 且从科技服务菜单进入
		if (!isScienceBoard() && fromTechnologyMenu)
		{
			// Shows the warning once. Its confirm button resets the form, and the early return
			// skips account and price setup for stocks that are not isScienceBoard.
			if (!hasShownLimitWarn)
			{
				BaseDialog b = new BaseDialog();
				b.setTitle("提示信息");
				b.setContentText("该界面仅支持委托科创板股票代码，请慎重！");
				b.setRightButton(getString(R.string.confirm), () -> {
					resetForm();
					hasShownLimitWarn = false;
				});
				b.setCancelable(false);
				b.showInActivity(getActivity());
				hasShownLimitWarn = true;
			}
			return;
		}
		marketType = bean.getStr1021();
		boolean hasHolding = false;
		if (TradeManager.accounts != null)
		{
			// Scans the accounts from the end. It takes the last flagged ("1") match, or otherwise
			// the match with the lowest index. For example, with accounts [A, B flagged, C] in one
			// market, it visits C and then B and stops at B; with no flag, it ends at A.
			for (int i = TradeManager.accounts.length - 1; i >= 0; i--)
			{
				if (TradeManager.accounts[i][0].equals(marketType))
				{
					String tempString = TradeManager.accounts[i][2];
					if (tempString != null && tempString.equals("1"))
					{
						hasHolding = true;
						shareholderAccount = TradeManager.accounts[i][1];
						break;
					}
					hasHolding = true;
					shareholderAccount = TradeManager.accounts[i][1];
				}
			}
		}
		// A preset account, such as one from a sell row, overrides the scan.
		if (presetAccount != null)
		{
			shareholderAccount = presetAccount;
		}
		//切换账户
		ArrayList<String> item = accountSelector.getDataList();
		for (int i = 0; i < item.size(); i++)
		{
			if (item.get(i).contains(shareholderAccount)
				&& item.get(i)
				.contains(TradeManager.getMarketName(marketType)))
			{
				accountSelector.setData(accountSelector.getDataList(), i, true);
				break;
			}
		}

		// 科创板未匹配到账号时, 取市场类别3的账号
		if (hasHolding == false && isScienceBoard())
		{
			if (TradeManager.accounts != null)
			{
				for (int i = TradeManager.accounts.length - 1; i >= 0; i--)
				{
					if ("3".equals(TradeManager.accounts[i][0]))
					{
						String tempString = TradeManager.accounts[i][2];
						if (tempString != null && tempString.equals("1"))
						{
							hasHolding = true;
							shareholderAccount = TradeManager.accounts[i][1];
							break;
						}
						hasHolding = true;
						shareholderAccount = TradeManager.accounts[i][1];
					}
				}
			}
			if (presetAccount != null)
			{
				shareholderAccount = presetAccount;
			}
			// 切换账户
			ArrayList<String> item2 = accountSelector.getDataList();
			for (int i = 0; i < item2.size(); i++)
			{
				if (item2.get(i).contains(shareholderAccount)
					&& item2.get(i).contains(TradeManager.getMarketName("3")))
				{
					accountSelector.setData(accountSelector.getDataList(), i, true);
					break;
				}
			}
		}

		// For two channel ids, a missing account triggers a single warning dialog.
		if (hasHolding == false
			&& (8704 == AppConfig.getChannelId() || 8628 == AppConfig.getChannelId())
			&& !hasShownListingWarn)
		{
			BaseDialog d = new BaseDialog();
			d.setTitle(getResources().getString(R.string.warn));
			String str = "";
			if (8704 == AppConfig.getChannelId())
			{
				str = "未开立相应市场股东账户";

			}
			else if (8628 == AppConfig.getChannelId())
			{
				str = "您尚未开通该股东账户！";
			}
			d.setContentText(str);
			d.setRightButton(getString(R.string.confirm), () -> hasShownListingWarn = false);
			d.setDismissListener(() -> hasShownListingWarn = false);
			d.showInActivity(getActivity());
			hasShownListingWarn = true;
		}
		if (!isSpecialBoard)
		{
			String status = bean.getDataHolder().get("3801");
			String cp = TradeManager.formatPrice(bean.getStr1178(), status);
			String np = TradeManager.formatPrice(bean.getStr1181(), status);
			String zt = TradeManager.formatPrice(bean.getStr1172(), status);
			String dt = TradeManager.formatPrice(bean.getStr1173(), status);
			String bp1 = TradeManager.formatPrice(bean.getStr1156(), status);
			String sp1 = TradeManager.formatPrice(bean.getStr1167(), status);
			tvLimitUp.setText(zt);
			tvLimitDown.setText(dt);
			// A preset price fills the box only when it is empty. It also ends auto-filling for
			// this stock.
			if (presetPrice != null)
			{
				if (etPrice.isEnabled() && etPrice.getText().toString().length() == 0)
				{
					etPrice.setText(presetPrice);
				}
				presetPrice = null;
				priceAutoFill = false;
			}
			// The default is filled only when the box is disabled or has no usable text. Sells use
			// field 1156 and buys field 1167; if that value is missing or zero and 1181 is also
			// missing or zero, 1178 is used, and otherwise 1181.
			if (priceAutoFill
				&& !(etPrice.isEnabled()
				&& (etPrice.getText().toString().length() > 0)
				&& !(etPrice.getText().toString().equals("."))))
			{
				if (buySellType == SELL_TAB)
				{
					if (((bp1 == null || bp1.equals("") || Functions
						.parseFloat(bp1) == 0) && (np == null
						|| np.equals("") || Functions.parseFloat(np) == 0)))
					{
						etPrice.setText(cp == null ? "" : cp);
					}
					else if (bp1 != null && !bp1.equals("")
						&& Functions.parseFloat(bp1) != 0)
					{
						etPrice.setText(bp1);
					}
					else
					{
						etPrice.setText(np == null ? "" : np);
					}
				}
				else
				{// Buy
					if (((sp1 == null || sp1.equals("") || Functions
						.parseFloat(sp1) == 0) && (np == null
						|| np.equals("") || Functions.parseFloat(np) == 0)))
					{
						etPrice.setText(cp == null ? "" : cp);
					}
					else if (sp1 != null && !sp1.equals("")
						&& Functions.parseFloat(sp1) != 0)
					{
						etPrice.setText(sp1);
					}
					else
					{
						etPrice.setText(np == null ? "" : np);
					}
				}
			}
			priceAutoFill = false;
		}
		// Fetches the quote and arms the thread to refresh it about every 5 s.
		requestQuoteData(false);
		priceThread.detailTicks = 0;
		priceThread.detailRefreshEnabled = true;

	}

	public void requestQuoteData(boolean dialogCanCancel)
	{
		if (!TradeManager.isLoggedIn())
		{
			return;
		}
		if (stockCode == null)
		{
			return;
		}
		// Packet 2939 is sent only until it has been parsed once. Each call zeroes the thread's
		// counter, so the next poll comes a full 5 s later.
		String code = Functions.toMarketCode(stockCode, marketType);
		RequestPacket[] rps;
		if (!hasStockDetail)
		{
			rps = new RequestPacket[2];
			rps[0] = new RequestPacket(2939);
			rps[0].writeString(code);
			rps[1] = new RequestPacket(2940);
			rps[1].writeString(code);
		}
		else
		{
			rps = new RequestPacket[1];
			rps[0] = new RequestPacket(2940);
			rps[0].writeString(code);
		}
		RequestTask task = new RequestTask(rps);
		registRequestListener(task);
		sendRequest(task, dialogCanCancel);
		PriceRefreshThread thread = priceThread;
		if (thread != null)
		{
			thread.detailTicks = 0;
		}
	}

	public void queryAvailableCount()
	{
		if (!TradeManager.isLoggedIn())
		{
			return;
		}
		// Copies the volatile field into a local so that a concurrent onDestroy setting it to null
		// cannot cause a NullPointerException. Clearing the flag stops the thread from repeating
		// this query.
		if (!AppConfig.isMarketOrderQueryEnabled()
			&& isSpecialOrderVisible())
		{
			return;
		}
		PriceRefreshThread thread = priceThread;
		if (thread != null)
		{
			thread.priceRefreshEnabled = false;
		}
		if (stockCode == null
			|| (stockCode.length() != 6) || (shareholderAccount == null))
		{
			return;
		}
		if (buySellType == BUY_TAB)
		{
			String pr = etPrice.getText().toString();
			String type = null;
			// Market buys pass the selected type code and, except for isScienceBoard stocks, an
			// empty price when the code is non-empty.
			if (AppConfig.isMarketOrderQueryEnabled() && isSpecialOrderVisible())
			{
				String[] array = TradeManager.getOrderTypeCodes(marketType, boardType);
				type = array[orderTypeSelector.getSelectedItemPosition()];
				if (!type.equals("") && !isScienceBoard())
				{
					pr = "";
				}
			}
			presenter.buyStock(TradeManager.accounts[accountSelector.getSelectedItemPosition()][0],
				shareholderAccount, Functions.toSafeString(boardType), stockCode, pr,
				type);
		}
		else
		{
			presenter.queryMaxVolume(shareholderAccount, stockCode);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the views and panels are rebuilt, any panel that was open
		// is shown again, and the known available quantity is restored.
		boolean countShowing = orderPanel != null && orderPanel.isShowing();
		boolean codeShowing = codeInputPanel != null && codeInputPanel.isShowing();
		refresh();
		initData();
		if (countShowing)
		{
			orderPanel.hide();
		}
		if (codeShowing)
		{
			codeInputPanel.hide();
		}
		initPanels();
		if (countShowing)
		{
			orderPanel.show();
		}
		else if (codeShowing)
		{
			codeInputPanel.show();
		}
		if (!TextUtils.isEmpty(availableCount))
		{
			if (!TextUtils.isEmpty(stockCode))
			{
				orderPanel.setAvailable(Functions.parseInt(availableCount));
			}
		}
	}

	// 可买
	@Override
	public void onBuyResult(Bean11110 bean)
	{
		// Records the buy quantity, picks the count panel's mode from the board and sets the panel
		// to buy mode.
		queryHolding();
		availableCount = bean.getStr1061();
		if (availableCount != null)
		{
			if (isScienceBoard())
			{
				orderPanel.setScienceMode();
			}
			else
			{
				orderPanel.setNormalMode();
			}
			orderPanel.setAvailable(Functions.parseInt(availableCount));
		}
		orderPanel.setSellMode(false);
	}

	// 可卖
	@Override
	public void onAvailableInfo(Bean11146_12130 bean)
	{
		// Stores the sellable quantity. For sells, field 6001 becomes specialType, which then
		// drives price steps, unit labels and the amount formula.
		queryHolding();
		availableCount = bean.getStr1061();
		if (availableCount != null)
		{
			if (isScienceBoard())
			{
				orderPanel.setScienceMode();
			}
			else
			{
				orderPanel.setNormalMode();
			}
			orderPanel.setAvailable(Functions.parseInt(availableCount));
		}
		orderPanel.setSellMode(true);
		if (buySellType == SELL_TAB)
		{
			specialType = Functions.toSafeString(bean.getStr6001());
			if (AppConfig.isRepoEnabled()
				&& !(TextUtils.isEmpty(specialType))
				&& specialType.equals("1"))
			{
				if (boardType != null && boardType.equals("3"))
				{
					priceDecimals = 3;
					ivPriceUp
						.setBackgroundResource(R.drawable.wt_price_up_blue3
						);
					ivPriceDown
						.setBackgroundResource(R.drawable.wt_price_down_blue3
						);
				}
				else
				{
					priceDecimals = 3;
					ivPriceUp
						.setBackgroundResource(R.drawable.wt_price_up_blue2
						);
					ivPriceDown
						.setBackgroundResource(R.drawable.wt_price_down_blue2
						);
				}
			}
			// Occupied days from field 6208 are shown under the price and added to the sell
			// confirmation.
			if (AppConfig.isRepoEnabled())
			{
				occupyDays = bean.getStr6208();
				if (!TextUtils.isEmpty(occupyDays))
				{
					tvOccupyDays.setVisibility(View.VISIBLE);
					tvOccupyDays.setText("实际占款天数："
						+ occupyDays + "天");
				}
			}
		}
	}

	@Override
	public void onRequestReady(ResponseResult rr)
	{
		queryHolding();
	}

	public void queryHolding()
	{
		if (!TradeManager.isLoggedIn())
		{
			return;
		}
		// Needs a 6-digit code, an account and a market; otherwise the history query is skipped.
		if (stockCode == null || (stockCode.length() != 6) || shareholderAccount == null || marketType == null)
		{
			return;
		}
		presenter.queryHistory(marketType, stockCode);
	}

	@Override
	public void onHistoryDetail(Bean22028 bean)
	{
		// unitLabel and unitType come from this reply. needRiskCheck becomes true for buys only
		// when field 6001 is "2" and field 1123 is "1".
		unitLabel = Functions.toSafeString(bean.getStr6203());
		unitType = Functions.toSafeString(bean.getStr6001());
		refreshAvailableText();
		if (buySellType == BUY_TAB)
		{
			String unit = Functions.toSafeString(bean.getStr6001());
			String freeze = Functions.toSafeString(bean.getStr1123());
			needRiskCheck = "2".equals(unit) && "1".equals(freeze);
		}
	}

	@Override
	public void onCancelReady(ResponseResult result)
	{
		refreshAvailableText();
	}

	private void refreshAvailableText()
	{
		// Formats "可卖" or "可买" plus the quantity and unit, with "_" standing in while the quantity
		// is unknown. The unit falls back to "张" for repo sells and "股" otherwise. One channel id
		// passes the quantity through Functions.parseInt first.
		tvAvailable.setVisibility(View.VISIBLE);
		if (buySellType == SELL_TAB)
		{
			if (availableCount != null)
			{
				if (!TextUtils.isEmpty(unitLabel))
				{
					if (AppConfig.getChannelId() == 8601)
					{
						tvAvailable.setText("可卖" + Functions.parseInt(availableCount) + unitLabel
						);
					}
					else
					{
						tvAvailable.setText("可卖" + availableCount + unitLabel
						);
					}
				}
				else
				{
					if (!TextUtils.isEmpty(specialType)
						&& specialType.equals("1"))
					{
						if (AppConfig.getChannelId() == 8601)
						{
							tvAvailable.setText("可卖" + Functions.parseInt(availableCount) + "张");
						}
						else
						{
							tvAvailable.setText("可卖" + availableCount + "张");
						}
					}
					else
					{
						if (AppConfig.getChannelId() == 8601)
						{
							tvAvailable.setText("可卖" + Functions.parseInt(availableCount) + "股");
						}
						else
						{
							tvAvailable.setText("可卖" + availableCount + "股");
						}
					}
				}
			}
			else
			{
				if (!TextUtils.isEmpty(unitLabel))
				{
					tvAvailable.setText("可卖_"
						+ unitLabel);
				}
				else
				{
					if (!TextUtils.isEmpty(specialType)
						&& specialType.equals("1"))
					{
						tvAvailable.setText("可卖_张");
					}
					else
					{
						tvAvailable.setText("可卖_股");
					}
				}
			}
			return;
		}
		if (availableCount != null)
		{
			if (!TextUtils.isEmpty(unitLabel))
			{
				if (AppConfig.getChannelId() == 8601)
				{
					tvAvailable.setText("可买" + Functions.parseInt(availableCount) + unitLabel);
				}
				else
				{
					tvAvailable.setText("可买" + availableCount + unitLabel);
				}
			}
			else
			{
				if (AppConfig.getChannelId() == 8601)
				{
					tvAvailable.setText("可买" + Functions.parseInt(availableCount) + "股");
				}
				else
				{
					tvAvailable.setText("可买" + availableCount + "股");
				}
			}
			return;
		}
		if (!TextUtils.isEmpty(unitLabel))
		{
			tvAvailable.setText("可买_"
				+ unitLabel);
		}
		else
		{
			tvAvailable.setText("可买_股");
		}
	}

	public void sendEntrustRequest(Object id, String tipString, String preOrderExtra)
	{
		if (!TradeManager.isLoggedIn())
		{
			return;
		}
		// A non-null id means a resubmission that carries the server's extra data, so every order
		// field is sent as null. A new order needs a code and an account.
		if (id == null && (stockCode == null || shareholderAccount == null))
		{
			return;
		}
		pendingRequest = REQUEST_ENTRUST;
		if (isSpecialOrderVisible())
		{
			if (id != null)
			{
				presenter.sendOrder(12014, null, null, null, null, null, null,
					null, null, null, preOrderExtra, id);
			}
			else
			{
				// The selector position indexes the type codes for the current market and board.
				// isScienceBoard market orders also send the protection price.
				String orderType = TradeManager.getOrderTypeCodes(marketType, boardType)[orderTypeSelector.getSelectedItemPosition()];
				presenter.sendOrder(12014, String.valueOf(buySellType),
					TradeManager.accounts[accountSelector.
						getSelectedItemPosition()][0],
					shareholderAccount,
					Functions.toSafeString(boardType), stockCode,
					etCount.getText().toString(),
					isScienceBoard()
						? etPrice.getText().toString() : null,
					orderType, tipString, preOrderExtra, id);
			}
		}
		else
		{
			if (id != null)
			{
				presenter.sendOrder(11116, null, null, null, null, null, null,
					null, null, null, preOrderExtra, id);
			}
			else
			{
				presenter.sendOrder(11116, String.valueOf(buySellType),
					TradeManager.accounts[accountSelector.
						getSelectedItemPosition()][0],
					shareholderAccount,
					Functions.toSafeString(boardType), stockCode,
					etCount.getText().toString(),
					etPrice.getText().toString(),
					null, tipString, preOrderExtra, id);
			}
		}
	}

	@Override
	public void onEntrustDone(EntrustBean bean)
	{
		pendingRequest = REQUEST_NONE;
		// One channel id handles the reply through showEntrustResult instead.
		if (AppConfig.getChannelId() == 8677)
		{
			showEntrustResult(bean);
			return;
		}
		String str1208 = bean.getStr1208();
		// Field 1208 holds a prompt. Confirming it resubmits with the reply's extra data, and
		// cancelling drops the order.
		if (str1208 != null)
		{
			BaseDialog infoDialog = new BaseDialog();
			infoDialog.setTitle("提示信息");
			infoDialog.setContentText(str1208);
			infoDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener()
			{
				@Override
				public void onListener()
				{
					sendEntrustRequest(bean.getExtraData(), null, null);
				}
			});
			infoDialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener()
			{
				@Override
				public void onListener()
				{
				}
			});
			infoDialog.setCancelable(false);
			infoDialog.showInActivity(getActivity());
			return;
		}
		else
		{
			String entrustNumber = bean.getStr1042();
			BaseDialog infoDialog = new BaseDialog();
			infoDialog.setContentText("委托请求提交成功。合同号为：" + entrustNumber);
			infoDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener()
				{
					@Override
					public void onListener()
					{
						resetForm();
						rowColors.removeAllElements();
						rowsDisplay.removeAllElements();
						rowsRaw.removeAllElements();
						entrustAdapter.setData(rowsDisplay,
							rowColors);
						refreshQuotes(true, true);
					}
				});

			infoDialog.setCancelable(false);
			infoDialog.showInActivity(getActivity());
		}
	}

	@Override
	public void onEntrustParamsReady(ResponseResult result)
	{
		pendingRequest = REQUEST_NONE;
		// Code 3 shows the server's error; any other code is treated as an unknown result. One
		// channel id also resets the inputs and sets the typed code again to refresh the stock.
		if (result.getCode() == 3)
		{
			if (AppConfig.getChannelId() == 8678)
			{
				resetInputs();
				stockCodeQuery.setStockCode(stockCodeQuery.getmEtCode().getText()
					.toString());
			}
			TradeManager.showErrorPrompt(result.getDataHolder().get("6274"),
				getActivity(), result.getDataHolder());
		}
		else
		{
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
		}

	}

	// 刷新持仓列表
	private void refreshQuotes(boolean dialogCanCancel, boolean isRequestStock) {
		// Reloads the holdings and records, through setRequestStock, whether a stock should be
		// requested afterwards.
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		presenter.queryAvailable(dialogCanCancel);
		setRequestStock(isRequestStock);
	}

	@Override
	public void onLoadComplete() {
		// With no holdings, the empty image is shown and the preset code is applied, or else the
		// current quote is refreshed.
		if (rowsDisplay.size() == 0)
		{
			ivNothing.setVisibility(View.VISIBLE);
			if (presetCode != null && presetCode.length() == 6)
			{
				stockCodeQuery.setStockCode(presetCode);
			}
			else
			{
				requestQuoteData(true);
			}
		}
	}

	// 持仓列表返回
	@Override
	public void onAvailableLoaded(Bean11146_12130 bean) {
		// Rebuilds all three lists from the reply. A missing field becomes "", and field 1320 gets
		// a "%" suffix.
		int rows  = bean.getDataHolder().getRowCount();
		ivNothing.setVisibility(View.INVISIBLE);
		rowColors.removeAllElements();
		rowsDisplay.removeAllElements();
		rowsRaw.removeAllElements();
		int i, j;
		for (i = 0; i < rows; i++)
		{
			String[] tmpItem = new String[columnCodes.length];
			String[] stockInfo = new String[quoteFieldCodes.length];
			for (j = 0; j < columnCodes.length; j++)
			{
				if (columnCodes[j].equals("1320"))
				{
					tmpItem[j] = bean.getDataHolder().getString(i, columnCodes[j]) == null ? "" : (bean.getDataHolder().getString(i, columnCodes[j]) + "%");
				}
				else
				{
					tmpItem[j] = bean.getDataHolder().getString(i, columnCodes[j]) == null ? "" : bean.getDataHolder().getString(i, columnCodes[j]);
				}
			}
			for (j = 0; j < quoteFieldCodes.length; j++)
			{
				stockInfo[j] = bean.getDataHolder().getString(i, quoteFieldCodes[j]) == null ? "" : bean.getDataHolder().getString(i, quoteFieldCodes[j]);
			}
			rowsRaw.add(stockInfo);
			rowsDisplay.add(tmpItem);
		}
		// 按市值列排序
		int sortFlag = 1;
		for (j = 0; j < columnCodes.length; j++)
		{
			if ("1065".equals(columnCodes[j]))
			{
				sortFlag = j;
				break;
			}
		}
		// Both lists are sorted in descending order by the same field. Collections.sort is stable,
		// so rows keep matching positions and a click on display row n still reads rowsRaw n. If
		// "1065" is not among the columns, display column 1 is used.
		Collections.sort(rowsRaw, ((o1, o2) -> {
			if (o1 == null || o1.length < 2) return -1;
			if (o2 == null || o2.length < 2) return 1;
			return Double.compare(NumberUtils.parseDouble(o2[1]), NumberUtils.parseDouble(o1[1]));
		}));
		int finalSortFlag = sortFlag;
		Collections.sort(rowsDisplay, ((o1, o2) -> {
			if (o1 == null || o1.length < 2) return -1;
			if (o2 == null || o2.length < 2) return 1;
			return Double.compare(NumberUtils.parseDouble(o2[finalSortFlag]),
				NumberUtils.parseDouble(o1[finalSortFlag]));
		}));
		// 按盈亏列着色
		int sortcj = 2;
		for (j = 0; j < columnCodes.length; j++)
		{
			if ("1064".equals(columnCodes[j]))
			{
				sortcj = j;
				break;
			}
		}
		// Colours each row by its 1064 column, or by column 2 when that code is absent. Empty or
		// "--" values count as 0 and show black; positive values are red and negative values use
		// the down colour.
		int pnowT;
		double cpT;
		for (j = 0; j < rowsDisplay.size(); j++)
		{
			String ms = rowsDisplay.get(j)[sortcj];
			if (TextUtils.isEmpty(ms) || ms.equals("--"))
				ms = "0";
			cpT = NumberUtils.parseDouble(ms);
			if (cpT == 0)
				pnowT = Color.BLACK;
			else if (cpT > 0)
				pnowT = Color.RED;
			else
				pnowT = getResources().getColor(R.color.market_down_color);
			rowColors.add(new Integer(pnowT));
		}
		entrustAdapter.setData(rowsDisplay, rowColors);
		if (presetCode != null && presetCode.length() == 6)
		{
			stockCodeQuery.setStockCode(presetCode);
		}
		else
		{
			requestQuoteData(true);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (response == null)
		{
			return;
		}
		if (response instanceof PacketResponse)
		{
			// Only packet replies are handled. Type 2939 carries static stock detail and 2940 the
			// live levels and deals.
			PacketResponse.ResponseData d = ((PacketResponse) response).getResponseData();
			if (d != null)
			{
				if (d.type == 2939)
				{
					byte[] data = d.data;
					if (data != null && data.length > 0)
					{
						// The fields must be read in this exact order. Values with no use here are
						// read to skip past them.
						PacketReader r = new PacketReader(data);
						quoteCode = r.readString();
						quoteName = r.readString();
						stockCapacity = r.readByte();
						priceScale = r.readByte();
						r.readShort();
						lastClosePrice = r.readInt();
						int maxBuyPrice = r.readInt();
						int minSellPrice = r.readInt();
						r.readInt();
						r.readInt();
						r.readByte();
						r.readInt();
						r.readByte();
						// An optional tail is read inside try so that a shorter packet still
						// works. Flags are read only when either flag option is on.
						try
						{
							r.readShort();
							r.readInt();
							r.readString();
							r.readShort();
							r.readByte();
							setLimitLayout(false);
							if (AppConfig.isStockFlagEnabled()
								|| AppConfig.isLimitTipEnabled())
							{
								stockFlags = r.readLong();
								// When bits 19 and 16 are both set, the order is forced to limit
								// and the market toggle is hidden. Bit 20 with the limit-tip
								// option shows the tip next to the limit-up price.
								if (((stockFlags >>> 19) & 1) == 1
									&& ((stockFlags >>> 16) & 1) == 1)
								{
									btnTradeType.setText("限");
									btnTradeType.setVisibility(View.GONE);
									orderTypeSelector.setVisibility(View.GONE);
								}
								if (AppConfig.isLimitTipEnabled()
									&& (stockFlags >> 20 & 1) > 0)
								{
									setLimitLayout(true);
								}
							}
						}
						catch (Exception e)
						{
							r.close();
						}
						stockCodeQuery.setStockName(quoteName);
						// Builds the chart's stock model from the integer prices and their scale,
						// and passes it to the minute chart if one is attached.
						stockVo = new StockVo(quoteName, quoteCode, 1, false);
						stockVo.setCp(lastClosePrice);
						stockVo.setUnit(priceScale);
						stockVo.setmDecimalLen(priceScale);
						stockVo.setmUp(maxBuyPrice);
						stockVo.setmDp(minSellPrice);
						if (minChartCallback != null)
						{
							minChartCallback.showMinChart(stockVo);
						}
						if (isSpecialBoard)
						{
							tvLimitUp.setText(formatScaled(maxBuyPrice,
								priceScale));
							tvLimitDown.setText(formatScaled(minSellPrice,
								priceScale));
						}
						hasStockDetail = true;
						// priceScale 3 allows three fraction digits, and any other value allows
						// two. Repo sells use the repo icons, with three digits on board "3".
						if (buySellType == BUY_TAB)
						{
							if (priceScale == 3)
							{
								priceDecimals = 3;
								ivPriceUp
									.setBackgroundResource(R.drawable.wt_price_up_red2
									);
								ivPriceDown
									.setBackgroundResource(R.drawable.wt_price_down_red2
									);

							}
							else
							{
								priceDecimals = 2;
								ivPriceUp
									.setBackgroundResource(R.drawable.wt_price_up_red
									);
								ivPriceDown
									.setBackgroundResource(R.drawable.wt_price_down_red
									);
							}
						}
						else
						{
							if (AppConfig.isRepoEnabled()
								&& !(TextUtils.isEmpty(specialType))
								&& specialType.equals("1"))
							{
								if (boardType != null
									&& boardType.equals("3"))
								{
									priceDecimals = 3;
									ivPriceUp
										.setBackgroundResource(R.drawable.wt_price_up_blue3
										);
									ivPriceDown
										.setBackgroundResource(R.drawable.wt_price_down_blue3
										);
								}
								else
								{
									priceDecimals = 2;
									ivPriceUp
										.setBackgroundResource(R.drawable.wt_price_up_blue2
										);
									ivPriceDown
										.setBackgroundResource(R.drawable.wt_price_down_blue2
										);
								}
							}
							else
							{
								if (priceScale == 3)
								{
									priceDecimals = 3;
									ivPriceUp
										.setBackgroundResource(R.drawable.wt_price_up_blue2
										);
									ivPriceDown
										.setBackgroundResource(R.drawable.wt_price_down_blue2
										);
								}
								else
								{
									priceDecimals = 2;
									ivPriceUp
										.setBackgroundResource(R.drawable.wt_price_up_blue
										);
									ivPriceDown
										.setBackgroundResource(R.drawable.wt_price_down_blue
										);
								}
							}
						}
						r.close();
					}
					else
					{
						// An empty reply asks the chart side to show its trend view.
						if (minChartCallback != null)
						{
							minChartCallback.showTrendChart();
						}
					}
				}
				else if (d.type == 2940)
				{
					byte[] data = d.data;
					if (data != null && data.length > 0)
					{
						PacketReader reader = new PacketReader(data);
						int dataType = reader.readByte();
						int refPriceValue = reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						// Type 1 has three extra ints before the deal count.
						if (dataType == 1)
						{
							reader.readInt();
							reader.readInt();
							reader.readInt();
						}
						reader.readShort();
						int dealCount = reader.readShort();
						// A negative count ends parsing. Otherwise the deals are read as pairs
						// into a flat array; for example, a count of 5 fills 10 ints.
						if (dealCount < 0)
						{
							reader.close();
							return;
						}
						int[] dealsData = new int[dealCount * 2];
						for (int k = 0; k < dealCount; k++)
						{
							dealsData[k * 2] = reader.readInt();
							dealsData[k * 2 + 1] = reader.readInt();
						}
						if (stockCode == null)
						{
							return;
						}
						if (stockVo != null)
						{
							stockVo.set2940DealsData(dealsData);
							buySellWidget.setTechnology(Functions
								.getTechnologyFlag(stockFlags));
							buySellWidget.update(stockVo);
						}
						// On boards other than the special board the reply only updates the quote
						// widget, because onStockInfo already set the price.
						if (!isSpecialBoard)
						{
							reader.close();
							return;
						}
						// On the special board the price is filled here, with a preset taking
						// priority. A price already typed ends auto-filling.
						refPrice = formatScaled(refPriceValue, priceScale);
						if (presetPrice != null)
						{
							if (etPrice.isEnabled() && etPrice.getText()
								.toString().length() == 0)
							{
								etPrice.setText(presetPrice);
							}
							presetPrice = null;
							priceAutoFill = false;
							reader.close();
							return;
						}
						if (!priceAutoFill)
						{
							reader.close();
							return;
						}
						if (etPrice.isEnabled()
							&& (etPrice.getText()
							.toString().length() > 0)
							&& !(etPrice
							.getText().toString()
							.equals(".")))
						{
							priceAutoFill = false;
							reader.close();
							return;
						}
						// Sells use the widget's first buy level and buys its first sell level.
						// When that level is "--" the reference price is used, and when both are
						// "--" the last close.
						if (buySellType == SELL_TAB)
						{
							if (buySellWidget
								.getBuyPriceOne().equals(
									"--")
								&& refPrice.equals("--"))
							{
								String price = formatScaled(
									lastClosePrice,
									priceScale);
								etPrice.setText((price
									.equals("--")) ? ""
									: price);
							}
							else
								if (buySellWidget
									.getBuyPriceOne().equals(
										"--"))
							{
								etPrice
									.setText((refPrice
										.equals("--")) ? ""
										: refPrice);
							}
							else
							{
								String price = buySellWidget
									.getBuyPriceOne();
								etPrice.setText((price
									.equals("--")) ? ""
									: price);
							}
						}
						else
						{
							if (buySellWidget
								.getSellPriceOne().equals(
									"--")
								&& refPrice.equals("--"))
							{
								String price = formatScaled(
									lastClosePrice,
									priceScale);
								etPrice.setText((price
									.equals("--")) ? ""
									: price);
								Functions.log("买入价格1"
									+ price);
							}
							else
								if (buySellWidget
									.getSellPriceOne().equals(
										"--"))
							{
								etPrice
									.setText((refPrice
										.equals("--")) ? ""
										: refPrice);
								Functions.log("买入价格2"
									+ refPrice);
							}
							else
							{
								String price = buySellWidget
									.getSellPriceOne();
								etPrice.setText((price
									.equals("--")) ? ""
									: price);
								Functions.log("买入价格3"
									+ price);
							}
						}
						priceAutoFill = false;
						reader.close();
					}
				}
			}
		}
	}

	private void setLimitLayout(boolean isAddCts)
	{
		// With the tip, limit-up sits between limit-down and the tip text. Without it, limit-up is
		// aligned to the right edge and the tip is hidden.
		if (isAddCts)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.ll_dt);
			lp.addRule(RelativeLayout.LEFT_OF, R.id.tv_limit);
			llLimitUp.setLayoutParams(lp);
			llLimitUp.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lpchg = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpchg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tvLimit.setLayoutParams(lpchg);
			tvLimit.setVisibility(View.VISIBLE);
		}
		else
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llLimitUp.setLayoutParams(lp);
			llLimitUp.setGravity(Gravity.RIGHT);
			tvLimit.setVisibility(View.GONE);
		}
	}


	@Override
	public void refresh() {
		// Tab 0 reloads holdings only while the fragment is shown; tab 1 restarts the self-stock
		// poller.
		switch (currentTab)
		{
			case BUY_TAB:
				if (!fragmentShown)
					return;
				rowColors.removeAllElements();
				rowsDisplay.removeAllElements();
				rowsRaw.removeAllElements();
				entrustAdapter.setData(rowsDisplay, rowColors);
				refreshQuotes(true, false);
				break;
			case 1:
				selfStockRefresher.start();
				break;
		}
	}

	@Override
	public void handleTimeout(Request request) {
		// Only an outstanding order gets the timeout message, because its result is unknown.
		getLoadingDialog().dismiss();
		if (this.pendingRequest == REQUEST_ENTRUST)
		{
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
		}
		pendingRequest = REQUEST_NONE;
	}

	private void showMessageOnUi(final String msg) {
		// Makes the prompt run on the UI thread, whichever thread calls this method.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				promptTrade(msg);
			}
		});
	}

	public void setPriceCallback(EntrustPanelCallback minChartCallback) {
		this.minChartCallback = minChartCallback;
	}

	// 是否科创板
	private boolean isScienceBoard()
	{
		// Compares boardType with "22"; a null boardType gives false.
		return "22".equals(boardType);
	}

	private boolean isSpecialAccount()
	{
		// True only when the agreement option is on and unitType is "3".
		return AppConfig.isAgreementEnabled()
			&& Functions.toSafeString(unitType).equals("3");
	}

	public int getPriceStep()
	{
		// Despite its name, gives the quantity step for the count buttons: 1 on isScienceBoard,
		// 1000 or 10 for repo sells depending on board "3", and 100 otherwise.
		if (isScienceBoard())
		{
			return 1;
		}
		else if (AppConfig.isRepoEnabled()
			&& !(TextUtils.isEmpty(specialType))
			&& specialType.equals("1"))
		{
			if (buySellType == SELL_TAB)
			{
				if (boardType != null && boardType.equals("3"))
				{
					return 1000;
				}
				else
				{
					return 10;
				}
			}
			else
			{
				return 100;
			}
		}
		else
		{
			return 100;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the thread's loop after its current sleep, and drops the field so that later
		// callers see null.
		threadNotStarted = true;
		priceThread = null;
	}

	private void confirmEntrust(final String state, final EntrustBean bean)
	{
		if (!TradeManager.isLoggedIn())
		{
			return;
		}
		// Sends the chosen confirmation state with the pending order's bean.
		presenter.confirmEntrust(state, bean);
	}

	// 委托确认信息返回后再次提交委托
	@Override
	public void onEntrustDetail(Bean22010 bean)
	{
		// Resubmits with the nested order bean's extra data. Field 6225 becomes the tip, and field
		// 1396 of the nested bean the extra order text.
		sendEntrustRequest(
			((EntrustBean) (bean.getExtraData())).getExtraData(),
			bean.getStr6225(),
			((EntrustBean) bean.getExtraData()).getStr1396());
	}

	@Override
	public void onDetailParamsReady(ResponseResult result) {
		// Code 3 shows the server's error; any other code is treated as an unknown result.
		pendingRequest = REQUEST_NONE;
		if (result.getCode() == 3)
		{
			TradeManager.showErrorPrompt(result.getDataHolder().get("6274"), getActivity(), result.getDataHolder());
		}
		else {
			showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
		}
	}

	//委托答复结果
	public void showEntrustResult(EntrustBean bean)
	{
		// Field 6220 holds an agreement to accept. Field 6224 value "1" loads it as a URL, "2" as
		// HTML, and anything else as plain text.
		if (!TextUtils.isEmpty(bean.getStr6220()))
		{
			final EntrustBean preBean = bean;
			String title = bean.getStr6224();
			String content = bean.getStr6220();
			AgreementDialog dialog = new AgreementDialog();
			dialog.setCancelable(false);
			if (title.equals("1") || title.equals("2"))
			{
				LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_webview, null);
				MyWebView webView = (MyWebView) ll.findViewById(R.id.webview);
				if (title.equals("2"))
				{
					webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
				}
				else
				{
					webView.loadUrl(content);
				}
				dialog.setCustomContentView(ll);
			}
			else
			{
				dialog.setContentText(content);
			}
			dialog.setTitle(getResources().getString(R.string.tishixinxi));
			dialog.setRightButton("确定", new BaseDialog.DialogListener() {
				@Override
				public void onListener()
				{
					// Maps agreement type 6221 values 1, 2, 3, 4 and 5 to confirmation states 3,
					// 4, 5, 7 and 9. Any other type resubmits the order directly.
					String type = Functions.toSafeString(preBean.getStr6221());
					if (type.equals("1"))
					{
						confirmEntrust("3", preBean);
					}
					else if (type.equals("2"))
					{
						confirmEntrust("4", preBean);
					}
					else if (type.equals("3"))
					{
						confirmEntrust("5", preBean);
					}
					else if (type.equals("4"))
					{
						confirmEntrust("7", preBean);
					}
					else if ("5".equals(type))
					{
						confirmEntrust("9", preBean);
					}
					else
					{
						sendEntrustRequest(preBean.getExtraData(), null, preBean.getStr1396());
					}
				}
			});
			dialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
				@Override
				public void onListener()
				{
				}
			});
			dialog.setCancelable(false);
			dialog.showInActivity(getActivity());
			return;
		}
		else if (!TextUtils.isEmpty(bean.getStr1208()))
		{
			final EntrustBean preBean = bean;
			BaseDialog infoDialog = new BaseDialog();
			infoDialog.setTitle(getResources().getString(R.string.tishixinxi));
			infoDialog.setContentText(bean.getStr1208());
			infoDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
				@Override
				public void onListener()
				{
					sendEntrustRequest(preBean.getExtraData(), null, preBean.getStr1396());
				}
			});
			infoDialog.setLeftButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
				@Override
				public void onListener()
				{
				}
			});
			infoDialog.setCancelable(false);
			infoDialog.showInActivity(getActivity());
			return;
		}
		else
		{
			String entrustNumber = bean.getStr1042();
			BaseDialog infoDialog = new BaseDialog();
			infoDialog.setContentText("委托请求提交成功。合同号为：" + entrustNumber);
			infoDialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
				@Override
				public void onListener()
				{
					//委托成功之后重置页面
					resetForm();
					rowColors.removeAllElements();
					rowsDisplay.removeAllElements();
					rowsRaw.removeAllElements();
					entrustAdapter.setData(rowsDisplay, rowColors);
					refreshQuotes(true, true);
				}
			});
			infoDialog.setCancelable(false);
			infoDialog.showInActivity(getActivity());
		}
	}
}

/*
 * Hosts the five-day intraday chart: a vertical stack of a detail header, the price view, an
 * optional volume and current-hand row, the volume view and five date labels, with a cursor-line
 * overlay that starts below the header. Data comes from the StockChartContainer set by setHolder;
 * computePriceRange scans all five days for the price and volume scale that the child views read
 * back through the getters, then redraws them and refreshes the texts. A long press on the price
 * or volume view turns on cursor mode, setCursorPosition moves the cursor to a day and minute, and
 * updateDetailText shows that point, or the last point of day index 4 when there is no cursor.
 * getDataModel, onLongClick and setMoveViewVisibility use the holder without a null check, so it
 * must be set first.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.VolumeFormat;

public class FiveDayChartContainer extends FrameLayout implements View.OnLongClickListener {

	private Context context;

	private FiveDayTreadPriceView treadPriceView;
	private FiveDayVolumnView volumnView;
	private LinearLayout container;
	private MinChartLandDetailView landDetailView;
	private FrameLayout wrapper;
	private LinearLayout timeLabelRow;

	/**
	 * 现手成交量显示行
	 */
	private RelativeLayout handRow;
	private TextView volumeLabel;
	private TextView handLabel;

	public static enum DisplayMode {
		NORMAL, CURSOR
	}

	/**
	 * CURSOR while the overlay is shown and NORMAL otherwise; only setMoveViewVisibility changes
	 * it.
	 */
	private DisplayMode displayModel = DisplayMode.NORMAL;
	/**
	 * 移动线所在的索引
	 */
	private int screenIndex = -1;

	/**
	 * 移动线所在的天数，0代表第一天
	 */
	private int screenPage = 4;

	/**
	 * Label i shows the date of getFiveDayDatas()[i], one equal-width column per day.
	 */
	private TextView timeLabels[];

	private StockChartContainer holder;

	private FiveDayMoveLineView moveLineView;

	/**
	 * Used both as the detail header's height and as the overlay's top margin, so the cursor line
	 * starts below the header.
	 */
	private int headerHeight;

	private int upColor = 0xFFADADAD;

	private int spacing;
	private int midColor = 0xFF7C8794;
	private int labelColor = 0xFFF39800;

	/**
	 * Vertical price range written by computePriceRange and read by the price view through the
	 * getters.
	 */
	private int maxShowPrice, minShowPrice;

	/**
	 * 五天的最大成交量
	 */
	private int maxVol;

	private StockVo stockVo;

	/**
	 * 代码构造法
	 */
	public FiveDayChartContainer(Context context) {
		super(context);
		init(context);
	}

	/**
	 * XML构造法
	 */
	public FiveDayChartContainer(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		this.timeLabels = new TextView[5];
		this.context = context;

		initViews();
	}

	private void initViews() {
		setClickable(true);

		LinearLayout.LayoutParams lp = null;

		Resources res = getResources();
		spacing = res.getDimensionPixelSize(R.dimen.dip5);

		headerHeight = res.getDimensionPixelOffset(R.dimen.dip25);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// 当前分时图中的信息显示面板
		landDetailView = new MinChartLandDetailView(context);
		LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		container.addView(landDetailView, infoParam);

		treadPriceView = new FiveDayTreadPriceView(context);
		// Weight 2 against the volume view's weight 1 gives the price view two thirds of the
		// height left after the fixed-height rows.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 2);
		container.addView(treadPriceView, lp);
		treadPriceView.setHolder(this);
		treadPriceView.setOnLongClickListener(this);

		// 现手区域
		handRow = new RelativeLayout(context);
		handRow.setGravity(Gravity.CENTER_VERTICAL);

		volumeLabel = new TextView(context);
		// RelativeLayout needs an id for the RIGHT_OF rule below; the hash code serves as that id.
		volumeLabel.setId(volumeLabel.hashCode());
		volumeLabel.setText("量");
		volumeLabel.setGravity(Gravity.CENTER);
		volumeLabel.setTextColor(labelColor);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		handRow.addView(volumeLabel, rp);

		handLabel = new TextView(context);
		String currentHandString = "现手";
		handLabel.setText(currentHandString);
		handLabel.setTextColor(labelColor);
		handLabel.setGravity(Gravity.CENTER);

		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.RIGHT_OF, volumeLabel.getId());
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.leftMargin = spacing * 2;
		handRow.addView(handLabel, rp);

		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dip25));
		container.addView(handRow, lp);
		// Stays hidden until updateHandRow decides from the stock type that it should show.
		handRow.setVisibility(View.GONE);

		// 成交量
		volumnView = new FiveDayVolumnView(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		container.addView(volumnView, lp);
		volumnView.setHolder(this);
		volumnView.setOnLongClickListener(this);

		// 时间标签
		timeLabelRow = new LinearLayout(context);
		timeLabelRow.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < timeLabels.length; i++) {
			timeLabels[i] = new TextView(context);
			timeLabels[i].setGravity(Gravity.CENTER);
			timeLabels[i].setTextSize(10);
			timeLabels[i].setText("");
			// Zero width with weight 1 splits the row into five equal columns.
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			timeLabelRow.addView(timeLabels[i], lp);
		}
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.addView(timeLabelRow, lp);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wrapper = new FrameLayout(context);
		wrapper.addView(container, flp);

		moveLineView = new FiveDayMoveLineView(context);
		// Starts INVISIBLE; isMoveViewVisible counts only VISIBLE as shown.
		moveLineView.setVisibility(View.INVISIBLE);
		flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		flp.topMargin = headerHeight;
		wrapper.addView(moveLineView, flp);
		moveLineView.setHolder(this);

		flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(wrapper, flp);

		// Runs last because it recolours the labels and child views created above.
		applyTheme(AppConfig.getInstance().getThemeMode());
	}

	private void refreshTimeLabels() {
		if (holder != null) {
			stockVo = holder.getDataModel();
			if (stockVo != null) {
				// Reads indexes 0–4, so the model must supply at least five entries; a null day
				// clears its label.
				for (int i = 0; i < 5; i++) {
					StockVo.FiveDayData data = stockVo.getFiveDayDatas()[i];
					if (data != null) {
						timeLabels[i].setText(ChartFormat.formatDate(data.dateTime));
					} else {
						timeLabels[i].setText("");
					}
				}
			}
		}
	}

	public boolean isMoveViewVisible() {
		return moveLineView.getVisibility() == View.VISIBLE;
	}

	public void updateDetailText() {
		if (holder == null) {
			return;
		}

		stockVo = holder.getDataModel();

		String datas[] = null;
		int colors[] = null;

		// screenPage starts at 4, so before any cursor move the check is made against the fifth
		// entry.
		if (stockVo == null || screenPage < 0 || screenPage >= stockVo.getFiveDayDatas().length || stockVo.getFiveDayDatas()[screenPage] == null) {
			// Nothing to draw, do nothing.
		} else {

			int[][] minData = stockVo.getFiveDayDatas()[screenPage].mMinData;
			int cp = stockVo.getFiveCp();

			// The cursor branch needs the overlay to be VISIBLE and screenIndex to lie inside that
			// day's minLen; rows are read as [0] time, [1] price, [2] average price, [3] volume.
			if (isMoveViewVisible() && screenIndex >= 0 && screenIndex < stockVo.getFiveDayDatas()[screenPage].minLen) {
				datas = new String[5];
				colors = new int[5];

				datas[0] = ChartFormat.formatDate(stockVo.getFiveDayDatas()[screenPage].dateTime) + " " + ChartFormat.formatTime(minData[screenIndex][0]);
				colors[0] = midColor;

				datas[1] = "均 " + ChartFormat.formatValue(minData[screenIndex][2], stockVo.getmDecimalLen());
				colors[1] = labelColor;

				datas[2] = "现 " + ChartFormat.formatValue(minData[screenIndex][1], stockVo.getmDecimalLen());
				// Price and change are coloured by comparing the price with the five-day reference
				// price cp.
				colors[2] = ColorUtil.getCompareColor(minData[screenIndex][1], cp);

				datas[3] = "幅 " + ColorUtil.formatChangePercent(minData[screenIndex][1], cp);
				colors[3] = ColorUtil.getCompareColor(minData[screenIndex][1], cp);

				String vol = String.valueOf(minData[screenIndex][3]);
				// Both board types get the same formatting; for other stocks the raw number is
				// shown.
				if (Functions.isStarMarketStock(stockVo)) {
					vol = VolumeFormat.format(vol, true);
				} else if (Functions.isGrowthBoardStock(stockVo)) {
					vol = VolumeFormat.format(vol, true);
				}

				datas[4] = ("量" + vol);
				colors[4] = labelColor;
			} else {
				// No valid cursor (e.g. screenIndex -1): show the time and average price of the
				// last minute of day index 4.
				StockVo.FiveDayData data = stockVo.getFiveDayDatas()[4];
				if (data != null && data.minLen > 0) {
					datas = new String[2];
					colors = new int[2];

					String leftText = ChartFormat.formatDate(data.dateTime) + " " + ChartFormat.formatTime(data.mMinData[data.minLen - 1][0]);
					String rightText = "均价 " + ChartFormat.formatValue(data.mMinData[data.minLen - 1][2], stockVo.getmDecimalLen());

					datas[0] = leftText;
					datas[1] = rightText;
					colors[0] = midColor;
					colors[1] = labelColor;
				}
			}
		}
		// Placeholder text when no branch above produced output, e.g. no data model or an empty
		// day.
		if (datas == null) {
			datas = new String[2];
			colors = new int[2];

			datas[0] = "--";
			datas[1] = "均价 --";
			colors[0] = midColor;
			colors[1] = labelColor;
		}

		landDetailView.setDetailTexts(datas, colors);
	}

	/**
	 * 更新现手和总手的显示
	 */
	public void updateHandRow() {
		if (holder != null) {
			stockVo = holder.getDataModel();
		}

		if (stockVo != null) {
			// The row shows if either check allows hand volume; with no data model its visibility
			// is left unchanged.
			if (!Functions.showsHandVolume(stockVo.getType(), stockVo.getMarketType()) && !Functions.showsHandVolumeForType(stockVo.getType())) {
				handRow.setVisibility(View.GONE);
			} else {
				handRow.setVisibility(View.VISIBLE);
				updateVolumeTexts();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Runs only for a real, non-zero change in height or width.
		if ((h > 0 && h != oldh) || (w > 0 && w != oldw)) {
			updateHandRow();
		}
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	public StockChartContainer getHolder() {
		return holder;
	}

	public FiveDayTreadPriceView getTreadPriceView() {
		return treadPriceView;
	}

	public FiveDayVolumnView getTradeVolumnView() {
		return volumnView;
	}

	public void refresh() {
		this.treadPriceView.invalidate();
		this.volumnView.invalidate();
		updateDetailText();
		refreshTimeLabels();
		// Resets both labels to placeholders until updateVolumeTexts writes them again.
		volumeLabel.setText("量:--");
		handLabel.setText("现手:--");
	}

	public int getMinChartTreadPriceMaxValue() {
		return this.treadPriceView.getMaxPrice();
	}

	public int getMinChartTreadPriceMinValue() {
		return this.treadPriceView.getMinPrice();
	}

	public StockVo getDataModel() {
		return holder.getDataModel();
	}

	/**
	 * Any value other than VISIBLE hides the overlay with GONE and returns to NORMAL mode, then
	 * the header is rebuilt and the holder's own holder is told of the mode change.
	 */
	public void setMoveViewVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			moveLineView.setVisibility(View.VISIBLE);
			displayModel = DisplayMode.CURSOR;
		} else {
			moveLineView.setVisibility(View.GONE);
			displayModel = DisplayMode.NORMAL;
		}
		updateDetailText();
		holder.getHolder().onCursorModeChanged();
	}

	/**
	 * 设置十字光标移动到相应位置
	 */
	public void setCursorPosition(int index, int x) {
		// Only the upper bound is clamped: the day index to the last entry, and x to the day's
		// last row, e.g. x 300 on a 241-row day becomes 240. A day without data gives x = -1,
		// which updateDetailText treats as no cursor.
		if (index >= getDataModel().getFiveDayDatas().length) {
			index = getDataModel().getFiveDayDatas().length - 1;
		}

		int minLen = 0;

		if (getDataModel().getFiveDayDatas()[index] != null && getDataModel().getFiveDayDatas()[index].mMinData != null) {
			minLen = getDataModel().getFiveDayDatas()[index].mMinData.length;
		}

		if (x >= minLen) {
			x = minLen - 1;
		}

		screenIndex = x;
		screenPage = index;

		// While the overlay is hidden the position is only stored, and it is used once the overlay
		// is shown.
		if (moveLineView.getVisibility() == View.VISIBLE) {
			moveLineView.invalidate();
			updateDetailText();
		}
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public int getScreenPage() {
		return screenPage;
	}

	public StockVo getStockVo() {
		// Falls back to the last cached model when there is no holder.
		if (holder != null)
			stockVo = holder.getDataModel();
		return stockVo;
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == treadPriceView || v == volumnView) {
			// Cursor mode starts only when the model reports five-day data; the method returns
			// true in every case, so the long press counts as handled.
			if (holder.getDataModel() != null && holder.getDataModel().getHasFiveDayData()) {

				setMoveViewVisibility(View.VISIBLE);

				if (v == treadPriceView) {
					// Only the price view is told to refresh its selection.
					treadPriceView.refreshSelection();
				}
			}
		}
		return true;
	}

	public DisplayMode getDisplayModel() {
		return displayModel;
	}

	public void refreshVisibility() {
		updateHandRow();
	}

	public void updateVolumeTexts() {
		if (holder != null) {
			stockVo = holder.getDataModel();
			if (stockVo != null) {
				// The volume label uses the last minute of day index 4; if that day has no rows,
				// the label keeps its previous text.
				StockVo.FiveDayData data = stockVo.getFiveDayDatas()[4];
				if (data != null && data.minLen > 0) {
					if (Functions.isGrowthBoardStock(stockVo)) {
						volumeLabel.setText(Functions.getVolumeLabel("量:", stockVo) + VolumeFormat.format(String.valueOf(data.mMinData[data.minLen - 1][3]), true));
					} else {
						if (data != null && data.minLen > 0) {
							volumeLabel.setText(Functions.getVolumeLabel("量:", stockVo) + VolumeFormat.format(String.valueOf(data.mMinData[data.minLen - 1][3]), true));
						} else {
							volumeLabel.setText("量:--");
						}
					}
				}

				// Growth-board stocks and extended-status stocks show the formatted value from
				// getKeChuangXsVol; other stocks show the raw getmXsVol value.
				if (Functions.isGrowthBoardStock(stockVo)) {
					handLabel.setText(Functions.getVolumeLabel("现手:", stockVo) + VolumeFormat.format(String.valueOf(stockVo.getKeChuangXsVol()), true));
				} else if (Functions.isExtendedStatus(stockVo.getStockExtendedStatus())) {
					handLabel.setText(Functions.getVolumeLabel("现手:", stockVo) + VolumeFormat.format(String.valueOf(stockVo.getKeChuangXsVol()), true));
				} else {
					handLabel.setText("现手:" + stockVo.getmXsVol());
				}
			}
		}
	}

	/**
	 * 计算该股票数据的涨幅范围
	 */
	public void computePriceRange() {
		// Uses the cached stockVo without reloading it from the holder, so another method must
		// have filled it first.
		StockVo.FiveDayData[] datas = stockVo.getFiveDayDatas();

		// Starts from the model's maximum volume and rises to any larger per-minute volume found
		// below.
		maxVol = stockVo.getmMaxVol();

		// min1 and max1 are never reset between days, so they hold running extremes over all days,
		// and min2 and max2 copy them after each day with data; both price and average columns
		// widen the range.
		int min1 = Integer.MAX_VALUE, min2 = Integer.MAX_VALUE;
		int max1 = Integer.MIN_VALUE, max2 = Integer.MIN_VALUE;
		int len;

		for (StockVo.FiveDayData data : datas) {
			if (data != null) {
				int[][] minData = data.mMinData;
				if (minData != null && minData.length > 0) {

					len = minData.length;

					for (int i = 0; i < len; i++) {
						if (minData[i] != null) {
							if (minData[i][1] > max1) {
								max1 = minData[i][1];
							}
							if (minData[i][1] < min1) {
								min1 = minData[i][1];
							}

							if (minData[i][2] > max1) {
								max1 = minData[i][2];
							}
							if (minData[i][2] < min1) {
								min1 = minData[i][2];
							}

							if (maxVol < minData[i][3]) {
								maxVol = minData[i][3];
							}
						}
					}

					max2 = Math.max(max2, max1);
					min2 = Math.min(min2, min1);
				}
			}
		}

		int cp = stockVo.getFiveCp();

		// Type 0 rounds the range up in half-percent steps of cp: cp 1000 with a high of 1030 and
		// a low of 990 gives dis 30, percent 30*200/1000+1 = 7, disPrice 1000*7/200 = 35, so the
		// range is 965–1035.
		if (stockVo.getType() == 0) {
			int dis = Math.max(Math.abs(max2 - cp), Math.abs(min2 - cp));

			// When every price is 0 and dis therefore equals cp, a fixed distance of 28 is used
			// instead.
			if (dis == cp && max2 == 0 && min2 == 0) {
				dis = 28;
			}

			// A zero cp would divide by zero below, so a fixed range of 0–2 is used.
			if (cp == 0) {
				maxShowPrice = 2;
				minShowPrice = 0;
			} else {
				int percent = dis * 100 * 2 / cp + 1;

				int disPrice = cp * percent / 200;

				maxShowPrice = cp + disPrice;
				minShowPrice = cp - disPrice;
			}
		} else {
			// Other types use cp ± dis with a minimum of 2, e.g. cp 500, high 503 and low 498 give
			// 497–503.
			int dis = Math.max(Math.abs(max2 - cp), Math.abs(min2 - cp));

			if (dis < 2) {
				dis = 2;
			} else if (dis == cp && max2 == 0 && min2 == 0) {
				dis = 28;
			}

			maxShowPrice = cp + dis;
			minShowPrice = cp - dis;
		}

		// The child views read the new range and maxVol back through the getters when they redraw.
		treadPriceView.postInvalidate();
		volumnView.postInvalidate();

		updateVolumeTexts();

		updateDetailText();

		refreshTimeLabels();
	}

	public int getFiveDayChartMaxShowPrice() {
		return maxShowPrice;
	}

	public int getFiveDayChartMinShowPrice() {
		return minShowPrice;
	}

	public int getFiveDayMaxVol() {
		return maxVol;
	}

	public void applyTheme(ThemeMode theme) {
		if (theme == ThemeMode.BLACK) {
			upColor = 0xFFADADAD;
			setBackgroundColor(0xFF0F1317);
			midColor = 0xFF7C8794;
			labelColor = 0xFFF39800;
		} else {
			upColor = 0xFF222222;
			setBackgroundColor(getResources().getColor(R.color.white));
			midColor = 0xFF222222;
			labelColor = 0xFFFF8800;
		}

		// upColor is used only for the date labels; the overlay, price and volume views get the
		// theme passed on to them.
		for (TextView tv : timeLabels) {
			tv.setTextColor(upColor);
		}
		volumeLabel.setTextColor(labelColor);
		handLabel.setTextColor(labelColor);
		moveLineView.applyTheme(theme);
		treadPriceView.applyTheme(theme);
		volumnView.applyTheme(theme);
	}

}

/*
 * Stacks the cost histogram above one of four detail tables in a vertical LinearLayout, with an
 * overlay holding an enable button on top. bindChart chooses the time-share or K-line pair of
 * tables, and the screen orientation picks the portrait or landscape one of that pair; only the
 * picked table is visible. setDistributionHeight stores the histogram height and, after a 100 ms
 * delay, gives the visible table the remaining height. The overlay appears only in time-share mode
 * while the feature is not enabled, and theme changes are passed on to every child.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * 筹码分布
 *
 */
public class StockCostView extends RelativeLayout {

	// 柱状视图
	private StockCostDistributionView distView;

	// 均价
		private StockCostDetailsTable minTable;
		// 日K
		private StockCostDetailsTableKline klineTable;

		// 均价横屏
		private StockCostDetailsTableLand minLandTable;
		// 日K横屏
		private StockCostDetailsTableKlineLand klineLandTable;

	// 未开启时的遮罩
	private RelativeLayout overlay;
	private TextView overlayButton;

	// 内容
	private LinearLayout content;

	// 父视图（分时或者日K切换）
	private StockChartContainer chartContainer;
	/**
	 * Stays time-share until bindChart sets another type.
	 */
	StockChartContainer.ChartType chartType = StockChartContainer.ChartType.MIN_CHART;

	// 颜色相关
	private int backgroundColor;
	private int textColor;
	private int buttonBackground;
	private int overlayBackground;

	// 成本分布视图高度
	int distributionHeight;

	public StockCostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public StockCostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockCostView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Builds the views in code. Each child starts with height 0 and weight 1, so the histogram and
	 * the visible table share the space until updateHeights gives them explicit heights; GONE
	 * children take no space.
	 */
	public void init(Context context) {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1);

			// 柱状视图
			distView = new StockCostDistributionView(context);

			content.addView(distView, params);

			// 均价表
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1);
			minTable = new StockCostDetailsTable(context);

			content.addView(minTable, params);
			// 均价表-横屏
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1);
			minLandTable = new StockCostDetailsTableLand(context);
			// Landscape and K-line tables start hidden; updateLayoutByOrientation decides which
			// table is shown.
			minLandTable.setVisibility(View.GONE);

			content.addView(minLandTable, params);

			// k线表
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1);
			klineTable = new StockCostDetailsTableKline(context);
			klineTable.setVisibility(View.GONE);

			content.addView(klineTable, params);

			// k线表-横屏
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1);
			klineLandTable = new StockCostDetailsTableKlineLand(context);
			klineLandTable.setVisibility(View.GONE);

			content.addView(klineLandTable, params);

			LayoutParams cp = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(content, cp);

			// 未开启时的遮罩
			overlay = new RelativeLayout(context);
			overlayButton = new TextView(context);
			overlayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			overlayButton.setText("去开启");
			overlayButton.setGravity(Gravity.CENTER);

			cp = new LayoutParams(getResources().getDimensionPixelOffset(
					R.dimen.dip85), getResources().getDimensionPixelOffset(
					R.dimen.dip25));
			cp.addRule(CENTER_IN_PARENT);
			overlay.addView(overlayButton, cp);

			cp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// Added after the content, so when visible it is drawn above the histogram and tables.
			overlay.setVisibility(View.GONE);
			addView(overlay, cp);

			// With permission, the cost views of both chart containers are made visible; without
			// it, the enable page is opened in BrowserActivity through the "nexturl" extra.
			overlayButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AppConfig.getInstance().hasCostViewPermission(true)) {
						chartContainer.getKChartContainer()
								.setChengBenViewVisiable(View.VISIBLE);
						chartContainer.getMinChartContainer()
								.setCostViewVisibility(View.VISIBLE,
										true);
						return;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", ServerUrls.ZLCM_URL);
					intent.putExtras(bundle);
					intent.setClass(chartContainer.getHolder().getActivity(), BrowserActivity.class);
					chartContainer.getHolder().getActivity().startActivity(intent);
				}
			});

		setTheme(AppConfig.getInstance().getThemeMode());
	}

	@Override
	public void setVisibility(int visibility) {
		// The overlay is only re-evaluated when this view becomes visible: it shows only for a
		// bound time-share chart whose cost view is not enabled.
		if (visibility == View.VISIBLE) {
			if (chartContainer != null
					&& chartType == StockChartContainer.ChartType.MIN_CHART) {
				if (AppConfig.getInstance().isCostViewEnabled()) {
					overlay.setVisibility(View.GONE);
				} else {
					overlay.setVisibility(View.VISIBLE);
				}
			} else {
				overlay.setVisibility(View.GONE);
			}
		}
		super.setVisibility(visibility);
	}

	/**
	 * The table gets the view height minus the histogram height, and nothing changes unless both
	 * are positive. Example: 600 total and 250 for the histogram leave 350. Only the visible table
	 * of the current chart type is resized, and layout params are reset only when the value
	 * differs.
	 */
	private void updateHeights() {
		int tableHeight = getHeight() - distributionHeight;

		if (distributionHeight > 0 && tableHeight > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) distView
					.getLayoutParams();
			if (params.height != distributionHeight) {
				params.height = distributionHeight;
				distView.setLayoutParams(params);
			}
			if (this.chartType == StockChartContainer.ChartType.MIN_CHART) {
				if (minLandTable.getVisibility() == VISIBLE) {
					params = (LinearLayout.LayoutParams) minLandTable.getLayoutParams();
					if (params.height != tableHeight) {
						params.height = tableHeight;
						minLandTable.setLayoutParams(params);
					}
				} else {
					params = (LinearLayout.LayoutParams) minTable.getLayoutParams();
					if (params.height != tableHeight) {
						params.height = tableHeight;
						minTable.setLayoutParams(params);
					}
				}
			} else {
				if (klineLandTable.getVisibility() == VISIBLE) {
					params = (LinearLayout.LayoutParams) klineLandTable.getLayoutParams();
					if (params.height != tableHeight) {
						params.height = tableHeight;
						klineLandTable.setLayoutParams(params);
					}
				} else {
					params = (LinearLayout.LayoutParams) klineTable.getLayoutParams();
					if (params.height != tableHeight) {
						params.height = tableHeight;
						klineTable.setLayoutParams(params);
					}
				}
			}
		}
	}

	public void setDistributionHeight(int height) {
		this.distributionHeight = height;
		// Removing any pending message first means calls within 100 ms of each other lead to a
		// single updateHeights.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Message 0 is the only one handled; it runs updateHeights on the thread whose looper created
	 * this handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				updateHeights();
			}
		}
	};

	/**
	 * 更新布局
	 */
	private void updateLayoutByOrientation() {
		// Portrait shows the portrait table of the current chart type and hides its landscape
		// twin, and the reverse in landscape; the other chart type's tables are left as they are.
		if (this.chartType == StockChartContainer.ChartType.MIN_CHART) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				minTable.setVisibility(View.VISIBLE);
				minLandTable.setVisibility(View.GONE);
			} else {
				minTable.setVisibility(View.GONE);
				minLandTable.setVisibility(View.VISIBLE);
			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				klineTable.setVisibility(View.VISIBLE);
				klineLandTable.setVisibility(View.GONE);
			} else {
				klineTable.setVisibility(View.GONE);
				klineLandTable.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A real change of either dimension re-picks the table for the orientation; the chart
		// container is told only when the height changed.
		if ((h > 0 && h != oldh) || (w > 0 && w != oldw)) {
			updateLayoutByOrientation();
			// 高度变化时通知图表容器
			if (this.chartContainer != null) {
				if (h > 0 && h != oldh) {
					chartContainer.onCostViewResized();
				}
			}
		}
	}

	/**
	 * Only the tables of the chosen chart type receive the holder; the histogram always gets the
	 * container and type.
	 */
	public void bindChart(StockChartContainer holder,
			StockChartContainer.ChartType type) {
		this.chartContainer = holder;
		this.chartType = type;
		updateLayoutByOrientation();
		if (this.chartType == StockChartContainer.ChartType.MIN_CHART) {
			minTable.setHolder(holder);
			minLandTable.setHolder(holder);
		} else {
			klineTable.setHolder(holder);
			klineLandTable.setHolder(holder);
		}
		distView.bindChart(chartContainer, chartType);
	}

	/**
	 * Both orientation variants are refreshed so either is current after a rotation; the histogram
	 * is redrawn through postInvalidate.
	 */
	public void refresh() {
		if (this.chartType == StockChartContainer.ChartType.MIN_CHART) {
			minLandTable.refresh();
			minTable.refresh();
		} else {
			klineLandTable.refresh();
			klineTable.refresh();
		}
		distView.postInvalidate();
	}

	/**
	 * 设置主题
	 *
	 * @param theme
	 *            主题
	 */
	public void setTheme(ThemeMode theme) {
		// Only WHITE gets the light palette; every other theme uses the dark one. Each child is
		// passed the theme only if it already exists.
		if (theme == ThemeMode.WHITE) {
			backgroundColor = 0xffffffff;
			textColor = 0xff3e6ac5;
			overlayBackground = R.drawable.stock_cost_nolimit_layout_bg_white;
			buttonBackground = R.drawable.stock_cost_nolimit_text_bg_white;
		} else {
			backgroundColor = 0xff262834;
			textColor = 0xff3a83d7;
			overlayBackground = R.drawable.stock_cost_nolimit_layout_bg_black;
			buttonBackground = R.drawable.stock_cost_nolimit_text_bg_black;
		}

		this.setBackgroundColor(backgroundColor);
		if (overlay != null) {
			overlay.setBackgroundResource(overlayBackground);
		}
		if (overlayButton != null) {
			overlayButton.setBackgroundResource(buttonBackground);
			overlayButton.setTextColor(textColor);
		}
		if (minTable != null) {
			minTable.setTheme(theme);
		}
		if (minLandTable != null) {
			minLandTable.setTheme(theme);
		}
		if (klineTable != null) {
			klineTable.setTheme(theme);
		}
		if (klineLandTable != null) {
			klineLandTable.setTheme(theme);
		}
		if (distView != null) {
			distView.setTheme(theme);
		}
	}


	/**
	 * Only the histogram uses the title height; it applies on its next draw.
	 */
	public void setTitleHeight(int titleHeight) {
		this.distView.setTitleHeight(titleHeight);

	}
}

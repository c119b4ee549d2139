/*
 * Quick trade menu: every constructor inflates the same layout into this LinearLayout and calls
 * initViews, which binds the child views and sends clicks from the buttons, the text links, the
 * Hong Kong notice and the menu itself to this listener. onClick passes each clicked view to the
 * StockChartFragment given by setHolder, so a holder must be set before any click arrives. Each
 * time the menu becomes visible it checks the holder's current stock and shows either the Hong
 * Kong Level-2 notice or the button layout.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.util.Functions;

/**
 * 行情快捷菜单
 */
public class FastDealMenu extends LinearLayout implements View.OnClickListener {

	private View rootView;

	private StockChartFragment holder;

	private View buyButton;
	private View sellButton;
	private View cancelButton;
	private View menuLayout;

	private TextView gotoTradeText;
	private TextView cancelText;
	private TextView hkLimitText;

	public FastDealMenu(Context context) {
		this(context, null);
	}

	public FastDealMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 当前根布局
		rootView = LayoutInflater.from(context).inflate(R.layout.fastdeal_menu, null);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 当前布局初始化
		initViews(rootView);
	}

	public void initViews(View rootView) {
		// 快捷菜单控件
		menuLayout = rootView.findViewById(R.id.fastdeal_menu_layout);

		// 港股提示文字
		hkLimitText = (TextView) rootView.findViewById(R.id.fastmenu_hk_limit_text);
		// Taps on the notice go to the holder like any other menu click.
		hkLimitText.setOnClickListener(this);
		// 提示文字中的两段须显示成不同样式
		SpannableString span = new SpannableString("购买港股Level2即可享受闪电交易!");
		// The styled ranges are character offsets 2–10 and 14 to the end of this exact string, so
		// editing the text means updating these offsets too.
		span.setSpan(new TextAppearanceSpan(getContext(), R.style.fast_deal_info_text), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new TextAppearanceSpan(getContext(), R.style.fast_deal_info_text), 14, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hkLimitText.setText(span, TextView.BufferType.SPANNABLE);

		gotoTradeText = (TextView) rootView.findViewById(R.id.fast_gototrade_id);
		cancelText = (TextView) rootView.findViewById(R.id.fast_menu_cancel);

		buyButton = rootView.findViewById(R.id.fastmenu_buy);
		sellButton = rootView.findViewById(R.id.fastmenu_sell);
		cancelButton = rootView.findViewById(R.id.fastmenu_cancel);

		gotoTradeText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Clicks on the menu background are forwarded as well, with this view as the argument.
		setOnClickListener(this);
	}

	@Override
	public void setVisibility(int visibility) {
		// Only becoming VISIBLE re-evaluates the children; hiding the menu leaves their visibility
		// as it was.
		super.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
			if (holder != null) {
				StockVo currentStock = holder.getStockVo();
				// The holder's stock must be non-null here; a Hong Kong code without Level-2 shows
				// the notice and makes the buttons INVISIBLE, keeping their space in the layout.
				if (Functions.isHongKongStock(currentStock.getCode()) && !StockChartFragment.hasHkLevel2(currentStock)) {
					hkLimitText.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.INVISIBLE);
				} else {
					hkLimitText.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
				}
			} else {
				hkLimitText.setVisibility(View.GONE);
				menuLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置监听者
	 */
	public void setHolder(StockChartFragment holder) {
		this.holder = holder;
	}

	/**
	 * This constructor inflates the same layout and registers the same listeners.
	 */
	public FastDealMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		rootView = LayoutInflater.from(context).inflate(R.layout.fastdeal_menu, null);
		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initViews(rootView);
	}

	@Override
	public void onClick(View v) {
		// The holder tells the buttons apart by the view it receives.
		holder.onFastDealMenuClick(v);
	}

}

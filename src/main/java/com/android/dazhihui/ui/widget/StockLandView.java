/*
 * A bottom control bar for a landscape stock chart. It holds five period tabs, a minute-period
 * picker with an arrow, an add/remove self-stock button and a right-hand panel that shows either
 * an open label or a close image. The constructor inflates the bar, sizes its text for the font
 * mode and applies the theme. Each click is turned into an integer code for the OnChildListener;
 * tabs 0 and 1 also drive the StockChartFragment set through setHolder. That holder also decides
 * the self-stock label and whether the right panel stays hidden.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

public class StockLandView extends LinearLayout implements View.OnClickListener {
    protected FontSizeMode fontSizeMode;
    /**
     * Indexed 0 to 4, matching the codes passed to onSelect and setSelected; initView fills every
     * slot before any loop reads them.
     */
    private TextView[] periodButtons = new TextView[5];
    private TextView minutePeriodText;
    private DisplayMetrics displayMetrics;
    private LinearLayout buttonsLayout;
    private OnChildListener childListener;
    private RelativeLayout minutePeriodLayout;
    private ImageView closeImage;
    private ImageView arrowImage;
    private View rightLayout;
    private TextView addSelfStockText;
    private TextView openText;
    /**
     * Chosen by applyTheme and applied to the arrow image at the end of that method.
     */
    private int arrowResId;
    /**
     * Stays null until setHolder is called; every use below checks for null first, so a missing
     * holder only skips chart calls and falls back to defaults.
     */
    private StockChartFragment holder;

    public interface OnChildListener {
        /**
         * Codes sent by onClick: 0 to 4 for the period tabs, 5 for the minute-period layout, 6 for
         * the right layout and 7 for the add self-stock button.
         */
        void onSelect(int i);
    }

    public StockLandView(Context context) {
        this(context, null);
    }

    public StockLandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockLandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fills the metrics from the default display once, at construction time.
        this.displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.displayMetrics);
        // initView must run before applyTheme, because applyTheme dereferences the views that
        // initView assigns.
        initView();
        applyTheme(AppConfig.getInstance().getThemeMode());
    }

    public void initView() {
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.minute_bottom_ctrl, null);
        this.rightLayout = bottomView.findViewById(R.id.right_layout);
        this.openText = (TextView) bottomView.findViewById(R.id.chengben_open_text);
        this.closeImage = (ImageView) bottomView.findViewById(R.id.chengben_close_image);
        this.rightLayout.setOnClickListener(this);
        this.buttonsLayout = (LinearLayout) bottomView.findViewById(R.id.buttons);
        this.periodButtons[0] = (TextView) bottomView.findViewById(R.id.ctrl_bottom_minute);
        this.periodButtons[1] = (TextView) bottomView.findViewById(R.id.ctrl_bottom_5day);
        this.periodButtons[2] = (TextView) bottomView.findViewById(R.id.ctrl_bottom_dayskLine);
        this.periodButtons[3] = (TextView) bottomView.findViewById(R.id.ctrl_bottom_weeksLine);
        this.periodButtons[4] = (TextView) bottomView.findViewById(R.id.ctrl_bottom_monthsLine);
        this.addSelfStockText = (TextView) bottomView.findViewById(R.id.ctrl_bottom_add_selfstock);
        this.addSelfStockText.setOnClickListener(this);
        this.minutePeriodText = (TextView) bottomView.findViewById(R.id.ctrl_bottom_fenzhong);
        this.minutePeriodLayout = (RelativeLayout) bottomView.findViewById(R.id.ctrl_bottom_fenzhong_layout);
        this.arrowImage = (ImageView) bottomView.findViewById(R.id.ctrl_bottom_fenzhong_updown);
        this.fontSizeMode = AppConfig.getInstance().getFontSizeMode();
        // LARGE mode drops all padding and uses 20 for the text; any other mode keeps a dip120
        // right padding and uses 15. The one-argument setTextSize reads these values as scaled
        // pixels.
        if (this.fontSizeMode == FontSizeMode.LARGE) {
            NumberUtils.setPadding(this.buttonsLayout, 0, 0, 0, 0);
            for (int i = 0; i < this.periodButtons.length; i++) {
                this.periodButtons[i].setTextSize(20.0f);
            }
            this.addSelfStockText.setTextSize(20.0f);
            this.minutePeriodText.setTextSize(20.0f);
        } else {
            NumberUtils.setPadding(this.buttonsLayout, 0, 0, getResources().getDimensionPixelSize(R.dimen.dip120), 0);
            for (int i = 0; i < this.periodButtons.length; i++) {
                this.periodButtons[i].setTextSize(15.0f);
            }
            this.addSelfStockText.setTextSize(15.0f);
            this.minutePeriodText.setTextSize(15.0f);
        }
        // Every period tab gets the same listener, and onClick tells them apart by view id.
        int j = this.periodButtons.length;
        for (int k = 0; k < j; k++) {
            this.periodButtons[k].setOnClickListener(this);
        }
        this.minutePeriodLayout.setOnClickListener(this);
        // Inflated with a null root, so the layout params come from here.
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHolder(StockChartFragment fragment) {
        this.holder = fragment;
    }

    public void onClick(View view) {
        // With no listener set, every click is ignored, including the holder chart calls below.
        if (this.childListener != null) {
            int id = view.getId();
            if (id == R.id.ctrl_bottom_minute) {
                this.childListener.onSelect(0);
                // For the minute tab, the selection is updated before the holder switches and
                // refreshes the chart.
                setSelected(0);
                if (this.holder != null) {
                    this.holder.switchToMinuteChart();
                    this.holder.refreshMinuteChart();
                }
            } else if (id == R.id.ctrl_bottom_5day) {
                this.childListener.onSelect(1);
                // The five-day path runs in a fixed order: switch the chart, reset its state,
                // clear old data, request new data, then refresh. The tab is marked selected only
                // after this sequence.
                if (this.holder != null) {
                    this.holder.switchToFiveDayChart();
                    this.holder.resetFiveDayState();
                    this.holder.clearFiveDayData();
                    this.holder.requestFiveDayData();
                    this.holder.refreshFiveDayChart();
                }
                setSelected(1);
            } else if (id == R.id.ctrl_bottom_dayskLine) {
                this.childListener.onSelect(2);
                setSelected(2);
            } else if (id == R.id.ctrl_bottom_weeksLine) {
                this.childListener.onSelect(3);
                setSelected(3);
            } else if (id == R.id.ctrl_bottom_monthsLine) {
                this.childListener.onSelect(4);
                setSelected(4);
            } else if (id == R.id.ctrl_bottom_fenzhong_layout) {
                // Only notifies the listener; the selection state and the minute label are left
                // unchanged here.
                this.childListener.onSelect(5);
            } else if (id == R.id.ctrl_bottom_add_selfstock) {
                this.childListener.onSelect(7);
            } else if (id == R.id.right_layout) {
                // The right layout reports code 6 and the add button code 7, so the codes do not
                // follow the on-screen order.
                this.childListener.onSelect(6);
            }
        }
    }

    /**
     * Picks one of three lookups: the selected group when self-groups are enabled and single-group
     * mode is on, any group when self-groups are enabled otherwise, and the self-stock manager
     * when they are off. It shows the delete label when the holder's stock code is found, and the
     * add label otherwise, including when there is no holder or no stock.
     */
    public void updateSelfStockText() {
        boolean inSelectedGroup = false;
        if (AppConfig.isSelfGroupEnabled()) {
            if (SelfGroupManager.getInstance().isSingleGroup()) {
                if (!(this.holder == null || this.holder.getStockVo() == null)) {
                    inSelectedGroup = SelfGroupManager.getInstance().containsStockInSelectedGroup(this.holder.getStockVo().getCode());
                }
                if (inSelectedGroup) {
                    this.addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
                    return;
                } else {
                    this.addSelfStockText.setText(R.string.stockchart_selfstock_tab);
                    return;
                }
            } else if (this.holder == null || this.holder.getStockVo() == null || !SelfGroupManager.getInstance().containsStock(this.holder.getStockVo().getCode())) {
                this.addSelfStockText.setText(R.string.stockchart_selfstock_tab);
                return;
            } else {
                this.addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
                return;
            }
        } else if (this.holder == null || this.holder.getStockVo() == null || !AppConfig.getInstance().getSelfStockManager().containsSelfStock(this.holder.getStockVo().getCode())) {
            this.addSelfStockText.setText(R.string.stockchart_selfstock_tab);
        } else {
            this.addSelfStockText.setText(R.string.stockchart_selfstock_del_tab);
        }
    }

    /**
     * Only BLACK gets the dark resources; every other ThemeMode value gets the white set.
     */
    public void applyTheme(ThemeMode mode) {
        int i;
        if (mode == ThemeMode.BLACK) {
            for (i = 0; i < this.periodButtons.length; i++) {
                this.periodButtons[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_bg));
                this.periodButtons[i].setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv));
            }
            this.minutePeriodLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_bg));
            this.minutePeriodText.setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv));
            this.arrowResId = R.drawable.min_up_black;
            this.rightLayout.setBackgroundResource(R.drawable.stockchart_land_vip_bg);
            this.addSelfStockText.setBackgroundDrawable(getResources().getDrawable(R.drawable.stock_chart_popuwindow_bg));
            // The text colour is a raw ARGB int, not a colour resource.
            this.addSelfStockText.setTextColor(-4932146);
        } else {
            for (i = 0; i < this.periodButtons.length; i++) {
                this.periodButtons[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_white_bg));
                this.periodButtons[i].setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv_white));
            }
            this.minutePeriodLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.minute_bottom_textview_white_bg));
            this.minutePeriodText.setTextColor(getResources().getColorStateList(R.color.minute_bottom_tv_white));
            this.arrowResId = R.drawable.min_up_white;
            this.rightLayout.setBackgroundResource(R.drawable.stockchart_land_vip_bg_white);
            this.addSelfStockText.setBackgroundDrawable(getResources().getDrawable(R.drawable.stock_chart_popuwindow_white_bg));
            this.addSelfStockText.setTextColor(-14540254);
        }
        // Runs after either branch, so the arrow always matches the theme just applied.
        this.arrowImage.setImageResource(this.arrowResId);
    }

    public void setOnChildListener(OnChildListener listener) {
        this.childListener = listener;
    }

    /**
     * INVISIBLE, not GONE: the hidden view keeps its space, so swapping the two does
     * not shift the layout.
     */
    public void setCloseImageVisible(boolean vis) {
        // Exactly one of the close image and the open label is visible after each call.
        if (vis) {
            this.closeImage.setVisibility(View.VISIBLE);
            this.openText.setVisibility(View.INVISIBLE);
            return;
        }
        this.closeImage.setVisibility(View.INVISIBLE);
        this.openText.setVisibility(View.VISIBLE);
    }

    /**
     * Values 0 to 4 select one tab and clear the rest. Value 5 clears all tabs and selects the
     * minute-period layout and its text. Any other value clears everything.
     */
    public void setSelected(int i) {
        int j = this.periodButtons.length;
        for (int k = 0; k < j; k++) {
            if (k == i) {
                this.periodButtons[k].setSelected(true);
            } else {
                this.periodButtons[k].setSelected(false);
            }
        }
        if (i == 5) {
            this.minutePeriodLayout.setSelected(true);
            this.minutePeriodText.setSelected(true);
        } else {
            this.minutePeriodLayout.setSelected(false);
            this.minutePeriodText.setSelected(false);
        }
        // Any value below 5, negative ones included, resets the minute label to its default
        // string. Value 5 keeps the text set through setViewText; for example, setSelected(2)
        // resets the label while setSelected(5) leaves it.
        if (i < 5) {
            setViewText(getResources().getString(R.string.ctrl_minutes_bottom));
        }
        // The right layout is hidden when there is no holder or stock, when the stock type and
        // market do not support it, or when tab 0 or 1 is chosen. In every other case its
        // visibility is left as it was, and this method never makes it visible.
        if (this.holder == null || this.holder.getStockVo() == null || !Functions.isCostDistributionSupported(this.holder.getStockVo().getType(), this.holder.getStockVo().getMarketType())) {
            this.rightLayout.setVisibility(View.GONE);
        } else if (i == 0 || i == 1) {
            this.rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the layout's screen position into location, which getLocationOnScreen requires to
     * hold at least two ints (x then y), and returns its width. Before layout both values are
     * zero.
     */
    public int getMinuteLocation(int[] location) {
        this.minutePeriodLayout.getLocationOnScreen(location);
        return this.minutePeriodLayout.getWidth();
    }

    /**
     * Same contract as getMinuteLocation, applied to the add self-stock button.
     */
    public int getAddSelfStockLocation(int[] location) {
        this.addSelfStockText.getLocationOnScreen(location);
        return this.addSelfStockText.getWidth();
    }

    /**
     * The text set here lasts only until setSelected is next called with a value below 5.
     */
    public void setViewText(String content) {
        this.minutePeriodText.setText(content);
    }
}

/*
 * Builds the sort header strip for a stock list: it inflates its own child layout, sizes the
 * sixteen sortable column headers, and turns taps on them into sort modes stored in an
 * OptionalStockHomeFragment. A fragment must be attached through setHomeViewFragment first; until
 * then onClick and updateSortState return without doing anything. Each header tap cycles that
 * column from unsorted to descending to ascending and back. It writes the mode to the fragment and
 * calls the fragment's show(), and then updateSortState reads the mode back to repaint arrows,
 * label colours and the edit and cancel views. applyTheme swaps colours and backgrounds for the
 * BLACK and WHITE modes and then repaints the sort state over them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.OptionalStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.SelfStockEditScreen;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreMinuteActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.util.DrawableUtils;
import com.android.dazhihui.util.Functions;

/**
 * The layout is its own click listener, so one onClick serves all the views registered in
 * setupLayout. Those are the sixteen headers plus the more-minute, edit and cancel views, and
 * onClick tells them apart only by view id.
 */
public class SelfStockSortMenuLayout extends RelativeLayout implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Stored in bindViews. setupLayout, applyTheme and onClick use it for the window service,
     * tinted drawables and starting activities, so it must be set before setupLayout runs.
     */
    private Context context;
    private View divider;
    private TextView moreText, editSelfstockText;
    /**
     * updateSortState toggles these two views. While a sort is active only the cancel view shows;
     * with no sort only the edit view can show, so they are never visible at the same time.
     */
    private View editSelfstock, cancelSortView;
    private ImageView cancelSortIcon, editSelfstockIcon;
    /**
     * Only exposed through getListHeaderScrollView; this class registers no listener on it.
     */
    private MyHorizontalScrollView listHeaderScrollView;
    /**
     * Their visibility is changed only by setArrowsVisibility.
     */
    private ImageView leftArrow, rightArrow;
    /**
     * The icon swaps between a black and a white drawable in applyTheme. The layout around it is
     * the click target that opens the more-minute screen.
     */
    private ImageView moreMinuteIcon;
    private LinearLayout moreMinuteLayout;

    // 排序头和文本视图
    private View sortZxHeader, sortZfHeader, sortZdeHeader, sortCjlHeader, sortCjeHeader;
    /**
     * Each header view is one clickable column. Its width is forced to columnWidth, and its id
     * selects the branch taken in onClick.
     */
    private View sortZgHeader, sortZdHeader, sortZhenfuHeader, sortZsHeader, sortHsHeader, sortLbHeader;
    private View sortWbHeader, sortSyHeader, sortSjHeader, sortZszHeader, sortLtszHeader;

    /**
     * Labels paired one-to-one with the headers. Unselected labels use stockNameColor, and the
     * label of the column being sorted uses selectedColor.
     */
    private TextView sortZxText, sortZfText, sortZdeText, sortCjlText, sortCjeText;
    private TextView sortZgText, sortZdText, sortZhenfuText, sortZsText, sortHsText, sortLbText;
    private TextView sortWbText, sortSyText, sortSjText, sortZszText, sortLtszText;

    // 排序箭头视图
    private ImageView sortZxAscArrow, sortZfAscArrow, sortZdeAscArrow, sortCjlAscArrow, sortCjeAscArrow;
    /**
     * Each column has one ascending and one descending arrow view. resetHeaderArrows gives all of
     * them the normal bitmaps, and updateSortState then swaps at most one of them to a pressed
     * bitmap.
     */
    private ImageView sortZgAscArrow, sortZdAscArrow, sortZhenfuAscArrow, sortZsAscArrow, sortHsAscArrow, sortLbAscArrow;
    private ImageView sortWbAscArrow, sortSyAscArrow, sortSjAscArrow, sortZszAscArrow, sortLtszAscArrow;

    private ImageView sortZxDescArrow, sortZfDescArrow, sortZdeDescArrow, sortCjlDescArrow, sortCjeDescArrow;
    private ImageView sortZgDescArrow, sortZdDescArrow, sortZhenfuDescArrow, sortZsDescArrow, sortHsDescArrow, sortLbDescArrow;
    private ImageView sortWbDescArrow, sortSyDescArrow, sortSjDescArrow, sortZszDescArrow, sortLtszDescArrow;

    // 图片资源
    private Bitmap descArrowBitmap, ascArrowBitmap;
    /**
     * The pressed variants come from a separate pressed source image. They only ever mark the
     * column whose mode is currently active.
     */
    private Bitmap pressedDescArrowBitmap, pressedAscArrowBitmap;

    /**
     * Holds the current sort mode. This layout keeps no sort state of its own and calls
     * getSortMode() whenever it needs the mode. The field is null until setHomeViewFragment is
     * called.
     */
    private OptionalStockHomeFragment homeViewFragment;

    /**
     * stockNameColor starts as the black-theme stock name colour and is replaced by applyTheme.
     * selectedColor is read once in setupLayout, and applyTheme does not change it.
     */
    private int stockNameColor, selectedColor;

    // 每个排序头的宽度
    private int columnWidth;

    /**
     * Delegates with defStyleAttr 0. There is no single-argument constructor, so the view is
     * always built with an AttributeSet, as XML inflation supplies.
     */
    public SelfStockSortMenuLayout(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * Order matters here. bindViews stores context and finds every child view, and setupLayout
     * then reads context and dereferences those views; running setupLayout first would hit null
     * fields.
     */
    public SelfStockSortMenuLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        bindViews(context);
        setupLayout();
    }

    public MyHorizontalScrollView getListHeaderScrollView(){
        return listHeaderScrollView;
    }

    /**
     * Every id looked up here must exist in selfstock_sort_menu_layout, because the other methods
     * use these fields directly. Only divider is null-checked, and only in applyTheme.
     */
    private void bindViews(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the inflated children to this RelativeLayout.
        // That is why the findViewById calls on this that follow find them at once.
        inflater.inflate(R.layout.selfstock_sort_menu_layout,this);

        // 基础视图绑定
        divider = findViewById(R.id.divider);
        cancelSortView = findViewById(R.id.cancel_sort);

        moreText = (TextView)findViewById(R.id.tvMore);
        editSelfstockText = (TextView)findViewById(R.id.edit_selfstock_text);

        moreMinuteIcon = (ImageView) findViewById(R.id.more_minte);
        moreMinuteLayout = (LinearLayout) findViewById(R.id.layMoreMin);

        cancelSortIcon = (ImageView)findViewById(R.id.cancel_sort_image);
        editSelfstockIcon = (ImageView)findViewById(R.id.edit_selfstock_image);

        editSelfstock = findViewById(R.id.edit_selfstock);

        listHeaderScrollView = (MyHorizontalScrollView)findViewById(R.id.list_header_scroll);
        leftArrow = (ImageView)findViewById(R.id.left_iv);
        rightArrow = (ImageView)findViewById(R.id.right_iv);

        // 排序头视图
        sortZxHeader = findViewById(R.id.zx_sort);
        // These header ids are the values onClick compares v.getId() against. A new column needs
        // its id here, a listener in setupLayout, a width assignment in both sizing methods, and
        // branches in onClick and updateSortState.
        sortZfHeader = findViewById(R.id.zf_sort);
        sortZdeHeader = findViewById(R.id.zde_sort);
        sortCjlHeader = findViewById(R.id.cjl_sort);
        sortCjeHeader = findViewById(R.id.cje_sort);
        sortZgHeader = findViewById(R.id.zg_sort);
        sortZdHeader = findViewById(R.id.zd_sort);
        sortZhenfuHeader = findViewById(R.id.zhenfu_sort);
        sortZsHeader = findViewById(R.id.zs_sort);
        sortHsHeader = findViewById(R.id.hs_sort);
        sortLbHeader = findViewById(R.id.lb_sort);
        sortWbHeader = findViewById(R.id.wb_sort);
        sortSyHeader = findViewById(R.id.sy_sort);
        sortSjHeader = findViewById(R.id.sj_sort);
        sortZszHeader = findViewById(R.id.zsz_sort);
        sortLtszHeader = findViewById(R.id.ltsz_sort);

        // 排序头文本视图
        sortZxText = (TextView)findViewById(R.id.zx_sort_text);
        // Each label id follows the <column>_sort_text pattern of its header, so the label and
        // header for one column are found by the same prefix.
        sortZfText = (TextView)findViewById(R.id.zf_sort_text);
        sortZdeText = (TextView)findViewById(R.id.zde_sort_text);
        sortCjlText = (TextView)findViewById(R.id.cjl_sort_text);
        sortCjeText = (TextView)findViewById(R.id.cje_sort_text);
        sortZgText = (TextView)findViewById(R.id.zg_sort_text);
        sortZdText = (TextView)findViewById(R.id.zd_sort_text);
        sortZhenfuText = (TextView)findViewById(R.id.zhenfu_sort_text);
        sortZsText = (TextView)findViewById(R.id.zs_sort_text);
        sortHsText = (TextView)findViewById(R.id.hs_sort_text);
        sortLbText = (TextView)findViewById(R.id.lb_sort_text);
        sortWbText = (TextView)findViewById(R.id.wb_sort_text);
        sortSyText = (TextView)findViewById(R.id.sy_sort_text);
        sortSjText = (TextView)findViewById(R.id.sj_sort_text);
        sortZszText = (TextView)findViewById(R.id.zsz_sort_text);
        sortLtszText = (TextView)findViewById(R.id.ltsz_sort_text);

        // 箭头视图
        sortZxAscArrow = (ImageView)findViewById(R.id.zx_sort_asc);
        // Ascending arrows use the <column>_sort_asc ids and descending arrows the
        // <column>_sort_desc ids, one pair per header.
        sortZfAscArrow = (ImageView)findViewById(R.id.zf_sort_asc);
        sortZdeAscArrow = (ImageView)findViewById(R.id.zde_sort_asc);
        sortCjlAscArrow = (ImageView)findViewById(R.id.cjl_sort_asc);
        sortCjeAscArrow = (ImageView)findViewById(R.id.cje_sort_asc);
        sortZgAscArrow = (ImageView)findViewById(R.id.zg_sort_asc);
        sortZdAscArrow = (ImageView)findViewById(R.id.zd_sort_asc);
        sortZhenfuAscArrow = (ImageView)findViewById(R.id.zhenfu_sort_asc);
        sortZsAscArrow = (ImageView)findViewById(R.id.zs_sort_asc);
        sortHsAscArrow = (ImageView)findViewById(R.id.hs_sort_asc);
        sortLbAscArrow = (ImageView)findViewById(R.id.lb_sort_asc);
        sortWbAscArrow = (ImageView)findViewById(R.id.wb_sort_asc);
        sortSyAscArrow = (ImageView)findViewById(R.id.sy_sort_asc);
        sortSjAscArrow = (ImageView)findViewById(R.id.sj_sort_asc);
        sortZszAscArrow = (ImageView)findViewById(R.id.zsz_sort_asc);
        sortLtszAscArrow = (ImageView)findViewById(R.id.ltsz_sort_asc);

        sortZxDescArrow = (ImageView)findViewById(R.id.zx_sort_desc);
        sortZfDescArrow = (ImageView)findViewById(R.id.zf_sort_desc);
        sortZdeDescArrow = (ImageView)findViewById(R.id.zde_sort_desc);
        sortCjlDescArrow = (ImageView)findViewById(R.id.cjl_sort_desc);
        sortCjeDescArrow = (ImageView)findViewById(R.id.cje_sort_desc);
        sortZgDescArrow = (ImageView)findViewById(R.id.zg_sort_desc);
        sortZdDescArrow = (ImageView)findViewById(R.id.zd_sort_desc);
        sortZhenfuDescArrow = (ImageView)findViewById(R.id.zhenfu_sort_desc);
        sortZsDescArrow = (ImageView)findViewById(R.id.zs_sort_desc);
        sortHsDescArrow = (ImageView)findViewById(R.id.hs_sort_desc);
        sortLbDescArrow = (ImageView)findViewById(R.id.lb_sort_desc);
        sortWbDescArrow = (ImageView)findViewById(R.id.wb_sort_desc);
        sortSyDescArrow = (ImageView)findViewById(R.id.sy_sort_desc);
        sortSjDescArrow = (ImageView)findViewById(R.id.sj_sort_desc);
        sortZszDescArrow = (ImageView)findViewById(R.id.zsz_sort_desc);
        sortLtszDescArrow = (ImageView)findViewById(R.id.ltsz_sort_desc);
    }

    /**
     * Recomputes columnWidth and writes it into the layout params of all sixteen headers, using
     * the same rule as setupLayout so it can be re-run after construction. The params object is
     * changed in place, so the new width applies at the headers' next layout pass.
     */
    public void updateColumnWidths() {
        int screenWidth = AppConfig.getInstance().getScreenWidth();
        // A stored width of 0 is treated as unknown, and the default display width from the
        // WindowManager is used instead.
        if (screenWidth == 0) {
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay().getWidth();
        }

        // 除去左侧名称列的宽度后，其余两列平分剩余宽度
        columnWidth = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.home_view_self_list_left_view_width)) / 2;
        // 更新每个排序头的宽度
        sortZxHeader.getLayoutParams().width = columnWidth;
        // Worked example: a 1080 px screen with a 360 px left column gives (1080 - 360) / 2 = 360
        // px per header. A 1081 px screen still gives 360, because integer division drops the odd
        // pixel. At that width two headers exactly fill the 720 px beside the name column, and all
        // sixteen span 5760 px.
        sortZfHeader.getLayoutParams().width = columnWidth;
        sortZdeHeader.getLayoutParams().width = columnWidth;
        sortCjlHeader.getLayoutParams().width = columnWidth;
        sortCjeHeader.getLayoutParams().width = columnWidth;
        sortZgHeader.getLayoutParams().width = columnWidth;
        sortZdHeader.getLayoutParams().width = columnWidth;
        sortZhenfuHeader.getLayoutParams().width = columnWidth;
        sortZsHeader.getLayoutParams().width = columnWidth;
        sortHsHeader.getLayoutParams().width = columnWidth;
        sortLbHeader.getLayoutParams().width = columnWidth;
        sortWbHeader.getLayoutParams().width = columnWidth;
        sortSyHeader.getLayoutParams().width = columnWidth;
        sortSjHeader.getLayoutParams().width = columnWidth;
        sortZszHeader.getLayoutParams().width = columnWidth;
        sortLtszHeader.getLayoutParams().width = columnWidth;
    }

    /**
     * Runs once from the constructor, after bindViews. It computes columnWidth, builds the four
     * arrow bitmaps, registers the click listeners, paints the unpressed arrows, reads the two
     * colours, tints the cancel icon, and finally applies the header widths.
     */
    private void setupLayout(){
        // 设置每个排序头的宽度
        int screenWidth = AppConfig.getInstance().getScreenWidth();
        // This is the same width rule as in updateColumnWidths. The two copies must change
        // together, or the headers will get one width at construction and another when
        // updateColumnWidths is later called.
        if (screenWidth == 0) {
            screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }

        // 除去左侧名称列的宽度后，其余两列平分剩余宽度
        columnWidth = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.home_view_self_list_left_view_width)) / 2;

        // 加载图片资源
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right);
        // Both normal arrows come from one decoded image. Rotating it by +90 degrees gives the
        // bitmap used for descending, and by -90 degrees the one used for ascending. createBitmap
        // with filter set to true smooths the rotated pixels, and a quarter turn swaps the
        // result's width and height.
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        descArrowBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Matrix matrix1 = new Matrix();
        matrix1.postRotate(-90);
        ascArrowBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);

        // The pressed image is rotated the same two ways. A pressed arrow therefore keeps the
        // orientation of the normal arrow it replaces when updateSortState swaps the bitmaps.
        Bitmap pressbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right_press);
        Matrix matrix2 = new Matrix();
        matrix2.postRotate(90);
        pressedDescArrowBitmap = Bitmap.createBitmap(pressbitmap, 0, 0, pressbitmap.getWidth(), pressbitmap.getHeight(), matrix2, true);
        Matrix matrix3 = new Matrix();
        matrix3.postRotate(-90);
        pressedAscArrowBitmap = Bitmap.createBitmap(pressbitmap, 0, 0, pressbitmap.getWidth(), pressbitmap.getHeight(), matrix3, true);

        // 设置点击事件
        moreMinuteLayout.setOnClickListener(this);
        // The three non-sort targets share onClick with the headers. onClick dispatches on their
        // ids: layMoreMin, edit_selfstock and cancel_sort.
        editSelfstock.setOnClickListener(this);
        cancelSortView.setOnClickListener(this);

        // This must come after the four bitmaps are built; called earlier, every arrow view would
        // receive a null bitmap. It leaves every arrow unpressed.
        resetHeaderArrows();

        // 设置排序头点击事件
        sortZxHeader.setOnClickListener(this);
        sortZfHeader.setOnClickListener(this);
        sortZdeHeader.setOnClickListener(this);
        sortCjlHeader.setOnClickListener(this);
        sortCjeHeader.setOnClickListener(this);
        sortZgHeader.setOnClickListener(this);
        sortZdHeader.setOnClickListener(this);
        sortZhenfuHeader.setOnClickListener(this);
        sortZsHeader.setOnClickListener(this);
        sortHsHeader.setOnClickListener(this);
        sortLbHeader.setOnClickListener(this);
        sortWbHeader.setOnClickListener(this);
        sortSyHeader.setOnClickListener(this);
        sortSjHeader.setOnClickListener(this);
        sortZszHeader.setOnClickListener(this);
        sortLtszHeader.setOnClickListener(this);

        // 设置颜色
        stockNameColor = getResources().getColor(R.color.theme_black_stock_name);
        // selectedColor is read from a white-theme colour resource but is used in both themes, for
        // the active column label and for tinting the cancel icon.
        selectedColor = getResources().getColor(R.color.theme_white_self_stock_line);
        cancelSortIcon.setImageDrawable(DrawableUtils.getTintedDrawable(
                context, R.drawable.selfstock_cancel_sort, selectedColor
        ));

        // 设置每个排序头的宽度
        sortZxHeader.getLayoutParams().width = columnWidth;
        // The widths go straight into the inflated layout params before the view is laid out for
        // the first time, so the first measure already uses them.
        sortZfHeader.getLayoutParams().width = columnWidth;
        sortZdeHeader.getLayoutParams().width = columnWidth;
        sortCjlHeader.getLayoutParams().width = columnWidth;
        sortCjeHeader.getLayoutParams().width = columnWidth;
        sortZgHeader.getLayoutParams().width = columnWidth;
        sortZdHeader.getLayoutParams().width = columnWidth;
        sortZhenfuHeader.getLayoutParams().width = columnWidth;
        sortZsHeader.getLayoutParams().width = columnWidth;
        sortHsHeader.getLayoutParams().width = columnWidth;
        sortLbHeader.getLayoutParams().width = columnWidth;
        sortWbHeader.getLayoutParams().width = columnWidth;
        sortSyHeader.getLayoutParams().width = columnWidth;
        sortSjHeader.getLayoutParams().width = columnWidth;
        sortZszHeader.getLayoutParams().width = columnWidth;
        sortLtszHeader.getLayoutParams().width = columnWidth;
    }

    /**
     * Returns all 32 arrow views to the unpressed bitmaps. updateSortState calls this before
     * highlighting, so a column sorted earlier does not stay highlighted.
     */
    private void resetHeaderArrows() {
        // 重置所有升序箭头
        sortZxAscArrow.setImageBitmap(ascArrowBitmap);
        sortZfAscArrow.setImageBitmap(ascArrowBitmap);
        sortZdeAscArrow.setImageBitmap(ascArrowBitmap);
        sortCjlAscArrow.setImageBitmap(ascArrowBitmap);
        sortCjeAscArrow.setImageBitmap(ascArrowBitmap);
        sortZgAscArrow.setImageBitmap(ascArrowBitmap);
        sortZdAscArrow.setImageBitmap(ascArrowBitmap);
        sortZhenfuAscArrow.setImageBitmap(ascArrowBitmap);
        sortZsAscArrow.setImageBitmap(ascArrowBitmap);
        sortHsAscArrow.setImageBitmap(ascArrowBitmap);
        sortLbAscArrow.setImageBitmap(ascArrowBitmap);
        sortWbAscArrow.setImageBitmap(ascArrowBitmap);
        sortSyAscArrow.setImageBitmap(ascArrowBitmap);
        sortSjAscArrow.setImageBitmap(ascArrowBitmap);
        sortZszAscArrow.setImageBitmap(ascArrowBitmap);
        sortLtszAscArrow.setImageBitmap(ascArrowBitmap);

        // 重置所有降序箭头
        sortZxDescArrow.setImageBitmap(descArrowBitmap);
        sortZfDescArrow.setImageBitmap(descArrowBitmap);
        sortZdeDescArrow.setImageBitmap(descArrowBitmap);
        sortCjlDescArrow.setImageBitmap(descArrowBitmap);
        sortCjeDescArrow.setImageBitmap(descArrowBitmap);
        sortZgDescArrow.setImageBitmap(descArrowBitmap);
        sortZdDescArrow.setImageBitmap(descArrowBitmap);
        sortZhenfuDescArrow.setImageBitmap(descArrowBitmap);
        sortZsDescArrow.setImageBitmap(descArrowBitmap);
        sortHsDescArrow.setImageBitmap(descArrowBitmap);
        sortLbDescArrow.setImageBitmap(descArrowBitmap);
        sortWbDescArrow.setImageBitmap(descArrowBitmap);
        sortSyDescArrow.setImageBitmap(descArrowBitmap);
        sortSjDescArrow.setImageBitmap(descArrowBitmap);
        sortZszDescArrow.setImageBitmap(descArrowBitmap);
        sortLtszDescArrow.setImageBitmap(descArrowBitmap);
    }

    // 重置所有列头文本颜色
    private void setHeaderTextColor(int color) {
        // Applies one colour to all sixteen labels. applyTheme passes the new stockNameColor, and
        // updateSortState passes stockNameColor just before it recolours the active label.
        sortZxText.setTextColor(color);
        sortZfText.setTextColor(color);
        sortZdeText.setTextColor(color);
        sortCjlText.setTextColor(color);
        sortCjeText.setTextColor(color);
        sortZgText.setTextColor(color);
        sortZdText.setTextColor(color);
        sortZhenfuText.setTextColor(color);
        sortZsText.setTextColor(color);
        sortHsText.setTextColor(color);
        sortLbText.setTextColor(color);
        sortWbText.setTextColor(color);
        sortSyText.setTextColor(color);
        sortSjText.setTextColor(color);
        sortZszText.setTextColor(color);
        sortLtszText.setTextColor(color);
    }

    // 重置所有列头背景
    private void setHeaderButtonBg(int drawableRes) {
        // Gives all sixteen headers the same background. Only applyTheme calls this, with the grid
        // selected background of the chosen theme.
        sortZxHeader.setBackgroundResource(drawableRes);
        sortZfHeader.setBackgroundResource(drawableRes);
        sortZdeHeader.setBackgroundResource(drawableRes);
        sortCjlHeader.setBackgroundResource(drawableRes);
        sortCjeHeader.setBackgroundResource(drawableRes);
        sortZgHeader.setBackgroundResource(drawableRes);
        sortZdHeader.setBackgroundResource(drawableRes);
        sortZhenfuHeader.setBackgroundResource(drawableRes);
        sortZsHeader.setBackgroundResource(drawableRes);
        sortHsHeader.setBackgroundResource(drawableRes);
        sortLbHeader.setBackgroundResource(drawableRes);
        sortWbHeader.setBackgroundResource(drawableRes);
        sortSyHeader.setBackgroundResource(drawableRes);
        sortSjHeader.setBackgroundResource(drawableRes);
        sortZszHeader.setBackgroundResource(drawableRes);
        sortLtszHeader.setBackgroundResource(drawableRes);
    }

    /**
     * State 0 shows both arrows, 1 hides the left arrow, and 2 hides the right arrow; any other
     * value leaves both as they were. INVISIBLE rather than GONE keeps the hidden arrow's space,
     * so the neighbouring views do not move when an arrow disappears.
     */
    public void setArrowsVisibility(int state){
        if(state == 0){
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }else if(state == 1){
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }else if(state == 2){
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate(){
        // This only forwards to super. The children are found in bindViews during construction,
        // not here.
        super.onFinishInflate();
    }

    /**
     * A null mode changes nothing, and so does any mode without a case below. Each theme branch
     * updates stockNameColor first, because setHeaderTextColor and updateSortState both read it
     * later in the branch.
     */
    public void applyTheme(ThemeMode mode){
        if(mode != null){
            switch(mode){
                case BLACK:
                    // The whole branch depends on divider having been found; when divider is null,
                    // nothing is restyled for this theme.
                    if(divider != null){
                        divider.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
                        stockNameColor = getResources().getColor(R.color.theme_black_stock_name);
                        moreText.setTextColor(stockNameColor);
                        editSelfstockText.setTextColor(stockNameColor);
                        // The black theme tints the edit icon with stockNameColor, while the white
                        // branch uses the untinted drawable.
                        editSelfstockIcon.setImageDrawable(DrawableUtils.getTintedDrawable(
                                context, R.drawable.selfstock_menu_edit_image, stockNameColor
                        ));
                        editSelfstock.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
                        cancelSortView.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);

                        moreMinuteIcon.setImageResource(R.drawable.more_minte_black);

                        // 更新排序文本和背景颜色
                        setHeaderTextColor(stockNameColor);
                        // setHeaderTextColor has just painted every label in the normal colour, so
                        // updateSortState must run afterwards to re-highlight the active label and
                        // arrow. Without it, an active sort would look cleared after a theme
                        // switch.
                        setHeaderButtonBg(R.drawable.theme_black_gridview_selected_bg);

                        // 更新排序状态显示
                        updateSortState();
                    }
                    break;
                case WHITE:
                    if(divider != null){
                        // In the white theme the divider gets a plain colour, not a drawable
                        // resource.
                        divider.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_head_divider));
                        stockNameColor = getResources().getColor(R.color.theme_white_stock_name);
                        moreText.setTextColor(stockNameColor);
                        editSelfstockText.setTextColor(stockNameColor);
                        editSelfstockIcon.setImageDrawable(DrawableUtils.getDrawable(
                                context, R.drawable.selfstock_menu_edit_image
                        ));
                        editSelfstock.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
                        cancelSortView.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);

                        moreMinuteIcon.setImageResource(R.drawable.more_minte_white);

                        // 更新排序文本和背景颜色
                        setHeaderTextColor(stockNameColor);
                        // This follows the same order as the black branch: labels and backgrounds
                        // first, then the sort state painted over them.
                        setHeaderButtonBg(R.drawable.theme_white_gridview_selected_bg);

                        // 更新排序状态显示
                        updateSortState();
                    }
                    break;
            }
        }
    }

    /**
     * Must be called before the header responds at all. onClick, resetSortMode and updateSortState
     * each return early while this field is null.
     */
    public void setHomeViewFragment(OptionalStockHomeFragment homeViewFragment){
        this.homeViewFragment = homeViewFragment;
    }

    /**
     * Has the same effect as tapping the cancel view, but can be called from code. It does nothing
     * when no fragment is attached.
     */
    public void resetSortMode(){
        if(homeViewFragment != null){
            homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            homeViewFragment.show();
            updateSortState();
        }
    }

    @Override
    public void onClick(View v){
        // This early return also blocks the edit and more-minute taps, so no screen opens until a
        // fragment is set.
        if(v == null || homeViewFragment == null) return;

        // The mode is read once, before any branch runs. Each header branch then cycles its own
        // column: NONE or another column's mode becomes that column's DESC, DESC becomes ASC, and
        // ASC becomes NONE. Example: with ZX_DESC active, tapping zf_sort gives ZF_DESC, a second
        // tap gives ZF_ASC, and a third gives NONE.
        HomeViewAdapter.SortMode sortMode = homeViewFragment.getSortMode();
        int id = v.getId();

        // Cancel forces NONE whatever column is currently sorted.
        if(id == R.id.cancel_sort){
            // 取消排序
            homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.edit_selfstock){
            // 编辑自选
            Functions.statisticsCount("", 1177);
            // Records two statistics counts and then starts SelfStockEditScreen with the context
            // captured at construction. The sort mode is not touched.
            Functions.statisticsCount("", 3004);
            Intent intent = new Intent(context, SelfStockEditScreen.class);
            context.startActivity(intent);
        }else if(id == R.id.zx_sort){
            // 最新排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZX_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZX_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZX_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZX_DESC);
            }
            // setSortMode runs before show() and updateSortState, so both see the new mode.
            // updateSortState reads the mode back from the fragment rather than using the value
            // set here.
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.zf_sort){
            // 涨幅排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZF_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZF_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZF_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZF_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.zde_sort){
            // 涨跌额排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZDE_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZDE_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZDE_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZDE_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.cjl_sort){
            // 成交量排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_CJL_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJL_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_CJL_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJL_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.cje_sort){
            // 成交额排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_CJE_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJE_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_CJE_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_CJE_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.zg_sort){
            // 最高排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZG_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZG_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZG_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZG_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.layMoreMin){
            // Records one statistics count and then opens SelfStockMoreMinuteActivity. Like the
            // edit branch, it leaves the sort mode as it is.
            Functions.statisticsCount("",20381);
            Intent intent = new Intent(context, SelfStockMoreMinuteActivity.class);
            context.startActivity(intent);
        }else if(id == R.id.zd_sort){
            // 最低排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZD_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZD_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZD_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZD_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.zhenfu_sort){
            // 振幅排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZHENFU_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.zs_sort){
            // 昨收排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZS_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZS_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZS_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZS_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.hs_sort){
            // 换手排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_HS_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_HS_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_HS_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_HS_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.lb_sort){
            // 量比排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_LB_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LB_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_LB_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LB_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.wb_sort){
            // 委比排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_WB_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_WB_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_WB_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_WB_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.sy_sort){
            // 市盈排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_SY_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SY_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_SY_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SY_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.sj_sort){
            // 市净排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_SJ_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SJ_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_SJ_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_SJ_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.zsz_sort){
            // 总市值排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZSZ_DESC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZSZ_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_ZSZ_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_ZSZ_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }else if(id == R.id.ltsz_sort){
            // 流值排序
            if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_LTSZ_DESC){
                // This is the last header branch. A click whose id matches none of the branches
                // does nothing.
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LTSZ_ASC);
            }else if(sortMode == HomeViewAdapter.SortMode.SORT_MODE_LTSZ_ASC){
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_NONE);
            }else{
                homeViewFragment.setSortMode(HomeViewAdapter.SortMode.SORT_MODE_LTSZ_DESC);
            }
            homeViewFragment.show();
            updateSortState();
        }
    }

    /**
     * Repaints the whole header from the fragment's current mode. Every case resets arrows and
     * labels first; a sorting mode then swaps its column's matching arrow to the pressed bitmap
     * and colours that label with selectedColor. A mode without a case here leaves the header
     * unchanged.
     */
    public void updateSortState(){
        if(homeViewFragment == null) return;

        HomeViewAdapter.SortMode sortMode = homeViewFragment.getSortMode();

        switch(sortMode){
            case SORT_MODE_NONE:
                // With no sort, the edit view shows only when SelfGroupManager is not empty. The
                // cancel view is hidden because there is no sort to cancel.
                if(SelfGroupManager.getInstance().isEmpty()){
                    editSelfstock.setVisibility(View.GONE);
                }else{
                    editSelfstock.setVisibility(View.VISIBLE);
                }
                cancelSortView.setVisibility(View.GONE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                break;
            case SORT_MODE_ZX_ASC:
                // Every sorting case hides the edit view and shows the cancel view, the reverse of
                // the NONE case.
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                // The reset must come before the highlight; reversing the order would wipe the
                // highlight just applied.
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                // ASC cases set the pressed ascending bitmap and DESC cases the pressed descending
                // bitmap, always on the arrow pair of the column named in the mode.
                sortZxAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZxText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZX_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZxDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZxText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZF_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZfAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZfText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZF_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZfDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZfText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            // The prefix of each enum constant matches the prefix of the view fields it drives.
            // ZDE modes, for instance, change only sortZdeAscArrow, sortZdeDescArrow and
            // sortZdeText.
            case SORT_MODE_ZDE_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZdeAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZdeText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZDE_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZdeDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZdeText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_CJL_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortCjlAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortCjlText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_CJL_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortCjlDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortCjlText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_CJE_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortCjeAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortCjeText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_CJE_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortCjeDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortCjeText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZG_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZgAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZgText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZG_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZgDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZgText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZD_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZdAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZdText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZD_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZdDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZdText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            // ZHENFU cases follow the same pattern on the zhenfu views. Only the affected column's
            // arrow and label differ between cases.
            case SORT_MODE_ZHENFU_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZhenfuAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZhenfuText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZHENFU_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZhenfuDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZhenfuText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZS_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZsAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZsText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZS_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZsDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZsText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_HS_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortHsAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortHsText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_HS_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortHsDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortHsText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_LB_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortLbAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortLbText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_LB_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortLbDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortLbText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_WB_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortWbAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortWbText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_WB_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortWbDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortWbText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_SY_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortSyAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortSyText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_SY_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortSyDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortSyText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_SJ_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortSjAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortSjText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_SJ_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortSjDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortSjText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZSZ_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZszAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortZszText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_ZSZ_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortZszDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortZszText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            case SORT_MODE_LTSZ_ASC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortLtszAscArrow.setImageBitmap(pressedAscArrowBitmap);
                sortLtszText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
            // A new column needs both an ASC case and a DESC case shaped like this pair. Without
            // them its mode would leave the header exactly as it was.
            case SORT_MODE_LTSZ_DESC:
                editSelfstock.setVisibility(View.GONE);
                cancelSortView.setVisibility(View.VISIBLE);
                resetHeaderArrows(); // 重置所有箭头
                setHeaderTextColor(stockNameColor); // 重置文本颜色
                sortLtszDescArrow.setImageBitmap(pressedDescArrowBitmap);
                sortLtszText.setTextColor(selectedColor); // 当前排序列文本颜色
                break;
        }
    }

    /**
     * Returns the edit view whose visibility updateSortState controls. Any visibility a caller
     * sets on it is overwritten by the next updateSortState call.
     */
    public View getEditSelfstock(){
        return editSelfstock;
    }
}

/*
 * Shows short-thread records two at a time in a vertical marquee, with a text shown instead when
 * there is nothing to show. setmShortThreadVos stores the list and calls refresh, which rebuilds
 * the pairs list, hands it to the marquee with a binder and click handler, and restarts the
 * marquee. Between hour 9 and hour 15 every consecutive pair is built; at other hours only the
 * first two records are used. Any item click opens ShortThreadListActivity.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShortThreadHomeView extends RelativeLayout {

    private Context context;
    private TextView emptyText;

    /**
     * Input records, replaced by setmShortThreadVos; refresh accepts null here and then builds no
     * pairs.
     */
    List<ShortThreadVo> shortThreadVos = new ArrayList<>();
    /**
     * Rebuilt by each refresh; every inner list holds exactly two records, which bindView relies
     * on when it reads get(0) and get(1).
     */
    List<List<ShortThreadVo>> pairs = new ArrayList<>();

    private LinearLayout homeLayout;
    private VerticalMarqueeLayout<List<ShortThreadVo>> marqueeLayout;
    private View divider;
    private ImageView rightArrow;

    public ShortThreadHomeView(Context context) {
        super(context);
        initView(context);
    }

    public ShortThreadHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShortThreadHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        RelativeLayout.LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the layout's root layout_ attributes are ignored and lp
        // below sets its size instead.
        View view = LayoutInflater.from(this.context).inflate(R.layout.short_thread_home_view, null);

        addView(view, lp);

        // findViewById searches children, so this must follow addView.
        findViews();
        initListeners();

    }

    private void findViews() {
        homeLayout = (LinearLayout) findViewById(R.id.short_thread_home_ll);
        marqueeLayout = (VerticalMarqueeLayout) findViewById(R.id.vmLayout);
        divider = findViewById(R.id.div);
        rightArrow = (ImageView) findViewById(R.id.right_iv);
        emptyText = (TextView) findViewById(R.id.empty_tv);
    }

    private void initListeners() {
    }

    public void refresh() {
        pairs.clear();
        if (shortThreadVos != null) {
            // With 5 records inside hours: i=0 gives (0,1), i becomes 2 and gives (2,3), then
            // 4+1<5 fails and record 4 is left out.
            if (Functions.getCurrentHour() >= 9 && Functions.getCurrentHour() < 15) {//时间控制
                for (int i = 0; i + 1 < shortThreadVos.size(); i ++) {
                    List<ShortThreadVo> pair = new ArrayList<>();
                    pair.add(shortThreadVos.get(i));
                    pair.add(shortThreadVos.get(i+1));
                    pairs.add(pair);
                    // Together with the loop's own i++ this steps by two, so pairs never share a
                    // record.
                    i ++;
                }
            } else {
                // Outside hours, fewer than two records gives no pair and the empty text is shown.
                if (shortThreadVos.size() >= 2) {
                    List<ShortThreadVo> pair = new ArrayList<>();
                    pair.add(shortThreadVos.get(0));
                    pair.add(shortThreadVos.get(1));
                    pairs.add(pair);
                }
            }
        }

        // The marquee is stopped while its items and binder are replaced, then started again with
        // the new pairs.
        marqueeLayout.stopMarquee();
        setupMarquee();
        marqueeLayout.startMarquee();

        if(pairs.size() <= 0){
            emptyText.setVisibility(VISIBLE);
        }else {
            emptyText.setVisibility(GONE);
        }
    }

    /**
     * Refreshes at once; fine after construction because initView has already found marqueeLayout
     * and emptyText.
     */
    public void setmShortThreadVos(List<ShortThreadVo> shortThreadVos){
        this.shortThreadVos = shortThreadVos;
        refresh();
    }

    private void setupMarquee() {

        marqueeLayout.setItems(pairs , R.layout.short_thread_home_mv_item)
                .setViewBinder(Objects.requireNonNull(marqueeLayout).new ViewBinder() {

                    @Override
                    public void bindView(View view, List<ShortThreadVo> data) {
                        TextView time1 = (TextView) view.findViewById(R.id.short_thread_item_time_first);
                        TextView name1 = (TextView) view.findViewById(R.id.short_thread_item_name_first);
                        TextView type1 = (TextView) view.findViewById(R.id.short_thread_item_type_first);
                        TextView amount1 = (TextView) view.findViewById(R.id.short_thread_item_amount_first);

                        TextView time2 = (TextView) view.findViewById(R.id.short_thread_item_time_second);
                        TextView name2 = (TextView) view.findViewById(R.id.short_thread_item_name_second);
                        TextView type2 = (TextView) view.findViewById(R.id.short_thread_item_type_second);
                        TextView amount2 = (TextView) view.findViewById(R.id.short_thread_item_amount_second);

                                time1.setText(data.get(0).time);
                                name1.setText(data.get(0).name);
                                type1.setText(AppSession.getInstance().getTypeName(data.get(0).type));
                                amount1.setText(AppSession.getInstance().formatVolume(data.get(0).vol,data.get(0).type));

                        // Each row is colored by its own record type and the current theme, so the
                        // two rows can differ.
                        int color = AppSession.getInstance().getTypeColor(data.get(0).type, AppConfig.getInstance().getThemeMode());
                        time1.setTextColor(color);
                        name1.setTextColor(color);
                        type1.setTextColor(color);
                        amount1.setTextColor(color);

                            time2.setText(data.get(1).time);
                            name2.setText(data.get(1).name);
                            type2.setText(AppSession.getInstance().getTypeName(data.get(1).type));
                            amount2.setText(AppSession.getInstance().formatVolume(data.get(1).vol,data.get(1).type));

                        color = AppSession.getInstance().getTypeColor(data.get(1).type, AppConfig.getInstance().getThemeMode());
                        time2.setTextColor(color);
                        name2.setTextColor(color);
                        type2.setTextColor(color);
                        amount2.setTextColor(color);

                        // All eight cells get a fifth of the screen width, integer division: 1080
                        // px gives 216 px each. Cells without layout params keep their width.
                        ViewGroup.LayoutParams layoutParams = time1.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }
                        layoutParams = name1.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }
                        layoutParams = type1.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }
                        layoutParams = amount1.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }

                        layoutParams = time2.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }
                        layoutParams = name2.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }
                        layoutParams = type2.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }
                        layoutParams = amount2.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = AppConfig.getInstance().getScreenWidth() / 5;
                        }

                    }
                }).setOnItemClickListener(new VerticalMarqueeLayout.OnItemClickListener() {

            @Override
            public void onItemClick(int i) {
                Functions.statisticsCount("", 20375);
                Intent intent = new Intent();
                intent.setClass(context, ShortThreadListActivity.class);
                context.startActivity(intent);
            }
        }).build();


    }

    /**
     * Forwarded only when the marquee exists; otherwise the call has no effect.
     */
    public void setFirstShow(boolean isFirstShow){
        if(marqueeLayout != null){
            marqueeLayout.setFirstShow(isFirstShow);
        }
    }
}

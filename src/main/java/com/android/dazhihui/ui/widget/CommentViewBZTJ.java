/*
 * Builds a vertical list of comment "floors", one inflated row per JsonPLItem, so that child view
 * i always shows items.get(i). setMainData appends a batch and renders only the new entries
 * through renderFrom. addItemFirst puts one comment at the top. Both paths go through buildFloor,
 * which fills the row, sets up avatar and name clicks that open the author link in
 * BrowserActivity, and shows badges from item.attr. The constructors read the date and the
 * avatar-on-Wi-Fi setting once, and every later row uses those values.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.JsonPLItem;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The items list and the child views must stay in the same order, because buildFloor inserts each
 * row at its list index.
 */
public class CommentViewBZTJ extends LinearLayout {
    private LayoutInflater inflater;
    private List<JsonPLItem> items = new ArrayList<JsonPLItem>();
    private JsonPLItem mainItem;
    /**
     * Set once at construction, so a view kept past midnight still treats the construction day as
     * today.
     */
    private String today;
    private Context context;
    private DatabaseManager settings = DatabaseManager.getInstance();
    /**
     * Read once from DatabaseManager; the value 1 limits avatar loading to Wi-Fi, and any other
     * value loads avatars on every network.
     */
    private int avatarByWifi = 0;
    private DisplayImageOptions avatarOptions;

    /**
     * All three constructors run the same setup, so a change to one must be copied to the other
     * two.
     */
    public CommentViewBZTJ(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        avatarByWifi = settings.getIntOrDefault("show_user_avatar_by_wifi", 0);
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_homehead)
                .showImageOnFail(R.drawable.icon_homehead)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    public CommentViewBZTJ(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        avatarByWifi = settings.getIntOrDefault("show_user_avatar_by_wifi", 0);
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_homehead)
                .showImageOnFail(R.drawable.icon_homehead)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    public CommentViewBZTJ(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        avatarByWifi = settings.getIntOrDefault("show_user_avatar_by_wifi", 0);
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_homehead)
                .showImageOnFail(R.drawable.icon_homehead)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }


    /**
     * Adds the new items after the existing ones and renders only those. For example, with 3 items
     * already shown and 2 passed in, fromIndex is 3 and floors 3 and 4 are built.
     */
    public void setMainData(ArrayList<JsonPLItem> itemsIn) {
        //原始数据集长度
        int fromIndex = items.size();
        items.addAll(itemsIn);
        renderFrom(fromIndex);
    }

    /**
     * 添加评论
     */
    public void addItemFirst(JsonPLItem item){
        // Puts the item at list index 0 before building its row at child index 0, so list and
        // children stay aligned. render is false so the row below can have its hot tag hidden.
        items.add(0,item);
        buildFloor(item,0,false);
    }


    /**
     * Builds one row per item from fromIndex to the end. Each row goes at its own index, so rows
     * already on screen are not rebuilt.
     */
    public void renderFrom(int fromIndex) {
        if (items != null && items.size() > 0) {
            for (int i = fromIndex; i < items.size(); i++) {
                buildFloor(items.get(i), i, true);
            }
        }
    }

    /**
     * Inflates and fills one row, then inserts it at the given index. When render is false, the
     * row that follows it also loses its hot-comment tag.
     */
    private void buildFloor(final JsonPLItem item, final int index, boolean render) {
        if (item == null || items == null) {
            return;
        }
        // Inflated with no parent so the row can be inserted at a chosen position afterwards.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.comment_floor_bztj, null, false);
        TextView remen = (TextView) rootView.findViewById(R.id.hotComment_tag);
        remen.setVisibility(GONE);
        final ImageView avastar = (ImageView) rootView.findViewById(R.id.floor_user_icon);
        final TextView uname = (TextView) rootView.findViewById(R.id.floor_name);
        TextView ucap = (TextView) rootView.findViewById(R.id.floor_cap);
        TextView fcontent = (TextView) rootView.findViewById(R.id.floor_content);
        TextView fdate = (TextView) rootView.findViewById(R.id.floor_date_bztj);
        View user_icon_v = (View) rootView.findViewById(R.id.floor_user_icon_v);
        TextView lvl_v = (TextView) rootView.findViewById(R.id.floor_lvl);
        View hg_v = (View) rootView.findViewById(R.id.floor_hg);
        View bz_v = (View) rootView.findViewById(R.id.floor_bz);
        // The name field shows the item's getIp value.
        uname.setText(item.getIp());
        // The name and the avatar share the same handler. An empty author link does nothing, and
        // any other link opens in BrowserActivity under the "nexturl" key.
        uname.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String authorlink = item.getAuthorlink();
                if (TextUtils.isEmpty(authorlink)) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", authorlink);
                intent.setClass(context, BrowserActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Sets up the shared ImageLoader the first time a row needs it. LIFO order loads the most
        // recently requested avatars first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        // 网络类型 1 表示 Wi-Fi
        if (avatarByWifi != 1 || NetworkManager.getInstance().getNetworkType() == NetworkManager.NetworkState.NETWORK_WIFI) {
            // With the Wi-Fi-only setting on another network, no image is requested and the avatar
            // keeps whatever the layout gives it.
            ImageLoader.getInstance().displayImage(item.getAvatar(), avastar, avatarOptions);
        }

        avastar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String authorlink = item.getAuthorlink();
                if (TextUtils.isEmpty(authorlink)) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", authorlink);
                intent.setClass(context, BrowserActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // The cap label is shown only for a non-empty cap and is hidden otherwise.
        if (null != item.getCap() && !item.getCap().isEmpty()) {
            ucap.setText(item.getCap());
            ucap.setBackgroundResource(R.drawable.guh_cap_blue); // 先设置背景色
            ucap.setVisibility(VISIBLE);
        } else {
            ucap.setVisibility(GONE);
        }
        fcontent.setText(item.getContent());

        String date = item.getOtime();
        // For an otime such as "yyyy-MM-dd HH:mm:ss", characters 11 to 15 hold HH:mm and 5 to 15
        // hold MM-dd HH:mm. Today's comments show "今日 HH:mm", older ones show month, day and time,
        // and an empty string leaves the field unchanged.
        if (date.startsWith(today)) {
            fdate.setText("今日 " + date.subSequence(11, 16));
        } else if (!"".equals(date)) {
            fdate.setText(date.subSequence(5, 16));
        }

        // With no attr, all four badges are hidden.
        if (item.attr == null) {
            user_icon_v.setVisibility(GONE);
            lvl_v.setVisibility(GONE);
            hg_v.setVisibility(GONE);
            bz_v.setVisibility(GONE);
        } else {
            // Only V equal to "1" shows the verified mark and turns the name red.
            if (TextUtils.isEmpty(item.attr.V) || !item.attr.V.equals("1")) {
                user_icon_v.setVisibility(GONE);
            } else {
                user_icon_v.setVisibility(VISIBLE);
                uname.setTextColor(context.getResources().getColor(R.color.red));
            }
            // An empty level or "0" hides the level, and any other value shows as "L" plus that
            // value.
            if (TextUtils.isEmpty(item.attr.lvl) || item.attr.lvl.equals("0")) {
                lvl_v.setVisibility(GONE);
            } else {
                lvl_v.setVisibility(VISIBLE);
                lvl_v.setText("L" + item.attr.lvl);
            }
            // A BZ of "1" shows one badge and "2" shows the other, so at most one is visible at a
            // time.
            if (!TextUtils.isEmpty(item.attr.BZ) && item.attr.BZ.equals("1")) {
                bz_v.setVisibility(VISIBLE);
                hg_v.setVisibility(GONE);
            } else if (!TextUtils.isEmpty(item.attr.BZ) && item.attr.BZ.equals("2")) {
                bz_v.setVisibility(GONE);
                hg_v.setVisibility(VISIBLE);
            } else {
                hg_v.setVisibility(GONE);
                bz_v.setVisibility(GONE);
            }
        }

        this.addView(rootView, index);
        if (!render) {
            // count already includes the new row, so pos = index + 1 can equal count, and
            // getChildAt then finds no view; the null check returns early in that case.
            int count = this.getChildCount();
            int pos = index;
            if (++pos <= count) {
                View view = this.getChildAt(pos);
                if(view==null){
                    return;
                }
                TextView title = (TextView) view.findViewById(R.id.hotComment_tag);
                if (null != title) {
                    //隐藏下一楼层的热门评论标签
                    title.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * buildFloor uses the two-argument addView, so its rows do not pass through this override.
     */
    @Override
    public void addView(View child) {
        super.addView(child);

    }

    /**
     * Keeps the first non-null item it receives. Later calls and null arguments leave it
     * unchanged.
     */
    public void setMainItem(JsonPLItem mainItem) {
        if (mainItem == null) return;
        if (this.mainItem == null) {
            this.mainItem = mainItem;
        }
    }
}

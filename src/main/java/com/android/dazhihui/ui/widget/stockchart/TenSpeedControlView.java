/*
 * A toggle panel for a per-user ten-speed setting: it inflates its layout, reads a boolean from
 * SettingsStore keyed by the current user name, and shows the matching switch image and open or
 * close description. Tapping the switch flips the stored value, updates the visuals and, when a
 * holder chain is set, tells the screen at its end to open or close ten-speed. refresh re-reads
 * the stored value, and applyTheme recolors the panel for the white theme or any other mode.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.screen.ThemeMode;

public class TenSpeedControlView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Stays null until setHolder is called; until then clicks still flip and save the setting but
     * notify no screen.
     */
    private MinChartContainer holder;
    private View headView;
    private TextView titleView;
    private TextView openDesView, closeDesView;
    private ImageView switchImage;

    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
    }

    public TenSpeedControlView(Context context) {
        this(context, null);
    }

    public TenSpeedControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TenSpeedControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflating with a null root discards the layout root's own params, so the params built
        // above make the panel fill the parent's width.
        addView(LayoutInflater.from(this.context).inflate(R.layout.ten_speed_control_view, null), params);
        // Views must be looked up before updateState and applyTheme, which both use them.
        findViews();
        updateState();
        applyTheme(AppConfig.getInstance().getThemeMode());
    }

    private void findViews() {
        headView = findViewById(R.id.head);
        titleView = (TextView) findViewById(R.id.title_tv);
        closeDesView = (TextView) findViewById(R.id.close_des);
        openDesView = (TextView) findViewById(R.id.open_des);
        switchImage = (ImageView) findViewById(R.id.switch_iv);
        switchImage.setOnClickListener(this);
    }

    private void updateState() {
        // The value is stored per user name and defaults to false (off) when nothing has been
        // saved.
        boolean state = SettingsStore.getInstance().getBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false);
        if (state) {
            switchImage.setImageResource(R.drawable.ten_speed_open);
            openDesView.setVisibility(VISIBLE);
            closeDesView.setVisibility(GONE);
        } else {
            switchImage.setImageResource(R.drawable.ten_speed_close);
            openDesView.setVisibility(GONE);
            closeDesView.setVisibility(VISIBLE);
        }
    }


    public void refresh() {
        updateState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_iv) {
            // The visuals are set to the opposite of this pre-click value before the flipped value
            // is saved.
            boolean state = SettingsStore.getInstance().getBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false);
            if (state) {
                switchImage.setImageResource(R.drawable.ten_speed_close);
                openDesView.setVisibility(GONE);
                closeDesView.setVisibility(VISIBLE);
            } else {
                switchImage.setImageResource(R.drawable.ten_speed_open);
                openDesView.setVisibility(VISIBLE);
                closeDesView.setVisibility(GONE);
            }
            // Example: state false shows the open image and description, stores true, and calls
            // openTenSpeed below.
            SettingsStore.getInstance().putBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), !state);
            // Notify the owning screen about the new ten-speed state
            if (holder != null && holder.getHolder() != null && holder.getHolder().getHolder() != null) {
                // The branch tests the pre-click value, so false here means the setting is now on.
                if (!state) {
                    holder.getHolder().getHolder().openTenSpeed();
                } else {
                    holder.getHolder().getHolder().closeTenSpeed();
                }
            }
        }
    }

    public void applyTheme(ThemeMode mode) {
        // The white branch leaves titleView's color as it is, while the other branch sets it.
        if (mode == ThemeMode.WHITE) {
            headView.setBackgroundColor(0xfff8f8f8);
            closeDesView.setTextColor(0xff999999);
            openDesView.setTextColor(0xff222222);
        } else {
            headView.setBackgroundColor(0xff1e2024);
            titleView.setTextColor(0xffef3939);
            closeDesView.setTextColor(0xff656b6e);
            openDesView.setTextColor(0xffedf2f6);
        }
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }
}

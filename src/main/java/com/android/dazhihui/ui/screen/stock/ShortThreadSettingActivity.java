/*
 * Shows a settings screen of image switches whose on/off state is stored as flags on the
 * AppSession singleton: one master switch plus sixteen per-item switches. init looks up every
 * view, makes this activity the single click listener, paints the master switch and then calls
 * refreshSwitches to paint the other sixteen. onClick dispatches on the clicked view's id, flips
 * the matching AppSession flag and repaints, while six of the switches flip only for a logged-in
 * user who has the permission and otherwise open the about page. changeLookFace recolors the
 * header for the black and white themes.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.AppSession;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/**
 * One instance serves as the click listener for every interactive view, so onClick needs a branch
 * for each id registered in init; a registered id without a branch does nothing when clicked.
 */
public class ShortThreadSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Opens the about page when clicked; it has no on/off state.
     */
    private View aboutView;
    /**
     * Cached AppSession instance, reassigned on every refreshSwitches call and null until the
     * first one; onClick does not use it and calls AppSession.getInstance() directly.
     */
    AppSession settings;
    /**
     * Each of the sixteen per-item switches below shows dzh_setting_switch_on or
     * dzh_setting_switch_off; the image is their only view state, and the value it reflects is
     * read back from AppSession.
     */
    ImageView dbmrSwitch;
    ImageView dbmcSwitch;
    ImageView ydmpBuySwitch;
    ImageView ydmpSellSwitch;
    ImageView mdfdBuySwitch;
    ImageView mdfdSellSwitch;
    ImageView hjfsSwitch;
    ImageView jsxdSwitch;
    ImageView jgchSwitch;
    ImageView jgthSwitch;
    ImageView jgchChartSwitch;
    ImageView jgthChartSwitch;
    ImageView fzdtbSwitch;
    ImageView dkzdtbSwitch;
    ImageView lszsSwitch;
    ImageView dyzsSwitch;
    /**
     * Recolored by changeLookFace, so it must be assigned before that method runs.
     */
    private RelativeLayout header;
    private View headMenuLeft;
    /**
     * Master switch; refreshSwitches does not touch it, so its image is set only in init and in
     * the setting_sw branch of onClick.
     */
    ImageView settingSwitch;

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout has to be set first, because every findViewById call below looks up views in
        // it.
        setContentView(R.layout.short_thread_setting_activity);
        this.header = (RelativeLayout) findViewById(R.id.header);
        this.headMenuLeft = findViewById(R.id.head_menu_left);
        this.headMenuLeft.setOnClickListener(this);
        this.aboutView = findViewById(R.id.about);
        this.aboutView.setOnClickListener(this);
        this.settingSwitch = (ImageView) findViewById(R.id.setting_sw);
        this.settingSwitch.setOnClickListener(this);
        this.dbmrSwitch = (ImageView) findViewById(R.id.dbmr_sw);
        this.dbmcSwitch = (ImageView) findViewById(R.id.dbmc_sw);
        this.ydmpBuySwitch = (ImageView) findViewById(R.id.ydmp_buy_sw);
        this.ydmpSellSwitch = (ImageView) findViewById(R.id.ydmp_sell_sw);
        this.hjfsSwitch = (ImageView) findViewById(R.id.hjfs_sw);
        this.jsxdSwitch = (ImageView) findViewById(R.id.jsxd_sw);
        this.jgchSwitch = (ImageView) findViewById(R.id.jgch_sw);
        this.jgthSwitch = (ImageView) findViewById(R.id.jgth_sw);
        this.jgchChartSwitch = (ImageView) findViewById(R.id.jgch_chart_sw);
        this.jgthChartSwitch = (ImageView) findViewById(R.id.jgth_chart_sw);
        this.fzdtbSwitch = (ImageView) findViewById(R.id.fzdtb_sw);
        this.dkzdtbSwitch = (ImageView) findViewById(R.id.dkzdtb_sw);
        this.mdfdBuySwitch = (ImageView) findViewById(R.id.mdfd_buy_sw);
        this.mdfdSellSwitch = (ImageView) findViewById(R.id.mdfd_sell_sw);
        this.lszsSwitch = (ImageView) findViewById(R.id.lszs_sw);
        this.dyzsSwitch = (ImageView) findViewById(R.id.dyzs_sw);
        // Only views registered here reach onClick; adding a switch means adding the lookup, this
        // registration, a refreshSwitches block and an onClick branch.
        this.dbmrSwitch.setOnClickListener(this);
        this.dbmcSwitch.setOnClickListener(this);
        this.ydmpBuySwitch.setOnClickListener(this);
        this.ydmpSellSwitch.setOnClickListener(this);
        this.hjfsSwitch.setOnClickListener(this);
        this.jsxdSwitch.setOnClickListener(this);
        this.jgchSwitch.setOnClickListener(this);
        this.jgthSwitch.setOnClickListener(this);
        this.jgchChartSwitch.setOnClickListener(this);
        this.jgthChartSwitch.setOnClickListener(this);
        this.fzdtbSwitch.setOnClickListener(this);
        this.dkzdtbSwitch.setOnClickListener(this);
        this.mdfdBuySwitch.setOnClickListener(this);
        this.mdfdSellSwitch.setOnClickListener(this);
        this.lszsSwitch.setOnClickListener(this);
        this.dyzsSwitch.setOnClickListener(this);
        // The master switch is painted here because refreshSwitches covers only the sixteen
        // per-item switches.
        if (AppSession.getInstance().isShortThreadEnabled()) {
            this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        refreshSwitches();
        // Called last so that header is already assigned when the theme color is applied.
        changeLookFace(mLookFace);
    }

    /**
     * Repaints all sixteen per-item switches from AppSession on every call, not just the one
     * clicked, so after any toggle every switch shows the value AppSession reports; each flag maps
     * true to the on image and false to the off image.
     */
    private void refreshSwitches() {
        this.settings = AppSession.getInstance();
        if (this.settings.isDbmrEnabled()) {
            this.dbmrSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dbmrSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isDbmcEnabled()) {
            this.dbmcSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dbmcSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isYdmpBuyEnabled()) {
            this.ydmpBuySwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.ydmpBuySwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isYdmpSellEnabled()) {
            this.ydmpSellSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.ydmpSellSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isHjfsEnabled()) {
            this.hjfsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.hjfsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isJsxdEnabled()) {
            this.jsxdSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jsxdSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isJgchEnabled()) {
            this.jgchSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgchSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isJgthEnabled()) {
            this.jgthSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgthSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isJgchChartEnabled()) {
            this.jgchChartSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgchChartSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isJgthChartEnabled()) {
            this.jgthChartSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.jgthChartSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isFzdtbEnabled()) {
            this.fzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.fzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isDkzdtbEnabled()) {
            this.dkzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dkzdtbSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isMdfdBuyEnabled()) {
            this.mdfdBuySwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.mdfdBuySwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isMdfdSellEnabled()) {
            this.mdfdSellSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.mdfdSellSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isLszsEnabled()) {
            this.lszsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.lszsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
        if (this.settings.isDyzsEnabled()) {
            this.dyzsSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
        } else {
            this.dyzsSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id alone picks the branch; every click handler in this screen goes through this
        // chain.
        int vid = v.getId();
        // Becomes the new master value, which is the inverse of the stored one.
        boolean flag = false;
        // Example: if isShortThreadEnabled() returns true, flag stays false, the off image is
        // shown, count id 20374 is recorded and false is stored; from false the result is the on
        // image, id 20378 and true.
        if (vid == R.id.setting_sw) {
            if (!AppSession.getInstance().isShortThreadEnabled()) {
                flag = true;
            }
            if (flag) {
                this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_on);
                Functions.statisticsCount("", 20378);
            } else {
                this.settingSwitch.setImageResource(R.drawable.dzh_setting_switch_off);
                Functions.statisticsCount("", 20374);
            }
            // Stored after the image changes; the next click reads AppSession again, so the image
            // and the flag stay in step as long as this setter persists the value.
            AppSession.getInstance().setShortThreadEnabled(flag);
        } else if (vid == R.id.head_menu_left) {
            // Header back button closes the screen; toggles have already been written to
            // AppSession as they happened, so nothing remains to be saved here.
            finish();
        } else if (vid == R.id.about) {
            // Records a count id and then opens the about page through StockNavigator with an
            // empty title argument and a null last argument.
            Functions.statisticsCount("", 20377);
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.dbmr_sw) {
            // These alerts are only available to logged-in users with the required permission
            if (UserManager.getInstance().isLogin() && AppSession.hasShortThreadPermission()) {
                // Flips the stored flag and repaints; the return keeps the about page below from
                // opening after a successful toggle.
                AppSession.getInstance().setDbmrEnabled(!AppSession.getInstance().isDbmrEnabled());
                refreshSwitches();
                return;
            }
            // Reached when the user is not logged in or lacks permission: the flag is left as it
            // was and the about page opens instead.
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.dbmc_sw) {
            // Same gate as the branch above: toggle and return on success, otherwise open the
            // about page.
            if (UserManager.getInstance().isLogin() && AppSession.hasShortThreadPermission()) {
                AppSession.getInstance().setDbmcEnabled(!AppSession.getInstance().isDbmcEnabled());
                refreshSwitches();
                return;
            }
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.ydmp_buy_sw) {
            // Same login-and-permission gate as the two branches above.
            if (UserManager.getInstance().isLogin() && AppSession.hasShortThreadPermission()) {
                AppSession.getInstance().setYdmpBuyEnabled(!AppSession.getInstance().isYdmpBuyEnabled());
                refreshSwitches();
                return;
            }
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.ydmp_sell_sw) {
            if (UserManager.getInstance().isLogin() && AppSession.hasShortThreadPermission()) {
                AppSession.getInstance().setYdmpSellEnabled(!AppSession.getInstance().isYdmpSellEnabled());
                refreshSwitches();
                return;
            }
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.mdfd_buy_sw) {
            // The two mdfd switches use the same gate as the dbmr, dbmc and ydmp switches, so
            // these six are the only gated ones.
            if (UserManager.getInstance().isLogin() && AppSession.hasShortThreadPermission()) {
                AppSession.getInstance().setMdfdBuyEnabled(!AppSession.getInstance().isMdfdBuyEnabled());
                refreshSwitches();
                return;
            }
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.mdfd_sell_sw) {
            if (UserManager.getInstance().isLogin() && AppSession.hasShortThreadPermission()) {
                AppSession.getInstance().setMdfdSellEnabled(!AppSession.getInstance().isMdfdSellEnabled());
                refreshSwitches();
                return;
            }
            StockNavigator.openUrl(ServerUrls.SHORT_THREAD_ABOUT_URL, this, "", null);
        } else if (vid == R.id.hjfs_sw) {
            // From here on the ten remaining switches toggle with no login or permission check;
            // each one flips its AppSession flag and then repaints through refreshSwitches.
            AppSession.getInstance().setHjfsEnabled(!AppSession.getInstance().isHjfsEnabled());
            refreshSwitches();
        } else if (vid == R.id.jsxd_sw) {
            AppSession.getInstance().setJsxdEnabled(!AppSession.getInstance().isJsxdEnabled());
            refreshSwitches();
        } else if (vid == R.id.jgch_sw) {
            AppSession.getInstance().setJgchEnabled(!AppSession.getInstance().isJgchEnabled());
            refreshSwitches();
        } else if (vid == R.id.jgth_sw) {
            AppSession.getInstance().setJgthEnabled(!AppSession.getInstance().isJgthEnabled());
            refreshSwitches();
        } else if (vid == R.id.jgch_chart_sw) {
            AppSession.getInstance().setJgchChartEnabled(!AppSession.getInstance().isJgchChartEnabled());
            refreshSwitches();
        } else if (vid == R.id.jgth_chart_sw) {
            AppSession.getInstance().setJgthChartEnabled(!AppSession.getInstance().isJgthChartEnabled());
            refreshSwitches();
        } else if (vid == R.id.fzdtb_sw) {
            AppSession.getInstance().setFzdtbEnabled(!AppSession.getInstance().isFzdtbEnabled());
            refreshSwitches();
        } else if (vid == R.id.dkzdtb_sw) {
            AppSession.getInstance().setDkzdtbEnabled(!AppSession.getInstance().isDkzdtbEnabled());
            refreshSwitches();
        } else if (vid == R.id.lszs_sw) {
            AppSession.getInstance().setLszsEnabled(!AppSession.getInstance().isLszsEnabled());
            refreshSwitches();
        } else if (vid == R.id.dyzs_sw) {
            // Last branch; a click on a view id not listed in this chain falls through and does
            // nothing.
            AppSession.getInstance().setDyzsEnabled(!AppSession.getInstance().isDyzsEnabled());
            refreshSwitches();
        }
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // A null mode skips the header update and leaves its current color.
        if (mode != null) {
            switch (mode) {
                case BLACK:
                    // The black theme uses the menu item background color for the header, and the
                    // return leaves the switch.
                    this.header.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    return;
                case WHITE:
                    // The white theme uses the white head background color.
                    this.header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    return;
                // Any other theme value leaves the header color unchanged.
                default:
                    return;
            }
        }
    }
}

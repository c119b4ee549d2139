/*
 * Builds the push-notification settings list. Each time the screen resumes it rebuilds a list of
 * EventItem rows from FeatureSwitch and AppConfig, and a MessageSetAdapter shows that same list in
 * a RecyclerView. Each row carries its current on/off state and the AppConfig setter, found by
 * reflection, that applies a change. An ItemFilter is consulted for each row, and it refuses the
 * 自选股预警 row with a login dialog while no phone is registered. init must run findViews before
 * setupRecycler and initHeader, because both use the views it looks up.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import com.android.dazhihui.util.Functions;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.MessageSetAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.filter.ItemFilter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.EventItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.DividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.FeatureSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送设置
 */
public class MessageSettingScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    /**
     * The adapter is built on this instance in setupRecycler, so the list is cleared and refilled
     * in place rather than replaced.
     */
    private List<EventItem> items = new ArrayList();
    private DzhHeader header;
    private RecyclerView recyclerView;
    private MessageSetAdapter adapter;
    /**
     * Stays null when the intent has no extras; createTitleObj hands it to the header config as
     * is.
     */
    private String title;
    private TextView warnTipTv;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_news_layout);
        // The order matters: setupRecycler needs recyclerView, and initHeader needs header and
        // warnTipTv, all of which findViews looks up.
        findViews();
        setupRecycler();
        initHeader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clearing first keeps rows from doubling, because onResume runs on every return to
            // the screen, for example after the login page opened from the warning dialog. If a
            // reflected setter is missing, the exception is logged here and the rows added before
            // it stay in the list.
            items.clear();
            loadSettingItems();
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    /**
     * Reads the optional title before registering this activity as the header's listener, since
     * createTitleObj copies the title field. The warning tip is always made visible on this
     * screen.
     */
    private void initHeader() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "name" extra overrides the push_setting string, but only when extras exist at
            // all.
            title = bundle.getString("name", getResources().getString(R.string.push_setting));
        }
        header.setup(this, this);
        warnTipTv.setVisibility(View.VISIBLE);
    }

    private void findViews() {
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        warnTipTv = (TextView) findViewById(R.id.warn_tip_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * Adds one row for each enabled feature switch, in a fixed order. Each row gets an icon from
     * MessageUtils.getIconRes with its type code, a title, its current AppConfig flag, a priority,
     * and the AppConfig setter that takes a boolean. If getDeclaredMethod cannot find a setter it
     * throws, and the rows after it are not added.
     */
    private void loadSettingItems() throws Exception {
        AppConfig appConfig = AppConfig.getInstance();
        if (FeatureSwitch.isSystemNewsEnabled()) {
            EventItem newsItem = new EventItem();
            newsItem.setId(MessageUtils.getIconRes(14));
            newsItem.setTitle("系统消息");
            if (appConfig.isSystemNewsPush()) {
                newsItem.setEnabled(true);
            } else {
                newsItem.setEnabled(false);
            }
            // The setter is looked up by its exact name on AppConfig, so this string must match
            // the declared method and its boolean parameter.
            newsItem.setHandler(AppConfig.class.getDeclaredMethod("setmSystemNewsPush", boolean.class));
            newsItem.setPriority(520);
            items.add(newsItem);
        }

        if (FeatureSwitch.isInvestmentSecretaryEnabled()) {
            EventItem secretaryItem = new EventItem();
            secretaryItem.setId(MessageUtils.getIconRes(11));
            secretaryItem.setTitle("投资小秘书");
            if (appConfig.isInvestmentSecretaryPush()) {
                secretaryItem.setEnabled(true);
            } else {
                secretaryItem.setEnabled(false);
            }
            secretaryItem.setHandler(AppConfig.class.getDeclaredMethod("setmInvestmentSecretaryPush", boolean.class));
            secretaryItem.setPriority(520);
            items.add(secretaryItem);
        }

        if (FeatureSwitch.isTradingAssistantEnabled()) {
            EventItem tradeItem = new EventItem();
            tradeItem.setId(MessageUtils.getIconRes(12));
            tradeItem.setTitle("交易助手");
            if (appConfig.isTradingAssistantPush()) {
                tradeItem.setEnabled(true);
            } else {
                tradeItem.setEnabled(false);
            }
            tradeItem.setHandler(AppConfig.class.getDeclaredMethod("setmTradingAssistantPush", boolean.class));
            tradeItem.setPriority(520);
            items.add(tradeItem);
        }

        if (FeatureSwitch.isNewTipsEnabled()) {
            EventItem tipsItem = new EventItem();
            tipsItem.setId(MessageUtils.getIconRes(13));
            tipsItem.setTitle("打新贴士");
            if (appConfig.isNewTipsPush()) {
                tipsItem.setEnabled(true);
            } else {
                tipsItem.setEnabled(false);
            }
            tipsItem.setHandler(AppConfig.class.getDeclaredMethod("setmNewTipsPush", boolean.class));
            tipsItem.setPriority(520);
            items.add(tipsItem);
        }

        if (FeatureSwitch.isStockWarnEnabled()) {
            EventItem stockItem = new EventItem();
            stockItem.setId(MessageUtils.getIconRes(0));
            stockItem.setTitle("股价预警");
            if (appConfig.isStockWarnPush()) {
                stockItem.setEnabled(true);
            } else {
                stockItem.setEnabled(false);
            }
            stockItem.setHandler(AppConfig.class.getDeclaredMethod("setStockWarnPush", boolean.class));
            stockItem.setPriority(520);
            items.add(stockItem);
        }

        if (FeatureSwitch.isZiXuanStockWarnEnabled()) {
            EventItem zxItem = new EventItem();
            zxItem.setId(MessageUtils.getIconRes(1));
            zxItem.setTitle("自选股预警");
            // Unlike the other rows, this one shows as enabled only when the stored flag is on and
            // a phone is registered. If the flag is on but no phone is registered, it shows as
            // off.
            if (appConfig.isZiXuanStockWarnPush() && TradeManager.isPhoneRegistered()) {
                zxItem.setEnabled(true);
            } else {
                zxItem.setEnabled(false);
            }

            zxItem.setHandler(AppConfig.class.getDeclaredMethod("setmZiXuanStockWarnPush", boolean.class));
            zxItem.setPriority(330);
            items.add(zxItem);
        }

        if (FeatureSwitch.isNewStockEnabled()) {
            EventItem stockNews = new EventItem();
            stockNews.setId(MessageUtils.getIconRes(10));
            stockNews.setTitle("新股涨停打开");
            if (appConfig.isNewStockPush()) {
                stockNews.setEnabled(true);
            } else {
                stockNews.setEnabled(false);
            }
            stockNews.setHandler(AppConfig.class.getDeclaredMethod("setmNewStockPush", boolean.class));

            stockNews.setPriority(600);
            items.add(stockNews);
        }

        // A single full refresh after all rows are added; the adapter reads the shared items list.
        adapter.notifyDataSetChanged();
    }

    private void setupRecycler() {
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageSetAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // The adapter asks this filter about a row position; returning false refuses that row.
        // Only the 自选股预警 row is checked, and it is matched by its title text. That means the
        // string here and the title set in loadSettingItems must stay identical.
        adapter.setInterceptor(new ItemFilter() {
            @Override
            public boolean accept(RecyclerView.ViewHolder holder, int position) {
                if (items != null && items.get(position).getTitle().equals("自选股预警")) {
                    if (!TradeManager.isPhoneRegistered()) {
                        showWarnDialog("自选预警需要注册手机号后才能收到通知哦！");
                        return false;
                    }
                }
                return true;
            }
        });
        // Adds a divider between rows that is dip1 thick and colored color_E0E1E3.
        recyclerView.addItemDecoration(
                new DividerDecoration(this, 0,
                        getResources().getDimensionPixelOffset(R.dimen.dip1),
                        getResources().getColor(R.color.color_E0E1E3)));
    }

    /**
     * 弹出提示框，用户可取消或前往登录
     */
    public void showWarnDialog(String message) {
        // Both buttons dismiss the dialog. The login button first calls TradeManager.gotoLogin,
        // and onResume reloads the rows when the user comes back.
        final Dialog dialog = new Dialog(this, R.style.dialog_zixuan_warn);
        dialog.setContentView(R.layout.warn_zixuan_dialog);
        Button cancel = (Button) dialog.findViewById(R.id.btn_exit_cancel);
        Button login = (Button) dialog.findViewById(R.id.btn_exit_login);
        TextView msgTv = (TextView) dialog.findViewById(R.id.message);
        msgTv.setText(message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeManager.gotoLogin(MessageSettingScreen.this, 3);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Style 40 is the same style used by the other message screens here; the title is whatever
        // initHeader resolved.
        titleConfig.style = 40;
        titleConfig.title = title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a child view tagged 0 closes the screen; every click returns false.
        if ((int) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // header is the view found in findViews, unless getTitle has replaced it with the instance
        // the header passes back.
        header.changeLookFace();
    }
}

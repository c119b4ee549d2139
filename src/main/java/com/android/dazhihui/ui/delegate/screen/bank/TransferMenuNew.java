/*
 * Bank-securities transfer screen that pages between bank-to-securities, securities-to-bank and
 * query fragments, plus a "more" page when a resource flag is set for the current account mode.
 * initView builds the header, then the fragment list, then the tab indicator, and finally sends
 * the bank-list request. handleResponse matches that request by identity, turns each result row
 * into a display name, bank code and currency index, and pushes the names into the selectors of
 * the first three fragments. Those fragments are reached by fixed list index, so the order in
 * initFragments must stay 0 bank-to-securities, 1 securities-to-bank, 2 query.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.magicIndicator.view.CommonNavigator;
import com.android.dazhihui.ui.widget.magicIndicator.view.LineIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.NavigatorAdapter;
import com.android.dazhihui.ui.widget.magicIndicator.view.PagerIndicator;
import com.android.dazhihui.ui.widget.magicIndicator.view.PagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.TextPagerTitleView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class TransferMenuNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    /**
     * Last parsed bank-list result, whether it succeeded or not.
     */
    private TradeResult response;

    /**
     * currencyTypes, bankCodes and displayNames are filled together by handleResponse with one
     * entry per result row. They stay null until a bank list with at least one row arrives.
     */
    public int[] currencyTypes = null;
    /**
     * Set only when a bank-list result succeeds.
     */
    public TradeResult queryResult;
    /**
     * Row count of the last successful bank list, which is the size of displayNames, currencyTypes
     * and bankCodes.
     */
    private int count;
    /**
     * 可转账的银行列表
     */
    public ArrayList<String> displayNames;
    /**
     * Created in initIndicator only for the listed channel ids, and filled with one 1017 value per
     * bank row in handleResponse for those same channels. For other channels it stays null.
     */
    public ArrayList<String> accountKeys;
    /**
     * Created only for the third channel group in initIndicator. It holds the 1415 value of each
     * row, index-aligned with accountKeys and displayNames.
     */
    public ArrayList<String> accountSubKeys;
    /**
     * 银行编号列表 (1186)
     */
    public String[] bankCodes;

    /**
     * initFragments replaces these defaults with the resource values before building the pages,
     * and initIndicator reads the same values again.
     */
    private Boolean ptVisible = true;        // 是否显示银证转账(普通)的更多按钮
    private Boolean rzrqVisible = false;    // 是否显示银证转账(融资融券)的更多按钮

    //viewpager
    private ViewPager viewPager;

    /**
     * Index order matters because handleResponse and the page listener cast entries by position.
     * An optional BankMoreMenu sits at index 3.
     */
    private ArrayList<android.support.v4.app.Fragment> fragments;
    private Fragment bankToStockFragment, stockToBankFragment, tradeQueryFragment;
    private ArrayList<View> views = new ArrayList<View>();

    /**
     * Indexed by currencyTypes. handleResponse clamps out-of-range 1028 values to 0, so the index
     * stays inside these three names.
     */
    private String[] currencyNames = {"人民币", "美元", "港币"};

    private DzhHeader header;
    /**
     * Kept so handleResponse can tell the bank-list reply apart by reference. Each queryBankList
     * replaces it, so a reply to an earlier request no longer matches.
     */
    private TradeRequest2 bankListRequest;

    /**
     * Replaced in initIndicator; the tab count there always equals the fragment count.
     */
    private String[] tabTitles = {"银行转证券", "证券转银行", "查询", "更多"};

    public void init(Bundle bundle) {
        super.init(bundle);
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        setContentView(R.layout.transfermenu_layout_new);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        viewPager = (ViewPager) findViewById(R.id.transfer_content_page);
        // initFragments must run before initIndicator, because the pager adapter and the offscreen
        // limit read the fragments list.
        initFragments();
        initIndicator();
        // Sent last, once the fragments exist, since the reply writes into their selectors.
        queryBankList();
        super.setTitle("银证转账");
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        fragments = new ArrayList<android.support.v4.app.Fragment>();
        bankToStockFragment = new BankToStockFragment();
        stockToBankFragment = new StockToBankFragment();
        tradeQueryFragment = new TradeQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", 11124);
        tradeQueryFragment.setArguments(bundle);
        fragments.add(bankToStockFragment);
        fragments.add(stockToBankFragment);
        fragments.add(tradeQueryFragment);
        // 添加更多Fragment
        ptVisible = getResources().getBoolean(R.bool.TradeYZZZ_PT_PlusVisiblity);
        rzrqVisible = getResources().getBoolean(R.bool.TradeYZZZ_RZRQ_PlusVisiblity);
        // && binds tighter than ||, so the more page appears for the normal flag in account mode 0
        // or for the margin flag in account mode 1.
        if (ptVisible && TradeSession.accountMode == 0
                || rzrqVisible && TradeSession.accountMode == 1) {
            fragments.add(new BankMoreMenu());
        }
    }

    /**
     * 初始化标签容器
     */
    private void initIndicator() {
        //  读取是否显示银证转账(普通)、银证转账(融资融券)的更多按钮
        ptVisible = getResources().getBoolean(R.bool.TradeYZZZ_PT_PlusVisiblity);
        // From here on the resource flags decide the tab titles. The fragment list was built
        // from the same resource flags.
        rzrqVisible = getResources().getBoolean(R.bool.TradeYZZZ_RZRQ_PlusVisiblity);

        // This is the same condition as in initFragments, so four titles appear exactly when the
        // more fragment was added, and three otherwise. Channel ids 8704 and 8635 only change the
        // wording of the third title.
        if (ptVisible && TradeSession.accountMode == 0
                || rzrqVisible && TradeSession.accountMode == 1) {
            tabTitles = new String[]{"银行转证券", "证券转银行", "查询", "更多"};
        } else if (AppConfig.getChannelId() == 8704) {
            tabTitles = new String[]{"银行转证券", "证券转银行", "转账流水查询"};
        } else if (AppConfig.getChannelId() == 8635) {
            tabTitles = new String[]{"银行转证券", "证券转银行", "转账查询"};
        } else {
            tabTitles = new String[]{"银行转证券", "证券转银行", "查询"};
        }
        FragmentPagerAdapter fpadapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int i) {
                // Out-of-range positions yield null rather than throwing.
                if (i < 0 || i >= fragments.size()) {
                    return null;
                }
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(fpadapter);
        // A limit equal to the page count keeps every fragment alive, so the selectors filled by
        // handleResponse are not dropped when the user swipes away.
        viewPager.setOffscreenPageLimit(fragments.size());
        final MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                TextPagerTitleView pagerTitleView = new TextPagerTitleView(context);
                pagerTitleView.setNormalColor(getResources().getColor(R.color.transfer_money_tab_text));
                pagerTitleView.setSelectedColor(getResources().getColor(R.color.transfer_money_tab_select_text));
                pagerTitleView.setText(tabTitles[index]);
                // Tabs split the screen width evenly. For example, a width of 1080 with four
                // titles gives 270 per tab.
                pagerTitleView.setWidth(AppInfo.getInstance().getScreenWidth() / tabTitles.length);
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LineIndicator indicator = new LineIndicator(context);
                indicator.setMode(1);
                indicator.setRoundRadius(5);
                indicator.setColors(getResources().getColor(R.color.transfer_money_tab_select_text));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
                // Opening the query page sends the bank-list request again when no list is loaded,
                // which includes after an empty list was received. Otherwise the query page
                // refreshes. Opening page 1 refreshes its current bank, and pages 0 and 3 trigger
                // nothing.
                if (position == 2) {
                    if (currencyTypes == null || bankCodes == null) {
                        queryBankList();
                    } else {
                        ((TradeQueryFragment) fragments.get(2)).refresh();
                    }
                } else if (position == 1){
                    ((StockToBankFragment) fragments.get(1)).refreshCurrentBank();
                }
            }
        });
        viewPager.setCurrentItem(0);

        // These channel groups must match the groups in handleResponse, which appends to
        // accountKeys, and for the last group accountSubKeys, without null checks. Each list is
        // created here only if absent.
        if (AppConfig.getChannelId() == 8647) {
            if (this.accountKeys == null) {
                this.accountKeys = new ArrayList<String>();
            }
            ((TradeQueryFragment) fragments.get(2)).bankSelector.setData(displayNames, 0, true);
            ((BankToStockFragment) fragments.get(0)).bankSelector.setCurrentPositon(0);
        } else if (AppConfig.getChannelId() == 8624 || AppConfig.getChannelId() == 8661 || AppConfig.getChannelId() == 8662 || AppConfig.getChannelId() == 8678
                || AppConfig.getChannelId() == 8650) {
            if (this.accountKeys == null) {
                this.accountKeys = new ArrayList<String>();
            }
        } else if (AppConfig.getChannelId() == 8682 || AppConfig.getChannelId() == 8704 || AppConfig.getChannelId() == 8617
                || AppConfig.getChannelId() == 8621 || AppConfig.getChannelId() == 8677 || AppConfig.getChannelId() == 8663 || AppConfig.getChannelId() == 8671
                || AppConfig.getChannelId() == 8657) {
            if (this.accountKeys == null) {
                this.accountKeys = new ArrayList<String>();
            }
            if (this.accountSubKeys == null) {
                this.accountSubKeys = new ArrayList<String>();
            }
        }
    }

    /**
     * 获取可以转账的银行列表
     */
    public void queryBankList() {
        // Without a trade login no request is sent, and the bank lists keep their previous values.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult bankListResult = TradeManager.createRequest("11130");
        TradePacket request = new TradePacket(bankListResult.toBytes());
        bankListRequest = new TradeRequest2(new TradePacket[]{request});
        // The screen registers for the request before sending it so that the reply reaches
        // handleResponse.
        registRequestListener(bankListRequest);
        sendRequest(bankListRequest, true);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search and is still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {//放大镜
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }


    public boolean OnChildClick(View v) {
        // The header tag must be an Integer. Tag 0 closes the screen, and every click returns
        // false.
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
    }

    public void createTitleObj(Context act, DzhHeader.TitleConfig config) {
        Resources mRes=act.getResources();
        String temp=mRes.getString(R.string.ttradetransfer);
        config.style=40;
        config.title=temp;
        config.listener=this;
    }

    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void handleTimeout(Request request) {
        // Applies to every request this screen sends, not just the bank list.
        super.handleTimeout(request);
        Toast.makeText(this, "请求超时......", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every response is cast to PacketResponse2. A missing packet for the bank-list request shows
     * a retry prompt, and checkResponse then decides whether processing continues. Only bank-list
     * replies are handled past that point. A failed result shows the server message and leaves the
     * previous lists in place.
     */
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketResponse2 resp = (PacketResponse2) response;
        TradePacket packet = resp.getPacket();
        if (packet == null && request == bankListRequest) {
            promptTrade("获取可转账银行列表失败，请返回重试。");
        }
        if (TradePacket.checkResponse(packet, this)) {
            if (request == bankListRequest) {
                this.response = TradeResult.parse(packet.getPayload());
                if (this.response.isSuccess()) {
                    queryResult = this.response;
                    this.count = queryResult.getRowCount();
                    // With zero rows the three selectors are blanked and the bank lists are
                    // cleared.
                    if (count > 0) {
                        // All three containers are rebuilt with one slot per row, so an index i
                        // refers to the same bank in each.
                        displayNames = new ArrayList<String>();
                        currencyTypes = new int[count];
                        // 获得银行列表
                        bankCodes = new String[count];

                        if (accountKeys != null) {
                            // Removing a list's own contents empties it, so the keys stay
                            // index-aligned with the new displayNames.
                            accountKeys.removeAll(accountKeys);
                        }
                        if (accountSubKeys != null) {
                            accountSubKeys.removeAll(accountSubKeys);
                        }
                        for (int i = 0; i < count; i++) {
                            String temp = this.response.getString(i, "1017");
                            // The trimmed 1187 text starts every display name, and null values
                            // become safe strings first.
                            String temp2 = Functions.toSafeString(this.response.getString(i, "1187")).trim();
                            String temp3 = Functions.toSafeString(this.response.getString(i, "1415"));
                            bankCodes[i] = this.response.getString(i, "1186");
                            currencyTypes[i] = this.response.getInt(i, "1028");
                            // Example: a 1028 value of 5 becomes 0, so the name shows 人民币 and a
                            // debug line is logged.
                            if (currencyTypes[i] < 0 || currencyTypes[i] >= currencyNames.length) {
                                currencyTypes[i] = 0;
                                Functions.logDebug("Exception ", "Transfer.java: type index out of boundary");
                            }
                            if (AppConfig.getChannelId() == 8647) {
                                // Takes the last two characters of the 1017 value, e.g. "…1234"
                                // gives "34". A shorter value is shown whole.
                                String str = Functions.toSafeString(temp);
                                if (str.length() >= 2) {
                                    str = str.substring(str.length() - 2, str.length());
                                }
                                // For channel 8647 the name looks like "NAME (34人民币)", while the
                                // other branches give "NAME (人民币)".
                                displayNames.add(temp2 + " (" + str + currencyNames[currencyTypes[i]] + ")");
                                this.accountKeys.add(temp);
                                ((StockToBankFragment) fragments.get(1)).bankNameView.setText(accountKeys.get(0));
                            } else if (AppConfig.getChannelId() == 8624 || AppConfig.getChannelId() == 8661 || AppConfig.getChannelId() == 8662 || AppConfig.getChannelId() == 8678
                                    || AppConfig.getChannelId() == 8650) {
                                this.accountKeys.add(temp);
                                displayNames.add(temp2 + " (" + currencyNames[currencyTypes[i]] + ")");
                            } else if (AppConfig.getChannelId() == 8682 || AppConfig.getChannelId() == 8704 || AppConfig.getChannelId() == 8617
                                    || AppConfig.getChannelId() == 8621 || AppConfig.getChannelId() == 8677 || AppConfig.getChannelId() == 8663 || AppConfig.getChannelId() == 8671
                                    || AppConfig.getChannelId() == 8657) {
                                this.accountKeys.add(temp);
                                // Both key lists grow by one per row here, keeping them
                                // index-aligned with displayNames.
                                this.accountSubKeys.add(temp3);
                                displayNames.add(temp2 + " (" + currencyNames[currencyTypes[i]] + ")");
                            } else {
                                displayNames.add(temp2 + " (" + currencyNames[currencyTypes[i]] + ")");
                            }
                        }
                        // 刷新各页面的银行列表
                        ((BankToStockFragment) fragments.get(0)).bankSelector.setData(displayNames, 0, true);
                        ((StockToBankFragment) fragments.get(1)).bankNameView.setData(displayNames, 0, true);
                        ((TradeQueryFragment)fragments.get(2)).bankSelector.setData(displayNames, 0, true);
                    } else {
                        ((BankToStockFragment) fragments.get(0)).bankSelector.setText("");
                        ((StockToBankFragment) fragments.get(1)).bankNameView.setText("");
                        ((TradeQueryFragment)fragments.get(2)).bankSelector.setText("");
                        // Clearing these makes the next visit to the query page send the bank-list
                        // request again, through the null check in the page listener.
                        displayNames = null;
                        currencyTypes = null;
                        bankCodes = null;
                        if (accountKeys != null) {
                            accountKeys.clear();
                        }
                        if (accountSubKeys != null) {
                            accountSubKeys.clear();
                        }
                    }
                } else {
                    promptTrade(this.response.getMessage());
                }
            }
        }
    }

    /**
     * 修改主题
     */
    protected void changeLookFace(ThemeMode theme) {
        // The header is restyled after the base theme change.
        super.changeLookFace(theme);
        header.changeLookFace();
    }
}

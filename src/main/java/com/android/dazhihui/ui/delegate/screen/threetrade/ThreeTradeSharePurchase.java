/*
 * Shows the new-share purchase screen for the third board: a header with the account's available
 * funds and three entry buttons, above tabs for purchase, inquiry and query. Each onResume, if
 * logged in, setupTabs sends request "11104", keeping it in request. handleResponse matches the
 * reply against that field by identity, picks one row and writes its formatted "1078" value into
 * fundsText. loadFragments turns the tab names from the menu array into fragments. onClick opens
 * the batch purchase screen, the manual purchase screen or a notice page.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 三板新股申购
 */
public class ThreeTradeSharePurchase extends TradeTabBaseActivity implements View.OnClickListener {

    /**
     * Set by setupTabs and compared by identity in handleResponse, so replies to other requests on
     * this screen never touch the funds text.
     */
    private TradeRequest2 request;
    private TextView fundsText;

    private LinearLayout oneKeyPurchaseLayout;
    private LinearLayout manualPurchaseLayout;
    private LinearLayout mustReadLayout;

    @Override
    protected void initViews() {
        super.initViews();

        View topView = LayoutInflater.from(this).inflate(R.layout.three_trade_share_purchase_top_layout, null);
        setCustomView(topView);
        findViewById(R.id.divide_line1).setVisibility(View.GONE);

        fundsText = topView.findViewById(R.id.tvFunds);
        // Stays "--" until a reply arrives, and is set back to "--" when the chosen row has an
        // empty "1078" value.
        fundsText.setText("--");

        oneKeyPurchaseLayout = topView.findViewById(R.id.llOneKeyPurchase);
        manualPurchaseLayout = topView.findViewById(R.id.llManualPurchase);
        mustReadLayout = topView.findViewById(R.id.llMustRead);

        oneKeyPurchaseLayout.setOnClickListener(this);
        manualPurchaseLayout.setOnClickListener(this);
        mustReadLayout.setOnClickListener(this);

        // The flag only ever makes the batch entry visible; when it is false the layout's own
        // visibility is kept.
        if (getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST)) {
            oneKeyPurchaseLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sending the query on every resume refreshes the funds figure each time the user comes
        // back from a purchase screen.
        setupTabs();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.ThreeTradeMenu_XGSGXJ);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.ThreeTradeSharePurchaseMenu;
    }

    private void setupTabs() {

        // When not logged in, no request is sent and fundsText keeps its last text.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        TradeResult tr = TradeManager.createRequest("11104").put("1028", "0");
        TradePacket tp = new TradePacket(tr.toBytes());
        TradePacket[] ps = new TradePacket[]{tp};
        request = new TradeRequest2(ps);
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket tp = ((PacketResponse2) response).getPacket();
        // checkResponse must pass before the payload is parsed; a failed packet leaves the funds
        // unchanged.
        if (TradePacket.checkResponse(tp, this)) {
            TradeResult tr = TradeResult.parse(tp.getPayload());

            if (request == this.request) {
                // With zero rows nothing is written, so the previous text remains.
                int count = tr.getRowCount();
                if (count > 0) {
                    //取1415为"1"的行，找不到时用第一行
                    int accountIndex = 0;
                    // Example: rows with "1415" values "0", "1", "1" give index 1, because the
                    // first match wins; rows "0", "2" give index 0.
                    for (int i = 0; i < count; i++) {
                        String accountType = tr.getString(i, "1415");
                        if (accountType != null && accountType.equals("1")) {
                            accountIndex = i;
                            break;
                        }
                    }

                    String availableFunds = tr.getString(accountIndex, "1078");
                    fundsText.setText(TextUtils.isEmpty(availableFunds) ? "--" : formatAmount(availableFunds));
                }
            }
        }
    }

    /**
     * Only values whose magnitude is at least 1,000,000 are shortened. Example: "1234567.89"
     * becomes 123.456789 after division by 10000, is cut down to 123.45, and is shown as
     * "123.45万". "500000" is returned unchanged.
     */
    private String formatAmount(String availableFunds) {
        if (TextUtils.isEmpty(availableFunds)) {
            return "";
        }

        BigDecimal value;
        try {
            value = new BigDecimal(availableFunds);
        } catch (NumberFormatException e) {
            // Text that is not a number is shown as it was received, with no unit.
            return availableFunds;
        }

        BigDecimal maxValue = new BigDecimal("1000000");
        if (value.abs().compareTo(maxValue) >= 0) {
            // ROUND_DOWN truncates toward zero rather than rounding, so "-2000000" becomes
            // -200.00. The "#.##" pattern then drops the trailing zeros, giving "-200万".
            BigDecimal value2 = value.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("#.##");
            availableFunds = df.format(value2.doubleValue()) + "万";
        }

        return availableFunds;
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        // Each tab name is compared with three string resources. A name that matches none adds no
        // fragment, so the list can hold fewer fragments than there are tabs.
        String[] menus = getTabNames();
        Resources res = getResources();
        for (String tabName : menus) {
            if (tabName.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_SG))) {
                Fragment fragment = new ThreeTradeStockTransferFragment();
                Bundle bundle = new Bundle();
                // ThreeTradeStockTransferFragment reads this "type" value to choose its list and
                // adapter.
                bundle.putInt("type", 0x1001); //申购
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (tabName.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))) {
                Fragment fragment = new ThreeTradeStockTransferFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0x1002); //询价
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (tabName.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_CX))) {
                Fragment fragment = new ThreeTradeQueryMenu();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llOneKeyPurchase) {
            startActivity(ThreeTradeIPOBatchPurchase.class);
        } else if (v.getId() == R.id.llManualPurchase) {
            startActivity(ThreeTradeIPOPurchase.class);
        } else if (v.getId() == R.id.llMustRead) {
            // The notice page is opened in BrowserActivity, with its address passed under the
            // "nexturl" key.
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", "http://notice.example/news/20200318/13.shtml");
            startActivity(BrowserActivity.class, bundle);
        }
    }
}

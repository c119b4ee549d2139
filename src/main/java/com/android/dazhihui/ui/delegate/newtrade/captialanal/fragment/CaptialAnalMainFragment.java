package com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.EmptyStockActivity;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.TrendEntry;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.MyCaptialTrendView;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.MyCaptialZctjView;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.NormalScrollView;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 资金分析: two pages, the asset trend (0) and the asset flow (1); back on page 1 returns to page 0
 * (AccountDiagnosisMainScreen). A period button (MyCaptialTrendView's period types 0-4: 1, 2, 3, 6, 12 months back to
 * the first of the month) asks the account's assets of each day of the period (12470: date 1038, total assets 1087,
 * stock value 1065, the day's profit 1064) and its flows (12472: assets at the start 9036, transferred in 9037 and out
 * 9038, net inflow 9039, profit 1064, assets at the end 1087); the trend shows the accumulated and the day's profit
 * (收益走势, line chart) or the total assets and stock value (资产走势, column chart), the flow page the flows.
 */
public class CaptialAnalMainFragment extends DelegateBaseFragment implements View.OnClickListener {
    private static final int[] PERIOD_MONTHS = {1, 2, 3, 6, 12};
    private static final int[] PERIOD_BUTTONS = {R.id.btn_period_0, R.id.btn_period_1, R.id.btn_period_2,
            R.id.btn_period_3, R.id.btn_period_4};
    private static final int[] MODE_BUTTONS = {R.id.btn_mode_profit, R.id.btn_mode_assets};

    public int pageIndex;
    private View[] pages;
    private View root;
    private MyCaptialTrendView trendView;
    private MyCaptialZctjView flowView;
    private int periodType;
    private int chartMode;
    /** The last answer of 12470: the days of the period. */
    private TradeResult days;
    private TradeRequest2 daysRequest;
    private TradeRequest2 flowRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.captial_anal_main_fragment, container, false);
        NormalScrollView trendPage = (NormalScrollView) root.findViewById(R.id.captial_trend_page);
        trendView = (MyCaptialTrendView) root.findViewById(R.id.captial_trend_view);
        flowView = (MyCaptialZctjView) root.findViewById(R.id.captial_flow_view);
        trendPage.setView(trendView);
        trendView.setParentScroll(trendPage);
        pages = new View[]{trendPage, root.findViewById(R.id.captial_flow_page)};
        for (int id : PERIOD_BUTTONS) {
            root.findViewById(id).setOnClickListener(this);
        }
        for (int id : MODE_BUTTONS) {
            root.findViewById(id).setOnClickListener(this);
        }
        root.findViewById(R.id.tv_captial_flow).setOnClickListener(this);
        root.findViewById(R.id.tv_empty_stock).setOnClickListener(this);
        mark(MODE_BUTTONS, chartMode);
        selectPeriod(periodType);
        switchPage(pageIndex);
        return root;
    }

    public void switchPage(int index) {
        pageIndex = index;
        for (int i = 0; pages != null && i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < PERIOD_BUTTONS.length; i++) {
            if (id == PERIOD_BUTTONS[i]) {
                selectPeriod(i);
            }
        }
        for (int i = 0; i < MODE_BUTTONS.length; i++) {
            if (id == MODE_BUTTONS[i]) {
                chartMode = i;
                mark(MODE_BUTTONS, i);
                showTrend();
            }
        }
        if (id == R.id.tv_captial_flow) {
            switchPage(1);
        } else if (id == R.id.tv_empty_stock) {
            startActivity(EmptyStockActivity.class);
        }
    }

    /** Shows period type and asks the days and the flows of the period, from its first day to today. */
    private void selectPeriod(int type) {
        periodType = type;
        mark(PERIOD_BUTTONS, type);
        trendView.setPeriodDate(type);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, 1 - PERIOD_MONTHS[type]);
        start.set(Calendar.DAY_OF_MONTH, 1);
        String from = new SimpleDateFormat("yyyyMMdd", Locale.US).format(start.getTime());
        String to = TradeManager.getDate(0);
        ((TextView) root.findViewById(R.id.tv_flow_period)).setText("账户变化 " + from + " - " + to);
        daysRequest = send("12470", from, to);
        flowRequest = send("12472", from, to);
    }

    private TradeRequest2 send(String function, String from, String to) {
        TradeResult request = TradeManager.createRequest(function).put("1022", from).put("1023", to);
        TradeRequest2 sent = new TradeRequest2(new TradePacket[]{new TradePacket(request.toBytes())});
        registRequestListener(sent);
        sendRequest(sent, true);
        return sent;
    }

    /** Colours the chosen one of a row of buttons. */
    private void mark(int[] buttons, int chosen) {
        for (int i = 0; i < buttons.length; i++) {
            ((Button) root.findViewById(buttons[i])).setTextColor(getResources().getColor(
                    i == chosen ? R.color.captial_stock_blue : R.color.captial_stock_gray));
        }
    }

    /** Hands the days to the trend in the chosen chart mode (a new list each time: the view adds its start to it). */
    private void showTrend() {
        if (days == null) {
            return;
        }
        List<TrendEntry> entries = new ArrayList<TrendEntry>();
        BigDecimal profit = BigDecimal.ZERO;
        for (int i = 0; i < days.getRowCount(); i++) {
            String day = days.getString(i, "1064");
            if (day != null && day.trim().length() > 0) {
                profit = profit.add(new BigDecimal(day.trim()));
            }
            entries.add(chartMode == 0 ? new TrendEntry(days.getString(i, "1038"), profit.toPlainString(), day)
                    : new TrendEntry(days.getString(i, "1038"), days.getString(i, "1087"), days.getString(i, "1065")));
        }
        trendView.setData(entries, chartMode);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (request != daysRequest && request != flowRequest || !TradePacket.checkResponse(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (!result.isSuccess()) {
            showShortToast(result.getMessage());
        } else if (request == daysRequest) {
            days = result;
            showTrend();
        } else if (result.getRowCount() > 0) {
            flowView.setValues(result.getString(0, "9037"), result.getString(0, "9038"), result.getString(0, "9036"),
                    result.getString(0, "9039"), result.getString(0, "1064"), result.getString(0, "1087"));
        }
    }
}

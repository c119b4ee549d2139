/*
 * Shows capital-account detail records as cards, loading them page by page. init sets the layout,
 * then initHeader, which also finds cardStackView, then initAdapter, which needs that view, and
 * finally sends the first request. Each response is appended at the current offset, and the next
 * page is requested until the reported total is reached or a page comes back short. The header's
 * child with tag 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.cardstack.CardStackView;

public class CapitalAccountDetail extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private TradeRequest2 request;
    CardStackView cardStackView;
    AccountDetailAdapter adapter;
    private DzhHeader header;
    /**
     * Rows asked for per request. The page-full test in handleResponse compares against this
     * value, so it must match what was sent.
     */
    public int pageSize = 20;
    /**
     * Index of the next row to request, advanced by the row count of each response.
     */
    private int offset = 0;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.capital_account_detail);
        initHeader();
        initAdapter();
        loadData(true);
    }

    /**
     * ColumnConfig returns display names at index 0 and data keys at index 1, and the adapter gets
     * both.
     */
    private void initAdapter() {
        String[][] columnsArray = ColumnConfig.getColumns("");
        String[] column_names = columnsArray[0];
        String[] column_keys = columnsArray[1];
        adapter = new AccountDetailAdapter(this);
        adapter.setColumns(column_names, column_keys);
        cardStackView.setAdapter(adapter);
    }

    private void initHeader() {
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        cardStackView = (CardStackView) findViewById(R.id.stackview_main);
    }

    /**
     * Does nothing unless logged in. Each call sends the current offset and pageSize. When the
     * looked-up request value is empty, pageSize becomes 10000 for this request and all later
     * ones.
     */
    public void loadData(boolean is_first) {
        if (TradeManager.isLoggedIn()) {
            TradeResult ti = TradeManager.createRequest(String.valueOf("")).put("", offset).put("", pageSize);
            ti.put("", "");
            if (TextUtils.isEmpty(ti.get(""))) {
                pageSize = 10000;
                ti.put("", pageSize);
            }
            TradePacket[] p = new TradePacket[]{new TradePacket(ti.toBytes())};
            request = new TradeRequest2(p);
            registRequestListener(request);
            sendRequest(request, is_first);
        }
    }

    @Override
    public void handleResponse(Request r, Response response) {
        super.handleResponse(r, response);
        TradePacket tp = ((PacketResponse2) response).getPacket();
        if (tp == null) {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (TradePacket.checkResponse(tp, this) && r == this.request) {
            TradeResult result = TradeResult.parse(tp.getPayload());
            int totalSize = result.getInt("");
            int count = result.getRowCount();

            if (count == 0)
                return;
            // The offset is passed before being advanced, so the adapter places these rows after
            // those already loaded.
            adapter.loadData(result, offset);
            offset += count;
            // Without a total size, keep paging while full pages come back
            if (totalSize == -1) {
                if (count == pageSize) {
                    loadData(false);
                }
            } else if (offset < totalSize) {
                loadData(false);
            }
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 finishes the activity, and other tags are ignored. The method returns false in
        // every case.
        int id = (Integer) view.getTag();
        switch (id)
        {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig titleConfig) {
        String title = getResources().getString(R.string.HZ_ZJZHMX);
        titleConfig.style = 40;
        titleConfig.title = title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader view) {
        // Keeps the header instance the framework hands back, so changeLookFace restyles the same
        // view.
        header = view;
    }

    @Override
    protected void changeLookFace(ThemeMode type) {
        // The base theme change runs first, then the header is restyled to match.
        super.changeLookFace(type);
        header.changeLookFace();
    }
}

package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * Opening trade rights (交易权限服务开通): the customer's rights with their state, from the agreements
 * query (12376, 1026 = 9; 6002 the right of the extra "Protocol": 0 退市整理板, 1 风险警示板, 2 科创板,
 * blank all). Each row is 1862 the right, 1863 its state (1 open); a right not yet open opens its
 * agreement (1867 "title\u0002code\u0002type\u0002url", 1864 protocol, 1800, 1021, 1019) in
 * FundsSingleCommitmentDetail, which reads it (12378) and signs it (12380). Coming back reloads the rows.
 */
public class TradeSignProtocolScreen extends TradeFormActivity {
    private ListView listView;
    private Hashtable<String, String>[] rows;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trademenu_layout);
        ((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
        listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRight(rows[position]);
            }
        });
    }

    /** The right the screen is about (extra "Protocol"); -1 for all of them. */
    private int right() {
        return extras.getInt("Protocol", -1);
    }

    @Override
    public void onDataRefresh(boolean refreshRightNow) {
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        send(TradeManager.createRequest("12376").put("1026", "9").put("6002", right() < 0 ? "" : String.valueOf(right())));
    }

    private void openRight(Hashtable<String, String> row) {
        String name = Functions.toSafeString(row.get("1862"));
        if ("1".equals(row.get("1863"))) {
            promptTrade(name + "已开通");
            return;
        }
        startActivity(FundsSingleCommitmentDetail.class, agreement(row));
    }

    /** FundsSingleCommitmentDetail's arguments for the agreement of a 12376 row (1867, 1800, 1864, 1021, 1019). */
    public static Bundle agreement(Hashtable<String, String> row) {
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putSerializable("data", new FundCommitmentData("", "", Functions.toSafeString(row.get("1800")), Functions.toSafeString(row.get("1867"))));
        bundle.putString("id_protocol", row.get("1864"));
        bundle.putString("id_accounttype", row.get("1021"));
        bundle.putString("id_account", row.get("1019"));
        return bundle;
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        rows = result.getRows();
        String[] labels = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            labels[i] = Functions.toSafeString(rows[i].get("1862")) + ("1".equals(rows[i].get("1863")) ? "（已开通）" : "（未开通）");
        }
        listView.setAdapter(new StringListAdapter(this, labels));
    }

    @Override
    protected String title() {
        return right() < 0 ? getString(R.string.TradeRightSet) : getResources().getStringArray(R.array.TradeRightTitles)[right()];
    }
}

package com.android.dazhihui.ui.delegate.screen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.widget.DzhHeader;

/** A trade menu under a back-and-title header: a list of rows, a tapped one opened by open(position). */
public abstract class TradeListMenu extends TradeFormActivity {
    /** Shows the rows under the header. */
    protected void showRows(String[] rows) {
        setContentView(R.layout.trade_fundmenu);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        ListView list = (ListView) findViewById(R.id.FundMenu_ListView);
        list.setAdapter(new StringListAdapter(this, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
    }

    /** The row at position was tapped. */
    protected abstract void open(int position);

    @Override
    protected void onReply(Request req, TradeResult result) {
    }
}

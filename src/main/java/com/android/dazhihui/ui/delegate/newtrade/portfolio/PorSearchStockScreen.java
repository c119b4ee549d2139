/*
 * Lets the user find a stock and returns it with its latest price. SearchStockFragment does the
 * search and reports the choice to onStockSelected, which keeps the name and sends one 2955 quote
 * request for the code. handleResponse reads the code and the latest price from the reply, returns
 * them as result 1 and closes the screen.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.profit.SearchStockFragment;
import com.android.dazhihui.util.Functions;

import java.util.Collections;

/**
 * Picks a stock for a model portfolio: the code or name typed is searched on the quote server, the
 * stock picked is quoted (2955) and handed back as result 1 with NAME, CODE and ZXJ (latest price).
 */
public class PorSearchStockScreen extends BaseActivity implements SearchStockFragment.StockSelectListener {
    /**
     * The name chosen in the search list. The result carries this name, not a name from the reply.
     */
    private String name;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.por_search_stock_screen);
        SearchStockFragment search = new SearchStockFragment();
        // commitNow attaches the fragment at once, before the edit box and the listener are handed
        // to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_stock_list, search).commitNow();
        search.setSearchEdit((EditText) findViewById(R.id.edit));
        search.setStockSelectListener(this);
    }

    @Override
    public void onStockSelected(String name, String code, int market) {
        this.name = name;
        RequestPacket packet = new RequestPacket(2955);
        packet.writeShort(107);
        packet.writeShort(0);
        packet.writeStringVector(Collections.singletonList(code));
        RequestTask task = new RequestTask(packet);
        registRequestListener(task);
        sendRequest(task);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (!(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
        // Any 2955 reply that has data is taken, without being matched to the task that was sent.
        if (data == null || data.type != 2955 || data.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(data.data);
        reader.readShort();
        reader.readShort();
        reader.readShort();
        // The fourth short is read as the count of stocks. With none there is nothing to return,
        // and the screen stays open.
        if (reader.readShort() < 1) {
            return;
        }
        String code = reader.readString();
        reader.readString();
        int decimals = reader.readByte();
        reader.readByte();
        reader.readInt();
        reader.readInt();
        int latest = reader.readInt();
        reader.close();
        Intent result = new Intent();
        result.putExtra("NAME", name);
        result.putExtra("CODE", code);
        // The price arrives as an integer scaled by 10^decimals. For example, 1234 with 2 decimals
        // is divided by 100 into 12.34.
        result.putExtra("ZXJ", Functions.divide(String.valueOf(latest), String.valueOf((long) Math.pow(10, decimals)), decimals).toPlainString());
        setResult(1, result);
        finish();
    }
}

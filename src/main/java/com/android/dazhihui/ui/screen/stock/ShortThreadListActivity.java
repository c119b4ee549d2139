/*
 * Builds a bare ListView in code and sends one 3205 packet as soon as the screen initialises. On
 * the matching reply it decodes the events into the list the adapter was given, then refreshes the
 * adapter. A tap turns that row's name and code into a StockVo and opens the stock pages on it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.AppSession;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.ShortThreadListAdapter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * All of the day's short-thread (短线精灵) events, newest first (3205, up to 50); a row opens its
 * stock. Opened from the "查看更多" footer of the list under the SH000001 minute chart.
 */
public class ShortThreadListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Feeds both the adapter and row clicks, and is only refilled in handleResponse.
     */
    private final List<ShortThreadVo> events = new ArrayList<ShortThreadVo>();
    private ShortThreadListAdapter adapter;
    /**
     * Kept so handleResponse can ignore replies to any other request.
     */
    private RequestTask request;

    @Override
    protected void init(Bundle savedInstanceState) {
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ShortThreadListAdapter(this);
        adapter.setListDatas(events);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        setTitle(com.android.dazhihui.R.string.short_thread_setting);

        // Asks for at most 50 events (the short below), ending with the server type from
        // AppSession.
        RequestPacket packet = new RequestPacket(3205);
        packet.writeByte(3);
        packet.writeInt(-1);
        packet.writeShort(50);
        packet.writeInt(AppSession.getInstance().getServerType(false));
        request = new RequestTask(packet);
        registRequestListener(request);
        sendRequest(request);
    }

    @Override
    public void handleResponse(Request req, Response response) {
        if (req != request || !(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
        // An empty or foreign reply leaves the list as it was.
        if (data == null || data.type != 3205 || data.data == null || data.data.length == 0) {
            return;
        }
        // byte ok, int last sequence, int total, short count, the events oldest first
        PacketReader reader = new PacketReader(data.data);
        // Status, last sequence and total are read only to step past them.
        reader.readByte();
        reader.readInt();
        reader.readInt();
        int count = reader.readShort();
        // Cleared first so another reply replaces the events instead of adding to them.
        events.clear();
        for (int i = 0; i < count; i++) {
            ShortThreadVo event = new ShortThreadVo();
            event.decode3205(reader);
            // Insertion at the front reverses the server's oldest-first order: A, B, C arrive and
            // the list reads C, B, A.
            events.add(0, event);
        }
        reader.close();
        adapter.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes events directly, since the list view built in init has no header
        // rows.
        ShortThreadVo event = events.get(position);
        StockVo stock = new StockVo(event.name, event.code, 1, false);
        Bundle extras = new Bundle();
        extras.putParcelable("stock_vo", stock);
        StockNavigator.openStock(this, new Vector<StockVo>(Collections.singletonList(stock)), 0, extras);
    }
}

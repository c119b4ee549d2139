/*
 * Today's subscribable list is loaded, one row per entry. The button sends one buy order per
 * eligible row and collects each order's answer. stocks holds the rows of the last list reply and
 * is indexed like the ListView. orders holds the order requests still pending, and answers holds
 * their texts; both are reset on each press. When the last pending order is answered, or fails the
 * packet check, the collected answers are shown and the list is requested again.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One-key subscription (一键申购): today's new stocks with the quantity the account may subscribe
 * (12924: 1036 code, 1037 name, 1021/1019 market and shareholder account, 1041 issue price, 1040 the
 * quantity), and one button that subscribes each at its issue price and full quantity (a buy order,
 * 11116), then shows each one's answer and reloads the list. A list in multiple-choice mode subscribes
 * the rows checked (those with a quantity, at first).
 */
public class OneKeyStock extends DelegateBaseFragment {
    /** The list's function, the unit of the quantity and the answer when nothing is subscribed. */
    protected String listFunction = "12924", unit = "股", none = "今日没有可申购的新股";
    protected ListView list;
    private TradeRequest2 listRequest;
    /**
     * It starts empty, so a press before the first list reply sends nothing and shows the none
     * text.
     */
    private Hashtable<String, String>[] stocks = new Hashtable[0];
    private final List<TradeRequest2> orders = new ArrayList<>();
    private final StringBuilder answers = new StringBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trade_one_key_stock, container, false);
        list = (ListView) root.findViewById(R.id.one_key_list);
        root.findViewById(R.id.one_key_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeAll();
            }
        });
        // The list is requested as the view is built, but only if the user is logged in (see
        // requestStocks).
        requestStocks();
        return root;
    }

    /**
     * The data is wrapped in one packet, and this fragment is registered for the reply before the
     * request is sent.
     */
    private TradeRequest2 send(TradeResult data) {
        TradeRequest2 request = new TradeRequest2(new TradePacket[]{new TradePacket(data.toBytes())});
        registRequestListener(request);
        sendRequest(request, true);
        return request;
    }

    private void requestStocks() {
        // If the user is not logged in, nothing is sent and the list keeps what it showed.
        if (TradeManager.isLoggedIn()) {
            listRequest = send(TradeManager.createRequest(listFunction));
        }
    }

    private void subscribeAll() {
        // Clearing here drops orders still pending from an earlier press. Their late replies then
        // match nothing in orders and are ignored.
        orders.clear();
        answers.setLength(0);
        for (int i = 0; i < stocks.length; i++) {
            Hashtable<String, String> s = stocks[i];
            // Rows whose quantity is "0" are always skipped. In CHOICE_MODE_NONE every other row
            // is ordered; otherwise only checked rows are. For example, rows with 1040 of "1000"
            // and "0" in CHOICE_MODE_NONE send one order.
            if (!"0".equals(s.get("1040")) && (list.getChoiceMode() == ListView.CHOICE_MODE_NONE || list.isItemChecked(i))) {
                orders.add(send(TradeManager.createRequest("11116").put("1026", "0").put("1021", s.get("1021"))
                        .put("1019", s.get("1019")).put("1036", s.get("1036")).put("1041", s.get("1041"))
                        .put("1040", s.get("1040"))));
            }
        }
        // The none text is shown only when no row qualified.
        if (orders.isEmpty()) {
            promptTrade(none);
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (!TradePacket.checkResponse(packet, getActivity())) {
            // A failed order reply still counts as answered. When it was the last one, any
            // collected answers are shown and the list is reloaded even if there is nothing to
            // show.
            if (orders.remove(request) && orders.isEmpty()) {
                if (answers.length() > 0) {
                    promptTrade(answers.toString());
                }
                requestStocks();
            }
            return;
        }
        TradeResult result = TradeResult.parse(packet.getPayload());
        if (request == listRequest) {
            // The new rows replace stocks, and the row texts and ticks are rebuilt from them.
            stocks = result.getRows();
            String[] items = new String[stocks.length];
            for (int i = 0; i < stocks.length; i++) {
                // For example, a row reads "name code  price元  可申购1000股", with unit giving the
                // last word.
                items[i] = stocks[i].get("1037") + " " + stocks[i].get("1036") + "  " + stocks[i].get("1041")
                        + "元  可申购" + stocks[i].get("1040") + unit;
            }
            list.setAdapter(listAdapter(items));
            for (int i = 0; i < stocks.length; i++) {
                // In multiple-choice mode this pre-ticks rows that have a quantity. In
                // CHOICE_MODE_NONE, ListView ignores setItemChecked.
                list.setItemChecked(i, !"0".equals(stocks[i].get("1040")));
            }
        } else if (orders.remove(request)) {
            // Each answer goes on its own line: the contract number 1042 on success, or the
            // server's message otherwise.
            answers.append(answers.length() > 0 ? "\n" : "").append(result.isSuccess()
                    ? "申购成功，合同号" + result.getString(0, "1042") : result.getMessage());
            if (orders.isEmpty()) {
                promptTrade(answers.toString());
                requestStocks();
            }
        }
    }

    /**
     * The default is a plain string list. ConBondEntrustOneKey overrides this to use a
     * multiple-choice row layout.
     */
    protected ListAdapter listAdapter(String[] items) {
        return new StringListAdapter(getActivity(), items);
    }
}

/*
 * Turns the text of a search field into a list of matching stocks. setSearchEdit hooks the field
 * so that each edit runs search, which sends a 2943 packet with the upper-cased keyword.
 * handleResponse parses the reply into rows of code, name and market, and showStocks puts them
 * into both the stocks list and the adapter. Because currentTask is replaced on each edit, only
 * the reply to the latest request is shown. A tapped row goes to the StockSelectListener, and the
 * size of each new result list goes to the ResultCountListener.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.SearchPopup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock picker of the offline holding screen: each change of the search field asks the quote
 * server for the stocks whose code or name matches (2943) and lists them; a row picked is handed to
 * the StockSelectListener, the row count to the ResultCountListener.
 */
public class SearchStockFragment extends BaseFragment {
    private SearchPopup searchPopup;
    private StockSelectListener stockSelectListener;
    private ResultCountListener resultCountListener;
    private ArrayAdapter<String> adapter;
    /**
     * Rows that run parallel to the adapter's entries, each {code, name, market as text}. The
     * click handler looks rows up here by position, so showStocks refills both together.
     */
    private final List<String[]> stocks = new ArrayList<String[]>();
    /**
     * The latest request sent; handleResponse drops replies to any other task. It is set to null
     * after an empty keyword, so every pending reply becomes stale.
     */
    private RequestTask currentTask;

    public interface StockSelectListener {
        void onStockSelected(String name, String code, int market);
    }

    public interface ResultCountListener {
        void onResultCountChanged(int count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // A mutable ArrayList is needed because showStocks clears the adapter and adds to it.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] stock = stocks.get(position);
                if (stockSelectListener != null) {
                    // Rows keep the code first, but the listener takes the name first: stock[1] is
                    // the name and stock[0] the code, and the market text is turned back into an
                    // int.
                    stockSelectListener.onStockSelected(stock[1], stock[0], Functions.parseInt(stock[2]));
                }
            }
        });
        return list;
    }

    public void setSearchEdit(EditText edit) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a field holding only spaces counts as empty and clears the list
                // without a request.
                search(s.toString().trim());
            }
        });
    }

    /** The key panel typing into the search field; scrolling the list closes it. */
    public void setSearchPopup(SearchPopup popup) {
        this.searchPopup = popup;
    }

    public void setStockSelectListener(StockSelectListener listener) {
        this.stockSelectListener = listener;
    }

    public void setResultCountListener(ResultCountListener listener) {
        this.resultCountListener = listener;
    }

    private void search(String keyword) {
        // An empty keyword sends nothing. Clearing currentTask means that a reply still on its way
        // for an earlier keyword is ignored.
        if (keyword.length() == 0) {
            currentTask = null;
            showStocks(new ArrayList<String[]>());
            return;
        }
        RequestPacket packet = new RequestPacket(2943);
        // Upper-cased before sending, so typing "abc" and "ABC" sends the same request.
        packet.writeString(keyword.toUpperCase());
        RequestTask task = new RequestTask(packet);
        // Recorded before sending so that handleResponse can match the reply to this task.
        currentTask = task;
        registRequestListener(task);
        sendRequest(task);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Compares by identity with the latest task, so a late reply to an earlier keyword cannot
        // overwrite newer results. Example: typing "60" and then "600" sends two tasks, and only
        // the second one's reply is shown.
        if (request != currentTask || !(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
        if (data == null || data.type != 2943 || data.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(data.data);
        List<String[]> found = new ArrayList<String[]>();
        // The reply holds a short count, then for each stock a code string, a name string and one
        // market byte, read in that order.
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            String code = reader.readString();
            String name = reader.readString();
            found.add(new String[] {code, name, String.valueOf(reader.readByte())});
        }
        reader.close();
        showStocks(found);
    }

    private void showStocks(List<String[]> found) {
        // stocks is refilled before the adapter, so a click never indexes past the rows behind the
        // entries shown.
        stocks.clear();
        stocks.addAll(found);
        if (adapter != null) {
            adapter.clear();
            for (String[] stock : found) {
                // Each entry shows the name, two spaces, then the code as Functions.getDisplayCode
                // renders it.
                adapter.add(stock[1] + "  " + Functions.getDisplayCode(stock[0]));
            }
        }
        if (resultCountListener != null) {
            // Reported on every refresh, including 0 for an empty keyword, even if the adapter has
            // not been created yet.
            resultCountListener.onResultCountChanged(found.size());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ListView) view).setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView list, int state) {
                // Any scroll state other than idle, such as a touch scroll or a fling, hides the
                // key panel if it is showing.
                if (state != SCROLL_STATE_IDLE && searchPopup != null && searchPopup.isShowing()) {
                    searchPopup.hide();
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView list, int first, int visible, int total) {
            }
        });
    }
}

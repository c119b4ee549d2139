/*
 * Keeps a code field and a name label in one row and turns each text change into listener calls.
 * afterTextChanged feeds onCodeChanged, which first reports the raw text. It then reports a
 * clearing, reports a code set while settingCode is true, or sends a 2943 search. handleResponse
 * accepts only the reply to the newest search whose key still matches the field. It then either
 * selects the stock by itself or opens a ListPopupWindow at anchorView. select writes the code
 * back under settingCode, so that write reports onStockCodeSet rather than starting another
 * search.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.screen.trade.FuzzyQueryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The order form's stock code field with the stock's name beside it. Typed text is searched on the
 * quote server (2943, code or name) and the stocks found are offered under the anchor view; a
 * stock picked (or the only one found for six typed characters) is reported with onStockSelected.
 * A code set by the form itself is reported with onStockCodeSet, an emptied field with
 * onStockCleared.
 */
public class TradeStockFuzzyQueryView extends LinearLayout implements ResponseListener {
    /**
     * onCodeTextChanged comes first on every change, even one that empties the field; at most one
     * of the other calls follows it.
     */
    public interface QueryListener {
        void onStockSelected(FuzzyQueryItem item, boolean fromSearch);

        void onStockCodeSet(String code);

        void onStockCleared();

        void onCodeTextChanged(CharSequence text);
    }

    private final EditText etCode;
    private final TextView tvName;
    private View anchorView;
    private QueryListener listener;
    private ListPopupWindow popup;
    /**
     * searchTask and searchKey hold only the newest search; handleResponse drops a reply to any
     * older task.
     */
    private RequestTask searchTask;
    private String searchKey;
    /** True while the form itself sets the code: no search is made for it. */
    private boolean settingCode;

    public TradeStockFuzzyQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        etCode = new EditText(context);
        etCode.setHint("股票代码");
        etCode.setSingleLine();
        addView(etCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvName = new TextView(context);
        tvName.setPadding(16, 0, 16, 0);
        addView(tvName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        anchorView = this;
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCodeChanged(s.toString().trim());
            }
        });
    }

    private void onCodeChanged(String code) {
        if (listener != null) {
            listener.onCodeTextChanged(code);
        }
        // Any edit wipes the name. select sets it again only after its own setText has passed
        // through here.
        tvName.setText("");
        if (code.length() == 0) {
            dismissPopup();
            if (listener != null) {
                listener.onStockCleared();
            }
            return;
        }
        // Checked after the empty case, so clearing the code from the form reports onStockCleared,
        // not onStockCodeSet.
        if (settingCode) {
            if (listener != null) {
                listener.onStockCodeSet(code);
            }
            return;
        }
        search(code);
    }

    /**
     * Each call replaces searchTask, so each keystroke sends a new request and earlier replies
     * stop matching.
     */
    private void search(String key) {
        searchKey = key;
        RequestPacket packet = new RequestPacket(2943);
        packet.writeString(key);
        searchTask = new RequestTask(packet);
        searchTask.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(searchTask);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (request != searchTask || !(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
        // The key check drops a reply whose field text changed after the request was sent. For
        // example, a reply for 600 is dropped once the field reads 6005.
        if (data == null || data.type != 2943 || data.data == null
                || !searchKey.equals(etCode.getText().toString().trim())) {
            return;
        }
        PacketReader reader = new PacketReader(data.data);
        final List<FuzzyQueryItem> items = new ArrayList<>();
        // Reply layout: a short count, then for each stock a code string, a name string and one
        // byte.
        int count = reader.readShort();
        for (int i = 0; i < count; i++) {
            String code = reader.readString();
            String name = reader.readString();
            items.add(new FuzzyQueryItem(code, name, reader.readByte()));
        }
        reader.close();
        // Exactly one match for a six-character key is taken without a list. Typing 600000 with
        // one stock found fills it at once. Five characters, or several matches, show the list
        // instead.
        if (items.size() == 1 && searchKey.length() == 6) {
            select(items.get(0));
            return;
        }
        // Any older list goes before the new one, and none is shown when nothing was found.
        dismissPopup();
        if (items.isEmpty()) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(anchorView);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(items.get(position));
            }
        });
        popup.show();
    }

    private void select(FuzzyQueryItem item) {
        dismissPopup();
        // Codes longer than two characters lose their first two, so an eight-character code keeps
        // its last six. Shorter codes stay as they are.
        String code = item.getCode().length() > 2 ? item.getCode().substring(2) : item.getCode();
        // With the flag set, the setText below reports onStockCodeSet instead of searching again.
        // setText is skipped when the field already holds the code.
        settingCode = true;
        if (!code.equals(etCode.getText().toString())) {
            etCode.setText(code);
        }
        settingCode = false;
        etCode.setSelection(etCode.getText().length());
        tvName.setText(item.getName());
        if (listener != null) {
            listener.onStockSelected(item, true);
        }
    }

    /**
     * popup is nulled even when it is not showing, so the next reply always builds a fresh list.
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /**
     * A failed or timed-out search leaves the field and any open list as they are.
     */
    @Override
    public void netException(Request request, Exception ex) {
    }

    @Override
    public void handleTimeout(Request request) {
    }

    public void setTradeStockFuzzyQueryListener(QueryListener listener) {
        this.listener = listener;
    }

    /** Where the list of stocks found opens. */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public EditText getmEtCode() {
        return etCode;
    }

    public String getStockName() {
        return tvName.getText().toString();
    }

    public void setStockName(String name) {
        tvName.setText(name);
    }

    /** Ahead of a code the form sets: any open list of stocks found goes. */
    public void prepareSetCode() {
        dismissPopup();
    }

    /** The form sets the code; it is reported with onStockCodeSet (an empty one with onStockCleared). */
    public void setStockCode(String code) {
        // The TextWatcher runs inside setText, so the flag covers exactly this write. Resetting it
        // afterwards lets later user edits search again.
        settingCode = true;
        etCode.setText(code);
        settingCode = false;
    }

    public void clearCode() {
        setStockCode("");
    }

    public void setEtSelection(int index) {
        // Clamped to the text length, so a larger index puts the cursor at the end instead of
        // throwing.
        etCode.setSelection(Math.min(index, etCode.getText().length()));
    }

    /** The code field's background (a drawable resource). */
    public void setEtFrame(int resId) {
        etCode.setBackgroundResource(resId);
    }

    /** The large-font form: bigger text. */
    public void setLargeMode() {
        etCode.setTextSize(18);
        tvName.setTextSize(18);
    }
}

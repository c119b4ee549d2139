/*
 * A search box and a list that show records kept by HistoryRecorder. The constructor builds the
 * input box, the button and the list, and wires them to the listener. refreshList (companies,
 * filtered by a key) and showHistory (funds) both pass their rows to show, which keeps the rows
 * list in step with the adapter. Typing refilters only when fuzzy is on, while the button always
 * reports the trimmed text. The list stays empty until the owner calls one of the two.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A search box over a list: the fund companies met before whose name or code holds the key typed
 * (fuzzy), or the funds looked up before (history). A row or the 搜索 button goes to the listener.
 */
public class HistorySearchView extends LinearLayout {
    private final EditText input;
    private final ListView list;
    /**
     * Indexed like the adapter's texts, so a tapped position maps back to its {name, code, third
     * value} row, and show replaces both together.
     */
    private final List<String[]> rows = new ArrayList<>();
    /**
     * False by default, so typing leaves the list as it is until setFuzzy(true).
     */
    private boolean fuzzy;
    /**
     * While unset, taps and searches are dropped.
     */
    private SearchClickListener listener;

    public HistorySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        input.setSingleLine(true);
        // Zero width with weight 1 gives the box all the width the button leaves.
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(context);
        search.setText("搜索");
        bar.addView(search);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The key is trimmed but may be empty, and the view leaves any check to the
                    // listener.
                    listener.onSearch(input.getText().toString().trim());
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    String[] row = rows.get(position);
                    // The third value is the flag for a fund row or the status for a company row,
                    // as HistoryRecorder.list returns them.
                    listener.onItemClick(row[0], row[1], row[2]);
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (fuzzy) {
                    // Reads the stored companies again on every edit, and with fuzzy on this
                    // replaces a fund history shown by showHistory with companies.
                    refreshList(s.toString().trim());
                }
            }
        });
    }

    /**
     * Does not refresh the list, and takes effect on the next edit.
     */
    public void setFuzzy(boolean fuzzy) {
        this.fuzzy = fuzzy;
    }

    public void setOnClickSearch(SearchClickListener listener) {
        this.listener = listener;
    }

    public void setTextHintSearch(String hint) {
        input.setHint(hint);
    }

    public void setEditTextMaxLength(int length) {
        // Replaces every filter on the box with this single length limit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /** The companies met before whose name or code holds key (all for an empty key). */
    public void refreshList(String key) {
        List<String[]> shown = new ArrayList<>();
        for (String[] row : HistoryRecorder.list(false)) {
            // A case-sensitive substring test on name or code, so the key 600 matches a code such
            // as 600519.
            if (row[0].contains(key) || row[1].contains(key)) {
                shown.add(row);
            }
        }
        show(shown);
    }

    /** The funds looked up before. */
    public void showHistory() {
        show(HistoryRecorder.list(true));
    }

    private void show(List<String[]> shown) {
        rows.clear();
        rows.addAll(shown);
        List<String> texts = new ArrayList<>();
        for (String[] row : rows) {
            texts.add(row[0] + "  " + row[1]);
        }
        // A new adapter is set each time rather than the old one being updated.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
    }
}

/*
 * Shows a read-only block of text passed in the launching intent's extras under "str", with the
 * header title taken from "title". init reads the extras, inflates the layout and registers this
 * activity as the header's click and title listener, so createTitleObj and OnChildClick serve that
 * header.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeTextNew extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private String text = null;
    private String title;

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "" default keeps the title non-null when only that key is missing; with no
            // extras at all, title stays null.
            this.title = bundle.getString("title", "");
            this.text = bundle.getString("str");
        }
        View view = LayoutInflater.from(this).inflate(R.layout.trade_text, null);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(view);
        this.header = (DzhHeader) view.findViewById(R.id.addTitle);
        this.header.setup(this, this);
        TextView ts = (TextView) view.findViewById(R.id.show);
        // When "str" is absent, the TextView keeps whatever text the layout gives it.
        if (this.text != null) {
            ts.setText(this.text);
        }
        ts.setTextSize(20.0f);
        ts.setTextColor(getResources().getColor(R.color.list_time));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 84 is Android's KeyEvent.KEYCODE_SEARCH; the search screen opens and the key still goes
        // on to the superclass.
        if (keyCode == 84) {
            startActivity(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a view tagged 0 closes the screen; false is returned for every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        // Uses the title read from the extras in init.
        titleConfig.title = this.title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // Restyles whichever header was stored last, by init or by getTitle.
        this.header.changeLookFace();
    }
}

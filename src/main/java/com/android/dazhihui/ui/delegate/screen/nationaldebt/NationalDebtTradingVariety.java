package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.widget.DzhHeader;

/** The reverse-repo varieties of national debt (code, name, days), from R.array.NationalDebtVarieties; a row opens its lending order. */
public class NationalDebtTradingVariety extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /** The header's title. */
    protected String title = "交易品种";

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_fundmenu);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        ListView list = (ListView) findViewById(R.id.FundMenu_ListView);
        list.setAdapter(new StringListAdapter(this, getResources().getStringArray(R.array.NationalDebtVarieties)));
        // a variety opens its lending order: the sell form of the stock trade screen with its code
        list.setOnItemClickListener((parent, row, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("scode", ((String) parent.getItemAtPosition(position)).split(" ")[0]);
            startActivity(TradeCommonStock.class, bundle);
        });
    }

    @Override
    public boolean OnChildClick(View view) {
        if ((Integer) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }
}

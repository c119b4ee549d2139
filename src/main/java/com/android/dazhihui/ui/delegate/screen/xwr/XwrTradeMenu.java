package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.DzhHeader;

/** The micro-loan (小微融) menu: credit authorization (XwrZxsx) and the agreement's signing (12376). */
public class XwrTradeMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private static final String[] ITEMS = {"征信授信", "小微融协议签署"};
    /** The header's title. */
    protected String title = "小微融";

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showItems();
    }

    /** The screen's views: the menu's rows. */
    protected void showItems() {
        setContentView(R.layout.trade_fundmenu);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        ListView list = (ListView) findViewById(R.id.FundMenu_ListView);
        list.setAdapter(new StringListAdapter(this, ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XwrTradeMenu.this, position == 0 ? XwrZxsx.class : CashBaoQuirys.class);
                intent.putExtra("type", 2);
                intent.putExtra("id_Mark", 12376);
                intent.putExtra("name_Mark", ITEMS[position]);
                intent.putExtra("isxwrsign", true);
                startActivity(intent);
            }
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

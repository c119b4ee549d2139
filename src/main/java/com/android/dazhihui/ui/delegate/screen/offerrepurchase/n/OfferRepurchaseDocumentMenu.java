package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

/** The repo documents ("document", SignDocument list) by name; a name opens its page (docUrl) in the browser. */
public class OfferRepurchaseDocumentMenu extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_query_layout);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        final ArrayList<OfferRepurchaseQueryMenu.SignDocument> documents = getIntent().getParcelableArrayListExtra("document");
        String[] names = new String[documents.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = documents.get(i).docName;
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new MenuAdapter(this, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", documents.get(position).docUrl);
                startActivity(BrowserActivity.class, bundle);
            }
        });
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = "协议";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}

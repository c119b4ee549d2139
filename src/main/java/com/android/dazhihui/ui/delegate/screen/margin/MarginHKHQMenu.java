/*
 * Shows a menu of margin repayment entries and opens the shared screen MarginCommonScreen2 for the
 * chosen one. Rows are matched by their full text against string resources. Each match passes a
 * mode (2 or 3) and a type (0 or 1) in the extras. The title comes from the launching intent's
 * name_Mark extra, with a resource default.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarginHKHQMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private DzhHeader header;
    private String[] menuItems;
    private ListView listView;
    private String title;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The content view is set first so that initViews can find the header and the list.
        setContentView(R.layout.trade_margin_special_menu);
        initViews();
        initData();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.header);
        listView = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default applies only when extras exist but lack name_Mark; with no extras at
            // all, title stays null.
            title = bundle.getString("name_Mark", getString(R.string.MarginMenuMain_HKHQ));
        }
        // title is assigned before header.setup receives this activity as its listener.
        header.setup(this, this);
        // Loaded at most once per instance.
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.MarginHKHQMenu);
        }
        listView.setAdapter(new StringListAdapter(this, menuItems));
        listView.setOnItemClickListener(new HKHQMenuItemClickListener());
    }

    class HKHQMenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            TextView tv = (TextView) v.findViewById(R.id.child_tv);
            String text = tv.getText().toString();
            Bundle bundle = new Bundle();
            // Unlike the debt menu, the row text is compared as it is, with no prefix removed. The
            // four entries form a two-by-two grid: XJHK and MQHK use mode 2, XQHH and MQHQ use
            // mode 3, and in each pair the first uses type 0 and the second type 1.
            if (text.equals(getResources().getString(R.string.MarginMenuMain_XJHK))) {
                bundle.putInt("mode", 2);
                bundle.putInt("type", 0);
                startActivity(MarginCommonScreen2.class, bundle);
            } else if (text.equals(getResources().getString(R.string.MarginMenuMain_MQHK))) {
                bundle.putInt("mode", 2);
                bundle.putInt("type", 1);
                startActivity(MarginCommonScreen2.class, bundle);
            } else if (text.equals(getResources().getString(R.string.MarginMenuMain_XQHH))) {
                bundle.putInt("mode", 3);
                bundle.putInt("type", 0);
                startActivity(MarginCommonScreen2.class, bundle);
            } else if (text.equals(getResources().getString(R.string.MarginMenuMain_MQHQ))) {
                bundle.putInt("mode", 3);
                bundle.putInt("type", 1);
                startActivity(MarginCommonScreen2.class, bundle);
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        int cmd = (Integer) v.getTag();
        if (cmd == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Uses the title from the intent, which may be null as noted in initData.
        String pageName = title;
        config.style = 40;
        config.title = pageName;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader headText) {
        // Replaces the header reference from initViews with the one the header supplies.
        this.header = headText;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }
}

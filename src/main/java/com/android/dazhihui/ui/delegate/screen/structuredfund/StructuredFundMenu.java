/*
 * Shows the structured-fund menu as a numbered list read from a string array. Tapping an item
 * first requires a shareholder account and shows a warning dialog if there is none. Otherwise the
 * listener strips the number prefix from the tapped row's text and compares it with four resource
 * strings. Each match starts FundFragmentActivity or StructuredFundCommonActivity with its own set
 * of extras. The header's child click with tag 0 closes the screen, and theme changes are passed
 * on to the header.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

public class StructuredFundMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{

    private DzhHeader header;
    /** 菜单项。*/
    private String[] menuItems;
    @Override
    public void init(Bundle savedInstanceState) {
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader)findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView menuListView = (ListView) findViewById(R.id.FundMenu_ListView);
        // loadMenuItems returns this same field, so the prefix loop below edits the cached array
        // itself rather than a copy.
        menuItems = loadMenuItems();
        // Prefix each item with its 1-based position
        for (int i = 0; i < menuItems.length; i++) {
            // For example, item index 1 with text "X" becomes "2.X".
            menuItems[i] = (i + 1) + "." + menuItems[i];
        }
        menuListView.setAdapter(new StringListAdapter(this, menuItems));
        menuListView.setOnItemClickListener(new MenuItemClickListener());
    }

    /** 载入菜单项。
     */
    private String[] loadMenuItems() {
        // The resources are read only on the first call; later calls return the field as it
        // stands.
        if (menuItems == null) {
            Resources res = this.getResources();
            menuItems = res.getStringArray(R.array.StructuredFundMenu);
        }
        return menuItems;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "分级基金";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found in initViews with the one the header framework passes in.
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // The tag must be an Integer, or the unboxing cast fails. Only key 0 finishes the
        // activity, and the method returns false in every case.
        int key = (Integer)v.getTag();
        if (key == 0) {
            this.finish();
        }
        return false;
    }
    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The account check runs before the row text is read, so no item opens anything
            // without an account.
            if(!TradeManager.hasShareholderAccount()) {
                final BaseDialog dialog = new BaseDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.setContentText("没有股东账号不能交易。");
                dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showInActivity(StructuredFundMenu.this);
                return;
            }
            Resources res = getResources();
            TextView textView = (TextView) view.findViewById(R.id.child_tv);
            String myMenuItem = textView.getText().toString();
            // Cuts everything through the first ".", which removes the number added in initViews.
            // For example, "3.X" becomes "X", which can then be compared with the plain resource
            // strings.
            myMenuItem = myMenuItem.substring(myMenuItem.indexOf(".") + 1);
            // Text that matches none of the four strings starts nothing.
            if(myMenuItem.equals(res.getString(R.string.StructuredFundMenu_JJFC))) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", getString(R.string.StructuredFundMenu_JJFC));
                bundle.putInt("mark_type", 35);
                startActivity(FundFragmentActivity.class, bundle);
            }
            else if (myMenuItem.equals(res.getString(R.string.StructuredFundMenu_JJHB))) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", getString(R.string.StructuredFundMenu_JJHB));
                bundle.putInt("mark_type", 36);
                startActivity(FundFragmentActivity.class, bundle);
            }
            else if (myMenuItem.equals(res.getString(R.string.StructuredFundMenu_WTCD))) {
                Bundle bundle = new Bundle();
                // This branch opens StructuredFundCommonActivity with type and flags, unlike the
                // other branches, which pass a name and mark_type to FundFragmentActivity.
                bundle.putInt("type", 2);
                bundle.putBoolean("typefund", true);
                bundle.putBoolean("issinglepage",true);
                startActivity(StructuredFundCommonActivity.class, bundle);
            }
            else if (myMenuItem.equals(res.getString(R.string.StructuredFundMenu_DRWT))) {
                Bundle bundle = new Bundle();
                // Passes the stripped row text, which at this point equals the
                // StructuredFundMenu_DRWT string. This branch is the only one that also adds an
                // id_Mark.
                bundle.putString("name_Mark", myMenuItem);
                bundle.putInt("mark_type", 1);
                bundle.putInt("id_Mark", 12912);
                startActivity(FundFragmentActivity.class, bundle);
            }
        }

    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // Refreshes the header after the base class has applied the new theme.
        header.changeLookFace();
    }
}

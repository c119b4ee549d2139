/*
 * Shows a two-row menu for the bound mobile account, one row to change the number and one to
 * cancel it, each behind a confirmation dialog. MenuAdapter renders each label with the stored
 * number beside it and routes a tap, by the label's text, to confirmModifyMobile or
 * confirmCancelAccount. Confirming a change only opens MobileModifyScreen. Confirming a
 * cancellation logs out of trading, clears TradeSettings, DelegateManager data and accounts, the
 * self-selected stocks and groups, then shows a success dialog that closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class MobileAccountManagerScreen extends BaseActivity
  implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener
{
  /**
   * The click handler compares against the same literal text, not these fields, so renaming a
   * label in menuItems also means changing those comparisons.
   */
  final String modifyLabel = "修改手机号";
  final String cancelLabel = "注销手机号";

  private String[] menuItems = { "修改手机号", "注销手机号" };
  private LayoutInflater inflater;
  DzhHeader header;
  private MenuAdapter adapter;

  protected void init(Bundle savedInstanceState)
  {
    setContentView(R.layout.mobile_account_manager_layout);
    initInflater();
    header = ((DzhHeader)findViewById(R.id.mainmenu_upbar));
    header.setup(this, this);
    adapter = new MenuAdapter();
    ListView listView = (ListView)findViewById(R.id.listview);
    listView.setAdapter(adapter);
  }

  protected void onResume()
  {
    super.onResume();
    // Re-renders every row so the number column reflects the current TradeSettings.mobileAccount
    // when this screen comes back to the foreground.
    adapter.notifyDataSetChanged();
  }

  private void initInflater() {
    inflater = LayoutInflater.from(this);
  }

  private void openModifyScreen()
  {
    startActivity(MobileModifyScreen.class);
  }

  private void confirmModifyMobile() {
    BaseDialog dialog = new BaseDialog();
    dialog.setTitle("温馨提示");
    // The wording differs only to warn that an active trading session will also be ended.
    if (TradeManager.isLoggedIn())
      dialog.setContentText(
        "修改手机号会退出委托且会清掉与之绑定的委托账号，确认还要修改？");
    else {
      dialog.setContentText("修改手机号会清掉与之绑定的委托账号，确认还要修改？");
    }
    dialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener()
    {
      public void onListener()
      {
        openModifyScreen();
      }
    });
    dialog.setLeftButton(getResources().getString(R.string.cancel), null);
    dialog.setCancelable(false);
    dialog.showInActivity(this);
  }

  private void confirmCancelAccount() {
    BaseDialog dialog = new BaseDialog();
    if (TradeManager.isLoggedIn())
      dialog.setContentText(
        "账户注销会退出委托，清掉与之绑定的委托账号且会导致原有的自选股数据丢失，确认还要注销？");
    else {
      dialog.setContentText("账户注销会清掉与之绑定的委托账号且会导致原有的自选股数据丢失，确认还要注销？");
    }
    dialog.setCancelable(false);
    dialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener()
    {
      // Order matters here: settings are cleared and loginFlag reset to 0 before save(48), so the
      // cleared state is what gets persisted. Local data and groups are then reset before the
      // success dialog appears.
      public void onListener() {
        if (TradeManager.isLoggedIn()) {
          TradeManager.logout();
        }
        TradeSettings.getInstance().clear();
        TradeSettings.loginFlag = 0;
        TradeSettings tradeSetting = TradeSettings.getInstance();
        tradeSetting.save(48);
        TradeManager.logout();
        DelegateManager.getInstance().clearData();
        DelegateManager.getInstance().clearAccounts();
        clearSelfStocks();
        SelfGroupManager.getInstance().reset();
        showCancelSuccess();
      }
    });
    dialog.setLeftButton(getResources().getString(R.string.cancel), null);
    dialog.showInActivity(this);
  }

  private void clearSelfStocks()
  {
    SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
    manager.clearLocalSelfStockVector();
    // With cloud sync on, the emptied local list is uploaded so the synced copy matches it;
    // otherwise only the local list is cleared.
    if (AppConfig.isCloudSyncEnabled())
      manager.requestUploadSelfStock();
  }

  private void showCancelSuccess()
  {
    BaseDialog dialog = new BaseDialog();
    dialog.setContentText("手机号注销成功");
    dialog.setCancelable(false);
    dialog.setRightButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener()
    {
      public void onListener()
      {
        finish();
      }
    });
    dialog.showInActivity(this);
  }

  public boolean OnChildClick(View v)
  {
    // Only tag 0 closes the screen; any other tag is ignored, and the method returns false in
    // every case.
    int id = ((Integer)v.getTag()).intValue();
    switch (id)
    {
    case 0:
      finish();
      break;
    }
    return false;
  }

  public void createTitleObj(Context context, DzhHeader.TitleConfig config)
  {
    config.title = "手机账号";
    config.style = 40;
    config.listener = this;
  }

  public void getTitle(DzhHeader mHeader)
  {
    header = mHeader;
  }

  protected void changeLookFace(ThemeMode mode)
  {
    super.changeLookFace(mode);
    header.changeLookFace();
  }

  /**
   * Held in the row view's tag so a recycled row can reuse its TextViews instead of looking them
   * up again.
   */
  class ItemViewHolder {
    TextView label;
    TextView mobileView;

    ItemViewHolder() {
    }
  }

  private class MenuAdapter extends BaseAdapter {
    private MenuAdapter() {
    }

    public int getCount() { return menuItems.length; }

    public Object getItem(int position)
    {
      return menuItems[position];
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are recycled by the ListView, so the holder comes either from a fresh inflate or from
      // the reused view's tag.
      MobileAccountManagerScreen.ItemViewHolder holder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.mobile_account_manager_item, null);
        holder = new ItemViewHolder();
        holder.label = ((TextView)convertView.findViewById(R.id.tv));
        holder.mobileView = ((TextView)convertView.findViewById(R.id.tv_mobile));
        convertView.setTag(holder);
      } else {
        holder = (MobileAccountManagerScreen.ItemViewHolder)convertView.getTag();
      }

      // Captured by the click listener, which is rebound on every call because a recycled row may
      // now show a different position.
      final String item = menuItems[position];
      holder.label.setText(item);
      // Show the bound mobile number when an 11-digit number and its second entry are present
      if ((TradeSettings.mobileAccount != null) && (TradeSettings.mobileAccount.length >= 2) && (TradeSettings.mobileAccount[0]
        .length() == 11) && (TradeSettings.mobileAccount[1].length() > 0)) {
        // Both rows show the same number. For example, a first entry of 10 characters, or an empty
        // second entry, leaves both rows blank.
        holder.mobileView.setText(TradeSettings.mobileAccount[0]);
      } else {
        holder.mobileView.setText("");
      }

      convertView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          // Dispatch is by label text, so a menuItems entry matching neither string renders a row
          // that does nothing when tapped.
          if (item.equals("修改手机号"))
            MobileAccountManagerScreen.this.confirmModifyMobile();
          else if (item.equals("注销手机号"))
            MobileAccountManagerScreen.this.confirmCancelAccount();
        }
      });
      return convertView;
    }
  }
}

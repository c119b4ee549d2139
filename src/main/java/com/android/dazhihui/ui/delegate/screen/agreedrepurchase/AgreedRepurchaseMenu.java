/*
 * Shows the agreed-repurchase menu: six query titles are numbered on init and listed. A tap strips
 * the number, matches the title to a query id and opens AgreedRepurchaseQuirys with a bundle of id
 * and title. The first entry goes through openQuery, which adds no history flag. The other five
 * use openHistoryQuery with the history flag set to true.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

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

public class AgreedRepurchaseMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

  private DzhHeader header;
  private String[] menuItems={"标的证券查询","品种信息查询","待购回合约查询","购回合约查询","延期合约查询","场外结算合约查询"};
  @Override
  public void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    setContentView(R.layout.trade_fundmenu);
    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
    header.setup(this, this);
    ListView lv = (ListView) findViewById(R.id.FundMenu_ListView);
    // Rewrites the field in place; for example "标的证券查询" becomes "1.标的证券查询".
    for (int i = 0; i < menuItems.length; i++) {
      menuItems[i] = (i + 1) + "." + menuItems[i];
    }
    StringListAdapter adapter = new StringListAdapter(this, menuItems);
    lv.setAdapter(adapter);
    lv.setOnItemClickListener(new ItemClickListener());
  }
     
  /**点击菜单事件监听*/
  class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
      String title = ((TextView)v.findViewById(R.id.child_tv)).getText().toString();
      // Cuts at the first dot, so "1.标的证券查询" yields "标的证券查询". With no dot, indexOf gives -1 and
      // the substring from 0 keeps the whole text.
      title = title.substring(title.indexOf(".") + 1);
      dispatchMenuItem(title);
    }
  }

  /**菜单分发*/
  private void dispatchMenuItem(String title) {
    if (title.equals("标的证券查询")) {
      openQuery(this, 12388, title);
    } else if (title.equals("品种信息查询")) {
      openHistoryQuery(this, 12390, title,true);
    } else if (title.equals("待购回合约查询")) {
      openHistoryQuery(this, 12394, title,true);
    } else if (title.equals("购回合约查询")) {
      openHistoryQuery(this, 12396, title,true);
    } else if (title.equals("延期合约查询")) {
      openHistoryQuery(this, 12398, title,true);
    } else if (title.equals("场外结算合约查询")) {
      openHistoryQuery(this, 12400, title,true);
    } 
  }
  
  /**该页面获得标题栏目对象与相关设置
   * @param header 标题对象
   */
  @Override
  public void getTitle(DzhHeader header) {
    // Replaces the header set in init with the one the header passes back.
    this.header = header;
  }

  /**该页面创建标题对象时的一些相关设置
   * @param context 上下文对象
   * @param ti 标题对象
   */
  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig ti) {
    // Style 40 is passed to the header as given; the listener set here receives the child clicks
    // handled below.
    ti.style = 40;
    ti.title = "约定购回";
    ti.listener = this;
  }

  /**该页面监听标题子控件点击事件
   * @param v 监听子控件的对象
   */
  @Override
  public boolean OnChildClick(View v) {
    // Only tag 0 closes the page; other tags are ignored, and the method always returns false.
    int id = (Integer) v.getTag();
    if (id == 0) {
      finish();
    }
    return false;
  }

  @Override
  protected void changeLookFace(ThemeMode themeMode) {
    super.changeLookFace(themeMode);
    // The header is refreshed after the base theme change so it follows the new theme.
    header.changeLookFace();
  }
  
  /**
   * 打开新的查询页
   * @param activity 当前的activity
   * @param markId 查询标识
   * @param markName 页面名称
   * @param flag 是否是历史查询
   */
  public void openHistoryQuery(DelegateBaseActivity activity,int markId, String markName,boolean flag) {
    // The query page receives the id, title and history flag under these three keys.
    Bundle bundle = new Bundle();
    bundle.putInt("mark_id", markId);
    bundle.putString("mark_name", markName);
    bundle.putBoolean("mark_history", flag);
    activity.startActivity(AgreedRepurchaseQuirys.class, bundle);
  }
  
  /**
   * 打开新的查询页
   * @param activity 当前的activity
   * @param markId 查询标识
   * @param markName 页面名称
   */
  public void openQuery(DelegateBaseActivity activity,int markId, String markName) {
    // Same as openHistoryQuery but with no mark_history key in the bundle.
    Bundle bundle = new Bundle();
    bundle.putInt("mark_id", markId);
    bundle.putString("mark_name", markName);
    activity.startActivity(AgreedRepurchaseQuirys.class, bundle);
  }
}

/*
 * Shows a list of margin-trading query labels read from a string-array resource and, when a row is
 * tapped, starts the query screen that matches that label. onCreateView inflates the layout, fills
 * the ListView through StringListAdapter with the cached labels and attaches ItemClickListener.
 * The listener identifies the tapped row only by its displayed text. It compares that text with
 * string resources in a fixed order and starts an activity with a Bundle whose keys depend on
 * AppConfig.getQueryMode() and the SUPPORT_NEW_NEWSTOCK flag.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.util.AppConfig;

/**
 * 普通查询
 *
 */
public class MarginCommonQueryMenu extends DelegateBaseFragment {

	private View rootView;
	/** 菜单0 */
	public ListView listView;
	/** 菜单0对应的适配器 */
	public StringListAdapter adapter;
	/**
	 * Cached menu labels, null until getMenuItems first runs.
	 */
	public String[] menuItems;


	/**
	 * Loads the array once and returns that same array on later calls, including when the view is
	 * recreated. getResources needs the fragment to be attached, which holds when this is called
	 * from onCreateView.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.MarginCommonQueryMenu);
		}
		return menuItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false keeps the inflater from adding the view to container, because the
		// fragment's returned view is attached by the framework.
		rootView = inflater.inflate(R.layout.trade_query_menu_layout, container,
				false);
		listView = (ListView) rootView.findViewById(R.id.lv);
		adapter = new StringListAdapter(getActivity(), getMenuItems());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		return rootView;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's text, not its position, picks the route. Each array entry must equal one
			// of the string resources below exactly, or the tap starts nothing. The row layout
			// from StringListAdapter must contain child_tv.
			String tag = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			Bundle b = new Bundle();
			// Put before any branching so every bundle that is passed carries the label. The later
			// puts under the same key store equal text.
			b.putString("name_Mark", tag);
			// Branches are tested top to bottom and the first label that matches wins.
			if (tag.equals(getString(R.string.MarginCommonQueryMenu_DRCX))) {
				b.putString("name_Mark", tag);
				startActivity(MarginTabFragmentActivity.class, b);// 当日查询

			} else if (tag.equals(getString(R.string.MarginCommonQueryMenu_LSCX))) {
				b.putString("name_Mark", tag);
				startActivity(MarginTabFragmentActivity.class, b);// 历史 查询
			} else if (tag.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))) {
				// With query mode 0 the route is MarginQueryActivity with the number under id_Mark
				// and mark_type 1. Any other mode goes to MarginQuery with the same number under
				// category. For example, the same-day deals item in mode 0 sends id_Mark=12142 and
				// mark_type=1.
				if(AppConfig.getQueryMode() == 0){
					b.putInt("id_Mark", 12142);
					b.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, b);// 当日 成交
				}else{
					b.putInt("category", 12142);
					startActivity(MarginQuery.class, b);// 当日 成交
				}

			} else if (tag.equals(getString(R.string.MarginCommonQueryMenu_DRWT))) {
				if(AppConfig.getQueryMode() == 0){
					b.putInt("id_Mark", 12138);
					b.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, b);// 当日 委托
				}else{
					b.putInt("category", 12138);
					startActivity(MarginQuery.class, b);// 当日 委托
				}

			}else if(tag.equals(getString(R.string.MarginMenuMain_ZCFZCX))){//资产负债查询
				// Started without the bundle, so name_Mark does not reach this screen.
				startActivity(MarginCaptialDebtQuiry.class);
			} else if (tag.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))) {
				if(AppConfig.getQueryMode() == 0){
					b.putInt("id_Mark", 12146);
					b.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, b);// 历史 成交
				}else{
					b.putInt("category", 12146);
					startActivity(MarginQuery.class, b);// 历史 成交
				}

			} else if (tag.equals(getString(R.string.MarginCommonQueryMenu_LSWT))) {
				if(AppConfig.getQueryMode() == 0){
					b.putInt("id_Mark", 12144);
					b.putInt("mark_type", 1);
					startActivity(MarginQueryActivity.class, b);// 历史 委托
				}else{
					b.putInt("category", 12144);
					startActivity(MarginQuery.class, b);// 历史 委托
				}

			} else if(tag.equals(getString(R.string.MarginCommonQueryMenu_XGPH))) {//新股抽签配号
				// When the resource flag is true, NewStockFragmentActivity is used whatever the
				// query mode. The two new-stock items differ only by mark_type, 4353 here and 4354
				// below.
				if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
					b.putString("name_Mark", getString(R.string.MarginCommonQueryMenu_XGPH));
					b.putInt("mark_type", 4353);
					startActivity(NewStockFragmentActivity.class, b);
				} else {
					if (AppConfig.getQueryMode() == 0) {
						b.putInt("id_Mark", 12510);
						b.putInt("mark_type", 1);
						startActivity(MarginQueryActivity.class, b);// 新股抽签/配号
					} else {
						b.putInt("category", 12510);
						startActivity(MarginQuery.class, b);// 新股抽签/配号
					}
				}
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_XGZQ))) {//新股中签
				if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
					b.putString("name_Mark", getString(R.string.MarginCommonQueryMenu_XGZQ));
					b.putInt("mark_type", 4354);
					startActivity(NewStockFragmentActivity.class, b);
				} else {
					if (AppConfig.getQueryMode() == 0) {
						b.putInt("id_Mark", 12522);
						b.putInt("mark_type", 1);
						// Only this item and the delivery-slip item put name_Mark again in mode 0;
						// the value equals the one already set.
						b.putString("name_Mark", tag);
						startActivity(MarginQueryActivity.class, b);// 新股中签
					} else {
						b.putInt("category", 12522);
						startActivity(MarginQuery.class, b);// 新股中签
					}
				}
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_ZJLS))) {//资金流水
				// There is no query-mode check here, so this item always opens
				// MarginQueryActivity, even when the mode is not 0.
				b.putInt("id_Mark", 12148);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);//资金流水
			}else if (tag.equals(getString(R.string.MarginCommonQueryMenu_JGD))) {
				if(AppConfig.getQueryMode() == 0){
					b.putInt("id_Mark", 12412);
					b.putInt("mark_type", 1);
					b.putString("name_Mark", tag);
					startActivity(MarginQueryActivity.class, b);//交割单
				}else{
					b.putInt("category", 12412);
					startActivity(MarginQuery.class, b);//交割单
				}
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_HYCX))) {//负债查询
				// Opens the debt query menu without the bundle.
				startActivity(MarginDebtQueryMenu.class);
			}else if(tag.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))){//未了结融资负债
				// The debt labels are matched here too, so they open directly from this list when
				// the array contains them. Each one uses MarginQueryActivity in every mode.
				b.putInt("id_Mark", 12126);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))){//未了结融券负债
				b.putInt("id_Mark", 12028);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))){//已了结融资负债
				b.putInt("id_Mark", 12322);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))){//已了结融券负债
				b.putInt("id_Mark", 12324);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_DBPZQCX))){//担保品证券查询
				b.putInt("id_Mark", 12152);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_RQQYCX))){//融券券源
				b.putInt("id_Mark", 12154);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_KRQBD))){//可融券标的
				b.putInt("id_Mark", 12254);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))){//负债变动流水
				b.putInt("id_Mark", 12320);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_PTGFCX))){//普通股份查询
				b.putInt("id_Mark", 12972);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_XYGFCX))){//信用股份查询
				b.putInt("id_Mark", 12974);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_XYSXCX))){//信用授信查询
				// Started without extras.
				startActivity(CreditLimitQuiry.class);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_BDZQCX))){//标的证券查询
				b.putString("name_Mark", tag);
				// Only name_Mark is passed; this screen gets no id_Mark or mark_type.
				startActivity(MarginBdzqQuery.class, b);
			}else if(tag.equals(getString(R.string.MarginMenuMain_ZCFZCX))){//资产负债查询
				startActivity(MarginCaptialDebtQuiry.class);
			}else if(tag.equals(getString(R.string.MarginCommonQueryMenu_HTCX))){//合同查询
				// If no label matched by this point, the tap does nothing.
				b.putInt("id_Mark", 12242);
				b.putInt("mark_type", 1);
				startActivity(MarginQueryActivity.class, b);
			}
		}
	}
}

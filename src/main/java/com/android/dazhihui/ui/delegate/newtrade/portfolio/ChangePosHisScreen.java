/*
 * Shows the position-change history as an expandable list of date groups. initData reads stock
 * names and change records from PositionDataSource using the intent's "seting_key" extra.
 * groupRecords then sorts the records with PortfolioUtils.dateComparator and splits runs of equal
 * dates into at most 20 groups, each named through findStockName. The inner adapter renders each
 * group header as its date plus an optional HTML tip. Each child row shows a record's name, code,
 * old and new scale as percentages, and its price. With no records or no groups, the adapter is
 * never attached and the list stays empty.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.PositionDataSource;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PortfolioGroup;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PortfolioUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.StockNameInfo;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PosHistoryRecord;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 调仓历史
 */

public class ChangePosHisScreen extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private DzhHeader header;
	private String settingKey;
	private ArrayList<StockNameInfo> stockNames;
	private ArrayList<PosHistoryRecord> positionRecords;
	private ArrayList<PortfolioGroup> groups;
	private ExpandableListView expandableListView;
	private ExpandableAdapter adapter;
	/**
	 * Percent style with at most two fraction digits, so a scale of 0.5 shows as "50%" and 0.1234
	 * as "12.34%".
	 */
	private NumberFormat percentFormat;
	private String stockCode;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.change_pos_his_screen);
		initViews();

		initListeners();
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!TradeManager.isLoggedIn()) {
			return;
		}
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.main_header);
		expandableListView = (ExpandableListView) findViewById(R.id.listView);
	}

	private void initListeners() {
	}

	private void initData() {
		// The header is set up first so the title appears even when the method returns early for
		// empty history.
		this.header.setup(this, this);
		this.percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(2);
		// The adapter is created with no groups; setGroups supplies them later, and it is attached
		// to the list only after grouping yields at least one group.
		this.adapter = new ExpandableAdapter(this, null);
		// getExtras() must be non-null, meaning the starting intent has to carry extras; the key
		// is read as spelled, "seting_key".
		settingKey = this.getIntent().getExtras().getString("seting_key");
		com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount();
		this.stockNames = PositionDataSource.getInstance().getStockNames(stockCode, settingKey);
		this.positionRecords = PositionDataSource.getInstance().getChangeRecords(stockCode, settingKey);
		if (this.positionRecords == null || this.positionRecords.size() == 0)
			return;// 没有历史不显示
		this.groups = new ArrayList<PortfolioGroup>();
		this.groupRecords();
		if (this.groups.size() == 0)
			return;// 没有历史不显示
		this.adapter.setGroups(this.groups);
		expandableListView.setAdapter(this.adapter);
		// Every group is expanded, so all records are visible without tapping.
		for (int i = 0; i < this.groups.size(); i++)
			this.expandableListView.expandGroup(i);// 打开全部树
		// Clearing the group indicator hides the default expand arrow on headers.
		expandableListView.setGroupIndicator(null);

	}

	private void groupRecords() {
		// Sorting first makes records with the same date adjacent, which the run-based grouping
		// below depends on; the group order follows the comparator.
		Collections.sort(this.positionRecords, PortfolioUtils.dateComparator);
		String temp = "";
		PortfolioGroup group;
		for (int i = 0; i < this.positionRecords.size(); i++) {
			String date = this.positionRecords.get(i).getDate();// history.date
			// A new group starts whenever the date differs from the previous record's. For
			// example, dates A, A, B give group A with two records and group B with one.
			if (!temp.equals(date)) {// 不等于
				// The cap is checked only when a new date starts. The 20th group therefore still
				// collects all its records, and the loop stops at the first record of a 21st date,
				// leaving that record and all later ones out.
				if (this.groups.size() >= 20)
					break;// 最多20个组
				temp = date;
				group = new PortfolioGroup();
				group.setId(date);
				group.setName(this.findStockName(date));
				group.setItems(new ArrayList<PosHistoryRecord>());// 初始化
				this.groups.add(group);

			}
			// Each record goes into the last group, which is the one just created or the one for
			// the current date run.
			this.groups.get(this.groups.size() - 1).getItems()
					.add(this.positionRecords.get(i));
		}
	}

	/**
	 * Linear search that returns the name of the first entry whose getDate() equals the argument.
	 * It returns null when there are no names or no match, which getGroupView treats as no tip.
	 */
	private String findStockName(String stockCode) {
		String result = null;
		if (this.stockNames == null || this.stockNames.size() == 0)
			return result;
		for (StockNameInfo stockNameInfo : this.stockNames) {
			if (stockNameInfo.getDate().equals(stockCode)) {
				result = stockNameInfo.getName();
				break;
			}
		}
		return result;
	}

	class GroupChildHolder
	{
		TextView timeView, tipView;
		TextView stockNameView;
		TextView stockCodeView;
		TextView oldScaleView;
		TextView nowScaleView;
		TextView nowPriceView;

	}

	private class ExpandableAdapter extends BaseExpandableListAdapter {
		private ArrayList<PortfolioGroup> groups;
		private LayoutInflater inflater;
		/**
		 * A single holder field shared by header and child rendering; each get...View call
		 * overwrites it before using it.
		 */
		GroupChildHolder holder;

		public ExpandableAdapter(Context context,
				ArrayList<PortfolioGroup> groups) {
			this.groups = groups;
			this.inflater = LayoutInflater.from(context);
		}

		public void setGroups(ArrayList<PortfolioGroup> groups) {
			this.groups = groups;
			this.notifyDataSetChanged();// 通知刷新
		}

		public Object getChild(int groupPosition, int childPosition) {// 子
			return this.groups.get(groupPosition).getItems().get(childPosition);
		}

		public int getGroupCount() {// 组
			return this.groups.size();
		}

		public int getChildrenCount(int groupPosition) {
			return this.groups.get(groupPosition).getItems().size();// 返回指点一级有多少个二级

		}

		public Object getGroup(int groupPosition) {
			return this.groups.get(groupPosition);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group headers are inflated anew on each call and ignore convertView, so their holder
			// is never stored as a tag.
			convertView = this.inflater.inflate(R.layout.change_pos_his_item_header, null);
			holder = new GroupChildHolder();
			holder.timeView = (TextView) convertView
					.findViewById(R.id.timeStr); 
			holder.tipView = (TextView) convertView
					.findViewById(R.id.changePosTip);

			PortfolioGroup group = (PortfolioGroup) this
					.getGroup(groupPosition);
			holder.timeView.setText(group.getId());
			// A null or empty name hides the tip. Otherwise the name is wrapped in a font tag and
			// rendered through Html.fromHtml.
			if (group.getName() == null || group.getName().equals(""))
				holder.tipView.setVisibility(View.GONE);// 表示不显示
			else {
				holder.tipView.setVisibility(View.VISIBLE);
				String tip ="调仓说明:" + "<font color="+"'#333333'>"+ group.getName() + "</font>";
				holder.tipView.setText(Html.fromHtml(tip));
			}
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {// 子

			// Child rows reuse convertView together with its holder tag; a new row is inflated
			// only when none is passed in.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.change_pos_his_item, null);
				holder = new GroupChildHolder();
				holder.stockNameView = (TextView) convertView
						.findViewById(R.id.stockName);
				holder.stockCodeView = (TextView) convertView
						.findViewById(R.id.stockCode);
				holder.oldScaleView = (TextView) convertView
						.findViewById(R.id.oldScale);
				holder.nowScaleView = (TextView) convertView
						.findViewById(R.id.nowScale);
				holder.nowPriceView = (TextView) convertView
						.findViewById(R.id.nowPrice);
			
			

				convertView.setTag(holder);// 存放数据
			} else {
				holder = (GroupChildHolder) convertView.getTag();
			}

			PosHistoryRecord item = (PosHistoryRecord) this.getChild(
					groupPosition, childPosition);
			holder.stockNameView.setText(item.getStockName());
			holder.stockCodeView.setText(item.getStockCode());
			// The scale is converted through BigDecimal to float before percent formatting; for
			// example, 0.25 becomes "25%".
			holder.oldScaleView.setText(percentFormat.format(new BigDecimal(
					item.getOldScale()).floatValue()));
			holder.nowScaleView.setText(percentFormat.format(new BigDecimal(
					item.getNowScale()).floatValue()));
			holder.nowPriceView.setText(item.getNowPrice());

			return convertView;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, consistent with hasStableIds returning false.
			return childPosition;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only and cannot be selected.
			return false;
		}
	}

	// ---------------------------DzhHeader
	// interface------------------------------//
	@Override
	public void getTitle(DzhHeader titleBar) {
	}

	@Override
	public boolean OnChildClick(View v) {
		// Each clickable header child must carry an Integer tag. Only tag 0 acts, and the click is
		// reported as handled either way.
		switch ((Integer) v.getTag()) {
		// back button
		case 0:
			this.finish();
			break;
		}
		return true;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 16424;
		config.title = "调仓历史";
		config.listener = this;
	}

	/**
	 * change look face
	 * 
	 * @param tmode
	 */
	@Override
	protected void changeLookFace(ThemeMode tmode) {
		super.changeLookFace(tmode);
		if (tmode != null) {
			// Both themes refresh the header the same way; a null theme or any other value changes
			// nothing here.
			switch (tmode) {
			case BLACK:
				if (this.header != null)
					this.header.changeLookFace();
				break;
			case WHITE:
				if (this.header != null)
					this.header.changeLookFace();
				break;
			}
		}
	}
}

/*
 * Shows a paged list of orders fetched with trade request 18006 and lets the user cancel one with
 * request 18008. lazyLoad resets the list and starts paging, loadIfReady sends one query for the
 * current offset and page size, and handleResponse appends each page and keeps requesting until
 * the total is reached. A row's cancel button opens a confirmation dialog whose right button sends
 * the cancel; a successful cancel clears the list and reloads it from the start. Both requests
 * share handleResponse and are told apart by the stored request object.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NewRobotCancel extends TradeTabViewBaseFragment {

	private View rootView;
	private ListView listView;
	private OrderAdapter adapter;

	private TradeRequest2 queryRequest;
	private TradeRequest2 cancelRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readArguments(getArguments());
		rootView = inflater.inflate(R.layout.trade_new_robot_cancel, null);
		// The order list exists before any load so that lazyLoad and the adapter can use it.
		orders = new Vector<>();
		findViews(rootView);
		onVisibilityLost();
		super.markReady();
		return rootView;
	}

	/**
	 * Starts from offset 0 with the configured page size and discards rows of any earlier load,
	 * since pages are appended to orders.
	 */
	@Override
	public void lazyLoad() {
		orders.clear();
		offset = 0;
		pageSize = AppConfig.getInstance().getPageSize();
		loadIfReady();
	}

	private void findViews(View root) {
		listView = (ListView) root.findViewById(R.id.listview);
	}

	private void showCancelDialog(final OrderItem item) {
		DialogModel model = DialogModel.create();
		model.add("股票代码:", item.code);
		model.add("股票名称:", item.name);
		model.add("埋单时间:", item.billDate);
		model.add("申购时间:", item.applyDate);
		model.add("状态:", item.status);
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("撤销");
		dialog.setTableData(model.getTableList());
		dialog.setRightButton("确定", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				cancelOrder(item.entrustNo);
			}
		});
		dialog.setLeftButton(getString(R.string.cancel), null);
		dialog.showInActivity(getActivity());
	}

	/**
	 * The query carries the dates from TradeManager.getDate(-30) and getDate(0), the current
	 * offset and the page size; its response is matched by identity with queryRequest, so each new
	 * query replaces the one being matched.
	 */
	public void loadIfReady() {
		TradeResult request = TradeManager.createRequest("18006")
				.put("1022", TradeManager.getDate(-30))
				.put("1023", TradeManager.getDate(0))
				.put("1214", "1")
				.put("1206", "" + offset)
				.put("1277", "" + pageSize)
				.put("1972", "");
		TradePacket[] datas = {new TradePacket(request.toBytes())};
		queryRequest = new TradeRequest2(datas);
		queryRequest.setResponseListener(this);
		sendRequest(queryRequest, true);
	}

	/**
	 * Sends the entrust number of the chosen row as field 1800; handleResponse recognises the
	 * reply because cancelRequest holds this exact request.
	 */
	public void cancelOrder(String targetOrderId) {
		TradeResult request = TradeManager.createRequest("18008")
				.put("1800", targetOrderId);
		TradePacket[] datas = {new TradePacket(request.toBytes())};
		cancelRequest = new TradeRequest2(datas);
		cancelRequest.setResponseListener(this);
		sendRequest(cancelRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketResponse2 packetResponse = (PacketResponse2) response;
		TradePacket tradePacket = packetResponse.getPacket();
		if (tradePacket == null) {
			return;
		}
		TradeResult result = TradeResult.parse(tradePacket.getPayload());
		Toast toast;
		if (request == queryRequest) {
			if (result.isSuccess()) {
				recordCount = result.getRowCount();
				totalCount = result.getInt("1289");
				// Only an empty first page clears the list and shows the no-record background; an
				// empty later page falls through and adds nothing.
				if (offset == 0 && recordCount <= 0 && totalCount <= 0) {
					if (adapter != null) {
						orders.clear();
						adapter.notifyDataSetChanged();
						listView.scrollTo(0, 0);
					}
					listView.setBackgroundResource(R.drawable.norecord);
					return;
				}
				listView.setBackgroundResource(R.drawable.white_shadow_bg);
				Hashtable<String, String>[] rows = result.getRows();
				// Rows are read by position up to the row count; entrustNo comes from the raw row
				// table, and index is the row's position within this response, not within the
				// whole list.
				for (int i = 0; i < recordCount; i++) {
					OrderItem item = new OrderItem();
					item.index = i;
					item.name = result.getString(i, "1037") == null ? "" : result.getString(i, "1037").trim();
					item.code = result.getString(i, "1036") == null ? "" : result.getString(i, "1036").trim();
					item.billDate = result.getString(i, "1038") == null ? "" : result.getString(i, "1038").trim();
					item.applyDate = Functions.toSafeString(result.getString(i, "6106")) + " " + Functions.toSafeString(result.getString(i, "6107"));
					item.status = Functions.toSafeString(result.getString(i, "1043"));
					item.entrustNo = getValueOrDefault(rows[i], "1800", "");
					orders.add(item);
				}

				// offset counts the rows received so far and becomes the start of the next page
				// request.
				offset += recordCount;

				if (adapter == null) {
					adapter = new OrderAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					listView.scrollTo(0, 0);
				}

				// A total of -1 is treated as unknown, so paging goes on only while pages come
				// back full. Otherwise, with a first page of 20 rows and a total of 45, offset 20
				// triggers pages of 10 at offsets 20, 30 and 40, and paging stops once offset
				// reaches 45.
				if (totalCount == -1) {
					if (recordCount == pageSize) {
						pageSize = 10;
						loadIfReady();
					}
				} else {
					if (offset < totalCount) {
						pageSize = 10;
						loadIfReady();
					}
				}
			} else {
				toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		if (request == cancelRequest) {
			if (result.isSuccess()) {
				// A successful cancel with no rows returns without a message or a reload.
				if (result.getRowCount() == 0) {
					return;
				}
				// Shows the text of field 1208 from the first row, then resets paging and reloads,
				// so the list reflects the server state after the cancel.
				showMessage(result.getString(0, "1208"), null);
				offset = 0;
				pageSize = AppConfig.getInstance().getPageSize();
				orders.clear();
				adapter.notifyDataSetChanged();
				loadIfReady();
			} else {
				toast = Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	protected int recordCount = 0;
	protected int totalCount = 0;
	private int offset = 0;
	private int pageSize = AppConfig.getInstance().getPageSize();

	public String getValueOrDefault(Hashtable<String, String> data, String key, String defaultValue) {
		if (data.containsKey(key)) {
			Object candidate = data.get(key);
			if (candidate != null) {
				defaultValue = (String) candidate;
			}
		}
		return defaultValue;
	}

	/**
	 * One order row as shown in the list and in the cancel dialog.
	 */
	public class OrderItem {
		//委托序号
		String entrustNo = "";
		//股票名称
		String name;
		//股票代码
		String code;
		//埋单时间
		String billDate;
		//申购时间
		String applyDate;
		//状态
		String status;
		//索引
		int index;
	}

	private List<OrderItem> orders;

	private void readArguments(Bundle savedInstanceState) {

	}

	private boolean onVisibilityLost() {
		return true;
	}

	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			CancelClickListener listener;
			// A new row view gets a holder and its own click listener; the listener is stored as a
			// keyed tag under the cancel button's id, a resource id as View.setTag(int, Object)
			// requires, so a recycled row reuses it.
			if (convertView == null) {
				convertView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.trade_new_robot_cancel_item, null);

				vh = new ViewHolder();
				vh.codeView = (TextView) convertView.findViewById(R.id.code);
				vh.nameView = (TextView) convertView.findViewById(R.id.name);
				vh.billDateView = (TextView) convertView.findViewById(R.id.bill_date);
				vh.applyDateView = (TextView) convertView.findViewById(R.id.apply_date);
				vh.cancelButton = (Button) convertView.findViewById(R.id.cancel);
				vh.statusView = (TextView) convertView.findViewById(R.id.status);
				listener = new CancelClickListener();
				vh.cancelButton.setOnClickListener(listener);
				convertView.setTag(vh);
				convertView.setTag(vh.cancelButton.getId(), listener);
			} else {
				vh = (ViewHolder) convertView.getTag();
				listener = (CancelClickListener) convertView.getTag(vh.cancelButton.getId());
			}
			if (orders != null && orders.size() > position) {
				vh.nameView.setText(orders.get(position).name);
				vh.codeView.setText(orders.get(position).code);
				vh.billDateView.setText(orders.get(position).billDate);
				vh.applyDateView.setText(orders.get(position).applyDate);
				vh.statusView.setText(orders.get(position).status);
				// Rebinding only moves the listener to the new position, so a click opens the
				// dialog for the order this row currently shows.
				listener.setPosition(position);
			}
			return convertView;
		}
	}

	class CancelClickListener implements View.OnClickListener {
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Ignores clicks that arrive after the list was cleared, e.g. during the reload that
			// follows a cancel.
			if (orders == null || orders.size() == 0) {
				return;
			}
			showCancelDialog(orders.get(position));
		}
	}

	private class ViewHolder {
		TextView codeView;
		TextView nameView;
		TextView billDateView;
		TextView applyDateView;
		Button cancelButton;
		TextView statusView;
	}
}

/*
 * Shows a fetched JSON object as a list of label and value rows. init reads the intent extra
 * DETAIL_JSON, sets up the list and header, then sends it as an HTTP request. handleResponse
 * decodes the matching reply as UTF-8 JSON, appends one row per top-level key to the shared rows
 * list and refreshes the adapter. The adapter turns each key into a display label through
 * IpoField.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsXgfxDetailScreen extends BaseActivity {

	private String detailJson = "";
	/**
	 * Each entry is a {key, value} pair filled by handleResponse; it is never cleared, so a second
	 * reply to the same request appends its fields after the first.
	 */
	private List<String[]> rows = new ArrayList<String[]>();
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows == null ? 0 : rows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows reuse recycled views; the ViewHolder stored as the tag saves the findViewById
			// lookups on later calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xgfx_detail_item, parent, false);
				holder.keyNameView = (TextView) convertView.findViewById(R.id.keyName);
				holder.valueView = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String[] row = rows.get(position);
			if (row == null || row.length < 2) {
				return null;
			}
			// A key not listed in IpoField gets an empty label while its value still appears.
			holder.keyNameView.setText(IpoField.fromKey(row[0]));
			holder.valueView.setText(row[1]);
			return convertView;
		}

		class ViewHolder {
			private TextView keyNameView;
			private TextView valueView;
		}
	};

	/**
	 * Kept so handleResponse can tell its own reply apart from any other request the base activity
	 * delivers.
	 */
	private HttpRequest request;

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.xgfx_detail_screen);
		Intent data = getIntent();
		if (data != null) {
			// getStringExtra gives null when the extra is absent; the isEmpty check in
			// requestDetail covers both that and the empty default.
			detailJson = data.getStringExtra("DETAIL_JSON");
		}

		// Views are wired before the request is sent, so the list already holds the adapter when
		// data arrives.
		initViews();
		requestDetail();
	}

	protected void initViews() {
		ListView detailList = (ListView) findViewById(R.id.mList);
		detailList.setAdapter(adapter);

		DzhHeader customHeader = (DzhHeader) findViewById(R.id.customHeader);
		customHeader.setup(this, new DzhHeader.HeaderListener() {
			@Override
			public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
				titleConfig.style = 40;
				titleConfig.title = "新股发行";
				titleConfig.listener = new DzhHeader.ChildClickListener() {
					@Override
					public boolean OnChildClick(View v) {
						// The header tags its clicked child with an Integer; tag 0 closes the
						// screen, and every click is reported as handled.
						int titleId = (Integer) v.getTag();
						if (titleId == 0) {
							finish();
						}
						return true;
					}
				};
			}

			@Override
			public void getTitle(DzhHeader dzhHeader) {

			}
		});
	}

	protected void requestDetail() {
		if (!TextUtils.isEmpty(detailJson)) {
			request = new HttpRequest();
			// The text of the extra is used directly as the request URL.
			request.setUrl(detailJson);
			registRequestListener(request);
			sendRequest(request);
		}
	}

	@Override
	public void handleResponse(final Request request, Response response) {
		// Identity comparison: only the reply to the request created in requestDetail is
		// processed.
		if (this.request == request) {
			BinaryResponse bytesRes = (BinaryResponse) response;
			byte[] bytes = bytesRes.getData();
			try {
				// Every Java runtime must support UTF-8, so the outer catch is not expected to
				// run.
				String content = new String(bytes, "UTF-8");
				Functions.log("content: " + content);
				try {
					JSONObject jsonObj = new JSONObject(content);
					Iterator<String> keys = jsonObj.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// getString turns numbers and booleans into text, so every top-level value
						// becomes one row; a nested object or array shows as its JSON text.
						String value = jsonObj.getString(key);
						rows.add(new String[] {key, value});
						Functions.log("result: " + value);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// On a parse failure the error is logged and the list keeps its earlier rows.
					Functions.printException(e); Functions.log("===d: Error Response.");
				}
			} catch (UnsupportedEncodingException e) {
				Functions.printException(e);
			}
		}
	}

	@Override
	public void netException(Request request, Exception exception) {

	}

	@Override
	public void handleTimeout(Request request) {

	}

	// Maps a detail JSON field key to its display label.
	public enum IpoField {
		aipe("aipe", "发行前市盈率"),
		bipe("bipe", "发行后市盈率"),
		djzjhj("djzjhj", "合计冻结资金(亿元)"),
		exchang2("exchang2", "市场信息"),
		fxfy("fxfy", "发行费用"),
		gpdm("gpdm", "股票代码"),
		gpdmqc("gpdmqc", "股票代码全称"),
		gpmc("gpmc", "股票名称"),
		id("id", "新股编号"),
		ipocost("ipocost", "发行费用"),
		ipofund("ipofund", "募资(亿元)"),
		ldate("ldate", "上市日"),
		offtfund("offtfund", "网下冻结资金(亿元)"),
		ofnum("ofnum", "网下发行量(万股)"),
		ofpnummax("ofpnummax", "网下拟配售数量上限"),
		ofpnummin("ofpnummin", "网下拟配售数量下限"),
		oipsdate("oipsdate", "网上申购日"),
		olaccpmax("olaccpmax", "上限"),
		olftfund("olftfund", "网上冻结资金(亿元)"),
		oliratio("oliratio", "中签率(%)"),
		olnum("olnum", "网上发行量(万股)"),
		olpimax("olpimax", "网上拟发行数量上限"),
		olpimin("olpimin", "网上拟发行数量下限"),
		olranndate("olranndate", "中签号公布日"),
		olratioanndate("olratioanndate", "中签率公布日"),
		olthawdate("olthawdate", "网上申购款解冻日"),
		pcode("pcode", "申购代码"),
		pnummax("pnummax", "拟发行数量上限"),
		pnummin("pnummin", "拟发行数量下限"),
		refundofpdate("refundofpdate", "网下配售申购资金退款日"),
		snum("snum", "发行量总额(万股)"),
		sprice("sprice", "发行价"),
		srzd("srzd", "首日涨跌"),
		sxje("sxje", "所需金额"),
		sxzh("sxzh", "所需账户"),
		sxzj("sxzj", "上限资金");

		private String key;
		private String label;

		IpoField(String key, String label) {
			this.key = key;
			this.label = label;
		}

		/**
		 * Scans all constants in declaration order and returns the label of the first key match,
		 * or an empty string for an unknown or null key.
		 */
		public static String fromKey(String key) {
			String label = "";
			for (IpoField field : IpoField.values()) {
				if (field.getKey().equals(key)) {
					label = field.getLabel();
					break;
				}
			}
			return label;
		}

		public String getKey() {
			return key;
		}

		public String getLabel() {
			return label;
		}
	}

}

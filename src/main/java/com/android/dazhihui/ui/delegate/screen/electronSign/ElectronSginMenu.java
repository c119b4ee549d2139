/*
 * Shows a list of electronic-sign items fetched from the trade server and opens the signing screen
 * for the one tapped. The screen's id, name and action come from the intent extras in init, and
 * each onStart resends the query built by sendMenuRequest, which only builds one while logged in
 * and only for id 12376. handleResponse keeps the returned rows, titles the list with field 1862
 * of each row, and on the first response with exactly one row opens that row's sign page at once.
 * The shared rows array is what the item listener and openSignPage read, so a tap always uses the
 * rows of the latest accepted response.
 */
package com.android.dazhihui.ui.delegate.screen.electronSign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class ElectronSginMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{
	
	private ListView listView;
	private DzhHeader header;
	private Hashtable<String, String>[] rows;
	private StringListAdapter adapter;
	private String markName;
	private int markId;
	private int markAction;
	TradeRequest2 request;

	/**
	 * Maps the tapped position to the row at the same index; the bounds check skips taps when no
	 * rows have arrived or the list is longer than the stored rows.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (rows != null && position < rows.length) {
				Hashtable<String, String> hashtable = rows[position];
				openSignPageFromObject(hashtable);
			}
		}
	};
	
	@Override
	public void init(Bundle bundle) {
		super.init(bundle);

		// With no extras markId stays 0, so neither a request nor labels are set up; markName is
		// read here and createTitleObj uses it as the header title.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			markId = extras.getInt("mark_id");
			markName = extras.getString("mark_name");
			markAction = extras.getInt("mark_action");
		}

		setContentView(R.layout.trademenu_layout);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setup(this, this);

		listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		listView.setOnItemClickListener(itemClickListener);
		loadMenuLabels();
	}

	/**
	 * A row whose field 1863 is "1", or whose field 1871 is "0", only shows an empty prompt; any
	 * other row has its fields copied into the bundle and CashBaoElectronSign is started with it.
	 * Missing keys pass through Functions.toSafeString before use.
	 */
	private void openSignPage(Hashtable<String, String> hashtable){
		String statVal = Functions.toSafeString(hashtable.get("1863"));
		if(statVal.equals("1")){
			promptTrade("");
			return;
		}
		String isDue = Functions.toSafeString(hashtable.get("1871"));
		if(isDue.equals("0")){
			promptTrade("");
			return;
		}
		String flag = Functions.toSafeString(hashtable.get("1021"));
		Functions.toSafeString(hashtable.get("1862"));
		Functions.toSafeString(hashtable.get("1043"));
		String signType = Functions.toSafeString(hashtable.get("1819"));
		String fundcode = Functions.toSafeString(hashtable.get("1090"));
		String fundcompany = Functions.toSafeString(hashtable.get("1115"));
		String protocol = Functions.toSafeString(hashtable.get("1864"));
		String promptText = Functions.toSafeString(hashtable.get("1865"));
		Functions.toSafeString(hashtable.get("1866"));
		String document = Functions.toSafeString(hashtable.get("1867"));
		String callARG = Functions.toSafeString(hashtable.get("1800"));
		String limits = Functions.toSafeString(hashtable.get("6007"));
		String capital = Functions.toSafeString(hashtable.get("6008"));
		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", markId);
		bundle.putString("id_fundcode", fundcode);
		bundle.putString("id_fundcompany", fundcompany);
		bundle.putString("id_document", document);
		bundle.putString("id_callARG", callARG);
		bundle.putString("id_protocol", protocol);
		bundle.putString("id_prompttext", promptText);
		bundle.putString("id_signtype", signType);
		bundle.putString("id_accounttype", flag);
		bundle.putString("id_limits", limits);
		bundle.putString("id_captial", capital);
		
		startActivity(CashBaoElectronSign.class, bundle);
	}
	
	/**
	 * Unchecked cast; the only callers pass entries of rows.
	 */
	private void openSignPageFromObject(Object object) {
		openSignPage((Hashtable<String, String>) object);
	}

	/**
	 * Only id 12376 builds a request: markAction 1 sets field 1026 to "8", markAction 2 sets it to
	 * "1", and any other action leaves 1026 unset. Any other id returns without sending.
	 */
	protected void sendMenuRequest(boolean dialog) {
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		TradeResult tradeResult = null;
		int menuId = markId;
		switch (menuId) {
		case 12376:
			tradeResult = TradeManager.createRequest(String.valueOf(markId));
			if(1==markAction){
				tradeResult.put("1026", "8");
			} else if(2==markAction){
				tradeResult.put("1026", "1");
			}
			break;

		default:
			break;
		}

		if (tradeResult == null) {
			return;
		}
		TradePacket tp = null;
		tp = new TradePacket(tradeResult.toBytes());
		TradePacket[] tradePackets = new TradePacket[] { tp };
		// The request is kept in a field so handleResponse can tell its answer apart from other
		// responses.
		request = new TradeRequest2(tradePackets);
		registRequestListener(request);
		sendRequest(request, dialog);
	}
	/** 每次进入页面都重新拉取数据 */
	@Override
	public void onStart() {
		super.onStart();
		sendMenuRequest(true);
	}

	@Override
	public void handleResponse(Request request, Response response) {

		super.handleResponse(request, response);
		PacketResponse2 packetResponse = (PacketResponse2) response;
		TradePacket bean = packetResponse.getPacket();
		// The packet check runs before the identity check, so any failed packet stops here, even
		// one that answers a different request.
		if (!TradePacket.checkResponse(bean, ElectronSginMenu.this)) {
			return;
		}
		// Responses to any request other than the latest one sent here are ignored.
		if (request != this.request)
			return;
		TradeResult result = TradeResult.parse(bean.getPayload());
		if (result.isSuccess()) {
			// A successful response with no rows leaves the previous rows and adapter in place.
			int rowCount = result.getRowCount();
			if (rowCount > 0) {
				rows = result.getRows();
				if (rows != null) {
					String[] menuTitle = new String[rows.length];
					for (int i = 0; i < rows.length; i++) {
						menuTitle[i] = Functions.toSafeString(rows[i].get("1862"));
					}
					// adapter is only null until the first list is built, so a single row opens
					// the sign page on first load only. With markAction 1 the screen also closes;
					// the adapter below is still set on it.
					if(menuTitle.length ==1 && adapter == null){//只有一条记录时首次直接进入电子签名流程（返回后留在列表）
						openSignPageFromObject(rows[0]);
						if(1 == markAction){
							finish();
						}
					}
					// Each accepted response replaces the list with a new adapter built from that
					// response's titles.
					adapter = new StringListAdapter(this  , menuTitle);
					listView.setAdapter(adapter);
				}
			}
		} else {
			// On failure the server's message is shown and the current list is kept.
			promptTrade(result.getMessage());
		}
	}

	private String[] labels;
	private String[] values;

	/**
	 * For id 12376 the first column array becomes labels and the second becomes values; for any
	 * other id both stay null.
	 */
	private void loadMenuLabels() {
		int id = markId;
		switch (id) {
		case 12376:
			String[][] array = ColumnConfig.getColumns("");
			labels = array[0];
			values = array[1];
			break;
		}
	}
	@Override
	public boolean OnChildClick(View view) {
		int tag = (Integer) view.getTag();
		if(tag == 0){
			this.finish();
		}
		return true;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
			String titleName = markName;
			config.style = 40;
			config.title = titleName;
			config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;

	}
	/**
	 * The header must be re-themed along with the rest of the screen.
	 */
	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}
	@Override
	public void onOptionMenuSelect(int resId) {
	}
}

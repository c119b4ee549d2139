/*
 * Sends one request task carrying two packets: a 3001 wrapper around a 401 query for the day's
 * abnormal plate moves, and a 2939 query for the index. handleResponse tells the replies apart by
 * type. The 401 JSON goes to the view as markers. The 2939 reply fills the index's info and only
 * then starts the minute-data feed, whose updates redraw the line. The feed stops in onStop and
 * restarts in onRestart, but only after the index info has arrived.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.view.minchart.MinChartDataManager;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.stockchart.PlateAbnormalChangeView;
import com.android.dazhihui.util.AppConfig;

/**
 * The abnormal-plate screen (the plate page's 异动板块 更多): the day's abnormal plate moves
 * (3001/401) as markers on the 上证指数 line of the day (2939 for its close, then its minutes).
 */
public class PlateAbnormalChangeActivity extends BaseActivity {
	/**
	 * This is the one index the chart draws; its info must be filled from the 2939 reply before
	 * minute data starts.
	 */
	private final StockVo index = new StockVo("上证指数", "SH000001", 0, false);
	private PlateAbnormalChangeView abnormalView;
	private MinChartDataManager minData;
	/**
	 * Set once the 2939 reply is in, so onRestart never starts the feed for an index whose info is
	 * unset.
	 */
	private boolean indexReady;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.plate_abnormal_change);
		abnormalView = (PlateAbnormalChangeView) findViewById(R.id.plate_abnormal_view);
		// Each minute-data update hands the whole index to the view to redraw its line.
		minData = new MinChartDataManager(new MinChartDataManager.MinDataListener() {
			@Override
			public void onMinDataUpdated(boolean first, StockVo stock) {
				abnormalView.setLine(stock);
			}
		});
		RequestPacket moves = new RequestPacket(401);
		moves.writeString(UserManager.getInstance().getUserName());
		moves.writeString(TokenManager.getInstance().getToken());
		moves.writeByte(AppConfig.getInstance().getPlatformType());
		moves.writeString(AppInfo.getInstance().getVersion());
		moves.writeInt(4);
		// The current day, written as an eight-digit year-month-day integer.
		moves.writeInt(Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
		RequestPacket wrapper = new RequestPacket(3001);
		// handleResponse checks the reply for this type byte, 2, and then for the inner id 401.
		wrapper.writeByte(2);
		wrapper.addSubPacket(moves, 1, UserManager.getInstance().getSessionToken());
		RequestPacket info = new RequestPacket(2939);
		info.writeString(index.getCode());
		RequestTask request = new RequestTask(new RequestPacket[]{wrapper, info});
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		PacketResponse.ResponseData rd = ((PacketResponse) response).getResponseData();
		// Empty replies are ignored and leave the view unchanged.
		if (rd == null || rd.data == null || rd.data.length == 0) {
			return;
		}
		PacketReader reader = new PacketReader(rd.data);
		// The && stops early, so readType and readInt run only for a 3001 reply; a 2939 reply is
		// therefore still read from its start in the next branch.
		if (rd.type == 3001 && reader.readType() == 2 && reader.readInt() == 401) {
			// int flag, int length, the session token, then byte info type, byte, the JSON
			reader.readInt();
			reader.readInt();
			reader.readBytes();
			reader.readByte();
			reader.readByte();
			abnormalView.setChanges(new com.google.gson.Gson().fromJson(reader.readString(), AbnormalChangeVo.class));
		} else if (rd.type == 2939) {
			reader.readString();
			reader.readString();
			int type = reader.readByte();
			int decimals = reader.readByte();
			reader.readShort();
			// Of the 2939 fields, only type, decimals and the int after the skipped short are
			// kept; the two leading strings are skipped.
			index.setInfo(type, decimals, reader.readInt());
			indexReady = true;
			minData.start(index);
		}
		reader.close();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (indexReady) {
			minData.start(index);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here halts the minute feed while the screen is hidden; onRestart resumes it.
		minData.stop();
	}
}

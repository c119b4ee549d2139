/*
 * Shows entries decoded from server packets as a list under a minute chart and keeps that list
 * refreshed. Nothing is requested until setHolder supplies the container, and requestData sends a
 * 3205 packet only when the container's stock code is SH000001. The RequestAdapter passes replies
 * to handleResponse, which decodes 2977, 3205 or 2976 payloads into shortThreadList; the
 * ShortThreadListAdapter renders that same list. resume restarts the request cycle, and stop or
 * destroy tear it down and empty the list.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.ShortThreadListAdapter;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 显示短线精灵的view
 */
public class MinShortThreadListView extends NoScrollListView implements AdapterView.OnItemClickListener, ResponseListener {

	// 刷新时间 单位 毫秒
	private int refreshPeriod = 5 * 1000;

	// 监听的容器
	private MinChartContainer holder;

	// 适配器
	private ShortThreadListAdapter adapter;

	// 请求
	private RequestTask autoRequest;
	/**
	 * Replies to this request are appended after the existing entries, while replies to
	 * autoRequest replace the whole list.
	 */
	private RequestTask pendingRequest;

	// 每次显示需要的包的数量
	private int pageSize = 10;

	// 数据列表
	private List<ShortThreadVo> shortThreadList = new ArrayList<ShortThreadVo>();

	/**
	 * Receives callbacks from the request machinery and forwards each one to this view's
	 * ResponseListener methods, so all reply handling happens in handleResponse.
	 */
	private RequestAdapter requestAdapter = new RequestAdapter() {
		@Override
		public void handleResponseEx(Request request, Response response) {
			MinShortThreadListView.this.handleResponse(request, response);
		}

		@Override
		public void netExceptionEx(Request request, Exception why) {
			MinShortThreadListView.this.netException(request, why);
		}

		@Override
		public void handleTimeoutEx(Request request) {
			MinShortThreadListView.this.handleTimeout(request);
		}
	};

	// 最大显示条数
	private int maxItems = 4;
	// 服务器最大序列号
	private int lastSeq = -1;
	// 是否请求服务器中，这个参数涉及到主体部分显示的时候，是否有新包来了刷新主体数据
	private boolean requesting = false;

	/**
	 * Footer that is visible only while the list has entries; tapping it opens
	 * ShortThreadListActivity.
	 */
	private TextView moreView;
	/**
	 * One-pixel header that acts as a coloured top separator. Because it is a header view, list
	 * positions passed to onItemClick are offset by one.
	 */
	private TextView headerView;
	/**
	 * Code and name of the holder's stock, captured in requestData. Entries decoded from 2976
	 * replies are stamped with these values.
	 */
	private String code;
	private String name;

	/**
	 * Every constructor ends in init, so the footer, header and adapter exist before any reply or
	 * theme call can touch them.
	 */
	public MinShortThreadListView(Context context) {
		super(context);
		init();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	/**
	 * Setting the holder is what actually starts loading, because requestData returns early while
	 * holder is null.
	 */
	public void setHolder(MinChartContainer holder) {
		this.holder = holder;
		requestData();
	}

	/**
	 * Wires up the list: click handling, the self-selected stock codes, the footer and header
	 * views, the adapter and the theme colours.
	 */
	private void init() {
		setOnItemClickListener(this);

		// Only self-selected stocks whose type is 1 have their codes copied into selfStockCodes.
		selfStocks = SelfSelectedStockManager.getInstance().getSelfStockVec();
		for (int i = 0; i < selfStocks.size(); i++) {
			if (selfStocks.get(i).type == 1) {
				selfStockCodes.add(selfStocks.get(i).getCode());
			}
		}
		reset();
		// In a constructor the holder is still null, so this call returns at once; the first real
		// request is sent from setHolder.
		requestData();

		moreView = new TextView(getContext());
		Resources resources = getResources();
		moreView.setHeight((int) resources.getDimension(R.dimen.dip40));
		moreView.setText("查看更多");
		moreView.setGravity(Gravity.CENTER);
		moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		addFooterView(moreView);
		moreView.setVisibility(View.GONE);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// context that is not an Activity.
				if (!(getContext() instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.setClass(getContext(), ShortThreadListActivity.class);
				getContext().startActivity(intent);
				Functions.statisticsCount("", 20468);
			}
		});

		headerView = new TextView(getContext());
		headerView.setHeight(1);
		addHeaderView(headerView);
		headerView.setVisibility(View.GONE);

		adapter = new ShortThreadListAdapter(getContext());
		// The adapter is given this same list instance, so later clear and add calls on
		// shortThreadList change what it renders once it is refreshed.
		adapter.setListDatas(shortThreadList);
		setAdapter(adapter);
		applyTheme(AppConfig.getInstance().getThemeMode());
	}

	/**
	 * Returns the sequence to -1, clears the requesting flag and empties the list.
	 */
	private void reset() {
		lastSeq = -1;
		requesting = false;
		if (shortThreadList != null) {
			shortThreadList.clear();
		}
	}

	/**
	 * Builds and sends the 3205 request for the holder's stock, and sets it to repeat every
	 * refreshPeriod milliseconds.
	 */
	private void requestData() {
		if (this.holder == null) {
			return;
		}

		String code = "";

		// 取当前容器中的股票代码
		if (holder != null && holder.getStockVo() != null) {
			code = holder.getStockVo().getCode();
			this.code = code;
			this.name = holder.getStockVo().getName();
		}
		// 依据规则：仅仅在指数的情况下请求，其余都不请求
		if (!"SH000001".equalsIgnoreCase(code)) {
			return;
		}
		Functions.logDebug("MinShortThreadListView", "setAutoRefresh\t" + code);
		requesting = true;
		int serverType = AppSession.getInstance().getServerType(false);
		// Fields are written in the order byte 3, int -1, short pageSize (10) and int server type;
		// the server reads them positionally.
		RequestPacket packet = new RequestPacket(3205);
		packet.writeByte(3);
		packet.writeInt(-1);
		packet.writeShort(pageSize);
		packet.writeInt(serverType);
		autoRequest = new RequestTask(packet);
		autoRequest.setTag("MinShortThreadListView 3205 or 2976----自动包" + "  mAutoRequest");
		requestAdapter.registRequestListener(autoRequest);
		requestAdapter.setAutoRequestPeriod(refreshPeriod);
		// The request is always sent once. It is made to repeat only while
		// Functions.getCurrentHour() is below 15; from hour 15 on, only this single reply arrives.
		requestAdapter.sendRequest(autoRequest);
		// 如果是收盘的情况，不设置为自动包
		if (Functions.getCurrentHour() < 15) {
			requestAdapter.setAutoRequest(autoRequest);
		}
	}

	/**
	 * 情况说明： 1.自动包是从上面加上去 2.非自动包是从下面加上去
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		// Replies to autoRequest rebuild the list from scratch, and replies to pendingRequest
		// extend it. A null response clears requesting and returns before the footer and header
		// visibility is updated.
		if (request == autoRequest) {
			// 自动刷新
			PacketResponse resp = (PacketResponse) response;
			// When the reply type is not 2977, 3205 or 2976, no branch runs, the list stays as it
			// was, and only requesting is cleared.
			if (resp == null) {
				requesting = false;
				return;
			}
			PacketResponse.ResponseData ret = resp.getResponseData();
			if (ret.type == 2977) {
				byte[] buffer = ret.data;
				// The list is cleared before the payload is checked, so an empty or null 2977
				// payload leaves an empty list on screen.
				shortThreadList.clear();
				if (buffer != null && buffer.length != 0) {
					PacketReader reader = new PacketReader(buffer);
					try {
						// Each payload begins with the highest sequence number and a count,
						// followed by a short giving the number of entries to decode.
						lastSeq = reader.readInt();
						int num = reader.readInt();
						int len = reader.readShort();
						for (int i = 0; i < len; i++) {
							ShortThreadVo shortThread = new ShortThreadVo();
							shortThread.decode2977(reader);
							// Inserting every entry at index 0 reverses the packet order: entries
							// A, B, C arrive as the list C, B, A.
							shortThreadList.add(0, shortThread);
						}
					} catch (Exception bce) {
						// If decoding fails midway, entries added before the failure are kept, and
						// the list is still refreshed with them.
						Functions.printException(bce);
					}
					reader.close();
				}
				adapter.refresh();

			} else if (ret.type == 3205) {
				byte[] buffer = ret.data;
				shortThreadList.clear();
				if (buffer != null && buffer.length != 0) {
					PacketReader reader = new PacketReader(buffer);
					try {
						byte ret2 = (byte) reader.readByte();// 请求成功标志
						lastSeq = reader.readInt();
						int num = reader.readInt();
						int len = reader.readShort();
						for (int i = 0; i < len; i++) {
							ShortThreadVo shortThread = new ShortThreadVo();
							shortThread.decode3205(reader);
							shortThreadList.add(0, shortThread);
						}
					} catch (Exception bce) {
						Functions.printException(bce);
					}
					reader.close();
				}
				adapter.refresh();

			} else if (ret.type == 2976) {
				byte[] buffer = ret.data;
				shortThreadList.clear();
				// Unlike the other two types, a zero-length 2976 buffer is still parsed, so the
				// reader throws, the exception is logged, and the cleared list stays empty.
				if (buffer != null) {
					PacketReader reader = new PacketReader(buffer);
					try {
						// The reader is positional, so all fourteen leading shorts must be read
						// before the sequence number and entry count can be reached.
						int iMarketSID = reader.readShort();// 最先感应市场动态SID
						int iTSID = reader.readShort(); // 最先跟踪资金流向SID
						int iDDXSID = reader.readShort(); // 盘中大单雪球SID
						int iAdSID = reader.readShort();// 开盘竞价异动SID
						int iYDPBSID = reader.readShort();// 盘口个股买单活跃SID
						int iDDXQSID = reader.readShort();// 大单群组买卖SID
						int iTradeSID = reader.readShort(); // 个股异动关注SID
						int iMarketBSID = reader.readShort();// 大盘买单活跃SID
						int iPrivateSID = reader.readShort(); // 个人关注SID
						int iZTMMSID = reader.readShort(); // 涨停买卖SID
						int iTradingSID = reader.readShort(); // 特殊交易单SID
						int iPrevBestSID = reader.readShort();// 收盘龙虎榜SID
						int iIntraoperative = reader.readShort(); // 盘中转区间异动SID
						int iPlateSID = reader.readShort();// 盘口板块异动SID

						lastSeq = reader.readInt();// 最大序号
						int num = reader.readInt();
						int len = reader.readShort();
						for (int i = 0; i < len; i++) {
							ShortThreadVo shortThread = new ShortThreadVo();
							shortThread.decode2976(reader);
							// Each 2976 entry is given the code and name recorded by requestData,
							// and onItemClick later opens the stock with that code.
							shortThread.code = code;
							shortThread.name = name;
							shortThreadList.add(0, shortThread);
						}
					} catch (Exception bce) {
						Functions.printException(bce);
					}
					reader.close();
				}
				adapter.refresh();
			}
			requesting = false;
		} else if (request == pendingRequest) {
			// 非自动刷新（自动下拉）
			PacketResponse resp = (PacketResponse) response;
			// Appended replies leave the current entries in place and only add new ones after
			// them.
			if (resp == null) {
				requesting = false;
				return;
			}
			PacketResponse.ResponseData ret = resp.getResponseData();
			if (ret.type == 2977) {
				byte[] buffer = ret.data;
				if (buffer != null && buffer.length != 0) {
					PacketReader reader = new PacketReader(buffer);
					try {
						lastSeq = reader.readInt();
						int num = reader.readInt();
						int len = reader.readShort();
						// The insertion index is fixed before the loop, so new entries land after
						// the old ones in reverse packet order: [X] plus A, B gives [X, B, A].
						int size = shortThreadList.size();
						for (int i = 0; i < len; i++) {
							ShortThreadVo shortThread = new ShortThreadVo();
							shortThread.decode2977(reader);
							shortThreadList.add(size, shortThread);
						}
					} catch (Exception bce) {
						Functions.printException(bce);
					}
					reader.close();
				}
				adapter.refresh();

			} else if (ret.type == 3205) {
				byte[] buffer = ret.data;
				if (buffer != null && buffer.length != 0) {
					PacketReader reader = new PacketReader(buffer);
					try {
						byte ret2 = (byte) reader.readByte();// 请求成功标志
						lastSeq = reader.readInt();
						int num = reader.readInt();
						int len = reader.readShort();
						int size = shortThreadList.size();
						for (int i = 0; i < len; i++) {
							ShortThreadVo shortThread = new ShortThreadVo();
							shortThread.decode3205(reader);
							shortThreadList.add(size, shortThread);
						}
					} catch (Exception bce) {
						Functions.printException(bce);
					}
					reader.close();
				}
				adapter.refresh();

			} else if (ret.type == 2976) {
				byte[] buffer = ret.data;
				// As in the automatic branch, a 2976 payload is checked only for null, not for
				// being empty.
				if (buffer != null) {
					PacketReader reader = new PacketReader(buffer);
					try {
						int iMarketSID = reader.readShort();// 最先感应市场动态SID
						int iTSID = reader.readShort(); // 最先跟踪资金流向SID
						int iDDXSID = reader.readShort(); // 盘中大单雪球SID
						int iAdSID = reader.readShort();// 开盘竞价异动SID
						int iYDPBSID = reader.readShort();// 盘口个股买单活跃SID
						int iDDXQSID = reader.readShort();// 大单群组买卖SID
						int iTradeSID = reader.readShort(); // 个股异动关注SID
						int iMarketBSID = reader.readShort();// 大盘买单活跃SID
						int iPrivateSID = reader.readShort(); // 个人关注SID
						int iZTMMSID = reader.readShort(); // 涨停买卖SID
						int iTradingSID = reader.readShort(); // 特殊交易单SID
						int iPrevBestSID = reader.readShort();// 收盘龙虎榜SID
						int iIntraoperative = reader.readShort(); // 盘中转区间异动SID
						int iPlateSID = reader.readShort();// 盘口板块异动SID

						lastSeq = reader.readInt();// 最大序号
						int num = reader.readInt();
						int len = reader.readShort();
						int size = shortThreadList.size();
						for (int i = 0; i < len; i++) {
							ShortThreadVo shortThread = new ShortThreadVo();
							shortThread.decode2976(reader);
							shortThread.code = code;
							shortThread.name = name;
							shortThreadList.add(size, shortThread);
						}
					} catch (Exception bce) {
						Functions.printException(bce);
					}
					reader.close();
				}
				adapter.refresh();

			}
			requesting = false;
		}

		// The footer and header are shown only when there is at least one entry, so an empty list
		// shows neither.
		moreView.setVisibility(shortThreadList.size() == 0 ? View.GONE : View.VISIBLE);
		headerView.setVisibility(shortThreadList.size() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void netException(Request request, Exception why) {
		// A network failure or a timeout only clears requesting; the entries already on screen are
		// left as they were.
		requesting = false;
	}

	@Override
	public void handleTimeout(Request request) {
		requesting = false;
	}

	// 自选股
	List<SelfStock> selfStocks = null;
	Vector<String> selfStockCodes = new Vector<String>();

	/**
	 * WHITE and BLACK set the list background, divider and header colours, while any other theme
	 * leaves them unchanged. The footer text colour uses the black-theme resource only for BLACK;
	 * every other value, including null, gets the white one.
	 */
	protected void applyTheme(ThemeMode theme) {
		adapter.notifyDataSetChanged();
		if (theme != null) {
			switch (theme) {
			case WHITE:
				setBackgroundColor(0xffffffff);
				setDivider(new ColorDrawable(0xffe5e5e5));
				setDividerHeight(1);
				headerView.setBackgroundColor(0xfff0f0f0);
				break;
			case BLACK:
				setBackgroundColor(0xff11141a);
				setDivider(new ColorDrawable(0xff1d2029));
				setDividerHeight(1);
				headerView.setBackgroundColor(0xff1b2027);
				break;
			default:
				break;
			}
		}
		moreView.setTextColor(getResources().getColor(
				theme == ThemeMode.BLACK ? R.color.min_tab_txt_theme_black : R.color.min_tab_txt_theme_white));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the header give -1 and taps on the footer give the list size, and the range
		// check rejects both.
		if ((position -= getHeaderViewsCount()) >= 0 && position < shortThreadList.size()) { // the list position counts the 1-pixel header
			// Only the entry's code is carried over: the name is empty and the type is 1, and the
			// stock is opened as the single item of a one-element list.
			StockVo stock = new StockVo("", shortThreadList.get(position).code, 1, false);
			Bundle extras = new Bundle();
			extras.putParcelable("stock_vo", stock);
			StockNavigator.openStock(getContext(), new Vector<StockVo>(java.util.Collections.singletonList(stock)), 0, extras);
		}
	}

	/**
	 * 恢复自动刷新功能
	 */
	public void resume() {
		Functions.logDebug("MinShortThreadListView", "resume\t" + (holder != null && holder.getStockVo()
				!= null ? holder.getStockVo().getCode() : ""));
		// stop comes first so the old request is removed and the list emptied before requestData
		// builds a new autoRequest.
		this.stop();
		this.requestData();
		// Restarts the periodic sending that stop halted.
		requestAdapter.startAutoRequestPeriod();
	}

	/**
	 * 停止自动刷新功能
	 */
	public void stop() {
		Functions.logDebug("MinShortThreadListView", "stop\t" + (holder != null && holder.getStockVo()
				!= null ? holder.getStockVo().getCode() : ""));
		// 注销消息监听
		requestAdapter.stop();
		// Requests are cancelled after the adapter is stopped, and the list is cleared afterwards
		// so no entries remain on screen once stop returns.
		cancelRequest();
		shortThreadList.clear();
		adapter.notifyDataSetChanged();
		moreView.setVisibility(View.GONE);
	}

	private void cancelRequest() {
		// 注销网络请求
		requestAdapter.removeRequest(autoRequest);
		// First the current autoRequest is removed, then every other request still queued in the
		// adapter is cleared.
		requestAdapter.clearRequest();
	}

	/**
	 * 析构函数
	 */
	public void destroy() {
		// Teardown is the same as stop; the view can be resumed again afterwards.
		stop();
	}

}

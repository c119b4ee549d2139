/*
 * Polls a quote service every five seconds for one StockVo and writes the replies back into that
 * stock. Each poll sends a 2940 detail packet and a 2942 minute-chart packet in one RequestTask. A
 * 2940 reply fills prices, volumes and the five-level table. A 2942 reply is merged into the
 * stored minute series, gaps are filled, per-point volumes and a vertical draw range are derived,
 * and then the listener is told. start must run before any poll, because sendRequest reads stock;
 * stop and release end polling, and the paused flag drops replies that arrive later.
 */
package com.android.dazhihui.ui.delegate.view.minchart;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;

public class MinChartDataManager implements ResponseListener{

	/**
	 * The latest task sent; start detaches the previous task's listener so its reply no longer
	 * reaches handleResponse.
	 */
	private RequestTask request;
	private StockVo stock;
	/**
	 * True until the first 2942 reply after each start has been passed to the listener.
	 */
	private boolean firstResponse = true;
	/**
	 * Starts true, so replies arriving before start are dropped.
	 */
	private boolean paused = true;

	private MinDataListener listener = null;

	/**
	 * Message 3001 is the polling tick: each tick sends a request and reschedules itself, so
	 * polling goes on until the message is removed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3001) {
				sendRequest();
				handler.sendEmptyMessageDelayed(3001, 5*1000);
			}
		}

	};

	public MinChartDataManager(MinDataListener listener) {
		this.listener = listener;
	}

	/**
	 * stock is set before sendRequest because the packets carry its code; pending ticks are
	 * removed before rescheduling so repeated start calls never run two tick chains.
	 */
	public void start(StockVo data) {
		paused = false;
		stock = data;
		if (request != null) {
			request.setResponseListener(null);
		}
		sendRequest();
		firstResponse = true;
		handler.removeMessages(3001);
		handler.sendEmptyMessageDelayed(3001, 5*1000);
	}
	
	/**
	 * Replies already in flight still arrive, but handleResponse drops them while paused is true.
	 */
	public void stop() {
		paused = true;
		handler.removeMessages(3001);
	}
	
	/**
	 * Also clears the listener, so a reply that slips through is parsed into the stock but nobody
	 * is notified.
	 */
	public void release() {
		paused = true;
		handler.removeMessages(3001);
		listener = null;
	}

	private void sendRequest() {
		RequestPacket[] packets = new RequestPacket[2];
		packets[0] = new RequestPacket(2940);
		packets[0].writeString(stock.getCode());

		packets[1] = new RequestPacket(2942);
		packets[1].writeString(stock.getCode());
		// Sends the point index that parseMinData last stored, so each poll carries how far the
		// local series has got.
		packets[1].writeInt(stock.getMinIndex());

		request = new RequestTask(packets);
		request.setResponseListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (response == null || paused) {
			return;
		}
		if (response instanceof PacketResponse) {
			PacketResponse packetResponse = (PacketResponse)response;
			PacketResponse.ResponseData resData = packetResponse.getResponseData();
			if (resData != null) {
				byte[] buff = resData.data;
				if (buff != null && buff.length > 0) {
					if (resData.type == 2942) {
						boolean isTransTime = packetResponse.hasTradeTime();
						parseMinData(buff, isTransTime);
						if (listener != null) {
							if (firstResponse) {
								listener.onMinDataUpdated(true, stock);
								firstResponse = false;
							}
							else {
								listener.onMinDataUpdated(false, stock);
							}
						}
					}
					else if (resData.type == 2940) {
						parseDetailData(buff);
					}
				}
			}
		}
	}
	
	@Override
	public void handleTimeout(Request request) {
		
	}

	@Override
	public void netException(Request request, Exception e) {
		
	}
	
	/** Reads a 2940 detail reply into the stock (the stock screen's detail strip). */
	public static void readDetail(StockVo stock, byte[] data) {
		// The handler never gets a 3001 message here, so this instance only parses and never polls
		// or notifies.
		MinChartDataManager reader = new MinChartDataManager(null);
		reader.stock = stock;
		reader.parseDetailData(data);
	}

	/**
	 * 解析分价表，盘口数据
	 * @param data
	 */
	private void parseDetailData(byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		// Fields are read in a fixed order; any change in reading order misaligns every later
		// field.
		PacketReader packetReader = new PacketReader(data);
		int cctag = packetReader.readByte();		// 是否期货透传
		stock.setCCTag(cctag);

		stock.setZxj(packetReader.readInt());		// 最新价
		stock.setmOp(packetReader.readInt());		// 开盘价
		stock.setmUp(packetReader.readInt());		// 涨停价
		stock.setmDp(packetReader.readInt());		// 跌停价
		int nowVol = packetReader.readInt();
		stock.setmVol(nowVol);
		int nowAmount = packetReader.readInt();
		stock.setmTotalAmount(nowAmount);
		ColorUtil.decodeLong(nowAmount);
		stock.setmNpVol(packetReader.readInt());		// 内盘
		stock.setmXsVol(packetReader.readInt());		// 外盘
		int jj = packetReader.readInt();
		stock.setmJj(jj);

		// The three extra ints are present only when cctag is 1, so skipping this branch for other
		// tags keeps the reader aligned.
		if (cctag == 1) {
			stock.setmJs(packetReader.readInt());		// 现手	
			stock.setmCc(packetReader.readInt());		// 持仓	
			stock.setmZc(packetReader.readInt());		// 增仓
		}

		stock.setmLb(packetReader.readShort());		// 量比
		int num5 = packetReader.readShort();
		// Each entry takes two ints (8 bytes), so a count above data.length/8 cannot fit; for a
		// 100-byte reply the limit is 12. A negative or larger count becomes 0, which yields empty
		// arrays.
		if (num5 < 0 || num5 > data.length / 8) {
			num5 = 0;
		}
		int minFiveRange[][];
		int minFiveVol[] = new int[2 * num5];
		minFiveRange = new int[num5][3];
		for (int i = 0; i < num5; i++) {
			int index = i * 2;
			minFiveVol[index] = packetReader.readInt();
			minFiveVol[index + 1] = packetReader.readInt();
			minFiveRange[i][0] = minFiveVol[index];
			minFiveRange[i][1] = minFiveVol[index + 1];
			// The first value of each pair is compared with the previous close cp to pick its
			// color.
			minFiveRange[i][2] = ColorUtil.getCompareColor(minFiveRange[i][0], stock.getCp());
		}
		stock.set2940DealsData(minFiveVol);
		stock.setMinFiveRange(minFiveRange);
		int marketType = stock.getType();
		if (stock.getType() != 0 && marketType != 1 && marketType != 0 && marketType != 11) {
		}
		stock.resetDetailData(stock.getType());
		packetReader.close();
	}
	
	private void parseMinData(byte[] buffer, boolean transactionTime) {
		try {
			int[][] dataTemp = null;
			long[] dataVol = null;		// 成交量
			int[] minTime = null;		// 分时时间
			int totalPoint = 240;
            int length = 0;

			PacketReader packetReader = new PacketReader(buffer);
			// Header: tag byte, two ignored bytes, the current point index and the number of
			// points in this reply.
			int cctag = packetReader.readByte();	// 期货的标记
			packetReader.readByte();		// 不需要处理
			packetReader.readByte();		// 不需要处理
			int nowPoint = packetReader.readShort();
			// A reply counting from 0 or 1 while the stored index is further on clears the stored
			// series, and the rest of this reply is discarded.
			if (nowPoint == 0 || nowPoint == 1) {
				if (stock.getMinIndex() > nowPoint) {
					stock.cleanMinData();
					packetReader.close();
					return;
				}
			}
			stock.setMinIndex(nowPoint);

			int point = packetReader.readShort();
			totalPoint = stock.getMinTotalPoint();
			dataTemp = stock.getMinData();
			int minLength = stock.getMinLength();
			dataVol = stock.getMinTradeVolum();
			minTime = stock.getMinTime();
			int cp = stock.getCp();
            int offset = stock.getMinOffset();
			// The session block gives minutes per point (dp) and HHMM start/end pairs. Sessions
			// 0930-1130 and 1300-1500 with dp 1 give 240 points. A session from 2100 to 0230
			// crosses midnight: 120+60+150 = 330 minutes. A dp of 0 throws, and the outer catch
			// abandons the reply.
			if (transactionTime) {
				int dp = packetReader.readByte();
				int firsttime = 0;
				int endttime = 0;
				int openTime = 0;
				int closeTime = 0;
				int SumTime = 0;
				int ListCount = packetReader.readShort();	// 交易时间段个数
				int starthour = 0;
				int endhour = 0;
				int startminute = 0;
				int endminute = 0;
				int mValidTime = 0;
				for (int i = 0; i < ListCount; i++) {
					firsttime = packetReader.readShort();	// 交易 开始 时间
					endttime = packetReader.readShort();// 交易 结束 时间
					starthour = toHour(firsttime);
					endhour = toHour(endttime);
					startminute = toMinute(firsttime);
					endminute = toMinute(endttime);

					if (starthour <= endhour) {
						mValidTime = (endhour - starthour) * 60 + (endminute - startminute);
					} else {
						// 跨越零点的交易时间段
						mValidTime = ((23 - starthour) * 60 + (60 - startminute)) + endhour * 60 + endminute;
					}
					SumTime += mValidTime / dp;
					if (i == 0) {
						openTime = firsttime;
					}
					if (i == ListCount - 1) {
						closeTime = endttime;
					}
				}
				stock.setMinFirstOpen(openTime);
				stock.setLatestColse(closeTime);

				totalPoint = SumTime;
				if (totalPoint <= 0) {
					totalPoint = 240;
				}

				// One slot more than the session point count; for the example above that gives
				// 241.
				totalPoint += 1;

				if (point > totalPoint) {
					point = totalPoint;
				}

				// The arrays are reused while their length matches, so points received earlier
				// survive; a new length starts empty arrays.
				if (dataTemp == null || dataTemp.length != totalPoint) {
					dataTemp = new int[totalPoint][];
					dataVol = new long[totalPoint];
					minTime = new int[totalPoint];
				}
			}
			
			long[] vols = new long[point];
			int[][] points;
			if (cctag == 1) {
				points = new int[point][5];	// 第五个是增仓
			}
			else {
				points = new int[point][4];
			}
			for (int i = 0; i < points.length; i++) {
				points[i][0] = packetReader.readInt(); // 时间
				points[i][1] = packetReader.readInt(); // 现价
				// The stream order is time, price, volume, average, but volume goes to column 3
				// and average to column 2. vols keeps the decoded cumulative volume.
				points[i][3] = packetReader.readInt(); // 成交量
				points[i][2] = packetReader.readInt(); // 均价
				vols[i] = ColorUtil.decodeLong(points[i][3]);
				if (cctag == 1) {
					points[i][4] = packetReader.readInt(); // 增仓
				} 
			}
			length = points.length;
			if (length <= 0) {
				// An empty reply keeps the stored length and skips all filling.
				length = minLength;
			}
			else {
				if (minLength != 0) {
					// 实现定位 数据 添加
					int destIndex = minLength;
					int firstTime = points[0][0];
					for (int i = minLength - 1; i >= 0; i--) {
						if ((dataTemp[i][0] == firstTime)) {
							destIndex = i;
							break;
						}
					}

					System.arraycopy(points, 0, dataTemp, destIndex, length);
					System.arraycopy(vols, 0, dataVol, destIndex, length);
					// 记录偏移量
					offset = destIndex;
					length += destIndex;
				}
				else {
					System.arraycopy(points, 0, dataTemp, 0, length);
					System.arraycopy(vols, 0, dataVol, 0, length);
				}
				
				// 走势点数据 填充 处理
				try {
					// 从前向后 填充缺失的数据
					if (dataTemp[0][1] == 0) {
						dataTemp[0][1] = cp;		// 为0 置为昨收			
					}
					if (dataTemp[0][2] == 0) {
						dataTemp[0][2] = cp;			
					}
					// Forward pass: zero prices take the previous slot's value, and cumulative
					// volume is kept non-decreasing. Every slot after the first is covered.
					for (int i = 1; i < dataTemp.length; i++) {
						if (dataTemp[i] == null) {
							continue;
						}
						minTime[i] = dataTemp[i][0];
						if (dataTemp[i][1] == 0) {
							dataTemp[i][1] = dataTemp[i - 1][1];
						}
						if (dataTemp[i][2] == 0) {
							dataTemp[i][2] = dataTemp[i - 1][2];
						}
						if (dataVol[i] == 0) {
							dataVol[i] = dataVol[i - 1];		// 增补成 前一个 数据
						}
						if (dataVol[i] < dataVol[i - 1]) {
							// Example: volumes 500, 0, 480 become 500, 500, 500.
							dataVol[i] = dataVol[i - 1];
						} 
					} 
				} catch (Exception e) {
				}

				// 如果数据 ，不全面 ，丢失数据 需要补充 
				try {
					// The whole loop shares one try, so the first exception ends the pass. One
					// example is a zero price in the last slot, which reads past the end.
					for (int i = dataTemp.length - 1; i >= 0; i--) {
						if (dataTemp[i] == null) {
							continue;
						}

						if (dataTemp[i][1] == 0) {
							dataTemp[i][1] = dataTemp[i + 1][1];
						} 
						if (dataTemp[i][2] == 0) {
							dataTemp[i][2] = dataTemp[i + 1][2];
						}  	
					}
				} catch (Exception e1) {
				}
				
				// The try is per slot here, so a null slot skips only itself. Slot 0 keeps the
				// volume it received.
				for (int i = dataTemp.length - 1; i > 0; i--) {
					try {
						if (dataTemp[i][1] == 0) {		// 现价
							dataTemp[i][1] = cp;		// 为0 置为昨收
						}
						if (dataTemp[i][2] == 0) {// 均价
							dataTemp[i][2] = cp;
						}
						dataTemp[i][3] = (int) (dataVol[i] - dataVol[i - 1]);		// 累计成交量之差
					} catch (Exception e) {
					}
				}

				dataTemp[0][3] = dataTemp[0][3];
			}
			
			// Everything is committed to the stock before computeMinStats, because that method
			// reads these values back from it.
			stock.setMinTotalPoint(totalPoint);
	        stock.setMinData(dataTemp);
	        stock.setMinLength(length);
	        stock.setMinTradeVolum(dataVol);
	        stock.setMinTime(minTime);
            stock.setMinOffset(offset);
	        computeMinStats();
			packetReader.close();
		} catch (Exception e) {
			Functions.printException(e);
		}
	} 
	
	/**
	 * Copies price and average columns into parallel arrays and recomputes per-point volume from
	 * cumulative differences, scaled by getUnit when useVolumeUnit holds. maxVol starts from the
	 * stored value, so it never shrinks across calls.
	 */
	public void computeMinStats() {
		int[][] data = stock.getMinData();
		int[] mAveragePrice = stock.getmAveragePrice();
		int numbers[] = stock.getCurrentData();
		int[] mCurrentVol = stock.getTradeVolum();
		int maxVol = stock.getmMaxVol();
		if (data == null) {
			return;
		}
		// A size mismatch in the average array reallocates all three arrays together.
		if (mAveragePrice == null || mAveragePrice.length != data.length) {
			mAveragePrice = new int[data.length];
			numbers = new int[data.length];
			mCurrentVol = new int[data.length];
		}

		if (numbers == null || numbers.length != data.length) {
			numbers = new int[data.length];
		}

		if (mCurrentVol == null || mCurrentVol.length != data.length) {
			mCurrentVol = new int[data.length];
		}

		long[] dataVol = stock.getMinTradeVolum();
		// Only the first getMinLength points are written; later slots keep their old or zero
		// values.
		for (int i = 0; i < stock.getMinLength(); i++) {
			numbers[i] = data[i][1];
			mAveragePrice[i] = data[i][2];
			if (i == 0) {
				mCurrentVol[i] = data[i][3];
			}
			else {
				mCurrentVol[i] = (int) (dataVol[i] - dataVol[i - 1]);
			}
			if (Functions.useVolumeUnit(stock)) {
				mCurrentVol[i] = mCurrentVol[i] * stock.getUnit();
			}
			if (mCurrentVol[i] > maxVol) {
				maxVol = mCurrentVol[i];
			}
		}
		stock.setCurrentData(numbers);
		stock.setmAveragePrice(mAveragePrice);
		stock.setTradeVolum(mCurrentVol);
		stock.setmMaxVol(maxVol);
		updateDrawRange();
    }

	private void updateDrawRange() {
		int[][] minData = stock.getMinData();
		// 计算 最大 最小 值
		if (minData == null) return;
		int point = stock.getmDp();
		int top = stock.getmUp();
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		// The scan covers getMinIndex points, not getMinLength. dayHight records the last index
		// whose price rose above the running maximum of both columns.
		int length = stock.getMinIndex();
		for (int i = 0; i < length; i++) {
			if (minData[i][1] > max) {
				max = minData[i][1];		// 现价
				stock.mApiDoubleVol.dayHight = i;
			}

			if (minData[i][1] < min) {
				min = minData[i][1];
			}

			if (minData[i][2] > max) {
				max = minData[i][2];	// 均价
			}

			if (minData[i][2] < min) {
				min = minData[i][2];
			}
		}

		// The range always includes the limit-up and limit-down prices.
		max = Math.max(top, max);
		min = Math.min(point, min);
		int dist = 0;
		int stockDrawMin = 0;
		int stockDrawMax = 2;
		int mMaxDistance = 0;
		int mCp = stock.getCp();
		if (stock.getType() == 0) {		// 判断股票的类型
			dist = Math.abs(max - mCp);
			int dist2 = Math.abs(min - mCp);
			mMaxDistance = Math.max(dist, dist2);
			if (mMaxDistance == mCp) {
				mMaxDistance = 28;
			}
			if (mCp != 0) {
				// Rounds the distance up to the next step of half a percent of cp. For cp 1000 and
				// distance 37: 37*200/1000 = 7, plus 1 is 8, times 1000/200 gives 40, so the range
				// is 960 to 1040. With cp 0 the range stays 0 to 2.
				mMaxDistance = (mMaxDistance * 100 * 2 / mCp + 1) * mCp / 200;
				stockDrawMax = mCp + mMaxDistance;
				stockDrawMin = mCp - mMaxDistance;
			}
		}
		else {
			dist = Math.abs(max - mCp);
			int dist2 = Math.abs(min - mCp);
			mMaxDistance = Math.max(dist, dist2);
			// For other types the distance is at least 2 and is not rounded.
			if (mMaxDistance < 2) {
				mMaxDistance = 2;
			}
			else if (mMaxDistance == mCp) {
				mMaxDistance = 28;
			}
			stockDrawMax = mCp + mMaxDistance;
			stockDrawMin = mCp - mMaxDistance;
		}
		stock.setStockDrawMaxMin(stockDrawMax, stockDrawMin);
	}
	
	/**
	 * Times are HHMM integers, so 1130 gives hour 11 here and minute 30 from toMinute.
	 */
	public int toHour(int time){
		return time / 100; 
	}
	
	public int toMinute(int time){
		return time % 100;
	}
	
	
	/**
	 * first is true only for the first 2942 reply after each start.
	 */
	public interface MinDataListener {
		public void onMinDataUpdated(boolean first, StockVo stock);
	}
}

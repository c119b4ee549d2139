/*
 * Shows one category of pushed warning messages, chosen by the "type" argument: 0 price warnings,
 * 1 watchlist messages, 10 new-stock limit-open. When the view is created it loads that category
 * from DatabaseManager, shows either the list or an empty image, and then sends a 518 request
 * wrapped in a 3001 packet for the history. The response carries JSON strings that are sorted by
 * their "mt" kind. Each message is checked against the first ten stored entries of its kind, and
 * only new ones go to ActivityTracker. The category is then read from the database again and the
 * view refreshed. WarnAdapter reads the same three list fields, choosing among them by type.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.push.ActivityTracker.ExtraMessage;
import com.android.dazhihui.push.ActivityTracker.PublicMessage;
import com.android.dazhihui.push.ActivityTracker.StockMessage;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreenActivity;
import com.android.dazhihui.ui.widget.MessageListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 预警查看页面Fragment
 *
 */
public class WarnFragment extends TradeTabViewBaseFragment {
	
    /**
     * mFormat and tFormat split each row's timestamp into a date part and a time part, using the
     * device's default locale.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat tFormat = new SimpleDateFormat("HH:mm");
    private MessageListView messageListView;
    private WarnAdapter warnAdapter;
    private LayoutInflater mInflater;
    /**
     * Category to display; stays 0 when no arguments are given. It selects which list field is
     * loaded, checked and bound, and it is also sent to the server as the message category.
     */
    private int type;
    private ImageView msg_empty_img;
    private ActivityTracker dataManager = ActivityTracker.getInstance();
    private DatabaseManager requestCache = DatabaseManager.getInstance();
    /**
     * Only the list matching type is loaded by updateDataStore, but parsing also reassigns these
     * fields to fresh database reads while it removes duplicates.
     */
    private List<StockMessage> proStockMessageList = new ArrayList<StockMessage>();
    private List<ExtraMessage> stockMessageList = new ArrayList<ExtraMessage>();
    private List<ExtraMessage> proNewStockList = new ArrayList<ExtraMessage>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initView, because both the database load and the request read type.
        initArguments(getArguments());
        View w = inflater.inflate(R.layout.warn_fragment_layout, null);
        findIds(w);
        initView();
        markReady();
        return w;
    }

    private void initArguments(Bundle arg) {
        if (arg != null) {
            // Bundle.getInt returns 0 for a missing key, so price warnings are the default.
            type = arg.getInt("type");//查看类型
        }
    }
    
    private void findIds(View v) {
        messageListView = (MessageListView) v.findViewById(R.id.message_list_view);
        msg_empty_img = (ImageView) v.findViewById(R.id.msg_empty_img);
    }

    private void initView() {
        mInflater = LayoutInflater.from(getActivity());
        messageListView.setCacheColorHint(Color.TRANSPARENT);
        warnAdapter = new WarnAdapter();
        messageListView.setAdapter(warnAdapter);
        // Stored data is shown first; handleResponse calls updateDataStore again once the server
        // history has been processed.
        updateDataStore();
        requestPushMessageList(); //主动请求历史预警消息
    }
    /**
     * 预警数据展现为空时，显示空数据展示界面
     */
    private void setAdapterEmpty(boolean flag) {
        // flag is true when the selected list has at least one item, so the list is shown only in
        // that case.
        if(flag){
        	msg_empty_img.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
            // The adapter recomputes its count from the list fields, so this picks up lists that
            // were just replaced.
            warnAdapter.notifyDataSetChanged();
        }else{
            messageListView.setVisibility(View.GONE);
            msg_empty_img.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 更新数据列表
     */
    private void updateDataStore() {
    	// Each case replaces its list with a fresh database read and closes the database right
    	// after. Other types leave the lists untouched.
    	switch (type) {
	        case 0: //0 股价预警
	            proStockMessageList = requestCache.getWarnPushList();
	            requestCache.closeDatabase();
	            break;
	        case 1: //1 自选股消息
	            stockMessageList = requestCache.getPushTemplates(0);
	            requestCache.closeDatabase();
	            break;
	        case 10: //10 新股涨停打开
	            proNewStockList = requestCache.getPushTemplates(10);
	            requestCache.closeDatabase();
	            break;
	        default:
	            break;
    	}
    	updateView();
    }
    /**
     * 更新界面显示内容
     */
    private void updateView() {
        // Ends true only when the selected list is non-null and non-empty; unknown types also end
        // true, showing a list view whose getCount is 0.
        boolean isEmpty = false;
    	switch (type) {
    		case 0: //0 股价预警
	            if(proStockMessageList!=null&&proStockMessageList.size()!=0){
	        		isEmpty = true;
	        	}
	            break;
	        case 1: //1 自选股消息
	        	if(stockMessageList!=null&&stockMessageList.size()!=0){
	        		isEmpty = true;
	        	}
	            break;
	        default:
	        	isEmpty = true;
	            break;
	        case 10: //10 新股涨停打开
	            if(proNewStockList!=null&&proNewStockList.size()!=0){
	        		isEmpty = true;
	        	}
	            break;
    	}
    	setAdapterEmpty(isEmpty);
    }
    /**
     * 请求推送消息列表
     */
    private void requestPushMessageList() {
        // The outer 3001 packet carries a 2 marker, and handleResponse checks both of these values
        // before reading the rest.
        RequestPacket packet = new RequestPacket(3001);
        packet.writeByte(2);
        RequestPacket childPacket = new RequestPacket(518);
        // Identity fields are written in a fixed order: user name, token, platform type, app
        // version.
        childPacket.writeString(UserManager.getInstance().getUserName());
        childPacket.writeString(TokenManager.getInstance().getToken());
        childPacket.writeByte(AppConfig.getInstance().getPlatformType());
        childPacket.writeString(AppInfo.getInstance().getVersion());
        // Sending type lets the server return the same category this view shows.
        childPacket.writeInt(type); //消息类别
        childPacket.writeInt(0); //消息起始下标
        childPacket.writeInt(100);
        childPacket.writeByte(1); //消息排序方式
        // The current session token travels with the sub-packet; handleResponse stores the
        // replacement token from the reply.
        packet.addSubPacket(childPacket, 1, UserManager.getInstance().getSessionToken());
        RequestTask r = new RequestTask(packet, RequestTask.RequestMode.BEFRORE_LOGIN);
        // Registering before sending routes the reply to handleResponse.
        registRequestListener(r);
        sendRequest(r);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Only PacketResponse data of type 3001 with a body is read; anything else is ignored and
        // the view is not refreshed.
        if (response instanceof PacketResponse) {
            PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
            if (data != null && data.data != null && data.type == 3001) {
                PacketReader reader = new PacketReader(data.data);
                // Fields must be read in order (marker byte, command id, two ints, session bytes),
                // or every later read is misaligned.
                if (reader.readByte() == 2) {
                    int cmdId = reader.readInt();
                    // These two ints are read only to advance the reader.
                    reader.readInt();
                    reader.readInt();

                    //更新后的SESSIONID设置
                    UserManager.getInstance().setSessionToken(reader.readBytes());
                    // Only the 518 reply is handled; for it the category is reloaded from the
                    // database whether or not parsing ran.
                    if (cmdId == 518) {
                        // A negative leading int skips parsing entirely, but updateDataStore still
                        // refreshes from stored data.
                        if (reader.readInt() >= 0) {
                            //解析数据
                            parsePushMessageListJSON(reader.readStringArray());
                        }
                        updateDataStore();
                    }
                }
            }
        }
    }
    /**
     * 解析预警消息数据，按消息类型mt去重后保存
     */
    private void parsePushMessageListJSON(String[] strings) {
        // One try covers the whole loop, so a malformed string, or a null array, stops processing
        // of the rest. Messages already handed on before the failure are kept.
        try {
            for (String str : strings) {
            	Functions.logDebug("WarnFragment","518 str: "+str);
                JSONObject object = new JSONObject(str);
                // Keeps only the low 24 bits of "md" as the message id; for example 0x12345678
                // becomes 0x345678, which always fits in an int. A missing "md" yields 0.
                long keyid = object.optLong("md") & 0xFFFFFF;
                // Handles mt values 0, 1, 2, 3, 6 and 10; strings with any other mt are skipped
                // silently.
                int mt = object.optInt("mt");
                if (mt == 0) {
                	StockMessage message=new StockMessage();
                    message.messageId = (int) keyid;
                    message.message = object.optString("des");
                    // "pt" is in seconds and Date needs milliseconds, so 90 becomes 90000.
                    message.time = object.optLong("pt") * 1000;
                    JSONObject tmp = object.optJSONObject("exp");
                    if (tmp != null) {
                        message.code = tmp.optString("StkCode");
                        message.name = tmp.optString("StkName");
                    }
                    //改为一条数据刷新一次
                    proStockMessageList = requestCache.getWarnPushList();
                    requestCache.closeDatabase();
                    boolean add = true;
                    // Only the first ten stored entries are compared, so a matching id further
                    // down the list does not block the message.
                    for (int i = 0; i < proStockMessageList.size() && i < 10; i++) {
                        if (proStockMessageList.get(i).messageId == message.messageId) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        dataManager.addStockMessage(message,false);
                    }
                } else if (mt == 1) {
                	ExtraMessage message = new ExtraMessage();
                    message.messageId = (int) keyid;
                    message.message = object.optString("des");
                    message.time = object.optLong("pt") * 1000;
                    JSONObject tmp = object.optJSONObject("exp");
                    if (tmp != null) {
                        message.redirect = tmp.optString("rt");
                        message.type = tmp.optInt("ty");
                        message.url = tmp.optString("url");
                        message.code = tmp.optString("code");
                    }
                    // mt 1 is stored under template 0, the same key that updateDataStore reads for
                    // type 1.
                    message.messageType = 0;
                    stockMessageList = requestCache.getPushTemplates(0);
                    requestCache.closeDatabase();
                    boolean add = true;
                    for (int i = 0; i < stockMessageList.size() && i < 10; i++) {
                        if (stockMessageList.get(i).messageId == message.messageId) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        dataManager.addExtraMessage(message,false);
                    }
                } else if (mt == 2) {
                	// Public messages keep their time in pushTime and their link under the "Url"
                	// key. No list field here holds them, so they only affect the duplicate check
                	// and ActivityTracker.
                	PublicMessage message = new PublicMessage();
                    message.messageId = (int) keyid;
                    message.message = object.optString("des");
                    message.pushTime = object.optLong("pt") * 1000;
                    JSONObject tmp = object.optJSONObject("exp");
                    if (tmp != null) {
                        message.param = tmp.optString("Url");
                    }
                    List<PublicMessage> publicLs = requestCache.getPublicPushList();
                    requestCache.closeDatabase();
                    boolean add = true;
                    for (int i = 0; i < publicLs.size() && i < 10; i++) {
                        if (publicLs.get(i).messageId == message.messageId) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        dataManager.addPublicMessage(message,false);
                    }
                } else if (mt == 3) {
                	ExtraMessage message = new ExtraMessage();
                    message.messageId = (int) keyid;
                    message.message = object.optString("des");
                    message.time = object.optLong("pt") * 1000;
                    JSONObject tmp = object.optJSONObject("exp");
                    if (tmp != null) {
                        message.redirect = tmp.optString("rt");
                        message.type = tmp.optInt("ty");
                        message.url = tmp.optString("url");
                        message.code = tmp.optString("code");
                    }
                    // mt 3 is checked against template 3; no case in this view displays it.
                    message.messageType = 3;
                    List<ExtraMessage> tradeLs = requestCache.getPushTemplates(3);
                    requestCache.closeDatabase();
                    boolean add = true;
                    for (int i = 0; i < tradeLs.size() && i < 10; i++) {
                        if (tradeLs.get(i).messageId == message.messageId) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        dataManager.addExtraMessage(message,false);
                    }
                }else if (mt == 6) {
                	ExtraMessage message = new ExtraMessage();
                	message.messageId = (int) keyid;
                	message.message = object.optString("des");
                	message.time = object.optLong("pt") * 1000;
                	JSONObject tmp = object.optJSONObject("exp");
                	// When exp is present, des is replaced by the filled "Center" template.
                	// optString gives "" for a missing key, so a missing Center yields an empty
                	// message. Placeholders: {0} is "Time" (in seconds) as HH:mm, {1} is Name, {2}
                	// is Strategy, {3} is Price. For example, "{1} {3}" with Name "ABC" and Price
                	// 12.5 gives "ABC 12.5". A missing Price gives NaN.
                	if (tmp != null) {
                		message.url = tmp.optString("URL");
                		message.code = tmp.optString("Code");
                		long time = tmp.optLong("Time");
                		String name = tmp.optString("Name");
                		String logic = tmp.optString("Strategy");
                		String center = tmp.optString("Center");
                		double price = tmp.optDouble("Price");
                		if (center != null) {
                			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                			center = center.replace("{0}", dateFormat.format(new Date(time * 1000)));
                			if (name != null) {
                				center = center.replace("{1}", name);
                			}
                			if (logic != null) {
                				center = center.replace("{2}", logic);
                			}
                			center = center.replace("{3}", String.valueOf(price));
                			message.message = center;
                		}
                	}
                	message.messageType = 6;
                	List<ExtraMessage> tradeLs = requestCache.getPushTemplates(6);
                	requestCache.closeDatabase();
                	boolean add = true;
                	// For mt 6, a matching id with a different nonzero time updates the stored
                	// entry's time in memory and notifies listeners with the incoming message
                	// instead of adding it.
                	for (int i = 0; i < tradeLs.size() && i < 10; i++) {
                		ExtraMessage tem=tradeLs.get(i);
                		if (tem.messageId == message.messageId) {
                			add=false;
                			//有更新就刷新
                			if(message.time != 0 && tem.time != message.time) {
                			    tem.time = message.time;
                			    //通知界面，刷新数据
                			    dataManager.notifyMessageUpdated(message);
                			}
                			break;
                		}
                	}
                	if (add) {
                		dataManager.addExtraMessage(message,false);
                	}
                }
                else if (mt == 10) {
                	ExtraMessage message = new ExtraMessage();
                    message.messageId = (int) keyid;
                    message.message = object.optString("des");
                    message.time = object.optLong("pt") * 1000;
                    JSONObject tmp = object.optJSONObject("exp");
                    if (tmp != null) {
                        message.redirect = tmp.optString("rt");
                        message.type = tmp.optInt("ty");
                        message.url = tmp.optString("url");
                        // New-stock messages take their code from "StkCode" rather than "code".
                        message.code = tmp.optString("StkCode");
                    }
                    message.messageType = 10;
                    // This read also refreshes the list the adapter uses for type 10.
                    proNewStockList = requestCache.getPushTemplates(10);
                    requestCache.closeDatabase();
                    boolean add = true;
                    for (int i = 0; i < proNewStockList.size() && i < 10; i++) {
                    	ExtraMessage tem=proNewStockList.get(i);
                    	if (tem.messageId == message.messageId) {
                    		add=false;
                    		break;
                    	}
                    }
                    if (add) {
                        dataManager.addExtraMessage(message,false);
                    }
                }
            }
            
        } catch (Exception e) {
            Functions.printException(e);
        }
    }
    
    /**
     * Rows come from whichever list field type selects, so the count, the items and the binding
     * must agree on the same list.
     */
    private class WarnAdapter extends BaseAdapter {
        /**
         * One holder field is shared and reassigned on every getView; warnContentView receives it
         * as a parameter.
         */
        WarnViewHolder holder;

        @Override
        public int getCount() {
        	// A null list gives 0 rows; any type other than 0, 1 or 10 always gives 0 rows.
        	switch (type) {
        		case 0: //0 股价预警
                    if (proStockMessageList == null)
                        return 0;
                    return proStockMessageList.size();
        		case 1: //1 自选股消息
                    if (stockMessageList == null)
                        return 0;
                    return stockMessageList.size();
                default:
                	break;
                case 10: //10 新股涨停打开
                    if (proNewStockList == null)
                        return 0;
                    return proNewStockList.size();
        	}
        	return 0;
        }

        @Override
        public Object getItem(int position) {
        	// Returns null for an empty list; a position past the end throws from List.get.
        	switch (type) {
        		case 0: //0 股价预警
                    if (proStockMessageList == null || proStockMessageList.size() == 0) {
                        return null;
                    }
                    return proStockMessageList.get(position);
        		case 1: //1 自选股消息
        			if (stockMessageList == null || stockMessageList.size() == 0) {
	                    return null;
	                }
	                return stockMessageList.get(position);     
               case 10: //10 新股涨停打开
                   if (proNewStockList == null || proNewStockList.size() == 0) {
                       return null;
                   }
                   return proNewStockList.get(position);
        	}
        	return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled; the holder stored as the tag
            // saves repeating findViewById.
            if (convertView == null) {
                holder = new WarnViewHolder();
                convertView = mInflater.inflate(R.layout.warn_fragment_item, null);
                holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.warnLl = (LinearLayout) convertView.findViewById(R.id.warn_ll);
                holder.messageTv = (TextView) convertView.findViewById(R.id.message_tv);
                holder.detailsRl = (RelativeLayout) convertView.findViewById(R.id.details_rl);
                holder.detailTv = (TextView) convertView.findViewById(R.id.detail_tv);
                convertView.setTag(holder);
            } else {
                holder = (WarnViewHolder) convertView.getTag();
            }
            warnContentView(holder, position);
            return convertView;
        }
        
        //按类型填充列表项内容
    	private void warnContentView(WarnViewHolder holder,int position){
            // Only types 0, 1 and 10 bind anything, which matches the only types with a nonzero
            // count. Types 1 and 10 hide the view-all area that type 0 shows.
            switch (type) {
    	        case 1: //1 自选股消息
                    ExtraMessage model = stockMessageList.get(position);
                    holder.titleTv.setText("自选股消息");
                    holder.dateTv.setText(mFormat.format(new Date(model.time)));
                    holder.timeTv.setText(tFormat.format(new Date(model.time)));
                    holder.messageTv.setText(model.message);
                    holder.iconIv.setImageResource(R.drawable.zixuanguxiaoxi);
                    if(holder.warnLl.getVisibility() != View.GONE){
                        holder.warnLl.setVisibility(View.GONE);
                    }
                    dispDetails(holder.detailsRl, model.code);
                    break;
                case 0: //0 股价预警
                    StockMessage proStockModel = proStockMessageList.get(position);
                    holder.titleTv.setText("股价预警");
                    holder.dateTv.setText(mFormat.format(new Date(proStockModel.time)));
                    holder.timeTv.setText(tFormat.format(new Date(proStockModel.time)));
                    holder.messageTv.setText(proStockModel.message);
                    holder.iconIv.setImageResource(R.drawable.gujiayujing);
                    holder.warnLl.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind; it opens the warning screen with no
                    // extras.
                    holder.warnLl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent goLook = new Intent(getActivity(),MessageWarnScreenActivity.class);
							startActivity(goLook);
						}
                    	
					});
                    dispDetails(holder.detailsRl, proStockModel.code);
                    break;
                case 10: //10 新股涨停打开
                    ExtraMessage proNewStockModel = proNewStockList.get(position);
                    holder.titleTv.setText("新股涨停打开");
                    holder.dateTv.setText(mFormat.format(new Date(proNewStockModel.time)));
                    holder.timeTv.setText(tFormat.format(new Date(proNewStockModel.time)));
                    holder.messageTv.setText(proNewStockModel.message);
                    holder.iconIv.setImageResource(R.drawable.gujiayujing);
                    if(holder.warnLl.getVisibility() != View.GONE){
                        holder.warnLl.setVisibility(View.GONE);
                    }
                    dispDetails(holder.detailsRl, proNewStockModel.code);
            }
    	}
    	//添加股票点击事件
		private void dispDetails(View mView, final String code) {
			mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(code)) {
                    	Bundle ex=new Bundle();
                    	ex.putString("code",code);
                        StockNavigator.openStock(getActivity(), new StockVo("", code, -1, false),ex);
                    }
                }
            });
		}
    }
    
    /**
     * Caches one row's views so that rebinding a recycled row does not search the layout again.
     */
    private class WarnViewHolder {
        public TextView dateTv;//日期
        public ImageView iconIv; //图标
        public TextView timeTv; //时间
        public TextView titleTv; //名称
        public LinearLayout warnLl; //查看所有预警
        public TextView messageTv; //信息描述
        public RelativeLayout detailsRl; 
        public TextView detailTv; //查看详情
    }

}

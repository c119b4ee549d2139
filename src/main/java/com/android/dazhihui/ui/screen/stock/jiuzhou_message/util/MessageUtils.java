package com.android.dazhihui.ui.screen.stock.jiuzhou_message.util;

import com.android.dazhihui.util.Functions;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.push.ActivityTracker.MessageContent;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.ui.delegate.query.ActivityLauncher;
import com.android.dazhihui.ui.delegate.query.DelegateRequest;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
	 /**
	  * Shared static instance. SimpleDateFormat keeps mutable state, so callers must not use it
	  * from several threads at once.
	  */
	 public final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	 /**判断sparseArray中是否含有某个值**/
	    public static boolean containsValue(SparseIntArray sparseArray, int value) {
	        for (int i = 0; i < sparseArray.size(); i++) {
	            if (sparseArray.get(i) == value) {
	                return true;
	            }
	        }
	        return false;
	    }
	    /**获取消息类型对应的ICON**/
	    public static int getIconRes(int msgType) {
	        // Types 0–2, 10 and every unlisted type share the price-warning icon. Only 11–14 get
	        // their own icon.
	        switch (msgType) {
	            case 0:
	                return R.drawable.stock_price_warn_icon;
	            case 1:
	                return R.drawable.stock_price_warn_icon;
	            case 2:
	                return R.drawable.stock_price_warn_icon;
	            default:
	                break;
	        }
	
	        switch (msgType) {
	            case 10:
	                return R.drawable.stock_price_warn_icon;
	            case 11:
	
	                return R.drawable.investmentsecretary_icon;
	            case 12:
	
	                return R.drawable.tradingassistant_icon;
	            case 13:
	
	                return R.drawable.new_tips_icon;
	            case 14:
	
	                return R.drawable.system_news_icon;
	            default:
	                return R.drawable.stock_price_warn_icon;
	        }
	    }
	    
	    /**
	     * Returns a relative label for a millisecond timestamp.
	     */
	    public static String formatTimeAgo(long postTime) {
	        long distanceTime =System.currentTimeMillis() - postTime;
	        // Days are whole 24-hour spans, not calendar days. 30 hours ago gives 1 ("昨天"), 50
	        // hours gives 2 (full "MM-dd HH:mm"), and 5h59m gives "5小时前".
	        int distanceDay = (int) (distanceTime / (24 * 60 * 60 * 1000));
	        if (distanceDay > 1) {
	            try {
	            	 // The pattern has no year, so posts from other years print only month and
	            	 // day.
	            	 SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm");
	                return dateFormater.format(new Date(postTime));
	            } catch (Exception e) {
	                Functions.printException(e);
	                return "";
	            }
	        } else if(distanceDay == 1) {
	            return "昨天";
	        }
	        int distanceHour = (int) (distanceTime / (60 * 60 * 1000));

	        if (distanceHour > 0) {
	            return distanceHour + "小时前";
	        }
	        // Under one minute gives "刚刚". A postTime 5 minutes in the future truncates to -5 and
	        // yields "-5分钟前".
	        int distanceMinute = (int) (distanceTime / (60 * 1000));
	        if (distanceMinute == 0)
	            return "刚刚";
	        return distanceMinute + "分钟前";
	    }
	    
	    
	    
	    /**从末尾向前查找，返回末尾连续状态为1的消息中第一条的下标，没有则返回-1**/
	    public static int findUnreadStart(List<MessageItem> items) {
	        // Walks backward. Read state 1 extends the run and 0 ends it; any other state is
	        // skipped without ending the run. [0,1,1] gives 1, [1,2,1] gives 0, and [1,0] gives
	        // -1.
	        int start = -1;

	        for (int i = items.size() - 1; i >= 0; i--) {
	            if (items.get(i).isRead == 1) {
	                start = i;
	            } else if (items.get(i).isRead == 0) {
	                return start;
	            }
	        }
	        return start;

	    }
	    
	    public static void openGroup(MessageContent content) {
	        // Empty strings mean none of the optional text extras are added.
	        openGroupWithExtras("", "", "", "", content);
	    }

	    public static void openGroupWithExtras(String title, String titleDetail, String time, String des, MessageContent content) {
	        // A null content returns without launching anything.
	        if (content == null)
	            return;
	        Bundle extraData = new Bundle();
	        extraData.putInt("GroupSubType", content.getGroupSubType());

	        if (!TextUtils.isEmpty(title)) {
	            extraData.putString("title", title);
	        }
	        if (!TextUtils.isEmpty(titleDetail)) {
	            extraData.putString("name", titleDetail);
	        }
	        if (!TextUtils.isEmpty(time)) {
	            extraData.putString("time", time);
	        }
	        if (!TextUtils.isEmpty(des)) {
	            extraData.putString("des", des);
	        }
	        Object c = content.getRedirectData();
	        if (c != null) {
	            try {
	                // Each list element must parse as a JSON object. One bad element throws, the
	                // catch below drops both redirect extras, and the launch still happens.
	                if (c instanceof ArrayList) {
	                    ArrayList<String> array = (ArrayList<String>) c;
	                    JSONArray j = new JSONArray();
	                    for (int i = 0; i < array.size(); i++) {
	                        j.put(new JSONObject(array.get(i)));
	                    }
	                    // The list form always sets loginrequire to 2. The map form below takes it
	                    // from the map and defaults to 0.
	                    extraData.putInt("loginrequire", 2);//是否需要登陆
	                    extraData.putString("RedirectParam", j.toString());
	                } else if (c instanceof LinkedTreeMap) {
	                    LinkedTreeMap mapC = (LinkedTreeMap) c;
	                    // An empty map adds no redirect extras.
	                    if (mapC != null && mapC.size() > 0) {
	                        JSONObject jo = new JSONObject(mapC);
	                        extraData.putInt("loginrequire", jo.optInt("loginrequire", 0));//是否需要登陆
	                        extraData.putString("RedirectParam", jo.toString());
	                    }
	                }
	            } catch (JSONException e) {
	                Functions.printException(e);
	            }
	        }

	        // Launches from whatever activity is on top at call time, with the extras gathered
	        // above.
	        ActivityLauncher.launch(new DelegateRequest(ActivityTracker.getInstance().getTopActivity(), null, extraData, 0, 5028));
	    }
	    
	    public static String getTypeTitle(int msgType) {
	        // Types 0 and 10 share the same title. Any unlisted type falls back to the
	        // public-message title.
	        switch (msgType) {
	            case 0:
	                return "股价预警";
	            case 1:
	                return "自选股预警";
	            case 2:
	                return "公告消息";
	            case 10:
	                return "股价预警";
	            case 11:
	                return "投资小秘书";
	            case 12:
	                return "交易助手";
	            case 13:
	                return "打新贴士";
	            case 14:
	                return "系统消息";
	            default:
	                return "公共消息";
	        }
	    }

}

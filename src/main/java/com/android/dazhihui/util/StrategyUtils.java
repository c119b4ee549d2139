/*
 * Helps build and show data for strategy requests: maps server error codes, trigger status values
 * and validity-period codes to display text, reformats dates, and computes a period's end date.
 * Request signing works in three steps: createBaseParams starts a map with a timestamp and a
 * nonce, the caller adds its own fields, sortEntries orders the entries, and signParams turns them
 * into an uppercase MD5 hex signature.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import org.apache.commons.codec.digest.DigestUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyUtils {
	public static String getErrorMessage(String errorCode) {
		String errorMessage = "";
		// A String switch throws NullPointerException on null, and any unlisted code returns "".
		switch (errorCode) {
			case "100001":
				errorMessage = "签名错误";
				break;
			case "100002":
				errorMessage = "参数错误";
				break;
			case "100003":
				errorMessage = "无数据";
				break;
			case "100004":
				errorMessage = "解密失败";
				break;
			case "100005":
				errorMessage = "登陆委托失败";
				break;
			case "100006":
				errorMessage = "适当性判断，不符合要求";
				break;
			case "100007":
				errorMessage = "没有配股额度";
				break;
		}
		return errorMessage;
	}

	public static Map<String, String> createBaseParams(){
		Map<String, String> params = new HashMap<>();
		// Milliseconds since the epoch, written as a decimal string.
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("nonce", NonceUtils.createNonce());
		return params;
	}

	public static List<Map.Entry<String, String>> sortEntries(Map<String, String> params) {
		List<Map.Entry<String, String>> entries = new ArrayList<>(params.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> et1, Map.Entry<String, String> et2) {
				// Keys are compared without case, so "Nonce" and "nonce" count as equal. The sort
				// is stable, so such keys keep the HashMap's iteration order.
				return et1.getKey().compareToIgnoreCase(et2.getKey());
			}
		});
		return entries;
	}

	/**
	 * Each entry with a non-empty key and value adds "key:value,", in list order, and the sign key
	 * comes last. For nonce=ab and timestamp=1 the input is "nonce:ab,timestamp:1,key:" plus the
	 * sign key. Entries with empty values leave the signature unchanged, and any exception returns
	 * "".
	 */
	public static String signParams(List<Map.Entry<String,String>> entries){
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> et : entries) {
				if (!TextUtils.isEmpty(et.getKey())) {
					String key = et.getKey();
					String value = et.getValue();
					if (!TextUtils.isEmpty(value)) {
						sb.append(key).append(":").append(value).append(",");
					}
				}
			}
			sb.append("key:").append("YOUR_SIGN_KEY");
			String sign = sb.toString();
			sign = DigestUtils.md5Hex(sign).toUpperCase();
			Log.d("StrategyUtilsign", sign);
			return sign;
		}catch (Exception e){
		}
		return "";
	}

	/**
	 * @return 有效期周期
	 */
	public static String getPeriodName(String periodCode){
		// Codes 1 to 5 map to period names, and any other result returns "".
		switch (Functions.parseInt(periodCode)) {
			case 1:
				return "一周";
			case 2:
				return "半个月";
			case 3:
				return "一个月";
			case 4:
				return "三个月";
			case 5:
				return "六个月";
		}
		return "";
	}

	public static int getPeriodCode(String period){
		// This is the reverse of getPeriodName. An unknown name gives 0, and null throws
		// NullPointerException.
		switch (period) {
			case "一周":
				return 1;
			case "半个月":
				return 2;
			case "一个月":
				return 3;
			case "三个月":
				return 4;
			case "六个月":
				return 5;
		}
		return 0;
	}

	public static String getPeriodEndDate(String period){
		Calendar calendar = Calendar.getInstance();
		switch (period) {
			case "一周":
				// Calendar is lenient by default, so an overflowing day rolls forward. Day 28 of a
				// 31-day month plus 7 becomes day 35, which is day 4 of the next month. An unknown
				// period leaves today's date.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
				break;
			case "半个月":
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 15);
				break;
			case "一个月":
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
				break;
			case "三个月":
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 3);
				break;
			case "六个月":
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 6);
				break;
		}
		return DateFormat.format("yyyy-MM-dd", calendar).toString();
	}

	public static String convertDateFormat(String date, String fromFormat, String toFormat){
		SimpleDateFormat df = new SimpleDateFormat(fromFormat);
		SimpleDateFormat outFt = new SimpleDateFormat(toFormat);
		try {
			// Text that fromFormat cannot parse is logged and gives "".
			return outFt.format(df.parse(date));
		} catch (ParseException e) {
			Functions.printException(e);
		}
		return "";
	}

	public static String getTriggerStatusText(String status){
		// Any status other than "0" or "1" shows "--".
		String statusName = "--";
		switch (status){
			case "0" :
				statusName = "触发失败";
				break;
			case "1" :
				statusName = "触发成功";
				break;
		}
		return statusName;
	}
}

package com.android.dazhihui.ui.model.stock;

import org.json.JSONObject;

/** One item of a home news module or of the banner list: picture, title, link and source. */
public class NewsVo {
	private String imgUrl;
	private String title;
	private String url;
	private String origins;
	private String summary;
	private String time;

	public NewsVo(JSONObject item) {
		imgUrl = item.optString("imgurl");
		title = item.optString("title");
		url = item.optString("url");
		origins = item.optString("origins");
		summary = item.optString("summary");
		time = item.optString("otime");
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getSummary() {
		return summary;
	}

	public String getTime() {
		return time;
	}

	public String getOrigins() {
		return origins;
	}
}

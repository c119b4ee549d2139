package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A home module of the home config (the banner adverts among them), decoded from its object under
 * the module's key: its items under "data", its column name, kind ("datatype": 2 a web page),
 * display ("showver": 1 a list, 2 the self-stock news) and place ("sort").
 */
public class JpNewsVo {
	private final List<NewsVo> dataList = new ArrayList<>();
	private String key;
	private String columnName;
	private String currentUrl;
	private int dataType;
	private int showVer;
	private int sort;

	public void decodeHome(JSONObject module, String key) {
		this.key = key;
		columnName = module.optString("columnname");
		dataType = module.optInt("datatype");
		showVer = module.optInt("showver");
		sort = module.optInt("sort");
		dataList.clear();
		JSONArray data = module.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			dataList.add(new NewsVo(data.optJSONObject(i)));
		}
	}

	public List<NewsVo> getDataList() {
		return dataList;
	}

	public String getKey() {
		return key;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getDataType() {
		return dataType;
	}

	public int getShowVer() {
		return showVer;
	}

	public int getSort() {
		return sort;
	}

	/** The module's "more" address (its moreurl). */
	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}
}

package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A home module of the home config (the banner adverts among them): its items under "data". */
public class JpNewsVo {
	private final List<NewsVo> dataList = new ArrayList<>();

	public void decodeHome(JSONObject module, String key) {
		dataList.clear();
		JSONArray data = module.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			dataList.add(new NewsVo(data.optJSONObject(i)));
		}
	}

	public List<NewsVo> getDataList() {
		return dataList;
	}
}

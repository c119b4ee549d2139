package com.android.dazhihui.ui.model.stock;

/** An index shown on a board's home page, by its code. */
public class IndexItem {
	private String indexCode;

	public String getIndexCode() {
		return indexCode;
	}

	public void setIndexCode(String indexCode) {
		this.indexCode = indexCode;
	}
}

package com.android.dazhihui.ui.model.stock;

/** A function menu entry of a board's home page: its name, the address it opens and its flag id. */
public class TopMenuItem {
	private String menuname;
	private String callurl;
	private String flag_id;

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getCallurl() {
		return callurl;
	}

	public void setCallurl(String callurl) {
		this.callurl = callurl;
	}

	public String getFlag_id() {
		return flag_id;
	}

	public void setFlag_id(String flag_id) {
		this.flag_id = flag_id;
	}
}

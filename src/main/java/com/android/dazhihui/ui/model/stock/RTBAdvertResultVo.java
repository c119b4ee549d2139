package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The real-time-bidding server's choice for a slot: curl, the picture of the chosen item, and the
 * addresses to call when it is tapped.
 */
public class RTBAdvertResultVo {
	public String curl;
	public List<String> clktracks;
}

/*
 * An advert item that also carries the click and impression tracking URLs taken from a bid. Both
 * lists start out empty.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.ui.model.stock.AdvertVo;

import java.util.ArrayList;

public class TsspAdvItem extends AdvertVo.AdvItem {

	public ArrayList<String> clickMonitorUrls = new ArrayList<>();

	public ArrayList<String> impMonitorUrls = new ArrayList<>();

}

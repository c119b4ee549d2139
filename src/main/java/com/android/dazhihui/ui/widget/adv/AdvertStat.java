package com.android.dazhihui.ui.widget.adv;

/**
 * One showing (type 0) or tap (type 1) of an ad item, as Functions.sendAdvertStat records it.
 */
public class AdvertStat {
	public final String pcode;
	public final String countid;
	public final byte type;
	/** 1 when the item was chosen by the real-time-bidding server. */
	public int rtbFlag;
	/** The picture that was shown. */
	public String imageUrl;

	public AdvertStat(String pcode, String countid, byte type) {
		this.pcode = pcode;
		this.countid = countid;
		this.type = type;
	}
}

package com.android.dazhihui.ui.delegate.screen.trade;

/** 安全设置 as channels 8654 and 8628 open it: the same screen as EarmarkedEitor's. */
public class Security extends EarmarkedEitor {
	/** The security notice, warning and advice some brokers show after a login; none in this build. */
	public static String noticeText;
	public static String warningText;
	public static String adviceText;
}

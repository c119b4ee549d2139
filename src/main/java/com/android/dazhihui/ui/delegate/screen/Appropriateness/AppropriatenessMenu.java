package com.android.dazhihui.ui.delegate.screen.Appropriateness;

/**
 * 适当性管理: the risk ability query (RiskAbilityQuery), which channel 8650's trade menu opens for this row;
 * the statics keep the customer's risk level as the last 12282 the menus sent answered it.
 */
public class AppropriatenessMenu extends RiskAbilityQuery {
	public static String riskLevelNo;
	public static String riskLevelDesc;
	public static String riskLevel;
	public static String riskTestTime;
	public static String riskExpireDate;
}

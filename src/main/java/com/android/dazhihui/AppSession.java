package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the running app shared by the screens. Holds the short-thread ("短线精灵") alert
 * settings: the master switch and one switch per alert kind, kept in the app's preferences so
 * they survive a restart. All are on until the user turns them off.
 */
public class AppSession {
	private static final String PREFS = "short_thread_setting";
	private static AppSession instance;

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	/** The paid alerts (big buy/sell orders, order-book moves) need an account with rights. */
	public static boolean hasShortThreadPermission() {
		return UserManager.getInstance().getLimitRight() > 0;
	}

	private SharedPreferences prefs() {
		return DzhApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private boolean isOn(String key) {
		return prefs().getBoolean(key, true);
	}

	private void setOn(String key, boolean on) {
		prefs().edit().putBoolean(key, on).apply();
	}

	public boolean isShortThreadEnabled() {
		return isOn("short_thread");
	}

	public void setShortThreadEnabled(boolean enabled) {
		setOn("short_thread", enabled);
	}

	public boolean isDbmrEnabled() {
		return isOn("dbmr");
	}

	public void setDbmrEnabled(boolean enabled) {
		setOn("dbmr", enabled);
	}

	public boolean isDbmcEnabled() {
		return isOn("dbmc");
	}

	public void setDbmcEnabled(boolean enabled) {
		setOn("dbmc", enabled);
	}

	public boolean isYdmpBuyEnabled() {
		return isOn("ydmp_buy");
	}

	public void setYdmpBuyEnabled(boolean enabled) {
		setOn("ydmp_buy", enabled);
	}

	public boolean isYdmpSellEnabled() {
		return isOn("ydmp_sell");
	}

	public void setYdmpSellEnabled(boolean enabled) {
		setOn("ydmp_sell", enabled);
	}

	public boolean isMdfdBuyEnabled() {
		return isOn("mdfd_buy");
	}

	public void setMdfdBuyEnabled(boolean enabled) {
		setOn("mdfd_buy", enabled);
	}

	public boolean isMdfdSellEnabled() {
		return isOn("mdfd_sell");
	}

	public void setMdfdSellEnabled(boolean enabled) {
		setOn("mdfd_sell", enabled);
	}

	public boolean isHjfsEnabled() {
		return isOn("hjfs");
	}

	public void setHjfsEnabled(boolean enabled) {
		setOn("hjfs", enabled);
	}

	public boolean isJsxdEnabled() {
		return isOn("jsxd");
	}

	public void setJsxdEnabled(boolean enabled) {
		setOn("jsxd", enabled);
	}

	public boolean isJgchEnabled() {
		return isOn("jgch");
	}

	public void setJgchEnabled(boolean enabled) {
		setOn("jgch", enabled);
	}

	public boolean isJgthEnabled() {
		return isOn("jgth");
	}

	public void setJgthEnabled(boolean enabled) {
		setOn("jgth", enabled);
	}

	public boolean isJgchChartEnabled() {
		return isOn("jgch_chart");
	}

	public void setJgchChartEnabled(boolean enabled) {
		setOn("jgch_chart", enabled);
	}

	public boolean isJgthChartEnabled() {
		return isOn("jgth_chart");
	}

	public void setJgthChartEnabled(boolean enabled) {
		setOn("jgth_chart", enabled);
	}

	public boolean isFzdtbEnabled() {
		return isOn("fzdtb");
	}

	public void setFzdtbEnabled(boolean enabled) {
		setOn("fzdtb", enabled);
	}

	public boolean isDkzdtbEnabled() {
		return isOn("dkzdtb");
	}

	public void setDkzdtbEnabled(boolean enabled) {
		setOn("dkzdtb", enabled);
	}

	public boolean isLszsEnabled() {
		return isOn("lszs");
	}

	public void setLszsEnabled(boolean enabled) {
		setOn("lszs", enabled);
	}

	public boolean isDyzsEnabled() {
		return isOn("dyzs");
	}

	public void setDyzsEnabled(boolean enabled) {
		setOn("dyzs", enabled);
	}

	/** The short wizard (短线精灵 pop-ups on the main screen). */
	public boolean isShortWizardEnabled() {
		return isOn("short_wizard");
	}

	public void setShortWizardEnabled(boolean enabled) {
		setOn("short_wizard", enabled);
	}

	/**
	 * The kind of quote server the short-thread requests (3205) name: 1 for a Level-2 server when
	 * level2 is asked for and the account has the rights, else 0 (the Level-1 server).
	 */
	public int getServerType(boolean level2) {
		return level2 && hasShortThreadPermission() ? 1 : 0;
	}

	/** The name of a short-thread event kind (1 大笔买入 ... 14 打压指数); "" for an unknown kind. */
	public String getTypeName(int type) {
		com.android.dazhihui.ui.model.stock.ShortThreadVo vo = new com.android.dazhihui.ui.model.stock.ShortThreadVo();
		vo.type = type;
		return vo.getTypeName() == 0 ? "" : DzhApplication.getInstance().getString(vo.getTypeName());
	}

	/** The volume of a short-thread event, as the price-unit setting writes volumes. */
	public String formatVolume(int vol, int type) {
		return com.android.dazhihui.util.PriceUnitManager.formatVolumeInt(vol, true);
	}

	/** Odd kinds rise (买入, 火箭发射 ...) and show red, even ones fall and show green, in either theme. */
	public int getTypeColor(int type, com.android.dazhihui.ui.screen.ThemeMode mode) {
		return type % 2 == 1 ? com.android.dazhihui.util.ColorUtil.COLOR_RISE : com.android.dazhihui.util.ColorUtil.COLOR_FALL;
	}
}

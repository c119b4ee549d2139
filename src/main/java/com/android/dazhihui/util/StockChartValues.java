/*
 * Turns the fields of a StockVo quote into display text, and optionally a color, for each named
 * label of a stock chart's quote panel. getTopValues produces text only: it passes each label to
 * getTopValue, which strips colons and switches on the label. fillValues creates one FillState
 * holding the stock and the current theme, then for each label sets state.label and calls
 * fillLabel. fillLabel resets the text to "--" and a theme default color, then dispatches to a
 * formatter or fill helper that overwrites them. Unmatched labels and results left at "--" are
 * only logged; the caller still receives "--".
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;

import java.util.List;

/**
 * All members are static, and no state outlives a single call; FillState is created fresh inside
 * each fillValues call.
 */
public class StockChartValues {
	// Writes the text for each label into outValues.
	public static void getTopValues(StockVo stock, String[] labels, String[] outValues) {
		// outValues must be at least as long as labels, or the loop ends in an
		// ArrayIndexOutOfBoundsException partway through.
		int len = labels.length;	
		for (int i = 0; i < len; i++) {
			String item = labels[i];
			// Any label that getTopValue does not recognise still yields "--", so every slot of
			// outValues is written.
			outValues[i] = getTopValue(stock, item);
		}
	}

	// Writes the text and color for each label into outTexts and outColor.
	public static void fillValues(StockVo stock, String[] labels, String[] outTexts, int[] outColor) {
		int len = labels.length;
		// The theme is read once, when the FillState is built, so every cell filled in this call
		// uses the same theme even if it changes meanwhile.
		FillState state = new FillState(stock);
		for (int i = 0; i < len; i++) {
			// The label must be set before fillLabel runs, because fillLabel reads only
			// state.label to pick its case.
			state.label = labels[i];
			fillLabel(state);
			// Both outputs are copied at once, because the next iteration resets and overwrites
			// state.text and state.color.
			outTexts[i] = state.text;
			outColor[i] = state.color;
		}
	}

	/**
	 * Text-only counterpart of fillLabel: it covers a smaller set of labels and accepts labels
	 * with colons. stock must be non-null even when lable is null, because the "--" log at the end
	 * reads its code.
	 */
	public static String getTopValue(StockVo stock, String lable) {
		String text = "--";
		if (lable != null) {
			if (lable.contains(":")) {
				// Every colon is removed, so "换手:" matches the same case as "换手".
				lable = lable.replace(":", "");
			}
			// Several labels share one formatter, so adding a synonym only needs another case line
			// next to the existing one.
			switch (lable) {
			case "昨收":
				text = getPrevClose(stock);
				break;
			case "昨结":
				text = getPrevClose(stock);
				break;
			case "今开":
				// Prices are formatted with the stock's own decimal length, so one formatter
				// serves markets with two or three decimals.
				text = ChartFormat.formatValue(stock.getmOp(), stock.getmDecimalLen());
				break;
			case "开盘":
				text = ChartFormat.formatValue(stock.getmOp(), stock.getmDecimalLen());
				break;
			case "最高":
				text = ChartFormat.formatValue(stock.getmUp(), stock.getmDecimalLen());
				break;
			case "最低":
				text = ChartFormat.formatValue(stock.getmDp(), stock.getmDecimalLen());
				break;
			case "总手":
				text = getTotalHandsText(stock);
				break;
			case "金额":
				text = getAmountText(stock);
				break;
			case "总量(股)":
			case "总量(份)":
				text = getVolumeText(stock);
				break;
			case "换手":
				text = getTurnoverRate(stock);
				break;
			case "总股本":
			case "总份额":
				text = getTotalSharesValue(stock);
				break;
			case "流通股":
			case "流通份额":
			case "流通股本":
				text = getFloatSharesValue(stock);
				break;
			case "市盈率":
				text = getDynamicPe(stock);
				break;
			case "市盈":
				text = getDynamicPe(stock);
				break;
			case "市盈率(动)":
				text = getDynamicPe(stock);
				break;
			case "市盈率(静)":
				// The static and TTM ratios are returned as the StockVo already stores them, with
				// no formatting here.
				text = stock.getJtsyl();
				break;
			case "市盈率(TTM)":
				text = stock.getTtmsyl();
				break;
			case "量比":
				// The volume ratio always shows two decimals, whatever the stock's decimal length.
				text = ChartFormat.formatValue(stock.getmLb(), 2);
				break;
			case "市净率":
				// Without the 2955_4416 data the text stays "--".
				if (stock.getApi2955_4416Data() != null) {
					text = ColorUtil.formatDecimal(stock.getApi2955_4416Data().sjl, 2);
				}
				break;
			case "总市值":
			case "市值":
				text = getTotalMarketValueText(stock);
				break;
			case "流通值":
				text = getCirculationMarketValueText(stock);
				break;
			case "日增":
				// Shares its helper with the "日增" and "日增仓" cases of fillLabel, so both paths show
				// the same number.
				text = getDailyHoldChange(stock);
				break;
			default:
				// Unmatched labels keep "--" and so also trigger the empty-value log below.
				Functions.logDebug("StockChartDetails", "unimplement case in getTopValue label=" + lable);
				break;
			}
		}
		// Only logged; the "--" is still returned to the caller.
		if ("--".equals(text)) {
			Functions.logDebug("StockChartDetails", "empty value: code:" + stock.getCode() + ",lable:" + lable);
		}
		return text;
	}

	/**
	 * Unlike getTopValue, this matches labels exactly, so a label with a trailing colon falls
	 * through to the default case. Every branch relies on the reset below, so a case that sets
	 * nothing shows "--" in the theme's neutral color.
	 */
	private static void fillLabel(FillState state) {
		// default value
		state.text = "--";
		// Branches that set only the text keep this theme-dependent color.
		state.color = state.theme == ThemeMode.WHITE ? 0xFF222222 : 0xFFD7E3EC;
		if (state.label != null) {
			StockVo stock = state.stock;
			switch (state.label) {
			case "昨结":
				state.text = getPrevClose(stock);
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "外盘":
				// The outer- and inner-volume helpers set fixed colors that do not depend on the
				// theme.
				fillOuterVolume(state);
				break;
			case "内盘":
				fillInnerVolume(state);
				break;
			case "今开":
			case "开盘":
				state.text = ChartFormat.formatValue(stock.getmOp(), stock.getmDecimalLen());
				// The color compares the value with the previous close (cp), the same rule used
				// for the latest, high and low prices.
				state.color = ColorUtil.getCompareColor(stock.getmOp(), stock.getCp());
				break;
			case "涨停":
				fillLimitUp(state);
				break;
			case "跌停":
				fillLimitDown(state);
				break;
			case "最新":
				state.text = ChartFormat.formatValue(stock.getZxj(), stock.getmDecimalLen());
				state.color = ColorUtil.getCompareColor(stock.getZxj(), stock.getCp());
				break;
			case "涨跌":
				// While the latest price is zero the text stays "--", but the color is still
				// computed. Example: zxj 1050 and cp 1000 give formatValue(50, decimalLen).
				if (stock.getZxj() != 0) {
					state.text = ChartFormat.formatValue(stock.getZxj() - stock.getCp(), stock.getmDecimalLen());
				}
				state.color = ColorUtil.getCompareColor(stock.getZxj(), stock.getCp());
				break;
			case "涨幅":
				// The percentage is built from the latest price and the previous close by
				// ColorUtil.formatChangePercent.
				state.text = ColorUtil.formatChangePercent(stock.getZxj(), stock.getCp());
				state.color = ColorUtil.getCompareColor(stock.getZxj(), stock.getCp());
				break;
			case "最高":
				state.text = ChartFormat.formatValue(stock.getmUp(), stock.getmDecimalLen());
				state.color = ColorUtil.getCompareColor(stock.getmUp(), stock.getCp());
				break;
			case "最低":
				state.text = ChartFormat.formatValue(stock.getmDp(), stock.getmDecimalLen());
				state.color = ColorUtil.getCompareColor(stock.getmDp(), stock.getCp());
				break;
			case "金额":
			case "成交额":
				fillAmount(state);
				break;
				
				
			case "换手":
				fillTurnoverRate(state);
				break;
			case "日增仓":
			case "日增":
				state.text = getDailyHoldChange(stock);
				// The theme branch below replaces this compare color, so the daily change always
				// shows in the theme's neutral color.
				state.color = ColorUtil.getCompareColor(stock.getmJs(), stock.getCp());
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;			

				
			case "结算":
				state.text = ChartFormat.formatValue(stock.getmJs(), stock.getmDecimalLen());
				state.color = ColorUtil.getCompareColor(stock.getmJs(), stock.getCp());
				break;
			case "持仓量":
				fillHoldVolume(state);
				break;
			case "总手":
				state.text = getTotalHandsText(state.stock);
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "均价":
				state.text = ChartFormat.formatValue(state.stock.getmJj(), state.stock.getmDecimalLen());
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "总量(股)":
			case "总量(份)":
				state.text = getVolumeText(state.stock);
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "总市值":
			case "CDR市值":
				// 总市值
				state.text = getTotalMarketValueText(stock);
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					// Market-value labels use 0xFFD6CE23 outside the white theme, unlike most
					// plain-number labels.
					state.color = 0xFFD6CE23;
				}
				break;
			case "流通值":
			case "流通市值":
			case "CDR流通值":
				// 流通值
				state.text = getCirculationMarketValueText(stock);
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD6CE23;
				}
				break;
			case "流通股":
			case "流通份额":
			case "流通股本":
				// 流通股本
				fillFloatShares(state);
				break;
			case "总股本":
			case "总份额":
				// 总股本
				fillTotalShares(state);
				break;
			case "市盈率(静)":
				// As in getTopValue, the stored string is shown as-is.
				state.text = stock.getJtsyl();
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "市净率":
				if (stock.getApi2955_4416Data() != null) {
					state.text = ColorUtil.formatDecimal(stock.getApi2955_4416Data().sjl, 2);
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "市盈率(TTM)":
				state.text = stock.getTtmsyl();
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "市盈率(动)":
			case "市盈率":
				state.text = getDynamicPe(stock);
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "振幅":
				// The amplitude is the high minus the low, relative to the previous close.
				// Example: up 1100, dp 1000 and cp 1000 give formatAmplitude(100, 1000).
				state.text = ChartFormat.formatAmplitude(stock.getmUp() - stock.getmDp(), stock.getCp());
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "量比":
				state.text = ChartFormat.formatValue(stock.getmLb(), 2);
				// In highlight markets the volume ratio uses 0xFFD6CE23 in both themes; elsewhere
				// the theme decides.
				if (Functions.isHighlightMarket(stock.getType(), stock.getMarketType())) {
					int downColor = 0xFFD6CE23;
					state.color = downColor;
				} else {
					if (state.theme == ThemeMode.WHITE) {
						state.color = 0xFF222222;
					} else {
						state.color = 0xFFD7E3EC;
					}
				}
				break;
			case "委比":
				fillEntrustRatio(state);
				break;
			case "+30%临停价":
				// Star-market stocks read limit prices from the 3304 data and growth-board stocks
				// from the 3314 data. Any other stock keeps "--" and the default color, and the
				// same split applies to the three cases that follow.
				if (Functions.isStarMarketStock(stock)) {
					int value = stock.getStock3304Vo().getUp30Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				} else if (Functions.isGrowthBoardStock(stock)) {
					int value = stock.getStock3314Vo().getUp30Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				}
				break;
			case "-30%临停价":
				if (Functions.isStarMarketStock(stock)) {
					int value = stock.getStock3304Vo().getDown30Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				} else if (Functions.isGrowthBoardStock(stock)) {
					int value = stock.getStock3314Vo().getDown30Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				}
				break;
			case "+60%临停价":
				if (Functions.isStarMarketStock(stock)) {
					int value = stock.getStock3304Vo().getUp60Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				} else if (Functions.isGrowthBoardStock(stock)) {
					int value = stock.getStock3314Vo().getUp60Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				}
				break;
			case "-60%临停价":
				if (Functions.isStarMarketStock(stock)) {
					int value = stock.getStock3304Vo().getDown60Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				} else if (Functions.isGrowthBoardStock(stock)) {
					int value = stock.getStock3314Vo().getDown60Price();
					int decimalLength = stock.getmDecimalLen();
					int cp = stock.getCp();
					state.text = ChartFormat.formatValue(value, decimalLength);
					state.color = ColorUtil.getCompareColor(value, cp);
				}
				break;
			case"成交笔数":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3302Vo().getChengJiao();
				} else if (Functions.isGrowthBoardStock(stock)) {
					state.text = stock.getStock3312Vo().getChengJiao();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"买撤单总量":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					// The four cancel-order cases fill text only when the technology flag is set;
					// otherwise they show "--" in the neutral color.
					state.text = stock.getStock3302Vo().getBuyCancelAmount();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"买撤单笔数":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3302Vo().getBuyCancelVolume();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"卖撤单笔数":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3302Vo().getSellCancelVolume();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"卖撤单总量":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3302Vo().getSellCancelAmount();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"盘后量":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					// A zero volume or amount shows "--" instead of a formatted zero.
					// Technology-flag volume goes through PriceUnitManager.formatMoney, while the
					// other after-hours values go through VolumeFormat.
					long volume = stock.getStock3302Vo().getVolume();
					state.text = (volume == 0) ? "--" : PriceUnitManager.formatMoney(String.valueOf(volume), true);
				} else if (Functions.isGrowthBoardStock(stock)) {
					long volume = stock.getStock3312Vo().getVolume();
					state.text = (volume == 0) ? "--" : VolumeFormat.format(String.valueOf(volume), true);
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"盘后额":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					long amount = stock.getStock3302Vo().getAmount();
					state.text = (amount == 0) ? "--" : VolumeFormat.format(String.valueOf(amount), true);
				} else if (Functions.isGrowthBoardStock(stock)) {
					long amount = stock.getStock3312Vo().getAmount();
					state.text = (amount == 0) ? "--" : VolumeFormat.format(String.valueOf(amount), true);
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"发行股本":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					// The issued and registered capital strings come from the 3304 data for
					// technology-flag stocks and from the 3314 data for growth-board stocks.
					state.text = stock.getStock3304Vo().getFaXingZiBenStr();
				} else if (Functions.isGrowthBoardStock(stock)) {
					state.text = stock.getStock3314Vo().getFaXingZiBenStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"注册资本":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3304Vo().getZhuCeZiBenStr();
				} else if (Functions.isGrowthBoardStock(stock)) {
					state.text = stock.getStock3314Vo().getZhuCeZiBenStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "投票权":
			case "投票权差异":
				// Only when the app code equals 8646 and isExtendedStatus holds is the StockVo
				// flag used; otherwise the status bit decides.
				if (AppConfig.getAppCode() == 8646 && Functions.isExtendedStatus(stock.getStockExtendedStatus())) {
					state.text = stock.isVoteDifference() ? "有差异" : "无差异";
				} else {
					// bit 3 of the extended status marks a voting-right difference
					state.text = ((stock.getStockExtendedStatus() >>> 3) & 1) == 1 ? "有差异" : "无差异";
				}
				
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"交易状态":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3302Vo().getState();
				} else if (Functions.isGrowthBoardStock(stock)) {
					state.text = stock.getStock3312Vo().getState();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"证券类别":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					// Only technology-flag stocks get a category text; all others show "--".
					state.text = "科创板";
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "是否VIE架构":
				// Here the color is set inside the growth-board check, so other stocks keep both
				// the "--" text and the default color from the reset. The same holds for "发行方式"
				// and "上市初期".
				if (Functions.isGrowthBoardStock(stock)) {
					if (Functions.isVieStatus(stock.getStockExtendedStatus())) {
						state.text = "具有";
					} else {
						state.text = "不具有";
					}
					if (state.theme == ThemeMode.WHITE) {
						state.color = 0xFF222222;
					} else {
						state.color = 0xFFD7E3EC;
					}
				}
				break;
			case"是否盈利":
				if (AppConfig.getAppCode() == 8646 && Functions.isExtendedStatus(stock.getStockExtendedStatus())) {
					state.text = stock.isProfit() ? "上市已盈利" : "上市未盈利";
				} else {
					// bit 2 of the extended status marks a company not yet profitable
					state.text = ((stock.getStockExtendedStatus() >>> 2) & 1) == 1 ? "上市未盈利" : "上市已盈利";
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case "发行方式":
				if (Functions.isGrowthBoardStock(stock)) {
					if (Functions.isRegistrationSystem(stock)) {
						state.text = "注册制";
					} else {
						state.text = "核准制";
					}
					if (state.theme == ThemeMode.WHITE) {
						state.color = 0xFF222222;
					} else {
						state.color = 0xFFD7E3EC;
					}
				}
				break;
			case "上市初期":
				if (Functions.isGrowthBoardStock(stock)) {
					if (Functions.isEarlyListing(stock)) {
						state.text = "是";
					} else {
						state.text = "否";
					}
					if (state.theme == ThemeMode.WHITE) {
						state.color = 0xFF222222;
					} else {
						state.color = 0xFFD7E3EC;
					}
				}
				break;
			case"市值触及天数":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					// The last five cases read preformatted strings from the 3304 data, and only
					// for technology-flag stocks.
					state.text = stock.getStock3304Vo().getShiZhiTianShuStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"有效申报范围":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3304Vo().getShenBaoFanWeiStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"价格触及天数":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3304Vo().getJiaGeTianShuStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"120日交易量":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3304Vo().getJiaoYiLiangStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			case"股东人数":
				if (Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
					state.text = stock.getStock3304Vo().getGuDongRenShuStr();
				}
				if (state.theme == ThemeMode.WHITE) {
					state.color = 0xFF222222;
				} else {
					state.color = 0xFFD7E3EC;
				}
				break;
			default:
				// Unknown labels keep the reset values from the top of this method.
				Functions.logDebug("StockChartDetails", "unimplement case in fill label=" + state.label);
				break;
			}
		}

		// Only logged; the "--" still reaches the caller's arrays.
		if ("--".equals(state.text)) {
			Functions.logDebug("StockChartDetails", "empty value: code:" + state.stock.getCode() + ",lable:" + state.label);
		}
	}

	/**
	 * The dynamic P/E comes from the syl field with two decimals, or "--" when that data is
	 * absent.
	 */
	private static String getDynamicPe(StockVo stock) {
		String text = "--";
		StockVo.Api2955_4416 api2955_4416Data = stock.getApi2955_4416Data();
		if (api2955_4416Data != null) {
			text = ColorUtil.formatDecimal(api2955_4416Data.syl, 2);
		}
		return text;
	}

	/**
	 * The result is the current open interest minus r_2939[6], formatted by VolumeFormat. Example:
	 * cc 12000 and r_2939[6] 11500 give "500". The array needs at least seven entries, or the text
	 * stays "--".
	 */
	private static String getDailyHoldChange(StockVo stock) {
		String text = "--";
		int[] r_2939 = stock.getmData2939();
		int cc = stock.getmCc();
		if (r_2939 != null && r_2939.length > 6) {
			// For futures, the last minute row's column 7 replaces getmCc(). If there are no rows,
			// getmCc() is used.
			if (Functions.isFuturesStock(stock)) {
				List<int[]> list = stock.getMinDealData();
				if (list != null && list.size() > 0) {
					// 最新持仓量
					int[] data = list.get(list.size() - 1);
					cc = data[7];
				}
			}
			int upperYesterday = r_2939[6];
			long increasePosition = cc - upperYesterday;
			text = VolumeFormat.format(String.valueOf(increasePosition), true);
		}
		return text;
	}

	/**
	 * Star-market and growth-board stocks reuse getVolumeText. For others the raw volume goes
	 * through VolumeFormat only when it has five or more characters, so "8500" stays as it is
	 * while "123456" is scaled.
	 */
	private static String getTotalHandsText(StockVo stock) {
		String text;
		if (Functions.isStarMarketStock(stock) || Functions.isGrowthBoardStock(stock)) {
			text = getVolumeText(stock);
		} else {
			text = ChartFormat.formatLong(stock.getmVol());
			if (text.length() >= 5) {
				text = VolumeFormat.format(text, true);
			}
		}
		return text;
	}

	/**
	 * Stocks outside the growth board and star market get "--". For the star market, app code 8671
	 * uses the raw volume; any other app code multiplies by StockVo.getUnit(stock) first.
	 */
	private static String getVolumeText(StockVo stock) {
		String text = "--";
		if (Functions.isGrowthBoardStock(stock)) {
			text = VolumeFormat.format(ChartFormat.formatLong(stock.getmVol()), false);
		} else if (Functions.isStarMarketStock(stock)) {
			text = PriceUnitManager.formatMoney(AppConfig.getAppCode() == 8671 ? ChartFormat.formatLong(stock.getmVol())
					: ChartFormat.formatLong(stock.getmVol() * StockVo.getUnit(stock)), false);
		}
		return text;
	}

	/**
	 * Amounts of five or more digits lose their last four digits and gain "亿"; shorter amounts
	 * gain "万". Example: "123456" becomes "12.34亿", or "12.35亿" when the technology flag turns on
	 * rounding (123456 + 50 = 123506).
	 */
	private static String getAmountText(StockVo stock) {
		String amount = ChartFormat.formatLong(stock.getmTotalAmount());
		if (amount.length() >= 5) {
			amount = formatTenThousands(amount, Functions.getTechnologyFlag(stock.getStockExtendedStatus()));
			amount += "亿";
		} else {
			amount += "万";
		}
		return amount;
	}

	private static String getPrevClose(StockVo stock) {
		// Funds other than type 10 show the 2994 data's hideProfit string, or "--" without it.
		// Every other stock shows its formatted previous close.
		if (Functions.isFund(stock.getType()) && stock.getType() != 10) {
			return stock.getApi2994Data() != null ? stock.getApi2994Data().hideProfit : "--";
		}
		return ChartFormat.formatValue(stock.getCp(), stock.getmDecimalLen());
	}

	private static String getTotalMarketValueText(StockVo stock) {
		// getApi2206Data() is dereferenced before the index check, so it must be non-null for
		// every stock, not only for indexes.
		String v = ChartFormat.formatLong(stock.getApi2206Data().sumValue);
		String value = stock.getTotalMarketValue();
		// Only indexes format the 2206 sum here; other stocks return getTotalMarketValue()
		// unchanged.
		if (Functions.isIndex(stock.getType(), stock.getMarketType())) {
			if (v.length() >= 9) {
				// Example: "123456789" has nine digits, so formatBillions gives "1.23" and the
				// text becomes "1.23万亿".
				v = formatBillions(v);
				v += "万亿";
			} else if (v.length() >= 5) {
				v = Functions.divideByTenThousand(v);
				// For five to eight digits, type 0 gets "万亿" and every other type gets "亿". A zero
				// sum shows "--".
				if (stock.getType() != 0)
					v += "亿";
				else
					v += "万亿";
			} else {
				if (v.equals("0")) {
					v = "--";
				} else {
					v += "万";
				}
			}
		} else {
			v = value;
		}
		return v;
	}

	private static String getCirculationMarketValueText(StockVo stock) {
		// This mirrors getTotalMarketValueText, using the circulation sum and
		// getCirculationValue(); keep the two in step.
		String v = ChartFormat.formatLong(stock.getApi2206Data().sumCirculationValue);
		String value = stock.getCirculationValue();
		if (Functions.isIndex(stock.getType(), stock.getMarketType())) {
			if (v.length() >= 9) {
				v = formatBillions(v);
				v += "万亿";
			} else if (v.length() >= 5) {
				v = Functions.divideByTenThousand(v);
				if (stock.getType() != 0)
					v += "亿";
				else
					v += "万亿";
			} else {
				if (v.equals("0")) {
					v = "--";
				} else {
					v += "万";
				}
			}
		} else {
			v = value;
		}
		return v;
	}

	// Drops the last eight digits and keeps two rounded decimals.
	private static String formatBillions(String number) {
		int index = number.length();
		// 500000 is half of the eight dropped digits, so the second kept decimal is rounded.
		// Example: 129600000 + 500000 = 130100000, which gives "1.30".
		String v = String.valueOf(Long.valueOf(number) + 500000L);
		StringBuilder stringBuilder = new StringBuilder(v);
		// The cut uses the original length, so the digits that remain sit before the new decimal
		// point.
		stringBuilder.delete(index - 8, index);
		int length = stringBuilder.length();
		stringBuilder.append(".").append(v.substring(length, length + 2));
		return stringBuilder.toString();
	}

	// Drops the last four digits and keeps two decimals, rounded when isAB is set.
	private static String formatTenThousands(String number, boolean isAB) {
		int index = number.length();
		if (isAB) {
			try {
				// If parsing fails, the exception is printed and the unrounded digits are used.
				number = String.valueOf(Long.parseLong(number) + 50);
			} catch (Exception e) {
				Functions.printException(e);
			}
		}
		StringBuilder stringBuilder = new StringBuilder(number);
		int start = index - 4;
		// Fewer than four digits gives "--"; getAmountText only calls this with five or more.
		if (start < 0)
			return "--";
		stringBuilder.delete(start, index);
		int length = stringBuilder.length();
		stringBuilder.append(".").append(number.substring(length, length + 2));
		return stringBuilder.toString();
	}

	private static String getTotalSharesValue(StockVo stock) {
		String text = "--";
		int[] r_2939 = stock.getmData2939();
		if (r_2939 != null) {
			// Multiplies the decoded value at index 7 by the value at index 2. The result goes
			// through VolumeFormat only when it has five or more characters.
			text = ChartFormat.formatLong(ColorUtil.decodeLong(r_2939[7]) * r_2939[2]);
			if (text.length() >= 5) {
				text = VolumeFormat.format(text, true);
			}
		}
		return text;
	}

	/**
	 * Uses the same computation as getTotalSharesValue but also sets a color. Without 2939 data
	 * the text stays "--", while the color is still set.
	 */
	private static void fillTotalShares(FillState state) {
		int[] r_2939 = state.stock.getmData2939();
		if (r_2939 != null) {
			String text = ChartFormat.formatLong(ColorUtil.decodeLong(r_2939[7]) * r_2939[2]);
			if (text.length() >= 5) {
				text = VolumeFormat.format(text, true);
			}
			state.text = text;
		}
		if (state.theme == ThemeMode.WHITE) {
			state.color = 0xFF222222;
		} else {
			state.color = 0xFFD6CE23;
		}
	}

	private static String getFloatSharesValue(StockVo stock) {
		String text = "--";
		int[] r_2939 = stock.getmData2939();
		if (r_2939 != null) {
			// This matches getTotalSharesValue except that it decodes index 6 instead of 7.
			text = ChartFormat.formatLong(ColorUtil.decodeLong(r_2939[6]) * r_2939[2]);
			if (text.length() >= 5) {
				text = VolumeFormat.format(text, true);
			}
		}
		return text;
	}

	private static void fillFloatShares(FillState state) {
		int[] r_2939 = state.stock.getmData2939();
		if (r_2939 != null) {
			// Keep this in step with getFloatSharesValue, which the text-only path uses.
			String text = ChartFormat.formatLong(ColorUtil.decodeLong(r_2939[6]) * r_2939[2]);
			if (text.length() >= 5) {
				text = VolumeFormat.format(text, true);
			}
			state.text = text;
		}
		if (state.theme == ThemeMode.WHITE) {
			state.color = 0xFF222222;
		} else {
			state.color = 0xFFD6CE23;
		}
	}

	private static String getTurnoverRate(StockVo stock) {
		String text = "--";
		int[] r_2939 = stock.getmData2939();
		if (r_2939 != null) {
			// The decoded index 6 value is both added to the volume and passed as the second
			// argument of formatRatio.
			long lastConfirmedReturn = ColorUtil.decodeLong(r_2939[6]);
			long v = stock.getmVol() + lastConfirmedReturn;
			text = ColorUtil.formatRatio(v, lastConfirmedReturn);
		}
		return text;
	}

	private static void fillTurnoverRate(FillState state) {
		StockVo stock = state.stock;
		state.text = getTurnoverRate(stock);
		int color = 0xFFD6CE23;
		// Highlight markets keep 0xFFD6CE23 in the white theme too.
		if (state.theme == ThemeMode.WHITE && !Functions.isHighlightMarket(stock.getType(), stock.getMarketType())) {
			color = 0xFF222222;
		}
		state.color = color;
	}

	/**
	 * With no minute data both the text and the color keep their reset values. Otherwise column 7
	 * of the last row is shown.
	 */
	private static void fillHoldVolume(FillState state) {
		List<int[]> list = state.stock.getMinDealData();
		if (list != null && list.size() > 0) {
			// 最新持仓量
			int[] data = list.get(list.size() - 1);
			int cc = data[7];
			state.text = VolumeFormat.format(String.valueOf((long) cc), true);
			if (state.theme == ThemeMode.WHITE) {
				state.color = 0xFF222222;
			} else {
				state.color = 0xFFD7E3EC;
			}
		}
	}

	/**
	 * The sign color follows wb, and without the 2955_4416 data the reset values stay.
	 */
	private static void fillEntrustRatio(FillState state) {
		StockVo.Api2955_4416 api2955_4416Data = state.stock.getApi2955_4416Data();
		if (api2955_4416Data != null) {
			state.text = ColorUtil.formatDecimal(api2955_4416Data.wb, 2);
			state.color = ColorUtil.getSignColor(api2955_4416Data.wb);
		}
	}

	/**
	 * By default the inner volume is multiplied by the stock's unit. Growth-board stocks use the
	 * raw count through VolumeFormat. Star-market stocks use the raw count only for app code 8671,
	 * then PriceUnitManager. Futures and market type 8 always go through VolumeFormat, and any
	 * other stock keeps the plain scaled number.
	 */
	private static void fillInnerVolume(FillState state) {
		StockVo stock = state.stock;
		int newColor = 0xFF4CA92A;
		String text = ChartFormat.formatLong(stock.getmNpVol() * stock.getUnit());
		if (Functions.isGrowthBoardStock(stock)) {
			text = VolumeFormat.format(ChartFormat.formatLong(stock.getmNpVol()), true);
		} else if (Functions.isStarMarketStock(stock)) {
			if (AppConfig.getAppCode() == 8671) {
				text = ChartFormat.formatLong(stock.getmNpVol());
			}
			text = PriceUnitManager.formatMoney(text, true);
		} else if (Functions.isFuturesStock(stock) || stock.getMarketType() == 8) {
			text = VolumeFormat.format(text, true);
		}
		state.text = text;
		state.color = newColor;
	}

	/**
	 * The outer volume is the total volume minus the inner volume, with the same branching as
	 * fillInnerVolume. Here, though, the last branch also covers technology-flag stocks and scales
	 * only results of five or more characters.
	 */
	private static void fillOuterVolume(FillState state) {
		StockVo stock = state.stock;
		int newColor = 0xFFFF0000;
		String text = ChartFormat.formatLong((stock.getmVol() - stock.getmNpVol()) * stock.getUnit());
		if (Functions.isGrowthBoardStock(stock)) {
			text = VolumeFormat.format(ChartFormat.formatLong(stock.getmVol() - stock.getmNpVol()), true);
		} else if (Functions.isStarMarketStock(stock)) {
			if (AppConfig.getAppCode() == 8671) {
				text = ChartFormat.formatLong(stock.getmVol() - stock.getmNpVol());
			}
			text = PriceUnitManager.formatMoney(text, true);
		} else if (Functions.isFuturesStock(stock) || stock.getMarketType() == 8 || Functions.getTechnologyFlag(stock.getStockExtendedStatus())) {
			if (text.length() >= 5) {
				text = VolumeFormat.format(text, true);
			}
		}
		state.text = text;
		state.color = newColor;
	}

	/**
	 * The limit-down price is data[5]. For market type 0, a text of "0.01" or "0.001" is replaced
	 * by "--", but the compare color is kept.
	 */
	private static void fillLimitDown(FillState state) {
		StockVo stock = state.stock;
		int[] data = stock.getmData2939();
		if (data != null) {
			state.text = ChartFormat.formatValue(data[5], stock.getmDecimalLen());
			state.color = ColorUtil.getCompareColor(data[5], stock.getCp());
			if ("0.01".equals(state.text) || "0.001".equals(state.text)) {
				if (stock.getMarketType() == 0)
					state.text = "--";
			}
		}
	}

	/**
	 * The limit-up price is data[4]. For market type 0, a text of "99999.99" or "9999.999" becomes
	 * "--", but the compare color stays.
	 */
	private static void fillLimitUp(FillState state) {
		StockVo stock = state.stock;
		int[] data = stock.getmData2939();
		if (data != null) {
			state.text = ChartFormat.formatValue(data[4], stock.getmDecimalLen());
			state.color = ColorUtil.getCompareColor(data[4], stock.getCp());
			if ("99999.99".equals(state.text) || "9999.999".equals(state.text)) {
				if (stock.getMarketType() == 0)
					state.text = "--";
			}
		}
	}

	private static void fillAmount(FillState state) {
		StockVo stock = state.stock;
		state.text = getAmountText(stock);

		// In the white theme the color is always 0xFF222222. Otherwise futures and funds get the
		// neutral color and everything else gets 0xFFD6CE23.
		if (state.theme == ThemeMode.WHITE) {
			state.color = 0xFF222222;
		} else {
			if (Functions.isFuturesStock(stock) || Functions.isFund(stock.getType())) {
				state.color = 0xFFD7E3EC;
			} else {
				state.color = 0xFFD6CE23;
			}
		}
	}


	/**
	 * Scratch holder that fillValues reuses across labels. fillLabel and its helpers read stock,
	 * label and theme, and write text and color.
	 */
	private static class FillState {
		StockVo stock;
		String label;
		ThemeMode theme;
		String text;
		int color;
		public FillState(StockVo s) {
			this.theme = AppConfig.getInstance().getThemeMode();
			this.stock = s;
		}
	}
}

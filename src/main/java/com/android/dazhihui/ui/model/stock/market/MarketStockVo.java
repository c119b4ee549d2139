package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;

/**
 * One row of a market list page: a stock's code, name and the quote fields of its 2955 record
 * (prices scaled by 10^decl), with the texts the row shows.
 */
public class MarketStockVo {
	private String stockCode;
	private String stockName;
	private int decl;
	private int type;
	private int zs;
	private int zxData;
	private int cje;
	private boolean loanable;
	private boolean selfStock;
	/** The stock's note. */
	public String ggss;
	/** The change text of a capital-flow row ("+1.23%") and its colour. */
	private String fiveZf;
	private int fiveColor;
	/** The day's net capital inflow as text and its colour. */
	private String je;
	private int jeColor;
	/** The turnover rate as text and its colour. */
	private String hsl;
	private int hslColor;
	private String ddx;

	public String getFiveZf() {
		return fiveZf;
	}

	public void setFiveZf(String fiveZf) {
		this.fiveZf = fiveZf;
	}

	public int getFiveColor() {
		return fiveColor;
	}

	public void setFiveColor(int fiveColor) {
		this.fiveColor = fiveColor;
	}

	public String getJe() {
		return je;
	}

	public void setJe(String je) {
		this.je = je;
	}

	public int getJeColor() {
		return jeColor;
	}

	public void setJeColor(int jeColor) {
		this.jeColor = jeColor;
	}

	public void setHsl(String hsl) {
		this.hsl = hsl;
	}

	public void setHslColor(int hslColor) {
		this.hslColor = hslColor;
	}

	public String getDDX() {
		return ddx;
	}

	public void setDDX(String ddx) {
		this.ddx = ddx;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public void setDecl(int decl) {
		this.decl = decl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The previous close. */
	public void setZs(int zs) {
		this.zs = zs;
	}

	/** The latest price. */
	public void setZxData(int zxData) {
		this.zxData = zxData;
	}

	public int getZxData() {
		return zxData;
	}

	/** The amount traded. */
	public void setCje(int cje) {
		this.cje = cje;
	}

	public boolean isLoanable() {
		return loanable;
	}

	public void setLoanable(boolean loanable) {
		this.loanable = loanable;
	}

	/** Notes whether the stock is one of the user's self stocks. */
	public void checkIsSelfStock() {
		selfStock = stockCode != null && SelfSelectedStockManager.getInstance().containsSelfStock(stockCode);
	}

	public boolean isSelfStock() {
		return selfStock;
	}

	/** The latest price as text ("--" before there is one). */
	public String getZx() {
		return zxData == 0 ? "--" : ChartFormat.formatValue(zxData, decl);
	}

	/** The change from the previous close in percent, a rise with its sign: "+1.23%", "-0.50%" ("--" without a close). */
	public String getZf() {
		return zs == 0 || zxData == 0 ? "--" : (zxData > zs ? "+" : "") + ColorUtil.formatChangePercent(zxData, zs);
	}

	/** The change from the previous close. */
	public String getZd() {
		return zs == 0 || zxData == 0 ? "--" : ColorUtil.formatChange(zxData, zs, decl);
	}

	/** Sign of the change: 1 up, -1 down, 0 flat or unknown. */
	public int getChangeSign() {
		return zs == 0 || zxData == 0 ? 0 : Integer.signum(zxData - zs);
	}

	/** A plate of the plate heat map: the value shown (change, net inflow or 5-minute speed by the sort), its colour, the change the cell's colours follow, the time of its abnormal move. */
	public String bkZf;
	private int bkColor;
	public String bkZfColor;
	public String yd_time;
	/** The plate's group (113 行业, 114 概念) and its leading stock: name, latest, change. */
	private int moduleId;
	private String cfgName;
	private String cfgZx;
	private String cfgZf;

	public String getBkZf() {
		return bkZf;
	}

	public void setBkZf(String bkZf) {
		this.bkZf = bkZf;
	}

	public void setBkColor(int bkColor) {
		this.bkColor = bkColor;
	}

	public void setModule_id(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getCfgName() {
		return cfgName;
	}

	public void setCfgName(String cfgName) {
		this.cfgName = cfgName;
	}

	public void setCfgZx(String cfgZx) {
		this.cfgZx = cfgZx;
	}

	public String getCfgZf() {
		return cfgZf;
	}

	public void setCfgZf(String cfgZf) {
		this.cfgZf = cfgZf;
	}

	/** The previous close. */
	public int getClosePrice() {
		return zs;
	}

	/** Reads the next record of a 2955 list (its list type and field flag from the reply header) into this row. */
	public boolean decode(com.android.dazhihui.network.protocol.PacketReader reader, int listType, int fieldFlag) {
		com.android.dazhihui.ui.model.stock.Stock2955Vo vo = new com.android.dazhihui.ui.model.stock.Stock2955Vo();
		vo.decode(reader, listType, fieldFlag);
		setStockCode(vo.code);
		setStockName(vo.name);
		setDecl(vo.decLen);
		setType(vo.type);
		setZs(vo.zshou);
		setZxData(vo.zx);
		setLoanable(vo.isLoanable);
		return true;
	}
}

package com.android.dazhihui.ui.model.stock.adapter;

import com.android.dazhihui.ui.model.stock.Stock2955Vo;

import java.util.Comparator;

/**
 * The order of the self-stock list: its sort modes (a column, ascending or descending, or none:
 * the user's order) and the comparison of two quotes under a mode.
 */
public class HomeViewAdapter {
	public enum SortMode {
		SORT_MODE_NONE,
		SORT_MODE_ZX_ASC, SORT_MODE_ZX_DESC,
		SORT_MODE_ZF_ASC, SORT_MODE_ZF_DESC,
		SORT_MODE_ZDE_ASC, SORT_MODE_ZDE_DESC,
		SORT_MODE_CJL_ASC, SORT_MODE_CJL_DESC,
		SORT_MODE_CJE_ASC, SORT_MODE_CJE_DESC,
		SORT_MODE_ZG_ASC, SORT_MODE_ZG_DESC,
		SORT_MODE_ZD_ASC, SORT_MODE_ZD_DESC,
		SORT_MODE_ZHENFU_ASC, SORT_MODE_ZHENFU_DESC,
		SORT_MODE_ZS_ASC, SORT_MODE_ZS_DESC,
		SORT_MODE_HS_ASC, SORT_MODE_HS_DESC,
		SORT_MODE_LB_ASC, SORT_MODE_LB_DESC,
		SORT_MODE_WB_ASC, SORT_MODE_WB_DESC,
		SORT_MODE_SY_ASC, SORT_MODE_SY_DESC,
		SORT_MODE_SJ_ASC, SORT_MODE_SJ_DESC,
		SORT_MODE_ZSZ_ASC, SORT_MODE_ZSZ_DESC,
		SORT_MODE_LTSZ_ASC, SORT_MODE_LTSZ_DESC
	}

	/**
	 * The order of a mode: by latest (ZX), change % (ZF), change (ZDE), amount (CJE), high (ZG),
	 * low (ZD), amplitude (ZHENFU), previous close (ZS) or turnover rate (HS, where the quotes carry
	 * it). The quotes carry no volume, volume ratio, order ratio, earnings or market values, so
	 * those modes, like NONE, keep the user's order.
	 */
	public static Comparator<Stock2955Vo> comparator(SortMode mode) {
		final String column = mode.name().replace("SORT_MODE_", "").replaceAll("_(ASC|DESC)$", "");
		Comparator<Stock2955Vo> ascending = new Comparator<Stock2955Vo>() {
			@Override
			public int compare(Stock2955Vo a, Stock2955Vo b) {
				return Double.compare(value(a, column), value(b, column));
			}
		};
		return mode.name().endsWith("_DESC") ? java.util.Collections.reverseOrder(ascending) : ascending;
	}

	private static double value(Stock2955Vo vo, String column) {
		double scale = Math.pow(10, vo.decLen);
		switch (column) {
			case "ZX":
				return vo.zx / scale;
			case "ZF":
				return vo.zshou == 0 ? 0 : (vo.zx - vo.zshou) / (double) vo.zshou;
			case "ZDE":
				return (vo.zx - vo.zshou) / scale;
			case "CJE":
				return vo.cje;
			case "ZG":
				return vo.zg / scale;
			case "ZD":
				return vo.zd / scale;
			case "ZHENFU":
				return vo.zshou == 0 ? 0 : (vo.zg - vo.zd) / (double) vo.zshou;
			case "ZS":
				return vo.zshou / scale;
			case "HS":
				return vo.hs;
			default:
				return 0;
		}
	}
}

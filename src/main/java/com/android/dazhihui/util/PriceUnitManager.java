/*
 * Holds one process-wide unit mode and routes each formatting call to a NumberFormatter or
 * ColorUtil method chosen by that mode. Mode 0, the default, scales amounts from hundredths into
 * 万/亿 tiers; mode 1 hands values to the whole-unit formatters. App code 8671 makes both
 * isNormalUnit and isWanUnit return false, which sends every formatter here down its second branch
 * regardless of mode.
 */
package com.android.dazhihui.util;

/**
 * 价格、数值单位管理类
 */
public class PriceUnitManager {
    private static final PriceUnitManager instance = new PriceUnitManager();
    /**
     * 0 selects the hundredths-based formatters and 1 the whole-unit ones; it starts at 0.
     */
    private int mode = 0;

    private PriceUnitManager() {
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    public void setModeFromString(String mode) {
        // Only the exact string "1" selects mode 0; any other text selects mode 1, and null throws
        // NullPointerException.
        this.setMode(mode.equals("1") ? 0 : 1);
    }

    public static PriceUnitManager getInstance() {
        return instance;
    }

    /**
     * 是否使用正常数据单位，元
     */
    public static boolean isNormalUnit() {
        if (AppConfig.getAppCode() == 8671) {
            return false;
        }
        return getInstance().mode == 0;
    }

    /**
     * 是否使用"百、千、万"单位
     */
    public static boolean isWanUnit() {
        if (AppConfig.getAppCode() == 8671) {
            return false;
        }
        return getInstance().mode == 1;
    }

    public static String formatPrice(float price) {
        // In mode 0 price is read as hundredths and shown with two decimals; otherwise the raw
        // value is shown with one decimal.
        return isNormalUnit() ? ColorUtil.formatDecimal(price / 100f, 2) : ColorUtil.formatDecimal(price, 1);
    }


    public static String formatVolume(String value, boolean useChinese) {
        // A minLen of 5 keeps values of up to five digits as two-decimal amounts, e.g. "12345"
        // gives "123.45".
        return isNormalUnit() ? NumberFormatter.formatScaledWithMinLength(value, useChinese, false, 5) : NumberFormatter.formatWithUnit(value);
    }

    /**
     * 格式化成交量以及成交金额，为int型
     */
    public static String formatVolumeInt(int value, boolean useChinese) {
        return isNormalUnit() ? NumberFormatter.formatScaled(String.valueOf(value), useChinese, false) : NumberFormatter.formatWithUnit(String.valueOf(value));
    }

    /**
     * 格式化成交额
     */
    public static String formatAmount(String value) {
        return isNormalUnit() ? NumberFormatter.formatScaled(value, true, false) : NumberFormatter.formatWithUnit(value);
    }

    public static String formatAmountLong(long value) {
        return isNormalUnit() ? NumberFormatter.formatCents(value) : NumberFormatter.formatWan(value);
    }

    public static String formatMoney(String value, boolean usePrecision) {
        // The caller's usePrecision arrives as formatScaled's useChinese, so it controls
        // zero-trimming, while half-up rounding of the cut digits is always on.
        return isNormalUnit() ? NumberFormatter.formatScaled(value, usePrecision, true) : NumberFormatter.formatWithUnit(value);
    }

    public static String formatLargeLong(long value) {
        return isNormalUnit() ? NumberFormatter.formatLarge(value) : NumberFormatter.formatWan(value);
    }

    /**
     * 格式化int类型的数字，元 ／ 分
     */
    public static String formatIntUnit(int value) {
        if (isNormalUnit()) {
            // Zero returns "0" without going through formatDecimal.
            return value == 0 ? "0" : ColorUtil.formatDecimal(value / 100f, 2);
        } else {
            return String.valueOf(value);
        }
    }

}

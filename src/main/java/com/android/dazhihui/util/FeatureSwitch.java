package com.android.dazhihui.util;

/**
 * Which message-centre push kinds this build offers (MessageSettingScreen shows a switch for each
 * one that is on). The generic build offers them all.
 */
public class FeatureSwitch {

    public static boolean isSystemNewsEnabled() {
        return true;
    }

    public static boolean isInvestmentSecretaryEnabled() {
        return true;
    }

    public static boolean isTradingAssistantEnabled() {
        return true;
    }

    public static boolean isNewTipsEnabled() {
        return true;
    }

    public static boolean isStockWarnEnabled() {
        return true;
    }

    public static boolean isZiXuanStockWarnEnabled() {
        return true;
    }

    public static boolean isNewStockEnabled() {
        return true;
    }
}

package com.android.dazhihui.ui.model.stock;

/**
 * The price-limit facts of a 科创板 stock (3304; the 创业板 3314 in the same form): the
 * temporary-halt prices 30 % and 60 % off the previous close, and listing facts the quote server
 * does not send.
 */
public class Stock3304Vo {
    private static final String NO_VALUE = "--";
    private final int prevClose;

    public Stock3304Vo(int prevClose) {
        this.prevClose = prevClose;
    }

    public int getUp30Price() {
        return prevClose * 13 / 10;
    }

    public int getDown30Price() {
        return prevClose * 7 / 10;
    }

    public int getUp60Price() {
        return prevClose * 16 / 10;
    }

    public int getDown60Price() {
        return prevClose * 4 / 10;
    }

    public String getFaXingZiBenStr() {
        return NO_VALUE;
    }

    public String getZhuCeZiBenStr() {
        return NO_VALUE;
    }

    public String getShiZhiTianShuStr() {
        return NO_VALUE;
    }

    public String getShenBaoFanWeiStr() {
        return NO_VALUE;
    }

    public String getJiaGeTianShuStr() {
        return NO_VALUE;
    }

    public String getJiaoYiLiangStr() {
        return NO_VALUE;
    }

    public String getGuDongRenShuStr() {
        return NO_VALUE;
    }
}

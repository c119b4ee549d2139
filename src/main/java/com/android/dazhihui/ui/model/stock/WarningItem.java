package com.android.dazhihui.ui.model.stock;

/**
 * One price warning the user has set on a stock, as the quote server lists it (3001/341): the
 * target prices, the day and 5-minute rise and fall (%), the turnover (%) and the repeat mode (VA:
 * 0 once, 1 daily). A value below 0 means that condition is off.
 */
public class WarningItem {
    private String SC;
    private String SN;
    private int VA;
    private float PG = -1;
    private float PS = -1;
    private float Inc = -1;
    private float Dec = -1;
    private float HS = -1;
    private float FS = -1;
    private float Exc = -1;
    /** Decimals of the stock's prices. */
    private int DN = 2;

    public String getCode() {
        return SC;
    }

    public String getName() {
        return SN;
    }

    public int getVA() {
        return VA;
    }

    public float getmOverPrice() {
        return PG;
    }

    public float getmBelowPrice() {
        return PS;
    }

    public float getmDayIncrease() {
        return Inc;
    }

    public float getmDayFall() {
        return Dec;
    }

    public float getMfiveMinIncrease() {
        return HS;
    }

    public float getMfiveMinFall() {
        return FS;
    }

    public float getmDayHandOver() {
        return Exc;
    }

    public int getmDecimalNum() {
        return DN;
    }
}

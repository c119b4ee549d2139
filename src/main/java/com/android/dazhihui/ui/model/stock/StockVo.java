package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock or index as the screens pass it around (as the "stockVo" extra): name, code, market
 * type and the margin flag. Latest price and change show as "--" until a quote has filled them.
 */
public class StockVo implements Parcelable {
    private static final String NO_VALUE = "--";

    private final String name;
    private final String code;
    private final int type;
    private final boolean loan;

    public StockVo(String name, String code, int type, boolean loan) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loan = loan;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The latest price as shown; "--" without a quote. */
    public String getCurrentValue() {
        return NO_VALUE;
    }

    /** The change in percent as shown; "--" without a quote. */
    public String getZf() {
        return NO_VALUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeInt(loan ? 1 : 0);
    }

    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in.readString(), in.readString(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };
}

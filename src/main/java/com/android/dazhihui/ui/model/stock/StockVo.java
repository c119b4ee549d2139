package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock or index as the screens pass it around (as the "stockVo" extra): name, code, market
 * type and the margin flag. Latest price and change show as "--" unless the list it came from
 * had them.
 */
public class StockVo implements Parcelable {
    private static final String NO_VALUE = "--";

    private final String name;
    private final String code;
    private final int type;
    private final boolean loan;
    private final String currentValue;
    private final String zf;
    private final String upDown;

    public StockVo(String name, String code, int type, boolean loan) {
        this(name, code, type, loan, NO_VALUE, NO_VALUE, NO_VALUE);
    }

    /** A stock with the latest price, change in percent and change as shown where it was listed. */
    public StockVo(String name, String code, int type, boolean loan, String currentValue, String zf, String upDown) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loan = loan;
        this.currentValue = currentValue;
        this.zf = zf;
        this.upDown = upDown;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /** The latest price as shown; "--" without a quote. */
    public String getCurrentValue() {
        return currentValue;
    }

    /** The change in percent as shown; "--" without a quote. */
    public String getZf() {
        return zf;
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
        dest.writeString(currentValue);
        dest.writeString(zf);
        dest.writeString(upDown);
    }

    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in.readString(), in.readString(), in.readInt(), in.readInt() == 1, in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };
}

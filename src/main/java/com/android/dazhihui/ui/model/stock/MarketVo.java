package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A market, plate or list page as the screens pass it along (the "market_vo" extra): its name,
 * whether it is a menu of child pages, whether it has a "more" page, and its id (-1 for a plate
 * opened by code).
 */
public class MarketVo implements Parcelable {
    private final String name;
    private final boolean menu;
    private final boolean more;
    private final int id;

    public MarketVo(String name, boolean menu, boolean more, int id) {
        this.name = name;
        this.menu = menu;
        this.more = more;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(menu ? 1 : 0);
        dest.writeInt(more ? 1 : 0);
        dest.writeInt(id);
    }

    public static final Creator<MarketVo> CREATOR = new Creator<MarketVo>() {
        @Override
        public MarketVo createFromParcel(Parcel in) {
            return new MarketVo(in.readString(), in.readInt() == 1, in.readInt() == 1, in.readInt());
        }

        @Override
        public MarketVo[] newArray(int size) {
            return new MarketVo[size];
        }
    };

    /** The child market shown (MarketListScreenMoreFragment's title tabs); not parcelled. */
    private int currentChild;

    /** Whether the market is a menu of child markets (MarketManager.getChildList). */
    public boolean isMenu() {
        return menu;
    }

    public int getCurrentChild() {
        return currentChild;
    }

    public void setCurrentChild(int currentChild) {
        this.currentChild = currentChild;
    }
}

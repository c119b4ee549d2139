/*
 * Holds one parsed region item, a name and a code, and lets it cross Android component boundaries
 * as a Parcelable; the parser fills it through the setters and files it under a zone by its code.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;

public class RegionItem implements Parcelable {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.code);
    }

    public RegionItem() {
    }

    /**
     * Reads name then code, the same order writeToParcel writes them; reordering either side alone
     * swaps the two values.
     */
    protected RegionItem(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
    }

    public static final Parcelable.Creator<RegionItem> CREATOR = new Parcelable.Creator<RegionItem>() {
        @Override
        public RegionItem createFromParcel(Parcel source) {
            return new RegionItem(source);
        }

        @Override
        public RegionItem[] newArray(int size) {
            return new RegionItem[size];
        }
    };
}

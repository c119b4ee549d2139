/*
 * Represents one zone: its name, its code, the yyb codes it covers and the RegionItems the parser
 * attached to it; containsYyb is the membership test Regions.findZone uses to place items.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class RegionZone implements Parcelable {

    private String name;
    private String code;
    private String[] yybCodes;


    public List<RegionItem> getItems() {
        return items;
    }

    public void setItems(List<RegionItem> items) {
        this.items = items;
    }

    private List<RegionItem> items;

    public boolean containsYyb(String yybCode) {
        // A zone parsed without a ZYYB value has null codes and never matches; an empty or null
        // query also never matches.
        if (yybCodes == null || TextUtils.isEmpty(yybCode)) {
            return false;
        }
        for (String code : yybCodes) {
            if (yybCode.equals(code)) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setYybCodes(String[] yybCodes) {
        this.yybCodes = yybCodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; items travel as a typed list of
        // RegionItem, so each item is written through its own writeToParcel and rebuilt with
        // RegionItem.CREATOR.
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeStringArray(this.yybCodes);
        dest.writeTypedList(this.items);
    }

    public RegionZone() {
    }

    protected RegionZone(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.yybCodes = in.createStringArray();
        this.items = in.createTypedArrayList(RegionItem.CREATOR);
    }

    public static final Parcelable.Creator<RegionZone> CREATOR = new Parcelable.Creator<RegionZone>() {
        @Override
        public RegionZone createFromParcel(Parcel source) {
            return new RegionZone(source);
        }

        @Override
        public RegionZone[] newArray(int size) {
            return new RegionZone[size];
        }
    };
}

/*
 * Root of a parsed region tree: the item and zone counts read from the text and the list of zones,
 * each of which holds its own items. findZone maps a yyb code to its zone by checking zones in
 * list order and returning the first one that contains it.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Regions implements Parcelable {

    private int itemCount;


    public RegionZone findZone(String yybCode) {
        // Returns null when zones are unset or empty or the code is empty, so an item parsed with
        // an empty code is never placed.
        if (zones == null || zones.isEmpty() || TextUtils.isEmpty(yybCode)) {
            return null;
        }
        for (RegionZone zone : zones) {
            if (zone.containsYyb(yybCode)) {
                return zone;
            }
        }
        return null;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getZoneCount() {
        return zoneCount;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public List<RegionZone> getZones() {
        return zones;
    }

    public void setZones(List<RegionZone> zones) {
        this.zones = zones;
    }

    private int zoneCount;
    private List<RegionZone> zones;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as itemCount, zoneCount, then zones; the Parcel constructor reads them back in
        // that same order.
        dest.writeInt(this.itemCount);
        dest.writeInt(this.zoneCount);
        dest.writeTypedList(this.zones);
    }

    public Regions() {
    }

    protected Regions(Parcel in) {
        this.itemCount = in.readInt();
        this.zoneCount = in.readInt();
        this.zones = in.createTypedArrayList(RegionZone.CREATOR);
    }

    public static final Parcelable.Creator<Regions> CREATOR = new Parcelable.Creator<Regions>() {
        @Override
        public Regions createFromParcel(Parcel source) {
            return new Regions(source);
        }

        @Override
        public Regions[] newArray(int size) {
            return new Regions[size];
        }
    };
}

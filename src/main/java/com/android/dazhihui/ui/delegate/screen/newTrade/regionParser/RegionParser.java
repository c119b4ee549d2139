/*
 * Turns a sectioned text block into a Regions tree: parse cuts the text at the [YYB], [ZONE] and
 * first [1] markers, parseHeader reads the item count, parseZone builds one RegionZone per
 * numbered ZCODE block, and parseItem builds one RegionItem per numbered [n] section, which is
 * then attached to the first zone whose yyb list holds its code. Each value is taken as the second
 * element of a split on '=' by splitPair.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.text.TextUtils;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class RegionParser {

    private static final String YYB_START = "[YYB]";
    private static final String ZONE_START = "[ZONE]";
    private static final String ITEM_START = "[1]";
    private static final String ITEM_INLINE_SEPARATOR = "=";

    // Text layout: a [YYB] header with the item count, a [ZONE] section with the zones,
    // then numbered [n] sections with one item each.
    public static Regions parse(String origin) {
        // Empty or null input yields null instead of a Regions object, so callers must check the
        // result.
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        int yybIndex = origin.indexOf(YYB_START);
        int zoneIndex = origin.indexOf(ZONE_START);
        int itemIndex = origin.indexOf(ITEM_START);
        // The header is everything between [YYB] and [ZONE], trimmed; the zone part runs from
        // [ZONE] up to the first item marker [1].
        String yybOrigin = origin.substring(yybIndex + YYB_START.length(), zoneIndex).trim();
        String zoneOrigin = origin.substring(zoneIndex + ZONE_START.length(), itemIndex);
        Regions regions = parseHeader(yybOrigin);
        // Text before the first ZCODE holds the zone count, e.g. 'x=2' splits into ['x','2'] and
        // gives 2.
        String debugCountOrigin = zoneOrigin.substring(0, zoneOrigin.indexOf("ZCODE"));
        String[] pair = splitPair(debugCountOrigin);
        String countValue = pair[1].trim();
        int zoneCount = Functions.parseInt(countValue);
        regions.setZoneCount(zoneCount);

        String zoneBody = zoneOrigin.substring(zoneOrigin.indexOf("ZCODE"), zoneOrigin.length());
        regions.setZones(new ArrayList<RegionZone>());

        for (int i = 1; i <= regions.getZoneCount(); i++) {
            String phrase = "ZCODE" + i;
            String nextPhrase = "ZCODE" + (i + 1);
            int nextIndex = zoneBody.indexOf(nextPhrase);
            // The last zone and the last item run to the end of their text, since no following
            // marker exists to stop them.
            if (i == regions.getZoneCount()) {
                nextIndex = zoneBody.length();
            }
            // With two zones, zone 1 spans from 'ZCODE1' up to 'ZCODE2' and zone 2 from 'ZCODE2'
            // to the end of the zone body.
            String zoneTemp = zoneBody.substring(zoneBody.indexOf(phrase), nextIndex);
            zoneTemp = zoneTemp.trim();

            RegionZone temp = parseZone(zoneTemp);
            regions.getZones().add(temp);
        }

        String itemOrigin = origin.substring(itemIndex, origin.length());
        for (int i = 1; i <= regions.getItemCount(); i++) {
            String phrase = "[" + i + "]";
            String nextPhrase = "[" + (i + 1) + "]";
            int nextIndex = itemOrigin.indexOf(nextPhrase);
            if (i == regions.getItemCount()) {
                nextIndex = itemOrigin.length();
            }
            String tempItem = itemOrigin.substring(itemOrigin.indexOf(phrase) + phrase.length(), nextIndex);
            tempItem = tempItem.trim();
            RegionItem temp = parseItem(tempItem);
            // An item whose code matches no zone's yyb list is not stored anywhere, and a zone's
            // item list is created on its first match.
            RegionZone zone = regions.findZone(temp.getCode());
            if (zone != null) {
                if (zone.getItems() == null) {
                    zone.setItems(new ArrayList<RegionItem>());
                }
                zone.getItems().add(temp);
            }
        }
        return regions;
    }

    private static RegionItem parseItem(String key) {
        int codeIndex = key.indexOf("yyb_code");
        int nameIndex = key.indexOf("yyb_name");
        String code = "";
        String name = "";
        int max = key.length();
        // Whichever of yyb_code and yyb_name comes first ends where the other starts, and the
        // later one runs to the end of the text, so both orders are accepted.
        if (codeIndex < nameIndex) {
            code = key.substring(codeIndex, nameIndex);
            name = key.substring(nameIndex, max);
        } else {
            name = key.substring(nameIndex, codeIndex);
            code = key.substring(codeIndex, max);
        }

        RegionItem item = new RegionItem();
        String[] pair = splitPair(code);
        String[] namePair = splitPair(name);
        // A key with nothing after '=' splits into one element, because String.split drops
        // trailing empty strings, so 'yyb_code=' gives an empty code.
        if (pair.length > 1) {
            item.setCode(pair[1].trim());
        } else {
            item.setCode("");
        }
        if (namePair.length > 1) {
            item.setName(namePair[1].trim());
        } else {
            item.setName("");
        }
        return item;
    }


    private static String[] splitPair(String origin) {
        return origin.split(ITEM_INLINE_SEPARATOR);
    }

    private static RegionZone parseZone(String origin) {
        int codeIndex = origin.indexOf("ZCODE");
        int nameIndex = origin.indexOf("ZNAME");
        int yybIndex = origin.indexOf("ZYYB");
        String code = "";
        String name = "";
        // The yyb list is taken from ZYYB to the end, so it has to be the last of the three keys
        // in a zone block; code and name may come in either order before it.
        String yybs = origin.substring(yybIndex, origin.length());
        if (codeIndex < nameIndex) {
            code = origin.substring(codeIndex, nameIndex);
            name = origin.substring(nameIndex, origin.indexOf("ZYYB"));
        } else {
            name = origin.substring(nameIndex, codeIndex);
            code = origin.substring(codeIndex, origin.indexOf("ZYYB"));
        }
        RegionZone zone = new RegionZone();
        String[] temp = splitPair(code);
        zone.setCode(temp[1].trim());
        temp = splitPair(name);
        zone.setName(temp[1].trim());
        temp = splitPair(yybs);
        // Codes are comma separated, e.g. 'ZYYB1=01,02' yields ['01','02']; with no value the
        // codes stay null and containsYyb matches nothing.
        if (temp.length > 1) {
            zone.setYybCodes(temp[1].trim().split(","));
        }
        return zone;
    }

    private static Regions parseHeader(String header) {
        Regions regions = new Regions();
        String[] count = splitPair(header);
        int countValue = Functions.parseInt(count[1].trim());
        regions.setItemCount(countValue);
        return regions;
    }
}

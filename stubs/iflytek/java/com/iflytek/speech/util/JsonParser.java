package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the helper of the iFlytek MSC samples: joins the words of a dictation result
 * (ws[].cw[0].w) into its text.
 */
public class JsonParser {
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }
}

package com.zenroro.club.sv.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of one speech dictation result: the cloud sends
 * {"sn":1,"ls":false,"ws":[{"cw":[{"w":"你好"}]},...]}, and the first candidate word ("w") of each
 * "ws" entry is joined in order. A result that is not such JSON gives "".
 */
public class IatResultParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        if (json == null) {
            return "";
        }
        try {
            JSONObject joResult = new JSONObject(json);
            JSONArray words = joResult.optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).optJSONArray("cw");
                if (items == null || items.length() == 0) {
                    continue;
                }
                ret.append(items.getJSONObject(0).optString("w"));
            }
        } catch (Exception e) {
            return ret.toString();
        }
        return ret.toString();
    }
}

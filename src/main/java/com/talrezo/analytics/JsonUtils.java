/*
 * Converts property maps to JSON text with org.json. mergeToJson lays the caller's map over the
 * super properties stored in preferences, while toJson converts the map alone. Both return null
 * when org.json rejects a value.
 */
package com.talrezo.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtils {
    private static ArrayList pendingList = new ArrayList();

    /**
     * Parses the stored text to check it and returns its normalised form. Returns null when the
     * text is missing, blank or not a JSON object.
     */
    private static String getSuperProperties() {
        String superProperties = SdkUtils.getString(Config.appContext, "superproperty", null);
        try {
            if (superProperties == null || superProperties.trim().equals("")) {
                return null;
            } else {
                return new JSONObject(superProperties).toString();
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Map entries are put after the super properties, so on a duplicate key the map's value wins.
     * Keys must be Strings, or the cast throws.
     */
    static String mergeToJson(HashMap hashmap) {
        JSONObject jsonObject = null;
        String superProperties = getSuperProperties();
        if (superProperties == null) {
            jsonObject = new JSONObject();
        } else {
            try {
                jsonObject = new JSONObject(superProperties);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        }

        try {
            Iterator entries = hashmap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                jsonObject.put((String) entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // A value that org.json refuses, such as a non-finite double, makes the whole result
            // null.
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * Performs the same conversion without super properties. It is used for the cached device
     * descriptor.
     */
    static String toJson(HashMap hashmap) {
        JSONObject jsonObject = new JSONObject();
        try {
            Iterator entries = hashmap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                jsonObject.put((String) entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            return null;
        }
        return jsonObject.toString();
    }

}

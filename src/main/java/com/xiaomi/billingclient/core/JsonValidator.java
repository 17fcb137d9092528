package com.xiaomi.billingclient.core;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonValidator {

    /**
     * @return true unless the text is a JSON object
     */
    public static boolean isInvalid(String text) {
        if (text == null) {
            return true;
        }
        try {
            new JSONObject(text);
            return false;
        } catch (JSONException e) {
            return true;
        }
    }
}

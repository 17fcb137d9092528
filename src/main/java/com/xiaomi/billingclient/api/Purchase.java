package com.xiaomi.billingclient.api;

import org.json.JSONObject;

/**
 * One purchase as the plugin or a payment page describes it.
 */
public class Purchase {

    private final JSONObject json;

    public Purchase(JSONObject json) {
        this.json = json;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json.toString();
    }
}

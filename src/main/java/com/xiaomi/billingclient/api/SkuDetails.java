package com.xiaomi.billingclient.api;

import org.json.JSONObject;

/**
 * One SKU as the plugin or a payment page describes it.
 */
public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.optString("sku");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getOriginalJson() {
        return json.toString();
    }
}

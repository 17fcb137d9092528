package com.xiaomi.billingclient.core;

import android.util.Log;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Delivers one SKU query result to its listener when the main handler runs it. Every value is
 * fixed at construction, so the runnable only logs the response code and makes the call; it does
 * no parsing or checking of its own.
 */
public class SkuDetailsResultRunnable implements Runnable {

    private final BillingManager manager;
    private final SkuDetailsResponseListener listener;
    private final BillingResult result;
    private final List<SkuDetails> skuDetailsList;

    public SkuDetailsResultRunnable(BillingManager manager, SkuDetailsResponseListener listener,
                                    BillingResult result, List<SkuDetails> skuDetailsList) {
        this.manager = manager;
        this.listener = listener;
        this.result = result;
        this.skuDetailsList = skuDetailsList;
    }

    @Override
    public void run() {
        // Logs under the manager's tag before the listener runs, so the log shows every code even
        // if the listener throws.
        Log.d(manager.tag, "onSkuDetailsResponse " + result.getResponseCode());
        listener.onSkuDetailsResponse(result, skuDetailsList);
    }
}

/*
 * Parses a SKU answer into SkuDetails on the calling thread, then posts a SkuDetailsResultRunnable
 * that delivers the result and list to the listener on the main thread.
 */
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;
import com.xiaomi.billingclient.util.BillingUtils;

public class SkuDetailsCallback extends ServiceCallback {

    private final SkuDetailsResponseListener listener;

    public SkuDetailsCallback(BillingManager manager, SkuDetailsResponseListener listener) {
        super(manager);
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        manager.mainHandler.post(new SkuDetailsResultRunnable(manager, listener, manager.buildResult(code, msg),
                BillingUtils.parseList(data, SkuDetails::new)));
    }
}

/*
 * Relays a consume answer to the game's listener on the main thread, together with the purchase
 * token given at construction; the answer's data is ignored.
 */
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.ConsumeResponseListener;

public class ConsumeCallback extends ServiceCallback {

    private final ConsumeResponseListener listener;
    private final String purchaseToken;

    public ConsumeCallback(BillingManager manager, ConsumeResponseListener listener, String purchaseToken) {
        super(manager);
        this.listener = listener;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        manager.mainHandler.post(() -> listener.onConsumeResponse(manager.buildResult(code, msg), purchaseToken));
    }
}

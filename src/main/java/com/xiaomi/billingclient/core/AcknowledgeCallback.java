/*
 * Relays an acknowledge answer, from the plugin or a payment page, to the game's listener on the
 * main thread; the code and message become a BillingResult and any data is ignored.
 */
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;

public class AcknowledgeCallback extends ServiceCallback {

    private final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeCallback(BillingManager manager, AcknowledgePurchaseResponseListener listener) {
        super(manager);
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        manager.mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(manager.buildResult(code, msg)));
    }
}

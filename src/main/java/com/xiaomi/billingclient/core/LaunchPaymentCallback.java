/*
 * Parses a payment answer's data with BillingUtils.parseList into Purchase objects and hands them,
 * with the result, to BillingManager.notifyPurchasesUpdated on the main thread.
 */
package com.xiaomi.billingclient.core;

import android.app.Activity;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.util.BillingUtils;

/**
 * The outcome of a payment, for the game's PurchasesUpdatedListener.
 */
public class LaunchPaymentCallback extends ServiceCallback {

    public LaunchPaymentCallback(BillingManager manager, Activity activity) {
        super(manager);
    }

    @Override
    public void onResult(int code, String msg, String data) {
        manager.mainHandler.post(() -> manager.notifyPurchasesUpdated(manager.buildResult(code, msg),
                BillingUtils.parseList(data, Purchase::new)));
    }
}

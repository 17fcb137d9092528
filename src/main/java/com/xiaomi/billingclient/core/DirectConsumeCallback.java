package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.ConsumeResponseListener;

/**
 * Direct mode's ConsumeCallback: the same answer, from a payment page.
 */
public class DirectConsumeCallback extends ConsumeCallback {

    public DirectConsumeCallback(BillingManager manager, ConsumeResponseListener listener, String purchaseToken) {
        super(manager, listener, purchaseToken);
    }
}

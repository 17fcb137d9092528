package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;

/**
 * Direct mode's AcknowledgeCallback: the same answer, from a payment page.
 */
public class DirectAcknowledgeCallback extends AcknowledgeCallback {

    public DirectAcknowledgeCallback(BillingManager manager, AcknowledgePurchaseResponseListener listener) {
        super(manager, listener);
    }
}

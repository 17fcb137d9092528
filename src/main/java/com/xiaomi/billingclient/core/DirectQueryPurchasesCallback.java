package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.PurchasesResponseListener;

/**
 * Direct mode's QueryPurchasesCallback: the same answer, from a payment page.
 */
public class DirectQueryPurchasesCallback extends QueryPurchasesCallback {

    public DirectQueryPurchasesCallback(BillingManager manager, PurchasesResponseListener listener) {
        super(manager, listener);
    }
}

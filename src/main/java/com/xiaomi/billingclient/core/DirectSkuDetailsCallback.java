package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

/**
 * Direct mode's SkuDetailsCallback: the same answer, from a payment page.
 */
public class DirectSkuDetailsCallback extends SkuDetailsCallback {

    public DirectSkuDetailsCallback(BillingManager manager, SkuDetailsResponseListener listener) {
        super(manager, listener);
    }
}

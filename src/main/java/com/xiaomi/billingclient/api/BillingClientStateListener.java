/*
 * Told that startConnection finished, whether bound or in direct mode, or that the service
 * disconnected.
 */
package com.xiaomi.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

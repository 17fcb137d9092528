/*
 * Receives a consume result together with the token it was requested for.
 */
package com.xiaomi.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

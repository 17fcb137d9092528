/*
 * Receives an acknowledge result, posted on the main thread by AcknowledgeCallback.
 */
package com.xiaomi.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

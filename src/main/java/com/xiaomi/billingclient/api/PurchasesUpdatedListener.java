/*
 * Receives billing flow outcomes through BillingManager.notifyPurchasesUpdated.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

/*
 * Receives a purchases query result with the purchases parsed from its data.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

/*
 * Receives a SKU query result with the SKU details parsed from its data.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

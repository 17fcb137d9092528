/*
 * Parses a purchases answer into Purchase objects on the calling thread, then posts them with the
 * result to the game's PurchasesResponseListener on the main thread; on error, onError supplies
 * null data to the parse.
 */
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.util.BillingUtils;

public class QueryPurchasesCallback extends ServiceCallback {

    private final PurchasesResponseListener listener;

    public QueryPurchasesCallback(BillingManager manager, PurchasesResponseListener listener) {
        super(manager);
        this.listener = listener;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        manager.mainHandler.post(() -> listener.onQueryPurchasesResponse(manager.buildResult(code, msg),
                BillingUtils.parseList(data, Purchase::new)));
    }
}

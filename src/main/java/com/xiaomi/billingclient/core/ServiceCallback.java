package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.IBillingCallback;
import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.callback.H5Callback;

/**
 * One answer, from the plugin's service or, in direct mode, from a payment page. Subclasses post
 * it to their listener on the main thread.
 */
public abstract class ServiceCallback extends IBillingCallback.Stub implements H5Callback {

    protected final BillingManager manager;

    protected ServiceCallback(BillingManager manager) {
        this.manager = manager;
    }

    /** Posts the answer to the listener. */
    @Override
    public abstract void onResult(int code, String msg, String data);

    @Override
    public void onSuccess(String data) {
        onResult(BillingResponseCode.OK, "success", data);
    }

    @Override
    public void onError(int code, String desc) {
        onResult(code, desc, null);
    }
}

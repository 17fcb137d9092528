/*
 * Relays the plugin's account answer to a LoginCallback on the main thread.
 */
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.callback.LoginCallback;

/**
 * The plugin's account for a payment page: its JSON on success.
 */
public class LoginTask extends ServiceCallback {

    private final LoginCallback callback;

    public LoginTask(BillingManager manager, LoginCallback callback) {
        super(manager);
        this.callback = callback;
    }

    @Override
    public void onResult(int code, String msg, String data) {
        manager.mainHandler.post(() -> {
            // Only OK passes the data on. Any other code becomes onFailure, which drops the code
            // and the message; an error from onError ends up here.
            if (code == BillingResponseCode.OK) {
                callback.onSuccess(data);
            } else {
                callback.onFailure();
            }
        });
    }
}

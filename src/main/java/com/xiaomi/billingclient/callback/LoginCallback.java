/*
 * Gets the plugin's account JSON on success, or a failure without detail.
 */
package com.xiaomi.billingclient.callback;

public interface LoginCallback {

    void onSuccess(String msg);

    void onFailure();
}

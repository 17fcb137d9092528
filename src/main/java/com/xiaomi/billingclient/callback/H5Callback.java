package com.xiaomi.billingclient.callback;

/**
 * The answer of a payment page: its data on success, else its code and description.
 */
public interface H5Callback {

    void onSuccess(String data);

    void onError(int code, String desc);
}

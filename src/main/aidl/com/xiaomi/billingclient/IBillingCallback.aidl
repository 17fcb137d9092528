package com.xiaomi.billingclient;

/** One answer of the payment plugin: a response code, its message and the JSON data, if any. */
interface IBillingCallback {
    void onResult(int code, String msg, String data);
}

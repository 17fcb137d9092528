/*
 * Notified when a web page finishes loading.
 */
package com.xiaomi.billingclient.callback;

public interface WebLoadListener {

    void onPageLoadFinished();
}

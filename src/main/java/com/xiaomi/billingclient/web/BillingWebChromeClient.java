/*
 * Keeps the default WebChromeClient behavior; the constructor ignores the web view it is passed.
 */
package com.xiaomi.billingclient.web;

import android.webkit.WebChromeClient;

public class BillingWebChromeClient extends WebChromeClient {

    public BillingWebChromeClient(BillingWebView webView) {
    }
}

package com.xiaomi.billingclient.web;

import android.webkit.WebViewClient;

/**
 * Keeps the payment pages' links inside their BillingWebView.
 */
public class BillingWebViewClient extends WebViewClient {

    public BillingWebViewClient(BillingWebView webView) {
    }
}

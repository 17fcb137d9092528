/*
 * Shows one web page full-screen: onCreate makes a BillingWebView, sets it as the content and
 * loads the intent's "url" extra.
 */
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.os.Bundle;

import com.xiaomi.billingclient.web.BillingWebView;

/**
 * A payment page, at the address in the extra "url".
 */
public class ClientExtraWebActivity extends Activity {

    /**
     * Public so the checkout subclass can send script to the page.
     */
    public BillingWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new BillingWebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

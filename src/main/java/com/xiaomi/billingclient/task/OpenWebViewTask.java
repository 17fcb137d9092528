/*
 * Opens a further page of the checkout from ClientPaymentWebActivity, passing the page address and
 * the payment id as extras; its result comes back to the checkout page.
 */
package com.xiaomi.billingclient.task;

import android.content.Intent;

import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;

/**
 * Opens a further page of the checkout, whose result goes back to the checkout page.
 */
public class OpenWebViewTask implements Runnable {

    private final ClientPaymentWebActivity activity;
    private final String checkoutUrl;
    private final String payId;

    public OpenWebViewTask(ClientPaymentWebActivity activity, String checkoutUrl, String payId) {
        this.activity = activity;
        this.checkoutUrl = checkoutUrl;
        this.payId = payId;
    }

    @Override
    public void run() {
        // With request code 1, the checkout's onActivityResult receives the result code and the
        // "bindInfo" extra and passes them to the page's window.webViewResult.
        activity.startActivityForResult(new Intent(activity, ClientExtraWebActivity.class)
                .putExtra("url", checkoutUrl).putExtra("payId", payId), 1);
    }
}

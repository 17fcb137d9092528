/*
 * Forwards every extra of the intent that started it to the plugin's payment screen, waits for
 * that screen's result, then turns the result into a BillingResult and a purchase list for the
 * static purchaseListener and closes itself. A result with no data is reported as a cancel with an
 * empty list, so the listener always gets a non-null list.
 */
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.util.BillingUtils;

/**
 * Starts the plugin's payment screen (plugin version 113 and up) with the extras it was given,
 * and hands the outcome to purchaseListener.
 */
public class ProxyBillingActivity extends Activity {

    /**
     * Static, so whoever starts this activity must set it first; when it is null the outcome is
     * dropped, but the activity still finishes.
     */
    public static PurchasesUpdatedListener purchaseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: a recreated activity with saved state is already waiting on the
        // first screen and must not open a second one.
        if (savedInstanceState == null) {
            Intent payment = BillingUtils.createIntent(BillingManager.PLUGIN_PACKAGE + ".MI_PAYMENT",
                    BillingManager.PLUGIN_PACKAGE + ".MI_PAYMENT_DISCOVER");
            payment.putExtras(getIntent());
            startActivityForResult(payment, 1);
        }
    }

    /** The screen answers with "code", "msg" and its purchases as {"list":[...]} in "data". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data means the screen closed without answering, which is reported as USER_CANCELED; a
        // reply without "code" counts as ERROR. The outcome comes only from data, whatever
        // resultCode says.
        int code = data == null ? BillingResponseCode.USER_CANCELED : data.getIntExtra("code", BillingResponseCode.ERROR);
        String msg = data == null ? "user canceled" : data.getStringExtra("msg");
        String purchases = data == null ? null : data.getStringExtra("data");
        if (purchaseListener != null) {
            purchaseListener.onPurchasesUpdated(BillingManager.Holder.INSTANCE.buildResult(code, msg),
                    BillingUtils.parseList(purchases, Purchase::new));
        }
        finish();
    }
}

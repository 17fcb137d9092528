package com.xiaomi.billingclient.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.callback.H5Callback;

import org.json.JSONObject;

/**
 * Direct mode's checkout page. Its script ends the flow with payResult or userCancel.
 */
public class ClientPaymentWebActivity extends ClientExtraWebActivity {

    /** The running flow's callback, set before the activity starts. */
    public static H5Callback callback;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public boolean cancelable = true;

    public void onUserCancel() {
        endFlow(BillingResponseCode.USER_CANCELED, "user canceled", null);
    }

    /**
     * Hands the flow's outcome to its callback, once, and closes the page.
     */
    public void endFlow(int code, String msg, String data) {
        H5Callback flowCallback = callback;
        callback = null;
        if (flowCallback != null) {
            if (code == BillingResponseCode.OK) {
                flowCallback.onSuccess(data);
            } else {
                flowCallback.onError(code, msg);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            onUserCancel();
        }
    }

    /** Tells the page how the page that openWebView opened ended. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String bindInfo = data == null ? null : data.getStringExtra("bindInfo");
        webView.loadUrl("javascript:window.webViewResult(" + resultCode + "," + JSONObject.quote(bindInfo) + ")");
    }
}

package com.xiaomi.billingclient.task;

import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;

import org.json.JSONObject;

/**
 * Ends the checkout flow with the page's result code: "0" is paid, a code that is not a number
 * is an ERROR.
 */
public class PayResultTask implements Runnable {

    private final ClientPaymentWebActivity activity;
    private final String orderId;
    private final String payResultCode;

    public PayResultTask(ClientPaymentWebActivity activity, String orderId, String payResultCode) {
        this.activity = activity;
        this.orderId = orderId;
        this.payResultCode = payResultCode;
    }

    @Override
    public void run() {
        int code;
        try {
            code = Integer.parseInt(payResultCode);
        } catch (NumberFormatException e) {
            code = BillingResponseCode.ERROR;
        }
        activity.endFlow(code, "pay result " + payResultCode,
                "{\"list\":[{\"orderId\":" + JSONObject.quote(orderId) + "}]}");
    }
}

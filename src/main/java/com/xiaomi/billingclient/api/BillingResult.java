package com.xiaomi.billingclient.api;

/**
 * The response code ({@link BillingClient.BillingResponseCode}) and debug message of a request.
 */
public class BillingResult {

    private final int responseCode;

    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}

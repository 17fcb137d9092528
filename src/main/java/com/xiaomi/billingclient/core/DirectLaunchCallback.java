package com.xiaomi.billingclient.core;

import android.app.Activity;

/**
 * Direct mode's LaunchPaymentCallback: the same answer, from a payment page.
 */
public class DirectLaunchCallback extends LaunchPaymentCallback {

    public DirectLaunchCallback(BillingManager manager, Activity activity) {
        super(manager, activity);
    }
}

/*
 * Behaves exactly like LoginTask, under its own type; it adds nothing.
 */
package com.xiaomi.billingclient.core;

import com.xiaomi.billingclient.callback.LoginCallback;

public class LoginInfoTask extends LoginTask {

    public LoginInfoTask(BillingManager manager, LoginCallback callback) {
        super(manager, callback);
    }
}

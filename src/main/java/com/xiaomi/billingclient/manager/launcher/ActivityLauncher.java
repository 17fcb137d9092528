/*
 * Starts pages from the game's current activity, or from the application context when none is
 * attached. Plugin pages go through an intent that BillingUtils builds and checks; web pages open
 * in ClientExtraWebActivity.
 */
package com.xiaomi.billingclient.manager.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.util.BillingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the plugin's pages and web pages from the game's current activity.
 */
public class ActivityLauncher {

    public static final class Holder {
        public static final ActivityLauncher INSTANCE = new ActivityLauncher();
    }

    public void openPage(String packageName, String action, String discoverAction) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        manager.updatePluginVersion();
        Intent intent = BillingUtils.createIntent(action, discoverAction)
                .putExtra("flag", "billingClient").putExtra("packageName", packageName);
        Context context = currentContext();
        // An intent that nothing can handle is only logged, so starting it can't throw
        // ActivityNotFoundException.
        if (BillingUtils.canResolve(context, intent)) {
            context.startActivity(intent);
        } else {
            Log.d(manager.tag, "no page for " + intent.getAction());
        }
    }

    /**
     * Opens the page at the json's "url".
     */
    public void openWebActivity(String json) {
        Context context = currentContext();
        try {
            // A missing "url" or text that is not JSON throws JSONException, which is caught and
            // printed, so nothing opens.
            context.startActivity(new Intent(context, ClientExtraWebActivity.class)
                    .putExtra("url", new JSONObject(json).getString("url")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Context currentContext() {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        Activity activity = manager.getActivity();
        // The attached activity is preferred; the stored app context is used only when it is
        // missing or collected.
        return activity != null ? activity : manager.context;
    }
}

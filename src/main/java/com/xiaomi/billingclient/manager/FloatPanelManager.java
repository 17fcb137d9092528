/*
 * Shows a web page full-screen over the game's activity and removes it again. At most one panel is
 * kept, so opening a new one destroys the previous one. The activity comes from BillingManager, so
 * attachActivity must have run first.
 */
package com.xiaomi.billingclient.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.web.BillingWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The float panel (the coupon panel): a page over the game's current activity.
 */
public class FloatPanelManager {

    public static final class Holder {
        public static final FloatPanelManager INSTANCE = new FloatPanelManager();
    }

    /**
     * The open panel, or null when none is shown.
     */
    private BillingWebView panel;

    /**
     * Shows the page at the json's "url".
     */
    public void openPanel(String json) {
        Activity activity = BillingManager.Holder.INSTANCE.getActivity();
        try {
            // Throws when the text is not a JSON object or has no "url"; the catch only prints,
            // and nothing opens.
            String url = new JSONObject(json).getString("url");
            // With no live activity nothing opens, and any old panel stays.
            if (activity != null) {
                closeCoupon();
                panel = new BillingWebView(activity);
                activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                panel.loadUrl(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeCoupon() {
        // Does nothing when no panel is open.
        if (panel != null) {
            panel.destroy();
            panel = null;
        }
    }
}

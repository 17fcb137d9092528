/*
 * Runs billing requests in direct mode as web pages. Each query, acknowledge or consume builds a
 * page URL and loads it in a fresh BillingWebView, whose H5Callback receives the answer.
 * launchBillingFlow opens ClientPaymentWebActivity instead. URLs join the manifest's base address
 * with a page name, the game's package from ClientInfo and the request's name-value pairs.
 */
package com.xiaomi.billingclient.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.web.BillingWebView;

import java.util.List;

/**
 * Direct mode: each request is a payment page, under the address that the manifest's meta-data
 * "com.xiaomi.billingclient.WEB_URL" gives; the page answers through IapJsKit.valueCallBack.
 */
public class DirectBilling {

    /** The page of the latest request, kept until it answers. */
    public static BillingWebView webView;

    public static void querySkuDetails(Context context, String skuType, List<String> skuList, H5Callback callback) {
        // SKU ids are joined with commas, so ["a","b"] becomes skus=a,b.
        load(context, pageUrl(context, "skuDetails", "skuType", skuType, "skus", TextUtils.join(",", skuList)), callback);
    }

    public static void queryPurchases(Context context, String skuType, H5Callback callback) {
        load(context, pageUrl(context, "purchases", "skuType", skuType), callback);
    }

    public static void acknowledgePurchase(Context context, String purchaseToken, H5Callback callback) {
        load(context, pageUrl(context, "acknowledge", "purchaseToken", purchaseToken), callback);
    }

    public static void consumePurchase(Context context, String purchaseToken, H5Callback callback) {
        load(context, pageUrl(context, "consume", "purchaseToken", purchaseToken), callback);
    }

    /**
     * Opens the checkout page, which ends the flow through the callback.
     */
    public static void launchBillingFlow(Activity activity, String sku, String obfuscatedAccountId,
                                         String obfuscatedProfileId, String webHookUrl, H5Callback callback) {
        // Set statically before the activity starts so the page can end the flow; a second launch
        // before the first ends replaces it.
        ClientPaymentWebActivity.callback = callback;
        activity.startActivity(new Intent(activity, ClientPaymentWebActivity.class).putExtra("url",
                pageUrl(activity, "checkout", "sku", sku, "obfuscatedAccountId", obfuscatedAccountId,
                        "obfuscatedProfileId", obfuscatedProfileId, "webhook", webHookUrl)));
    }

    private static void load(Context context, String url, H5Callback callback) {
        // Replacing the static field drops the reference to any earlier page.
        webView = new BillingWebView(context);
        webView.setH5ToCallBack(callback);
        webView.loadUrl(url);
    }

    /** The page's address with the game's package and the given name-value pairs, nulls left out. */
    private static String pageUrl(Context context, String page, String... params) {
        // Stays empty if the app's package can't be found, leaving just the page name as the URL.
        String base = "";
        try {
            base = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.xiaomi.billingclient.WEB_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The base is joined to the page name directly, so it must end with its own separator:
        // base B/ and page consume give B/consume?packageName=P.
        Uri.Builder url = Uri.parse(base + page).buildUpon()
                .appendQueryParameter("packageName", ClientInfo.Holder.INSTANCE.packageName);
        // params must come in name-value pairs; an odd count makes params[i + 1] run past the
        // array's end.
        for (int i = 0; i < params.length; i += 2) {
            // Null values are skipped, so a flow without a webhook gets no webhook parameter;
            // appendQueryParameter encodes the rest.
            if (params[i + 1] != null) {
                url.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return url.build().toString();
    }
}

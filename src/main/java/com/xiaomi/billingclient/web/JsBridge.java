/*
 * Exposes native operations to script running in a BillingWebView. Each @JavascriptInterface
 * method is callable from the page and reaches into the hosting activity (cast from the view's
 * context), shared singletons such as ClientInfo and BillingManager, or shared preferences. The
 * WebView runs these methods on a background thread rather than the main thread. Work that touches
 * views or starts UI is therefore posted to the main-looper handler, the activity's uiHandler, or
 * the view itself, while simple reads run directly. Asynchronous answers are returned by loading a
 * javascript: URL that calls a window function with a quoted JSON string.
 */
package com.xiaomi.billingclient.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xiaomi.billingclient.callback.LoginCallback;
import com.xiaomi.billingclient.callback.WebLoadListener;
import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.core.ClientInfo;
import com.xiaomi.billingclient.core.LoginInfoTask;
import com.xiaomi.billingclient.core.LoginTask;
import com.xiaomi.billingclient.manager.FloatPanelManager;
import com.xiaomi.billingclient.manager.launcher.ActivityLauncher;
import com.xiaomi.billingclient.task.OpenWebViewTask;
import com.xiaomi.billingclient.task.PayResultTask;
import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.util.BillingUtils;
import com.xiaomi.billingclient.utils.SystemUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js bridge
 */
public class JsBridge {

    public static final String TAG = "JsBridge";

    /**
     * The view this bridge is attached to. pageLoadFinish and valueCallBack cast it to
     * BillingWebView.
     */
    public final WebView webView;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread instead of the calling
     * JavaScript thread.
     */
    public final Handler handler;

    public JsBridge(WebView webView) {
        this.webView = webView;
        handler = new Handler(Looper.getMainLooper());
    }

    /* js call */
    @JavascriptInterface
    public String getJsInfo() {
        Log.d(TAG, "getJsInfo");
        // jsInfo lives on the ClientInfo singleton, so a value saved by one page through setJsInfo
        // can be read by any later page or bridge instance.
        return ClientInfo.Holder.INSTANCE.jsInfo;
    }

    /* js call */
    @JavascriptInterface
    public void setJsInfo(String info) {
        Log.d(TAG, "setJsInfo");
        ClientInfo.Holder.INSTANCE.jsInfo = info;
    }

    /**
     * js调用
     */
    @JavascriptInterface
    public void payResult(String orderId, String payResultCode) {
        Log.d(TAG, "payResult");
        // The context must be a ClientPaymentWebActivity. If the activity is finishing or
        // destroyed, the result is dropped; otherwise a PayResultTask is queued on its uiHandler.
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.uiHandler.post(new PayResultTask(activity, orderId, payResultCode));
        }
    }

    /* js call */
     @JavascriptInterface
     public void userCancel() {
         Log.d(TAG, "userCancel");
         ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
         if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
             activity.onUserCancel();
         }
     }

    /* js call */
     @JavascriptInterface
     public void saveBindInfo(String bindInfo) {
         Log.d(TAG, "saveBindInfo");
         // Hands the bind info back to the launching activity under result code 200, with the
         // extra "bindInfo", and then closes the page.
         Activity activity = (ClientExtraWebActivity) webView.getContext();
         if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
             Intent data = new Intent();
             data.putExtra("bindInfo", bindInfo);
             activity.setResult(200, data);
             activity.finish();
         }
     }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void login() {
        Log.d(TAG, "login()");
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // Both outcomes are posted to the main thread before calling loadUrl. On success,
        // "result": true is added to the user JSON, and JSONObject.quote turns it into a
        // JavaScript string literal that the page must parse; for example, msg {"id":"a"} becomes
        // window.loginResult("{\"id\":\"a\",\"result\":true}"). A msg that is not valid JSON is
        // printed, and nothing is sent.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String msg) {
                handler.post(() -> {
                    try {
                        JSONObject userInfoObj = new JSONObject(msg);
                        userInfoObj.put("result", true);
                        webView.loadUrl("javascript:window.loginResult(" + JSONObject.quote(userInfoObj.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

            }

            @Override
            public void onFailure() {
                handler.post(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", false);
                        // On failure the page receives only the string "{\"result\":false}".
                        webView.loadUrl("javascript:window.loginResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

            }
        };
        try {
            // If the service call throws, the exception is only logged under manager.tag, and no
            // result is sent to the page from here.
            manager.billingService.login(new LoginTask(manager, callback));
        } catch (Exception e) {
            Log.d(manager.tag, "login exception :" + e.getMessage());
        }
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void getUserInfo() {
        Log.d(TAG, "getUserInfo()");
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // Follows the same pattern as login but reports through window.userInfoCallback: user JSON
        // plus "result": true on success, and only "result": false on failure.
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String msg) {
                handler.post(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        jsonObject.put("result", true);
                        webView.loadUrl("javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure() {
                handler.post(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", false);
                        webView.loadUrl("javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        try {
            // An exception here is only logged, so the page gets no callback from this path.
            manager.billingService.getLoginInfo(new LoginInfoTask(manager, callback));
        } catch (Exception e) {
            Log.d(manager.tag, "getLoginInfo exception :" + e.getMessage());
        }
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public boolean isDarkMode() {
        Log.d(TAG, "isDarkMode()");
        return SystemUtils.isDarkMode(webView.getContext());
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public boolean isScreenHorizontal() {
        Log.d(TAG, "isScreenHorizontal()");
        return SystemUtils.isScreenHorizontal(webView.getContext());
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openFloatPanel(String paramJson) {
        Log.d(TAG, "openFloatPanel");
        // The parameter string is passed unchanged to FloatPanelManager on the main thread.
        handler.post(() -> openPanel(paramJson));

    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openWebActivity(String paramJson) {
        Log.d(TAG, "openWebActivity");
        // The parameter string is passed unchanged to ActivityLauncher on the main thread.
        handler.post(() -> launchWebActivity(paramJson));

    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openWebView(String checkoutUrl, String payId) {
        Log.d(TAG, "openWebView");
        // This works like payResult: an OpenWebViewTask is queued on the payment activity's
        // uiHandler only while that activity is alive.
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.uiHandler.post(new OpenWebViewTask(activity, checkoutUrl, payId));
        }
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void setCancelable(boolean cancelable) {
        Log.d(TAG, "setCancelable");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // The flag is written directly from the JavaScript thread, without posting.
            activity.cancelable = cancelable;
        }
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void pageLoadFinish() {
        Log.d(TAG, "pageLoadFinish");
        // The listener runs on the calling JavaScript thread, not the main thread.
        BillingWebView billingWebView = (BillingWebView) this.webView;
        WebLoadListener loadListener = billingWebView.loadListener;
        if (loadListener != null) {
            loadListener.onPageLoadFinished();
        }
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void goBack() {
        Log.d(TAG, "goBack");
        // canGoBack is checked on the main thread just before navigating, so an empty history
        // makes this call do nothing.
        handler.post(() -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });

    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openPayMethod(String packageName) {
        Log.d(TAG, "openPayMethod()");
        // The page names a package and two action strings; ActivityLauncher decides how to open
        // them. The order list, subscription list and feedback methods below follow the same
        // pattern with their own actions.
        ActivityLauncher.Holder.INSTANCE.openPage(packageName, "com.xiaomi.global.payment.MI_PAYMETHOD", "com.xiaomi.global.payment.MI_PAYMETHOD_DISCOVER");
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openOrderList(String packageName) {
        Log.d(TAG, "openOrderList()");
        ActivityLauncher.Holder.INSTANCE.openPage(packageName, "com.xiaomi.global.payment.MI_ORDERSLIST", "com.xiaomi.global.payment.MI_ORDERSLIST_DISCOVER");
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openSubscriptionList(String packageName) {
        Log.d(TAG, "openSubscriptionList()");
        ActivityLauncher.Holder.INSTANCE.openPage(packageName, "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST", "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER");
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void openFeedBack(String packageName) {
        Log.d(TAG, "openFeedBack()");
        ActivityLauncher.Holder.INSTANCE.openPage(packageName, "com.xiaomi.global.payment.MI_FEEDBACK", "com.xiaomi.global.payment.MI_FEEDBACK_DISCOVER");
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public String deviceInfo() {
        Log.d(TAG, "deviceInfo");
        // Builds one JSON object of device and client facts and returns it as a string. If a put
        // fails, the fields already added are still returned.
        JSONObject packageObj = new JSONObject();
        try {
            // 型号
            String market_name = SystemUtils.getSystemProperty("ro.product.marketname", "");
            // The marketing name from the system property is used when it is present; otherwise
            // Build.MODEL is used.
            packageObj.put("model", TextUtils.isEmpty(market_name) ? Build.MODEL : market_name);
            // 细分型号
            packageObj.put("device_name", Build.DEVICE);
            // 系统版本号
            packageObj.put("device", SystemUtils.getSystemVersion(webView.getContext()));
            // 网络制式
            String netType = "error";
            // netType stays "error" when no network is connected, and also when a connected
            // network is neither Wi-Fi nor mobile. Mobile subtypes are mapped to 2G, 3G, 4G or 5G.
            ConnectivityManager cm = (ConnectivityManager) webView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = network.getSubtype();
                    switch (networkType) {
                        // 4GnetType
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G";
                            break;
                        // 3GnetType
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            netType = "3G";
                            break;
                        // 2GnetType
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "2G";
                            break;
                        // 5GnetType
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netType = "5G";
                            break;
                        default:
                            // For subtypes not listed above, the names TD-SCDMA, WCDMA and
                            // CDMA2000 (in any case) count as 3G, and any other name is reported
                            // as it stands.
                            String subtypeName = network.getSubtypeName();
                            // 3GnetType
                            if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = "3G";
                            } else {
                                netType = network.getSubtypeName();
                            }
                            break;
                    }
                }
            } else {
                netType = "error";
            }
            packageObj.put("netType", netType);
            // 系统语言
            String languageCode;
            // From API 24, the first locale of the system-wide configuration is used; older
            // versions fall back to the JVM default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                languageCode = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                languageCode = Locale.getDefault().getLanguage();
            }
            packageObj.put("language", languageCode);
            //系统区域
            String regionCode = SystemUtils.getSystemProperty("ro.miui.region", "");
            // The region property takes priority, and the default locale's country is used when it
            // is empty.
            packageObj.put("region", TextUtils.isEmpty(regionCode) ? Locale.getDefault().getCountry() : regionCode);
            // 插件信息
            ClientInfo clientInfo = ClientInfo.Holder.INSTANCE;
            packageObj.put("packageName", clientInfo.packageName);
            packageObj.put("pluginVersionCode", BillingManager.Holder.INSTANCE.pluginVersionCode);
            String testGroups = clientInfo.testGroups;
            // A null or empty testGroups is sent as "", so the page always receives a string.
            packageObj.put("testGroups", BillingUtils.isEmpty(testGroups) ? "" : testGroups);
            String testId = clientInfo.testId;
            packageObj.put("testId", testId);
            // The SDK version is reported as fixed values, not read from any build data.
            packageObj.put("sdkVersionCode", 111);
            packageObj.put("sdkVersionName", "1.1.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageObj.toString();
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void setJsSpInfo(String key, String value) {
        Log.d(TAG, "setJsSpInfo.key = " + key);
        // Returns early instead of failing, so the write is skipped when there is no view.
        if (this.webView == null) {
            return;
        }
        Context context = this.webView.getContext();
        SystemUtils.putSpValue(context, key, value);
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public String getJsSpInfo(String key) {
        Log.d(TAG, "getJsSpInfo.key = " + key);
        // Returns "" when there is no view to supply a context.
        if (this.webView == null) {
            return "";
        }
        Context context = this.webView.getContext();
        return SystemUtils.getSpValue(context, key);
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public String getSourceType() {
        Log.d(TAG, "getSourceType");
        // Always reports "1".
        return "1";
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void closeWebView() {
        Log.d(TAG, "closeWebView");
        // Posted to the view's own queue. The context must be an Activity, which finishes with
        // result code 300 and extra type "2" only if it is still alive.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) webView.getContext();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.setResult(300, new Intent().putExtra("type", "2"));
                    activity.finish(); // 关闭h5
                }
            }
        });
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void valueCallBack(String body) {
        Log.d(TAG, "valueCallBack");
        BillingWebView billingWebView = (BillingWebView) webView;
        billingWebView.handleResult(body);
    }

    @JavascriptInterface
    public void postMessage(String data) {
        try {
            Uri uri =  Uri.parse(data);

            String scheme = uri.getScheme();
            String theHost = uri.getHost();

            if ("IAP".equals(scheme) || ("kachishop".equals(scheme))) {
                if ("finishPage".equals(theHost) ||"closeWebView".equals(theHost)) {
                    // 关闭h5
                    closeWebView();

                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * These static helpers are reached through handler posts, so the managers are called on the
     * main thread.
     */
    public static void openPanel(String params) {
        FloatPanelManager.Holder.INSTANCE.openPanel(params);
    }

    public static void closeCoupon() {
        FloatPanelManager.Holder.INSTANCE.closeCoupon();
    }

    public static void launchWebActivity(String params) {
        ActivityLauncher.Holder.INSTANCE.openWebActivity(params);
    }

    @JavascriptInterface
    public boolean getFloatBallStatus() {
        Log.d(TAG, "getFloatBallStatus()");
        boolean isOpen = false;
        Context context = webView.getContext();
        if (context != null) {
            // Reads "float_ball_status" from the SystemUtils.SP_NAME preferences through the
            // application context. It is false when the context is null or the key was never
            // written.
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                    SystemUtils.SP_NAME, Context.MODE_PRIVATE);
            isOpen = sp.getBoolean("float_ball_status", false);
        }
        return isOpen;
    }

    /**
     * js 调用
     */
    @JavascriptInterface
    public void closeFloatCoupon() {
        Log.d(TAG, "closeFloatCoupon()");
        // Posted so that FloatPanelManager.closeCoupon runs on the main thread.
        handler.post(JsBridge::closeCoupon);

    }

    /**
     * Adds the order id to the stored unknown orders unless it is already there.
     */
    @JavascriptInterface
    public void doPayment(String orderId) {
        Log.d(TAG, "doPayment");
        Context context = webView.getContext();
        String unknownOrders = SystemUtils.getSpValue(context, "unknown_orders");
        // The test is a substring match on the stored JSON text, so an id found anywhere in that
        // text counts as present and nothing is written.
        if (unknownOrders.contains(orderId)) {
            Log.d(TAG, "has contains");
            return;
        }
        JSONObject orderInfo = new JSONObject();
        try {
            orderInfo.put("orderTime", new Date().getTime());
            orderInfo.put("orderId", orderId);
            orderInfo.put("pkg", ClientInfo.Holder.INSTANCE.packageName);
            // Starts from "[]" when nothing is stored yet. It then appends an entry holding the
            // current time in milliseconds, the order id and the client package name, and writes
            // the whole array back under "unknown_orders".
            JSONArray array = new JSONArray(TextUtils.isEmpty(unknownOrders) ? "[]" : unknownOrders);
            array.put(orderInfo);
            SystemUtils.putSpValue(context, "unknown_orders", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

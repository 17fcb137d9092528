/*
 * Wraps one shared BillingManager singleton: every public method reads or writes fields of
 * BillingManager.Holder.INSTANCE instead of state on the BillingClient, so all clients share one
 * connection, listener and throttle clock. newBuilder must run first, because it stores the
 * application context, package name and app version that the later calls read; build then passes
 * the purchases listener to the manager. Each request checks isReady and, if not ready, answers
 * with the manager's not-ready result. Otherwise it goes to static DirectBilling calls when
 * directMode is set, or to the bound billingService with a callback wrapper. launchBillingFlow
 * also throttles repeated launches and, by plugin version, either calls the service or starts
 * ProxyBillingActivity.
 */
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.xiaomi.billingclient.core.AcknowledgeCallback;
import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.core.ClientInfo;
import com.xiaomi.billingclient.core.ConsumeCallback;
import com.xiaomi.billingclient.core.DirectAcknowledgeCallback;
import com.xiaomi.billingclient.core.DirectBilling;
import com.xiaomi.billingclient.core.DirectConsumeCallback;
import com.xiaomi.billingclient.core.DirectLaunchCallback;
import com.xiaomi.billingclient.core.DirectQueryPurchasesCallback;
import com.xiaomi.billingclient.core.DirectSkuDetailsCallback;
import com.xiaomi.billingclient.core.LaunchPaymentCallback;
import com.xiaomi.billingclient.core.QueryPurchasesCallback;
import com.xiaomi.billingclient.core.SkuDetailsCallback;
import com.xiaomi.billingclient.core.SkuDetailsResultRunnable;
import com.xiaomi.billingclient.ui.ProxyBillingActivity;
import com.xiaomi.billingclient.util.BillingUtils;
import com.xiaomi.billingclient.view.floatview.FloatViewManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Main interface for Mi Market billing client library.
 * Provides methods to query Mi Market inventory, and to make purchases.
 */
public class BillingClient {

    /**
     * SKU's type
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            SkuType.INAPP,
            SkuType.SUBS,
            SkuType.ALL
    })
    public @interface SkuType{
        // These strings are forwarded unchanged to queryPurchases, querySkuDetails and the proxy
        // activity's skuType extra; in service mode isSubscriptionUnsupported is asked about the
        // type before a details query or launch proceeds.
        String ALL = "all";
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            OrientationType.LANDSCAPE,
            OrientationType.PORTRAIT
    })
    public @interface OrientationType {
        // The values are the platform ActivityInfo orientation constants, so setScreenOrientation
        // can forward them to the service without mapping.
        int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }



    /**
     * client error code
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            BillingResponseCode.OK,
            BillingResponseCode.USER_CANCELED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.ITEM_UNAVAILABLE,
            BillingResponseCode.DEVELOPER_ERROR,
            BillingResponseCode.ERROR,
            BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingResponseCode.ITEM_NOT_OWNED,
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingResponseCode.SERVICE_TIMEOUT,
            BillingResponseCode.NET_NOT_WORK,
            BillingResponseCode.PAYMENT_UNKNOWN,
            BillingResponseCode.PAYMENT_SHOW_DIALOG,
    })
    public @interface BillingResponseCode {
        // Of these codes, this class builds OK for a launched flow, ERROR for a throttled launch
        // and FEATURE_NOT_SUPPORTED when subscriptions are refused; the manager supplies the
        // not-ready result.
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int PAYMENT_UNKNOWN = 9;//交易状态未知
        int PAYMENT_SHOW_DIALOG = 10;//需要展示弹窗

        //-1~-4 客户端地状态码
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_TIMEOUT = -3;//连接服务超时
        int NET_NOT_WORK = -4;
    }

    /**
     * A builder for {@link BillingClient} objects.
     * <p>
     * <p>Example usage of this builder:
     *
     * <pre>
     * PurchasesUpdatedListener purchaseUpdate = ...;
     *
     * BillingClient billingClient = BillingClient.newBuilder(activity)
     *       .setListener(purchaseUpdate)
     *       .build();
     * </code></pre>
     *
     */
    public static final class Builder {

        /**
         * Stays null if setListener is never called; the constructor hands it on as is.
         */
        private PurchasesUpdatedListener purchasesUpdatedListener;

        /**
         * Private so that builders only come from newBuilder, which also fills in the shared
         * manager.
         */
        private Builder() {
        }

        @NonNull
        public BillingClient build() {
            // Each build passes this builder's listener, possibly null, to the shared manager.
            return new BillingClient(this);
        }


        /**
         * Specifies an optional listener for updates in the purchases lifecycle.
         *
         * @param listener A listener for purchases updates.
         * @return A reference to this builder.
         * @see PurchasesUpdatedListener
         */
        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }
    }

    /**
     * @return A Builder instance.
     */
    public static Builder newBuilder(@NonNull Context context) {
        // Keeping the application context instead of the argument stops the singleton from holding
        // an Activity.
        BillingManager manager = BillingManager.Holder.INSTANCE;
        manager.context = context.getApplicationContext();
        ClientInfo.Holder.INSTANCE.packageName = manager.context.getPackageName();
        try {
            // If the lookup throws NameNotFoundException, devVersionCode and devVersionName keep
            // their previous values and a builder is still returned.
            PackageInfo packageInfo = manager.context.getPackageManager()
                    .getPackageInfo(manager.context.getPackageName(), 0);
            if (packageInfo != null) {
                manager.devVersionCode = packageInfo.versionCode;
                manager.devVersionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(manager.tag, "getDeveloperAppVersion exception :" + e.getMessage());
        }
        return new Builder();
    }

    // Constructor is private to prevent building instances directly. See {@code newBuilder(Context)}.
    private BillingClient(Builder builder) {
        // The client holds no fields; constructing it only registers the listener on the
        // singleton.
        BillingManager.getInstance().setPurchasesUpdatedListener(builder.purchasesUpdatedListener);
    }


    // Public API


    /**
     * Enable float window
     *
     * @param activity
     */
    public void enableFloatView(@NonNull Activity activity) {
        // Application lifecycle callbacks fire for every activity in the app, so each handler
        // compares the event's activity against the captured one by reference.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity2) {
                Log.d(BillingManager.Holder.INSTANCE.tag, "onActivityDestroyed");
                if (activity == activity2) {
                    // When the manager retains the float view, it survives the activity's
                    // destruction; otherwise it is dismissed here.
                    if (!BillingManager.Holder.INSTANCE.isFloatViewRetained()) {
                        FloatViewManager.Holder.INSTANCE.dismiss();
                    }
                    // Unregistering after the tracked activity is destroyed keeps this callback
                    // from outliving it; calling enableFloatView twice registers two callbacks.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityResumed(Activity activity2) {
                Log.d(BillingManager.Holder.INSTANCE.tag, "onActivityResumed");
                if (activity == activity2) {
                    // Runs on every resume, so the view reappears each time the user returns to
                    // the activity.
                    FloatViewManager.Holder.INSTANCE.show(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });

        BillingManager manager = BillingManager.Holder.INSTANCE;
        Log.d(manager.tag, "enableFloatView");
        // A weak reference lets the activity be garbage collected after destruction even though
        // the manager lives on.
        manager.activityRef = new WeakReference<>(activity);
    }

    /**
     * Dismiss float window
     */
    public void dismissFloatView() {
        // Uses the same retained check as onActivityDestroyed, so a retained view is not dismissed
        // here.
        if (!BillingManager.Holder.INSTANCE.isFloatViewRetained()) {
            FloatViewManager.Holder.INSTANCE.dismiss();
        }
    }

    /**
     * Whether the plugin supports subscription
     * @return true if supports
     */
    public boolean supportSubscription() {
        // Compares the version as last stored and does not refresh it; for example, 120 gives
        // false and 121 gives true.
        return BillingManager.Holder.INSTANCE.pluginVersionCode >= 121;
    }

    /**
     * Returns whether the client is connected and ready.
     *
     * @return true if ready.
     */
    public boolean isReady() {
        return BillingManager.Holder.INSTANCE.isReady();
    }

    /**
     * Start a connection to Mi Market service.
     *
     * @param listener Callback to receive billing client status
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        BillingManager.Holder.INSTANCE.startConnection(listener);
    }

    /**
     * Close connection and release the bound billing service.
     * <p>
     * If no connection established, the service is not unbound.
     */
    public void endConnection() {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // directMode is cleared even when nothing is unbound below.
        manager.directMode = false;
        // The unbind runs only when context and serviceConnection are non-null and the manager is
        // ready; after it, billingService is null and connectionState is 0.
        if (!BillingUtils.isAnyNull(manager.context, manager.serviceConnection) && manager.isReady()) {
            Log.d(manager.tag, "endConnection");
            manager.context.unbindService(manager.serviceConnection);
            manager.billingService = null;
            manager.connectionState = 0;
        }
    }

    /**
     * Get purchases details for all the items bought within your app.
     *
     * @param skuType The type of SKU, Use {@code SkuType.INAPP}
     * @param purchasesResponseListener Listener to get the asynchronous response.
     */
    public void queryPurchasesAsync(
            @NonNull @SkuType String skuType,
            PurchasesResponseListener purchasesResponseListener) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // Locking the manager keeps the readiness check and dispatch from interleaving with other
        // code that locks it; launch, acknowledge and consume do not lock.
        synchronized (manager) {
            if (!manager.isReady()) {
                // When not ready, the listener is called synchronously on the caller's thread with
                // an empty list.
                purchasesResponseListener.onQueryPurchasesResponse(manager.getNotReadyResult(), Collections.emptyList());
            } else {
                Log.d(manager.tag, "queryPurchasesAsync = ");
                if (manager.directMode) {
                    DirectBilling.queryPurchases(manager.context, skuType,
                            new DirectQueryPurchasesCallback(manager, purchasesResponseListener));
                } else {
                    try {
                        // The request is recorded with the manager before the service call is
                        // made.
                        manager.trackRequest(9);
                        manager.billingService.queryPurchases(skuType,
                                new QueryPurchasesCallback(manager, purchasesResponseListener));
                    } catch (Exception e) {
                        Log.d(manager.tag, "queryPurchasesAsync exception :" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Perform a network query to get SKU details and return the result asynchronously
     *
     * @param params   Params contains SKU type and SKU identifiers.
     * @param listener Listener to get the asynchronous response.
     */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params,
                                     @NonNull SkuDetailsResponseListener listener) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        synchronized (manager) {
            if (!manager.isReady()) {
                listener.onSkuDetailsResponse(manager.getNotReadyResult(), Collections.emptyList());
            } else {
                Log.d(manager.tag, "querySkuDetailsAsync");
                if (manager.directMode) {
                    // Direct mode skips the subscription-support check done in the service branch.
                    DirectBilling.querySkuDetails(manager.context, params.getSkuType(), params.getSkuList(),
                            new DirectSkuDetailsCallback(manager, listener));
                } else {
                    try {
                        manager.trackRequest(6);
                        String skuType = params.getSkuType();
                        if (manager.isSubscriptionUnsupported(skuType)) {
                            Log.d(manager.tag, "no support subscription billing");
                            BillingResult result = manager.buildResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Current client doesn't support subscriptions.");
                            List<SkuDetails> skuDetailsList = Collections.emptyList();
                            // The unsupported result is posted through mainHandler rather than
                            // delivered directly, so the listener runs on that handler's thread,
                            // not inside the lock.
                            manager.mainHandler.post(new SkuDetailsResultRunnable(manager, listener, result, skuDetailsList));
                        } else {
                            manager.billingService.querySkuDetails(skuType, params.getSkuList(),
                                    new SkuDetailsCallback(manager, listener));
                        }
                    } catch (Exception e) {
                        // As in queryPurchasesAsync, a thrown exception leaves the listener
                        // uncalled.
                        Log.d(manager.tag, "querySkuDetailsAsync exception :" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Start make purchase with specific sku.
     *
     * @param activity The activity the purchase is launched from
     * @param params   A {@link BillingFlowParams} holding, it's sku details parameters.
     *                 You can build as follows:
     *                 BillingFlowParams flowParams = BillingFlowParams.newBuilder()
     *                 .setSkuDetails(productDetails)
     *                 .build();
     * @return flag of start purchase. If purchase flow has been successfully launched,
     * the return contains a response code of {@code BillingResponseCode.OK}.
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity,
                                           @NonNull BillingFlowParams params) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        BillingResult result;
        // The returned result is synchronous and says only whether a flow was started; purchase
        // outcomes arrive through the registered listeners.
        if (!manager.isReady()) {
            result = manager.getNotReadyResult();
        } else {
            Log.d(manager.tag, "launchBillingFlow");
            SkuDetails skuDetails = params.getSkuDetails();
            long now = System.currentTimeMillis();
            // lastLaunchTime moves only on accepted launches: accepted at 10000 ms, a call at
            // 11000 gives 1000 and is rejected with lastLaunchTime still 10000, while a call at
            // 11600 gives 1600, is accepted and sets lastLaunchTime to 11600.
            long interval = now - manager.lastLaunchTime;
            Log.d(manager.tag, "launchBillingFlow.interval = " + interval);
            // Requests within 1.5 seconds of the previous accepted launch are ignored
            boolean tooFast;
            if (interval < 1500L) {
                tooFast = true;
            } else {
                manager.lastLaunchTime = now;
                tooFast = false;
            }
            // The throttle applies before the mode is chosen, so direct mode and both service
            // paths are limited alike.
            if (tooFast) {
                result = manager.buildResult(BillingResponseCode.ERROR, "launch billing too fast, ignore this request");
            } else if (manager.directMode) {
                DirectBilling.launchBillingFlow(activity, skuDetails.getSku(), params.getObfuscatedAccountId(),
                        params.getObfuscatedProfileId(), params.getWebHookUrl(),
                        new DirectLaunchCallback(manager, activity));
                // Returns OK as soon as DirectBilling is handed the request; DirectLaunchCallback
                // deals with the outcome.
                result = manager.buildResult(BillingResponseCode.OK, "launch billing success");
            } else if (manager.isSubscriptionUnsupported(params.getSkuDetails().getType())) {
                result = manager.buildResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Current client doesn't support subscriptions.");
            } else {
                // Plugins below 113 go through the bound service and 113 or later through the
                // proxy activity; for example, 112 calls launchPayment and 113 starts
                // ProxyBillingActivity.
                if (manager.pluginVersionCode < 113) {
                    // Older plugins are driven directly through the bound service
                    Log.d(manager.tag, "launchPaymentFlow = ");
                    try {
                        manager.trackRequest(7);
                        // The webhook URL is set on the service before launchPayment, as
                        // launchPayment takes no URL argument.
                        manager.billingService.setWebHookUrl(params.getWebHookUrl());
                        manager.billingService.launchPayment(params.getSkuDetails().getSku(),
                                params.getObfuscatedAccountId(), params.getObfuscatedProfileId(),
                                new LaunchPaymentCallback(manager, activity));
                    } catch (Exception e) {
                        // The exception is recorded but not reported; result is still built as OK
                        // after this branch.
                        manager.trackRequest(17);
                    }
                } else {
                    Log.d(manager.tag, "startLaunchPayment = ");
                    // The activity is attached and the flow state reset before the proxy starts,
                    // so the purchase is tied to this launch.
                    manager.attachActivity(activity);
                    manager.resetBillingFlow();
                    // The static listener must be set before startActivity so that the new
                    // ProxyBillingActivity can report back to the manager.
                    ProxyBillingActivity.purchaseListener = manager.proxyPurchaseListener;
                    Intent intent = new Intent(activity, ProxyBillingActivity.class);
                    // packageName and skuType go on the intent directly; the rest travel in a
                    // Bundle merged in with putExtras.
                    intent.putExtra("packageName", activity.getPackageName());
                    intent.putExtra("skuType", params.getSkuDetails().getType());
                    Bundle bundle = new Bundle();
                    bundle.putString("devVersionName", manager.devVersionName);
                    bundle.putInt("devVersionCode", manager.devVersionCode);
                    bundle.putString("sku", params.getSkuDetails().getSku());
                    // The old token and replacement mode are added only for a subscription update;
                    // otherwise those keys are absent.
                    if (params.getSubscriptionUpdateParams() != null) {
                        bundle.putString("oldPurchaseToken",
                                params.getSubscriptionUpdateParams().getOldPurchaseToken());
                        bundle.putInt("subscriptionReplaceMode",
                                params.getSubscriptionUpdateParams().getSubscriptionReplacementMode());
                    }
                    bundle.putBoolean("isOfferPersonalized", params.isOfferPersonalized());
                    bundle.putString("offerToken", params.getOfferToken());
                    bundle.putString("obfuscatedAccountId", params.getObfuscatedAccountId());
                    bundle.putString("obfuscatedProfileId", params.getObfuscatedProfileId());
                    bundle.putString("webhook", params.getWebHookUrl());
                    intent.putExtras(bundle);
                    // startActivity returns at once, so the OK result below means only that the
                    // proxy was launched.
                    activity.startActivity(intent);
                }
                result = manager.buildResult(BillingResponseCode.OK, "launch billing success");
            }
        }
        return result;
    }

    /**
     * Acknowledge in-app billing purchases.
     * <p>
     * If you have consumables in your products, use method {@code consumeAsync} instead.
     *
     * @param purchaseToken the token of SKU to be acknowledge.
     * @param listener      listener the listener to receive response.
     */
    public void acknowledgePurchase(@NonNull String purchaseToken,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // When not ready, the listener is answered synchronously; unlike the query methods, this
        // path takes no lock on the manager.
        if (!manager.isReady()) {
            listener.onAcknowledgePurchaseResponse(manager.getNotReadyResult());
        } else {
            Log.d(manager.tag, "acknowledgePurchase = ");
            if (manager.directMode) {
                DirectBilling.acknowledgePurchase(manager.context, purchaseToken,
                        new DirectAcknowledgeCallback(manager, listener));
            } else {
                try {
                    manager.trackRequest(10);
                    manager.billingService.acknowledgePurchase(purchaseToken,
                            new AcknowledgeCallback(manager, listener));
                } catch (Exception e) {
                    // Only logged; the listener gets no response when the service call throws.
                    Log.d(manager.tag, "acknowledgePurchase exception :" + e.getMessage());
                }
            }
        }
    }


    /**
     * Consume the in-app product asynchronously.
     *
     * @param purchaseToken the token of SKU to be consume.
     * @param listener      listener the listener to receive response.
     */
    public void consumeAsync(@NonNull final String purchaseToken,
                             @NonNull final ConsumeResponseListener listener) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        if (!manager.isReady()) {
            // The not-ready response passes an empty string rather than purchaseToken as the
            // second argument.
            listener.onConsumeResponse(manager.getNotReadyResult(), "");
        } else {
            Log.d(manager.tag, "consumePurchase = ");
            if (manager.directMode) {
                // Both callbacks receive purchaseToken so the consume response can carry the token
                // back to the listener.
                DirectBilling.consumePurchase(manager.context, purchaseToken,
                        new DirectConsumeCallback(manager, listener, purchaseToken));
            } else {
                try {
                    manager.trackRequest(11);
                    manager.billingService.consumePurchase(purchaseToken,
                            new ConsumeCallback(manager, listener, purchaseToken));
                } catch (Exception e) {
                    Log.d(manager.tag, "consumePurchase exception :" + e.getMessage());
                }
            }
        }
    }

    /**
     * Set the screen orientation of the payment screens
     * @param orientation one of {@link OrientationType}
     */
    public void setScreenOrientation(@OrientationType int orientation) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // Applied only when ready and in service mode; in direct mode or when disconnected the
        // call does nothing.
        if (manager.isReady()) {
            Log.d(manager.tag, "setScreenOrientation");
            if (!manager.directMode) {
                try {
                    manager.billingService.setScreenOrientation(orientation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Open the detail screen of a subscription.
     *
     * @param activity activity
     * @param requestCode requestCode
     * @param purchaseToken purchaseToken
     * @param reserveData reserveData
     */
    public void linkedSubsDetail(@NonNull Activity activity,
                            int requestCode,
                            @NonNull String purchaseToken,
                            String reserveData) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // An empty token is only logged; no activity is started and the caller gets no signal.
        if (BillingUtils.isEmpty(purchaseToken)) {
            Log.d(manager.tag, "purchaseToken is empty");
        } else {
            // Refreshing the plugin version first makes the logged version current if the intent
            // cannot be resolved.
            manager.updatePluginVersion();
            Intent intent = BillingUtils.createIntent("com.xiaomi.global.payment.MI_SUBSCRIPTION_DETAIL",
                    "com.xiaomi.global.payment.MI_SUBSCRIPTION_DETAIL_DISCOVER");
            // If no installed component handles the intent, nothing is launched and only a log
            // line is written.
            if (!BillingUtils.canResolve(activity, intent)) {
                Log.d(manager.tag, "Current client doesn't support subscriptions.PluginVersionCode = "
                        + manager.pluginVersionCode);
            } else {
                // The flag extra is set on the intent itself, apart from the Bundle merged below.
                intent.putExtra("flag", "billingClient");
                Bundle bundle = new Bundle();
                bundle.putString("packageName", activity.getPackageName());
                bundle.putString("purchaseToken", purchaseToken);
                bundle.putString("reserve_data", reserveData);
                intent.putExtras(bundle);
                // The outcome reaches the calling activity's onActivityResult with the given
                // requestCode.
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
    /**
     * Open the list of subscriptions.
     *
     * @param activity activity
     * @param requestCode requestCode
     * @param reserveData reserveData
     */
    public void linkedSubsList(@NonNull Activity activity,
                               int requestCode,
                               String reserveData) {
        BillingManager manager = BillingManager.Holder.INSTANCE;
        // Same flow as linkedSubsDetail but with no token check, so only the resolve check can
        // stop the launch.
        manager.updatePluginVersion();
        Intent intent = BillingUtils.createIntent("com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST",
                "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER");
        if (!BillingUtils.canResolve(activity, intent)) {
            Log.d(manager.tag, "Current client doesn't support subscriptions.PluginVersionCode = "
                    + manager.pluginVersionCode);
        } else {
            intent.putExtra("flag", "billingClient");
            Bundle bundle = new Bundle();
            bundle.putString("packageName", activity.getPackageName());
            bundle.putString("reserve_data", reserveData);
            intent.putExtras(bundle);
            // As with the detail screen, results return through onActivityResult with requestCode.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}

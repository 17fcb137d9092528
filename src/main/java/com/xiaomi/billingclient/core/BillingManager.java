/*
 * Holds the billing client's process-wide state in one lazily created instance: the app context,
 * the game's activity, the plugin's version and the binding to its billing service. The context
 * must be set before startConnection runs. startConnection then either binds the service, which
 * moves connectionState from 1 to 2 on connect and back to 0 on disconnect, or, when binding
 * fails, switches to direct mode and still reports setup as OK. isReady gates requests. Purchase
 * outcomes reach the game's listener through notifyPurchasesUpdated, and proxyPurchaseListener
 * lets only the first outcome of each flow through until resetBillingFlow runs.
 */
package com.xiaomi.billingclient.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.billingclient.IBillingService;
import com.xiaomi.billingclient.api.BillingClient.BillingResponseCode;
import com.xiaomi.billingclient.api.BillingClient.SkuType;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The billing client's shared state: the connection to the payment plugin's service, or direct
 * mode when the plugin can't be bound.
 */
public class BillingManager {

    /**
     * Also prefixes the bind action, which becomes this package plus ".BILLING_SERVICE".
     */
    public static final String PLUGIN_PACKAGE = "com.xiaomi.global.payment";

    /**
     * INSTANCE is created when Holder is first used; the JVM's class initialization makes that
     * happen once.
     */
    public static final class Holder {
        public static final BillingManager INSTANCE = new BillingManager();
    }

    public static BillingManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Must be set before startConnection or updatePluginVersion, since both call methods on it.
     */
    public Context context;

    public final String tag = "BillingClient";

    public int devVersionCode;

    public String devVersionName;

    /**
     * Weak, so holding it does not keep a finished activity from being collected.
     */
    public WeakReference<Activity> activityRef;

    /**
     * 0 when the plugin is not installed; isSubscriptionUnsupported compares it with 121.
     */
    public int pluginVersionCode;

    /**
     * Set only when binding fails; isReady is then true whatever connectionState holds.
     */
    public boolean directMode;

    public ServiceConnection serviceConnection;

    /**
     * Null until the service connects and again after it disconnects.
     */
    public IBillingService billingService;

    /** 0 disconnected, 1 connecting, 2 connected */
    public int connectionState;

    /**
     * Lets callbacks that arrive on binder threads reach listeners on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public long lastLaunchTime;

    /** A retained float view stays when its activity is destroyed or the game dismisses it. */
    public boolean floatViewRetained;

    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Cleared by resetBillingFlow and set by the first outcome proxyPurchaseListener sees.
     */
    private boolean billingFlowEnded;

    /** Hands the first outcome of each billing flow to the game's listener. */
    public final PurchasesUpdatedListener proxyPurchaseListener = (result, purchases) -> {
        // If a flow reports twice, for example a pay result and then a cancel, only the first
        // reaches the listener until resetBillingFlow is called.
        if (!billingFlowEnded) {
            billingFlowEnded = true;
            notifyPurchasesUpdated(result, purchases);
        }
    };

    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * With no listener set, the outcome is dropped.
     */
    public void notifyPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        }
    }

    public boolean isFloatViewRetained() {
        return floatViewRetained;
    }

    /**
     * For example, it is true once connected with a service, false while connectionState is 1, and
     * true in direct mode even though connectionState stays 0.
     */
    public boolean isReady() {
        return directMode || (connectionState == 2 && billingService != null);
    }

    /**
     * Binds the plugin's billing service; a plugin that can't be bound puts the client in direct
     * mode, where payment pages do its work.
     */
    public void startConnection(BillingClientStateListener listener) {
        // Read first so that isSubscriptionUnsupported sees the plugin that is installed now.
        updatePluginVersion();
        connectionState = 1;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IBillingService.Stub.asInterface(service);
                connectionState = 2;
                // Android delivers ServiceConnection callbacks on the main thread, so the listener
                // runs there.
                listener.onBillingSetupFinished(buildResult(BillingResponseCode.OK, "service connected"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
                connectionState = 0;
                listener.onBillingServiceDisconnected();
            }
        };
        Intent intent = new Intent(PLUGIN_PACKAGE + ".BILLING_SERVICE").setPackage(PLUGIN_PACKAGE);
        // bindService returns false when no service can be bound; the listener is then told OK
        // synchronously, before startConnection returns.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(tag, "plugin can't be bound, direct mode");
            connectionState = 0;
            directMode = true;
            listener.onBillingSetupFinished(buildResult(BillingResponseCode.OK, "direct mode"));
        }
    }

    public BillingResult getNotReadyResult() {
        return buildResult(BillingResponseCode.SERVICE_DISCONNECTED, "billing service is not ready");
    }

    public void trackRequest(int requestType) {
        Log.d(tag, "trackRequest " + requestType);
    }

    /**
     * For example, SUBS with plugin version 120, or 0 when the plugin is missing, is unsupported,
     * while 121 is supported; any other type is never unsupported.
     */
    public boolean isSubscriptionUnsupported(String skuType) {
        return SkuType.SUBS.equals(skuType) && pluginVersionCode < 121;
    }

    public BillingResult buildResult(int code, String message) {
        return new BillingResult(code, message);
    }

    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** The game's activity attached last, while it lives; else null. */
    public Activity getActivity() {
        // Null when no activity was attached or the attached one has been collected.
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Call this before each new flow; otherwise proxyPurchaseListener drops that flow's outcome.
     */
    public void resetBillingFlow() {
        billingFlowEnded = false;
    }

    /** Reads the installed plugin's versionCode, 0 without the plugin. */
    public void updatePluginVersion() {
        try {
            pluginVersionCode = context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing plugin leaves 0, which also makes subscriptions unsupported.
            pluginVersionCode = 0;
        }
    }
}

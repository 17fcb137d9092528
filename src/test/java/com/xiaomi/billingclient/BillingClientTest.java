/*
 * Robolectric tests of the billing client in both of its modes. In the bound mode the client uses
 * the plugin service at a chosen version; in direct mode each request loads a page whose script
 * answers through the IapJsKit bridge. setUp resets the fields of the shared BillingManager
 * singleton, because one static instance serves every test and would otherwise carry over
 * connection state, mode, launch time and float-view retention. The tests build on connect,
 * launch, querySkus and answerPage. heard records every listener call as a string in order, and
 * updated collects every delivered purchase, so assertions compare whole sequences.
 */
package com.xiaomi.billingclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.core.DirectBilling;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.ui.ProxyBillingActivity;
import com.xiaomi.billingclient.web.JsBridge;
import com.xiaomi.global.payment.PaymentPluginService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingClientTest {

    private static final String PLUGIN = "com.xiaomi.global.payment";

    /**
     * The singleton behind every client; the tests read and set its fields directly.
     */
    private final BillingManager manager = BillingManager.Holder.INSTANCE;
    private final PaymentPluginService plugin = new PaymentPluginService();
    /**
     * Each listener call as "name code message extra", in the order the calls were heard.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<Purchase> updated = new ArrayList<>();
    private Application app;
    private Activity activity;
    private BillingClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Together these resets start each test disconnected, not in direct mode, with no earlier
        // launch to throttle against.
        manager.connectionState = 0;
        manager.billingService = null;
        manager.directMode = false;
        manager.lastLaunchTime = 0;
        manager.floatViewRetained = false;
        client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> {
                    // Records the code, the message and the number of purchases; updated keeps the
                    // purchases themselves.
                    heard.add("updated " + code(result) + " " + purchases.size());
                    updated.addAll(purchases);
                }).build();
    }

    private static String code(BillingResult result) {
        // Example: code 0 with the message "service connected" gives "0 service connected".
        return result.getResponseCode() + " " + result.getDebugMessage();
    }

    private static List<String> tokens(List<Purchase> purchases) {
        List<String> tokens = new ArrayList<>();
        purchases.forEach(purchase -> tokens.add(purchase.getPurchaseToken()));
        return tokens;
    }

    /** Connects to a plugin of that version, or in direct mode with none (0). */
    private void connect(int pluginVersion) {
        // A positive version installs the plugin package at that version and binds its service to
        // plugin; zero makes the billing service action unbindable so the client connects
        // directly. Zero does not remove an installed package, so a test that had the plugin
        // deletes it first.
        if (pluginVersion > 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = PLUGIN;
            info.versionCode = pluginVersion;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(PLUGIN, "Billing"), plugin);
        } else {
            shadowOf(app).declareActionUnbindable(PLUGIN + ".BILLING_SERVICE");
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                heard.add("setup " + code(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
                heard.add("disconnected");
            }
        });
        // Runs the posted setup callback, so heard holds the setup line when connect returns.
        ShadowLooper.idleMainLooper();
    }

    private BillingResult launch(String sku, String type, BillingFlowParams.SubscriptionUpdateParams update) throws Exception {
        // Zeroed before every launch so that the 1.5-second throttle never refuses these calls.
        manager.lastLaunchTime = 0;
        // The sku details are built from just a sku and a type; update may be null, meaning no
        // subscription change.
        return client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails(new JSONObject().put("sku", sku).put("type", type)))
                .setObfuscatedAccountId("acc").setSubscriptionUpdateParams(update).build());
    }

    private void querySkus(String type) {
        // Always asks for skus a and b, so a full answer has two items.
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkuList(List.of("a", "b")).build(),
                (result, list) -> heard.add("skus " + code(result) + " " + list.size()));
    }

    /** The latest direct-mode page, answering as its script would. */
    private static String answerPage(String answer) {
        // Read before answering and returned, so callers can check how the request was encoded in
        // the URL.
        String url = shadowOf(DirectBilling.webView).getLastLoadedUrl();
        ((JsBridge) shadowOf(DirectBilling.webView).getJavascriptInterface("IapJsKit")).valueCallBack(answer);
        // Runs the posted delivery, so the listener has fired when answerPage returns.
        ShadowLooper.idleMainLooper();
        return url;
    }

    @Test
    public void connectsBoundOrDirectAndUnbindsOnlyWhileBound() {
        connect(121);
        assertEquals(List.of("setup 0 service connected"), heard);
        assertTrue(client.isReady());
        assertTrue(client.supportSubscription());
        client.endConnection();
        assertFalse(client.isReady());
        // Ending while bound unbinds once; a second endConnection on the ended client unbinds
        // nothing more.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        client.endConnection();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        shadowOf(app.getPackageManager()).deletePackage(PLUGIN);
        connect(0);
        assertTrue(heard.contains("setup 0 direct mode"));
        assertTrue(client.isReady());
        // Without the plugin, subscriptions are reported as unsupported.
        assertFalse(client.supportSubscription());
        client.endConnection();
        assertFalse(client.isReady());
        // Nothing was bound in direct mode, so the count stays at the one unbind from the bound
        // part.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void notReadyAnswersAtOnce() throws Exception {
        // Without startConnection every call fails at once with -1 and empty results, so heard is
        // complete without idling the looper.
        querySkus("inapp");
        client.queryPurchasesAsync("inapp", (result, list) -> heard.add("purchases " + code(result) + " " + list));
        client.acknowledgePurchase("t", result -> heard.add("ack " + code(result)));
        client.consumeAsync("t", (result, token) -> heard.add("consume " + code(result) + " [" + token + "]"));
        String notReady = "-1 billing service is not ready";
        assertEquals(List.of("skus " + notReady + " 0", "purchases " + notReady + " []", "ack " + notReady,
                "consume " + notReady + " []"), heard);
        assertEquals(notReady, code(launch("a", "inapp", null)));
        client.setScreenOrientation(BillingClient.OrientationType.LANDSCAPE);
        // Before connecting, the orientation is not passed on, so nothing is logged under
        // PaymentPlugin.
        assertTrue(ShadowLog.getLogsForTag("PaymentPlugin").isEmpty());
    }

    @Test
    public void boundRequestsGoThroughThePluginsService() throws Exception {
        // Version 112 is below 113, so launches go through the service instead of opening a
        // screen.
        connect(112);
        querySkus("inapp");
        client.setScreenOrientation(BillingClient.OrientationType.LANDSCAPE);
        // The plugin logs the orientation it receives; LANDSCAPE arrives as 0.
        assertEquals("screen orientation 0", ShadowLog.getLogsForTag("PaymentPlugin").get(0).msg);
        // below 113 the payment goes through the service, unpaid until the plugin is told to pay
        assertEquals("0 launch billing success", code(launch("a", "inapp", null)));
        // Once payment is approved, the next launch is paid: no activity starts and the listener
        // gets one purchase.
        plugin.setPaymentApproved(true);
        launch("b", "inapp", null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<Purchase> owned = new ArrayList<>();
        client.queryPurchasesAsync("inapp", (result, list) -> owned.addAll(list));
        ShadowLooper.idleMainLooper();
        // The token of the one owned purchase; the purchase that reached the listener must carry
        // the same one.
        String token = owned.get(0).getPurchaseToken();
        // The unpaid launch gives 1, not paid, with no purchases; the approved one gives 0, paid,
        // with one.
        assertEquals(List.of("setup 0 service connected", "skus 0 ok 2", "updated 1 not paid 0", "updated 0 paid 1"), heard);
        assertEquals(token, updated.get(0).getPurchaseToken());
        heard.clear();
        client.acknowledgePurchase(token, result -> heard.add("ack " + code(result)));
        client.consumeAsync(token, (result, consumed) -> heard.add("consume " + code(result) + " " + consumed));
        // The second consume finds the purchase gone and gets 8, item not owned, while still
        // echoing the token.
        client.consumeAsync(token, (result, consumed) -> heard.add("consume " + code(result) + " " + consumed));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ack 0 acknowledged", "consume 0 consumed " + token,
                "consume 8 item not owned " + token), heard);
    }

    @Test
    public void proxyActivityCarriesTheFlowAndOptionalSubscriptionKeys() throws Exception {
        // Version 121 is 113 or more, so the launch starts ProxyBillingActivity with the flow in
        // its extras.
        connect(121);
        plugin.setPaymentApproved(true);
        launch("vip", "subs", BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken("old").setSubscriptionReplacementMode(2).build());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("subs", started.getStringExtra("skuType"));
        assertEquals("old", started.getStringExtra("oldPurchaseToken"));
        // The replacement mode travels under the key subscriptionReplaceMode.
        assertEquals(2, started.getIntExtra("subscriptionReplaceMode", 0));
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        Intent screen = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(PLUGIN + ".MI_PAYMENT", screen.getAction());
        assertEquals(PLUGIN, screen.getPackage());
        // Only the first result reaches the listener, as heard shows; the cancel after it adds
        // nothing.
        shadowOf(proxy).receiveResult(screen, Activity.RESULT_OK, plugin.pay("vip", "acc"));
        shadowOf(proxy).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertTrue(proxy.isFinishing());
        assertEquals(List.of("setup 0 service connected", "updated 0 paid 1"), heard);

        launch("gems", "inapp", null);
        started = shadowOf(activity).getNextStartedActivity();
        // Without update params, neither subscription key is put in the extras.
        assertFalse(started.hasExtra("oldPurchaseToken"));
        assertFalse(started.hasExtra("subscriptionReplaceMode"));
        proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        // A cancel with null data reaches the listener as 1, user canceled, with no purchases,
        // which is heard's third line.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("updated 1 user canceled 0", heard.get(2));
    }

    @Test
    public void launchesCloserThanOneAndAHalfSecondsAreRefused() throws Exception {
        connect(121);
        assertEquals(0, launch("a", "inapp", null).getResponseCode());
        long base = manager.lastLaunchTime;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails(new JSONObject().put("sku", "a").put("type", "inapp"))).build();
        // A second launch within 1.5 seconds gets code 6 and leaves lastLaunchTime alone, so the
        // window counts from the last accepted launch.
        assertEquals("6 launch billing too fast, ignore this request", code(client.launchBillingFlow(activity, params)));
        assertEquals(base, manager.lastLaunchTime);
        // Moving the base back 1500 ms puts the last accepted launch at least 1.5 seconds in the
        // past, so the next launch is accepted.
        manager.lastLaunchTime -= 1500;
        assertEquals(0, client.launchBillingFlow(activity, params).getResponseCode());
    }

    @Test
    public void subscriptionsNeedPluginVersion121() throws Exception {
        // One version short of the 121 that subscriptions need.
        connect(120);
        assertFalse(client.supportSubscription());
        querySkus("subs");
        // The refusal of a subs query is posted rather than immediate: only the setup line is
        // there before idling, and the -2 line comes after.
        assertEquals(1, heard.size());
        ShadowLooper.idleMainLooper();
        assertEquals("skus -2 Current client doesn't support subscriptions. 0", heard.get(1));
        // A subs launch is refused at once with -2 and starts nothing, while an inapp launch still
        // works at this version.
        assertEquals(-2, launch("vip", "subs", null).getResponseCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, launch("gems", "inapp", null).getResponseCode());
    }

    @Test
    public void directModeRequestsArePaymentPages() throws Exception {
        connect(0);
        querySkus("inapp");
        Uri page = Uri.parse(answerPage("{\"code\":0,\"data\":{\"list\":[{\"sku\":\"a\"},{\"sku\":\"b\"}]}}"));
        // Each direct-mode request is a page under the same root, with the call as the last path
        // segment and its arguments in the query.
        assertEquals("http://localhost:8080/iap/skuDetails", page.buildUpon().clearQuery().toString());
        assertEquals("a,b", page.getQueryParameter("skus"));
        assertEquals(app.getPackageName(), page.getQueryParameter("packageName"));
        client.queryPurchasesAsync("inapp", (result, list) -> heard.add("purchases " + code(result) + " " + tokens(list)));
        // The purchases are the answer's list items, here one with token t1.
        answerPage("{\"code\":0,\"data\":{\"list\":[{\"purchaseToken\":\"t1\"}]}}");
        client.acknowledgePurchase("t1", result -> heard.add("ack " + code(result)));
        // Acknowledge sends packageName and purchaseToken, in that order.
        assertTrue(answerPage("{\"code\":0}").endsWith("/acknowledge?packageName=" + app.getPackageName() + "&purchaseToken=t1"));
        client.consumeAsync("t9", (result, token) -> heard.add("consume " + code(result) + " " + token));
        // A non-zero code is passed on, with desc as the debug message.
        answerPage("{\"code\":8,\"desc\":\"item not owned\"}");
        // Direct answers with code 0 carry the message success.
        assertEquals(List.of("setup 0 direct mode", "skus 0 success 2", "purchases 0 success [t1]",
                "ack 0 success", "consume 8 item not owned t9"), heard);
    }

    @Test
    public void checkoutPageEndsTheFlowForThePurchasesListener() throws Exception {
        connect(0);
        // Each pass ends the checkout page a different way: a paid result, a cancel, and a
        // payResult whose code is not a number.
        for (String end : new String[]{"payResult", "userCancel", "badCode"}) {
            assertEquals(0, launch("gems", "inapp", null).getResponseCode());
            Intent started = shadowOf(activity).getNextStartedActivity();
            ClientPaymentWebActivity page = Robolectric.buildActivity(ClientPaymentWebActivity.class, started).setup().get();
            // In direct mode a launch opens the checkout page in ClientPaymentWebActivity instead
            // of the proxy.
            assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("/checkout?packageName="));
            JsBridge js = (JsBridge) shadowOf(page.webView).getJavascriptInterface("IapJsKit");
            if (end.equals("userCancel")) {
                js.userCancel();
            } else {
                // payResult takes an order id and a code, and "0" counts as paid.
                js.payResult("o1", end.equals("badCode") ? "x" : "0");
            }
            ShadowLooper.idleMainLooper();
            // Every ending closes the page.
            assertTrue(page.isFinishing());
        }
        // A paid result gives one purchase, a cancel gives 1 with none, and the bad code gives 6,
        // pay result x, with none.
        assertEquals(List.of("setup 0 direct mode", "updated 0 success 1", "updated 1 user canceled 0",
                "updated 6 pay result x 0"), heard);
        // The paid purchase's JSON holds only the order id.
        assertEquals("{\"orderId\":\"o1\"}", updated.get(0).getOriginalJson());
    }

    @Test
    public void floatViewShowsOnResumeUntilDismissed() {
        // Created and started but not resumed, so the ball can appear only once resume runs.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create().start();
        client.enableFloatView(game.get());
        game.resume();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The ball is the last child added to the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ImageView);
        JsBridge js = new JsBridge(new android.webkit.WebView(activity));
        // The bridge reads float_ball_status from preferences, which is true once the ball is
        // shown.
        assertTrue(js.getFloatBallStatus());
        manager.floatViewRetained = true;
        // While floatViewRetained is set, dismissFloatView leaves both the ball and its status in
        // place.
        client.dismissFloatView();
        assertTrue(js.getFloatBallStatus());
        manager.floatViewRetained = false;
        client.dismissFloatView();
        // With retention cleared, dismissing removes the ball and stores false.
        assertEquals(0, content.getChildCount());
        assertFalse(js.getFloatBallStatus());
    }

    @Test
    public void subscriptionScreensOpenOnlyWhenSomethingResolvesThem() {
        // Before connecting, neither call starts anything.
        client.linkedSubsDetail(activity, 5, "", "r");
        client.linkedSubsList(activity, 6, "r");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        connect(121);
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new android.content.pm.ActivityInfo();
        screen.activityInfo.packageName = PLUGIN;
        screen.activityInfo.name = "Detail";
        // Only the detail action resolves; the list action has no registered screen, so only one
        // screen starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(PLUGIN + ".MI_SUBSCRIPTION_DETAIL").setPackage(PLUGIN), screen);
        client.linkedSubsDetail(activity, 5, "tok", "r");
        client.linkedSubsList(activity, 6, "r");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals("tok", started.intent.getStringExtra("purchaseToken"));
        // The detail screen receives the purchase token and the flag billingClient.
        assertEquals("billingClient", started.intent.getStringExtra("flag"));
        // linkedSubsList started nothing, since its action resolves to no screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

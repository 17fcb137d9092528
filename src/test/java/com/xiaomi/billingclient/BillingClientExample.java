/*
 * Runs one game scenario twice under Robolectric. The first run has the plugin package installed
 * at version 121 with its service bound; the second has the package removed and the billing
 * service action unbindable, so the client connects in direct mode. playGame makes the game's
 * calls in order, and after each asynchronous request answerPage or answerPaymentScreen plays the
 * other side and idles the main looper, so every callback prints before the next call. skus
 * carries the sku query's answer on to the launch.
 */
package com.xiaomi.billingclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.core.DirectBilling;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.ui.ProxyBillingActivity;
import com.xiaomi.billingclient.web.JsBridge;
import com.xiaomi.global.payment.PaymentPluginService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the billing client: plays a game's part, and the host's (the payment plugin app,
 * and the payment pages' script), and prints every listener call and result. Run with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientExample {

    /**
     * Filled by the sku query's callback; the launch takes its first element, so the query must
     * have answered before launchBillingFlow runs.
     */
    private final List<SkuDetails> skus = new ArrayList<>();

    /**
     * Prints one line per callback: the call, the response code, the debug message and any extra
     * detail.
     */
    private static void print(String call, BillingResult result, Object more) {
        System.out.println(call + " -> " + result.getResponseCode() + " " + result.getDebugMessage() + " " + more);
    }

    /**
     * Renders each item by its original JSON; anything that is not a Purchase is cast to
     * SkuDetails, so only lists of those two types may be passed in.
     */
    private static String json(List<?> items) {
        List<String> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item instanceof Purchase ? ((Purchase) item).getOriginalJson() : ((SkuDetails) item).getOriginalJson());
        }
        return list.toString();
    }

    /** The game's calls, the same in both modes. */
    private void playGame(BillingClient client, Activity activity) throws InterruptedException {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                print("onBillingSetupFinished", result, "");
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("onBillingServiceDisconnected");
            }
        });
        // Runs the posted tasks so the setup callback has printed before isReady is read.
        ShadowLooper.idleMainLooper();
        System.out.println("isReady -> " + client.isReady() + ", supportSubscription -> " + client.supportSubscription());
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkuList(List.of("gems_100", "gems_500")).build(), (result, list) -> {
                    skus.addAll(list);
                    print("onSkuDetailsResponse", result, json(list));
                });
        // In the bound run no page was loaded, so answerPage only idles the looper; in direct mode
        // it answers the sku page.
        answerPage();
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, list) -> print("onQueryPurchasesResponse", result, json(list)));
        answerPage();
        Thread.sleep(1500); // launches closer together are refused
        // The flow pays for the first sku the query returned; an empty answer would make get(0)
        // throw here.
        print("launchBillingFlow", client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skus.get(0)).setObfuscatedAccountId("player-7").build()), "");
        answerPaymentScreen(activity);
        // No purchase was paid, so this token matches nothing; in direct mode answerPage replies
        // code 8, item not owned, to both this call and the consume.
        client.acknowledgePurchase("token-of-nothing", result -> print("onAcknowledgePurchaseResponse", result, ""));
        answerPage();
        client.consumeAsync("token-of-nothing", (result, token) -> print("onConsumeResponse", result, token));
        answerPage();
        // The second run calls startConnection again on this same client.
        client.endConnection();
    }

    /**
     * The host, as the script of the page that direct mode loaded last: the skus asked for, no
     * purchases, and no purchase to acknowledge or consume, since nothing was paid.
     */
    private static void answerPage() {
        // Null when no page has loaded since the last answer, as in the bound run; then only the
        // looper is idled.
        if (DirectBilling.webView != null) {
            // The request is read back from the loaded URL: its path names the call and its query
            // carries the arguments.
            Uri url = Uri.parse(shadowOf(DirectBilling.webView).getLastLoadedUrl());
            // The default reply, used for acknowledge, consume and any other path.
            String answer = "{\"code\":8,\"desc\":\"item not owned\"}";
            if (url.getPath().endsWith("/purchases")) {
                answer = "{\"code\":0,\"data\":{\"list\":[]}}";
            } else if (url.getPath().endsWith("/skuDetails")) {
                List<String> list = new ArrayList<>();
                // Example: skus=gems_100,gems_500 with skuType=inapp gives two items,
                // {"sku":"gems_100","type":"inapp"} and {"sku":"gems_500","type":"inapp"}.
                for (String sku : url.getQueryParameter("skus").split(",")) {
                    list.add("{\"sku\":\"" + sku + "\",\"type\":\"" + url.getQueryParameter("skuType") + "\"}");
                }
                answer = "{\"code\":0,\"data\":{\"list\":" + list + "}}";
            }
            System.out.println("page " + url + " answers " + answer);
            ((JsBridge) shadowOf(DirectBilling.webView).getJavascriptInterface("IapJsKit")).valueCallBack(answer);
            // Cleared so the next call answers only a page loaded after this one, never the same
            // page twice.
            DirectBilling.webView = null;
        }
        // Lets the client hand the answer to the game's listener before the game makes its next
        // call.
        ShadowLooper.idleMainLooper();
    }

    /** The host, as the plugin's payment screen or the checkout page: the player doesn't pay. */
    private void answerPaymentScreen(Activity activity) {
        // The activity that launchBillingFlow started: ProxyBillingActivity when the plugin is
        // present; the else branch takes anything else to be the checkout activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started.getComponent().getClassName().equals(ProxyBillingActivity.class.getName())) {
            // setup runs onCreate, which starts the plugin screen for a result.
            ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
            Intent screen = shadowOf(proxy).getNextStartedActivityForResult().intent;
            System.out.println("plugin screen " + screen.getAction() + " for " + screen.getStringExtra("sku"));
            // The result intent comes from plugin.pay with the sku and account that the screen was
            // given; receiveResult hands it to the proxy's onActivityResult, which reaches the
            // purchases listener.
            shadowOf(proxy).receiveResult(screen, Activity.RESULT_OK,
                    plugin.pay(screen.getStringExtra("sku"), screen.getStringExtra("obfuscatedAccountId")));
        } else {
            ClientPaymentWebActivity checkout = Robolectric.buildActivity(ClientPaymentWebActivity.class, started).setup().get();
            // Decoded so that the printed checkout URL is readable.
            System.out.println("checkout page " + Uri.decode(shadowOf(checkout.webView).getLastLoadedUrl()));
            ((JsBridge) shadowOf(checkout.webView).getJavascriptInterface("IapJsKit")).userCancel();
        }
        // Delivers the update to the purchases listener before playGame goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Bound as the plugin's service in the first run, and also asked for the payment screen's
     * result.
     */
    private final PaymentPluginService plugin = new PaymentPluginService();

    @Test
    public void playGameAndHost() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A plain activity plays the game; the client's purchases listener prints every update.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> print("onPurchasesUpdated", result, json(purchases))).build();

        System.out.println("== bound to the payment plugin");
        PackageInfo pluginApp = new PackageInfo();
        pluginApp.packageName = "com.xiaomi.global.payment";
        // Version 121 is high enough for subscriptions and is 113 or more, so the payment goes
        // through ProxyBillingActivity.
        pluginApp.versionCode = 121;
        shadowOf(app.getPackageManager()).installPackage(pluginApp);
        // Binding to this component hands back plugin as the service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(pluginApp.packageName, PaymentPluginService.class.getName()), plugin);
        playGame(client, activity);

        System.out.println("== direct mode: the plugin is missing");
        // With the package gone and its billing service action unbindable, startConnection falls
        // back to direct mode.
        shadowOf(app.getPackageManager()).deletePackage(pluginApp.packageName);
        shadowOf(app).declareActionUnbindable("com.xiaomi.global.payment.BILLING_SERVICE");
        // Cleared so the second launch uses a sku from the direct-mode query, not one left from
        // the first run.
        skus.clear();
        playGame(client, activity);
    }
}

/*
 * Robolectric tests of the web bridge that billing pages reach under the name "IapJsKit". Each
 * test builds a BillingWebView or one of the client web activities and pulls the registered
 * JsBridge out of the shadow WebView. It then calls the bridge's methods as page script would and
 * checks stored values, the host activity, the page's loaded URLs or the started intents. setUp
 * attaches a fresh activity to the BillingManager singleton before every test. Calls that hop to
 * the main thread are only observed after ShadowLooper.idleMainLooper() runs the queued work.
 */
package com.xiaomi.billingclient.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.core.BillingManager;
import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.global.payment.PaymentPluginService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so the bridge gets a
        // running activity whose content view and package manager the tests inspect.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.newBuilder(activity);
        // BillingManager.Holder.INSTANCE is a static singleton, so each test's fresh activity has
        // to be attached to it again; pages and bridges then act on this activity.
        BillingManager.Holder.INSTANCE.attachActivity(activity);
    }

    /**
     * Registers the plugin package with the given version code in the shadow package manager, then
     * asks the manager to re-read it; the update must follow the install so that the version it
     * reads is the new one.
     */
    private void installPlugin(int versionCode) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.xiaomi.global.payment";
        plugin.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(plugin);
        BillingManager.Holder.INSTANCE.updatePluginVersion();
    }

    /**
     * Returns the object the page registered under the JavaScript name "IapJsKit"; the cast holds
     * only if BillingWebView registers a JsBridge under that name, which every test relies on.
     */
    private static JsBridge js(BillingWebView page) {
        return (JsBridge) shadowOf(page).getJavascriptInterface("IapJsKit");
    }

    /**
     * Launches the given web activity with a "url" extra pointing at a local address and runs it
     * to the resumed state, so its webView field and bridge exist before the test calls into them.
     */
    private static <T extends ClientExtraWebActivity> T page(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent().putExtra("url", "http://localhost/page")).setup().get();
    }

    @Test
    public void pageInfoAndStoredValues() {
        JsBridge js = js(new BillingWebView(activity));
        js.setJsInfo("{\"step\":2}");
        // The value set through one bridge is read back through a bridge on a different WebView,
        // so the test expects page info to outlive a single page rather than live in one bridge
        // instance.
        assertEquals("{\"step\":2}", js(new BillingWebView(activity)).getJsInfo());
        assertFalse(js.isDarkMode());
        assertFalse(js.isScreenHorizontal());
        // Switching the qualifiers to landscape and night mode flips both answers on the same
        // bridge object, which shows they are read from the current configuration on each call,
        // not captured at construction.
        RuntimeEnvironment.setQualifiers("+land-night");
        assertTrue(js.isDarkMode());
        assertTrue(js.isScreenHorizontal());
        assertEquals("1", js.getSourceType());
        // A key never written yields an empty string, not null.
        assertEquals("", js.getJsSpInfo("coupon"));
        js.setJsSpInfo("coupon", "c1");
        assertEquals("c1", js.getJsSpInfo("coupon"));
        // Three payments over two order ids: the test expects the duplicate "o-1" to be stored
        // once, so "unknown_orders" holds two entries.
        js.doPayment("o-1");
        js.doPayment("o-1");
        js.doPayment("o-2");
        String orders = js.getJsSpInfo("unknown_orders");
        // Counting by split: a string containing "orderId" twice splits into three pieces, and 3 -
        // 1 = 2; this works because the stored JSON ends with a bracket, not with "orderId", so no
        // trailing empty piece is dropped.
        assertEquals(2, orders.split("orderId").length - 1);
        // Each stored order also records the package of the attached activity.
        assertTrue(orders.contains("\"pkg\":\"" + activity.getPackageName() + "\""));
    }

    @Test
    public void deviceInfoDescribesDeviceNetworkAndClient() throws Exception {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Reports an active, connected mobile network of LTE subtype, which the bridge is expected
        // to describe as "4G".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Version 117 is installed so that the "pluginVersionCode" field can be told apart from
        // the fixed "sdkVersionCode" of 111 asserted below.
        installPlugin(117);
        JSONObject info = new JSONObject(js(new BillingWebView(activity)).deviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("device"));
        assertEquals("4G", info.getString("netType"));
        assertEquals(Locale.getDefault().getCountry(), info.getString("region"));
        assertEquals(activity.getPackageName(), info.getString("packageName"));
        assertEquals(117, info.getInt("pluginVersionCode"));
        assertEquals("", info.getString("testGroups"));
        assertEquals(111, info.getInt("sdkVersionCode"));
        // With no active network at all, the network type falls back to the string "error" rather
        // than failing the call.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("error", new JSONObject(js(new BillingWebView(activity)).deviceInfo()).getString("netType"));
    }

    @Test
    public void valueCallBackAnswersTheRequest() throws InterruptedException {
        List<String> answers = new ArrayList<>();
        BillingWebView page = new BillingWebView(activity);
        page.setH5ToCallBack(new H5Callback() {
            @Override
            public void onSuccess(String data) {
                answers.add("ok " + data);
            }

            @Override
            public void onError(int code, String desc) {
                answers.add(code + " " + desc);
            }
        });
        // Six bodies, traced in order: a JSON array and null are both rejected with code 6 and the
        // format message; code 7 passes its code and desc to onError; code 0 without data succeeds
        // with "{}"; code 0 with data succeeds with that data object as text; a body with a desc
        // but no code fails with code 6 and keeps the desc.
        for (String body : new String[]{"[1]", null, "{\"code\":7,\"desc\":\"owned\"}", "{\"code\":0}",
                "{\"code\":0,\"data\":{\"list\":[]}}", "{\"desc\":\"no code\"}"}) {
            js(page).valueCallBack(body);
        }
        assertEquals(List.of("6 response data format illegal", "6 response data format illegal", "7 owned",
                "ok {}", "ok {\"list\":[]}", "6 no code"), answers);
        page.setWebViewLoadListener(() -> answers.add("loaded"));
        js(page).pageLoadFinish();
        // The six callback results fill indexes 0 to 5, so the load listener's entry is expected
        // at index 6.
        assertEquals("loaded", answers.get(6));
        // The shadow WebView starts with canGoBack false, so this call and the idle after it must
        // leave the goBack count at zero.
        js(page).goBack();
        ShadowLooper.idleMainLooper();
        shadowOf(page).setCanGoBack(true);
        // goBack is called from a worker thread, as a JavaScript interface call would be; after
        // join the count is still 0 because the bridge only queues the navigation on the main
        // looper, and idling that looper runs it once.
        Thread bridgeThread = new Thread(js(page)::goBack);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void extraPageEndsWithItsResult() {
        ClientExtraWebActivity bind = page(ClientExtraWebActivity.class);
        // Saving the bind info sets result 200 with a "bindInfo" extra and finishes at once, with
        // no looper idle needed.
        js(bind.webView).saveBindInfo("card-1");
        assertEquals(200, shadowOf(bind).getResultCode());
        assertEquals("card-1", shadowOf(bind).getResultIntent().getStringExtra("bindInfo"));
        assertTrue(bind.isFinishing());
        ClientExtraWebActivity close = page(ClientExtraWebActivity.class);
        js(close.webView).postMessage("https://localhost/finishPage");
        js(close.webView).postMessage("IAP://somethingElse");
        ShadowLooper.idleMainLooper();
        assertFalse(close.isFinishing());
        js(close.webView).postMessage("kachishop://closeWebView");
        ShadowLooper.idleMainLooper();
        assertEquals(300, shadowOf(close).getResultCode());
        assertEquals("2", shadowOf(close).getResultIntent().getStringExtra("type"));
        assertTrue(close.isFinishing());
    }

    @Test
    public void checkoutPageOpensAFurtherPageAndControlsCancel() {
        ClientPaymentWebActivity checkout = page(ClientPaymentWebActivity.class);
        JsBridge js = js(checkout.webView);
        // Opening the further page is posted to the main thread, hence the idle before the started
        // intent is read.
        js.openWebView("http://localhost/bind", "pay-1");
        ShadowLooper.idleMainLooper();
        Intent bind = shadowOf(checkout).getNextStartedActivityForResult().intent;
        assertEquals(ClientExtraWebActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("http://localhost/bind", bind.getStringExtra("url"));
        // Delivering result 200 with bind info back to the checkout page makes it call the page
        // script with the code and with the bind info as a quoted JavaScript string.
        shadowOf(checkout).receiveResult(bind, 200, new Intent().putExtra("bindInfo", "card-1"));
        assertEquals("javascript:window.webViewResult(200,\"card-1\")", shadowOf(checkout.webView).getLastLoadedUrl());
        // With cancel turned off, back press leaves the page open; turning it back on lets the
        // same back press finish it.
        js.setCancelable(false);
        checkout.onBackPressed();
        assertFalse(checkout.isFinishing());
        js.setCancelable(true);
        checkout.onBackPressed();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void pluginAccountAndPages() {
        installPlugin(121);
        // Version 121 is installed and the manager's billingService is replaced directly, so the
        // account calls below go through PaymentPluginService.
        BillingManager.Holder.INSTANCE.billingService = new PaymentPluginService();
        BillingWebView page = new BillingWebView(activity);
        js(page).getUserInfo();
        ShadowLooper.idleMainLooper();
        // The callback receives the JSON as a JavaScript string literal, so its inner quotes
        // arrive escaped, and in Java source each of those backslashes is doubled again.
        assertEquals("javascript:window.userInfoCallback(\"{\\\"result\\\":false}\")", shadowOf(page).getLastLoadedUrl());
        js(page).login();
        ShadowLooper.idleMainLooper();
        // matches() must cover the whole URL, so the pattern allows other fields around userName
        // "local" and requires result true as the last field before the closing brace; each
        // literal backslash in the URL is four backslashes in this Java regex.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(
                "javascript:window.loginResult\\(\".*\\\\\"userName\\\\\":\\\\\"local\\\\\".*\\\\\"result\\\\\":true}\"\\)"));

        // While no activity resolves the orders intent, openOrderList starts nothing.
        js(page).openOrderList("game.pkg");
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo orders = new ResolveInfo();
        orders.activityInfo = new ActivityInfo();
        orders.activityInfo.packageName = "com.xiaomi.global.payment";
        orders.activityInfo.name = "Orders";
        Intent ordersPage = new Intent("com.xiaomi.global.payment.MI_ORDERSLIST").setPackage("com.xiaomi.global.payment");
        // Once an activity in the plugin package is registered for the MI_ORDERSLIST action, the
        // same call starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(ordersPage, orders);
        js(page).openOrderList("game.pkg");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // filterEquals compares action, data, type, package, component and categories but ignores
        // extras, so the package name extra is checked on its own.
        assertTrue(ordersPage.filterEquals(started));
        assertEquals("game.pkg", started.getStringExtra("packageName"));
    }

    @Test
    public void floatPanelAndWebActivityOpenOverTheGame() {
        JsBridge js = js(new BillingWebView(activity));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The panel is added over the activity's content on the main thread; this activity has no
        // content view of its own, so the panel is child 0.
        js.openFloatPanel("{\"url\":\"http://localhost/panel\"}");
        ShadowLooper.idleMainLooper();
        BillingWebView panel = (BillingWebView) content.getChildAt(0);
        assertEquals("http://localhost/panel", shadowOf(panel).getLastLoadedUrl());
        js.closeFloatCoupon();
        ShadowLooper.idleMainLooper();
        // Closing the float coupon removes the panel again, leaving the content empty.
        assertEquals(0, content.getChildCount());
        // Unlike the panel, openWebActivity starts the client extra web activity, passing the
        // JSON's url as the "url" extra.
        js.openWebActivity("{\"url\":\"http://localhost/help\"}");
        ShadowLooper.idleMainLooper();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClientExtraWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/help", web.getStringExtra("url"));
    }
}

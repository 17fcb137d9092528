/*
 * Robolectric tests of GamekitUnityBridge, the static entry points a Unity game calls, run against
 * MarsGameKitJava. Messages meant for Unity are read back from the log tag "Unity", each in the
 * form callback object, dot, method name, colon and payload. The SDK's own events and screens are
 * read from the tag "MarsGameKit". setUp initializes the bridge with debug on and language "en"
 * and names "Game" as the callback object, so every expected message starts with "Game.". Several
 * tests depend on call order, since the signed-in player, roles, common parameters and payment
 * flag live in static fields of MarsGameKitJava.
 */
package com.zenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import cn.mars.gamekit.android.MarsGameKitJava;
import cn.mars.gamekit.entities.ConnectPlatform;
import cn.mars.gamekit.entities.Player;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GamekitUnityBridgeTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialization logs one "initialize debug=true" line under "MarsGameKit", which is why
        // sdkScreensAreOpened reads that tag from index 1.
        GamekitUnityBridge.initialize(activity, true, "en");
        GamekitUnityBridge.setCallBack("Game");
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Throws IndexOutOfBoundsException when no Unity message was logged, so a call that sends
     * nothing shows up as an error rather than as a wrong value.
     */
    private static String last() {
        List<String> messages = log("Unity");
        return messages.get(messages.size() - 1);
    }

    /**
     * Counts Unity messages with the given prefix; used where one action may reach Unity both
     * through its callback and through a background listener.
     */
    private static long count(String prefix) {
        return log("Unity").stream().filter(m -> m.startsWith(prefix)).count();
    }

    @Test
    public void backgroundEventsReachUnityBesideTheCallbacks() {
        GamekitUnityBridge.initializeListener();
        GamekitUnityBridge.switchAccount();
        // MarsGameKitJava.switchAccount calls every switched listener before the callback, so with
        // listeners registered one switch yields at least two success messages.
        assertTrue(count("Game.onSwitchAccountSuccess") >= 2);
        // connect needs a current player, which the switch just created; the connected listener
        // and the callback then each send onConnectSuccess.
        GamekitUnityBridge.connect(activity, "facebook");
        assertTrue(count("Game.onConnectSuccess: {") >= 2);
    }

    @Test
    public void loginSwitchConnectAndPlayerInfo() {
        GamekitUnityBridge.login(activity);
        assertTrue(log("Unity").get(0).startsWith("Game.onLoginSuccess: {\"playerId\":"));
        // The eventually callback comes after success and carries an empty payload.
        assertEquals("Game.onLoginEventually: ", last());
        String before = GamekitUnityBridge.getPlayerInfo();
        GamekitUnityBridge.switchAccount();
        String after = GamekitUnityBridge.getPlayerInfo();
        // Each switch creates a new guest with a new id, so the player info before and after
        // differs and its platform is "guest".
        assertFalse(before.equals(after));
        assertTrue(after.contains("\"platform\":\"guest\""));
        // An unknown platform name is expected to become the platform "all" rather than be
        // rejected.
        GamekitUnityBridge.connect(activity, "nonsense");
        assertTrue(GamekitUnityBridge.getPlayerInfo().contains("\"platform\":\"all\""));
        GamekitUnityBridge.fetchConnectedPlatforms();
        // The fresh guest from switchAccount had no connected platforms, so the list holds only
        // the one that connect added.
        assertTrue(log("Unity").contains("Game.onFetchConnectedPlatformsSuccess: [{\"platform\":\"all\"}]"));
    }

    @Test
    public void playerJsonKeepsTheFieldsBeforeAFailure() {
        // The fourth argument is the platform, here null; the expected JSON keeps playerId, name
        // and uuid and nothing after them, so conversion stops at the first field that fails and
        // keeps what was already written.
        Player player = new Player("7", "Ann", "u-7", null, "a@b.c", null, "t");
        assertEquals("{\"playerId\":\"7\",\"name\":\"Ann\",\"uuid\":\"u-7\"}",
                GamekitUnityBridge.PlayerToJson(player).toString());
        // A null player converts to an empty object.
        assertEquals("{}", GamekitUnityBridge.PlayerToJson(null).toString());
        GamekitUnityBridge.login(activity);
        Player current = MarsGameKitJava.getCurrentPlayer();
        // The same rule applies to the signed-in player read through getPlayerInfo once its
        // platform is cleared.
        current.setPlatform(null);
        assertEquals("{\"playerId\":\"" + current.getPlayerId() + "\",\"name\":\"" + current.getName()
                + "\",\"uuid\":\"" + current.getUuid() + "\"}", GamekitUnityBridge.getPlayerInfo());
        // Restores the guest platform because the current player is a static object that later
        // calls in the same run may still use.
        current.setPlatform(ConnectPlatform.GUEST);
    }

    @Test
    public void releaseChannelAndLanguage() {
        // Sandbox is off until setSandBox stores the flag in the "env" preferences.
        assertEquals("{\"version\":\"1.0.0\",\"isSandBox\":false}", GamekitUnityBridge.getReleaseInfo());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        // No channel meta-data is set in this app, so all four channels are empty, and deviceId is
        // the ANDROID_ID written just above.
        assertEquals("{\"channel1\":\"\",\"channel2\":\"\",\"channel3\":\"\",\"channel4\":\"\",\"deviceId\":\"dev-1\"}",
                GamekitUnityBridge.getSdkChannelInfo());
        GamekitUnityBridge.setCurrentLanguage("ja");
        assertEquals("ja", GamekitUnityBridge.getCurrentLanguage());
    }

    @Test
    public void trackingCommonParametersAndTiktok() {
        GamekitUnityBridge.setReportCommonParameters("server", "s1");
        GamekitUnityBridge.setReportCommonParameters("zone", "z");
        GamekitUnityBridge.removeReportCommonParameters("zone");
        // The answer is the HashMap's toString, "{server=s1}"; "zone" was added and removed again.
        assertEquals("{server=s1}", GamekitUnityBridge.getAllReportCommonParameters());
        // untyped parsing turns every number into a Double; an empty string gives null data
        GamekitUnityBridge.logEvent("pay", "{\"n\":3}", 1);
        GamekitUnityBridge.logEvent("empty", "", 0);
        GamekitUnityBridge.logLevelUp(4);
        GamekitUnityBridge.logTutorialEvent();
        GamekitUnityBridge.clearReportCommonParameters();
        assertEquals("{}", GamekitUnityBridge.getAllReportCommonParameters());
        List<String> events = log("MarsGameKit");
        // Every logged event shows common={server=s1} although the parameters are cleared before
        // these checks, because each line is built when the event is logged.
        assertTrue(events.contains("event pay {n=3.0} once=1 common={server=s1}"));
        assertTrue(events.contains("event empty null once=0 common={server=s1}"));
        // logLevelUp boxes the level as an Integer map value, so it prints as 4, unlike the Double
        // from parsed JSON.
        assertTrue(events.contains("event level_up {level=4} once=0 common={server=s1}"));
        assertTrue(events.contains("tiktok CompleteTutorial"));
    }

    @Test
    public void rewardedAdAndItsPrice() {
        GamekitUnityBridge.showRewardedAd("u1", "sig");
        // The SDK calls loaded, opened, reward and closed in that order, and each is forwarded
        // with an empty payload.
        assertEquals(List.of("Game.onRewardedAdLoaded: ", "Game.onRewardedAdOpened: ",
                "Game.onRewardedAdReward: ", "Game.onRewardedAdClosed: "), log("Unity"));
        String before = GamekitUnityBridge.getRewardedAdPrice();
        // Zero, a negative value and text that is not a number are each ignored, so the stored
        // price stays as it was.
        for (String dropped : new String[]{"0", "-1", "abc"}) {
            GamekitUnityBridge.setRewardedAdPrice(dropped);
        }
        assertEquals(before, GamekitUnityBridge.getRewardedAdPrice());
        // The price may already hold a value from earlier calls, so the check works from the
        // current total, treating an empty answer as 0.
        double start = before.isEmpty() ? 0 : Double.parseDouble(before);
        GamekitUnityBridge.setRewardedAdPrice("0.0025");
        // The price is a running total scaled by one million: starting from 0, adding "0.0025"
        // yields 2500.
        assertEquals(start + 2500, Double.parseDouble(GamekitUnityBridge.getRewardedAdPrice()), 0.01);
    }

    @Test
    public void sandBoxStoresTheFlagWipesMmkvRelaunchesAndExits() {
        MMKV.defaultMMKV().encode("k", "v");
        // A nested directory under MMKV's root checks that the wipe removes directories along with
        // their contents.
        File nested = new File(MMKV.getRootDir(), "sub/deeper");
        assertTrue(nested.mkdirs());
        // checkExit throws so that System.exit inside setSandBox ends the call with an exception
        // instead of stopping the JVM; checkPermission accepts everything else, including clearing
        // the manager again in finally.
        SecurityManager exitCatcher = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitCatcher);
        try {
            // Everything asserted after this block has to happen before the exit call, since the
            // exception ends setSandBox there.
            SecurityException exit = assertThrows(SecurityException.class,
                    () -> GamekitUnityBridge.setSandBox(activity, true));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.getSharedPreferences("env", Context.MODE_PRIVATE).getBoolean("isSandbox", false));
        assertFalse(new File(MMKV.getRootDir()).exists());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), relaunch.getComponent().getClassName());
        // The flag is tested with a bit mask because other flags may be set on the relaunch intent
        // too.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(GamekitUnityBridge.getReleaseInfo().contains("\"isSandBox\":true"));
    }

    @Test
    public void shareParsesEachContent() {
        // The chooser wraps an ACTION_SEND intent whose text is the shared url.
        GamekitUnityBridge.share(activity, "[{\"platform\":\"line\",\"url\":\"https://x.y\"}]");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://x.y", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("Game.onShareSuccess: ", "Game.onShareEventually: "), log("Unity"));
        // A JSON object instead of an array, and an array of strings instead of objects, both make
        // the bridge throw IllegalStateException to the caller rather than report a failure to
        // Unity.
        assertThrows(IllegalStateException.class, () -> GamekitUnityBridge.share(activity, "{\"text\":\"hi\"}"));
        assertThrows(IllegalStateException.class, () -> GamekitUnityBridge.share(activity, "[\"hi\"]"));
    }

    @Test
    public void permissionsMapShortNamesAndCheckTheRealState() {
        // A short name gets the "android.permission." prefix before it is requested.
        GamekitUnityBridge.requestPermission(activity, "RECORD_AUDIO", false, "Mic");
        assertEquals("android.permission.RECORD_AUDIO",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // RECORD_AUDIO is not granted, so the SDK requests it and reports failure at once, without
        // waiting for the user's answer.
        assertTrue(log("Unity").get(0).startsWith("Game.onCheckPermissionFailure: "));
        // CAMERA is granted in advance and passed by its full name, so the check succeeds without
        // a request.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        GamekitUnityBridge.requestPermission(activity, "android.permission.CAMERA", true, "Cam");
        assertTrue(log("Unity").contains("Game.onCheckPermissionSuccess: "));
    }

    @Test
    public void notificationPermissionAndSettingsPage() throws Exception {
        // Clears the bridge's static activity through reflection to check the answer when no
        // activity is known; initialize sets it again.
        Field stored = GamekitUnityBridge.class.getDeclaredField("activity");
        stored.setAccessible(true);
        stored.set(null, null);
        assertFalse(GamekitUnityBridge.checkNoticePermission());
        GamekitUnityBridge.initialize(activity, false, "en");
        // Robolectric reports notifications as enabled by default, so the check passes until the
        // shadow turns them off.
        assertTrue(GamekitUnityBridge.checkNoticePermission());
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(GamekitUnityBridge.checkNoticePermission());
        GamekitUnityBridge.goToNoticePermissionPage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
        // The settings page is opened for this app through the "app_package" extra.
        assertEquals(activity.getPackageName(), page.getStringExtra("app_package"));
    }

    @Test
    public void firebaseTokenIsKeptPerInstall() {
        // The token arrives on the main looper, so nothing is logged until the looper is idled;
        // two requests then give two messages with the same token.
        GamekitUnityBridge.getFirebaseToken();
        GamekitUnityBridge.getFirebaseToken();
        ShadowLooper.idleMainLooper();
        List<String> tokens = log("Unity");
        assertEquals(2, tokens.size());
        assertTrue(tokens.get(0).startsWith("Game.onGetFirebaseToken: "));
        assertEquals(tokens.get(0), tokens.get(1));
    }

    @Test
    public void productsPurchaseAndFriends() {
        // The product ids arrive as a JSON array, and each becomes one product in the same order.
        GamekitUnityBridge.fetchProductCatalog("[\"a\",\"b\"]");
        assertEquals("Game.onFetchProductSuccess: [{\"productId\":\"a\"},{\"productId\":\"b\"}]", log("Unity").get(0));
        // With payment not approved the SDK returns status UNPAID, which the bridge reports as a
        // purchase failure carrying the whole result.
        GamekitUnityBridge.purchase("a", "o1");
        assertTrue(log("Unity").contains(
                "Game.onPurchaseFailure: {\"productId\":\"a\",\"orderId\":\"o1\",\"purchaseStatus\":\"UNPAID\"}"));
        MarsGameKitJava.setPaymentApproved(true);
        // The payment flag is static, so it is reset in finally to keep later tests from paying.
        try {
            GamekitUnityBridge.purchase("a", "o2");
        } finally {
            MarsGameKitJava.setPaymentApproved(false);
        }
        assertTrue(log("Unity").contains(
                "Game.onPurchaseSuccess: {\"productId\":\"a\",\"orderId\":\"o2\",\"purchaseStatus\":\"PURCHASED\"}"));
        // login then switchAccount leaves two guests; friends are all players other than the
        // current one, so the first guest appears and the new one does not, whatever the platform
        // name.
        GamekitUnityBridge.login(activity);
        String me = MarsGameKitJava.getCurrentPlayer().getPlayerId();
        GamekitUnityBridge.switchAccount();
        GamekitUnityBridge.fetchFriends("unknown");
        String friends = log("Unity").stream().filter(m -> m.startsWith("Game.onFetchFriendsSuccess")).findFirst().get();
        assertTrue(friends.contains("\"playerId\":\"" + me + "\""));
        assertFalse(friends.contains(MarsGameKitJava.getCurrentPlayer().getPlayerId()));
    }

    @Test
    public void gameRolesLeaveOutARoleThatThrows() {
        GamekitUnityBridge.setGameRole("r1", "Hero", "s1", "One", "ios", 3, 1, 9);
        // The test expects a role whose server type is unknown to be missing from the list while
        // r1 is still reported.
        GamekitUnityBridge.setGameRole("r2", "Bad", "s1", "One", "no-such-type", 1, 0, 0);
        GamekitUnityBridge.fetchGameRoleList();
        assertEquals("Game.onFetchGameRoleListSuccess: [{\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverID\":\"s1\","
                + "\"serverName\":\"One\",\"serverType\":\"ios\",\"level\":3,\"vipLevel\":1,\"coins\":9}]", log("Unity").get(0));
    }

    @Test
    public void sdkScreensAreOpened() {
        GamekitUnityBridge.showPlayerCenter(activity);
        GamekitUnityBridge.openKtplay();
        GamekitUnityBridge.openPlug(true);
        GamekitUnityBridge.closePlugWidget();
        // Index 0 of the "MarsGameKit" log is the initialize line from setUp, so the four screen
        // lines occupy indexes 1 to 4.
        assertEquals(List.of("show player center", "show KTPlay", "show plug closeable=true", "dismiss plug widget"),
                log("MarsGameKit").subList(1, 5));
        // No surveys exist, so the list comes back as an empty JSON array.
        assertEquals("[]", GamekitUnityBridge.getSurveyList());
    }

    @Test
    public void callApiLooksMethodsUpByName() {
        // callAPI calls the bridge method with the given name, passing the string parameter to
        // methods that take one; a method with no return value gives "".
        assertEquals(GamekitUnityBridge.getReleaseInfo(), GamekitUnityBridge.callAPI("getReleaseInfo", null));
        assertEquals("", GamekitUnityBridge.callAPI("setCurrentLanguage", "ko"));
        assertEquals("ko", GamekitUnityBridge.callAPI("getCurrentLanguage", null));
        assertEquals("", GamekitUnityBridge.callAPI("showAppReview", "{\"inApp\":true}"));
        assertTrue(log("MarsGameKit").contains("show app review inApp=true"));
        // An unknown name, and a parameter given to a method that takes none, both give "" instead
        // of an exception.
        assertEquals("", GamekitUnityBridge.callAPI("noSuchMethod", null));
        assertEquals("", GamekitUnityBridge.callAPI("getReleaseInfo", "wrong form"));
    }
}

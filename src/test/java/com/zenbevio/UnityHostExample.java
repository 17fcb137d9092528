/*
 * Drives GamekitUnityBridge through a typical session: sign-in, linking, a role, products, a
 * purchase, an ad and a token. It then prints the results of several callAPI queries and every
 * message logged under "Unity". Setup matches the tests, with "GameManager" as the callback
 * object.
 */
package com.zenbevio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the Unity bridge: plays Unity's part, which can't run here, on a Robolectric
 * activity, and prints every message Unity receives. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GamekitUnityBridge.initialize(activity, true, "en");
        GamekitUnityBridge.setCallBack("GameManager");
        GamekitUnityBridge.initializeListener();

        GamekitUnityBridge.login(activity);
        GamekitUnityBridge.connect(activity, "google");
        GamekitUnityBridge.setGameRole("r1", "Hero", "s1", "Server 1", "android", 12, 3, 500);
        GamekitUnityBridge.fetchGameRoleList();
        GamekitUnityBridge.fetchProductCatalog("[\"gems_100\",\"gems_500\"]");
        GamekitUnityBridge.purchase("gems_100", "order-1");
        GamekitUnityBridge.showRewardedAd("user-1", "sign");
        GamekitUnityBridge.setRewardedAdPrice("0.0025");
        GamekitUnityBridge.getFirebaseToken();
        // The Firebase token is delivered on the main looper, so the looper is run here before
        // anything is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("callAPI getPlayerInfo -> " + GamekitUnityBridge.callAPI("getPlayerInfo", null));
        System.out.println("callAPI getRewardedAdPrice -> " + GamekitUnityBridge.callAPI("getRewardedAdPrice", null));
        System.out.println("callAPI getReleaseInfo -> " + GamekitUnityBridge.callAPI("getReleaseInfo", null));
        System.out.println("callAPI getCurrentLanguage -> " + GamekitUnityBridge.callAPI("getCurrentLanguage", null));
        // After the switch, fetchFriends lists the earlier guest, since friends are every player
        // except the current one.
        GamekitUnityBridge.callAPI("switchAccount", null);
        GamekitUnityBridge.callAPI("fetchFriends", "facebook");

        // The log is printed last, so it also holds the messages sent by the callAPI calls above.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity <- " + item.msg);
        }
    }
}

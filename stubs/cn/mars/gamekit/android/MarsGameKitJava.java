// Stand-in for the publisher's game SDK (sign-in, payment, ads and analytics; not served).
// Players are local guests kept in memory; every answer is computed from what the game gave it.
// Events and the SDK's own screens are written to the log under the tag "MarsGameKit".
// Purchases answer UNPAID unless a test's own call to setPaymentApproved(true) makes them pay.
package cn.mars.gamekit.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import cn.mars.gamekit.android.converjava.Listener;
import cn.mars.gamekit.android.converjava.MarsCallback;
import cn.mars.gamekit.android.utils.RewardedAdCallback;
import cn.mars.gamekit.entities.ConnectPlatform;
import cn.mars.gamekit.entities.Friend;
import cn.mars.gamekit.entities.GameKitConfig;
import cn.mars.gamekit.entities.GameRole;
import cn.mars.gamekit.entities.Player;
import cn.mars.gamekit.entities.RevealedPlatform;
import cn.mars.gamekit.entities.SdkChannelInfo;
import cn.mars.gamekit.entities.SdkReleaseInfo;
import cn.mars.gamekit.entities.ShareContent;
import cn.mars.gamekit.entities.SocialPlatform;
import cn.mars.gamekit.entities.StoreProductInfo;
import cn.mars.gamekit.events.PlayerConnectedEvent;
import cn.mars.gamekit.events.PlayerSwitchedEvent;
import cn.mars.gamekit.globals.Language;
import cn.mars.gamekit.payment.entities.PurchaseResult;
import cn.mars.gamekit.payment.entities.PurchaseStatus;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

public class MarsGameKitJava {

    static final String TAG = "MarsGameKit";

    private static Application application;
    private static Language language = Language.EN;
    private static final List<Player> players = new ArrayList<>();
    private static Player currentPlayer;
    private static final List<GameRole> roles = new ArrayList<>();
    private static boolean paymentApproved;
    private static final BackgroundEvents backgroundEvents = new BackgroundEvents();
    private static final TrackingKit trackingKit = new TrackingKit();
    private static final Plug plug = new Plug();
    private static final KtPlay ktPlay = new KtPlay();

    public static void initialize(Application app, boolean enableLog, Language lang, GameKitConfig gameKitConfig) {
        application = app;
        setCurrentLanguage(lang);
        MMKV.initialize(app);
        Log.i(TAG, "initialize debug=" + enableLog);
    }

    /** Only a test's own call makes purchases pay. */
    public static void setPaymentApproved(boolean approved) {
        paymentApproved = approved;
    }

    public static void setDebug(boolean enableLog) {
        Log.i(TAG, "setDebug " + enableLog);
    }

    public static BackgroundEvents getBackgroundEvents() {
        return backgroundEvents;
    }

    public static SdkReleaseInfo getReleaseInfo() {
        boolean sandBox = application.getSharedPreferences("env", Context.MODE_PRIVATE).getBoolean("isSandbox", false);
        return new SdkReleaseInfo("1.0.0", sandBox);
    }

    /** Channels come from the app's meta-data "channel1" to "channel4", "" where unset. */
    public static SdkChannelInfo getSdkChannelInfo() {
        String[] channels = new String[4];
        Bundle metaData = null;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < channels.length; i++) {
            channels[i] = metaData == null ? "" : metaData.getString("channel" + (i + 1), "");
        }
        String deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new SdkChannelInfo(channels, deviceId);
    }

    public static void login(Activity activity, MarsCallback<Player> callback) {
        if (currentPlayer == null) {
            currentPlayer = newGuest();
        }
        callback.onSuccess(currentPlayer);
        callback.eventually();
    }

    public static void switchAccount(MarsCallback<Player> callback) {
        currentPlayer = newGuest();
        for (Listener<PlayerSwitchedEvent> listener : backgroundEvents.switchedListeners) {
            listener.onCallback(new PlayerSwitchedEvent(currentPlayer));
        }
        callback.onSuccess(currentPlayer);
        callback.eventually();
    }

    private static Player newGuest() {
        String uuid = UUID.randomUUID().toString();
        Player player = new Player(String.valueOf(100000 + players.size()), "Guest " + (players.size() + 1),
                uuid, ConnectPlatform.GUEST, null, null, UUID.nameUUIDFromBytes(uuid.getBytes()).toString());
        players.add(player);
        return player;
    }

    public static void connect(Activity activity, ConnectPlatform platform, MarsCallback<Player> callback) {
        if (currentPlayer == null) {
            callback.onFailure(new IllegalStateException("no player signed in"));
        } else {
            currentPlayer.setPlatform(platform);
            currentPlayer.getConnectedPlatforms().add(new RevealedPlatform(platform.getPlatform()));
            for (Listener<PlayerConnectedEvent> listener : backgroundEvents.connectedListeners) {
                listener.onCallback(new PlayerConnectedEvent(currentPlayer));
            }
            callback.onSuccess(currentPlayer);
        }
        callback.eventually();
    }

    public static Player getCurrentPlayer() {
        return currentPlayer;
    }

    public static void fetchConnectedPlatforms(MarsCallback<List<RevealedPlatform>> callback) {
        if (currentPlayer == null) {
            callback.onFailure(new IllegalStateException("no player signed in"));
        } else {
            callback.onSuccess(currentPlayer.getConnectedPlatforms());
        }
        callback.eventually();
    }

    public static void fetchFriends(SocialPlatform platform, MarsCallback<List<Friend>> callback) {
        List<Friend> friends = new ArrayList<>();
        for (Player player : players) {
            if (player != currentPlayer) {
                friends.add(new Friend(player.getPlayerId(), player.getName()));
            }
        }
        callback.onSuccess(friends);
        callback.eventually();
    }

    public static void setGameRole(String roleId, String roleName, String serverId, String serverName,
                                   GameRole.ServerType serverType, int level, int vipLevel, int coins) {
        roles.removeIf(role -> role.getRoleID().equals(roleId) && role.getServerID().equals(serverId));
        roles.add(new GameRole(roleId, roleName, serverId, serverName, serverType, level, vipLevel, coins));
    }

    public static void fetchGameRoleList(MarsCallback<List<GameRole>> callback) {
        callback.onSuccess(new ArrayList<>(roles));
        callback.eventually();
    }

    public static void fetchProductCatalog(List<String> productIds, MarsCallback<List<StoreProductInfo>> callback) {
        List<StoreProductInfo> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(new StoreProductInfo(productId));
        }
        callback.onSuccess(products);
        callback.eventually();
    }

    public static void purchase(String productId, String orderId, MarsCallback<PurchaseResult> callback) {
        callback.onSuccess(new PurchaseResult(productId, orderId,
                paymentApproved ? PurchaseStatus.PURCHASED : PurchaseStatus.UNPAID));
        callback.eventually();
    }

    public static void showRewardedAd(String userId, String sign, RewardedAdCallback callback) {
        Log.i(TAG, "rewarded ad for " + userId);
        callback.onRewardedAdLoaded();
        callback.onRewardedAdOpened();
        callback.onRewardedAdReward();
        callback.onRewardedAdClosed();
    }

    public static void requestPermission(Activity activity, String[] permissions, boolean shouldOpenSettings,
                                         String[] titles, MarsCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onSuccess(null);
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
            callback.onFailure(new SecurityException("not granted: " + missing));
        }
        callback.eventually();
    }

    public static void share(Activity activity, ShareContent[] contents, MarsCallback<Unit> callback) {
        if (contents.length == 0) {
            callback.onFailure(new IllegalArgumentException("nothing to share"));
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, (contents[0].getText() + " " + contents[0].getUrl()).trim());
            activity.startActivity(Intent.createChooser(send, null));
            callback.onSuccess(Unit.INSTANCE);
        }
        callback.eventually();
    }

    public static void setCurrentLanguage(Language lang) {
        language = lang == null ? Language.EN : lang;
    }

    public static Language getCurrentLanguage() {
        return language;
    }

    public static List<String> getSurveyList() {
        return Collections.emptyList();
    }

    public static int getCustomerUnreadQuantity() {
        return 0;
    }

    public static TrackingKit getTrackingKit() {
        return trackingKit;
    }

    public static Plug getPlug() {
        return plug;
    }

    public static KtPlay getKtPlay() {
        return ktPlay;
    }

    public static void showPlayerCenter(Activity activity) {
        Log.i(TAG, "show player center");
    }

    public static void showFloatingEntry(Activity activity) {
        Log.i(TAG, "show floating entry");
    }

    public static void hideFloatingEntry() {
        Log.i(TAG, "hide floating entry");
    }

    public static void showSurvey(Activity activity, String playerId) {
        Log.i(TAG, "show survey for " + playerId);
    }

    public static void showFeedback(Activity activity) {
        Log.i(TAG, "show feedback");
    }

    public static void showCustomerService(Activity activity) {
        Log.i(TAG, "show customer service");
    }

    public static void showAppReview(boolean inApp) {
        Log.i(TAG, "show app review inApp=" + inApp);
    }

    public static class BackgroundEvents {

        private final List<Listener<PlayerSwitchedEvent>> switchedListeners = new ArrayList<>();
        private final List<Listener<PlayerConnectedEvent>> connectedListeners = new ArrayList<>();

        public void addPlayerSwitchedListener(Listener<PlayerSwitchedEvent> listener) {
            switchedListeners.add(listener);
        }

        public void addPlayerConnectedListener(Listener<PlayerConnectedEvent> listener) {
            connectedListeners.add(listener);
        }
    }

    public static class TrackingKit {

        private final CommonParameters commonParameters = new CommonParameters();

        public void logLevelUp(int level) {
            logEvent("level_up", Collections.singletonMap("level", level), 0);
        }

        public void logVipLevelUp(int vipLevel) {
            logEvent("vip_level_up", Collections.singletonMap("vipLevel", vipLevel), 0);
        }

        public void logSceneEntry(String scene) {
            logEvent("scene_entry", Collections.singletonMap("scene", scene), 0);
        }

        public void logSceneExit(String scene) {
            logEvent("scene_exit", Collections.singletonMap("scene", scene), 0);
        }

        public void logEvent(String eventName, Map data, int once) {
            Log.i(TAG, "event " + eventName + " " + data + " once=" + once + " common=" + commonParameters.getAll());
        }

        /** Adds the revenue to MMKV's "admob_revenue_for_device" total. */
        public void logAdMobRevenue(String currency, float value) {
            MMKV kv = MMKV.defaultMMKV();
            double total = Double.parseDouble(kv.getString("admob_revenue_for_device", "0")) + value;
            kv.encode("admob_revenue_for_device", String.valueOf(total));
            logEvent("admob_revenue", Collections.singletonMap(currency, value), 0);
        }

        public CommonParameters getCommonParameters() {
            return commonParameters;
        }
    }

    public static class CommonParameters {

        private final Map<String, String> parameters = new HashMap<>();

        public void add(String key, String value) {
            parameters.put(key, value);
        }

        public void remove(String key) {
            parameters.remove(key);
        }

        public void removeAll() {
            parameters.clear();
        }

        public Map<String, String> getAll() {
            return parameters;
        }
    }

    public static class Plug {

        public void show(boolean closeable) {
            Log.i(TAG, "show plug closeable=" + closeable);
        }

        public void dismiss() {
            Log.i(TAG, "dismiss plug");
        }

        public void showWidget() {
            Log.i(TAG, "show plug widget");
        }

        public void dismissWidget() {
            Log.i(TAG, "dismiss plug widget");
        }
    }

    public static class KtPlay {

        public void show() {
            Log.i(TAG, "show KTPlay");
        }
    }
}

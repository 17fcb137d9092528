/*
 * Bridges a Unity game to the MarsGameKit SDK on Android, exposing static methods that Unity calls
 * through JNI and forwarding asynchronous SDK results back as UnityPlayer.UnitySendMessage calls.
 * Arguments arrive from Unity as plain strings, often JSON, and are parsed with Gson or mapped to
 * SDK enums before each SDK call. Results come back as JSON strings, empty strings or exception
 * messages. Every callback targets the game object name stored by setCallBack, and initialize
 * stores the Activity that the notification-permission helpers later depend on. callAPI adds a
 * reflective entry point so Unity can invoke any public static method by name with zero or one
 * string argument.
 */
package com.zenbevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import cn.mars.gamekit.android.MarsGameKit;
import cn.mars.gamekit.android.MarsGameKitJava;
import cn.mars.gamekit.android.converjava.Listener;
import cn.mars.gamekit.android.converjava.MarsCallback;
import cn.mars.gamekit.android.utils.RewardedAdCallback;
import cn.mars.gamekit.entities.ConnectPlatform;
import cn.mars.gamekit.entities.ConsentConfig;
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
import cn.mars.gamekit.entities.TiktokBusinessConfig;
import cn.mars.gamekit.events.PlayerConnectedEvent;
import cn.mars.gamekit.events.PlayerSwitchedEvent;
import cn.mars.gamekit.globals.Language;
import cn.mars.gamekit.payment.entities.PurchaseResult;
import cn.mars.gamekit.payment.entities.PurchaseStatus;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

public class GamekitUnityBridge {

    /**
     * Target game object for every UnitySendMessage here. Callbacks read it when they fire, not
     * when the request starts, so a later setCallBack redirects replies still pending; until
     * setCallBack runs it holds the empty string.
     */
    private static  String callBackGameObjectName="";

    /**
     * Set only by initialize; checkNoticePermission and goToNoticePermissionPage read it, so
     * initialize must run before either of them.
     */
    private static Activity activity;

    /**
     * Must run before the other SDK calls. It builds the SDK configuration, passes the Application
     * rather than the Activity to the SDK, and keeps the Activity in the static field for the
     * notification helpers.
     */
    public static void initialize(Activity activity,boolean enableLog,String language) {
        GamekitUnityBridge.activity=activity;


        // The consent configuration takes the app label from GetAppName and the device's default
        // two-letter language code, for example "en" on an English-locale device.
        ConsentConfig consentConfig=new ConsentConfig("YOUR_CMP_ID","YOUR_CMP_CODE_ID","delivery.consentmanager.net",GetAppName(activity), Locale.getDefault().getLanguage());
        TiktokBusinessConfig tiktokBusinessConfig=new TiktokBusinessConfig("YOUR_APP_ID","YOUR_TIKTOK_APP_ID");
        GameKitConfig config=new GameKitConfig(consentConfig,tiktokBusinessConfig);
        // The language string is mapped to the SDK's Language enum by value.
        MarsGameKitJava.initialize(activity.getApplication(), enableLog, Language.Companion.getEnumByValue(language),config);



    }

    /**
     * Returns the label the package manager reports for this package. If the lookup throws
     * NameNotFoundException, the hard-coded fallback name is returned instead.
     */
    public static String GetAppName(Context appContext){
        String name = "Isekai:Slow life";
        try {
            PackageManager packageManager = appContext.getApplicationContext().getPackageManager();
            // getApplicationLabel returns a CharSequence, and the cast assumes it is a String.
            name = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(appContext.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return name;
    }

    /**
     * Serializes the seven player fields that Unity reads. A thrown exception is logged and the
     * object is returned as built so far. For example, if getPlatform() throws, the JSON keeps
     * playerId, name and uuid but has no platform, email, phone or playerToken.
     */
    public static JsonObject PlayerToJson(Player player)
    {
        JsonObject jsonObject =new JsonObject();
        try{
            jsonObject.addProperty("playerId",player.getPlayerId());
            jsonObject.addProperty("name",player.getName());
            jsonObject.addProperty("uuid",player.getUuid());
            jsonObject.addProperty("platform",player.getPlatform().getPlatform());
            jsonObject.addProperty("email",player.getEmail());
            jsonObject.addProperty("phone",player.getPhone());
            jsonObject.addProperty("playerToken",player.getPlayerToken());

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Registers SDK background listeners for account switches and connections that the game did
     * not request itself. They reuse the onSwitchAccountSuccess and onConnectSuccess messages, so
     * Unity cannot tell these from the replies to switchAccount and connect.
     */
    public static void initializeListener() {
        Log.i("Unity3D", "GamekitSdkCallback Native initializeListener");
        MarsGameKitJava.getBackgroundEvents().addPlayerSwitchedListener(new Listener<PlayerSwitchedEvent>() {
            @Override
            public void onCallback(PlayerSwitchedEvent event) {
                Log.i("Unity3D", "GamekitSdkCallback Native on PlayerSwitchedEvent");
                // Null events are dropped without any message to Unity.
                if(event!=null)
                {
                    JsonObject jsonObject =PlayerToJson(event.getNewPlayer());
                    Log.i("Unity3D", "GamekitSdkCallback Native on PlayerSwitchedEvent send");
                    UnityPlayer.UnitySendMessage(callBackGameObjectName, "onSwitchAccountSuccess", jsonObject.toString());

                }
            }
        });
        // A connect made through the SDK's own UI arrives here and reaches Unity as the same
        // onConnectSuccess payload that connect sends.
        MarsGameKitJava.getBackgroundEvents().addPlayerConnectedListener(new Listener<PlayerConnectedEvent>() {
            @Override
            public void onCallback(PlayerConnectedEvent event) {
                Log.i("Unity3D", "GamekitSdkCallback Native on PlayerConnectedEvent");
                if(event!=null)
                {
                    JsonObject jsonObject =PlayerToJson(event.getPlayer());
                    Log.i("Unity3D", "GamekitSdkCallback Native on PlayerConnectedEvent send");
                    UnityPlayer.UnitySendMessage(callBackGameObjectName, "onConnectSuccess", jsonObject.toString());

                }
            }
        });
    }





    /**
     * Every later Unity message goes to this object name, including replies to requests already in
     * flight.
     */
    public static void setCallBack(String gameObjectName) {
        callBackGameObjectName=gameObjectName;
    }

    public static void setDebug(boolean enableLog) {
        MarsGameKitJava.setDebug(enableLog);
    }


    /**
     * Produces JSON such as {"version":"…","isSandBox":false} from the SDK's release info.
     * isSandBox reflects the SDK's own release info, not the flag written by setSandBox.
     */
    public static String getReleaseInfo() {
        JsonObject jsonObject =new JsonObject();
        SdkReleaseInfo sdkReleaseInfo=MarsGameKitJava.getReleaseInfo();
        jsonObject.addProperty("version",sdkReleaseInfo.getVersion());
        jsonObject.addProperty("isSandBox",sdkReleaseInfo.isSandBox());

        return  jsonObject.toString();
    }



    public static void showPlayerCenter(Activity activity) {
        MarsGameKitJava.showPlayerCenter(activity);
    }

    public static void showFloatingEntry(Activity activity) {
        MarsGameKitJava.showFloatingEntry(activity);
    }

    public static void hideFloatingEntry() {
        MarsGameKitJava.hideFloatingEntry();
    }


    /**
     * Reports asynchronously through three messages: onLoginSuccess with PlayerToJson output,
     * onLoginFailure with the exception message as the payload, and onLoginEventually with an
     * empty payload.
     */
    public static void login(Activity activity) {

         MarsGameKitJava.login(activity, new MarsCallback<Player>() {
             @Override
             public void eventually() {
                 UnityPlayer.UnitySendMessage(callBackGameObjectName, "onLoginEventually", "");
             }

             @Override
             public void onFailure(Throwable e) {

                 UnityPlayer.UnitySendMessage(callBackGameObjectName, "onLoginFailure", e.getMessage());
             }

             @Override
             public void onSuccess(Player playerResult) {
                 JsonObject jsonObject =PlayerToJson(playerResult);
                 UnityPlayer.UnitySendMessage(callBackGameObjectName, "onLoginSuccess",  jsonObject.toString());


             }
         });
    }

    /**
     * Same three-message pattern as login, with the onSwitchAccount prefix. Its success message
     * matches the one the background PlayerSwitchedEvent listener sends.
     */
    public static void switchAccount() {
        MarsGameKitJava.switchAccount(new MarsCallback<Player>() {
            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onSwitchAccountEventually", "");
            }

            @Override
            public void onFailure(Throwable e) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onSwitchAccountFailure", e.getMessage());
            }

            @Override
            public void onSuccess(Player playerResult) {
                JsonObject jsonObject =PlayerToJson(playerResult);
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onSwitchAccountSuccess",  jsonObject.toString());


            }
        });
    }



    /**
     * Takes the same language value form as initialize, and getCurrentLanguage returns it as the
     * enum's lang string.
     */
    public static void setCurrentLanguage(String language) {
        MarsGameKitJava.setCurrentLanguage(Language.Companion.getEnumByValue(language));
    }

    public static String getCurrentLanguage() {
       return   MarsGameKitJava.getCurrentLanguage().getLang();
    }


    public static void showSurvey(Activity activity, String playerId) {
        MarsGameKitJava.showSurvey(activity, playerId);
    }
    /**
     * The survey list is serialized by Gson reflection, so the JSON keys follow the SDK entity's
     * field names.
     */
    public static String getSurveyList() {
        Gson gson = new Gson();
        return    gson.toJson(MarsGameKitJava.getSurveyList());
    }

    public static void openKtplay() {
        MarsGameKitJava.getKtPlay().show();
    }


    public static void logLevelUp(int level) {
        MarsGameKitJava.getTrackingKit().logLevelUp(level);
    }

    public static void logVipLevelUp(int vipLevel){
        MarsGameKitJava.getTrackingKit().logVipLevelUp(vipLevel);
    }

    public static void logSceneEntry(String scene) {
        MarsGameKitJava.getTrackingKit().logSceneEntry(scene);
    }

    public static void logSceneExit(String scene) {
        MarsGameKitJava.getTrackingKit().logSceneExit(scene);
    }

    /**
     * jsonString must be a JSON object. Gson parses it into a raw Map, and numbers become Double,
     * so {"count":3} reaches the tracker as count=3.0. A null or empty string gives a null map.
     */
    public static void logEvent(String eventName,String jsonString,int once) {
        Gson gson = new Gson();
        Map data =gson.fromJson(jsonString,Map.class);
        MarsGameKitJava.getTrackingKit().logEvent(eventName,data,once);
    }

    public static void logTutorialEvent(){
        Log.d("GamekitUnityBridge", "logTutorialEvent");
        // These three TikTok tracking helpers go through MarsGameKit.INSTANCE rather than the
        // MarsGameKitJava facade that the rest of the class uses.
        MarsGameKit.INSTANCE.getTiktokTracking().trackCompleteTutorialEvent();
    }

    public static void logSpendCreditsEvent(String content){
        Log.d("GamekitUnityBridge", "logSpendCreditsEvent");
        MarsGameKit.INSTANCE.getTiktokTracking().trackSpendCreditsEvent(content);
    }

    public static void logJoinGroupEvent(){
        Log.d("GamekitUnityBridge", "logJoinGroupEvent");
        MarsGameKit.INSTANCE.getTiktokTracking().trackJoinGroupEvent();
    }

    /**
     * Adds a key/value pair to the tracking kit's common parameter set. The remove and clear
     * methods below edit that same set.
     */
    public static void setReportCommonParameters(String key,String value) {
        MarsGameKitJava.getTrackingKit().getCommonParameters().add(key,value);
    }

    public static void removeReportCommonParameters(String key) {
        MarsGameKitJava.getTrackingKit().getCommonParameters().remove(key);
    }

    public static void clearReportCommonParameters() {
        MarsGameKitJava.getTrackingKit().getCommonParameters().removeAll();
    }


    /**
     * Returns the toString form of whatever getAll() returns. It is not JSON built here, so its
     * format depends on that collection's type.
     */
    public static String getAllReportCommonParameters() {
        return MarsGameKitJava.getTrackingKit().getCommonParameters().getAll().toString();
    }

    public static void openPlug(boolean closeable) {
        MarsGameKitJava.getPlug().show(closeable);
    }

    /**
     * Persists the sandbox flag, wipes MMKV storage, relaunches the current Activity class and
     * ends the process, so the new environment is picked up on a fresh start. Nothing after this
     * call runs.
     */
    public static void setSandBox(Activity activity, boolean isSandBox) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("env", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isSandbox", isSandBox);
        // commit() writes synchronously, which makes sure the flag is on disk before exit(0) kills
        // the process; apply() could lose it.
        editor.commit();

        // Deletes the whole MMKV root directory, including the default instance that
        // getRewardedAdPrice reads. The boolean result is ignored.
        deleteDir(new File(MMKV.getRootDir()));
        // restart the activity, then kill the process
        Intent startActivity = new Intent(activity,activity.getClass());
        // NEW_TASK lets the relaunch survive the finish() and process exit that follow.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(startActivity);
        activity.finish();
        // Exiting the JVM ends the process right away; the new Activity starts in a fresh process.
        Runtime.getRuntime().exit(0);
    }

    /**
     * Parses the price and logs it as AdMob revenue in USD scaled by 1,000,000. For example,
     * "0.02" becomes 20000.0. Zero, negative or unparseable values are ignored, and parse errors
     * are swallowed.
     */
    public static void setRewardedAdPrice(String price) {
        try{
            float rewardedAdPrice=Float.parseFloat(price);
            if (rewardedAdPrice > 0) {
                MarsGameKitJava.getTrackingKit().logAdMobRevenue("USD", rewardedAdPrice * 1000000f);
            }
        }catch (Exception ex){
        }
    }

    /**
     * Reads a value from the default MMKV instance. It returns "" when the key is absent, for
     * example after setSandBox has wiped storage.
     */
    public static String getRewardedAdPrice() {
        MMKV kv =  MMKV.defaultMMKV();
        return kv.getString("admob_revenue_for_device","");
    }


    /**
     * Recursively deletes a directory. A missing path returns true, and a path that is a plain
     * file returns false without being deleted. It stops at the first child that fails to delete,
     * leaving the rest in place.
     */
    private static  Boolean deleteDir(File file) {
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            return false;
        }

        // listFiles returns null on an I/O error. In that case the loop is skipped and the final
        // delete of the directory is still attempted.
        File[] files=file.listFiles();
        if (files != null) {
            for (int i=0;i<files.length;i++) {

                if (files[i].isFile()) {

                    if(!(files[i].delete()))
                    {
                        return false;
                    }
                } else if (files[i].isDirectory()) {
                    if(!deleteDir(files[i]))
                        return false;
                }
            }
        }

        // Succeeds only if the directory is empty by now, so any child that could not be removed
        // makes this false.
        return file.delete();
    }

    public static void closePlug() {
        MarsGameKitJava.getPlug().dismiss();
    }

    public static void openPlugWidget() {
        MarsGameKitJava.getPlug().showWidget();
    }

    public static void closePlugWidget() {
        MarsGameKitJava.getPlug().dismissWidget();
    }


    /**
     * Forwards each ad lifecycle event to Unity under its own method name. Only onRewardedAdFailed
     * carries a payload, the SDK's error string; the others send "".
     */
    public static void showRewardedAd(String userId, String sign) {
        Log.d("GamekitUnityBridge", "showRewardedAd");
        MarsGameKitJava.showRewardedAd(userId, sign, new RewardedAdCallback() {
            @Override
            public void onRewardedAdReward() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onRewardedAdReward", "");
            }

            @Override
            public void onRewardedAdClosed() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onRewardedAdClosed", "");
            }

            @Override
            public void onRewardedAdOpened() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onRewardedAdOpened", "");
            }

            @Override
            public void onRewardedAdFailed(String adError) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onRewardedAdFailed", adError);
            }

            @Override
            public void onRewardedAdLoaded() {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onRewardedAdLoaded", "");
            }
        });
    }

    public static void showFeedback(Activity activity) {
        MarsGameKitJava.showFeedback(activity);
    }

    public static void showCustomerService(Activity activity) {
        MarsGameKitJava.showCustomerService(activity);
    }




    /**
     * shareContent must be a JSON array of objects with optional platform, text, imagePath and
     * url. Missing fields become "". For example, [{"platform":"x","text":"hi"}] yields one
     * ShareContent with text "hi" and empty image and url.
     */
    public static void share(Activity activity,String shareContent) {

        // Input that is not a JSON array throws here, before any SDK call, and the exception is
        // not caught in this method.
        JsonArray jsonArray = JsonParser.parseString(shareContent).getAsJsonArray();
        List<ShareContent> contents=new ArrayList<>();
        for(JsonElement jsonElement:jsonArray) {

            //读取数据
            String platform="";
            String text="";
            String imagePath="";
            String url="";


            // An array element that is not an object throws IllegalStateException and aborts the
            // whole share.
            JsonObject object = jsonElement.getAsJsonObject();
            if (object.get("platform") != null) {
                platform = object.get("platform").getAsString();
            }



            if (object.get("text") != null) {
                text = object.get("text").getAsString();
            }

            if (object.get("imagePath") != null) {
                imagePath = object.get("imagePath").getAsString();
            }

            if (object.get("url") != null) {
                url = object.get("url").getAsString();
            }

            //读取渠道
            SocialPlatform shareChannel = SocialPlatform.Companion.getEnumByValue(platform, SocialPlatform.FACEBOOK);
            // The platform string is resolved with FACEBOOK passed as the fallback value.
            ShareContent share=new ShareContent(shareChannel);
            share.setText(text);
            share.setImagePath(imagePath);
            share.setUrl(url);
            contents.add(share);
        }
        // All entries go to the SDK as one array in input order, and the outcome comes back
        // through onShareSuccess, onShareFailure and onShareEventually.
        MarsGameKitJava.share(activity, contents.toArray(new ShareContent[contents.size()]), new MarsCallback<Unit>() {
            @Override
            public void onSuccess(Unit result) {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onShareSuccess", "");
            }

            @Override
            public void onFailure(Throwable e) {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onShareFailure", e.getMessage());
            }

            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onShareEventually", "");
            }
        });
    }

    public static void setGameRole(String roleId,String roleName, String serverId,String serverName, String serverType, int level, int vipLevel, int coins) {
        // serverType is mapped to GameRole.ServerType by value; the other arguments pass straight
        // through.
        MarsGameKitJava.setGameRole(roleId,roleName, serverId,serverName, GameRole.ServerType.Companion.getEnumByValue(serverType), level, vipLevel, coins);
    }





    /**
     * Replies with onPurchaseSuccess only for a non-null result whose status is PURCHASED. Any
     * other status, or a null result, goes to onPurchaseFailure.
     */
    public static  void  purchase(String productId,String orderId)
    {

        // One Gson instance is created per call and captured by the callback for serializing the
        // result.
        Gson gson = new Gson();

        MarsGameKitJava.purchase(productId, orderId, new MarsCallback<PurchaseResult>(){
            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onPurchaseEventually", "");
            }

            @Override
            public void onFailure(Throwable e) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onPurchaseFailure", e.getMessage());
            }

            @Override
            public void onSuccess(PurchaseResult result) {
                // A null result is routed to the failure branch, where Gson serializes it as the
                // text "null".
                if (result != null && result.getPurchaseStatus() == PurchaseStatus.PURCHASED) {
                    UnityPlayer.UnitySendMessage(callBackGameObjectName, "onPurchaseSuccess",  gson.toJson(result));
                } else {
                    UnityPlayer.UnitySendMessage(callBackGameObjectName, "onPurchaseFailure",  gson.toJson(result));
                }
            }
        });
    }



    /**
     * Returns the four channel fields and the device id as one flat JSON object.
     */
    public static  String getSdkChannelInfo()
    {
        JsonObject jsonObject =new JsonObject();
        SdkChannelInfo  sdkChannelInfo=MarsGameKitJava.getSdkChannelInfo();
        jsonObject.addProperty("channel1",sdkChannelInfo.getChannel1());
        jsonObject.addProperty("channel2",sdkChannelInfo.getChannel2());
        jsonObject.addProperty("channel3",sdkChannelInfo.getChannel3());
        jsonObject.addProperty("channel4",sdkChannelInfo.getChannel4());
        jsonObject.addProperty("deviceId",sdkChannelInfo.getDeviceId());

        return jsonObject.toString();
    }

    /**
     * Builds the same shape as PlayerToJson but calls getCurrentPlayer() again for each field. If
     * the first call throws, the result is "{}", and a later throw leaves only the fields already
     * added.
     */
    public static  String getPlayerInfo()
    {
        JsonObject jsonObject =new JsonObject();
        try{
            jsonObject.addProperty("playerId", MarsGameKitJava.getCurrentPlayer().getPlayerId());
            jsonObject.addProperty("name", MarsGameKitJava.getCurrentPlayer().getName());
            jsonObject.addProperty("uuid", MarsGameKitJava.getCurrentPlayer().getUuid());
            jsonObject.addProperty("platform", MarsGameKitJava.getCurrentPlayer().getPlatform().getPlatform());
            jsonObject.addProperty("email", MarsGameKitJava.getCurrentPlayer().getEmail());
            jsonObject.addProperty("phone", MarsGameKitJava.getCurrentPlayer().getPhone());
            jsonObject.addProperty("playerToken", MarsGameKitJava.getCurrentPlayer().getPlayerToken());

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static  int getCustomerUnreadQuantity()
    {
        return MarsGameKitJava.getCustomerUnreadQuantity();
    }

    /**
     * productCatalogIds must be a JSON array of strings, such as ["a","b"], which becomes a
     * List<String>. The success payload is the Gson serialization of the SDK's product list.
     */
    public static void fetchProductCatalog(String productCatalogIds)
    {
        Gson gson = new Gson();
        List<String> productIds = gson.fromJson(productCatalogIds, new TypeToken<List<String>>() {}.getType());

        MarsGameKitJava.fetchProductCatalog(productIds, new MarsCallback<List<StoreProductInfo>>(){
            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchProductEventually", "");
            }

            @Override
            public void onFailure(Throwable e) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchProductFailure", e.getMessage());
            }

            @Override
            public void onSuccess(List<StoreProductInfo> result) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchProductSuccess",  gson.toJson(result));
            }
        });
    }



    /**
     * The platform string is resolved with FACEBOOK as the fallback, as in share, and the friend
     * list reaches Unity as Gson-serialized JSON.
     */
    public static void fetchFriends(String platformType) {


        Gson gson = new Gson();
        SocialPlatform platform = SocialPlatform.Companion.getEnumByValue(platformType, SocialPlatform.FACEBOOK);
        MarsGameKitJava.fetchFriends(platform, new MarsCallback<List<Friend>>() {
            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchFriendsEventually", "");
            }

            @Override
            public void onFailure(Throwable e) {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchFriendsFailure", e.getMessage());
            }

            @Override
            public void onSuccess(List<Friend> friends) {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchFriendsSuccess",  gson.toJson(friends));
            }
        });
    }
    /**
     * Serializes roles by hand into a JSON array with eight fields each.
     */
    public static void fetchGameRoleList() {


        MarsGameKitJava.fetchGameRoleList(new MarsCallback<List<GameRole>>() {
            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchGameRoleListEventually", "");
            }

            @Override
            public void onFailure(Throwable e) {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchGameRoleListFailure", e.getMessage());
            }

            @Override
            public void onSuccess(List<GameRole> roles) {

                JsonArray jsonArray = new JsonArray();
                // An empty role list sends "[]".
                for(GameRole role :roles)
                {

                    JsonObject jsonObject =new JsonObject();
                    try{
                        jsonObject.addProperty("roleID", role.getRoleID());
                        jsonObject.addProperty("roleName", role.getRoleName());
                        jsonObject.addProperty("serverID", role.getServerID());
                        jsonObject.addProperty("serverName", role.getServerName());
                        jsonObject.addProperty("serverType", role.getServerType().getPlatform());
                        jsonObject.addProperty("level", role.getLevel());
                        jsonObject.addProperty("vipLevel", role.getVipLevel());
                        jsonObject.addProperty("coins", role.getCoins());
                        // The add is the last step in the try, so a role whose getter throws is
                        // left out entirely rather than added half-filled.
                        jsonArray.add(jsonObject);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchGameRoleListSuccess",  jsonArray.toString());
            }
        });
    }

    /**
     * Besides messaging Unity, it logs the platform count or the failure message.
     */
    public static void fetchConnectedPlatforms() {
        Gson gson = new Gson();
        MarsGameKitJava.fetchConnectedPlatforms(new MarsCallback<List<RevealedPlatform>>() {
            @Override
            public void onSuccess(List<RevealedPlatform> platforms) {
               Log.d("GamekitUnityBridge","fetchConnectedPlatforms onSuccess:"+platforms.size());
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchConnectedPlatformsSuccess",  gson.toJson(platforms));
            }

            @Override
            public void onFailure(Throwable e) {
                Log.d("GamekitUnityBridge","fetchConnectedPlatforms onFail:"+e.getMessage());
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchConnectedPlatformsFailure", e.getMessage());
            }

            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onFetchConnectedPlatformsEventually", "");
            }
        });
    }


    /**
     * Accepts the short names CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE or
     * READ_EXTERNAL_STORAGE and maps each to its android.permission string. Any other value is
     * passed through unchanged, so a full permission name also works.
     */
    public static void requestPermission(Activity activity,String permissionTypeStr, boolean shouldOpenSettings,String title) {


        // Default for names that match no case: a one-element array holding the input as is.
        String[] permissionType={permissionTypeStr};
        switch (permissionTypeStr) {
            case "CAMERA":
                permissionType = new String[]{
                        "android.permission.CAMERA"
                };
                break;

            case "RECORD_AUDIO":
                permissionType = new String[]{
                        "android.permission.RECORD_AUDIO"
                };
                break;

            case "WRITE_EXTERNAL_STORAGE":
                permissionType = new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                };
                break;

            case "READ_EXTERNAL_STORAGE":
                permissionType = new String[]{
                        "android.permission.READ_EXTERNAL_STORAGE",
                };
                break;
        }


        // title is wrapped as a one-element array. The raw callback ignores the result object, so
        // success carries no payload.
        MarsGameKitJava.requestPermission(activity,permissionType,shouldOpenSettings,new String[]{title},new MarsCallback(){
            @Override
            public void onSuccess(Object result) {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onCheckPermissionSuccess", "");
            }

            @Override
            public void onFailure(Throwable e) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onCheckPermissionFailure", e.getMessage());
            }

            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onCheckPermissionEventually", "");
            }
        });

    }



    /**
     * Fetches the FCM registration token and sends it to Unity via onGetFirebaseToken. On failure
     * it only logs a warning, so Unity gets no message at all.
     */
    public static void getFirebaseToken()
    {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("GamekitUnityBridge", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log and send to Unity
                        Log.d("GamekitUnityBridge", "FCM registration token received");
                        UnityPlayer.UnitySendMessage(callBackGameObjectName, "onGetFirebaseToken", token);
                    }
                });


    }


    public static void connect(Activity activity,String connectType) {

        // An unrecognized connectType resolves with ConnectPlatform.ALL as the fallback.
        MarsGameKitJava.connect(activity, ConnectPlatform.Companion.getEnumByValue(connectType, ConnectPlatform.ALL), new MarsCallback<Player>() {
            @Override
            public void eventually() {
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onConnectEventually", "");
            }

            @Override
            public void onFailure(Throwable e) {

                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onConnectFailure", e.getMessage());
            }

            @Override
            public void onSuccess(Player playerResult) {
                JsonObject jsonObject =PlayerToJson(playerResult);
                UnityPlayer.UnitySendMessage(callBackGameObjectName, "onConnectSuccess",  jsonObject.toString());


            }
        });
    }

    /**
     * Dispatches by name to a public static method of this class. showAppReview is the one special
     * case, taking a JSON object with an "inApp" boolean. When params is null, a no-argument
     * method is looked up; otherwise a one-String method is, for example callAPI("getReleaseInfo",
     * null) returns that method's JSON.
     */
    public static String callAPI(String methodName,String params) {

        Log.d("GamekitUnityBridge", "callAPI: " + methodName);

        String result="";
        Method method;
        try {
            if(methodName.equals("showAppReview"))
            {
                JSONObject jsonObject =new JSONObject(params);
                showAppReview(jsonObject.getBoolean("inApp"));
            }else
            {

                // Methods with other signatures, such as those taking an Activity, can't be found
                // this way. The lookup throws, and the catch leaves the result as "".
                method = params == null ?
                        GamekitUnityBridge.class.getMethod(methodName) :  GamekitUnityBridge.class.getMethod(methodName, String.class);

                // static call: no receiver, params is the only argument
                result = (params == null ? method.invoke(null) : method.invoke(null, params)).toString();
            }
        } catch (Exception ex) {
            // Any failure, including the NullPointerException from calling toString on the null
            // that a void method returns, is logged, and the empty string is returned.
            Log.d("GamekitUnityBridge", "callAPI: " + ex.getMessage());
        }

        return result;

    }

    public static void showAppReview(boolean inApp) {

        MarsGameKitJava.showAppReview(inApp);
    }
    /**
     * Returns whether notifications are enabled for the app. Any exception, for example when
     * initialize has not run yet, results in false.
     */
    public static boolean checkNoticePermission()
    {
        boolean res=false;
        try {

            res = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Opens the app's notification settings screen. If starting that Intent throws, it falls back
     * to the app details page, and a failure there is only printed.
     */
    public static void goToNoticePermissionPage()
    {
        try {

            Intent intent = new Intent();
            // The extras below carry the package name and uid under both the platform Settings
            // keys and the plain "app_package" and "app_uid" keys.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        } catch (Exception e) {

            // fall back to the app details page
            try {
                // This fallback is reached only when the first startActivity threw, for example
                // when no Activity handles the notification-settings action.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Always returns the empty string.
     */
    public static  String getAfStatus()
    {
        return "";

    }


}

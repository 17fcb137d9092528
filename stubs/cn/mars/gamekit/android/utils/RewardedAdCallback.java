// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.android.utils;

public interface RewardedAdCallback {

    void onRewardedAdLoaded();

    void onRewardedAdOpened();

    void onRewardedAdReward();

    void onRewardedAdClosed();

    void onRewardedAdFailed(String adError);
}

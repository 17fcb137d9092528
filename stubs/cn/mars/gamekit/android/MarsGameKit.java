// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.android;

import android.util.Log;

public class MarsGameKit {

    public static final MarsGameKit INSTANCE = new MarsGameKit();

    private final TiktokTracking tiktokTracking = new TiktokTracking();

    public TiktokTracking getTiktokTracking() {
        return tiktokTracking;
    }

    /** TikTok's business events: written to the log. */
    public static class TiktokTracking {

        public void trackCompleteTutorialEvent() {
            Log.i(MarsGameKitJava.TAG, "tiktok CompleteTutorial");
        }

        public void trackSpendCreditsEvent(String content) {
            Log.i(MarsGameKitJava.TAG, "tiktok SpendCredits " + content);
        }

        public void trackJoinGroupEvent() {
            Log.i(MarsGameKitJava.TAG, "tiktok JoinGroup");
        }
    }
}

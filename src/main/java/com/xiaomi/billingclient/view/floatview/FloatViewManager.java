/*
 * Keeps one float-ball image added to an activity's content view and records in the SP_NAME
 * preferences whether it is showing. show calls dismiss first, so a second call, even on another
 * activity, moves the ball instead of stacking another one. dismiss removes the ball from its
 * parent and stores false.
 */
package com.xiaomi.billingclient.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.utils.SystemUtils;

/**
 * The float ball over the game's activity. Whether it shows is kept as "float_ball_status".
 */
public class FloatViewManager {

    public static final class Holder {
        public static final FloatViewManager INSTANCE = new FloatViewManager();
    }

    private ImageView ball;

    public void show(Activity activity) {
        dismiss();
        ball = new ImageView(activity);
        ball.setImageResource(R.drawable.float_ball);
        activity.addContentView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        saveStatus(activity, true);
    }

    public void dismiss() {
        if (ball != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
            // Uses the ball's own context, since dismiss is given no activity.
            saveStatus(ball.getContext(), false);
            // Cleared so that a second dismiss does nothing.
            ball = null;
        }
    }

    private static void saveStatus(Context context, boolean shown) {
        context.getApplicationContext().getSharedPreferences(SystemUtils.SP_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("float_ball_status", shown).apply();
    }
}

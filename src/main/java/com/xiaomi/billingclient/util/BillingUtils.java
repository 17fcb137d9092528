package com.xiaomi.billingclient.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.billingclient.core.BillingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {

    public static boolean isAnyNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if any of the strings is null or empty
     */
    public static boolean isEmpty(String... strings) {
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page of the plugin app when it is installed, else the same page under its DISCOVER
     * action, for whichever app offers it.
     */
    public static Intent createIntent(String action, String discoverAction) {
        return BillingManager.Holder.INSTANCE.pluginVersionCode > 0
                ? new Intent(action).setPackage(BillingManager.PLUGIN_PACKAGE) : new Intent(discoverAction);
    }

    public static boolean canResolve(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The items of an answer's "list": empty when there is none or the answer is not JSON.
     */
    public static <T> List<T> parseList(String data, Function<JSONObject, T> item) {
        List<T> list = new ArrayList<>();
        try {
            JSONArray array = data == null ? null : new JSONObject(data).optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(item.apply(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}

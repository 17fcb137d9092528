// Stand-in for the payment plugin app (another app on the phone): its billing service, a Binder
// that the host's part (an example or a test) registers for bindService, and its payment screen,
// pay(). It holds the purchases it made; none is made until a test's own setPaymentApproved(true).
package com.xiaomi.global.payment;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.billingclient.IBillingCallback;
import com.xiaomi.billingclient.IBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PaymentPluginService extends IBillingService.Stub {

    private final List<Map<String, Object>> purchases = new ArrayList<>();
    private Map<String, Object> account;
    private boolean paymentApproved;
    private String webHookUrl;

    public void setPaymentApproved(boolean approved) {
        paymentApproved = approved;
    }

    private static String list(List<?> items) {
        return new JSONObject(Map.of("list", items)).toString();
    }

    /**
     * The payment screen's result for the sku: "code" 0 with the purchase in "data" when paid,
     * else 1 (unpaid).
     */
    public Intent pay(String sku, String obfuscatedAccountId) {
        if (!paymentApproved) {
            return new Intent().putExtra("code", 1).putExtra("msg", "not paid");
        }
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("orderId", "order-" + (purchases.size() + 1));
        purchase.put("sku", sku);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        purchase.put("obfuscatedAccountId", obfuscatedAccountId);
        purchase.put("webhook", webHookUrl);
        purchase.put("acknowledged", false);
        purchases.add(purchase);
        return new Intent().putExtra("code", 0).putExtra("msg", "paid").putExtra("data", list(List.of(purchase)));
    }

    @Override
    public void querySkuDetails(String skuType, List<String> skus, IBillingCallback callback) throws RemoteException {
        List<Map<String, Object>> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(Map.of("sku", sku, "type", skuType));
        }
        callback.onResult(0, "ok", list(details));
    }

    @Override
    public void queryPurchases(String skuType, IBillingCallback callback) throws RemoteException {
        callback.onResult(0, "ok", list(purchases));
    }

    @Override
    public void setWebHookUrl(String url) {
        webHookUrl = url;
    }

    @Override
    public void launchPayment(String sku, String obfuscatedAccountId, String obfuscatedProfileId,
                              IBillingCallback callback) throws RemoteException {
        Intent result = pay(sku, obfuscatedAccountId);
        callback.onResult(result.getIntExtra("code", 6), result.getStringExtra("msg"), result.getStringExtra("data"));
    }

    private Map<String, Object> find(String purchaseToken) {
        for (Map<String, Object> purchase : purchases) {
            if (purchase.get("purchaseToken").equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, IBillingCallback callback) throws RemoteException {
        Map<String, Object> purchase = find(purchaseToken);
        if (purchase == null) {
            callback.onResult(8, "item not owned", null);
        } else {
            purchase.put("acknowledged", true);
            callback.onResult(0, "acknowledged", null);
        }
    }

    @Override
    public void consumePurchase(String purchaseToken, IBillingCallback callback) throws RemoteException {
        Map<String, Object> purchase = find(purchaseToken);
        if (purchase == null) {
            callback.onResult(8, "item not owned", null);
        } else {
            purchases.remove(purchase);
            callback.onResult(0, "consumed", null);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        Log.i("PaymentPlugin", "screen orientation " + orientation);
    }

    /** Signs in a local account. */
    @Override
    public void login(IBillingCallback callback) throws RemoteException {
        if (account == null) {
            account = Map.of("userId", UUID.randomUUID().toString(), "userName", "local");
        }
        getLoginInfo(callback);
    }

    @Override
    public void getLoginInfo(IBillingCallback callback) throws RemoteException {
        if (account == null) {
            callback.onResult(6, "not signed in", null);
        } else {
            callback.onResult(0, "ok", new JSONObject(account).toString());
        }
    }
}

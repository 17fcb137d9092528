package com.xiaomi.billingclient;

import com.xiaomi.billingclient.IBillingCallback;

/** The payment plugin's billing service. Lists of skus and purchases come as {"list":[...]}. */
interface IBillingService {
    void querySkuDetails(String skuType, in List<String> skus, IBillingCallback callback);
    void queryPurchases(String skuType, IBillingCallback callback);
    void setWebHookUrl(String url);
    void launchPayment(String sku, String obfuscatedAccountId, String obfuscatedProfileId, IBillingCallback callback);
    void acknowledgePurchase(String purchaseToken, IBillingCallback callback);
    void consumePurchase(String purchaseToken, IBillingCallback callback);
    void setScreenOrientation(int orientation);
    void login(IBillingCallback callback);
    void getLoginInfo(IBillingCallback callback);
}

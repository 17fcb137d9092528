/*
 * Holds what a billing flow buys (the SKU details) and for whom (account and profile ids), along
 * with a webhook address, an optional subscription replacement and offer settings. Values are set
 * through Builder, which writes straight into one instance and hands that same instance out from
 * build. The getters only read it back. SubscriptionUpdateParams follows the same builder pattern
 * for the old purchase token and the replacement mode.
 */
package com.xiaomi.billingclient.api;

/**
 * What {@link BillingClient#launchBillingFlow} buys, and for whom.
 */
public class BillingFlowParams {

    /**
     * The SKU being bought; null until setSkuDetails runs.
     */
    private SkuDetails skuDetails;

    /**
     * Null unless set; the builder checks no value.
     */
    private String obfuscatedAccountId;

    private String obfuscatedProfileId;

    /**
     * Null unless set; stored as given, not checked as an address.
     */
    private String webHookUrl;

    /**
     * Null for a plain purchase; set only when a subscription replaces an earlier one.
     */
    private SubscriptionUpdateParams subscriptionUpdateParams;

    /**
     * False unless the builder sets it.
     */
    private boolean offerPersonalized;

    private String offerToken;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getWebHookUrl() {
        return webHookUrl;
    }

    public SubscriptionUpdateParams getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Each builder owns exactly one params object, created with the builder.
     */
    public static final class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setWebHookUrl(String webHookUrl) {
            params.webHookUrl = webHookUrl;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public Builder setOfferPersonalized(boolean offerPersonalized) {
            params.offerPersonalized = offerPersonalized;
            return this;
        }

        public Builder setOfferToken(String offerToken) {
            params.offerToken = offerToken;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after build still
         * change the object already handed out.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    /**
     * The subscription that a subscription purchase replaces.
     */
    public static class SubscriptionUpdateParams {

        private String oldPurchaseToken;

        /**
         * Stored unchecked; 0 when never set.
         */
        private int subscriptionReplacementMode;

        public String getOldPurchaseToken() {
            return oldPurchaseToken;
        }

        public int getSubscriptionReplacementMode() {
            return subscriptionReplacementMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Works like the outer Builder: build returns the same instance each time.
         */
        public static final class Builder {

            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                params.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int subscriptionReplacementMode) {
                params.subscriptionReplacementMode = subscriptionReplacementMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}

/*
 * Carries a SKU query's type and ids. Both values are null until set, and build hands out the
 * builder's own instance rather than a copy, so later setter calls still change it.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * The SKU type and identifiers of a {@link BillingClient#querySkuDetailsAsync} request.
 */
public class SkuDetailsParams {

    private String skuType;

    private List<String> skuList;

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final SkuDetailsParams params = new SkuDetailsParams();

        /**
         * The type is stored as given; only the annotation limits it to SkuType values.
         */
        public Builder setType(@BillingClient.SkuType String skuType) {
            params.skuType = skuType;
            return this;
        }

        /**
         * The list is kept by reference, not copied.
         */
        public Builder setSkuList(List<String> skuList) {
            params.skuList = skuList;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}

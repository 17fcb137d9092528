package com.xiaomi.billingclient.core;

/**
 * What the payment pages learn of the game app and keep between pages.
 */
public class ClientInfo {

    public static final class Holder {
        public static final ClientInfo INSTANCE = new ClientInfo();
    }

    public String packageName;

    public String jsInfo;

    public String testGroups;

    public String testId;
}

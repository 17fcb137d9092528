// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public enum ConnectPlatform {
    ALL("all"), GUEST("guest"), GOOGLE("google"), FACEBOOK("facebook");

    public static final Companion Companion = new Companion();

    private final String platform;

    ConnectPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public static final class Companion {
        public ConnectPlatform getEnumByValue(String value, ConnectPlatform defaultValue) {
            for (ConnectPlatform platform : values()) {
                if (platform.platform.equalsIgnoreCase(value)) {
                    return platform;
                }
            }
            return defaultValue;
        }
    }
}

// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public enum SocialPlatform {
    FACEBOOK("facebook"), TWITTER("twitter"), LINE("line");

    public static final Companion Companion = new Companion();

    private final String platform;

    SocialPlatform(String platform) {
        this.platform = platform;
    }

    public static final class Companion {
        public SocialPlatform getEnumByValue(String value, SocialPlatform defaultValue) {
            for (SocialPlatform platform : values()) {
                if (platform.platform.equalsIgnoreCase(value)) {
                    return platform;
                }
            }
            return defaultValue;
        }
    }
}

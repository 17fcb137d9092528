// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class TiktokBusinessConfig {

    private final String appId;
    private final String tiktokAppId;

    public TiktokBusinessConfig(String appId, String tiktokAppId) {
        this.appId = appId;
        this.tiktokAppId = tiktokAppId;
    }
}

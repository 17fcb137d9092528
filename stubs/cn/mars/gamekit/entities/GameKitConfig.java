// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class GameKitConfig {

    private final ConsentConfig consentConfig;
    private final TiktokBusinessConfig tiktokBusinessConfig;

    public GameKitConfig(ConsentConfig consentConfig, TiktokBusinessConfig tiktokBusinessConfig) {
        this.consentConfig = consentConfig;
        this.tiktokBusinessConfig = tiktokBusinessConfig;
    }
}

// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class RevealedPlatform {

    private final String platform;

    public RevealedPlatform(String platform) {
        this.platform = platform;
    }
}

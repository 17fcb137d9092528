// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class SdkReleaseInfo {

    private final String version;
    private final boolean sandBox;

    public SdkReleaseInfo(String version, boolean sandBox) {
        this.version = version;
        this.sandBox = sandBox;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSandBox() {
        return sandBox;
    }
}

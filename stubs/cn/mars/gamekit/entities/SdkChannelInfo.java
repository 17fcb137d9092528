// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class SdkChannelInfo {

    private final String[] channels;
    private final String deviceId;

    public SdkChannelInfo(String[] channels, String deviceId) {
        this.channels = channels;
        this.deviceId = deviceId;
    }

    public String getChannel1() {
        return channels[0];
    }

    public String getChannel2() {
        return channels[1];
    }

    public String getChannel3() {
        return channels[2];
    }

    public String getChannel4() {
        return channels[3];
    }

    public String getDeviceId() {
        return deviceId;
    }
}

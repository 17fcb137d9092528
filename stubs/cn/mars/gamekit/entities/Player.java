// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

import java.util.ArrayList;
import java.util.List;

public class Player {

    private final String playerId;
    private final String name;
    private final String uuid;
    private ConnectPlatform platform;
    private final String email;
    private final String phone;
    private final String playerToken;
    private final List<RevealedPlatform> connectedPlatforms = new ArrayList<>();

    public Player(String playerId, String name, String uuid, ConnectPlatform platform, String email, String phone, String playerToken) {
        this.playerId = playerId;
        this.name = name;
        this.uuid = uuid;
        this.platform = platform;
        this.email = email;
        this.phone = phone;
        this.playerToken = playerToken;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public ConnectPlatform getPlatform() {
        return platform;
    }

    public void setPlatform(ConnectPlatform platform) {
        this.platform = platform;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlayerToken() {
        return playerToken;
    }

    public List<RevealedPlatform> getConnectedPlatforms() {
        return connectedPlatforms;
    }
}

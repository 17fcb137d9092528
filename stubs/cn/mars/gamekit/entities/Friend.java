// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class Friend {

    private final String playerId;
    private final String name;

    public Friend(String playerId, String name) {
        this.playerId = playerId;
        this.name = name;
    }
}

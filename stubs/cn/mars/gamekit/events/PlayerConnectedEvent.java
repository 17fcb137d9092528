// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.events;

import cn.mars.gamekit.entities.Player;

public class PlayerConnectedEvent {

    private final Player player;

    public PlayerConnectedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

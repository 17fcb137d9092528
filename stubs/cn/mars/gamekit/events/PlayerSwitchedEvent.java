// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.events;

import cn.mars.gamekit.entities.Player;

public class PlayerSwitchedEvent {

    private final Player newPlayer;

    public PlayerSwitchedEvent(Player newPlayer) {
        this.newPlayer = newPlayer;
    }

    public Player getNewPlayer() {
        return newPlayer;
    }
}

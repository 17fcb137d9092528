// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class GameRole {

    private final String roleID;
    private final String roleName;
    private final String serverID;
    private final String serverName;
    private final ServerType serverType;
    private final int level;
    private final int vipLevel;
    private final int coins;

    public GameRole(String roleID, String roleName, String serverID, String serverName, ServerType serverType, int level, int vipLevel, int coins) {
        this.roleID = roleID;
        this.roleName = roleName;
        this.serverID = serverID;
        this.serverName = serverName;
        this.serverType = serverType;
        this.level = level;
        this.vipLevel = vipLevel;
        this.coins = coins;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public int getLevel() {
        return level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getCoins() {
        return coins;
    }

    public enum ServerType {
        ANDROID("android"), IOS("ios"), MIX("mix");

        public static final Companion Companion = new Companion();

        private final String platform;

        ServerType(String platform) {
            this.platform = platform;
        }

        public String getPlatform() {
            return platform;
        }

        public static final class Companion {
            /** null when the value names no server type */
            public ServerType getEnumByValue(String value) {
                for (ServerType type : values()) {
                    if (type.platform.equalsIgnoreCase(value)) {
                        return type;
                    }
                }
                return null;
            }
        }
    }
}

package app.client;

import app.proto.ModerationPackets.Roles.PlayerRole;

/**
 * Staff-only features and marks follow the player's moderation role.
 */
public class FeatureFlags {

    public static boolean isStaffRole(PlayerRole role) {
        return role == PlayerRole.STAFF_COMMUNITY_MANAGER || role == PlayerRole.ADMIN;
    }

    /**
     * Staff names are drawn in bold.
     */
    public static String styleName(String name) {
        return "[*]" + name + "[*]";
    }
}

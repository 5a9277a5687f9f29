/*
 * Bundles a player's penalty state, PvP data, shield flag and level into one value for
 * PvpInfoDetails. All four are set once in the constructor and only read after that.
 */
package ui.details;

import app.proto.PlayerProto.PvpData;

public class PvpInfo {
    private final PvpData.PenaltyState penaltyState;
    private final PvpData pvpInfo;
    private final boolean shielded;
    private final int level;

    public PvpInfo(
        PvpData.PenaltyState penaltyState,
        PvpData pvpInfo, boolean shielded, int level
    ) {
        this.penaltyState = penaltyState;
        this.pvpInfo = pvpInfo;
        this.shielded = shielded;
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public PvpData.PenaltyState getPenaltyState() {
        return this.penaltyState;
    }

    public boolean isShielded() {
        return this.shielded;
    }

    public PvpData getPvpInfo() {
        return this.pvpInfo;
    }
}

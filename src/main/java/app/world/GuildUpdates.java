package app.world;

import app.proto.GuildMessages.GuildUpdate;
import app.state.Guild;

/**
 * Applies what the world server tells of guilds to the world's guild state. Each update answers
 * the guild request that was waiting, so the pending requests are cleared and the next may be sent.
 */
public class GuildUpdates {
    private final GameWorld game;

    public GuildUpdates(GameWorld game) {
        this.game = game;
    }

    public void apply(GuildUpdate update) {
        Guild guild = game.getGuild();
        for (GuildUpdate.Badge badge : update.getBadgesList()) {
            guild.getMembers().put(badge.getGuildName(), badge.getBadge());
        }
        if (update.hasGuilds()) {
            guild.setNameSource(update.getGuilds());
        }
        if (update.hasGuild()) {
            guild.setGuildInfo(update.getGuild());
        }
        if (update.hasLogs()) {
            guild.setLogs(update.getLogs());
        }
        guild.setPendingSelect(null);
        guild.setPendingCreation(null);
        guild.setPendingJoin(null);
        guild.setPendingLeave(null);
        guild.setPendingInvite(null);
        guild.setPendingKick(null);
        guild.setPendingRename(null);
        guild.setPendingLog(null);
        guild.setPendingDescription(null);
        guild.setPendingRoleChange(null);
        guild.setPendingOverthrow(null);
        guild.clearBadge();
    }
}

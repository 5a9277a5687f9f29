package app.state;

import app.proto.GuildMessages;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The player's guild, the names the client knows and the guild requests waiting for an answer.
 */
public class Guild {
    private GuildMessages.GuildData.Guild guildInfo;
    private GuildMessages.GuildData.NameSource nameSource;
    private GuildMessages.GuildData.NameSource.CharacterInfo character;
    private final ObjectMap<String, GuildMessages.GuildData.NameSource.CharacterInfo> knownNames = new ObjectMap<>();
    private GuildMessages.GuildRequests.GuildInfoRequest pendingRequest;
    private GuildMessages.GuildRequests.ChangeRoleRequest pendingRoleChange;
    private GuildMessages.GuildRequests.OverthrowRequest pendingOverthrow;
    private GuildMessages.BadgeMessages.BadgeSave badge;
    private long lastSaveTime;

    /**
     * The guild the player belongs to; null without one.
     */
    public GuildMessages.GuildData.Guild getGuildInfo() {
        return guildInfo;
    }

    public void setGuildInfo(GuildMessages.GuildData.Guild guildInfo) {
        this.guildInfo = guildInfo;
    }

    public GuildMessages.GuildData.NameSource getNameSource() {
        return nameSource;
    }

    public void setNameSource(GuildMessages.GuildData.NameSource nameSource) {
        this.nameSource = nameSource;
    }

    /**
     * The player's own entry in the guild.
     */
    public GuildMessages.GuildData.NameSource.CharacterInfo getCharacter() {
        return character;
    }

    public void setCharacter(GuildMessages.GuildData.NameSource.CharacterInfo character) {
        this.character = character;
    }

    /**
     * The players whose guild the client knows, by name.
     */
    public ObjectMap<String, GuildMessages.GuildData.NameSource.CharacterInfo> getKnownNames() {
        return knownNames;
    }

    public GuildMessages.GuildRequests.GuildInfoRequest getPendingRequest() {
        return pendingRequest;
    }

    public void setPendingRequest(GuildMessages.GuildRequests.GuildInfoRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public GuildMessages.GuildRequests.ChangeRoleRequest getPendingRoleChange() {
        return pendingRoleChange;
    }

    public void setPendingRoleChange(GuildMessages.GuildRequests.ChangeRoleRequest pendingRoleChange) {
        this.pendingRoleChange = pendingRoleChange;
    }

    public GuildMessages.GuildRequests.OverthrowRequest getPendingOverthrow() {
        return pendingOverthrow;
    }

    public void setPendingOverthrow(GuildMessages.GuildRequests.OverthrowRequest pendingOverthrow) {
        this.pendingOverthrow = pendingOverthrow;
    }

    /**
     * The badge saved last.
     */
    public GuildMessages.BadgeMessages.BadgeSave getBadge() {
        return badge;
    }

    /**
     * When the badge was saved last, in seconds.
     */
    public long getLastSaveTime() {
        return lastSaveTime;
    }

    public void saveBadge(GuildMessages.BadgeMessages.BadgeSave badge) {
        this.badge = badge;
        lastSaveTime = System.currentTimeMillis() / 1000L;
    }
}

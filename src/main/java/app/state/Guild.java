/*
 * Holds client-side guild state as plain fields: data received from the world (guild info, name
 * source, known names, badges, logs) and one slot for each kind of guild request sent and not yet
 * answered. A slot holds at most one request: setting it replaces the earlier one, and setting
 * null frees it. The two maps are created once and returned live, so callers fill and clear them
 * in place. Only saveBadge stamps a time.
 */
package app.state;

import app.proto.GuildMessages;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The player's guild, the names the client knows and the guild requests waiting for an answer.
 */
public class Guild {
    private GuildMessages.GuildData.Guild guildInfo;
    private GuildMessages.GuildData.NameSource nameSource;
    /**
     * Final and never replaced. The getter returns this same map, so entries added or removed
     * through it are what later reads see.
     */
    private final ObjectMap<String, GuildMessages.GuildData.NameSource.CharacterInfo> knownNames = new ObjectMap<>();
    /**
     * Typed as the protobuf base interface, so any guild message can wait here, unlike the typed
     * slots below.
     */
    private com.google.protobuf.MessageLite pendingRequest;
    private GuildMessages.GuildRequests.ChangeRoleRequest pendingRoleChange;
    private GuildMessages.GuildRequests.OverthrowRequest pendingOverthrow;
    private GuildMessages.BadgeMessages.BadgeSave badge;
    /**
     * Whole seconds, not milliseconds, as saveBadge divides the clock by 1000. Stays 0 until the
     * first save.
     */
    private long lastSaveTime;
    private GuildMessages.GuildData.NameSource.CharacterInfo leader;
    /**
     * Final like knownNames and returned live. Guild names are its keys.
     */
    private final ObjectMap<String, GuildMessages.BadgeData> members = new ObjectMap<>();
    private GuildMessages.GuildData.GuildLogs logs;
    private boolean reloadRequested;
    private GuildMessages.GuildRequests.SelectGuild pendingSelect;
    private GuildMessages.GuildCreation.CreateGuildData pendingCreation;
    private GuildMessages.GuildRequests.JoinGuildRequest pendingJoin;
    private GuildMessages.GuildRequests.LeaveGuildRequest pendingLeave;
    private GuildMessages.GuildRequests.InviteRequest pendingInvite;
    private GuildMessages.GuildRequests.KickRequest pendingKick;
    private GuildMessages.GuildRequests.RenameRequest pendingRename;
    private GuildMessages.GuildRequests.LogRequest pendingLog;
    private GuildMessages.DescriptionRequest.DescriptionData pendingDescription;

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
     * The players whose guild the client knows, by name.
     */
    public ObjectMap<String, GuildMessages.GuildData.NameSource.CharacterInfo> getKnownNames() {
        return knownNames;
    }

    public com.google.protobuf.MessageLite getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Replaces whatever request was waiting. Passing null frees the slot.
     */
    public void setPendingRequest(com.google.protobuf.MessageLite pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    public GuildMessages.GuildRequests.ChangeRoleRequest getPendingRoleChange() {
        return pendingRoleChange;
    }

    /**
     * A second role change set before the first is answered overwrites it, since only one slot
     * exists.
     */
    public void setPendingRoleChange(GuildMessages.GuildRequests.ChangeRoleRequest pendingRoleChange) {
        this.pendingRoleChange = pendingRoleChange;
    }

    public GuildMessages.GuildRequests.OverthrowRequest getPendingOverthrow() {
        return pendingOverthrow;
    }

    /**
     * Same one-slot rule as the role change: a newer overthrow request replaces an older one.
     */
    public void setPendingOverthrow(GuildMessages.GuildRequests.OverthrowRequest pendingOverthrow) {
        this.pendingOverthrow = pendingOverthrow;
    }

    /**
     * The badge save waiting for the world's answer; null when none waits.
     */
    public GuildMessages.BadgeMessages.BadgeSave getBadge() {
        return badge;
    }

    /**
     * Drops the badge save that was waiting for the world's answer; its time stays.
     */
    public void clearBadge() {
        badge = null;
    }

    /**
     * When the badge was saved last, in seconds.
     */
    public long getLastSaveTime() {
        return lastSaveTime;
    }

    /**
     * Stores the save as the one waiting for an answer and stamps the time at once. For example, a
     * clock reading of 5,999 ms stores 5, because integer division drops the remainder. Calling
     * again before clearBadge overwrites both the save and the time.
     */
    public void saveBadge(GuildMessages.BadgeMessages.BadgeSave badge) {
        this.badge = badge;
        lastSaveTime = System.currentTimeMillis() / 1000L;
    }

    /**
     * The guild the player picked in the guild list, whose details are shown.
     */
    public GuildMessages.GuildData.NameSource.CharacterInfo getLeader() {
        return leader;
    }

    /**
     * Passing null leaves no guild picked, so getLeader returns null again.
     */
    public void setLeader(GuildMessages.GuildData.NameSource.CharacterInfo leader) {
        this.leader = leader;
    }

    /**
     * The guild badges the client has received, by guild name.
     */
    public ObjectMap<String, GuildMessages.BadgeData> getMembers() {
        return members;
    }

    /**
     * The log of the guild shown; null until it arrives.
     */
    public GuildMessages.GuildData.GuildLogs getLogs() {
        return logs;
    }

    /**
     * Passing null puts the log back to "not yet arrived" as getLogs reports it.
     */
    public void setLogs(GuildMessages.GuildData.GuildLogs logs) {
        this.logs = logs;
    }

    /**
     * Set when the guild list should be asked for again, for example after the player joined or
     * left a guild.
     */
    public boolean isReloadRequested() {
        return reloadRequested;
    }

    /**
     * Stays set until a caller passes false, because nothing in this class clears it.
     */
    public void setReloadRequested(boolean reloadRequested) {
        this.reloadRequested = reloadRequested;
    }

    public GuildMessages.GuildRequests.SelectGuild getPendingSelect() {
        return pendingSelect;
    }

    /**
     * The guild selection sent and not yet answered. Null frees the slot.
     */
    public void setPendingSelect(GuildMessages.GuildRequests.SelectGuild pendingSelect) {
        this.pendingSelect = pendingSelect;
    }

    public GuildMessages.GuildCreation.CreateGuildData getPendingCreation() {
        return pendingCreation;
    }

    /**
     * The creation data waiting for an answer is stored as sent. Null means no creation waits.
     */
    public void setPendingCreation(GuildMessages.GuildCreation.CreateGuildData pendingCreation) {
        this.pendingCreation = pendingCreation;
    }

    public GuildMessages.GuildRequests.JoinGuildRequest getPendingJoin() {
        return pendingJoin;
    }

    /**
     * Holds at most one join request. Joining another guild before an answer replaces this one.
     */
    public void setPendingJoin(GuildMessages.GuildRequests.JoinGuildRequest pendingJoin) {
        this.pendingJoin = pendingJoin;
    }

    public GuildMessages.GuildRequests.LeaveGuildRequest getPendingLeave() {
        return pendingLeave;
    }

    /**
     * Null when no leave request waits. A newer one replaces the older.
     */
    public void setPendingLeave(GuildMessages.GuildRequests.LeaveGuildRequest pendingLeave) {
        this.pendingLeave = pendingLeave;
    }

    public GuildMessages.GuildRequests.InviteRequest getPendingInvite() {
        return pendingInvite;
    }

    /**
     * One invite waits at a time. A second invite set before an answer overwrites the first.
     */
    public void setPendingInvite(GuildMessages.GuildRequests.InviteRequest pendingInvite) {
        this.pendingInvite = pendingInvite;
    }

    public GuildMessages.GuildRequests.KickRequest getPendingKick() {
        return pendingKick;
    }

    /**
     * One kick waits at a time, like the invite slot.
     */
    public void setPendingKick(GuildMessages.GuildRequests.KickRequest pendingKick) {
        this.pendingKick = pendingKick;
    }

    public GuildMessages.GuildRequests.RenameRequest getPendingRename() {
        return pendingRename;
    }

    /**
     * The rename sent and not yet answered. Null frees the slot.
     */
    public void setPendingRename(GuildMessages.GuildRequests.RenameRequest pendingRename) {
        this.pendingRename = pendingRename;
    }

    public GuildMessages.GuildRequests.LogRequest getPendingLog() {
        return pendingLog;
    }

    /**
     * The log request waiting for an answer. Its answer is stored separately through setLogs.
     */
    public void setPendingLog(GuildMessages.GuildRequests.LogRequest pendingLog) {
        this.pendingLog = pendingLog;
    }

    public GuildMessages.DescriptionRequest.DescriptionData getPendingDescription() {
        return pendingDescription;
    }

    /**
     * Unlike the other slots, this one takes the description data itself rather than a request
     * message. Null frees it.
     */
    public void setPendingDescription(GuildMessages.DescriptionRequest.DescriptionData pendingDescription) {
        this.pendingDescription = pendingDescription;
    }
}
